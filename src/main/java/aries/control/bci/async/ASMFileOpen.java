/*
 * Patches stream constructors so that, before every return, the new object and its path argument
 * are handed to a configured static hook with descriptor (Ljava/lang/Object;Ljava/lang/Object;)V.
 * patch(Class, byte[]) picks the FileInputStream(File) and FileOutputStream(File, boolean)
 * constructors by exact class and descriptor. patchForLwst makes the same choice from the
 * isInputStream flag and returns the original bytes if anything throws. patch(MethodNode) finds
 * the argument to pass and inserts the call.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

public class ASMFileOpen {

	private final static String hookDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";

	private final String targetClass;
	private final String hookName;

	public ASMFileOpen(String targetClass, String hookName) {
		this.targetClass = targetClass;
		this.hookName = hookName;
	}

	public void patch(MethodNode mn) {
		if (ASMUtil.checkTargetWithInner(mn)) {
			// Both indices are 1-based, so 0 can mean not found. The scan stops at the first
			// String or File argument, so at most one of them is set; for (Ljava/io/File;Z)V the
			// File at position 0 gives fileTypeIdx 1.
			int stringTypeIdx = 0, fileTypeIdx = 0;
			Type[] argTypes = Type.getArgumentTypes(mn.desc);
			for (int i = 0; i < argTypes.length; i++) {
				if ("Ljava/lang/String;".equals(argTypes[i].getDescriptor())) {
					stringTypeIdx = i + 1;// 0 means no matching argument
					break;
				} else if ("Ljava/io/File;".equals(argTypes[i].getDescriptor())) {
					fileTypeIdx = i + 1;// 0 means no matching argument
					break;
				}
			}

			// Constructors with neither a String nor a File argument are left as they are.
			if (stringTypeIdx == 0 && fileTypeIdx == 0) {
				return;
			}

			int[] apLocals = ASMUtil.getFixedArgumentIndices(mn);

			InsnList insnList = mn.instructions;
			Iterator<AbstractInsnNode> iter = insnList.iterator();
			while (iter.hasNext()) {
				AbstractInsnNode node = iter.next();
				if (!ASMUtil.isReturnNode(node)) {
					continue;
				}

				// The 1-based index picks from apLocals past entry 0, which ASMContext uses as the
				// receiver's slot, so index 1 selects the first argument's slot.
				InsnList i2 = buildHookCall(stringTypeIdx > 0 ? apLocals[stringTypeIdx] : apLocals[fileTypeIdx]);
				insnList.insertBefore(node, i2);
			}

		}
	}

	/**
	 * Slot 0 is loaded as this; because the call sits just before a constructor's return, the
	 * object has already been initialised.
	 */
	private InsnList buildHookCall(int argLocal) {
		InsnList il = new InsnList();
		// load this and the path argument
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createALOAD(argLocal));
		il.add(ASMUtil.createINVOKESTATIC(targetClass, hookName, hookDescriptor));
		return il;
	}

	@SuppressWarnings("rawtypes")
	public byte[] patch(Class clazz, byte[] data) throws Exception {
		ClassWrapper cw = ASMUtil.parse(data);
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			MethodNode mn = (MethodNode) mw.mvWrapper;
			if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
			if (mn.name.equals("<init>")) {
				if (FileInputStream.class == clazz && "(Ljava/io/File;)V".equals(mn.desc)) {
					patch(mn);
				}
				if (FileOutputStream.class == clazz && "(Ljava/io/File;Z)V".equals(mn.desc)) {
					patch(mn);
				}
			}
		}

		return ASMUtil.toBytes(cw);
	}

	public byte[] patchForLwst(byte[] data, boolean isInputStream) {
		try {
			ClassWrapper cw = ASMUtil.parse(data);
			for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
				MethodNode mn = (MethodNode) mw.mvWrapper;
				if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
				if (mn.name.equals("<init>")) {
					// With isInputStream true only the (File) constructor is patched, with false
					// only the (File, boolean) one; every other constructor stays unchanged.
					if (isInputStream && "(Ljava/io/File;)V".equals(mn.desc)) {
						patch(mn);
					}
					if (!isInputStream && "(Ljava/io/File;Z)V".equals(mn.desc)) {
						patch(mn);
					}
				}
			}

			return ASMUtil.toBytes(cw);
		} catch (Exception e) {
			Logger.info(e);
			return data; // return original data
		}
	}
}
