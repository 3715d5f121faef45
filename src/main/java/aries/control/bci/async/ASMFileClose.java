/*
 * Patches close methods so that, before every return, the receiver is passed to a configured
 * static hook with descriptor (Ljava/lang/Object;)V. patch(Class, byte[]) limits this to classes
 * that are exactly FileInputStream or FileOutputStream and lets exceptions escape. patchForLwst
 * patches any close it finds and falls back to the unchanged input bytes on failure. Both skip a
 * method when HookingUtil.isOverMethodBytes returns true for targetClass, the method name and the
 * wrapper's max size.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

public class ASMFileClose {

	private final static String hookDescriptor = "(Ljava/lang/Object;)V";

	private final String targetClass;
	private final String hookName;

	public ASMFileClose(String targetClass, String hookName){
		this.targetClass = targetClass;
		this.hookName = hookName;
	}

	/**
	 * The ClassNode argument is not read; each return instruction in the method gets its own copy
	 * of the hook call.
	 */
	public void patch(ClassNode cn, MethodNode mn) {
		if (ASMUtil.checkTargetWithInner(mn)) {
			InsnList insnList = mn.instructions;
			Iterator<AbstractInsnNode> iter = insnList.iterator();
			while (iter.hasNext()) {
				AbstractInsnNode node = iter.next();
				if (!ASMUtil.isReturnNode(node)) {
					continue;
				}

				InsnList i2 = buildHookCall();
				insnList.insertBefore(node, i2);
			}
		}
	}

	private InsnList buildHookCall() {
		InsnList il = new InsnList();
		// load this
		il.add(ASMUtil.createALOAD(0));
		// Call Hook
		il.add(ASMUtil.createINVOKESTATIC(targetClass, hookName, hookDescriptor));
		return il;
	}

	@SuppressWarnings("rawtypes")
	public byte[] patch(Class clazz, byte[] data) throws Exception {
		ClassWrapper cw = ASMUtil.parse(data);
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			MethodNode mn = (MethodNode) mw.mvWrapper;
			if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
			if (mn.name.equals("close")) {
				// Identity comparison, so a subclass of either stream class is not patched by this
				// path.
				if (FileInputStream.class == clazz || FileOutputStream.class == clazz) {
					patch(cw, mn);
				}
			}
		}

		return ASMUtil.toBytes(cw);
	}

	/**
	 * No class check here: every method named close in the parsed class is patched, whatever its
	 * descriptor.
	 */
	public byte[] patchForLwst(byte[] data) {
		try {
			ClassWrapper cw = ASMUtil.parse(data);
			for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
				MethodNode mn = (MethodNode) mw.mvWrapper;
				if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
				if (mn.name.equals("close")) {
					patch(cw, mn);
				}
			}

			return ASMUtil.toBytes(cw);
		} catch (Exception e) {
			Logger.info(e);
			return data; // return original data
		}
	}
}
