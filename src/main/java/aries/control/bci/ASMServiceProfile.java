/*
 * Wraps a service method so that a static start hook sees every entry and a static end hook sees
 * every exit. On entry, the start hook gets the signature hash and text, then the ntype hash and
 * text unless the hook class is ProfileMethod, then a Parameter built from the arguments. Its
 * Object result is kept in a new local. Before each normal return, the end hook gets the boxed
 * return value, that stored result and null. A catch-all handler around the body gets null, the
 * stored result and the throwable. An optional reject method can return early using the stored
 * result before the original body runs.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.base.profile.ProfileMethod;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;
import aries.util.HashUtil;

public class ASMServiceProfile extends ASMAbstractServiceProfile {
	/**
	 * Type of the new local that holds the Parameter built from the method's arguments.
	 */
	private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));
	
	private final String serviceName;
	private final String targetClass;
	private final String insertStart;
	private final String insertEnd;
	private final String rejectMethodName;
	private final boolean isProfileMethod;
	
	public static class Builder implements IBuilder {
		private String serviceName;
		private String targetClass;
		private String insertStart;
		private String insertEnd;
		private String rejectMethodName;
		private boolean isProfileMethod;
		
		public Builder(String serviceName, BCI_TYPE type) {
			this.serviceName = serviceName;
			this.targetClass = type.getClassName();
			this.insertStart = type.getInsertStart();
			this.insertEnd = type.getInsertEnd();
			// True only when the hook class name equals ProfileMethod's fully qualified name; this
			// drops the two ntype operands from the start hook call.
			isProfileMethod = isProfileMethodClass(targetClass);
		}

		/**
		 * Optional; when it is never called, rejectMethodName stays null and no early-return check
		 * is emitted.
		 */
		public Builder rejectMethod(String methodName) {
			rejectMethodName = methodName;
			return this;
		}

		public ASMServiceProfile build() {
			return new ASMServiceProfile(this);
		}
		
		private boolean isProfileMethodClass(String targetClass) {
			return ProfileMethod.class.getName().equals(targetClass);
		}
	}

	private ASMServiceProfile(Builder builder) {
		this.serviceName = builder.serviceName;
		this.targetClass = builder.targetClass;
		this.insertStart = builder.insertStart;
		this.insertEnd = builder.insertEnd;
		this.rejectMethodName = builder.rejectMethodName;
		this.isProfileMethod = builder.isProfileMethod;
	}

	/**
	 * Each injected local name is a letter prefix plus serviceName, so the names differ per
	 * service; serviceName "Svc" gives "_bSvc_".
	 */
	private String parameterLocalName() {
		return "_b" + serviceName + "_";
	}

	private String resultLocalName() {
		return "_c" + serviceName + "_";
	}

	private String tryLocalName() {
		return "_d" + serviceName + "_";
	}

	private String returnLocalName() {
		return "_e" + serviceName + "_";
	}

	private String catchLocalName() {
		return "_f" + serviceName + "_";
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(cw.getClassName(), mw.method);
	}

	private boolean instrumentMethod(String className, final MethodNode method) {
		// Methods rejected by checkTargetWithInner are left untouched, and false is returned.
		if (!ASMUtil.checkTargetWithInner(method)) return false;

		LabelNode tryLabel = new LabelNode();
		LabelNode endLabel = new LabelNode();

		// Both new locals are scoped from tryLabel to endLabel, and those labels are only placed
		// into the code at the end of this method.
		final LocalVariableNode parameterLocal = ASMUtil.addNewLocalVariable(method, parameterLocalName(), parameterType, tryLabel, endLabel);
		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(method, resultLocalName(), Type.getType(Object.class), tryLabel, endLabel);
		final Type returnType = Type.getReturnType(method.desc);

		// Return hooks are inserted before the entry code exists, so the early return emitted for
		// a rejected call does not get an end hook.
		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
            public InsnList create() {
                return createExceptionHook(method, returnType, resultLocal.index, tryLabel, endLabel);
            }
        });

        // The handler passes null as the return value, the start hook's result and the caught
        // throwable, in the fixed (Object,Object,Throwable) order.
        ASMUtil.wrapTryCatchThrowableAndPropagate(method, tryLocalName(), catchLocalName(), new CatchBlockInstructionFactory() {
            public InsnList create(LocalVariableNode thLocal) {
            	InsnList output = new InsnList();
                output.add(ASMUtil.createACONST_NULL());
                output.add(ASMUtil.createALOAD(resultLocal.index));
                output.add(ASMUtil.createALOAD(thLocal.index));
                output.add(ASMUtil.createINVOKESTATIC(targetClass, insertEnd, "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V"));
                return output;
            }
        });

        // Each insertBefore prepends, so the final head reads tryLabel, entry hook, exitLabel,
        // then the original body; jumping to exitLabel skips only the early return.
        LabelNode exitLabel = new LabelNode();
        ASMUtil.insertBefore(method.instructions, exitLabel);
        ASMUtil.insertBefore(method.instructions, createEntryHook(className, method, resultLocal, exitLabel, returnType, parameterLocal));
        ASMUtil.insertBefore(method.instructions, tryLabel);
        // Appended last so the scope of the new locals covers the whole body.
        method.instructions.add(endLabel);

        return true;
    }

	private InsnList createEntryHook(String className, MethodNode method, LocalVariableNode resultLocal, LabelNode exitLabel,
    		Type returnType, LocalVariableNode parameterLocal) {
        StringBuilder sig = new StringBuilder();
        sig.append(className);
        sig.append(".");
        sig.append(method.name);
        sig.append(method.desc);

        InsnList output = new InsnList();
        // The operand order here must match whichever of the two descriptors is chosen below.
        output.add(ASMUtil.createPushNode(HashUtil.hash(sig.toString())));
        output.add(ASMUtil.createPushNode(sig.toString()));
        if (!isProfileMethod) {
        	String ntypeStr = HookingUtil.makeNTypeStr(ConfigCache.getValue("profile_service_ntype"), className, method);
        	output.add(ASMUtil.createPushNode(HashUtil.hash(ntypeStr)));
        	output.add(ASMUtil.createPushNode(ntypeStr));
		}
        // Supplies the Parameter operand that both start descriptors expect last.
        ASMCommon.pushParameterObject(output, method, parameterLocal, null);
        output.add(ASMUtil.createINVOKESTATIC(targetClass, insertStart,
        		isProfileMethod ? 
        		"(ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;" : 
        		"(ILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;"));
        // Kept in a local because the reject check, both end hook calls and the early return all
        // read it.
        output.add(new VarInsnNode(Opcodes.ASTORE, resultLocal.index));

        // Calls rejectMethod(result) and compares it with 0: a false result jumps to exitLabel and
        // runs the body, and any other value falls through to emitReturn and leaves the method
        // early.
        if (rejectMethodName != null) {
        	output.add(ASMUtil.createALOAD(resultLocal.index));
            output.add(ASMUtil.createINVOKESTATIC(targetClass, rejectMethodName, "(Ljava/lang/Object;)Z"));
            output.add(new InsnNode(Opcodes.ICONST_0));
            output.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, exitLabel));
            super.emitReturn(output, returnType, resultLocal.index, targetClass);
        }

        return output;
    }

    private InsnList createExceptionHook(MethodNode method, Type returnType, int resultIdx, LabelNode tryLabel,
    		LabelNode endLabel) {
        InsnList output = new InsnList();
        // Leaves the value being returned on the stack as the first Object operand of the end
        // hook.
        ASMCommon.pushBoxedReturnValue(output, method, returnType, null, returnLocalName(), tryLabel, endLabel);
        output.add(ASMUtil.createALOAD(resultIdx));
        output.add(ASMUtil.createACONST_NULL());
        output.add(ASMUtil.createINVOKESTATIC(targetClass, insertEnd, "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V"));
        return output;
    }
}
