/*
 * Tomcat 8 variant: connection-pool child MBeans are cut back to their data source's name before
 * parsing, and the maximum is read from maxTotal instead of maxActive. All other counts come from
 * the Tomcat base.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSourceTomcat8 extends DataSourceTomcat {

    private static final String maxTotalAttr = "maxTotal";

    private final List dataSources = new CopyOnWriteArrayList();


    public List getDataSourceList() {
        try {
            dataSources.clear();

            Object[] objectNames = queryNames(RESOURCE).toArray();
            Set names = new HashSet();
            for (Object objectName : objectNames) {
                String trimmedName = trimConnectionPoolSuffix(objectName.toString());
                if (names.add(trimmedName)) dataSources.add(createJMXDataSource(trimmedName));
            }
        } catch (Exception e) {
            isPrepared = false;
            Logger.info("I012", e);
        }
        return dataSources;
    }

    /**
     * Removes everything from ",connectionpool=connections" onward. For example,
     * "...,name="jdbc/Test",connectionpool=connections" becomes "...,name="jdbc/Test"", so the
     * base parser again finds name= as the last key.
     */
    private String trimConnectionPoolSuffix(String objectName) {
        int index = objectName.indexOf(",connectionpool=connections");
        if (index >= 0) return objectName.substring(0, index);
        else return objectName;
    }

    @Override
    public int getMaxCount(String key) {
        return getAttributeValue(key, maxTotalAttr);
    }
}
