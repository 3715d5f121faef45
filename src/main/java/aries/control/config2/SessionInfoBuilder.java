/*
 * Builds the TMAP of agent, JVM and host details that is sent as the body of the first session
 * request. The map includes a default-value map covering every configuration name that is not on
 * the ignore list. The process key is one random long per class load, so every session from the
 * same process sends the same key. Each build reports the current internal error type and then
 * resets it to 0, so later builds send 0 unless a new error is recorded.
 */
package aries.control.config2;

import aries.base.InternalResourceMonitor;
import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigValueDef;
import aries.control.util.PropertyValue;
import aries.lang.BYTE;
import aries.lang.LONG_STRING;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.util.JMXManagementFactory;
import aries.util.StringSet;
import aries.util.SystemProperty;

import java.io.File;
import java.util.Random;

public class SessionInfoBuilder {

    /**
     * Generated once when the class initializes and never changed afterwards.
     */
    private static final String agentProcessKey = Long.toString(new Random().nextLong());

    public static TMAP buildSessionInfo(short domainId, short instanceId, String agentLocalIpAddress) {
        TMAP sessionInfo = new TMAP();

        sessionInfo.put("sid", new SHORT(domainId));
        sessionInfo.put("inst_id", new SHORT(instanceId));
        sessionInfo.put("desc", new STRING(SystemProperty.java_vm_name + " " + SystemProperty.java_vm_version));
        sessionInfo.put("language_type", new BYTE((byte) 1));
        sessionInfo.put("arch", new STRING(SystemProperty.os_arch));
        sessionInfo.put("os", new STRING(SystemProperty.os_name));
        sessionInfo.put("proc", new SHORT((short) JMXManagementFactory.getAvailableProcessors()));
        sessionInfo.put("agentLocalIpAddress", new STRING(agentLocalIpAddress));
        sessionInfo.put("instanceIdSource", new STRING(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT));
        Package aPackage = Package.getPackage("aries.control");
        // Sends NONE when the package is not defined; getImplementationVersion can itself return
        // null when the manifest has no version.
        sessionInfo.put("version", new STRING(aPackage == null? "NONE": aPackage.getImplementationVersion()));
        sessionInfo.put("defaultConfigMap", buildDefaultConfigMap());
        sessionInfo.put("agentProcessKey", new STRING(agentProcessKey));
        sessionInfo.put("hostName", new STRING(HostNameResolver.hostName));
        sessionInfo.put("agentExplicitErrorCode", new SHORT(InternalResourceMonitor.getInstance().getErrorType()));

        try {
            // getAbsolutePath may throw SecurityException; in that case the config file name is
            // sent exactly as configured.
            File file = new File(BaseConfigureUtils.getConfigFileName());
            sessionInfo.put("confFilePath", new STRING(file.getAbsolutePath()));
        } catch (Exception e) {
            sessionInfo.put("confFilePath", new STRING(BaseConfigureUtils.getConfigFileName()));
        }
        
        // Reset only after the value has been copied into the map, so the error type is sent
        // before it is cleared.
        InternalResourceMonitor.getInstance().setErrorType((short) 0);

        return sessionInfo;
    }

    /**
     * Called by the session protocol after buildSessionInfo, adding inst_name as a LONG_STRING.
     */
    static void addInstanceName(TMAP sessionInfo, String instanceName) {
        sessionInfo.put("inst_name", new LONG_STRING(instanceName));
    }

    private static TMAP buildDefaultConfigMap() {
        TMAP configMap = new TMAP();
        // Walks the names in their definition order, skips those on the ignore list, and looks up
        // each default by name.
        for (int i = 0; i < AgentConfigDef.names.size(); i++) {
            String name = (String) AgentConfigDef.names.get(i);
            if (!AgentConfigIgnoreDef.names.hasName(name)) addConfigValue(configMap, name, AgentConfigValueDef.names.get(name));
        }
        return configMap;
    }

    private static void addConfigValue(TMAP configMap, String name, Object value) {
        // Every value becomes a STRINGS. String arrays and StringSets pass through PropertyValue
        // as strings, null gives an empty STRINGS, and any other value goes to PropertyValue
        // unchanged. The null test can follow the instanceof tests because instanceof is false for
        // null.
        if (value instanceof String[]) {
            configMap.put(name, new STRINGS(new PropertyValue(name, (String[]) (String[]) value).getValues()));
        } else if (value instanceof StringSet) {
            configMap.put(name, new STRINGS(new PropertyValue(name, ((StringSet) value).toStrings()).getValues()));
        } else if (value == null) {
            configMap.put(name, new STRINGS());
        } else {
            configMap.put(name, new STRINGS(new PropertyValue(name, value).getValues()));
        }
    }

    protected static String getInstanceName() {
        return ConfigCache.getValue("inst_name");
    }
}
