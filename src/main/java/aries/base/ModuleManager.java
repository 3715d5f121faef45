package aries.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import aries.ProductConstants;
import aries.base.log.Logger;
import aries.base.util.BaseConfigureUtils;
import aries.base.util.BaseModuleExecutors;

/**
 * Loads, holds and drives the agent's two modules. The control module is started at premain; the runtime module,
 * which uses the application's servlet classes, is started once, by the first service class the control module
 * weaves, with that class's loader. Both modules are defined by one {@link ModuleLoader}, so they share the control
 * and runtime classes, and see the base layer (bootstrap class path) and the application's classes.
 */
public class ModuleManager {

	private static final String CONTROL_MODULE = ProductConstants.START_CONTROL_PACKAGE + ".ModuleMain";
	private static final String RUNTIME_MODULE = ProductConstants.START_PACKAGE + "runtime.ModuleMain";

	private static volatile IRealTransformer realTransformer;
	private static volatile IModuleMain controlModule;
	private static volatile IModuleMain runtimeModule;
	private static ModuleLoader loader;
	private static boolean runtimeStarting;

	public static void setRealTransformer(IRealTransformer transformer) {
		realTransformer = transformer;
	}

	static IRealTransformer getRealTransformer() {
		return realTransformer;
	}

	public static IModuleMain getControlModule() {
		return controlModule;
	}

	/**
	 * Called at premain: creates the control module, hands it the agent jar (which may embed a config file), starts it.
	 */
	static synchronized void startControlModule() {
		try {
			if (loader == null) {
				loader = new ModuleLoader();
				JavaAgent.exportToModuleLoader(loader);
			}
			IModuleMain module = (IModuleMain) loader.loadClass(CONTROL_MODULE).newInstance();
			module.setIniFiles(new String[] { BaseConfigureUtils.getAgentJar() });
			controlModule = module;
			module.start();
		} catch (Throwable t) {
			Logger.info("I001", "Control Module loading failed : " + t, true);
			Logger.info("I001", t);
		}
	}

	/**
	 * Starts the runtime module once, with the class loader of the woven service class. It starts in a thread of its own: this is
	 * called while that class is being transformed.
	 */
	public static synchronized void startRuntimeModule(final ClassLoader appLoader) {
		if (runtimeStarting || loader == null)
			return;
		runtimeStarting = true;
		loader.setApplicationLoader(appLoader);
		BaseModuleExecutors.moduleStarter.execute(new Runnable() {
			public void run() {
				try {
					IModuleMain module = (IModuleMain) loader.loadClass(RUNTIME_MODULE).newInstance();
					module.start();
					runtimeModule = module;
				} catch (Throwable t) {
					Logger.info("I001", "Runtime Module loading failed : " + t, true);
					Logger.info("I001", t);
				}
			}
		});
	}

	/** every second, from the control module's MaintenanceTask */
	public static void trigger() {
		IModuleMain control = controlModule;
		if (control != null)
			control.trigger();
		IModuleMain runtime = runtimeModule;
		if (runtime != null)
			runtime.trigger();
	}

	/** after the data server changed settings */
	public static void apply() {
		IModuleMain control = controlModule;
		if (control != null)
			control.apply();
		IModuleMain runtime = runtimeModule;
		if (runtime != null)
			runtime.apply();
	}

	public static void reset(String resetKey) {
		IModuleMain control = controlModule;
		if (control != null)
			control.reset(resetKey);
		IModuleMain runtime = runtimeModule;
		if (runtime != null)
			runtime.reset(resetKey);
	}

	public static void redefine(IModuleMain module, int profileId, String jobKey) {
		if (module != null)
			module.redefine(profileId, jobKey);
	}

	public static void redefine(IModuleMain module, List list, int kind) {
		if (module != null)
			module.redefine(list, kind);
	}

