/*
 * Chooses which loaded classes have their service entry methods instrumented and patches the
 * matching methods. refresh rebuilds the class, superclass, interface and pattern rules from
 * configuration, so it must run before perform; the constructor calls it once. perform passes a
 * class through the point-cut filter, then sends EJB3, servlet and other classes all to
 * weaveClass. Only servlet classes also get a hook recorded in the shared HookRegistry, and only
 * when weaving succeeded. weaveClass tries the HTTP-specific patch first and uses the general
 * service patch only when no HTTP method was patched.
 */
package aries.control.bci.pointcut;

import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.filter.EJB3Filter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.bci.filter.ServletFilter;
import aries.control.util.HookRegistry;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.SystemProperty;

import java.lang.reflect.Array;

public class ServicePointCut extends AbstractPointCut implements IPointCut {
	private static final String HTTP_SERVLET_CLASS = "javax.servlet.http.HttpServlet";
	private static final String ALLAIRE_JSP_SERVLET_CLASS = "allaire.jrun.jsp.HttpJSPServlet";
	private static final String JRUN_JSP_SERVLET_CLASS = "jrun.jsp.runtime.HttpJSPServlet";
	private static final String IBM_REST_SERVLET_CLASS = "com.ibm.websphere.jaxrs.server.IBMRestServlet";
	private static final String CAUCHO_JAVA_PAGE_CLASS = "com.caucho.jsp.JavaPage";
	private static final String EVERMIND_JSP_SERVLET_CLASS = "com.evermind.server.http.JSPServlet";
	private static final String JASPER_JSP_SERVLET_CLASS = "org.apache.jasper.servlet.JspServlet";
	private static final String WEBLOGIC_STUB_SERVLET_CLASS = "weblogic.servlet.internal.ServletStubImpl";
	private static final String SERVICE_METHOD_DESC = "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";
	private static final String EXECUTE_METHOD_DESC = "execute(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Lweblogic/servlet/internal/FilterChainImpl;)V";

