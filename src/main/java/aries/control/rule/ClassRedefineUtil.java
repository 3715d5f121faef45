/*
 * Loads class bytes and asks the agent to redefine loaded classes, with class-name filter checks
 * and JVM descriptor helpers used along the way. Redefinition requests arrive as name patterns in
 * an array or as the keys of a StringKeyHashtable. Each is matched against every loaded class
 * through collectMatchingClasses. redefineAll then reads each match's .class bytes, refreshes the
 * point cut for the given timing, and hands the byte map to a FutureTask on the redefine executor.
 * The caller waits for that task only when a positive _timeout_redefine is configured.
 */
package aries.control.rule;

import aries.base.JavaAgent;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.AgentBaseConfigValueDef;
import aries.base.config.ConfigCache;
import aries.base.log.DebugProxy;
import aries.base.log.Logger;
import aries.control.ControlExecutors;
import aries.control.IPointCut;
import aries.control.PointCutTransformer;
import aries.control.bci.asm.util.ASMUtil;
import aries.util.StringCompare;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;
import aries.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ClassRedefineUtil {

	private ClassRedefineUtil() {
	}

	/**
	 * @return true if non-instrument
	 */
	public static boolean isIgnoredClass(String classname, boolean isAgentName) {

		// Agent-form names go through ASMUtil.convertForAgent first, so the config sets are always
		// checked against the converted name.
		if (isAgentName) {
			classname = ASMUtil.convertForAgent(classname);
		}
		return isIgnoredName(classname);
	}

	/**
	 * The order of checks matters: the _allow_bci_class set wins first, then the anonymous-name
	 * rule, then the _ignore_bci_pattern set, so an allowed name containing '$' is still
	 * instrumented.
	 */
	private static boolean isIgnoredName(String className) {
		// explicitly allowed classes are never ignored
		if (ConfigCache.getStringSet("_allow_bci_class", AgentBaseConfigValueDef._allow_bci_class).startsWith(className)) {
			return false;
		}

		if (isAnonymousName(className)) {
			return true;
		}

		StringSet nonInstSet = ConfigCache.getStringSet("_ignore_bci_pattern", AgentBaseConfigValueDef._ignore_bci_pattern);
		return nonInstSet.startsWith(className);
	}

	public static boolean isNonAnonymous(String className) {
		return !isAnonymousName(className);
	}

	/**
	 * Any '$' counts, so named nested classes are treated as anonymous too;
	 * _ignore_anonymous_class defaults to true when unset, and a null name is never anonymous.
	 */
	private static boolean isAnonymousName(String className) {
		return ConfigCache.getBoolean("_ignore_anonymous_class", true)
				&& className != null && className.contains("$");
	}

	public static boolean isAriesLoader(ClassLoader loader) {
		// Loaders whose class name contains "aries.launcher." are excluded first, so only other
		// "aries." loaders return true; a null loader returns false.
		if (loader != null && loader.getClass().getName().contains("aries.launcher.")) {
			return false;
		}
		return loader != null && loader.getClass().getName().contains("aries.");
	}

	/**
	 * The limit is inclusive: a size equal to bci_class_max_size is already oversized.
	 */
	public static boolean isOversized(int size) {
		return size >= ConfigCache.getInt("bci_class_max_size");
	}

	/**
	 * Example: "a.B run*" gives ["a.B", "run*"], and "a.B" gives ["a.B", null]; a leading space
	 * (index 0) also takes the no-split branch, so " a.B m" gives ["a.B m", null].
	 */
	public static String[] splitFirstToken(String pattern) {
		String[] token = new String[2];
		int index = pattern.indexOf(" ");
		if (index <= 0) {
			token[0] = pattern.trim();
			token[1] = null;
		} else {
			token[0] = pattern.substring(0, index).trim();
			token[1] = pattern.substring(index + 1).trim();
		}
		return token;
	}

	/**
	 * Builds the name plus the JVM descriptor, e.g. main(String[]) returning void gives
	 * "main([Ljava/lang/String;)V".
	 */
	public static String methodSignature(Method method) {
		StringBuilder signature = new StringBuilder();
		signature.append(method.getName());
		signature.append("(");
		for (Class _class : method.getParameterTypes()) {
			signature.append(typeDescriptor(_class));
		}
		signature.append(")");
		signature.append(typeDescriptor(method.getReturnType()));
		return signature.toString();
	}

	/**
	 * Arrays recurse once per dimension, so int[][] becomes "[[I"; reference types become "L" +
	 * slashed name + ";", e.g. "Ljava/lang/String;".
	 */
	public static String typeDescriptor(Class clazz) {
		if (clazz.isArray()) {
			return "[" + typeDescriptor(clazz.getComponentType());
		}
		if (clazz.isPrimitive()) {
			return primitiveDescriptor(clazz.toString());
		} else {
			return "L" + clazz.getName().replace('.', '/')
					+ ";";
		}
	}

	/**
	 * Receives Class.toString(), which for primitives is the bare name such as "int"; an unmatched
	 * input is returned as it is.
	 */
	private static String primitiveDescriptor(String type) {
		if (type.startsWith("byte")) {
			return "B";
		}
		if (type.startsWith("char")) {
			return "C";
		}
		if (type.startsWith("int")) {
			return "I";
		}
		if (type.startsWith("short")) {
			return "S";
		}
		if (type.startsWith("long")) {
			return "J";
		}
		if (type.startsWith("float")) {
			return "F";
		}
		if (type.startsWith("double")) {
			return "D";
		}
		if (type.startsWith("boolean")) {
			return "Z";
		}
		if (type.startsWith("void")) {
			return "V";
		}
		return type;
	}

	/**
	 * @param clazz target class
	 * @return class bytes
	 */
	public static byte[] getClassBytes(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		byte[] buffer = null;
		// The leading '/' makes getResourceAsStream resolve from the classpath root instead of
		// relative to the class's package.
		String classPath = '/' + clazz.getName().replace('.', '/').concat(".class");
		InputStream in = null;
		ByteArrayOutputStream out = null;
		int len = 0;
		try {
			in = clazz.getResourceAsStream(classPath);
			// available() serves as the size estimate for the oversize check; the finally block
			// still closes the stream on this early return.
			if (in == null || isOversized(in.available())) {
				return buffer;
			}

			int bufferSize = 1024;
			byte[] data = new byte[bufferSize];
			out = new ByteArrayOutputStream();

			// Copies in 1024-byte chunks until read returns -1; the catch logs how many bytes were
			// buffered so far.
			while ((len = in.read(data, 0, bufferSize)) >= 0) {
				out.write(data, 0, len);
			}
			buffer = out.toByteArray();
		} catch (Exception anyEx) {
			Logger.info("I001", "getByteCode(Class<?> clazz) "	+ classPath + " "
					+ (out != null ? out.size() + " bytes" : len + " read bytes"));
			Logger.info("I001", anyEx.getMessage(), 8);
		} finally {
			closeInputQuietly(in);
			closeStreamQuietly(out);
		}
		return buffer;
	}

	/**
	 * @param stream target stream
	 * @return stream bytes
	 */
	public static byte[] readStreamBytes(InputStream stream) {
		if (stream == null) {
			return null;
		}
		byte[] buffer = null;
		ByteArrayOutputStream out = null;
		int len = 0;
		try {
			// The caller's stream is closed in the finally block on every path, including the
			// oversize return.
			if (isOversized(stream.available())) {
				return buffer;
			}

			int bufferSize = 1024 * 1;
			byte[] data = new byte[bufferSize];
			out = new ByteArrayOutputStream();

			while ((len = stream.read(data, 0, bufferSize)) >= 0) {
				out.write(data, 0, len);
			}
			buffer = out.toByteArray();
		} catch (Exception ex) {
			Logger.info("I001", "getByteCodeOrNull(InputStream in)  "
					+ (out != null ? out.size() + " bytes" : len + " read bytes"));
			Logger.debug("I001", ex);
		} finally {
			closeInputQuietly(stream);
			closeStreamQuietly(out);
		}
		return buffer;
	}

	private static void closeInputQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception inEx) {
			Logger.debug("I001", inEx);
		}
	}

	private static void closeStreamQuietly(ByteArrayOutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception outEx) {
			Logger.debug("I001", outEx);
		}
	}

	/**
	 * Unlike redefineNames, this path runs applyAutoProfileFilter on the matches before redefining
	 * them.
	 */
	public static void redefineNamedClasses(String[] names, int timing) {
		if (cannotRedefine(names)) {
			return;
		}

		Class<?>[] classes = JavaAgent.getAllLoadedClasses();
		List<Class<?>> allLoadedClasses = new ArrayList<Class<?>>();

		for (String name : names) {
			collectMatchingClasses(classes, name, allLoadedClasses);
		}
		applyAutoProfileFilter(allLoadedClasses, timing);
		redefineAll(allLoadedClasses, timing);
	}

	public static boolean redefineClass(Class<?> clazz, byte[] bytes) {
		return clazz != null && bytes != null && JavaAgent.redefineClasses(clazz, bytes);
	}

	/**
	 * Entries with a null class or null bytes are dropped before building ClassDefinitions; any
	 * exception is logged and not rethrown.
	 */
	private static void redefineClassMap(Map<Class<?>, byte[]> classes) {
		if (classes == null || classes.isEmpty()) {
			return;
		}
		try {
			List<ClassDefinition> list = new ArrayList<ClassDefinition>();
			for (Class clazz : classes.keySet()) {
				if (clazz != null && classes.get(clazz) != null) {
					list.add(new ClassDefinition(clazz, classes.get(clazz)));
				}
			}
			redefineClassList(list);
		} catch (Exception e) {
			Logger.info("I001", "redefine(Map<Class<?>, byte[]> classes)");
			Logger.info("I001", e);
		}
	}

	private static void redefineClassList(List<ClassDefinition> classDefList) {
		if (classDefList.isEmpty()) {
			return;
		}
		// Redefinition runs on ControlExecutors.redefineExecutor, so a hung redefinition can be
		// abandoned by the waiting caller.
		FutureTask<Boolean> task = new FutureTask<Boolean>(new RedefineTask(classDefList));
		try {
			ControlExecutors.redefineExecutor.submit(task);
			long timeout = ConfigCache.getLong("_timeout_redefine");
			// With a timeout of zero or less the caller does not wait, and neither failure nor
			// success is reported.
			if (timeout > 0) {
				boolean isSuccess = task.get(timeout, TimeUnit.SECONDS);
				if (!isSuccess) {
					Logger.info("D006", "redefine has failed.");
				}
			}
		} catch (TimeoutException e) {
			// On timeout the task is cancelled with interruption allowed, and the message repeats
			// the configured seconds.
			task.cancel(true);
			Logger.info("D006", redefineTimeoutMessage());
		} catch (Exception e) {
			Logger.info("D006", e);
		}
	}

	private static String redefineTimeoutMessage() {
		return "redefine has failed to working because timeout("
				+ ConfigCache.getLong("_timeout_redefine") + " sec).";
	}

	/**
	 * Only the table's keys are used as class patterns; its values are ignored, and no
	 * auto-profile filtering is done.
	 */
	public static void redefineTable(StringKeyHashtable classes, int timing) {
		if (cannotRedefineTable(classes)) {
			return;
		}

		List<Class<?>> allLoadedClasses = new ArrayList<Class<?>>();

		Class<?>[] all = JavaAgent.getAllLoadedClasses();
		Enumeration<String> e = classes.keys();

		while (e.hasMoreElements()) {
			String name = e.nextElement();
			collectMatchingClasses(all, name, allLoadedClasses);
		}
		redefineAll(allLoadedClasses, timing);
	}

	private static boolean cannotRedefineTable(StringKeyHashtable classes) {
		return classes == null || classes.isEmpty() || !JavaAgent.isRedefineClassesSupported();
	}

	private static boolean cannotRedefine(String[] names) {
		return names == null  || names.length == 0|| !JavaAgent.isRedefineClassesSupported();
	}

	public static void redefineNames(String[] names, int timing) {
		if (cannotRedefine(names)) {
			return;
		}

		List<Class<?>> allLoadedClasses = new ArrayList<Class<?>>();
		Class<?>[] all = JavaAgent.getAllLoadedClasses();

		for (String name : names) {
			collectMatchingClasses(all, name, allLoadedClasses);
		}
		redefineAll(allLoadedClasses, timing);
	}

	private static void collectMatchingClasses(Class<?>[] all, String name,
			List<Class<?>> allLoadedClasses) {
		if (StringUtils.isNone(name) || all == null || all.length == 0) {
			return;
		}

		// Only the class part before the first space counts, e.g. "com.x.Svc handle*" matches on
		// "com.x.Svc"; java.lang.Object is never redefined.
		name = splitFirstToken(name)[0];
		if (name.equals("java.lang.Object")) {
			return;
		}

		StringCompare matcher = new StringCompare(name);

		for (Class<?> clazz : all) {
			String className = clazz.getName();
			// Ignored names and interfaces are skipped; a class matched by several patterns is
			// added once per pattern.
			if (!isIgnoredClass(className, false) && matcher.include(className)
					&& !clazz.isInterface()) {
				allLoadedClasses.add(clazz);
			}
		}
	}

	private static void redefineAll(List<Class<?>> allLoadedClasses, int timing) {
		Map<Class<?>, byte[]> definition = new HashMap<Class<?>, byte[]>();
		for (Class<?> clazz : allLoadedClasses) {
			byte[] bytes = getClassBytes(clazz);
			if (bytes != null && bytes.length > 0) {
				definition.put(clazz, bytes);
			}
		}
		// The point cut for this timing is refreshed after the bytes are collected and before
		// redefinition is submitted; classes with no readable or too large bytes are silently left
		// out.
		PointCutTransformer.getInstance().getPointCuts().refreshPointCut(timing);
		redefineClassMap(definition);
	}

	private static void applyAutoProfileFilter(List<Class<?>> allLoadedClasses, int timing) {
		// only applies to the auto profile timing (11)
		if (!ConfigCache.getBoolean("enable_auto_profile")
				|| timing != 11) {
			return;
		}
		StringSet autoProfiles = ConfigCache
				.getStringSet("auto_profile_method_class");
		int count = 0;

		// Iterates a snapshot array, so removing from autoProfiles inside the loop is allowed;
		// e.g. loaded class "a.B" removes profile "a.B.run".
		String[] profiles = autoProfiles.toStrings();
		for (Class<?> clazz : allLoadedClasses) {
			for (String profileName : profiles) {
				if (profileName.startsWith(clazz.getName())) {
					autoProfiles.remove(profileName);
					count++;
				}
			}
		}
		// The config is rewritten only when at least one entry was removed.
		if (count > 0) {
			ConfigCache.put("auto_profile_method_class", autoProfiles.toStrings());
		}
	}

	/**
	 * In debug mode the object is wrapped by DebugProxy; otherwise it is cast directly.
	 */
	public static IPointCut toPointCut(Object pointCut) {
		if (StrictAssociateBaseConfigValueValidation.enableDebugMode()) {
			return (IPointCut)DebugProxy.newInstance(pointCut);
		} else {
			return (IPointCut)pointCut;
		}
	}
}
