/*
 * Rewrites Target with ASMUtil and points every added call at the static hooks of this class. Each
 * method that passes checkTarget gets an exit call before each return, a catch of Throwable that
 * calls caught and rethrows, and an enter call at its start. Before each test the calls list is
 * cleared and the rewritten bytes are defined in a child loader, so each test sees only its own
 * calls. read and define are public static helpers that the other bytecode tests here reuse. A
 * last test checks ASMUtil's local-slot arithmetic on bare MethodNodes.
 */
package aries.control.bci.asm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import aries.base.Hooking;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

/**
 * The entry hook, the hook before every return and the try/catch wrapping
 * that every profiling patch is built from: the rewritten class still returns
 * and throws as before, and frames are computed from class bytes.
 */
public class ASMUtilTest {

	/**
	 * Sample class with two returns, a throw, and a branch that merges ArrayList and LinkedList
	 * into AbstractList.
	 */
	public static class Target {
		public int twice(int x) {
			if (x > 0) {
				return x * 2;
			}
			return -1;
		}

		public String fail(String message) {
			throw new IllegalStateException(message);
		}

		public AbstractList pick(boolean array) {
			AbstractList list;
			if (array) {
				list = new ArrayList();
			} else {
				list = new LinkedList();
			}
			return list;
		}
	}

	/**
	 * Public and static because the woven code calls these hooks by class name; the tests read its
	 * contents to see the order of hook calls.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void enter() {
		calls.add("enter");
	}

	public static void exit() {
		calls.add("exit");
	}

	public static void caught(Throwable t) {
		calls.add("caught " + t.getMessage());
	}

	/**
	 * Dotted name of this class, passed to createINVOKESTATIC for each hook.
	 */
	private static final String HOOKS = ASMUtilTest.class.getName();

	private Object target;

	@Before
	public void instrument() throws Exception {
		calls.clear();
		ClassLoader loader = getClass().getClassLoader();
		Hooking.CONTEXT.set(loader);
		ClassWrapper cw = ASMUtil.parse(read(Target.class));
		// Methods that fail checkTarget are written back unchanged.
		for (Object o : cw.methods) {
			MethodNode mn = (MethodNode) o;
			if (!ASMUtil.checkTarget(mn)) {
				continue;
			}
			// Only the original returns get the exit call; the throw test expects no exit after
			// caught.
			ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
				public InsnList create() {
					InsnList il = new InsnList();
					il.add(ASMUtil.createINVOKESTATIC(HOOKS, "exit", "()V"));
					return il;
				}
			});
			// The factory receives the local that holds the caught Throwable, so the catch code
			// can load it and pass it to caught before the rethrow.
			ASMUtil.wrapTryCatchThrowableAndPropagate(mn, "_t_", "_a_", new CatchBlockInstructionFactory() {
				public InsnList create(LocalVariableNode t) {
					InsnList il = new InsnList();
					il.add(ASMUtil.createALOAD(t));
					il.add(ASMUtil.createINVOKESTATIC(HOOKS, "caught", "(Ljava/lang/Throwable;)V"));
					return il;
				}
			});
			// Inserted last, so the enter call stands at the very start of the method; enter is
			// first in every expected list.
			ASMUtil.insertBefore(mn.instructions, ASMUtil.createINVOKESTATIC(HOOKS, "enter", "()V"));
		}
		byte[] b = ASMUtil.toBytes(cw);
		// Defined under Target's own name in a child loader, so it does not clash with the Target
		// already loaded.
		target = define(Target.class.getName(), b, loader).newInstance();
	}

	@After
	public void clear() {
		Hooking.CONTEXT.remove();
	}

	@Test
	public void returnPathsCallTheExitHookAndKeepTheResult() throws Exception {
		assertEquals(6, call("twice", 3));
		// Both branches go through the exit hook: 3 gives 6 and -3 gives -1.
		assertEquals(-1, call("twice", -3));
		assertEquals("[enter, exit, enter, exit]", calls.toString());
	}

	@Test
	public void throwPathCallsTheCatchHookAndRethrowsTheSameThrowable() throws Exception {
		try {
			call("fail", "boom");
			fail();
		} catch (InvocationTargetException e) {
			// The same exception class and message arrive, so the catch rethrows the original
			// Throwable instead of wrapping it.
			assertSame(IllegalStateException.class, e.getCause().getClass());
			assertEquals("boom", e.getCause().getMessage());
		}
		assertEquals("[enter, caught boom]", calls.toString());
	}

	@Test
	public void framesMergeTypesThroughTheirClassBytes() throws Exception {
		// The class could only load if its frames merged ArrayList and LinkedList to a common
		// type, which ASMUtil works out from class bytes; pick(false) then returns the LinkedList.
		assertSame(LinkedList.class, call("pick", false).getClass());
		assertEquals("[enter, exit]", calls.toString());
	}

	@Test
	public void argumentSlotsCountThisAndWideTypes() {
		// Instance m(long, int, String): slot 0 is this, the long takes slots 1 and 2, the int
		// slot 3 and the String slot 4.
		MethodNode instance = new MethodNode(Opcodes.ASM9, Opcodes.ACC_PUBLIC, "m", "(JILjava/lang/String;)V", null, null);
		// Static m(double, int): the double takes slots 0 and 1 and the int slot 2.
		MethodNode statics = new MethodNode(Opcodes.ASM9, Opcodes.ACC_STATIC, "m", "(DI)V", null, null);
		assertEquals("[0, 1, 3, 4]", java.util.Arrays.toString(ASMUtil.getFixedArgumentIndices(instance)));
		// Positions count this as 0, so position 2 is the int in slot 3; in the static method
		// position 1 is the int after the two-slot double, in slot 2.
		assertEquals(3, ASMUtil.getArgumentIndex(instance, 2));
		assertEquals(2, ASMUtil.getArgumentIndex(statics, 1));
		// Returns the slot of the first argument of the given type, or -1 when there is none.
		assertEquals(4, ASMUtil.findFirstArgumentTypes(instance, "Ljava/lang/String;"));
		assertEquals(-1, ASMUtil.findFirstArgumentTypes(statics, "Ljava/lang/String;"));
		// New locals start after the arguments: the long gets slot 5 and also uses 6, so the int
		// after it gets 7.
		assertEquals(5, ASMUtil.addNewLocalVariable(instance, "a", aries.org.objectweb.asm.Type.LONG_TYPE, null, null).index);
		assertEquals(7, ASMUtil.addNewLocalVariable(instance, "b", aries.org.objectweb.asm.Type.INT_TYPE, null, null).index);
		assertEquals(Opcodes.ALOAD, ((VarInsnNode) ASMUtil.createALOAD(7)).getOpcode());
	}

	/**
	 * Looks methods up by name only; Target's method names are unique.
	 */
	private Object call(String name, Object arg) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				return m.invoke(target, arg);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Reads the compiled .class resource through the class's own loader until read reports no more
	 * bytes.
	 */
	public static byte[] read(Class c) throws Exception {
		InputStream in = c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Defines name from b in a loader that asks parent for every other class. */
	public static Class define(final String name, final byte[] b, ClassLoader parent) throws Exception {
		// Only name is defined here, so the hooks and this test class come from parent and the
		// rewritten code updates the same static calls list the tests read.
		return new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				if (n.equals(name)) {
					// A loader can define a name only once, so a repeated request returns the
					// class already defined.
					synchronized (this) {
						Class<?> c = findLoadedClass(n);
						return c != null ? c : defineClass(n, b, 0, b.length);
					}
				}
				return super.loadClass(n, resolve);
			}
		}.loadClass(name);
	}
}
