/*
 * Lists the connection-pool MBeans in the jboss.jca domain of the inherited MBean server and reads
 * two pool counts from them. The full object-name string stored in each JMXDataSource is the key
 * that callers later pass back to getMaxCount and getActiveCount. Idle, available and allocated
 * counts are not read and always return -1.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

public class DataSourceJBoss6 extends AbstractDataSourceMonitor {

    /**
     * getDataSourceList empties and refills this same list on every call, so callers always get
     * the same instance back. Copy-on-write means an iterator a caller already holds keeps its own
     * snapshot while the list is refilled.
     */
    private final List dataSources = new CopyOnWriteArrayList();

    public List getDataSourceList() {
        dataSources.clear();
        String queryKey = "jboss.jca:service=ManagedConnectionPool,*";
        try {
            Object[] objectNames = mBeanServer.queryNames(new ObjectName(queryKey), null).toArray();
            for (Object objectName : objectNames) {
                String key = objectName.toString();
                // Only object names that contain "name=" after their first character are kept, and
                // the whole object-name string becomes the data source key.
                int index = key.indexOf("name=");
                if (index > 0) {
                    String name = key.substring(index + 5);
                    dataSources.add(new JMXDataSource(key));
                }
            }
        } catch (Throwable t) {
            // Any Throwable from building or running the query is logged, and the list then holds
            // whatever was added before the failure.
            Logger.info(t);
        }
        return dataSources;
    }

    public int getMaxCount(String key) {
        return getAttributeValue(key, "AvailableConnectionCount");
    }

    public int getActiveCount(String key) {
        return getAttributeValue(key, "ConnectionCount");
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
}
