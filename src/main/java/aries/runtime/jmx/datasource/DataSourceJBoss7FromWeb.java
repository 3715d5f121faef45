/*
 * Reads data-source pool figures from a JBoss 7 HTTP management interface rather than through JMX:
 * every value comes from an HTTP GET on the host and port supplied by
 * StrictAssociateConfigValueValidation, and the JSON reply is parsed. init installs a process-wide
 * Authenticator when both a user and a password are set, then probes the data-sources URL to set
 * prepared. getDataSourceList reads the names under data-source and under xa-data-source, and
 * keeps those that pass the statistics check. Each count getter then sends its own request for
 * that name's pool or statistics resource. Any failed request or parse clears prepared.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.json.JsonArray;
import aries.json.JsonObject;
import aries.json.JsonParser;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.recorder.db.DataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Get DataSource info from JBoss Application Server 7
 */
public class DataSourceJBoss7FromWeb implements DataSourceMonitor {

    private static final String dataSourcePathPrefix = "/management/subsystem/datasources/data-source/";
    private static final String xaDataSourcePathPrefix = "/management/subsystem/datasources/xa-data-source/";
    private static final String dataSourcesUrl = "/management/subsystem/datasources/?include-runtime=true&json.pretty=true";
    private static final String dataSourceKey = "data-source";
    private static final String xaDataSourceKey = "xa-data-source";
    private static final String statisticsEnabledKey = "statistics-enabled";
    private static final String maxPoolSizeKey = "max-pool-size";
    private static final String activeCountKey = "ActiveCount";
    private static final String availableCountKey = "AvailableCount";
    /**
     * A JSON value whose text is the literal "null" is reported as -1 instead of being parsed.
     */
    private static final String nullString = "null";

    /**
     * httpGet reuses this one buffer for every request, appending each response in chunks of at
     * most 4096 bytes.
     */
    private byte[] buffer = new byte[4096];
    /**
     * Every getDataSourceList call returns this same instance, emptied and refilled.
     */
    private final List dataSources = new CopyOnWriteArrayList();
    private final Set xaDataSourceNames = new CopyOnWriteArraySet();
    private boolean prepared = false;


    /**
     * Credentials are installed only when both the user and the password are non-empty. In every
     * case the probe request is sent next.
     */
    public boolean init() {
        if (StrictAssociateConfigValueValidation.getJmxUser() != null
                && StrictAssociateConfigValueValidation.getJmxUser().length() > 0
                && StrictAssociateConfigValueValidation.getJmxPassword() != null
                && StrictAssociateConfigValueValidation.getJmxPassword().length() > 0) {
            setAuthenticator(StrictAssociateConfigValueValidation.getJmxUser(), StrictAssociateConfigValueValidation.getJmxPassword());
        }
        // prepared is true only when the data-sources URL returned a body. A successful response
        // with an empty body still counts.
        prepared = httpGet(dataSourcesUrl) != null;
        logInitResult();
        return prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }

    private void logInitResult() {
        if (prepared) {
            Logger.info("I012", "DataSourceRecorder for JMX Object init success.");
        } else {
            Logger.info("I012", "DataSourceRecorder for JMX Object init failed.");
        }
    }

    /**
     * A null result becomes a one-element array holding the empty string, and addDataSources then
     * treats that string like any other name.
     */
    private String[] toStringArray(Object arrayObject) {
        String[] strings = JsonObject.keys((JsonObject) arrayObject);
        if (strings == null) return new String[]{""};
        return strings;
    }

    /**
     * When the strict statistics check is on, each name costs one statistics request, and names
     * that fail the check are dropped.
     */
    private void addDataSources(String[] dataSourceNames, List dataSources) {
        for (String name : dataSourceNames) {
            if (isStatisticsEnabled(name)) {
                JMXDataSource dataSource = new JMXDataSource(name);
                dataSource.setJndiName(name);
                dataSources.add(dataSource);
            }
        }
    }

    private Properties fetchPoolStatistics(String dataSourceName) {
        // For example, the name ExampleDS gives
        // "/management/subsystem/datasources/data-source/ExampleDS/statistics/pool?include-runtime=true&json.pretty=true".
        String requestUrl = dataSourcePath(dataSourceName) + "/statistics/pool?include-runtime=true&json.pretty=true";
        return parseProperties(httpGet(requestUrl));
    }

    private Properties fetchPoolProperties(String dataSourceName) {
        String requestUrl = dataSourcePath(dataSourceName) + "?include-runtime=true&json.pretty=true";
        return parseProperties(httpGet(requestUrl));
    }

    private String dataSourcePath(String dataSourceName) {
        return (xaDataSourceNames.contains(dataSourceName) ? xaDataSourcePathPrefix : dataSourcePathPrefix) + dataSourceName;
    }

    /**
     * Null input, meaning a failed request, passes through as null. A parse error, or a parsed
     * result that is not Properties (the cast throws), clears prepared and also yields null.
     */
    private Properties parseProperties(String jsonString) {
        if (jsonString == null) return null;
        try {
            return (Properties) JsonParser.parse(jsonString);
        } catch (Exception e) {
            prepared = false;
            Logger.info("I012", e);
        }
        return null;
    }

