/*
 * Monitors WildFly data source connection pools over the server's HTTP management interface rather
 * than through MBeans. init may install credentials, then probes the datasources listing resource.
 * getDataSourceList fetches that listing, collects the names of plain and XA data sources and
 * keeps those that pass the statistics check. The count getters then query per-pool JSON resources
 * by name. The XA name set filled during listing decides which URL each later query uses, so
 * listing must come before per-name queries. A failed request or parse clears the prepared flag.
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

public class DataSourceWildFly implements DataSourceMonitor
{
    /**
     * Per-name resource prefixes; dataSourcePath appends the data source name to one of them, e.g.
     * name myDS becomes /management/subsystem/datasources/data-source/myDS.
     */
    private static final String DATA_SOURCE_PATH = "/management/subsystem/datasources/data-source/";
    private static final String XA_DATA_SOURCE_PATH = "/management/subsystem/datasources/xa-data-source/";
    /**
     * Listing resource whose JSON object holds data-source and xa-data-source children keyed by
     * name; init also uses it as a reachability probe.
     */
    private static final String DATASOURCES_PATH = "/management/subsystem/datasources/?include-runtime=true&json.pretty=true";
    private static final String DATA_SOURCE_TYPE = "data-source";
    private static final String XA_DATA_SOURCE_TYPE = "xa-data-source";
    private static final String STATISTICS_ENABLED_ATTR = "statistics-enabled";
    private static final String MAX_POOL_SIZE_ATTR = "max-pool-size";
    /**
     * Keys read from the statistics/pool JSON, package-private so the version subclasses can reuse
     * them; NULL_STR matches a value that prints as null, which the getters map to -1.
     */
    static final String ALLOCATED_COUNT = "ActiveCount";
    static final String AVAILABLE_COUNT = "AvailableCount";
    static final String NULL_STR = "null";

    /**
     * Scratch buffer reused by every httpGet call; each read appends up to 4096 bytes to the
     * response.
     */
    private byte[] readBuffer = new byte[4096];
    /**
     * getDataSourceList clears and refills these and returns this same list instance, so a later
     * call empties the list a caller already holds.
     */
    private final List dataSources = new CopyOnWriteArrayList();
    private final Set xaDataSourceNames = new CopyOnWriteArraySet();
    /**
     * Set true only by init when the probe returns a body; any later failed request or parse sets
     * it false again.
     */
    private boolean prepared = false;

    /**
     * Credentials are installed only when both user and password are non-empty; the probe result
     * becomes both the prepared flag and the return value.
     */
    public boolean init()
    {
        if (StrictAssociateConfigValueValidation.getJmxUser() != null &&
                StrictAssociateConfigValueValidation.getJmxUser().length() > 0 &&
                StrictAssociateConfigValueValidation.getJmxPassword() != null &&
                StrictAssociateConfigValueValidation.getJmxPassword().length() > 0)
        {
            setAuthenticator(StrictAssociateConfigValueValidation.getJmxUser(), StrictAssociateConfigValueValidation.getJmxPassword());
        }
        this.prepared = ((this.httpGet(DATASOURCES_PATH) != null) ? true : false);
        logInitResult();
        return this.prepared;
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
     * Turns a JSON object of children into its key names; a null key array becomes one empty name,
     * which addDataSources checks like any other, and a non-JsonObject value fails the cast and is
     * caught by getDataSourceList.
     */
    private String[] toStringArray(Object val)
    {
        String[] nullOrValue = JsonObject.keys((JsonObject) val);
        if (nullOrValue == null)
            return new String[] { "" };

        return nullOrValue;
    }

    /**
     * Appends one JMXDataSource per name that passes isStatisticsEnabled, using the name as JNDI
     * name too; each check may cost one HTTP request.
     */
    private void addDataSources(String[] dsName, List results)
    {
        for (String name : dsName)
        {
            if (isStatisticsEnabled(name))
            {
                JMXDataSource dataSource = new JMXDataSource(name);
                dataSource.setJndiName(name);
                results.add(dataSource);
            }
        }
    }

    /**
     * Returns null when the request fails or the body does not parse to Properties.
     */
    private Properties getStatisticsProperties(String target)
    {
        // Runtime pool statistics of one data source: <host>:<port>/management/subsystem/datasources/data-source/<name>/statistics/pool
        String url = dataSourcePath(target) + "/statistics/pool?include-runtime=true&json.pretty=true";
        String response = httpGet(url);
        return parseProperties(response);
    }

    /**
     * Fetches the data source resource itself, where configuration attributes such as
     * max-pool-size live, not its statistics child.
     */
    private Properties getPoolProperties(String target)
    {
        String url = dataSourcePath(target) + "?include-runtime=true&json.pretty=true";
        String response = httpGet(url);
        return parseProperties(response);
    }

    /**
     * Chooses the XA prefix only for names recorded by the last getDataSourceList call; any other
     * name, including one never listed, gets the plain prefix.
     */
    private String dataSourcePath(String target)
    {
        return (this.xaDataSourceNames.contains(target) ? XA_DATA_SOURCE_PATH : DATA_SOURCE_PATH) + target;
    }

    /**
     * A body that parses to something other than Properties fails the cast, is logged, clears
     * prepared and yields null.
     */
    private Properties parseProperties(String response)
    {
        if (response == null) { return null; }
        try
        {
            return (Properties) JsonParser.parse(response);
        }
        catch (Exception e)
        {
            this.prepared = false;
            Logger.info("I012", e);
        }
        return null;
    }

    @Override
    public List getDataSourceList()
    {
        // Both collections are emptied first so names removed on the server disappear; if the
        // request fails the emptied list is returned.
        this.dataSources.clear();
        this.xaDataSourceNames.clear();

        String response = this.httpGet(DATASOURCES_PATH);
        if (response == null)
        {
            return this.dataSources;
        }

        try
        {
            Object obj = JsonParser.parse(response);
            if (obj instanceof Properties)
            {
                JsonObject json = new JsonObject((Properties) obj);
                Object dataSource = json.get(DATA_SOURCE_TYPE);
                Object xaDataSource = json.get(XA_DATA_SOURCE_TYPE);
                if (dataSource != null)
                {
                    addDataSources(toStringArray(dataSource), this.dataSources);
                }
                if (xaDataSource != null)
                {
                    // XA names go into the set before addDataSources so its statistics checks
                    // already resolve them to the xa-data-source path.
                    String[] xaNames = toStringArray(xaDataSource);
                    this.xaDataSourceNames.addAll(Arrays.asList(xaNames));
                    addDataSources(xaNames, this.dataSources);
                }
            }
            else if (obj instanceof JsonArray)
            {
                // An array body is only logged; no data sources are added.
                Logger.info("I012", "list type: " + obj);
            }
        }
        catch (Exception e)
        {
            // A failure mid-way keeps the names added before it and clears prepared.
            this.prepared = false;
            Logger.info("I012", e);
        }
        return this.dataSources;
    }

    @Override
    public int getMaxCount(String name)
    {
        // Example: max-pool-size 20 returns 20; a missing attribute, a value printing as null, or
        // a failed request returns -1, while a non-numeric value throws NumberFormatException to
        // the caller.
        Object value = getDataSourceAttribute(name, MAX_POOL_SIZE_ATTR);
        int ret = -1;
        if (value != null && !NULL_STR.equals(value.toString()))
        {
            ret = Integer.parseInt(value.toString());
        }
        return ret;
    }

    @Override
    public int getActiveCount(String name)
    {
        // Active and idle counts are not read over HTTP here; both report -1, the getters' value
        // for unknown.
        return -1;
    }

    @Override
    public int getIdleCount(String name)
    {
        return -1;
    }

    @Override
    public int getAvailable(String name)
    {
        // One statistics/pool request per call; -1 when the attribute is absent or prints as null.
        Object val = getDataSourceStatisticsAttribute(name, AVAILABLE_COUNT);
        int ret = -1;
        if (val != null && !NULL_STR.equals(val.toString()))
        {
            ret = Integer.parseInt(val.toString());
        }
        return ret;
    }

    @Override
    public int getAllocated(String name)
    {
        // Allocated is taken from the pool's ActiveCount statistic, with the same -1 rules as
        // getAvailable.
        Object val = getDataSourceStatisticsAttribute(name, ALLOCATED_COUNT);
        int ret = -1;
        if (val != null && !NULL_STR.equals(val.toString()))
        {
            ret = Integer.parseInt(val.toString());
        }
        return ret;
    }

    @Override
    public Object getAttribute(String name, String attr)
    {
        // Generic attribute lookup always yields null for this monitor.
        return null;
    }

    private boolean isStatisticsEnabled(String name)
    {
        // With the config switch off every name is accepted without contacting the server.
        if (!StrictAssociateConfigValueValidation.statisticsEnabledForJboss()) {
            return true;
        }
        boolean statistic_enabled = false;
        // A missing value or failed request counts as disabled, so that name is left out of the
        // list.
        Object val = getDataSourceStatisticsAttribute(name, STATISTICS_ENABLED_ATTR);
        if (val != null)
        {
            statistic_enabled = Boolean.parseBoolean(val.toString());
        }
        if (!statistic_enabled)
        {
            Logger.debug("I012", "WildFly JMX API not supported. see the standalone.xml (<datasource ... statistics-enabled attribute>)");
        }
        return statistic_enabled;
    }

    /**
     * Package-private so the version subclasses can read statistics; every call issues a fresh
     * request.
     */
    Object getDataSourceStatisticsAttribute(String dsName, String attr)
    {
        Properties properties = getStatisticsProperties(dsName);
        if (properties != null)
        {
            return properties.get(attr);
        }
        return null;
    }

    Object getDataSourceAttribute(String dsName, String attr)
    {
        Properties properties = getPoolProperties(dsName);
        if (properties != null)
        {
            return properties.get(attr);
        }
        return null;
    }

    /**
     * Installs a JVM-wide default Authenticator, so these credentials answer authentication
     * challenges for every HttpURLConnection in the process, not only this class's.
     */
    private static void setAuthenticator(final String name, final String password)
    {
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(name, password.toCharArray());
            }
        });
    }

    private String httpGet(String parameter)
    {
        StringBuilder ret = new StringBuilder();
        InputStream stream = null;
        HttpURLConnection connection = null;
        String url = StrictAssociateConfigValueValidation.getJmxHost();
        if (url == null)
        {
            return null;
        }
        try
        {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
            {
                url = "http://" + url;
            }

            connection = (HttpURLConnection) new URL(url + ":" + StrictAssociateConfigValueValidation.getJmxPort() + parameter).openConnection();
            stream = connection.getInputStream();
            int result = -1;
            while ((result = stream.read(this.readBuffer)) != -1)
            {
                ret.append(new String(this.readBuffer, 0, result));
            }
            return ret.toString();
        }
        catch (Throwable e)
        {
            // Any Throwable, including an HTTP error status surfacing from getInputStream, clears
            // prepared and is logged with the full URL; the caller sees null.
            this.prepared = false;
            Logger.info("I012", url + ":" + StrictAssociateConfigValueValidation.getJmxPort() + parameter);
            Logger.info("I012", e.getMessage());
            return null;
        }
        finally
        {
            // Closing the stream and disconnecting run on success and failure alike; a close
            // failure is only logged at debug level.
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                Logger.debug("I012", e);
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
