/*
 * Keeps the agent's configuration cache in step with its config files and writes instance id
 * changes back to the agent config file. The first reloadConfig(false) checks the base and
 * implementation module versions, merges embedded config files into the config file, and loads the
 * cache once from the dot config. Later refreshConfig calls run at most once every three seconds,
 * reapply the config file only when it is flagged as modified, and then refresh point cuts on a
 * daemon thread. When the config file changes, keys that have disappeared are filled again from
 * the dot config file or from the value definitions. The shared loaded flag switches these paths
 * from first-load behaviour to refresh behaviour.
 */
package aries.control;

import aries.Product;
import aries.base.Configure;
import aries.base.JavaAgent;
import aries.ProductConstants;
import aries.base.Version;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.base.util.NeedToUpgradeForAgent;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigValueDef;
import aries.control.config.ConfigSaver;
import aries.control.config2.HostNameResolver;
import aries.control.config2.SessionManager;
import aries.control.rule.ConfigDispatcher;
import aries.util.ConfigUtil;
import aries.util.ConfigureUtils;
import aries.util.JMXManagementFactory;
import aries.util.RUNCTR;
import aries.util.SimpleProperties;
import aries.util.SystemProperty;

import java.io.File;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 *
 * <pre>
 * Agent Configuration을 관리하는 클래스.
 * </pre>
 */
public class ConfigController {

    /**
     * Eager singleton; the private constructor below runs once, at class initialization.
     */
    private static final ConfigController INSTANCE = new ConfigController();
    private static final Configure configure = Configure.getInstance();
    /**
     * Static, and set at class load, so a refreshConfig call within three seconds of loading this
     * class does nothing.
     */
    private static long lastCheckTime = System.currentTimeMillis();

    private ConfigSaver state = new ConfigSaver();
    /**
     * Stays false until initializeCache finishes. Until then applyConfigFile reads the embedded
     * config files, and application_start_point is not dispatched.
     */
    private boolean loaded = false;
    private static final String PATCH_PREFIX = "patch@";

    /**
     * Read only by applyConfigFile, and only before the first load completes, so paths set after
     * that have no effect.
     */
    private String[] configFilePaths;

