/*
 * Injects a call to a static start hook at the head of a method and a call to a static end hook
 * before each of its returns. Both hooks receive local slot 0, which is the receiver in an
 * instance method. The Builder copies the hook class, the hook method names and their descriptors
 * from a BCI_TYPE. The start hook also gets the hash and text of a "class.name+descriptor"
 * signature, and the hash and text of an ntype string built from the "profile_externalcall_ntype"
 * setting.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class ASMRmiSendGuid extends AbstractPatch implements Patch {
	private final String targetClass;
	private final String insertStart;
	private final String insertStartDesc;
	private final String insertEnd;
	private final String insertEndDesc;
	
	public static class Builder implements IBuilder {
		private String targetClass;
		private String insertStart;
		private String insertStartDesc;
		private String insertEnd;
		private String insertEndDesc;
		
		public Builder(BCI_TYPE type) {
			targetClass = type.getClassName();
			insertStart = type.getInsertStart();
			insertStartDesc = type.getInsertStartSignature();
			insertEnd = type.getInsertEnd();
			insertEndDesc = type.getInsertEndSignature();
		}

		public ASMRmiSendGuid build() {
			return new ASMRmiSendGuid(this);
		}
	}

	private ASMRmiSendGuid(Builder builder) {
		this.targetClass = builder.targetClass;
		this.insertStart = builder.insertStart;
		this.insertStartDesc = builder.insertStartDesc;
		this.insertEnd = builder.insertEnd;
		this.insertEndDesc = builder.insertEndDesc;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		// The result of instrumentMethod is ignored, so every call reports success.
		instrumentMethod(cw, mw.method);
		return true;
	}

	private MethodNode instrumentMethod(ClassWrapper cw, final MethodNode method) {
        // The factory is called once per return instruction, so each return gets its own InsnList;
        // a single list of nodes cannot be spliced into several places.
        ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
            public InsnList create() {
                return createEndHook();
            }
        });

        // Prepended after the return hooks are placed, so the start hook sits at the method head
        // and is not treated as one of the return sites.
        ASMUtil.insertBefore(method.instructions, createStartHook(cw, method));

        return method;
    }

    private InsnList createEndHook() {
        InsnList output = new InsnList();
        
        output.add(ASMUtil.createALOAD(0));
        
        // insertEndDesc must take exactly the one reference pushed above.
        output.add(ASMUtil.createINVOKESTATIC(targetClass, insertEnd, insertEndDesc));

        return output;
    }

    private InsnList createStartHook(ClassWrapper cw, MethodNode method) {
        // For class "Foo" and method "send" with descriptor "()V", the signature reads
        // "Foo.send()V".
        StringBuilder sig = new StringBuilder();
        sig.append(cw.getClassName());
        sig.append(".");
        sig.append(method.name);
        sig.append(method.desc);
        
        String ntypeStr = HookingUtil.makeNTypeStr(ConfigCache.getValue("profile_externalcall_ntype"), cw.getClassName(), method);
        
        InsnList output = new InsnList();
        // The push order (receiver, signature hash, signature, ntype hash, ntype) must match
        // insertStartDesc.
        output.add(ASMUtil.createALOAD(0));
        output.add(ASMUtil.createPushNode(HashUtil.hash(sig.toString())));
        output.add(ASMUtil.createPushNode(sig.toString()));
        output.add(ASMUtil.createPushNode(HashUtil.hash(ntypeStr)));
        output.add(ASMUtil.createPushNode(ntypeStr));
        output.add(ASMUtil.createINVOKESTATIC(targetClass, insertStart, insertStartDesc));
        return output;
    }
}