	/**
	 * Shared registry singleton; perform writes a hook into it for each servlet class that was
	 * actually woven.
	 */
	private final HookRegistry traceHelper = HookRegistry.getInstance();
	private PointCutFilter servicePointCutFilter;
	private EJB3Filter ejb3Filter;
	private ServletFilter servletFilter;
	/**
	 * There are two executors so that HTTP entry points are patched as HTTP_SERVICE and all other
	 * service methods as SERVICE.
	 */
	private PatchExecutor httpServicePatchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.HTTP_SERVICE);
	private PatchExecutor servicePatchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE);

	public ServicePointCut() {
		this.servicePointCutFilter = new ServicePointCutFilter();
		this.ejb3Filter = new EJB3Filter();
		this.servletFilter = new ServletFilter();
		refresh();
	}

	public void refresh() {
		// Class-name rules and application start points go into one method table. The String[]
		// cast succeeds only because concatArrays builds its result with the first array's
		// component type.
		this.methodMatcher = RuleTable.createFromNames((String[]) concatArrays(ConfigCache.getValues("profile_service_class"), ConfigCache.getValues("application_start_point")));
		this.superClassMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_service_super"));
		this.interfaceMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_service_interface"));
		this.classNameSelector = PatternRuleTable.createFromPatterns(ConfigCache.getValues("profile_service_pattern"));
		this.dbCallType = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_service_access"));
		// This must run after the table above is replaced, because it adds rules to the new table;
		// rules added before that line would be thrown away.
		registerReservedServices();
		filter().refresh();
		this.ejb3Filter.refresh();
		this.servletFilter.refresh();
	}

	public PointCutFilter filter() {
		return this.servicePointCutFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// Decides from the name alone; perform later decides with the full class wrapper.
		return getSelector(className) != null;
	}

	public boolean perform(ClassLoader loader, Class previous, byte[] origin, ClassWrapper wrapper) {
		if (!(filter().allow(wrapper))) {
			return false;
		}
		// EJB3 classes are woven without recording a hook in the registry.
		if (this.ejb3Filter.access(wrapper)) {
			return weaveClass(loader, origin, wrapper);
		}
		// A servlet gets a hook only when at least one of its methods was patched, so failed
		// weaves leave the registry unchanged.
		if (this.servletFilter.isA(wrapper.getClassName(), loader)) {
			boolean isWeaved = weaveClass(loader, origin, wrapper);
			if (isWeaved) {
				this.traceHelper.setHook(wrapper.getClassName(), loader, true);
			}
			return isWeaved;
		}
		return weaveClass(loader, origin, wrapper);
	}

	private boolean weaveClass(ClassLoader loader, byte[] origin, ClassWrapper wrapper) {
		MethodFilter selector = getSelector(wrapper);
		if (selector == null) {
			return false;
		}
		// A method is patched as HTTP only when its descriptor passes ASMUtil.isHttp. The general
		// service patch is tried only when no HTTP method matched, so one class is never patched
		// both ways.
		boolean isWeaved = patchHttpService(wrapper, selector);
		if (!(isWeaved)) {
			isWeaved = patchService(wrapper, selector);
		}
		// This runs for every class that has a selector, whether or not anything was woven; only
		// the listed remote handler classes are skipped.
		if (isAllowedClassName(wrapper)) {
			ModuleManager.startRuntimeModule(loader);
		}
		// The boot-class trigger and trace thread start only after a real patch, and only when the
		// agent runs as a boot class agent.
		if ((isWeaved) && (SystemProperty.isBootClassAgent)) {
			BootClassPointCut.trigger();
			turnOnTraceThread();
		}
		return isWeaved;
	}

	private void turnOnTraceThread() {
		// When lazy_trace_thread is set, the thread is not started here. Any exception is
		// swallowed so that a failed thread start does not undo or abort a weave that already
		// succeeded.
		if (!(ConfigCache.getBoolean("lazy_trace_thread"))) {
			try {
				BootClassPointCut.turnOnThread(ConfigCache.getBoolean("trace_thread"));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Joins two arrays into one new array. For example, lengths 2 and 3 give length 5, with the
	 * first array at indexes 0–1 and the second at 2–4. A null argument throws
	 * NullPointerException; a second array whose elements don't fit the first array's type makes
	 * arraycopy throw ArrayStoreException.
	 */
	private Object[] concatArrays(Object[] objs1, Object[] objs2) {
		int len1 = objs1.length;
		int len2 = objs2.length;
		Object[] result = (Object[]) (Object[]) Array.newInstance(objs1.getClass().getComponentType(), len1 + len2);
		System.arraycopy(objs1, 0, result, 0, len1);
		System.arraycopy(objs2, 0, result, len1, len2);
		return result;
	}

	// Remote invocation handlers do not start the runtime module
	private boolean isAllowedClassName(ClassWrapper wrapper) {
		// Uses exact name equality, so subclasses of these handlers still start the runtime
		// module.
		if (("com.ibm.CORBA.iiop.ServerDelegate".equals(wrapper.getClassName())) ||
				("weblogic.rmi.internal.BasicServerRef".equals(wrapper.getClassName())) ||
				("jeus.ejb.baseimpl.RemoteInvokerServer".equals(wrapper.getClassName())) ||
				("org.jboss.as.ejb3.remote.protocol.versionone.MethodInvocationMessageHandler"
						.equals(wrapper.getClassName()))) {
			return false;
		}
		return true;
	}

	private boolean patchHttpService(ClassWrapper wrapper, MethodFilter selector) {
		return this.httpServicePatchExecutor.patch(wrapper, selector, new PatchCallback() {
			public boolean condition(MethodWrapper method, ClassWrapper wrapper, MethodFilter selector) {
				// A method must pass all three checks: the instrumentability check with the
				// configured access type, the class selector, and an HTTP request/response
				// descriptor.
				return (MethodFilter2.isInstrumentableMethod(ServicePointCut.this.filter(), wrapper.getClassName(), method, ServicePointCut.this.dbCallType))
						&& (ASMPointCutUtil.isMethodOk(method, selector)) && (ASMUtil.isHttp(method.method.desc));
			}

			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper wrapper) {
				return patch.patch(wrapper, method);
			}
		});
	}

	private boolean patchService(ClassWrapper wrapper, MethodFilter selector) {
		return this.servicePatchExecutor.patch(wrapper, selector, new PatchCallback() {
			public boolean condition(MethodWrapper method, ClassWrapper wrapper, MethodFilter selector) {
				// This is the same test as the HTTP callback without the descriptor check, so any
				// selected, instrumentable method qualifies.
				return (MethodFilter2.isInstrumentableMethod(ServicePointCut.this.filter(), wrapper.getClassName(), method, ServicePointCut.this.dbCallType))
						&& (ASMPointCutUtil.isMethodOk(method, selector));
			}

			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper wrapper) {
				return patch.patch(wrapper, method);
			}
		});
	}

	private void registerReservedServices() {
		// Without this flag, only configured names are matched. With it, built-in servlet and JSP
		// entry points are added; one container class is matched on a three-argument execute
		// method instead of service.
		if (ConfigCache.getBoolean("enable_reserved_service")) {
			this.methodMatcher.addRule("javax.servlet.http.HttpServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("allaire.jrun.jsp.HttpJSPServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("jrun.jsp.runtime.HttpJSPServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("com.ibm.websphere.jaxrs.server.IBMRestServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("com.caucho.jsp.JavaPage", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("com.evermind.server.http.JSPServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
			this.methodMatcher.addRule("weblogic.servlet.internal.ServletStubImpl", "execute(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Lweblogic/servlet/internal/FilterChainImpl;)V");
			this.methodMatcher.addRule("org.apache.jasper.servlet.JspServlet", "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V");
		}
	}

	boolean isMethodTarget(ClassWrapper wrapper, MethodWrapper method) {
		// Reuses the class-level selector to decide for a single method, using the same selector
		// that weaveClass uses.
		return ASMPointCutUtil.isMethodOk(method, getSelector(wrapper));
	}
}
