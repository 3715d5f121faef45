/*
 * Answers ASM's common super class question by walking super class chains as internal names. The
 * chain of type1 goes into a set, then type2's chain is walked until it meets that set. An
 * interface on either side gives java/lang/Object, and a type with no readable class file raises
 * TypeNotPresentException.
 */
package aries.org.objectweb.asm.extend;

import java.util.HashSet;
import java.util.Set;

import aries.org.objectweb.asm.ClassWriter;

/**
 * A ClassWriter whose common super class lookup reads class bytes
 * (TypeHierarchyUtil) instead of loading classes. The class being written is
 * resolved from its own tree.
 */
public class ClassWriterWrapper extends ClassWriter {

	private final ClassWrapper self;

	public ClassWriterWrapper(ClassWrapper self, int flags) {
		super(flags);
		this.self = self;
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		if (isInterface(type1) || isInterface(type2)) {
			return "java/lang/Object";
		}
		Set supers1 = new HashSet();
		for (String t = type1; t != null; t = superOf(t)) {
			supers1.add(t);
		}
		// Walks type2's chain nearest first, so the first shared type is the closest common
		// ancestor: java/lang/Integer and java/lang/Long meet at java/lang/Number.
		for (String t = type2; t != null; t = superOf(t)) {
			if (supers1.contains(t)) {
				return t;
			}
		}
		return "java/lang/Object";
	}

	private boolean isInterface(String type) {
		if (type.equals(self.name)) {
			return self.isInterface();
		}
		return lookup(type).isInterface;
	}

	private String superOf(String type) {
		if (type.equals(self.name)) {
			return self.superName;
		}
		return lookup(type).superName;
	}

	private static TypeHierarchyUtil.TypeHierarchy lookup(String type) {
		TypeHierarchyUtil.TypeHierarchy th = TypeHierarchyUtil.get(type);
		if (th == null) {
			throw new TypeNotPresentException(type.replace('/', '.'), null);
		}
		return th;
	}
}
