package aries.base;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import aries.base.log.Logger;

/**
 * The agent's entry point (<code>-javaagent</code>). It keeps the Instrumentation, registers the one
 * ClassFileTransformer, which hands each class to the control module's transformer, and starts the control module.
 * The agent jar names itself in <code>Boot-Class-Path</code>, so this class and the rest of the base layer are loaded
 * by the bootstrap class loader, where the instrumented JDK and application classes find them.
 */
public class JavaAgent {

	/** false turns the transformer off (ConfigController does so on a version mismatch) */
	public static boolean enable = true;

	private static Instrumentation instrumentation;

	public static void premain(String options, Instrumentation inst) {
		instrumentation = inst;
		readableFromPlatformModules(inst);
		inst.addTransformer(new Transformer());
		ModuleManager.startControlModule();
	}

	public static Class[] getAllLoadedClasses() {
		if (instrumentation == null)
			return new Class[0];
		return instrumentation.getAllLoadedClasses();
	}

	public static boolean isRedefineClassesSupported() {
		return instrumentation != null && instrumentation.isRedefineClassesSupported();
	}

	public static boolean redefineClasses(ClassDefinition[] definitions) {
		return redefineClasses(definitions, true);
	}

	/**
	 * @param logError log the failure (D006) when true
	 * @return true when the classes were redefined
	 */
	public static boolean redefineClasses(ClassDefinition[] definitions, boolean logError) {
		if (!isRedefineClassesSupported())
			return false;
		try {
			instrumentation.redefineClasses(definitions);
			return true;
		} catch (Throwable t) {
			if (logError)
				Logger.info("D006", t);
			return false;
		}
	}

	public static boolean redefineClasses(Class clazz, byte[] bytes) {
		return redefineClasses(new ClassDefinition[] { new ClassDefinition(clazz, bytes) }, true);
	}

	/**
	 * On Java 9+ the JDK's named modules, whose classes get calls into this layer, must read the bootstrap loader's
	 * unnamed module that holds it.
	 */
	private static void readableFromPlatformModules(Instrumentation inst) {
		try {
			Object unnamed = Class.class.getMethod("getModule", new Class[0]).invoke(JavaAgent.class, new Object[0]);
			Class moduleClass = Class.forName("java.lang.Module");
			Class layerClass = Class.forName("java.lang.ModuleLayer");
			Object bootLayer = layerClass.getMethod("boot", new Class[0]).invoke(null, new Object[0]);
			Set modules = (Set) layerClass.getMethod("modules", new Class[0]).invoke(bootLayer, new Object[0]);
			Method redefineModule = Instrumentation.class.getMethod("redefineModule", new Class[] { moduleClass,
					Set.class, java.util.Map.class, java.util.Map.class, Set.class, java.util.Map.class });
			Set reads = Collections.singleton(unnamed);
			for (Iterator it = modules.iterator(); it.hasNext();) {
				redefineModule.invoke(inst, new Object[] { it.next(), reads, Collections.emptyMap(),
						Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap() });
			}
		} catch (ClassNotFoundException java8) {
			// no modules before Java 9
		} catch (NoSuchMethodException java8) {
			// no modules before Java 9
		} catch (Throwable t) {
			Logger.info("I001", t);
		}
	}

	/**
	 * On Java 9+ the runtime module (in the module loader's unnamed module) adds the topology headers of an
	 * HttpURLConnection request through sun.net.www.MessageHeader (HttpExternalCallTracer), so java.base exports that
	 * package to it.
	 */
	static void exportToModuleLoader(ClassLoader loader) {
		try {
			Class moduleClass = Class.forName("java.lang.Module");
			Object target = ClassLoader.class.getMethod("getUnnamedModule", new Class[0]).invoke(loader, new Object[0]);
			Object javaBase = Class.class.getMethod("getModule", new Class[0]).invoke(Object.class, new Object[0]);
			Instrumentation.class.getMethod("redefineModule", new Class[] { moduleClass, Set.class, java.util.Map.class,
					java.util.Map.class, Set.class, java.util.Map.class }).invoke(instrumentation, new Object[] { javaBase,
					Collections.emptySet(), Collections.singletonMap("sun.net.www", Collections.singleton(target)),
					Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap() });
		} catch (ClassNotFoundException java8) {
			// no modules before Java 9
		} catch (Throwable t) {
			Logger.info("I001", t);
		}
	}

	private static final class Transformer implements ClassFileTransformer {

		public byte[] transform(ClassLoader loader, String className, Class classBeingRedefined,
				ProtectionDomain protectionDomain, byte[] classfileBuffer) {
			IRealTransformer real = ModuleManager.getRealTransformer();
			if (!enable || real == null)
				return null;
			return real.transform(loader, className, classBeingRedefined, classfileBuffer);
		}
	}
}
