/*
 * Static helpers for tree-based instrumentation: parse a class into a ClassWrapper, decide which
 * methods may be changed, add locals and fields, splice instruction lists at the start, before
 * returns or into a catch-all, and write the class back. Patches use them in order: reserve locals
 * with addNewLocalVariable, build hook calls from the create* factories, splice them into the
 * method's InsnList, then serialize with toBytes, which recomputes frames or maxima because the
 * edits change stack and locals. Slots follow the descriptor, where long and double take two and
 * an instance method's slot 0 is this.
 */
package aries.control.bci.asm.util;

import java.util.ArrayList;
import java.util.List;

import aries.control.bci.pointcut.TryCatchWrapperSelector;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.ClassWriterWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.AnnotationNode;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.FieldInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InnerClassNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.IntInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LdcInsnNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TypeInsnNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

/**
 * Helpers of the byte code instrumentation. Class names given to the create*
 * methods are in dotted form (a.b.C); they are written as internal names.
 */
public final class ASMUtil {

	/**
	 * Frames are read expanded, listing full stack and locals each time; toBytes later recomputes
	 * them after the edits.
	 */
	private static final int EXPAND_FRAMES = ClassReader.EXPAND_FRAMES;

	private ASMUtil() {
	}

	// ---- parse / write

	public static ClassWrapper parse(byte[] b) {
		ClassWrapper cw = new ClassWrapper();
		// The wrapper is the visitor the reader fills, and it then holds the whole class for
		// editing.
		new ClassReader(b).accept(cw, EXPAND_FRAMES);
		return cw;
	}

	/** Writes with frames computed (class version 50 and later) and max stack/locals. */
	public static byte[] toBytes(ClassWrapper cw) {
		return toBytes(cw, true, true);
	}

	public static byte[] toBytes(ClassWrapper cw, boolean computeFrames) {
		return toBytes(cw, computeFrames, true);
	}

	/**
	 * Frames can only be computed for class version 50 and later (older code
	 * may use JSR/RET); there only the max stack and locals are computed.
	 */
	public static byte[] toBytes(ClassWrapper cw, boolean computeFrames, boolean computeMaxs) {
		int flags = 0;
		// The low 16 bits of version hold the major version, and V1_6 is major 50. A major 49
		// class asked for frames gets COMPUTE_MAXS instead; with both flags false, flags stays 0
		// and nothing is recomputed.
		if (computeFrames && (cw.version & 0xFFFF) >= Opcodes.V1_6) {
			flags = ClassWriter.COMPUTE_FRAMES;
		} else if (computeMaxs || computeFrames) {
			flags = ClassWriter.COMPUTE_MAXS;
		}
		ClassWriter writer = new ClassWriterWrapper(cw, flags);
		cw.accept(writer);
		return writer.toByteArray();
	}

	// ---- names

	public static String convertForAgent(String internalName) {
		// Internal to dotted form: java/lang/String becomes java.lang.String.
		return internalName.replace('/', '.');
	}

	public static String toClassDesc(String className) {
		// a.b.C becomes La/b/C;.
		return "L" + internalName(className) + ";";
	}

	private static String internalName(String className) {
		return className.replace('.', '/');
	}

	public static Type getType(ClassWrapper cw) {
		// cw.name is already an internal name, so getObjectType takes it as is.
		return Type.getObjectType(cw.name);
	}

	public static String getSignature(MethodNode mn) {
		return mn.desc;
	}

	/** True when the first two parameters are a servlet request and response. */
	public static boolean isHttp(String desc) {
		Type[] args = Type.getArgumentTypes(desc);
		if (args.length < 2) {
			return false;
		}
		String req = args[0].getDescriptor();
		String res = args[1].getDescriptor();
		// Only these exact descriptors match; a parameter declared as any other type, including a
		// subtype, is not recognized.
		return ("Ljavax/servlet/http/HttpServletRequest;".equals(req) || "Ljavax/servlet/ServletRequest;".equals(req))
				&& ("Ljavax/servlet/http/HttpServletResponse;".equals(res) || "Ljavax/servlet/ServletResponse;".equals(res));
	}

