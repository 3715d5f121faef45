package aries.runtime.tracer.db;

import aries.base.ModuleManager;
import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileService;
import aries.control.bci.pointcut.BootClassPointCut;
import aries.runtime.ExecutorServices;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.RequestContext;
import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.StandaloneServiceContext;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.http.FrontEndInjector;
import aries.runtime.tracer.http.ServletTracer;
import aries.runtime.tracer.http.HttpServiceTracer;
import aries.util.StringUtils;

import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Profile service entry point for servlet requests and standalone services.
 * 
 * <p>It also detects recursive calls and captures GUID, user and client IP values.</p>
 */
public class TracerProfileService implements IProfileService 
{
	/** Type code: standalone service profile. */
	private static final int KIND_BASE = 0;
	/** Type code: servlet request profile. */
	private static final int KIND_SERVLET = 1;
	/** Type code: FEM or client-time request, not profiled. */
	private static final int KIND_CLIENT = 2;
	/** Type code: recursive call detected. */
	private static final int KIND_INTERRUPTED = 3;
	
	private final AtomicBoolean lazyInitStarted = new AtomicBoolean(false);
	
	private final ActiveObjectMeter activeObjectMeter;
	private final ServletTracer servletTracer;
	private final HttpServiceTracer socketTopologyTracer;
	private final IpAddressCapturer clientIpRecorder;
	
	public TracerProfileService() 
	{
		this.activeObjectMeter = ActiveObjectMeter.getInstance();
		this.servletTracer = ServletTracer.getInstance();
		this.socketTopologyTracer = HttpServiceTracer.getInstance();
		this.clientIpRecorder = new IpAddressCapturer();
	}
	
	/**
	 * Start a profile cycle for a servlet request.
	 *
	 * @param start_type start type code
	 * @param signature function signature
	 * @param arg1 servlet request
	 * @param arg2 servlet response
	 * @return request context or {@code null} if profiling is skipped
	 */
	public Object start(int start_type, String signature, Object arg1, Object arg2)
	{
		try {
			RequestContextView ctx = createProfileContext(arg1, arg2);
			if (ctx == null) 
				return null;
			
			if (activeObjectMeter.isNotReady()) { // active object(profile) is not ready.
				ensureLazyProfileInit();
				beginProfile(start_type, signature, ctx);
			} else {
				if (checkRecursiveCall(ctx.getRequest(), ctx.getResponse())) {
					ctx.setSequenceNumber(KIND_INTERRUPTED); // when detect recursive call, complete event will be ignored.
					return ctx;
				} else {
					return null; // not a recursive call
				}
			}
			return ctx;
		} catch (Throwable th) {
			handleThrowable(th);
		}
		return null;
	}
	
