/*
 * Finds the JDBC data-source runtime MBeans of the current WebLogic server and reads pool counts
 * from them. The server name comes from the RuntimeService MBean and fills in the query. Each
 * runtime object name becomes a key, whose JNDI name is looked up through the domain's JDBC system
 * resources and, failing that, taken from its Name key. Count getters read attributes of the
 * runtime MBean by that key, except the maximum, which is first sought in the configured pool
 * parameters.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

public class DataSourceWebLogic extends AbstractDataSourceMonitor {

    /**
     * The RuntimeService MBean is the entry point for both the server name and the domain
     * configuration.
     */
    private static final String runtimeServiceName = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
    private static final String serverNameAttr = "ServerName";
    private static final String nameAttr = "Name";
    private static final String maxCapacityAttr = "MaxCapacity";
    private static final String activeConnectionsAttr = "ActiveConnectionsCurrentCount";
    private static final String numAvailableAttr = "NumAvailable";

    private static final String separator = ",";

    private final List dataSources = new CopyOnWriteArrayList();

    public List getDataSourceList() {
        try {
            dataSources.clear();
            Object[] objectNames = queryNames(buildServerQuery()).toArray();
            for (Object objectName : objectNames) {
                String pureKey = objectName.toString();
                // findJndiName walks every JDBC system resource for each runtime listed, so n data
                // sources and m resources cost about n times m rounds of attribute reads.
                JMXDataSource dataSource = new JMXDataSource(pureKey, findJndiName(pureKey));
                fillJndiName(dataSource, pureKey);
                dataSources.add(dataSource);
            }
        } catch (Exception e) {
            isPrepared = false;
            Logger.info("I012", e);
        }
        return dataSources;
    }

    /**
     * Runs only when no configured JNDI name was found. The text that starts five characters after
     * the first "Name" and runs to the next comma becomes the JNDI name. For example,
     * "com.bea:Name=MyDS,ServerRuntime=s1,Type=JDBCDataSourceRuntime" gives MyDS. With no comma
     * after it, the value runs to the end of the object name.
     */
    private void fillJndiName(JMXDataSource dataSource, String pureKey) {
        if (dataSource.getJndiName() == null) {
            int nameIndex = pureKey.indexOf(nameAttr);
            if (nameIndex > 0) {
                String name = pureKey.substring(nameIndex + 5);
                int endIndex = name.indexOf(separator);
                if (endIndex >= 0) name = name.substring(0, endIndex);
                dataSource.setJndiName(name);
            }
        }
    }


    /**
     * If ServerName comes back null, the query text contains "null" as the server name.
     */
    private String buildServerQuery() {
        String serverName = (String) getAttribute(runtimeServiceName, serverNameAttr);
        return "com.bea:ServerRuntime=" + serverName + ",Type=JDBCDataSourceRuntime,*";
    }

    /**
     * A resource matches when its Name equals the Name key of the runtime object name. The first
     * match, in the order returned, that has at least one JNDI name supplies its first JNDI name.
     * Any failure is logged and gives null.
     */
    private String findJndiName(String jdbcRuntime) {
        try {
            ObjectName[] jdbcSystemResources = getJdbcSystemResources();
            for (ObjectName dsBean : jdbcSystemResources) {
                ObjectName jdbcResource = (ObjectName) getAttribute(dsBean, "JDBCResource");
                String beanName = (String) getAttribute(jdbcResource, nameAttr);
                if (jdbcRuntime != null && beanName.equals(new ObjectName(jdbcRuntime).getKeyProperty(nameAttr))) {
                    ObjectName dataSourceParams = (ObjectName) getAttribute(jdbcResource, "JDBCDataSourceParams");
                    String[] jndiNames = (String[]) getAttribute(dataSourceParams, "JNDINames");
                    if (jndiNames != null && jndiNames.length > 0) return jndiNames[0];
                }
            }
        } catch (Exception e) {
            Logger.info("I012", e);
        }
        return null;
    }

    private ObjectName[] getJdbcSystemResources() {
        ObjectName domainConfiguration = (ObjectName) getAttribute(runtimeServiceName, "DomainConfiguration");
        return (ObjectName[]) getAttribute(domainConfiguration, "JDBCSystemResources");
    }

    /**
     * Walks the configured JDBC system resources and returns MaxCapacity from the pool parameters
     * of the one whose JDBCResource Name equals the Name key of the runtime object name, the key.
     * When none matches or the walk throws, MaxCapacity is read from the runtime MBean itself.
     */
    public int getMaxCount(String key) {
        try {
            ObjectName[] jdbcSystemResources = getJdbcSystemResources();
            for (ObjectName dsBean : jdbcSystemResources) {
                ObjectName jdbcResource = (ObjectName) getAttribute(dsBean, "JDBCResource");
                String beanName = (String) getAttribute(jdbcResource, nameAttr);
                ObjectName poolParams = (ObjectName) getAttribute(jdbcResource, "JDBCConnectionPoolParams");
                if (dsBean != null && beanName.equals(new ObjectName(key).getKeyProperty(nameAttr))) {
                    return getAttributeValue(poolParams, maxCapacityAttr);
                }
            }
        } catch (Exception e) {
            Logger.info("I012", e);
        }
        return getAttributeValue(key, maxCapacityAttr);
    }

    /**
     * Active and allocated counts are read directly from the runtime MBean named by the key, while
     * idle and available are not read.
     */
    public int getActiveCount(String key) {
        return getAttributeValue(key, activeConnectionsAttr);
    }

    public int getIdleCount(String key) {
        return -1;
    }

    public int getAvailable(String key) {
        return -1;
    }

    public int getAllocated(String key) {
        return getAttributeValue(key, numAvailableAttr);
    }
}
