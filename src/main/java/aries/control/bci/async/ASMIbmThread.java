/*
 * Instruments a thread class in two ways. The initialize method with the descriptor in
 * initializerDescriptor gets a start hook before each return, and the first method named run is
 * wrapped in a try/catch for Throwable whose handler calls an end hook. patch(byte[]) does both
 * only when SystemProperty.IBM_VM is set, and the run wrapping also depends on the
 * enable_detect_oom_on_thread setting, which defaults to true. patchForLwst wraps run alone, skips
 * the VM check and the initialize hook, and returns the input bytes on any exception. Hook owner,
 * names and descriptors come from a BCI_TYPE through the Builder, together with a marker string.
 */
package aries.control.bci.async;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.SystemProperty;

import java.util.Iterator;
import java.util.List;

public class ASMIbmThread extends AbstractPatch {

	private final static String initializerName = "initialize";
	private final static String initializerDescriptor = "(ZLjava/lang/ThreadGroup;Ljava/lang/Thread;Ljava/security/AccessControlContext;)V";

	private final static String runName = "run";
	private final static String threadDescriptor = "Ljava/lang/Thread;";

	/**
	 * Marker text used to build the names of the data and flag fields handed to the try/catch
	 * wrapper.
	 */
	private final String markerName;

	private final String targetClass;

	private final String hookMethod;
	private final String hookDescriptor;
	private final String endHookMethod;
	private final String endHookDescriptor;

	private ASMIbmThread(Builder builder) {
		this.markerName = builder.markerName;
		this.targetClass = builder.targetClass;
		this.hookMethod = builder.insertMethod;
		this.hookDescriptor = builder.insertDescriptor;
		this.endHookMethod = builder.endInsertMethod;
		this.endHookDescriptor = builder.endInsertDescriptor;
	}
	
	public static class Builder implements IBuilder{
		private String markerName;
		private String targetClass;
		private String insertMethod;
		private String insertDescriptor;
		private String endInsertMethod;
		private String endInsertDescriptor;
		public Builder(String markerName, BCI_TYPE bci_type) {
			this.markerName = markerName;
			targetClass = bci_type.getClassName();;
			insertMethod = bci_type.getInsertStart();
			insertDescriptor = bci_type.getInsertStartSignature();
			endInsertMethod = bci_type.getInsertEnd();
			endInsertDescriptor = bci_type.getInsertEndSignature();
		}
		public ASMIbmThread build() {
			return new ASMIbmThread(this);
		}
	}

	/**
	 * For a marker of "Abc" this yields "_dAbc_", and the flag name below gives "_fAbc_".
	 */
	private String getDataFieldName() {
		return "_d" + markerName + "_";
	}

	private String getFlagFieldName() {
		return "_f" + markerName + "_";
	}

	/**
	 * Returns the result of patching the first method whose name and descriptor both match, or
	 * false when none does. Methods flagged by isOverMethodBytes are skipped first, and the
	 * constructor check only matters when the requested name is <init>.
	 */
	private boolean patchNamedMethod(ClassWrapper cw, String methodName, String methodDesc) {
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			MethodNode mn = (MethodNode) mw.mvWrapper;
			if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
			if (methodName.equals(mn.name) && methodDesc.equals(mn.desc)) {
				if ("<init>".equals(mn.name)) // constructors are skipped
					continue;

				return patch(mn);
			}
		}
		return false;
	}

	@Override
	public boolean patch(ClassWrapper cw) {
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			MethodNode mn = (MethodNode) mw.mvWrapper;
			if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
			if (runName.equals(mn.name)) {
				return wrapRunMethod(mn);
			}
		}
		return false;
	}

	@Override
	public byte[] patch(byte[] data) {
		ClassWrapper cw = ASMUtil.parse(data);
		if (SystemProperty.IBM_VM) {
			// hook the thread's initialize method
			patchNamedMethod(cw, initializerName, initializerDescriptor);

			// The setting is looked up on each call, so it is read again for every class patched.
			if(ConfigCache.getBoolean("enable_detect_oom_on_thread", true)) {
				patch(cw);// wrap run() in try...catch
			}
		}

		return ASMUtil.toBytes(cw);
	}

	/**
	 * Returns false without changes when checkTarget rejects the method. Otherwise it finds the
	 * 1-based position of the first Thread argument. For initializerDescriptor the arguments are
	 * boolean, ThreadGroup, Thread and AccessControlContext, so fieldThreadIdx becomes 3 and
	 * apLocals[3] supplies the slot loaded for the hook.
	 */
	public boolean patch(MethodNode mn) {
		if (ASMUtil.checkTarget(mn)) {
			int fieldThreadIdx = -1;
			Type[] argTypes = Type.getArgumentTypes(mn.desc);
			if (argTypes != null) {
				for (int i = 0, len = argTypes.length; i < len; i++) {
					String type = argTypes[i].getDescriptor();
					if (fieldThreadIdx < 0 && threadDescriptor.equals(type)) {
						fieldThreadIdx = i + 1;// 1-based position of the first Thread argument
					}
				}
			}

			// A method without a Thread argument is reported through the log.
			if (fieldThreadIdx < 0) {
				Logger.info("can't trace Thread init");
			}

			int[] apLocals = ASMUtil.getFixedArgumentIndices(mn);

			InsnList insnList = mn.instructions;
			Iterator<AbstractInsnNode> iter = insnList.iterator();
			while (iter.hasNext()) {
				AbstractInsnNode node = iter.next();
				if (!ASMUtil.isReturnNode(node)) {
					continue;
				}

				InsnList i2 = buildHookCall(apLocals[fieldThreadIdx]);
				insnList.insertBefore(node, i2);
			}
			return true;
		}
		return false;
	}

	/**
	 * Hands the wrapping to ASMUtil along with the marker-derived field names and a factory that
	 * builds the catch block's instructions.
	 */
	private boolean wrapRunMethod(MethodNode mn) {
		if (ASMUtil.checkTarget(mn)) {

			ASMUtil.wrapTryCatchThrowableAndPropagate(mn, getDataFieldName(), getFlagFieldName(),
					new CatchBlockInstructionFactory() {
						@Override
						public InsnList create(LocalVariableNode x) {
							InsnList il = new InsnList();
							il.add(ASMUtil.createALOAD(0)); // this
							il.add(ASMUtil.createALOAD(x.index)); // ex
																	// (exception
																	// occurred)
							il.add(ASMUtil.createINVOKESTATIC(targetClass, endHookMethod, endHookDescriptor));
							return il;
						}
					});
			return true;
		}
		return false;
	}

	private InsnList buildHookCall(int argLocal) {
		InsnList il = new InsnList();
		// load this and the Thread argument
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createALOAD(argLocal));
		il.add(ASMUtil.createINVOKESTATIC(targetClass, hookMethod, hookDescriptor));
		return il;
	}

	public byte[] patchForLwst(byte[] data) {
		try {
			ClassWrapper cw = ASMUtil.parse(data);
			
			patch(cw);

			// Serialized through the three-argument toBytes overload rather than the one
			// patch(byte[]) uses.
			return ASMUtil.toBytes(cw, false, true);
		} catch (Exception e) {
			Logger.info(e);
			return data; // return original data
		}
	}
}
