/*
 * Picks traceable proxy classes for instrumentation and then chooses their methods. isA screens
 * the class. ignore skips constructors, static initializers, methods that ASMUtil rejects, and any
 * method whose name belongs to java.lang.Object or is setGuid or getTargetInterfaceName. The
 * skipped names live in one static set that is built on first use.
 */
package aries.control.bci.filter;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Matches RMI proxy classes (direct subclasses of java.lang.reflect.Proxy)
 * outside the JDK, sun.rmi, Spring and OMG packages.
 */
public class RmiSendGuidFilter extends AbstractRmiFilter {

	private boolean isExcludedPackage(ClassWrapper classWrapper) {
		// These are plain prefix tests, so "java" also covers names such as "javax.rmi.Foo".
		return classWrapper.getClassName().startsWith("java") 
				|| classWrapper.getClassName().startsWith("sun.rmi")
				|| classWrapper.getClassName().startsWith("org.springframework")
				|| classWrapper.getClassName().startsWith("org.omg");
	}

	public boolean isA(ClassWrapper classWrapper) {
		// The cheap name tests run before isRmiTraceable. A class is chosen only when its direct
		// superclass is java.lang.reflect.Proxy, is not RemoteStub, and the class is not an
		// interface.
		return !"java.rmi.server.RemoteStub".equals(classWrapper.getSuperClassName()) && !isExcludedPackage(classWrapper) && isRmiTraceable( classWrapper ) &&  !classWrapper.isInterface() && classWrapper.getSuperClassName().equals("java.lang.reflect.Proxy");
	}

	public boolean isA(String className) {
		return false;
	}

	/**
	 * A raw set of method names shared by all instances. It is volatile, so a set that one thread
	 * publishes is seen whole by the others.
	 */
	private static volatile HashSet ignoredMethodNames = null;

	@Override
	public boolean ignore(MethodWrapper methodWrapper) {
		MethodNode methodNode = methodWrapper.method;
		initIgnoredNames();
		// Returns true to skip. A method that fails the ASMUtil check is skipped before its name
		// is looked at.
		return !ASMUtil.checkTargetAndStaticWithInner(methodNode)
				|| methodNode.name.equals("<init>")
				|| methodNode.name.equals("<clinit>")
				|| ignoredMethodNames.contains(methodNode.name) ;
	}

	private void initIgnoredNames() {
		if(ignoredMethodNames!=null)
			return;
		// The set is filled in a local and assigned to the field only when complete, so readers
		// never see it half-filled. Two threads racing here may each build one, and both sets hold
		// the same names.
		HashSet ignoredMethodNames = new HashSet( 30 );
		ignoredMethodNames.add("equals");
		ignoredMethodNames.add("getClass");
		ignoredMethodNames.add("hashCode");
		ignoredMethodNames.add("finalize");
		ignoredMethodNames.add("wait");
		ignoredMethodNames.add("notify");
		ignoredMethodNames.add("notifyAll");
		ignoredMethodNames.add("toString");
		ignoredMethodNames.add("setGuid");
		ignoredMethodNames.add("getTargetInterfaceName");
		// getMethods returns only public members, which is why the protected finalize is listed by
		// hand above.
		Method ms[] = Object.class.getMethods();
		for(Method m : ms) {
			ignoredMethodNames.add( m.getName() );
		}
		RmiSendGuidFilter.ignoredMethodNames = ignoredMethodNames;
		
	}

}
