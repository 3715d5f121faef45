package aries.org.objectweb.asm.extend;

import java.util.ArrayList;
import java.util.List;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * A class read into a tree. Each method read is also kept as a MethodWrapper
 * (in the order of methods), which measures its code size while it is read.
 * Super classes and interfaces are resolved from class bytes, through the
 * loader in Hooking.CONTEXT, without loading any class.
 */
public class ClassWrapper extends ClassNode {

	public List methodWrappers = new ArrayList();

	public ClassWrapper() {
		super(Opcodes.ASM9);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodNode mn = new MethodNode(Opcodes.ASM9, access, name, desc, signature, exceptions);
		methods.add(mn);
		MethodWrapper mw = new MethodWrapper(mn);
		methodWrappers.add(mw);
		return mw;
	}

	public String getClassName() {
		return name.replace('/', '.');
	}

	public String getSuperClassName() {
		return superName == null ? "" : superName.replace('/', '.');
	}

	public String[] getInterfaceNames() {
		String[] names = new String[interfaces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((String) interfaces.get(i)).replace('/', '.');
		}
		return names;
	}

	public String[] getAllSuperClassNames() {
		List names = TypeHierarchyUtil.getSuperClasses(this);
		return toDotted(names);
	}

	public String[] getAllInterfaceNames() {
		List names = TypeHierarchyUtil.getInterfaces(this);
		return toDotted(names);
	}

	public boolean isInterface() {
		return (access & Opcodes.ACC_INTERFACE) != 0;
	}

	public boolean contains(String name, String desc) {
		for (int i = 0; i < methods.size(); i++) {
			MethodNode mn = (MethodNode) methods.get(i);
			if (mn.name.equals(name) && mn.desc.equals(desc)) {
				return true;
			}
		}
		return false;
	}

	private static String[] toDotted(List internalNames) {
		String[] names = new String[internalNames.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((String) internalNames.get(i)).replace('/', '.');
		}
		return names;
	}
}