    /**
     * Each call fetches the full list again and re-checks every name, so the request count grows
     * with the number of data sources.
     */
    public List getDataSourceList() {
        dataSources.clear();
        xaDataSourceNames.clear();

        String json = httpGet(dataSourcesUrl);

        if (json == null) return dataSources;

        try {
            Object o = JsonParser.parse(json);
            if (o instanceof Properties) {
                JsonObject jsonObject = new JsonObject((Properties) o);
                Object dataSources = jsonObject.get(dataSourceKey);
                Object xaDataSources = jsonObject.get(xaDataSourceKey);
                if (dataSources != null) addDataSources(toStringArray(dataSources), this.dataSources);
                if (xaDataSources != null) {
                    String[] xaNames = toStringArray(xaDataSources);
                    xaDataSourceNames.addAll(Arrays.asList(xaNames));
                    addDataSources(xaNames, this.dataSources);
                }
            } else if (o instanceof JsonArray) {
                // A top-level JSON array is only logged, and the list stays empty.
                Logger.info("I012", "list type: " + o);
            }
        } catch (Exception e) {
            prepared = false;
            Logger.info("I012", e);
        }
        return dataSources;
    }

    /**
     * Each call sends a fresh request for the pool resource, because nothing is cached between
     * getters. For example, max-pool-size 20 gives 20, and a missing or "null" value gives -1. A
     * non-numeric value throws NumberFormatException to the caller.
     */
    public int getMaxCount(String key) {
        Object value = getPoolValue(key, maxPoolSizeKey);
        if (value == null || nullString.equals(value.toString())) return -1;
        return Integer.parseInt(value.toString());
    }

    public int getActiveCount(String key) {
        return -1;
    }

    public int getIdleCount(String key) {
        return -1;
    }

    /**
     * Available and allocated are read from AvailableCount and ActiveCount in the statistics
     * resource, with one request per call.
     */
    public int getAvailable(String key) {
        Object value = getStatisticsValue(key, availableCountKey);
        if (value == null || nullString.equals(value.toString())) return -1;
        return Integer.parseInt(value.toString());
    }

    public int getAllocated(String key) {
        Object value = getStatisticsValue(key, activeCountKey);
        if (value == null || nullString.equals(value.toString())) return -1;
        return Integer.parseInt(value.toString());
    }

    public Object getAttribute(String key, String name) {
        return null;
    }

    /**
     * With the strict check off, every name is accepted without a request. With it on, a missing
     * statistics resource or a missing statistics-enabled value rejects the name. Otherwise the
     * value's text is parsed, so anything other than "true" (in any case) rejects it.
     */
    private boolean isStatisticsEnabled(String beanName) {
        if (StrictAssociateConfigValueValidation.statisticsEnabledForJboss()) {
            Object value = getStatisticsValue(beanName, statisticsEnabledKey);
            if (value != null) {
                return Boolean.parseBoolean(value.toString());
            } else {
                Logger.debug("I012", "JBoss JMX API not supported. see the standalone.xml (<datasource ... statistics-enabled attribute>)");
                return false;
            }
        } else {
            return true;
        }
    }

    private Object getStatisticsValue(String dataSourceName, String key) {
        Properties properties = fetchPoolStatistics(dataSourceName);
        if (properties != null) return properties.get(key);
        else return null;
    }

    private Object getPoolValue(String dataSourceName, String key) {
        Properties properties = fetchPoolProperties(dataSourceName);
        if (properties != null) return properties.get(key);
        else return null;
    }


    /**
     * Authenticator.setDefault replaces the JVM-wide default, so these credentials answer
     * authentication challenges from every HttpURLConnection in the process.
     */
    private static void setAuthenticator(final String username, final String password) {
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });
    }

    private String httpGet(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String host = StrictAssociateConfigValueValidation.getJmxHost();
        // A null host skips the request without clearing prepared.
        if (host == null) return null;
        try {
            if (!host.startsWith("http://") && !host.startsWith("https://")) host = "http://" + host;

            URL url = new URL(host + ":" + StrictAssociateConfigValueValidation.getJmxPort() + path);
            connection = (HttpURLConnection) url.openConnection();
            inputStream = connection.getInputStream();
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the platform default charset.
                stringBuilder.append(new String(buffer, 0, len));
            }
        } catch (Throwable t) {
            // Any failure clears prepared, logs the full URL and the message, and returns null.
            // This includes an error status, which getInputStream reports as an IOException. The
            // finally block still closes the stream and disconnects.
            prepared = false;
            Logger.info("I012", host + ":" + StrictAssociateConfigValueValidation.getJmxPort() + path);
            Logger.info("I012", t.getMessage());
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                Logger.debug("I012", e);
            }
            if (connection != null) connection.disconnect();
        }

        return stringBuilder.toString();
    }
}
