package aries.base.bci;

import aries.runtime.wrap.ASMWrapperBuilder;

/**
 * Builds the vendor wrapper class of an object whose class the bootstrap
 * class loader defined (enable_jdbc_bootstrap_wrapper_factory). The merge is
 * ASMWrapperBuilder's; the class is defined in a loader whose parent is the
 * bootstrap loader, so it sees the vendor class and the agent's classes on
 * the boot class path.
 */
public class ASMBootstrapWrapperBuilder {

	private ASMBootstrapWrapperBuilder() {
	}

	public static Class getWrapper(String wrapperClassName, byte[] classBytes, Object obj) throws Exception {
		byte[] mergedBytes = ASMWrapperBuilder.merge(classBytes, obj);
		if (mergedBytes == null)
			throw new ClassNotFoundException(wrapperClassName);
		return new BootstrapWrapperLoader(wrapperClassName, mergedBytes).loadClass(wrapperClassName);
	}

	private static class BootstrapWrapperLoader extends ClassLoader {
		private final String className;
		private final byte[] classBytes;

		BootstrapWrapperLoader(String className, byte[] classBytes) {
			super(null);
			this.className = className;
			this.classBytes = classBytes;
		}

		@Override
		protected Class findClass(String name) throws ClassNotFoundException {
			if (!name.equals(className))
				throw new ClassNotFoundException(name);
			return defineClass(name, classBytes, 0, classBytes.length);
		}
	}
}
