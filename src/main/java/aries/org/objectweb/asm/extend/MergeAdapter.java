/*
 * Merges a source class node into the class being visited while emitting a companion class into
 * the wrapped visitor cv. Events for the visited class go to this wrapper, and the companion class
 * gets the source node's name with a suffix plus its signature, superclass and interfaces. When
 * the class ends, source fields are copied into the visited class and each eligible public
 * instance method gets a companion body that forwards to the source type through an "inner" field.
 * visit must run before visitEnd, because patch relies on the name saved there.
 */
package aries.org.objectweb.asm.extend;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Label;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MergeAdapter extends ClassWrapper {

	/**
	 * Static, so every instance shares it; each constructor refills it, and the set drops the
	 * repeated names.
	 */
	private static HashSet objectMethodNames = new HashSet();

	private ClassNode sourceNode;

	private String originalName;

	/**
	 * cv must really be a ClassWrapper, since it is cast to one when methods are checked, swapped
	 * and forwarded.
	 */
	public MergeAdapter(ClassWrapper cv, ClassNode sourceNode) {
		this.cv = cv;
		this.sourceNode = sourceNode;
		collectObjectMethodNames();
	}

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		cv.visit(version, access - 1024 - 32, sourceNode.name + "JWP",
				sourceNode.signature, sourceNode.superName, (String[]) sourceNode.interfaces
						.toArray(new String[0]));

		// Kept so patch can remap references from the visited class's name to the source class's
		// name.
		originalName = name;
	}

	@Override
	public void visitSource(String source, String debug) {
		super.visitSource(source, debug);
		cv.visitSource(sourceNode.name + "JWP", debug);
	}

	@Override
	public void visitEnd() {
		// Fields are accepted into this wrapper, not into cv.
		for (FieldNode field : (List<FieldNode>)sourceNode.fields) {
			field.accept(this);
		}

		for (MethodNode method : (List<MethodNode>)sourceNode.methods) {
			patch(method);
		}

		// The constructor swap happens only when the source class extends something other than
		// java/lang/Object.
		if (!sourceNode.superName.equals("java/lang/Object")) {
			swapConstructors();
		}
		super.visitEnd();
	}

	/**
	 * Removes only the first constructor from cv's method list and only the first from
	 * sourceNode's list, which alters the source node in place.
	 */
	private void swapConstructors() {
		List methods = ((ClassWrapper) cv).methods;
		for (int i = 0; i < methods.size(); i++) {
			if (((MethodNode) methods.get(i)).name.equals("<init>")) {
				methods.remove(i);
				break;
			}
		}
		List sourceMethods = sourceNode.methods;
		for (int i = 0; i < sourceMethods.size(); i++) {
			MethodNode method = (MethodNode) sourceMethods.get(i);
			if (method.name.equals("<init>")) {
				sourceMethods.remove(i);
				generateConstructor(method);
				break;
			}
		}
	}

	/**
	 * A no-argument source constructor yields nothing; otherwise the first INVOKESPECIAL method
	 * instruction triggers the generated constructor.
	 */
	private void generateConstructor(MethodNode method) {
		if (method.desc.equals("()V"))
			return;

		Iterator instructions = method.instructions.iterator();
		while (instructions.hasNext()) {
			AbstractInsnNode node = (AbstractInsnNode) instructions.next();
			if (Opcodes.INVOKESPECIAL == node.getOpcode()) {
				if (node instanceof MethodInsnNode) {
					String desc = ((MethodInsnNode) node).desc;
					writeSuperConstructor(desc);
					break;
				}
			}
		}
	}

	/**
	 * Emits a public no-argument constructor that calls the source superclass's no-argument
	 * constructor.
	 */
	private void writeSuperConstructor(String desc) {
		MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		Label startLabel = new Label();
		Label endLabel = new Label();
		mv.visitCode();
		mv.visitLabel(startLabel);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, sourceNode.superName, "<init>", "()V",
				false);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitLabel(endLabel);
		mv.visitLocalVariable("this",
				"L" + sourceNode.name + "JWP" + ";", null, startLabel, endLabel,
				0);
		mv.visitEnd();
	}

	public void patch(MethodNode method) {
		if (!isRedirectable(method))
			return;

		// The exception list is copied into an array because visitMethod takes String[].
		String[] exceptions = new String[method.exceptions.size()];
		method.exceptions.toArray(exceptions);
		MethodVisitor mv = cv.visitMethod(method.access, method.name,
				method.desc, method.signature, exceptions);
		// Clears the node's label bindings so its body can be replayed through a new visitor.
		method.instructions.resetLabels();
		// The original body first runs through the remapper into mv.
		method.accept(new RemappingMethodWrapper(method.access, method.desc, mv,
				new WrapperRemapper(originalName, sourceNode.name)));

		// mv must be a MethodWrapper; its node's instructions, try-catch blocks and locals are
		// then wiped so only the forwarding code below remains.
		FieldNode field = ASMUtil.ensureField((ClassWrapper) sourceNode, "inner");
		((MethodWrapper) mv).method.instructions.clear();

		((MethodWrapper) mv).method.tryCatchBlocks = null;
		((MethodWrapper) mv).method.localVariables.clear();

		Label startLabel = new Label();
		Label endLabel = new Label();
		mv.visitCode();
		mv.visitLabel(startLabel);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, ASMUtil.getType((ClassWrapper) cv)
				.getInternalName(), field.name, field.desc);
		mv.visitTypeInsn(Opcodes.CHECKCAST, ASMUtil.getType((ClassWrapper) sourceNode)
				.getInternalName());
		List locals = method.localVariables;
		Type[] params = Type.getArgumentTypes(method.desc);

		// Slot 0 holds this; long and double take two slots, so for desc (JI)V the long loads from
		// slot 1 and the int from slot 3.
		int slot = 1;
		for (int i = 0; i < params.length; i++) {
			// getOpcode turns ILOAD into the load that fits the type, such as LLOAD or ALOAD.
			mv.visitVarInsn(params[i].getOpcode(Opcodes.ILOAD), slot);
			slot += params[i].getSize();
		}
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, sourceNode.name, method.name,
				method.desc, false);
		mv.visitInsn(ASMUtil.returnToOpcode(method));
		mv.visitLabel(endLabel);

		locals = method.localVariables;
		// Each local now spans the whole forwarding body, and the new node is also written back
		// into the source method.
		for (int i = 0; i < locals.size(); i++) {
			LocalVariableNode nd = (LocalVariableNode) locals.get(i);
			LocalVariableNode newNode = new LocalVariableNode(nd.name, nd.desc,
					nd.signature, new LabelNode(startLabel), new LabelNode(
							endLabel), nd.index);
			method.localVariables.set(i, newNode);
			mv.visitLocalVariable(newNode.name, newNode.desc, newNode.signature,
					startLabel, endLabel, newNode.index);
		}
		mv.visitEnd();
	}

	/**
	 * Any method that cv already has under the same name and descriptor is skipped, and so is any
	 * name held by one of Object's public methods, whatever its descriptor.
	 */
	private boolean isRedirectable(MethodNode method) {
		if (((ClassWrapper) cv).contains(method.name, method.desc))
			return false;
		if (objectMethodNames.contains(method.name))
			return false;
		if (method.name.contains("$"))
			return false;
		if (!ASMUtil.isPublic(method.access))
			return false;
		if (ASMUtil.isStatic(method.access))
			return false;
		if (method.name.startsWith("<"))
			return false;
		return true;
	}

	private void collectObjectMethodNames() {
		// getMethods returns only public methods, so Object's protected methods such as clone do
		// not block a name.
		Method[] methods = Object.class.getMethods();

		for (Method m : methods) {
			objectMethodNames.add(m.getName());
		}
	}
}