    /**
     * Registers the value definitions with ConfigCache before any config is loaded through this
     * instance.
     */
    private ConfigController() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
    }

    /**
     * Returns the shared instance of ConfigController
     */
    public static ConfigController getInstance() {
        return INSTANCE;
    }

    void setConfigFilePaths(String[] configFilePaths) {
        this.configFilePaths = configFilePaths;
    }

    /**
     * config file이 변경되었을 경우 reload한다.
     */
    public void refreshConfig() {

        // Throttle example: lastCheckTime 10000 and a call at 12000 returns at once, while a call
        // at 13000 reloads. The time is recorded only after the reload.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < lastCheckTime + 3 * 1000)
            return;

        // reloadConfig(true) skips the version checks and returns true whenever nothing throws,
        // even if the config file was unmodified, so point cuts are refreshed on every call that
        // passes the throttle.
        if (reloadConfig(true))
            runInBackground();

        lastCheckTime = currentTimeMillis;
        isStateValid();
    }

    /**
     * Runs the point cut refresh on a daemon thread so it neither blocks the caller nor keeps the
     * JVM alive. A failure to start the thread is only logged.
     */
    private void runInBackground() {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    PointCutTransformer.getInstance().getPointCuts().refreshAll();
                }
            });
            thread.setDaemon(true);
            thread.start();
        } catch (Exception oops) {
            Logger.info("I001", oops);
        }
    }

    /**
     * The boolean from ConfigSaver.saveIfModified is passed through. refreshConfig and
     * initAfterConfig ignore it.
     */
    public boolean isStateValid() {
        return state.saveIfModified();
    }

    /**
     * Applies the inst_id_array entry first, so the returned id reflects the array position
     * whenever an array is configured and no session is current.
     */
    public short getInstanceId() {

        assignInstanceIdFromArray();
        return ConfigCache.getShort("inst_id");
    }

    private void assignInstanceIdFromArray() {

        String[] inst_id_array = ConfigCache.getValues("inst_id_array");
        // An empty array, or a current session, leaves inst_id as it is.
        if (inst_id_array.length == 0 || SessionManager.currentSession.get() != null)
            return;

        // Example: inst_id_array ["7","9"] with position 1 stores "9" as inst_id and records
        // position 1.
        ConfigCache.put("inst_id", inst_id_array[configure.getInstIdArrayPosition()]);
        ConfigCache.put("inst_id_array_position", configure.getInstIdArrayPosition());
    }

    public void useInstanceIdArray(short instId) {

        configure.useInstanceIdArray(instId);
        // While a session is current the cached position is reset to 0, whatever Configure stored.
        if (SessionManager.currentSession.get() != null)
            ConfigCache.put("inst_id_array_position", 0);
    }

    /**
     * The new id goes into Configure first and is logged from the cache. Persisting to the file
     * happens only outside batch mode.
     */
    public void updateInstanceId(final short inst_id) {
        try {
            configure.updateInstanceId(inst_id);
            Logger.info("I001", "assign new instance id : " + ConfigCache.getShort("inst_id"));

            if (configure.isBatch())
                return;

            // If the synchronous write fails but the file does have server_address, the write is
            // retried in the background. A file without server_address is never written, so no
            // retry starts.
            boolean saved = saveInstanceIdToFile(inst_id);
            if (!saved && configHasServerAddress())
                saveInstanceIdAsync(inst_id);
            if (saved)
                logInstanceId();
        } catch (AccessControlException ace) {
            Logger.trace("D013", ace.getMessage());
        }
    }

    /**
     * Occupies one of the two worker threads until a write succeeds. It retries every 3000 ms, or
     * every 6000 ms after an AccessControlException, because that path sleeps in the catch and
     * again below.
     */
    private void saveInstanceIdAsync(final short inst_id) {

        ControlExecutors.workerExecutor.execute(new Runnable() {
            public void run() {
                boolean saved = false;
                while (!saved) {
                    try {
                        saved = saveInstanceIdToFile(inst_id);
                    } catch (AccessControlException ace) {
                        Logger.debug("D013", ace.getMessage());
                        Logger.debug("I001", "retry save agent config file after 3000ms");
                        RUNCTR.sleep(3000);
                    }
                    if (saved)
                        logInstanceId();
                    else
                        RUNCTR.sleep(3000);
                }
            }
        });
    }

    private void logInstanceId() {
        Logger.info("I001", "save instance id in agent config file");
        Logger.info("I001", "Instance ID : " + ConfigCache.getShort("inst_id"));
    }

    /**
     * The config text is read again on each call, so the update applies to the file's current
     * contents and the current encoding.
     */
    private boolean saveInstanceIdToFile(final short inst_id) {

        ConfigUtil cu = new ConfigUtil(ConfigureUtils.loadConfigText(AgentProperty.agent_config,
                Product.NAME.toUpperCase() + "_CONFIG", ProductConstants.DEFAULT_CONFIG_FILE, ConfigCache.getValue("encoding")));
        if (hasConfigProperty(cu, "server_address")) {
            // Removing before updating leaves a single inst_id entry, e.g. inst_id=3 becomes
            // inst_id=5.
            cu.remove("inst_id");
            cu.update("inst_id", String.valueOf(inst_id));
            return ConfigureUtils.storeConfigText(AgentProperty.agent_config,
                    Product.NAME.toUpperCase() + "_CONFIG", ProductConstants.DEFAULT_CONFIG_FILE,
                    cu.getFullString(), ConfigCache.getValue("encoding"));
        }
        // Without server_address the file is left untouched and false is returned, as it is when
        // storing fails.
        return false;
    }

    private boolean configHasServerAddress() {
        ConfigUtil cu = new ConfigUtil(ConfigureUtils.loadConfigText(AgentProperty.agent_config,
                Product.NAME.toUpperCase() + "_CONFIG", ProductConstants.DEFAULT_CONFIG_FILE, ConfigCache.getValue("encoding")));
        return hasConfigProperty(cu, "server_address");
    }

    /**
     * True only for non-null, non-empty config text that defines the key.
     */
    private boolean hasConfigProperty(ConfigUtil configUtil, String key) {
        return configUtil.getFullString() != null
                && configUtil.getFullString().length() >  0
                && configUtil.getProperty(key) != null;
    }

    /**
     * Synchronized, so a refresh and a full load never interleave their cache updates.
     * checkModified=true is the refresh path. Any exception is logged and yields false.
     */
    public synchronized boolean reloadConfig(boolean checkModified) {
        try {
            checkAgentVersions(checkModified);
            applyConfigFile();

            // Only the full load initializes the cache from the dot config file, and
            // initializeCache itself runs at most once.
            if (!checkModified)
                initializeCache(ConfigCache.getDotConfigFile());

            return true;
        } catch (AccessControlException ace) {
            Logger.trace("D013", ace.getMessage());
        } catch (Exception oops) {
            Logger.info("I001", oops);
        }
        return false;
    }

    /**
     * Runs only on a full load. It logs the versions, publishes them as system properties, and
     * disables the agent on a version mismatch.
     */
    private void checkAgentVersions(boolean refresh) {
        if (refresh)
            return;

        Logger.info("I001", "Agent Enable : " + ConfigCache.getBoolean("enable"), true);

        String base_version = null;
        String implements_version = null;
        Package base_package = Package.getPackage("aries.base");
        if (base_package != null) {
            base_version = base_package.getImplementationVersion();
            // A missing manifest version, or one starting with "1.", is replaced by the version
            // compiled into Version.
            if (base_version==null || base_version.startsWith("1.")) {
                base_version = Version.IMPLEMENTATION_VERSION;
            }
            Logger.info("I001", "Agent Base Version " + base_version, true);
        }

        Package implements_package = Package.getPackage("aries.control");
        if (implements_package != null) {
            implements_version = implements_package.getImplementationVersion();
            Logger.info("I001", "Agent Implementation Version " + implements_version, true);
        }

        // The system properties and mismatch checks need both packages. If either is absent, only
        // the logging above happens.
        if (base_package==null || implements_package==null)
            return;

        setSystemProperty(aries.ProductConstants.NAME_TO_LOWERCASE + ".agent.base.version", base_version);
        setSystemProperty(aries.ProductConstants.NAME_TO_LOWERCASE + ".agent.base.specification.version", base_package.getSpecificationVersion());
        setSystemProperty(aries.ProductConstants.NAME_TO_LOWERCASE + ".agent.implements.version", implements_version);
        setSystemProperty(aries.ProductConstants.NAME_TO_LOWERCASE + ".agent.implements.specification.version", implements_package.getSpecificationVersion());

        // A positive compare result disables the agent both in the cache and in JavaAgent. The
        // second check below can fire as well and logs its own message.
        if (0 < NeedToUpgradeForAgent.compare(base_version, implements_version)) {
            ConfigCache.put("enable", false);
            JavaAgent.enable = false;
            Logger.info("I001", "Please check agent version base and implementation module", true);
            Logger.info("I001", "Agent implementation module must be greater than or equal to the agent base module version.", true);
            Logger.info("I001", "Agent Enable : " + ConfigCache.getBoolean("enable"), true);
        }

        if (NeedToUpgradeForAgent.upgradeForBaseModule(base_version, implements_version)) {
            ConfigCache.put("enable", false);
            JavaAgent.enable = false;
            Logger.info("I001", "Please check agent version " + implements_version, true);
            Logger.info("I001", "This agent version is base module and implementation module both need to same version, but now loaded different agent version.", true);
            Logger.info("I001", "Agent enable : " + ConfigCache.getBoolean("enable"), true);
        }
    }

    /**
     * Null keys or values are skipped. A NullPointerException is swallowed silently, and a
     * security refusal is only traced.
     */
    private void setSystemProperty(String key, String value) {
        try {
            if (key != null && value != null)
                System.setProperty(key, value);
        } catch (NullPointerException npe) {
        } catch (AccessControlException ace) {
            Logger.trace("D013", ace.getMessage());
        }
    }

    /**
     * Steps must stay in order: merge the embedded files, load the properties, clear the modified
     * flag, then fill removed keys from the dot config and from the value definitions.
     */
    private void applyConfigFile() {

        // configuration modified check
        if (!ConfigCache.modifiedConfigFile())
            return;

        SimpleProperties configFile = ConfigCache.getConfigFile();

        // embedded config file
        if (!loaded && configFilePaths != null) {
            // The embedded set is cleared and rebuilt from each non-empty path, so a repeated
            // first-load pass does not accumulate entries.
            ConfigCache.getEmbeddedConfigFile().clear();
            for (String path : configFilePaths) {
                if (path == null || path.length() <= 0)
                    continue;

                ConfigCache.getEmbeddedConfigFile().addAll(new SimpleProperties(new File(path), ProductConstants.EMBEDDED_CONFIG_FILE));
            }
        }
        // The embedded entries are merged into the config file on every modified pass, not only
        // when they are first read.
        configFile.addAll(ConfigCache.getEmbeddedConfigFile());

        // config file including patch@ entries
        applyConfigProperties(configFile);

        // Cleared before the fallback loads, so a later refreshConfig skips this method until the
        // flag is set again.
        ConfigCache.setModifiedConfigFile(false);

        loadDotConfigCache();
        loadConfigFileCache();
    }

    /**
     * For keys present in the previous config file but gone now, and not on the ignore list, the
     * value is taken back from the dot config file.
     */
    private void loadDotConfigCache() {

        // .config file loading
        SimpleProperties ps = new SimpleProperties();
        Enumeration keys = ConfigCache.getBeforeConfigFile().keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!ConfigCache.containsKeyFromConfigFile(key) && !AgentConfigIgnoreDef.names.hasName(key))
                ps.put(key, ConfigCache.getDotConfigFile().getProperty(key));
        }
        // Unlike initializeCache, this call passes true and the current loaded flag.
        ConfigCache.loadCacheForDotConfig(ps, AgentConfigDef.names, AgentConfigIgnoreDef.names, AgentConfigValueDef.names, true, loaded);

        setNonPublicFilters();
    }

    /**
     * Same removed-key scan, restricted to keys defined in AgentConfigDef and absent from the
     * embedded files. Each value is what AgentConfigValueDef.names returns for the key. This runs
     * after loadDotConfigCache, so its values are applied last.
     */
    private void loadConfigFileCache() {

        // agent.config 수정정보 loading
        SimpleProperties ps = new SimpleProperties();
        Enumeration keys = ConfigCache.getBeforeConfigFile().keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!ConfigCache.containsKeyFromConfigFile(key) && !ConfigCache.getEmbeddedConfigFile().containsKey(key) && AgentConfigDef.names.hasName(key))
                ps.put(key, AgentConfigValueDef.names.getName(key));
        }
        ConfigCache.loadCacheForConfigFile(ps, AgentConfigDef.names, AgentConfigValueDef.names, true, loaded);
    }

    /**
     * Loads the config file's properties with false as the fourth argument, unlike the fallback
     * loads.
     */
    private void loadConfigProperties(SimpleProperties ps) {
        // set user added properties
        ConfigCache.loadCacheForConfigFile(ps, AgentConfigDef.names, AgentConfigValueDef.names, false, loaded);

        try {
            for (Enumeration _keys = ps.keys(); _keys.hasMoreElements();) {
                String key = (String) _keys.nextElement();
                // Every key starting with patch@ is copied straight into the cache, e.g. patch@x=1
                // becomes cache entry patch@x with value "1". An exception stops the copy and is
                // logged.
                if (key.startsWith(PATCH_PREFIX))
                    ConfigCache.put(key, ps.getProperty(key));
            }
        } catch (Exception oops) {
            Logger.info("I001", oops);
        }
    }

    /**
     * Runs after the first cache load: the saver check, then the non-public class and member
     * filters from the cache, then ConfigDispatcher.initAll.
     */
    void initAfterConfig() {

        isStateValid();
        setNonPublicFilters();
        ConfigDispatcher.initAll();
    }

    private void setNonPublicFilters() {

        ConfigCache.setNonPublicClass(ConfigCache.getValues("non_public_class"));
        ConfigCache.setNonPublicMethod(ConfigCache.getValues("non_public_member"));
    }

    private void applyConfigProperties(SimpleProperties ps) {
        loadConfigProperties(ps);

        // Dispatched only on reloads after the first load, and only when the property is present.
        // The code 23 has the same value as EventCodes.CODE_23.
        if (loaded && ps.getProperty("application_start_point") != null)
            ConfigDispatcher.dispatch(23, "application_start_point", true);
    }

    /**
     * Runs once. It is reached only from reloadConfig(false), after applyConfigFile has already
     * run with loaded still false.
     */
    private void initializeCache(SimpleProperties prop) {

        if (loaded)
            return;

        // An empty dot config is loaded from the definition defaults. This happens before the load
        // below, which then receives the same empty set.
        loadDefaultDotConfigIfEmpty(prop);

        ConfigCache.loadCacheForDotConfig(prop, AgentConfigDef.names, AgentConfigIgnoreDef.names, AgentConfigValueDef.names, false, false);
        initAfterConfig();
        logConfigurationInfo();

        // Set last, so everything above runs with the first-load behaviour.
        loaded = true;
    }

    /*
     * .config 정보가 비어있을 경우 기본값으로 cache를 loading한다.
     */
    private void loadDefaultDotConfigIfEmpty(SimpleProperties pr) {
        try {
            // Any exception from the default load is swallowed, and the normal load continues.
            if (pr.size() == 0)
                ConfigCache.loadCacheForDotConfig(AgentConfigDef.names, AgentConfigValueDef.names, AgentConfigIgnoreDef.names);
        } catch (Exception oops_) {
        }
    }

    private void logConfigurationInfo() {
        logSystemEnvironment();
        Logger.info("I001", "Data Server address : " + ConfigCache.getValue("server_address"));
        Logger.info("I001", "Data Server port : " + ConfigCache.getInt("server_port"));
        Logger.info("I001", "Domain ID : " + ConfigCache.getShort("domain_id"));
        Logger.info("I001", "Instance ID : " + ConfigCache.getShort("inst_id"));
        // The source text and the id array are logged only when they are non-empty.
        if (AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT.length() > 0)
            Logger.info("I001", "Instance ID Source Text : " + AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);
        if (ConfigCache.getValues("inst_id_array").length > 0)
            Logger.info("I001", "Instance ID Array : " + Arrays.toString(ConfigCache.getValues("inst_id_array")));
        Logger.info("I001", "Log dir : " + ConfigCache.getValue("log_dir"));
        Logger.info("I001", "Log file : " + Logger.getFileName());
        Logger.info("I001", "Log encoding : " + ConfigCache.getValue("log_encoding"));
        Logger.info("I001", "Log rotation : " + ConfigCache.getBoolean("log_rotation"));
        Logger.info("I001", "Log max age  : " + ConfigCache.getShort("log_max_age"));
        Logger.info("I001", "Log level : " + ConfigCache.getByte("log_level"));
        Logger.info("I001", "Debug mode : " + ConfigCache.getBoolean("debug_mode"));
        Logger.info("I001", "Dump mode : " + ConfigCache.getBoolean("dump_mode"));
        Logger.info("I001", "Dump dir : " + ConfigCache.getValue("dump_dir"));
        Logger.info("I001", "Service dump dir : " + ConfigCache.getValue("service_dump_dir"));
    }

    private void logSystemEnvironment() {

        Logger.info("I001", "System Environment Information");
        Logger.info("I001", "Java Home : " + SystemProperty.java_home);
        Logger.info("I001", "Java ClassPath : " + SystemProperty.java_class_path);
        Logger.info("I001", "Java Vendor : " + SystemProperty.java_vendor);
        Logger.info("I001", "Java Version : " + SystemProperty.java_version);
        Logger.info("I001", "Java VM Name : " + SystemProperty.java_vm_name);
        Logger.info("I001", "Java VM Vendor : " + SystemProperty.java_vm_vendor);
        Logger.info("I001", "Java VM Version : " + SystemProperty.java_vm_version);
        Logger.info("I001", "Available Processors : " + JMXManagementFactory.getAvailableProcessors());
        Logger.info("I001", "Host Name : " + HostNameResolver.hostName);
        Logger.info("I001", "OS Name : " + SystemProperty.os_name);
        Logger.info("I001", "OS Arch : " + SystemProperty.os_arch);
        Logger.info("I001", "OS Version : " + SystemProperty.os_version);
        logSystemProperties(new String[]{"sun.boot.class.path", "jboss.modules.system.pkgs"});
    }

    /**
     * Unset properties are skipped. A security refusal stops the loop and is only traced.
     */
    private void logSystemProperties(String[] names) {

        try {
            for (String p : names) {
                String value = System.getProperty(p);
                if (value != null)
                    Logger.info("I026", p + " : " + value);
            }
        } catch (AccessControlException ace) {
            Logger.trace("D013", ace.getMessage());
        }
    }

}