	public static String[] getAllInterfaceNames(ClassWrapper cw) {
		return cw.getAllInterfaceNames();
	}

	/** The dotted names of the class's annotations, or null when it has none. */
	public static String[] getAnnotations(ClassWrapper cw) {
		// Visible annotations come first, then invisible ones; a desc such as Lp/A; becomes p.A.
		List names = new ArrayList();
		addAnnotations(names, cw.visibleAnnotations);
		addAnnotations(names, cw.invisibleAnnotations);
		if (names.isEmpty()) {
			// null, not an empty array, signals no annotations, so callers must check for it.
			return null;
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static void addAnnotations(List names, List annotations) {
		if (annotations == null) {
			return;
		}
		for (int i = 0; i < annotations.size(); i++) {
			names.add(Type.getType(((AnnotationNode) annotations.get(i)).desc).getClassName());
		}
	}

	// ---- access

	public static boolean isStatic(int access) {
		return (access & Opcodes.ACC_STATIC) != 0;
	}

	public static boolean isStatic(MethodNode mn) {
		return isStatic(mn.access);
	}

	public static boolean isPublic(int access) {
		return (access & Opcodes.ACC_PUBLIC) != 0;
	}

	public static boolean isPublic(FieldNode fn) {
		return isPublic(fn.access);
	}

	public static boolean isPublic(MethodNode mn) {
		return isPublic(mn.access);
	}

	public static boolean isPublic(ClassNode cn) {
		return isPublic(cn.access);
	}

	public static boolean isPublic(InnerClassNode icn) {
		return isPublic(icn.access);
	}

	public static boolean isAbstract(MethodNode mn) {
		return (mn.access & Opcodes.ACC_ABSTRACT) != 0;
	}

	public static boolean isNative(MethodNode mn) {
		return (mn.access & Opcodes.ACC_NATIVE) != 0;
	}

	public static boolean containsAccess(MethodNode mn, int flag) {
		// True when any bit of flag is set, not all: ACC_PUBLIC | ACC_STATIC matches a public
		// instance method.
		return (mn.access & flag) != 0;
	}

	// ---- target checks

	/** A method with code, not a constructor or class initializer. */
	public static boolean checkTarget(MethodNode mn) {
		// The leading '<' excludes both <init> and <clinit>.
		return hasCode(mn) && !mn.name.startsWith("<");
	}

	/** A method with code; constructors included. */
	public static boolean checkTargetWithInner(MethodNode mn) {
		return hasCode(mn) && !"<clinit>".equals(mn.name);
	}

	/** As checkTargetWithInner, and not static (the hook loads this). */
	public static boolean checkTargetAndStaticWithInner(MethodNode mn) {
		return checkTargetWithInner(mn) && !isStatic(mn);
	}

	/** As checkTargetWithInner, and not static (the lookup loads this). */
	public static boolean checkTargetWithLookup(MethodNode mn) {
		return checkTargetWithInner(mn) && !isStatic(mn);
	}

	private static boolean hasCode(MethodNode mn) {
		// An empty instruction list is refused along with abstract and native methods, so a method
		// without a body never gets hooks.
		return !isAbstract(mn) && !isNative(mn) && mn.instructions != null && mn.instructions.size() > 0;
	}

	// ---- fields

	/** The field of that name; added as a public Object field when missing. */
	public static FieldNode ensureField(ClassWrapper cw, String name) {
		// The lookup is by name only, so an existing field of any type is returned; the null
		// default makes a miss trigger the add.
		FieldNode fn = findField(cw, name, null);
		if (fn == null) {
			fn = createPublicObjectField(name);
			// The new public transient Object field is appended to the class's field list.
			cw.fields.add(fn);
		}
		return fn;
	}

	/** The field of that name, or dflt (not added) when missing. */
	public static FieldNode findField(ClassWrapper cw, String name, FieldNode dflt) {
		for (int i = 0; i < cw.fields.size(); i++) {
			FieldNode fn = (FieldNode) cw.fields.get(i);
			if (fn.name.equals(name)) {
				return fn;
			}
		}
		return dflt;
	}

	public static FieldNode createPublicObjectField(String name) {
		return createField(Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT, Type.getType(Object.class), name);
	}

	public static FieldNode createField(int access, Type type, String name) {
		// No generic signature and no constant value are set.
		return new FieldNode(Opcodes.ASM9, access, name, type.getDescriptor(), null, null);
	}

	// ---- locals and arguments

	/**
	 * A new local in the next free slot. The labels only mark its scope; the
	 * local is not written to the LocalVariableTable.
	 */
	public static LocalVariableNode addNewLocalVariable(MethodNode mn, String name, Type type, LabelNode start,
			LabelNode end) {
		// The slot lies past both maxLocals and the parameters, in case maxLocals is below the
		// parameter size. Example: an instance method (String, long) needs 1+1+2 = 4 slots; with
		// maxLocals 6 the new Object local gets slot 6 and maxLocals becomes 7, so the next call
		// gets 7.
		int index = Math.max(mn.maxLocals, argumentsSize(mn));
		// Raising maxLocals reserves the slot; a long or double reserves two.
		mn.maxLocals = index + type.getSize();
		return new LocalVariableNode(name, type.getDescriptor(), null, start, end, index);
	}

	private static int argumentsSize(MethodNode mn) {
		int size = isStatic(mn) ? 0 : 1;
		Type[] args = Type.getArgumentTypes(mn.desc);
		for (int i = 0; i < args.length; i++) {
			size += args[i].getSize();
		}
		return size;
	}

	/** The local slot of argument position pos; position 0 is this for instance methods. */
	public static int getArgumentIndex(MethodNode mn, int pos) {
		// Static methods shift pos by one, so their pos 0 is the first argument. Example: static
		// m(long, int) gives indices [-1, 0, 2], and pos 1 returns 2.
		return getFixedArgumentIndices(mn)[isStatic(mn) ? pos + 1 : pos];
	}

	/** [0] is 0 (this), or -1 for a static method; [i] is the slot of argument i (from 1). */
	public static int[] getFixedArgumentIndices(MethodNode mn) {
		Type[] args = Type.getArgumentTypes(mn.desc);
		int[] indices = new int[args.length + 1];
		int slot;
		if (isStatic(mn)) {
			// -1 marks that a static method has no this.
			indices[0] = -1;
			slot = 0;
		} else {
			indices[0] = 0;
			slot = 1;
		}
		for (int i = 0; i < args.length; i++) {
			indices[i + 1] = slot;
			// long and double advance the slot by two.
			slot += args[i].getSize();
		}
		return indices;
	}

	/** The slot of the first argument of that descriptor, or -1. */
	public static int findFirstArgumentTypes(MethodNode mn, String typeDesc) {
		Type[] args = Type.getArgumentTypes(mn.desc);
		int[] indices = getFixedArgumentIndices(mn);
		for (int i = 0; i < args.length; i++) {
			// Exact descriptor equality: for instance (int, String) and Ljava/lang/String; the
			// indices are [0, 1, 2] and 2 is returned.
			if (args[i].getDescriptor().equals(typeDesc)) {
				return indices[i + 1];
			}
		}
		return -1;
	}

	public static int descriptionToOpcode(String desc) {
		// Type.getOpcode turns ILOAD into the load for that type: J gives LLOAD, any object or
		// array gives ALOAD.
		return Type.getType(desc).getOpcode(Opcodes.ILOAD);
	}

	public static int returnToOpcode(MethodNode mn) {
		// Likewise for returns: ()V gives RETURN and ()D gives DRETURN.
		return Type.getReturnType(mn.desc).getOpcode(Opcodes.IRETURN);
	}

	// ---- instruction list edits

	/** Inserts at the start of the method. */
	public static void insertBefore(InsnList list, AbstractInsnNode node) {
		// InsnList.insert prepends, so of two successive calls the later one's code runs first.
		list.insert(node);
	}

	/** Inserts at the start of the method. */
	public static void insertBefore(InsnList list, InsnList nodes) {
		list.insert(nodes);
	}

	/** Inserts a new factory.create() before every return instruction. */
	public static void insertBeforeAllReturnInstrument(InsnList list, InstructionFactory factory) {
		// The array is a snapshot, so returns inside inserted code are not scanned again. create()
		// is called once per return because ASM moves a list's nodes into the target, emptying it,
		// and a node can sit in only one list. Exits by throw get nothing here.
		AbstractInsnNode[] nodes = list.toArray();
		for (int i = 0; i < nodes.length; i++) {
			if (isReturnNode(nodes[i])) {
				list.insertBefore(nodes[i], factory.create());
			}
		}
	}

	public static boolean isReturnNode(AbstractInsnNode node) {
		int op = node.getOpcode();
		// IRETURN through RETURN are the six contiguous return opcodes; labels, line numbers and
		// frames report -1 and never match.
		return op >= Opcodes.IRETURN && op <= Opcodes.RETURN;
	}

	/**
	 * Wraps the whole method body in a catch of Throwable that runs the
	 * factory's code and rethrows.
	 */
	public static void wrapTryCatchThrowableAndPropagate(MethodNode mn, String throwableLocalName,
			String auxLocalName, CatchBlockInstructionFactory factory) {
		// The Throwable local is reserved here with fresh scope labels before the selector builds
		// the catch block around the factory's code.
		LocalVariableNode throwable = addNewLocalVariable(mn, throwableLocalName, Type.getType(Throwable.class),
				new LabelNode(), new LabelNode());
		TryCatchWrapperSelector.getInstance().wrapThrowableAndPropagate(mn, throwable, auxLocalName, factory);
	}

	// ---- instruction factories

	public static VarInsnNode createALOAD(int index) {
		// Each factory builds a new node, so every result can be added to exactly one list.
		return new VarInsnNode(Opcodes.ALOAD, index);
	}

	public static VarInsnNode createALOAD(LocalVariableNode lv) {
		return createALOAD(lv.index);
	}

	public static VarInsnNode createASTORE(int index) {
		return new VarInsnNode(Opcodes.ASTORE, index);
	}

	public static VarInsnNode createASTORE(LocalVariableNode lv) {
		return createASTORE(lv.index);
	}

	public static VarInsnNode createILOAD(int index) {
		return new VarInsnNode(Opcodes.ILOAD, index);
	}

	public static VarInsnNode createILOAD(LocalVariableNode lv) {
		return createILOAD(lv.index);
	}

	public static VarInsnNode createISTORE(LocalVariableNode lv) {
		return new VarInsnNode(Opcodes.ISTORE, lv.index);
	}

	public static VarInsnNode createLLOAD(int index) {
		return new VarInsnNode(Opcodes.LLOAD, index);
	}

	public static VarInsnNode createLLOAD(LocalVariableNode lv) {
		return createLLOAD(lv.index);
	}

	public static VarInsnNode createLSTORE(LocalVariableNode lv) {
		return new VarInsnNode(Opcodes.LSTORE, lv.index);
	}

	public static VarInsnNode createFLOAD(int index) {
		return new VarInsnNode(Opcodes.FLOAD, index);
	}

	public static VarInsnNode createFLOAD(LocalVariableNode lv) {
		return createFLOAD(lv.index);
	}

	public static VarInsnNode createFSTORE(LocalVariableNode lv) {
		return new VarInsnNode(Opcodes.FSTORE, lv.index);
	}

	public static VarInsnNode createDLOAD(int index) {
		return new VarInsnNode(Opcodes.DLOAD, index);
	}

	public static VarInsnNode createDLOAD(LocalVariableNode lv) {
		return createDLOAD(lv.index);
	}

	public static VarInsnNode createDSTORE(LocalVariableNode lv) {
		return new VarInsnNode(Opcodes.DSTORE, lv.index);
	}

	public static InsnNode createACONST_NULL() {
		return new InsnNode(Opcodes.ACONST_NULL);
	}

	public static InsnNode createATHROW() {
		return new InsnNode(Opcodes.ATHROW);
	}

	public static InsnNode createRETURN() {
		return new InsnNode(Opcodes.RETURN);
	}

	public static InsnNode createIRETURN() {
		return new InsnNode(Opcodes.IRETURN);
	}

	public static InsnNode createLRETURN() {
		return new InsnNode(Opcodes.LRETURN);
	}

	public static InsnNode createFRETURN() {
		return new InsnNode(Opcodes.FRETURN);
	}

	public static InsnNode createDRETURN() {
		return new InsnNode(Opcodes.DRETURN);
	}

	public static InsnNode createARETURN() {
		return new InsnNode(Opcodes.ARETURN);
	}

	public static InsnNode createI2B() {
		return new InsnNode(Opcodes.I2B);
	}

	public static InsnNode createI2C() {
		return new InsnNode(Opcodes.I2C);
	}

	public static InsnNode createI2S() {
		return new InsnNode(Opcodes.I2S);
	}

	public static InsnNode createI2F() {
		return new InsnNode(Opcodes.I2F);
	}

	public static InsnNode createI2L() {
		return new InsnNode(Opcodes.I2L);
	}

	public static InsnNode createI2D() {
		return new InsnNode(Opcodes.I2D);
	}

	/** The shortest instruction that pushes the int value. */
	public static AbstractInsnNode createPushNode(int value) {
		if (value >= -1 && value <= 5) {
			// ICONST_M1 directly precedes ICONST_0, so ICONST_0 + value also covers -1; 3 gives
			// ICONST_3.
			return new InsnNode(Opcodes.ICONST_0 + value);
		}
		if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
			// 100 gives BIPUSH 100; 1000 fails here and gives SIPUSH; 100000 falls through to LDC.
			return new IntInsnNode(Opcodes.BIPUSH, value);
		}
		if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
			return new IntInsnNode(Opcodes.SIPUSH, value);
		}
		return new LdcInsnNode(Integer.valueOf(value));
	}

