/*
 * Builds a JDBC wrapper class at runtime by merging the bytecode of a precompiled wrapper template
 * with the bytecode of a live driver object's class. merge reads both classes with ASM and renames
 * every reference to one of the five template names to the driver class's internal name plus
 * "JWP". It then replays the template through MergeAdapter together with the driver class.
 * getWrapper defines the merged bytes through a JWClassLoader. When loading fails, and on every
 * call in debug mode, the driver class and the merged class are written to a dump directory built
 * from configuration.
 */
package aries.runtime.wrap;

import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.commons.Remapper;
import aries.org.objectweb.asm.extend.ClassReaderWrapper;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MergeAdapter;
import aries.org.objectweb.asm.extend.RemappingClassWrapper;
import aries.util.FileUtil;

import java.io.File;
import java.util.HashSet;

public class ASMWrapperBuilder {
	// Internal names of the wrapper templates, remapped to the generated wrapper class
	private static HashSet wrapperClassNames = new HashSet();
	static {
		wrapperClassNames.add("aries/runtime/wrap/ConnectionJWP");
		wrapperClassNames.add("aries/runtime/wrap/CallableStatementJWP");
		wrapperClassNames.add("aries/runtime/wrap/PreparedStatementJWP");
		wrapperClassNames.add("aries/runtime/wrap/ResultSetJWP");
		wrapperClassNames.add("aries/runtime/wrap/StatementJWP");
	}

	private static final String underscore = "_";
	/**
	 * classBytes is the wrapper template, not obj's class; obj's own bytes are read inside merge.
	 * A null merge result becomes ClassNotFoundException. In debug mode a failed load dumps twice,
	 * once in the catch and once in finally.
	 */
	public static Class getWrapper(String wrapperClassName, byte[] classBytes, Object obj) throws Exception {
		byte[] mergedBytes = merge(classBytes, obj);
		if (mergedBytes == null)
			throw new ClassNotFoundException(wrapperClassName);
		try {
			// The loader's parent is the loader of obj's class, so types that loader can see are
			// also visible to the generated class.
			JWClassLoader loader = new JWClassLoader(obj.getClass().getClassLoader(), wrapperClassName, mergedBytes);
			return loader.loadClass(wrapperClassName);
		} catch (ClassFormatError ex) { // XXX: 파일 남기고 가자
			dumpWrapper(wrapperClassName, mergedBytes, obj);
			throw ex;
		} catch (Exception ex) {
			// Both catch branches dump and then rethrow the same exception, so callers still see
			// the failure.
			dumpWrapper(wrapperClassName, mergedBytes, obj);
			throw ex;
		} finally {
			if (StrictAssociateBaseConfigValueValidation.enableDebugMode()) {
				dumpWrapper(wrapperClassName, mergedBytes, obj);
			}
		}
	}
	private static void dumpWrapper(String wrapperClassName, byte[] mergedBytes, Object obj){
		// Dumps the original class and the merged wrapper class
		dumpClassBytes(obj.getClass().getName(), new ClassReaderWrapper(obj).b);
		dumpClassBytes(wrapperClassName, mergedBytes);
	}
	public static byte[] merge(byte[] wrapperCode, Object obj) {
		return merge(wrapperCode, new ClassReaderWrapper(obj).b);
	}

	public static byte[] merge(byte[] wrapperCode, byte[] obj) {
		// 8: expand frames
		ClassReaderWrapper wr = new ClassReaderWrapper(wrapperCode);
		wr.accept(new ClassWrapper(), 8);

		ClassReaderWrapper or = new ClassReaderWrapper(obj);
		ClassWrapper wo = new ClassWrapper();
		or.accept(wo, 8);

		// Example: a driver class "com/example/DriverStatement" yields
		// "com/example/DriverStatementJWP", the name every template reference is mapped to.
		final String targetClassName = wo.name + "JWP";
		Remapper remapper = new Remapper() {
			@Override
			public String mapType(String type) {
				// Only exact matches of the five template names are renamed; JDK, driver and all
				// other types pass through unchanged.
				if (wrapperClassNames.contains(type))
					return targetClassName;
				else
					return type;
			}
		};

		ClassWrapper wm = new ClassWrapper();
		// wm is filled first with the renamed template; the second pass runs MergeAdapter over
		// that renamed content and the driver class wo, so this order must be kept.
		wr.accept(new RemappingClassWrapper(wm, remapper), 8);
		wr.accept(new MergeAdapter(wm, wo), 8);
		return ASMUtil.toBytes(wm, false);
	}

	private static void dumpClassBytes(String className, byte[] classBytes) {
		try {
			short domainId = ConfigCache.getShort("domain_id");
			short instanceId = ConfigCache.getShort("inst_id");
			// dump_dir is used as a prefix, not a parent folder. Example: dump_dir "/tmp/dump",
			// domain 3, instance 0, empty source text gives "/tmp/dump_3_unknown-instance/jwp/".
			StringBuilder sb = new StringBuilder(ConfigCache.getValue("dump_dir"));
			sb.append(underscore);
			// Ids below 1 are treated as unset and replaced by a placeholder word.
			sb.append(domainId < 1 ? "unknown-domain" : domainId);
			sb.append(underscore);
			// A non-empty instance source text takes precedence over the numeric instance id.
			if (!"".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT)) {
				sb.append(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);
			} else {
				sb.append(instanceId < 1 ? "unknown-instance" : instanceId);
			}
			sb.append(File.separator);
			sb.append("jwp");
			sb.append(File.separator);
			String dir = sb.toString();
			FileUtil.ensureDirectoryExist(dir);
			// className keeps its dots, so every class is saved flat in one folder, e.g.
			// "a.b.C.class".
			FileUtil.save(dir + className + ".class", classBytes);
		} catch (Exception e) {
			Logger.info("I001", "ASMWrapperBuilder.dump");
			Logger.info("I001", e);
		}
	}
}
