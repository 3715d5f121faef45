/*
 * Lists every Catalina DataSource MBean as a JMXDataSource built by the shared Tomcat parser,
 * refilling the same list on each call. A query failure clears isPrepared and returns whatever was
 * added before it.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSourceTomcat7 extends DataSourceTomcat {

    private final List dataSources = new CopyOnWriteArrayList();

    public List getDataSourceList() {
        try {
            dataSources.clear();
            Object[] objectNames = queryNames(RESOURCE).toArray();
            for (Object o : objectNames) {
                dataSources.add(createJMXDataSource(o.toString()));
            }
        } catch (Exception e) {
            isPrepared = false;
            Logger.info("I012", e);
        }
        return dataSources;
    }
}
