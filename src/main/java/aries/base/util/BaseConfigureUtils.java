package aries.base.util;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import aries.Product;
import aries.ProductConstants;

/**
 * Where the agent's files are: the config file and the agent's home (the directory of the agent jar, or of the
 * classes directory when the agent runs from one).
 */
public class BaseConfigureUtils {

	private static String agentHome;

	/**
	 * The config file: the system property <code>aries.config</code>, else the environment variable
	 * <code>&lt;NAME&gt;_CONFIG</code>, else the default file in the working directory.
	 */
	public static String getConfigFileName() {
		if (AgentProperty.agent_config != null && AgentProperty.agent_config.length() > 0)
			return AgentProperty.agent_config;
		try {
			String env = System.getenv(Product.NAME.toUpperCase() + "_CONFIG");
			if (env != null && env.length() > 0)
				return env;
		} catch (SecurityException ignored) {
		}
		return ProductConstants.DEFAULT_CONFIG_FILE;
	}

	public static String getAgentPath(String file) {
		return new File(getAgentHome(), file).getPath();
	}

	public static String getAgentLibraryPath(String dir) {
		return getAgentPath(dir);
	}

	private static synchronized String getAgentHome() {
		if (agentHome == null)
			agentHome = findAgentHome();
		return agentHome;
	}

	private static String findAgentHome() {
		String jar = getAgentJar();
		return jar == null ? "." : new File(jar).getParent();
	}

	/** the agent jar, or the classes directory when the agent runs from one; null when neither is found */
	public static String getAgentJar() {
		String resource = BaseConfigureUtils.class.getName().replace('.', '/') + ".class";
		try {
			URL url = ClassLoader.getSystemResource(resource);
			if (url != null) {
				String path = url.getPath();
				if ("jar".equals(url.getProtocol()) && path.startsWith("file:")) {
					path = path.substring("file:".length(), path.indexOf("!/"));
					return new File(URLDecoder.decode(path, "UTF-8")).getPath();
				}
				if ("file".equals(url.getProtocol())) {
					path = URLDecoder.decode(path, "UTF-8");
					return new File(path.substring(0, path.length() - resource.length())).getAbsolutePath();
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}
}
