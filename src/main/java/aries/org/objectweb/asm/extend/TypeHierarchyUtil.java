package aries.org.objectweb.asm.extend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import aries.base.Hooking;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.Opcodes;

/**
 * Super class and interfaces of a type, read from its class file through a
 * class loader (the one in Hooking.CONTEXT, or the system resources when it
 * is null), never by loading the class. Results are cached per loader.
 */
public class TypeHierarchyUtil {

	public static class TypeHierarchy {
		public final String name;
		public final String superName;
		public final String[] interfaces;
		public final boolean isInterface;

		TypeHierarchy(String name, String superName, String[] interfaces, boolean isInterface) {
			this.name = name;
			this.superName = superName;
			this.interfaces = interfaces == null ? new String[0] : interfaces;
			this.isInterface = isInterface;
		}
	}

	private static final Map cache = new WeakHashMap();

	private TypeHierarchyUtil() {
	}

	/**
	 * @param internalName a name such as java/lang/String
	 * @return null when no class file is found
	 */
	public static TypeHierarchy get(String internalName) {
		ClassLoader loader = Hooking.CONTEXT.get();
		Map types;
		synchronized (cache) {
			types = (Map) cache.get(loader);
			if (types == null) {
				types = new HashMap();
				cache.put(loader, types);
			}
		}
		synchronized (types) {
			TypeHierarchy th = (TypeHierarchy) types.get(internalName);
			if (th != null) {
				return th;
			}
		}
		byte[] b = readClassBytes(loader, internalName);
		if (b == null) {
			return null;
		}
		ClassReader cr = new ClassReader(b);
		TypeHierarchy th = new TypeHierarchy(internalName, cr.getSuperName(), cr.getInterfaces(),
				(cr.getAccess() & Opcodes.ACC_INTERFACE) != 0);
		synchronized (types) {
			types.put(internalName, th);
		}
		return th;
	}

	private static byte[] readClassBytes(ClassLoader loader, String internalName) {
		String resource = internalName + ".class";
		InputStream in = null;
		try {
			in = loader == null ? ClassLoader.getSystemResourceAsStream(resource) : loader.getResourceAsStream(resource);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/** The super class chain of cw, nearest first, as internal names. */
	public static List getSuperClasses(ClassWrapper cw) {
		List names = new ArrayList();
		String s = cw.superName;
		while (s != null) {
			names.add(s);
			TypeHierarchy th = get(s);
			if (th == null) {
				break;
			}
			s = th.superName;
		}
		return names;
	}

	/** All interfaces cw implements, directly, through super interfaces or super classes. */
	public static List getInterfaces(ClassWrapper cw) {
		List names = new ArrayList();
		List todo = new ArrayList(cw.interfaces);
		String s = cw.superName;
		while (s != null) {
			TypeHierarchy th = get(s);
			if (th == null) {
				break;
			}
			for (int i = 0; i < th.interfaces.length; i++) {
				todo.add(th.interfaces[i]);
			}
			s = th.superName;
		}
		while (!todo.isEmpty()) {
			String itf = (String) todo.remove(0);
			if (names.contains(itf)) {
				continue;
			}
			names.add(itf);
			TypeHierarchy th = get(itf);
			if (th != null) {
				for (int i = 0; i < th.interfaces.length; i++) {
					todo.add(th.interfaces[i]);
				}
			}
		}
		return names;
	}
}
