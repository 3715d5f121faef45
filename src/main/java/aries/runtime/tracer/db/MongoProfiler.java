/*
 * Traces MongoDB driver calls for the active transaction on the current thread. start builds a
 * PiSql step keyed by the hash of the method and collection text, pushes it and marks the active
 * object busy; end fills in elapsed and CPU time, adds the remote address and query text, and pops
 * the step. The cursor hooks attach a JdbcResultSet counter to each cursor through a reflected
 * field, count next calls, and turn the count into a fetch step when the cursor runs out or
 * closes. Reflected methods and fields are cached per class, and status codes 54 to 58 on the
 * active object mark the phase.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileMongoDB;
import aries.base.profile.ProfileTopology;
import aries.base.sql.JdbcResultSet;
import aries.base.sql.LeakCheckObject;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiTopology;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.HashUtil;
import aries.util.ObjectKeyMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class MongoProfiler implements IProfileMongoDB {
    private static final String MONGO_TYPE = "MONGODB";

    private final ActiveObjectMeter meter;
    private final ObjectKeyMap fieldCache;
    private final ObjectKeyMap methodCache;

    /**
     * A single getNamespace method is shared by all collection classes. It is looked up from the
     * first modern collection seen and dropped when invoking it fails with
     * IllegalArgumentException.
     */
    private Method namespaceMethod;
    /**
     * Only the constructor and cursorOpen assign this flag, so once it turns true it stays true
     * for the profiler's lifetime.
     */
    private boolean cursorOpenSeen;

    public MongoProfiler() {
        this.meter = ActiveObjectMeter.getInstance();
        this.fieldCache = new ObjectKeyMap();
        this.methodCache = new ObjectKeyMap();
        this.namespaceMethod = null;
        this.cursorOpenSeen = false;
    }

    @Override
    public Object start(Object dbCollection, String methodName, int sqlType, String what, Object query) {
        ActiveObject activeObject = this.meter.get();
        if (activeObject == null || !ConfigCache.getBoolean("enable_mongodb_trace")) {
            return null;
        }
        // a MongoDB call is already being traced on this thread
        if (activeObject.activeServiceStatusCode == 54) {
            return null;
        }

        try {
            String collectionName;
            // The legacy path covers a concrete DBCollection or a class that directly extends it.
            // Everything else uses the namespace lookup, which gives an empty name for classes
            // that do not implement MongoCollection.
            if (("com.mongodb.DBCollection".equals(dbCollection.getClass().getName()) && !Modifier.isAbstract(dbCollection.getClass().getModifiers()))
                    || "com.mongodb.DBCollection".equals(dbCollection.getClass().getSuperclass().getName())) {
                collectionName = getLegacyCollectionName(dbCollection);
            } else {
                collectionName = getCollectionNameFromNamespace(dbCollection);
            }

            // Methods whose names start with find get step type 11; all others get 12.
            int type = 12;
            if (methodName.startsWith("find")) {
                type = 11;
            }

            ProfileTopology.put(activeObject.thread, IncomingOutgoing.SQLOUTGOING, (byte) 17);
            // Setting 54 here makes a second start on this thread return null until end sets 55.
            activeObject.activeServiceStatusCode = 54;

            // For methodName find and collection db.users the text is MONGODB-FIND(collection:
            // db.users). Its hash becomes the step key, and the text is registered under that
            // hash.
            StringBuilder sb = new StringBuilder(MONGO_TYPE)
                    .append("-")
                    .append(methodName.toUpperCase())
                    .append("(collection: ").append(collectionName).append(")");
            PiSql pi = new PiSql(
                    ProfileUtil.calculateStartTime(activeObject.startTime),
                    ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu),
                    (byte) type);
            String orgstr = sb.toString();
            pi.key = HashUtil.hash(orgstr);
            AgentText.addSql(pi.key, orgstr);

            pi.param1 = getParamText(query);
            // The running statement's hash, start time and direction are recorded here, and
            // clearSqlState resets them in end.
            activeObject.sqlHash = pi.key;
            activeObject.sqlStartTime = pi.stime;
            activeObject.sqlOutgoingType = IncomingOutgoing.SQLOUTGOING;
            activeObject.pushProfile(pi);
            return pi;
        } catch (Exception ex) {
            ActiveObjectErrorRaiser.whenOccurThrowable(ex);
            return null;
        }
    }

    /**
     * Returns the namespace's full name, or an empty string when the class is not a
     * MongoCollection or a reflective step fails. A cached getFullName for the class name stands
     * in for the interface check, because it is cached only after that check has passed.
     */
    private String getCollectionNameFromNamespace(Object dbCollection) {
        boolean mongocollectionFound = false;
        Class[] interfaces = dbCollection.getClass().getInterfaces();
        String className = dbCollection.getClass().getName();
        Method method = (Method) this.methodCache.get(className);

        if (method == null) {
            for (Class iface : interfaces) {
                if ("com.mongodb.client.MongoCollection".equals(iface.getName())) {
                    mongocollectionFound = true;
                    break;
                }
            }
        } else {
            mongocollectionFound = true;
        }

        if (!mongocollectionFound) {
            return "";
        }

        // getDeclaredMethod sees only methods declared on the class itself, so a collection class
        // that inherits getNamespace leaves this null and gets an empty name.
        if (this.namespaceMethod == null) {
            try {
                this.namespaceMethod = dbCollection.getClass().getDeclaredMethod("getNamespace");
                this.namespaceMethod.setAccessible(true);
            } catch (NoSuchMethodException ex) {
                // ignore
            }
        }
        if (this.namespaceMethod == null) {
            return "";
        }

        try {
            Object namespace = this.namespaceMethod.invoke(dbCollection);
            if (namespace != null && method == null) {
                method = namespace.getClass().getDeclaredMethod("getFullName");
                method.setAccessible(true);
                synchronized (this.methodCache) {
                    this.methodCache.put(className, method);
                }
            }
            if (method == null) {
                return "";
            }
            return (String) method.invoke(namespace);
        } catch (IllegalArgumentException ie) {
            Logger.trace("D012", "maybe mongodb driver loaded again " + ie.toString());
            this.namespaceMethod = null;
            this.methodCache.clear();
            return "";
        } catch (Exception ex) {
            Logger.trace("D012", ex);
            return "";
        }
    }

    /**
     * Calls a public getFullName on the collection, cached per class name. A missing method or a
     * failing call is logged and gives an empty name.
     */
    private String getLegacyCollectionName(Object dbCollection) {
        String className = dbCollection.getClass().getName();
        Method method = (Method) this.methodCache.get(className);
        if (method == null) {
            try {
                method = dbCollection.getClass().getMethod("getFullName");
                method.setAccessible(true);
                synchronized (this.methodCache) {
                    this.methodCache.put(className, method);
                }
            } catch (Exception e) {
                Logger.info("D012", e);
            }
        }

        if (method != null) {
            try {
                return (String) method.invoke(dbCollection);
            } catch (Exception ex) {
                Logger.info("D012", ex, 30);
                return "";
            }
        }
        return "";
    }

    @Override
    public void end(Object ctx, Throwable throwable) {
        if (ctx == null) {
            return;
        }

        ActiveObject so = this.meter.get();
        if (so == null) {
            return;
        }

        try {
            so.activeServiceStatusCode = 55;

            PiSql pi = (PiSql) ctx;
            pi.time = ProfileUtil.calculateStartTime(so.startTime) - pi.stime;
            pi.cpu = ProfileUtil.calculateProfileDBCpuTime(so.startCpu) - pi.scpu;

            ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(
                    so,
                    throwable,
                    toExceptionText(throwable),
                    ConfigCache.getBoolean("enable_method_exception_event"));

            PiTopology topology = (PiTopology) ProfileTopology.get(so.thread.getId(), IncomingOutgoing.SQLOUTGOING);
            // The remote address is attached only when this thread's outgoing-SQL topology entry,
            // registered at start, has gained an address.
            if (topology != null && topology.incomingOutgoing == IncomingOutgoing.SQLOUTGOING
                    && topology.remoteAddress != null) {
                pi.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(
                        topology.kind,
                        new IpPort(topology.remoteAddress, topology.remotePort));
            }

            // truncateParam returns null below the elapsed-time threshold and the empty marker
            // when there is no query text. Only real text is added as a profile line, and param1
            // is cleared afterwards so it does not stay on the step.
            pi.param1 = truncateParam(pi.param1, pi.time);
            if (pi.param1 != null && !"empty".equals(pi.param1)) {
                ProfileUtil.addProfile("MONGODB-QUERY " + pi.param1);
            }
            pi.param1 = null;

            // Counters are updated before the step is popped. On failure the SQL state is still
            // cleared, and the finally block removes the topology entry in every case.
            so.sqlCount++;
            so.sqlTime += pi.time;
            clearSqlState(so);
            so.popProfile(pi);
            ProfileTopology.remove(so.thread.getId(), IncomingOutgoing.SQLOUTGOING);
        } catch (Exception ex) {
            clearSqlState(so);
            ActiveObjectErrorRaiser.whenOccurThrowable(ex);
        } finally {
            ProfileTopology.remove(so.thread.getId(), IncomingOutgoing.SQLOUTGOING);
        }
    }

    private String toExceptionText(Throwable throwable) {
        try {
            return ProfileAdapter.getMethod().catchException(throwable);
        } catch (Throwable th) {
            Logger.info("B009", th, 10);
            return null;
        }
    }

    /**
     * Returns the active object to code 55 and resets the per-statement fields that start or JDBC
     * tracing may have set.
     */
    private void clearSqlState(ActiveObject so) {
        so.activeServiceStatusCode = 55;
        so.sqlHash = 0;
        so.inlineParameters = null;
        so.boundParameters = null;
        so.sqlOutgoingType = IncomingOutgoing.NONE;
        so.runningConnectionName = "";
        so.runningSherpaOracleSequence = -1;
        so.runningSherpaOracleInstanceName = "";
    }

    // a DBCursor is skipped once a cursor of another type has been opened
    private boolean shouldSkipCursor(Object cursor) {
        return ("com.mongodb.DBCursor".equals(cursor.getClass().getName()) && this.cursorOpenSeen);
    }

    @Override
    public void cursorOpen(Object cursor, Object st) {
        if (!"com.mongodb.DBCursor".equals(cursor.getClass().getName())) {
            this.cursorOpenSeen = true;
        }

        if (st != null || !ConfigCache.getBoolean("enable_mongodb_trace")) {
            return;
        }
        ActiveObject so = this.meter.get();
        if (so == null) {
            return;
        }
        so.activeServiceStatusCode = 56;
        JdbcResultSet rs = new JdbcResultSet(so.txid);

        try {
            Class c = cursor.getClass();
            Field f = (Field) this.fieldCache.get(c);
            if (f == null) {
                f = c.getField("_j5_jf14_");
                f.setAccessible(true);
                synchronized (this.fieldCache) {
                    this.fieldCache.put(c, f);
                }
            }

            f.set(cursor, rs);
            rs.leak = new LeakCheckObject((short) 1006);
            rs.leak.className = cursor.getClass().getName();
            rs.leak.txid = so.txid;
            rs.leak.serviceHash = so.serviceHash;
            if (ConfigCache.getBoolean("enable_resultset_fullstack_trace")) {
                rs.leak.keepThreadStack();
            }
        } catch (Exception ex) {
            Logger.trace("D012", "ProfileMongoDBImpl.cursorOpen: " + ex);
        }
    }

    @Override
    public void cursorClose(Object cursor, Object st) {
        if (shouldSkipCursor(cursor)) {
            return;
        }

        if (st != null) {
            JdbcResultSet trs = (JdbcResultSet) st;
            if (trs.isNowStop()) {
                recordFetch(trs, true);
            }
            if (trs.leak != null) {
                trs.leak.close();
            }
        }
    }

    /**
     * Stops the counter and turns it into a fetch step. A zero count forces time to 0 and adds no
     * fetch time. On close the step is added only if rows were fetched, with status 58; at
     * exhaustion through hasNext it is always added, with status 57. Counts above
     * sql_fetch_warning_count raise event 1013.
     */
    private void recordFetch(JdbcResultSet trs, boolean isClosed) {
        if (trs == null) {
            return;
        }
        ActiveObject so = this.meter.get();
        if (so == null) {
            return;
        }

        PiSqlFetch pi = new PiSqlFetch();
        pi.stime = ProfileUtil.calculateStartTime(so.startTime);
        pi.scpu = ProfileUtil.calculateProfileDBCpuTime(so.startCpu);
        pi.time = trs.stop();
        pi.count = trs.getCount();
        so.fetchCount += pi.count;
        if (pi.count > 0) {
            so.fetchTime += pi.time;
        } else {
            pi.time = 0;
        }

        if (isClosed) {
            if (pi.count > 0) {
                so.addProfile(pi);
            }
            so.activeServiceStatusCode = 58;
        } else {
            so.addProfile(pi);
            so.activeServiceStatusCode = 57;
        }

        if (pi.count > ConfigCache.getInt("sql_fetch_warning_count")) {
            ActiveObjectErrorRaiser.raise(
                    so,
                    (short) 1013,
                    "[MONGODB] fetch count: " + pi.count,
                    false);
        }
    }

    @Override
    public boolean cursorHasNext(boolean hasNext, Object cursor, Object st) {
        if (shouldSkipCursor(cursor)) {
            return hasNext;
        }

        if (st != null) {
            JdbcResultSet trs = (JdbcResultSet) st;
            if (!hasNext && trs.isNowStop()) {
                recordFetch(trs, false);
            }
        }
        return hasNext;
    }

    @Override
    public void cursorNext(Object cursor, Object st) {
        if (shouldSkipCursor(cursor)) {
            return;
        }

        if (st != null && st instanceof JdbcResultSet) {
            ((JdbcResultSet) st).inc();
        }
    }

    /**
     * Only DBObject arrays (their first element), BasicDBObject, org.bson classes and Lists are
     * rendered; any other query gives an empty string.
     */
    private String getParamText(Object query) {
        String param1 = "";
        if (query == null) {
            return param1;
        }

        if ("[Lcom.mongodb.DBObject;".equals(query.getClass().getName())) {
            param1 = ((Object[]) query)[0].toString();
        } else if ("com.mongodb.BasicDBObject".equals(query.getClass().getName())
                || query.getClass().getName().startsWith("org.bson")
                || query instanceof List) {
            param1 = query.toString();
        }

        return param1;
    }

    /**
     * For example, baseLength 10 and a 25-character query give the first 10 characters plus
     * ...(25), and baseElapsedTime 500 with sqlTime 200 returns null. A non-positive setting turns
     * its check off.
     */
    private String truncateParam(String param1, long sqlTime) {
        int baseLength = ConfigCache.getInt("mongodb_collect_object_base_length");
        int baseElapsedTime = ConfigCache.getInt("mongodb_collect_object_base_elapsed_time");

        if (baseElapsedTime > 0 && baseElapsedTime > sqlTime) {
            return null;
        }

        if (param1 != null && param1.length() > 0) {
            if (baseLength > 0 && param1.length() > baseLength) {
                param1 = param1.substring(0, baseLength) + "...(" + param1.length() + ")";
            }
            return param1;
        }

        return "empty";
    }
}