	/**
	 * Defines the agent's module classes (every <code>aries.</code> package but the shared ones) from the agent jar;
	 * takes the base layer, the shared packages and the JDK from the bootstrap loader, and anything else (the servlet
	 * API, JDBC drivers) from the application's loader. Its class name contains "aries.", so the transformer leaves the
	 * classes it loads alone.
	 */
	static final class ModuleLoader extends ClassLoader {

		/** packages of the modules; any other aries package is shared through the bootstrap class path */
		private static final String[] MODULE_PACKAGES = { ProductConstants.START_CONTROL_PACKAGE + ".",
				ProductConstants.START_PACKAGE + "runtime." };

		static {
			// a lock per class name: the application's threads load module classes while they transform theirs
			registerAsParallelCapable();
		}

		private volatile ClassLoader application;

		ModuleLoader() {
			super(null);
		}

		void setApplicationLoader(ClassLoader loader) {
			if (loader != null)
				this.application = loader;
		}

		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class c = findLoadedClass(name);
				if (c == null) {
					if (isModuleClass(name)) {
						c = findClass(name);
					} else {
						try {
							c = Class.forName(name, false, null);
						} catch (ClassNotFoundException e) {
							c = loadFromApplication(name, e);
						} catch (NoClassDefFoundError e) {
							c = defineOwnCopy(name, e);
						}
					}
				}
				if (resolve)
					resolveClass(c);
				return c;
			}
		}

		/**
		 * Java 9+: a shared class whose super type the bootstrap loader can't see (the JDBC wrapper interfaces extend
		 * java.sql types, which the platform loader holds) is defined by this loader from the agent jar.
		 */
		private Class defineOwnCopy(String name, NoClassDefFoundError notLinked) {
			byte[] bytes = readAgentResource(name.replace('.', '/') + ".class");
			if (bytes == null)
				throw notLinked;
			definePackageOf(name);
			return defineClass(name, bytes, 0, bytes.length, JavaAgent.class.getProtectionDomain());
		}

		private Class loadFromApplication(String name, ClassNotFoundException notFound) throws ClassNotFoundException {
			ClassLoader app = application;
			if (app != null) {
				try {
					return app.loadClass(name);
				} catch (ClassNotFoundException e) {
				}
			}
			ClassLoader system = ClassLoader.getSystemClassLoader();
			if (system != null && system != app)
				return system.loadClass(name);
			throw notFound;
		}

		private static boolean isModuleClass(String name) {
			for (int i = 0; i < MODULE_PACKAGES.length; i++) {
				if (name.startsWith(MODULE_PACKAGES[i]))
					return true;
			}
			return false;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			byte[] bytes = isModuleClass(name) ? readAgentResource(name.replace('.', '/') + ".class") : null;
			if (bytes == null)
				throw new ClassNotFoundException(name);
			definePackageOf(name);
			return defineClass(name, bytes, 0, bytes.length, JavaAgent.class.getProtectionDomain());
		}

		/** the module packages carry the versions of the agent jar's manifest, as the base package does */
		private void definePackageOf(String className) {
			int dot = className.lastIndexOf('.');
			if (dot < 0)
				return;
			String pkg = className.substring(0, dot);
			if (getPackage(pkg) != null)
				return;
			Package base = JavaAgent.class.getPackage();
			try {
				if (base == null)
					definePackage(pkg, null, null, null, null, null, null, null);
				else
					definePackage(pkg, base.getSpecificationTitle(), base.getSpecificationVersion(),
							base.getSpecificationVendor(), base.getImplementationTitle(), base.getImplementationVersion(),
							base.getImplementationVendor(), null);
			} catch (IllegalArgumentException alreadyDefined) {
			}
		}

		protected URL findResource(String name) {
			return ClassLoader.getSystemResource(name);
		}

		private static byte[] readAgentResource(String path) {
			InputStream in = ClassLoader.getSystemResourceAsStream(path);
			if (in == null)
				return null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