	/**
	 * Start lazy profile initialization once when request-scoped profiling needs it.
	 */
	private void ensureLazyProfileInit()
	{
		try {
			if (ConfigCache.getBoolean("lazy_profile") && lazyInitStarted.compareAndSet(false, true))
			{
				scheduleLazyProfileInit();
			} else {
				lazyInitStarted.set(true);
			}
		}catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	/**
	 * Schedule delayed initialization of method-profiling patterns.
	 */
	private void scheduleLazyProfileInit()
	{
		if (ConfigCache.getBoolean("lazy_profile") && ConfigCache.getBoolean("lazy_profile_initialized") == false) {
			ExecutorServices.lazyProfilerExecutor.schedule(new Runnable() {
				public void run() {
					if (ConfigCache.getBoolean("lazy_profile_initialized"))
						return;
					
					ConfigCache.put("lazy_profile_initialized", true);
					ModuleManager.redefine(ModuleManager.getControlModule(), 60, "profile_custom_pattern");
					ModuleManager.redefine(ModuleManager.getControlModule(), 11, "profile_method_pattern");
					Logger.info("I001", "lazy initialize method profile..." );
				}
			}, ConfigCache.getInt("lazy_profile_time"), TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Create a request profile context when request/response objects are available.
	 * 
	 * @param arg1 request-like object
	 * @param arg2 response-like object
	 * @return context view or {@code null}
	 */
	private RequestContextView createProfileContext(Object arg1, Object arg2) 
	{
		if ((arg1 instanceof HttpServletRequest) && (arg2 instanceof HttpServletResponse)) {
			return new RequestContext((HttpServletRequest) arg1, (HttpServletResponse) arg2);
		} else {
			return null;
		}
	}
	
	/**
	 * Begin the matching profile tracer for the current request context.
	 * 
	 * @param start_type start type code
	 * @param signature function signature
	 * @param ctx current request context
	 */
	private void beginProfile(int start_type, String signature, RequestContextView ctx) 
	{
		if (isFemRequest(ctx)) {
			FrontEndInjector.recordMeasure(ctx.getRequest(), ctx.getResponse());
			ctx.setSequenceNumber(KIND_CLIENT);
		} else {
			ctx.setSequenceNumber(KIND_SERVLET);
			ctx.setActiveObject(servletTracer.beginTrace(start_type, signature, ctx.getRequest(), ctx.getResponse()));
		}
	}

	/**
	 * Determine whether the current request is an internal FEM/Client-Time check request.
	 * 
	 * @param ctx request context
	 * @return {@code true} for internal FEM request
	 */
	private boolean isFemRequest(RequestContextView ctx) 
	{
		if ("true".equals(ctx.getRequest().getHeader("X-JENNIFER_FEM_ENABLED"))) {
			return true;
		} else if (ctx.getRequest().getRequestURI().endsWith(ConfigCache.getValue("clienttime_proxy_url"))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check whether the current request appears to be a recursive call and react accordingly.
	 * 
	 * @param req servlet request
	 * @param resp servlet response
	 * @return {@code true} when the request should be rejected as recursive
	 */
	private boolean checkRecursiveCall(HttpServletRequest req, HttpServletResponse resp) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o != null) {
			o.recursiveCallCount++;
			return handleRecursiveCall(req, resp, o);
		} 
		return false;
	}
	
	/**
	 * Apply the configured recursive-call policy to the active object.
	 * 
	 * @param req servlet request
	 * @param resp servlet response
	 * @param o active object
	 * @return {@code true} when recursive activity must be rejected
	 */
	private boolean handleRecursiveCall(HttpServletRequest req, HttpServletResponse resp, ActiveObject o) 
	{
		try {
			if (StrictAssociateConfigValueValidation.getRecursiveCallMaxCount() == 0 || StrictAssociateConfigValueValidation.getRecursiveCallMaxCount() > o.recursiveCallCount) 
				return false;
			
			o.activeServiceStatusCode = 76;
			try {
				writeRecursiveWarning(req, resp);
			} catch (Exception e) {
				Logger.info("I001", e);
			}

	        StackTraceElement[] stack = null;
			if (StrictAssociateConfigValueValidation.enableRecursiveCallStackTrace()) {
				Logger.info("B002", "Recursive Call Stack Trace");
				stack = ThreadStack.getStack(1);
	        	if (stack != null && stack.length > StrictAssociateConfigValueValidation.getRecursiveCallStackTraceSize()) {
	        		// make partial
	        		stack = ThreadStack.cut(stack, 0, StrictAssociateConfigValueValidation.getRecursiveCallStackTraceSize());
	        	}
	        	Logger.debug("I001", stack);
	        }
	        
	        ActiveObjectErrorRaiser.raise(o, (short) 1018, stack == null ? null : ThreadStack.toString(stack), true);
	        return true;
		} catch (Throwable th) {
			Logger.info("I001", th);
		}
		return false;
	}

	/**
	 * Write a warning to servlet response when recursive call is detected.
	 * 
	 * @param req servlet request
	 * @param resp servlet response
	 * @throws IOException if writing to the response fails
	 */
	private void writeRecursiveWarning(HttpServletRequest req, HttpServletResponse resp) throws IOException 
	{
		if (resp == null || resp.isCommitted()) {
		} else {
			resp.getWriter().println("Infinite Recursive Call indicated. Please, notify to system admin for checking log : ");
		}
	}
	
    /**
     * Start standalone service tracing.
     *
     * @return {@code null} when a service is already active.
     */
    public Object start(int kind, String client, int callId, String method, Parameter param)
    {
    	try {
	        if (activeObjectMeter.isNotReady() == false) // active service is alive.
	        	return null;
	        
	        RequestContextView ctx = new StandaloneServiceContext(method, param);
	        ctx.setSequenceNumber(KIND_BASE);
	        ctx.setActiveObject(socketTopologyTracer.startService(kind, client, callId, method, param));
	        
	        return ctx;
    	} catch (Throwable th) {
    		handleThrowable(th);
    	}
		return null;
    }

    public void end(Object rctxView, Throwable th) 
    {
        end(null, rctxView, th);
    }
    
	public void end(Object returnObj, Object rctxView, Throwable th) 
	{
		if (rctxView == null) 
			return;
		
		try 
		{
			RequestContextView ctx = (RequestContextView) rctxView;
			switch (ctx.getSequenceNumber()) {
			case KIND_BASE:
				socketTopologyTracer.endService(returnObj, th);
				break;
			case KIND_SERVLET:
				servletTracer.endTrace(ctx.getRequest(), ctx.getResponse(), th);
			    break;
			default:
				break;
			}
			
			if (ConfigCache.getBoolean("lazy_trace_thread"))
				BootClassPointCut.turnOnThread(ConfigCache.getBoolean("trace_thread")); 
		} catch (Throwable current) {
			handleThrowable(current);
		}
	}

	/**
	 * Clear the active object and raise a throwable event.
	 * 
	 * @param th throwable to record
	 */
	private void handleThrowable(Throwable th) 
	{
		activeObjectMeter.close(Thread.currentThread());
		ActiveObjectErrorRaiser.whenOccurThrowable(th);
	}
	
	/**
	 * Reject request/service profiling by filter and repetitive-call rules.
	 * 
	 * @param ctxView request context view
	 * @return {@code true} if tracing was rejected
	 */
	public boolean reject(Object ctxView) 
	{
		if (ctxView == null) 
		    return false;
		
		try {
	        RequestContextView ctx = (RequestContextView) ctxView;
			switch (ctx.getSequenceNumber()) {
			case KIND_BASE:
				if (FilterUtil.matchAny(ctx, TraceFilters2.FILTER, RepetitiveCallGuard.repetitiveCallRejecter)) {
					socketTopologyTracer.endService((Object) null, (Throwable) null);
					return true;
				}
				break;
			case KIND_SERVLET:
				if (FilterUtil.matchAny(ctx, TransactionFilters.transactionFilter, RepetitiveCallGuard.repetitiveCallRejecter)) {
				    servletTracer.endTrace(ctx.getRequest(), ctx.getResponse(), null);
				    return true;
				}
			    break;
			case KIND_CLIENT:
				return true;
			case KIND_INTERRUPTED:
				return true;
			default:
				break;
		    }
			
		    if (ctx.getActiveObject() != null)
		    	ctx.getActiveObject().activeServiceStatusCode = 20;
		} catch (Throwable th) {
		    Logger.info("I001", th);
		}
		return false;
	}

	/** Unwrap a boolean return value through the shared return adapter. */
	public boolean returnBoolean(Object arg) 
	{
		try {
			return ProfileAdapter.getService().rboolean(arg);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		return false;
	}

	/** Unwrap an integer return value through the shared return adapter. */
	public int returnInt(Object arg) 
	{
		try {
			return ProfileAdapter.getService().rint(arg);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		return 0;
	}

	/** Unwrap an object return value through the shared return adapter. */
	public Object returnObject(Object arg) 
	{
		try {
			return ProfileAdapter.getService().rObject(arg);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		return null;
	}

	/**
	 * Resolve GUID from the request-side parameters of the given method.
	 * 
	 * @param type start type code
	 * @param sig method signature
	 * @param param request parameters
	 */
	public void setGuidByParameter(int type, String sig, Parameter param) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null)
			return;
		
		String guid = null;
		try {
			guid = ProfileAdapter.getGuid().setGuidByParameter(sig, new ParameterWrapper(param));
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		if (guid != null && guid.length() > 0)
			o.guid = guid;
		else if (param != null && param.getFirstString() != null) {
			String firstString = param.getFirstString();
			if (firstString != null && firstString.length() > 0)
				o.guid = firstString;
		}
	}

	/**
	 * Resolve GUID from the response-side value of the given method.
	 * 
	 * @param type return type code
	 * @param sig method signature
	 * @param returnObj return value
	 */
	public void setGuidByReturn(int type, String sig, Object returnObj) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null)
			return;
		
		String guid = null;
		try {
			guid = ProfileAdapter.getGuid().setGuidByReturn(sig, returnObj);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		if (guid != null && guid.length() > 0)
			o.guid = guid;
		else if (returnObj instanceof String && ((String) returnObj).length() > 0) 
			o.guid = (String) returnObj;
	}

	/**
	 * Resolve logged-in user from request-side parameters.
	 * 
	 * @param type start type code
	 * @param sig method signature
	 * @param param request parameters
	 */
	public void setUserByParameter(int type, String sig, Parameter param) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null)
			return;
		
		String httpUserId = null;
		try {
			httpUserId = ProfileAdapter.getUser().setUserByParameter(sig, new ParameterWrapper(param));
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		if (httpUserId != null && httpUserId.length() > 0)
			o.login = httpUserId;
		else if (param != null && param.getFirstString() != null) {
			String firstString = param.getFirstString();
			if (firstString != null && firstString.length() > 0)
				o.login = firstString;
		}
	}

	/**
	 * Resolve logged-in user from the response-side value of the given method.
	 * 
	 * @param type return type code
	 * @param sig method signature
	 * @param returnObj return value
	 */
	public void setUserByReturn(int type, String sig, Object returnObj) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null)
			return;

		String httpUserId = null;
		try {
			httpUserId = ProfileAdapter.getUser().setUserByReturn(sig, returnObj);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		if (httpUserId != null && httpUserId.length() > 0)
			o.login = httpUserId;
		else if (returnObj instanceof String && ((String) returnObj).length() > 0) 
			o.login = (String) returnObj;
	}

	/** Resolve the client IP address from request-side parameters. */
	public void setClientIpByParameter(int type, String sig, Parameter param) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null)
			return;

		clientIpRecorder.setIpFromParameter(o, param);
	}

	/** Resolve the client IP address from the response-side value. */
	public void setClientIpByReturn(int type, String sig, Object returnObj) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null || returnObj == null)
			return;
		
		clientIpRecorder.setIpFromObject(o, returnObj);
	}

	/** Inject the current GUID into outgoing HTTP headers when possible. */
	public void sendGuidByHttp(int start_type, String signature, Parameter param) 
	{
		ActiveObject o = activeObjectMeter.get();
		if (o == null || param == null || param.size() > 0) 
			return;
		
		String guidHttpHeaderKey = ConfigCache.getValue("guid_http_header_key");
		if (o.guid != null && StringUtils.isNotNone(guidHttpHeaderKey)) {
			Object target = param.getThis();
			if (target instanceof URLConnection) {
				((URLConnection) target).setRequestProperty(guidHttpHeaderKey, o.guid);
			}
		}
	}
}
