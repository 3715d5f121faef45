/*
 * Base for the Tomcat monitors. It holds the DataSource query pattern used by the subclasses and
 * turns a Catalina DataSource object name into a JMXDataSource with its context and JNDI name.
 * Max, active and idle counts map to the maxActive, numActive and numIdle attributes read through
 * getAttributeValue. Available and allocated counts always return -1.
 */
package aries.runtime.jmx.datasource;

import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

public abstract class DataSourceTomcat extends AbstractDataSourceMonitor {

    static final String RESOURCE = "Catalina:type=DataSource,*";
    private static final String maxActiveAttr = "maxActive";
    private static final String numActiveAttr = "numActive";
    private static final String numIdleAttr = "numIdle";
    private static final String contextKey = "context=";
    private static final String nameKey = "name=";
    private static final String separator = ",";


    JMXDataSource createJMXDataSource(String objectName) {
        JMXDataSource dataSource = new JMXDataSource(objectName);

        // Offset 8 is the length of "context=", and the value runs up to the next comma. If no
        // comma follows, indexOf returns -1 and substring(0, -1) throws.
        int contextIndex = objectName.indexOf(contextKey);
        if (contextIndex > 0) {
            String contextName = objectName.substring(contextIndex + 8);
            int endIndex = contextName.indexOf(separator);
            contextName = contextName.substring(0, endIndex);
            dataSource.setContextName(contextName);
        }

        // Offset 5 skips "name=", and then the first and last characters are dropped, which
        // removes surrounding quotes. For example,
        // "Catalina:type=DataSource,context=/app,name="jdbc/Test"" gives context /app and JNDI
        // name jdbc/Test. This only works when name= is the last key.
        int nameIndex = objectName.indexOf(nameKey);
        if (nameIndex > 0) {
            String jndiName = objectName.substring(nameIndex + 5);
            jndiName = jndiName.substring(1, jndiName.length() - 1);
            dataSource.setJndiName(jndiName);
        }
        return dataSource;
    }

    public int getMaxCount(String key) {
        return getAttributeValue(key, maxActiveAttr);
    }

    public int getActiveCount(String key) {
        return getAttributeValue(key, numActiveAttr);
    }

    public int getIdleCount(String key) {
        return getAttributeValue(key, numIdleAttr);
    }

    public int getAvailable(String key) {
        return -1;
    }

    public int getAllocated(String key) {
        return -1;
    }
}
