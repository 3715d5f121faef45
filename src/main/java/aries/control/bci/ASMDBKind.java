/*
 * Inserts, at the start of each accepted method, a call to a configured static method that
 * receives a byte call type looked up by the instrumented class's name. The lookup goes through
 * ASMCommon.getDbCallType, so a class registered with putDBCallType gets its stored value and any
 * other class gets 21.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMDBKind extends AbstractPatch implements Patch {
	private final String targetClass;
	private final String targetMethod;
	private final String targetDesc;

	public static class Builder implements IBuilder {
		private String className;
		private String methodName;
		private String methodDesc;

		public Builder( BCI_TYPE param ) {
			className = param.getClassName();
			methodName = param.getInsertStart();
			methodDesc = param.getInsertStartSignature();
		}

		@Override
		public ASMDBKind build() {
			return new ASMDBKind( this );
		}
	}

	private ASMDBKind( Builder builder ) {
		super();
		this.targetClass = builder.className;
		this.targetMethod = builder.methodName;
		this.targetDesc = builder.methodDesc;
	}

	@Override
	public boolean patch( final ClassWrapper classWrapper, MethodWrapper methodWrapper ) {
		return insertCallToMethod( classWrapper, methodWrapper.method );
	}

	/**
	 * Returns false and leaves the method unchanged when the target check rejects it.
	 */
	private boolean insertCallToMethod( ClassWrapper classWrapper, MethodNode methodNode ) {
		if ( !ASMUtil.checkTargetWithInner( methodNode ) ) {
			return false;
		} else {
			// create labels
			final LabelNode start = new LabelNode();
			final LabelNode end = new LabelNode();

			ASMUtil.insertBefore( methodNode.instructions, createCallInsns( classWrapper.getClassName() ) );
			// Both inserts go at the head of the list, so start ends up ahead of the call just
			// inserted; end is appended after the last instruction.
			ASMUtil.insertBefore( methodNode.instructions, start );
			methodNode.instructions.add( end );
		}

		return true;
	}

	private InsnList createCallInsns( String targetDbName ) {
		InsnList il = new InsnList();

		// The pushed value is the only argument, so the configured descriptor has to take exactly
		// one int-sized parameter.
		il.add( ASMUtil.createPushNode( ASMCommon.getDbCallType( targetDbName ) ) );

		il.add( ASMUtil.createINVOKESTATIC( targetClass, targetMethod, targetDesc ) );

		return il;
	}
}