	public static AbstractInsnNode createPushNode(String value) {
		if (value == null) {
			// A null string becomes a null reference, since LDC cannot take null.
			return createACONST_NULL();
		}
		return new LdcInsnNode(value);
	}

	public static MethodInsnNode createINVOKESTATIC(String owner, String name, String desc) {
		return createMethodInsn(Opcodes.INVOKESTATIC, owner, name, desc);
	}

	public static MethodInsnNode createINVOKEVIRTUAL(String owner, String name, String desc) {
		return createMethodInsn(Opcodes.INVOKEVIRTUAL, owner, name, desc);
	}

	public static MethodInsnNode createMethodInsn(int opcode, String owner, String name, String desc) {
		// The owner is converted from dotted to internal form; the interface flag is always false.
		return new MethodInsnNode(opcode, internalName(owner), name, desc, false);
	}

	public static TypeInsnNode createNewNode(String className) {
		// The dotted class name is converted to internal form.
		return new TypeInsnNode(Opcodes.NEW, internalName(className));
	}

	public static TypeInsnNode createCHECKCAST(Type type) {
		// Type already yields the internal name, so no conversion is needed.
		return new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName());
	}

	public static FieldInsnNode createGETFIELD(ClassWrapper cw, FieldNode fn) {
		// The owner is the instrumented class itself.
		return createGETFIELD(getType(cw), fn);
	}

	public static FieldInsnNode createGETFIELD(Type owner, FieldNode fn) {
		return new FieldInsnNode(Opcodes.GETFIELD, owner.getInternalName(), fn.name, fn.desc);
	}

	public static FieldInsnNode createPUTFIELD(Type owner, FieldNode fn) {
		return new FieldInsnNode(Opcodes.PUTFIELD, owner.getInternalName(), fn.name, fn.desc);
	}

	public static FieldInsnNode createPUTSTATIC(Type owner, String name, String desc) {
		// Name and desc are given directly, with no FieldNode needed.
		return new FieldInsnNode(Opcodes.PUTSTATIC, owner.getInternalName(), name, desc);
	}
}
