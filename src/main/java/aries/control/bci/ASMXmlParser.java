/*
 * Instruments every method named parse in a class so that a static start hook runs on entry with
 * this and the first argument, and a static end hook runs on every exit with this, the start
 * hook's result and a Throwable. The start result is kept in a new local shared by two exit paths:
 * code placed before each return passes null, and the catch block built by
 * wrapTryCatchThrowableAndPropagate passes the caught Throwable. Hook names and signatures come
 * from the BCI_TYPE given to the Builder.
 */
package aries.control.bci;

import java.util.List;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * DocumentBuilder.parse / SAXParser.parse: the start hook gets the parser and
 * the input (first argument) and returns a message; the end hook gets the
 * parser, that message and the Throwable (null on return).
 */
public class ASMXmlParser extends AbstractPatch implements Patch {

	/**
	 * Only the name is matched, so every overload of parse is instrumented whatever its
	 * parameters.
	 */
	private static final String PARSE = "parse";

	private final String prefix;
	private final String hookClass;
	private final String startMethod;
	private final String startSignature;
	private final String endMethod;
	private final String endSignature;

	public static class Builder implements IBuilder {
		private String prefix;
		private String hookClass;
		private String startMethod;
		private String startSignature;
		private String endMethod;
		private String endSignature;

		public Builder(String prefix, BCI_TYPE type) {
			this.prefix = prefix;
			this.hookClass = type.getClassName();
			this.startMethod = type.getInsertStart();
			this.startSignature = type.getInsertStartSignature();
			this.endMethod = type.getInsertEnd();
			this.endSignature = type.getInsertEndSignature();
		}

		public ASMXmlParser build() {
			return new ASMXmlParser(this);
		}
	}

	private ASMXmlParser(Builder b) {
		this.prefix = b.prefix;
		this.hookClass = b.hookClass;
		this.startMethod = b.startMethod;
		this.startSignature = b.startSignature;
		this.endMethod = b.endMethod;
		this.endSignature = b.endSignature;
	}

	private String messageLocalName() {
		// prefix goes into each local name, so patches built with different prefixes use different
		// names.
		return "_b" + prefix + "_";
	}

	private String throwableLocalName() {
		// Given to the wrapper as the Throwable local's name; the next one is passed as its aux
		// name.
		return "_c" + prefix + "_";
	}

	private String auxLocalName() {
		return "_d" + prefix + "_";
	}

	@Override
	public byte[] patch(byte[] classfileBuffer) {
		ClassWrapper cw = ASMUtil.parse(classfileBuffer);
		// Each per-method result is ignored, and the class is written back with frames computed
		// even when no method changed.
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			if (PARSE.equals(mw.method.name)) {
				patch(cw, mw);
			}
		}
		return ASMUtil.toBytes(cw);
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(mw.method);
	}

	private boolean instrumentMethod(MethodNode method) {
		// Static or code-less methods are skipped because both hooks load slot 0 as this.
		if (!ASMUtil.checkTargetAndStaticWithInner(method)) {
			return false;
		}
		final LabelNode start = new LabelNode();
		final LabelNode end = new LabelNode();
		final LocalVariableNode message = ASMUtil.addNewLocalVariable(method, messageLocalName(),
				Type.getType(Object.class), start, end);

		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
			public InsnList create() {
				return createEndCall(message, null);
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, throwableLocalName(), auxLocalName(),
				new CatchBlockInstructionFactory() {
					public InsnList create(LocalVariableNode throwable) {
						return createEndCall(message, throwable);
					}
				});

		// Inserted at the top after the exit code, so the start label, prepended next, ends up
		// ahead of the start call and opens the message local's scope.
		ASMUtil.insertBefore(method.instructions, createStartCall(method, message));
		ASMUtil.insertBefore(method.instructions, start);
		method.instructions.add(end);
		return true;
	}

	private InsnList createStartCall(MethodNode method, LocalVariableNode message) {
		InsnList il = new InsnList();
		il.add(ASMUtil.createALOAD(0));
		Type[] args = Type.getArgumentTypes(method.desc);
		// Only a reference first argument is passed: ARRAY and OBJECT sort at or above ARRAY, so
		// parse(InputStream) loads slot 1, the slot after this, while parse() or an int first
		// parameter pushes null.
		if (args.length > 0 && args[0].getSize() == 1 && args[0].getSort() >= Type.ARRAY) {
			il.add(ASMUtil.createALOAD(1));
		} else {
			il.add(ASMUtil.createACONST_NULL());
		}
		il.add(ASMUtil.createINVOKESTATIC(hookClass, startMethod, startSignature));
		il.add(ASMUtil.createASTORE(message));
		return il;
	}

	private InsnList createEndCall(LocalVariableNode message, LocalVariableNode throwable) {
		InsnList il = new InsnList();
		// The end signature must take these three references and return void, or the method's
		// return value would no longer be on top for the following return.
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createALOAD(message));
		if (throwable == null) {
			il.add(ASMUtil.createACONST_NULL());
		} else {
			il.add(ASMUtil.createALOAD(throwable));
		}
		il.add(ASMUtil.createINVOKESTATIC(hookClass, endMethod, endSignature));
		return il;
	}
}
