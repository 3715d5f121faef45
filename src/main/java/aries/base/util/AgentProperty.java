package aries.base.util;

import java.io.File;

/**
 * Start-up properties of the agent.
 */
public class AgentProperty {

	/** the config file named by the system property <code>aries.config</code>; null when not set */
	public static String agent_config = System.getProperty("aries.config");

	/** where the instance id came from, when not from the config file; "" otherwise */
	public static String AGENT_INSTANCE_ID_SOURCE_TEXT = "";

	/**
	 * The agent-managed dot-config file: beside the config file, its name with a leading dot
	 * (<code>./app.conf</code> → <code>./.app.conf</code>).
	 */
	public static String getDotConfigFileName() {
		File config = new File(BaseConfigureUtils.getConfigFileName());
		return new File(config.getAbsoluteFile().getParentFile(), "." + config.getName()).getPath();
	}
}
