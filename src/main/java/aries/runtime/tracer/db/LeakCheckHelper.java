/*
 * Attaches leak-tracking records to JDBC statement objects through a reflected public field, and
 * answers config-driven questions about whether SQL tracing and collection apply. Reflected fields
 * are cached per class in fieldCache, so the lookup runs once for each statement class.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.LeakCheckObject;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class LeakCheckHelper {
    private final ConcurrentMap fieldCache;
    final ActiveObjectMeter meter;

    LeakCheckHelper() {
        this.fieldCache = new ConcurrentHashMap();
        this.meter = ActiveObjectMeter.getInstance();
    }

    /**
     * Returns null if building fails, for example when so is null. If the statement class lacks
     * the field, the record is still returned but is not attached.
     */
    LeakCheckObject createLeakCheckObject(Object stmt, short sno, ActiveObject so) {
        try {
            LeakCheckObject l = new LeakCheckObject(sno);
            Class c = stmt.getClass();
            setLeakField(stmt, c, l);
            l.className = c.getName();
            l.txid = so.txid;
            l.serviceHash = so.serviceHash;
            return l;
        } catch (Exception ex) {
            Logger.info("B010", ex);
            return null;
        }
    }

    private void setLeakField(Object stmt, Class c, LeakCheckObject l) {
        try {
            Field f = getCachedField(c, "_j5_jf_leak_");
            if (f != null) {
                f.set(stmt, l);
            }
        } catch (Exception e) {
            Logger.info("B010", e);
        }
    }

    /**
     * The cache is keyed by class alone, so name is used only on the first lookup for a class. A
     * failed lookup is logged and returns null, and nothing is cached, so it is tried again next
     * time.
     */
    Field getCachedField(Class c, String name) {
        try {
            Field f = (Field)fieldCache.get(c);
            if (f == null) {
                f = c.getField(name);
                f.setAccessible(true);
                fieldCache.put(c, f);
            }
            return f;
        } catch (Exception e) {
            Logger.info("B010", e);
            return null;
        }
    }

    /**
     * Tracing is ignored when SQL tracing is off in config, or when the thread's active object has
     * ignoreJdbcTrace set; with no active object it is not ignored.
     */
    boolean isJdbcTraceIgnored() {
        if (!ConfigCache.getBoolean("enable_sql_trace")) {
            return true;
        }
        ActiveObject so = this.meter.get();
        return so != null && so.ignoreJdbcTrace;
    }

    boolean useCallableParamName() {
        return ConfigCache.getBoolean("use_callablestatement_parameter_name");
    }

    /**
     * A threshold of 0 collects every SQL, a positive one collects only when pi.time exceeds it,
     * and a negative one collects none; for example, 100 keeps time 150 but drops time 100.
     */
    boolean shouldCollectSql(PiSql pi) {
        int sqltime2 = ConfigCache.getInt("min_sql_time_to_collect");
        return (sqltime2 == 0) || (sqltime2 > 0 && sqltime2 < pi.time);
    }

    boolean shouldCollectFetch(PiSqlFetch pi) {
        int filltime2 = ConfigCache.getInt("min_sql_fetch_time_to_collect");
        return (filltime2 == 0) || (filltime2 > 0 && filltime2 < pi.time);
    }

}
