/*
 * Monitors WebSphere data sources through an AdminClient reached entirely by reflection, so
 * WebSphere classes are needed only at run time. The constructor loads the client factory and
 * StatDescriptor classes with the thread's context class loader. init creates the client with
 * fixed RMI connection properties and caches its getAttribute, queryNames and invoke methods in
 * static fields. getDataSourceList first runs test, which scans WebSphere MBeans and logs PMI
 * statistics, then lists Perf MBeans as data sources. Count getters read an attribute through the
 * cached getAttribute method and fall back to -1.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class DataSourceWebSphere7 extends AbstractDataSourceMonitor {

    /**
     * Set by init. While it is null, every getter returns -1 or null.
     */
    private Object adminClient = null;
    /**
     * Static and set by every constructor, so the most recent construction decides its value for
     * all instances. When it is null, init's reflective call throws, the catch handles it, and
     * init returns false.
     */
    private static Class adminClientFactoryClass = null;

    // Cached Method instances
    private static Method getAttributeMethod = null;
    /**
     * Like getAttributeMethod, these are looked up by init on the concrete client class and shared
     * by all instances. test calls them without a null check, so its catch handles any resulting
     * exception.
     */
    private static Method queryNamesMethod = null;
    private static Method invokeMethod = null;
    private static Class statDescriptorClass;

    /**
     * test fills these from the MBean types it sees. perfName is the target of its getStatisticSet
     * and getStatsArray invocations.
     */
    private ObjectName perfName = null;
    private ObjectName serverName = null;
    private ObjectName wlmName = null;
    private ObjectName jvmName = null;
    private ObjectName threadPoolName = null;

    /**
     * The classes are loaded and initialized through the thread's context class loader. On failure
     * only adminClientFactoryClass is reset to null, and statDescriptorClass keeps whatever it
     * held.
     */
    public DataSourceWebSphere7() {
        try {
            adminClientFactoryClass = Class.forName("com.ibm.websphere.management.AdminClientFactory", true, Thread.currentThread().getContextClassLoader());
            statDescriptorClass = Class.forName("com.ibm.websphere.pmi.stat.StatDescriptor", true, Thread.currentThread().getContextClassLoader());
        } catch (Throwable t) {
            Logger.info(t);
            adminClientFactoryClass = null;
        }
        perfName = null;
        serverName = null;
        wlmName = null;
        jvmName = null;
        threadPoolName = null;
    }

    @Override
    public boolean init() {
        String username = "wasadmin";
        String password = "<password>";
        String port = "9100";
        adminClient = null;
        Properties props = new Properties();
        props.put("type", "RMI");
        props.put("host", "localhost");
        props.put("port", port);
        props.put("securityEnabled", "true");
        if (username != null) props.put("username", username);
        if (password != null) props.put("password", password);
        try {
            // createAdminClient is static, hence the null receiver. The three methods are then
            // looked up with getDeclaredMethod on the returned client's own class, so they are
            // found only if that class declares them itself. Any Throwable returns false without
            // touching isPrepared.
            adminClient = adminClientFactoryClass.getMethod("createAdminClient", Properties.class).invoke(null, props);

            getAttributeMethod = adminClient.getClass().getDeclaredMethod("getAttribute", ObjectName.class, String.class);
            queryNamesMethod = this.adminClient.getClass().getDeclaredMethod("queryNames", ObjectName.class, QueryExp.class);
            invokeMethod = adminClient.getClass().getDeclaredMethod("invoke", ObjectName.class, String.class, Object[].class, String[].class);
        } catch (Throwable t) {
            Logger.info(t);
            return false;
        }

        isPrepared = adminClient != null;
        return isPrepared;
    }


    /**
     * Scans every WebSphere MBean, keeps the last ObjectName seen for each type of interest, and
     * logs each type. It then asks the Perf MBean for its current statistic set and for its
     * statistics array. Every failure, including having no Perf MBean, is logged and swallowed.
     */
    public void test() {
        try {
            ObjectName queryName = new ObjectName("WebSphere:*");
            Set ret = (Set) queryNamesMethod.invoke(adminClient, queryName, null);
            if (ret != null) {
                Iterator i = ret.iterator();
                while (i.hasNext()) {
                    ObjectName name = (ObjectName) i.next();
                    String type = name.getKeyProperty("type");
                    if ((type != null) && (type.equals("Perf"))) {
                        logMessage("\nMBean: perf =" + name.toString());
                        perfName = name;

                    }
                    if ((type != null) && (type.equals("Server"))) {
                        logMessage("\nMBean: Server =" + name.toString());
                        serverName = name;
                    }
                    if ((type != null) && (type.equals("JVM"))) {
                        logMessage("\nMBean: jvm =" + name.toString());
                        jvmName = name;
                    }
                    if ((type != null) && (type.equals("WLMAppServer"))) {
                        logMessage("\nmain: WLM =" + name.toString());
                        wlmName = name;
                    }
                    // The ORB pool name only changes the log line, and threadPoolName takes the
                    // last ThreadPool MBean found. Every other type, including those matched
                    // above, goes to the else branch and is logged between separator lines.
                    if ((type != null) && (type.equals("ThreadPool"))) {
                        String poolName = name.getKeyProperty("name");
                        if (poolName.equals("ORB.thread.pool")) {
                            logMessage("\nMBean: ORB ThreadPool =" + name.toString());
                        }
                        threadPoolName = name;
                    } else {
                        logMessage("$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        logMessage(type);
                        logMessage("$$$$$$$$$$$$$$$$$$$$$$$$$$");
                    }
                }
            } else {
                logMessage("main: ERROR: no object names found");
            }
            if (perfName == null) {
                logMessage("main: cannot get PerfMBean. Make sure PMI is enabled");
            }
            // If no Perf MBean was found, perfName is null and the invoke is attempted anyway. The
            // resulting exception ends test through its catch.
            logMessage("\nCurrent statistic set: " + invokeMethod.invoke(adminClient, perfName, "getStatisticSet", null, null));

            // get statistics in the PMI tree by calling perfMBean.getStatsArray()
            logMessage("\nGet all statistics in PMI tree");

            // These type names tell the remote side which getStatsArray overload to call: one
            // taking a StatDescriptor array and a Boolean.
            String[] signature = new String[]{"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};

            // A StatDescriptor built from a one-element array holding null is wrapped in a
            // StatDescriptor array of length one. That array is passed with true as the second
            // argument.
            Object allStat = statDescriptorClass.getConstructor(String[].class).newInstance(new String[]{null});
            Class statDescriptorArrayClass = Class.forName("[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", false, Thread.currentThread().getContextClassLoader());
            Object msgObjArray = Array.newInstance(allStat.getClass(), 1);
            Array.set(msgObjArray, 0, allStat);

            Object[] args = new Object[]{msgObjArray, true};

            logMessage(invokeMethod.invoke(adminClient, perfName, "getStatsArray", args, signature) + "");
        } catch (Throwable e) {
            Logger.info(e);
        }
    }

    /**
     * Runs the full test scan on every call, then returns a new ArrayList. Each Perf MBean whose
     * object name contains "name" after its first character becomes a JMXDataSource keyed by its
     * full object name. Null is returned when the query name or the query fails.
     */
    public List getDataSourceList() {
        test();
        List dataSources = new ArrayList();
        ObjectName queryName;
        try {
            queryName = new ObjectName("WebSphere:type=Perf,*");
        } catch (MalformedObjectNameException e) {
            Logger.info(e);
            return null;
        }
        Set ret = null;
        try {
            // getMethod also finds a public queryNames inherited by the client class, which the
            // cached getDeclaredMethod lookup does not.
            ret = (Set) adminClient.getClass().getMethod("queryNames", new Class[]{ObjectName.class, QueryExp.class}).invoke(adminClient, new Object[]{queryName, null});
        } catch (Exception e) {
            Logger.info(e);
            return null;
        }
        Object[] names = ret.toArray();
        if (names.length > 0) {

        }
        for (int i = 0; i < names.length; i++) {
            String objectNameStr = names[i].toString();
            int nameIndex = objectNameStr.indexOf("name");
            if (nameIndex > 0) {
                // Offset 5 skips "name=", and the value is cut at the next comma. If no comma
                // follows, the value runs to the end of the object name.
                String name = objectNameStr.substring(nameIndex + 5);
                int endIdx = name.indexOf(",");
                if (endIdx >= 0) name = name.substring(0, endIdx);
                dataSources.add(new JMXDataSource(objectNameStr));
            }
        }
        if (names.length > 0) {
        }
        return dataSources;
    }

    /**
     * Returns -1 when there is no client, when the key is not a valid object name, or when the
     * remote call fails. Otherwise the attribute value is unboxed from Integer.
     */
    public int getMaxCount(String key) {
        if (adminClient == null) return -1;
        ObjectName jroMBeanObjectName = null;
        Object value;
        try {
            jroMBeanObjectName = new ObjectName(key);
            if (getAttributeMethod != null) {
                value = getAttributeMethod.invoke(adminClient, jroMBeanObjectName, "maxConnections");
            } else {
                value = -1;
            }
        } catch (Exception e) {
            Logger.info(e);
            return -1;
        }
        return (Integer) value;
    }

    /**
     * Follows the same flow as getMaxCount, except that failures return -1 without being logged.
     */
    public int getActiveCount(String key) {
        if (adminClient == null) return -1;
        ObjectName jroMBeanObjectName = null;
        Object value;
        try {
            jroMBeanObjectName = new ObjectName(key);
            if (getAttributeMethod != null) {
                value = getAttributeMethod.invoke(adminClient, jroMBeanObjectName, "maxConnections");
            } else {
                value = -1;
            }
        } catch (Exception e) {
            return -1;
        }
        return (Integer) value;
    }

    public int getIdleCount(String key) {
        return -1;
    }

    public int getAvailable(String key) {
        return -1;
    }

    public int getAllocated(String key) {
        return -1;
    }

    /**
     * An invalid key is logged, and the call goes on with a null ObjectName, leaving the outcome
     * to the remote getAttribute. Any exception from that call is logged and gives null.
     */
    @Override
    public Object getAttribute(String key, String name) {
        if (adminClient == null) return null;
        ObjectName jroMBeanObjectName = null;
        try {
            jroMBeanObjectName = new ObjectName(key);
        } catch (MalformedObjectNameException e) {
            Logger.info(e);
        }
        Object value = null;
        try {
            if (getAttributeMethod != null) {
                value = getAttributeMethod.invoke(adminClient, jroMBeanObjectName, name);
            } else {
                value = null;
            }
        } catch (Exception e) {
            Logger.info(e);
            return null;
        }
        return value;
    }

    /**
     * All of test's diagnostics go through here at info level, prefixed with "DSMonitorWebSphere".
     */
    private void logMessage(String msg) {
        Logger.info("DSMonitorWebSphere " + msg);
    }

}
