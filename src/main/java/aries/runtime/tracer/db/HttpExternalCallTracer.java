/*
 * Traces outgoing HTTP calls made through Apache HttpClient request objects or through
 * HttpURLConnection and its MessageHeader, filling an ActiveObject and its PiExternalCall. On the
 * request side it sets the call type and remote address and writes a new call id, domain id and
 * agent id into the request headers by reflection. It also stores the request objects in
 * xactKey.referenceForTopology. Later calls read those stored objects back to build the outgoing
 * remote-call info from headers and to record the call name, error status and a profile line. The
 * instance fields callId and the cached Methods are shared across these steps, so a request-side
 * trace must set callId before any fallback parses it.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;
import aries.util.IdGen;
import aries.util.StringUtils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

class HttpExternalCallTracer {
	/**
	 * Names of response classes whose header read threw something other than an argument or access
	 * error; applyTopologyHeader skips these classes from then on.
	 */
	private final Set failedHeaderClasses = new LinkedHashSet();
	private final Set apacheHttpClasses = new LinkedHashSet();
	private final Set responseClasses = new LinkedHashSet();
	/**
	 * Matches any text that contains a 4 or 5 followed by two digits anywhere, e.g. "HTTP/1.1 404
	 * Not Found" matches with group 2 = "404", while "HTTP/1.1 200 OK" does not.
	 */
	private final Pattern errorStatusPattern = Pattern.compile("^(.*?)(([45])[0-9][0-9])(.*?)$");

	private static final String MESSAGE_HEADER_KEY = "messageHeader";
	private static final String HTTP_URL_CONNECTION_KEY = "httpUrlConnection";
	private static final String APACHE_HTTP_REQUEST_KEY = "apacheHttpRequest";
	static final String TYPE_KEY = "type";

	/**
	 * Decimal string of the last id made by injectCallHeaders. Fallback paths hand it to
	 * Long.parseLong, so they depend on a request-side trace having set it first.
	 */
	private String callId = null;

	/**
	 * Reflective Methods, each resolved from the first object's class and then reused;
	 * clearMethodCache and clearHeaderMethodCache null them so they are looked up again.
	 */
	private Method setHeaderMethod;
	private Method getFirstHeaderMethod;
	private Method getValueMethod;
	private Method setMethod;
	private Method findValueMethod;

	HttpExternalCallTracer() {
		registerHttpClasses();
	}

	/**
	 * Both sets are checked by exact class name, so a request subclass not listed here is not
	 * treated as an Apache request. isResponseClass also accepts a response class whose direct
	 * superclass is listed.
	 */
	private void registerHttpClasses() {
		apacheHttpClasses.add("org.apache.http.client.methods.AbstractExecutionAwareRequest");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpRequestBase");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpDelete");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpEntityEnclosingRequestBase");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpPatch");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpPost");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpPut");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpGet");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpHead");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpOptions");
		apacheHttpClasses.add("org.apache.http.client.methods.HttpTrace");

		responseClasses.add("org.apache.http.HttpResponse");
		responseClasses.add("org.apache.http.message.BasicHttpResponse");
		responseClasses.add("org.apache.http.impl.execchain.HttpResponseProxy");
		responseClasses.add("org.apache.http.client.methods.CloseableHttpResponse");
		responseClasses.add("com.sun.proxy.$Proxy4");
		responseClasses.add("java.lang.reflect.Proxy");
	}

	/**
	 * Uses the first argument whose exact class is a registered Apache request. Each argument
	 * skipped before it sets the call type to 11, and a match then overwrites that type. If
	 * nothing matches, the type ends at 11 and no headers are injected; with no arguments, nothing
	 * changes.
	 */
	void traceApacheHttpRequest(Parameter param, ActiveObject ao, PiExternalCall xactKey) {
		for (Object arg : param.getValues()) {
			if (arg == null || !apacheHttpClasses.contains(arg.getClass().getName())) {
				ao.externalCallType = 11;
				continue;
			}
			callId = injectCallHeaders(arg, ao, HttpClientType.APACHE_HTTP);
			xactKey.referenceForTopology.put(APACHE_HTTP_REQUEST_KEY, arg);
			xactKey.referenceForTopology.put(TYPE_KEY, "APACHE_HTTP_CLIENT ");
			ao.externalCallType = getApacheExternalCallType(arg);
			ApacheHttpClientHook.UriInfo uriInfo = ApacheHttpClientHook.extractUri(arg);
			if (uriInfo != null) {
				setRemoteAddress(ao, uriInfo.getHost(), uriInfo.getPort());
			}
			break;
		}
	}

	/**
	 * Returns 18 for an https URI and 12 otherwise, including when no URI can be extracted; this
	 * matches toExternalCallType.
	 */
	private byte getApacheExternalCallType(Object arg) {
		ApacheHttpClientHook.UriInfo uriInfo = ApacheHttpClientHook.extractUri(arg);
		if (uriInfo != null && uriInfo.isHttps()) {
			return 18;
		}
		return 12;
	}

	/**
	 * When the trace_http_url_connection flag is off, returns false without touching any state.
	 * The safe variant turns the flag off on any failure, so one error stops URL-connection
	 * tracing for all later calls.
	 */
	boolean traceHttpUrlConnection(Parameter param, ActiveObject ao, PiExternalCall xactKey) {
		if (!ConfigCache.getBoolean("trace_http_url_connection")) {
			return false;
		}
		return traceUrlConnectionSafely(param, ao, xactKey);
	}

	private boolean traceUrlConnectionSafely(Parameter param, ActiveObject ao, PiExternalCall xactKey) {
		boolean messageHeaderFound = false;
		boolean connectionFound = false;
		Object messageHeader = null;
		HttpURLConnection connection = null;

		try {
			for (Object arg : param.getValues()) {
				// The header object is matched by class name rather than by type. If several
				// arguments qualify, the last header and the last connection found are used.
				if (arg != null && arg.getClass().getName().equals("sun.net.www.MessageHeader")) {
					messageHeaderFound = true;
					messageHeader = arg;
					continue;
				}
				if (!(arg instanceof HttpURLConnection)) continue;
				connectionFound = true;
				connection = (HttpURLConnection) arg;
			}
			// Without a MessageHeader nothing is recorded, even when a connection was found.
			if (!messageHeaderFound) {
				return false;
			}
			setUrlConnectionInfo(param, ao, xactKey, connectionFound, messageHeader, connection);
			return true;
		} catch (NoClassDefFoundError e) {
			ConfigCache.put("trace_http_url_connection", false);
			Logger.info("B019", e.getMessage());
		} catch (Exception e) {
			ConfigCache.put("trace_http_url_connection", false);
			Logger.info("B019", e.getMessage());
		}
		return false;
	}

	/**
	 * With only a MessageHeader the call is handled as a request: headers are injected into it and
	 * callId is replaced. With a connection present it is handled as a response: the connection is
	 * stored for applyUrlConnectionTopology and recordUrlConnectionCall, and the address comes
	 * from its URL. Either way the header, type and naming hash land on xactKey.
	 */
	private void setUrlConnectionInfo(Parameter param, ActiveObject ao, PiExternalCall xactKey, boolean connectionFound, Object messageHeader, HttpURLConnection connection) {
		String protocol = resolveProtocol(param);
		ao.externalCallType = toExternalCallType(protocol);
		if (!connectionFound) {
			ao.externalCallName = "URL_CONNECTION_REQUEST";
			callId = injectCallHeaders(messageHeader, ao, HttpClientType.URL_CONNECTION);
			xactKey.referenceForTopology.put(TYPE_KEY, "URL_CONNECTION_REQUEST");
		} else {
			xactKey.referenceForTopology.put(HTTP_URL_CONNECTION_KEY, connection);
			xactKey.referenceForTopology.put(TYPE_KEY, "URL_CONNECTION_RESPONSE");
			ao.outgoingType = IncomingOutgoing.OUTGOING;
			URL url = HttpConnectionHelper.getConnectionUrl(connection);
			if (url != null) {
				setRemoteAddress(ao, url.getHost(), url.getPort());
			}
		}
		xactKey.referenceForTopology.put(MESSAGE_HEADER_KEY, messageHeader);
		xactKey.xtype = ao.externalCallType;
		xactKey.namingHash = HashUtil.hash(ao.externalCallName);
		AgentText.addExternalCallName(xactKey.namingHash, ao.externalCallName);
	}

	/**
	 * Records only host and port; call id, domain id and agent id are passed as zero.
	 */
	private void setRemoteAddress(ActiveObject ao, String host, int port) {
		ao.outgoingRemoteCallInfoStatusOrNull = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(ao.externalCallType, 0L, (short) 0, 0, new IpPort(host, port));
	}

	/**
	 * With no response object, falls back to the id injected on the request side. Otherwise ids
	 * are read from the response headers only when the class has not failed before, is a
	 * registered response class and a header key is configured. If any of those checks fails,
	 * outgoingRemoteCallInfo keeps its previous value.
	 */
	void applyTopologyHeader(ActiveObject ao, Object connection, PiExternalCall xactKey) {
		if (connection == null) {
			xactKey.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(ao.externalCallType, Long.parseLong(callId));
			return;
		}
		String key = ConfigCache.getValue("topology_http_header_key");
		Class clazz = connection.getClass();
		if (!failedHeaderClasses.contains(clazz.getName()) && isResponseClass(clazz) && key.length() > 0) {
			xactKey.outgoingRemoteCallInfo = buildRemoteCallInfo(ao.externalCallType, connection, key, xactKey);
		}
	}

	/**
	 * Needs all three headers. If any is missing it falls back to the local callId with no
	 * address. The address comes from the stored Apache request, not from the response. Values are
	 * parsed as long, short and int, e.g. X-DomainId "7" becomes (short) 7.
	 */
	private OutgoingRemoteCallInfoStatus buildRemoteCallInfo(byte xtype, Object connection, String key, PiExternalCall xactKey) {
		String id = getHeaderValueByName(connection, key);
		String domainId = getHeaderValueByName(connection, "X-DomainId");
		String agentId = getHeaderValueByName(connection, "X-AgentId");
		if (id == null || domainId == null || agentId == null) {
			return OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(xtype, Long.parseLong(callId));
		}
		ApacheHttpClientHook.UriInfo uriInfo = ApacheHttpClientHook.extractUri(xactKey.referenceForTopology.get(APACHE_HTTP_REQUEST_KEY));
		IpPort ipPort = null;
		if (uriInfo != null) {
			ipPort = new IpPort(uriInfo.getHost(), uriInfo.getPort());
		}
		return OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(xtype, Long.parseLong(id), Short.parseShort(domainId), Integer.parseInt(agentId), ipPort);
	}

	private boolean isResponseClass(Class clazz) {
		// Checks the class and its immediate superclass only, so a proxy class whose direct
		// superclass is java.lang.reflect.Proxy qualifies through that registered name.
		return this.responseClasses.contains(clazz.getName()) || clazz.getSuperclass() != null && this.responseClasses.contains(clazz.getSuperclass().getName());
	}

	/**
	 * Reads ids from the stored request MessageHeader and the address from the stored connection.
	 * Missing header values come back as empty strings, and the address stays null when no URL is
	 * available.
	 */
	void applyUrlConnectionTopology(PiExternalCall xactKey, ActiveObject ao) {
		Object messageHeader = xactKey.referenceForTopology.get(MESSAGE_HEADER_KEY);
		HttpURLConnection connection = (HttpURLConnection) xactKey.referenceForTopology.get(HTTP_URL_CONNECTION_KEY);
		URL url = HttpConnectionHelper.getConnectionUrl(connection);
		IpPort ipPort = null;
		if (url != null) {
			ipPort = new IpPort(url.getHost(), url.getPort());
		}
		String txId = getHeaderValue(messageHeader, ConfigCache.getValue("topology_http_header_key"));
		String domainId = getHeaderValue(messageHeader, "X-DomainId");
		String agentId = getHeaderValue(messageHeader, "X-AgentId");
		this.setOutgoingCallInfo(xactKey, ao.externalCallType, ipPort, txId, domainId, agentId);
	}

	/**
	 * Picks the fullest info available: all three ids with the address; else the address alone
	 * with zero ids; else only the locally generated callId. StringUtils.isNotNone decides whether
	 * each id string counts.
	 */
	private void setOutgoingCallInfo(PiExternalCall xactKey, byte xType, IpPort ipPort, String id, String domainId, String agentId) {
		OutgoingRemoteCallInfoStatus info;
		if (StringUtils.isNotNone(id) && StringUtils.isNotNone(domainId) && StringUtils.isNotNone(agentId)) {
			info = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(xType, Long.parseLong(id), Short.parseShort(domainId), Integer.parseInt(agentId), ipPort);
		} else if (ipPort != null) {
			info = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(xType, 0L, (short) 0, 0, ipPort);
		} else {
			info = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible(xType, Long.parseLong(this.callId));
		}
		xactKey.outgoingRemoteCallInfo = info;
	}

	void recordApacheHttpCall(PiExternalCall xactKey, ActiveObject ao, Object response) {
		ApacheHttpClientHook.UriInfo uriInfo = ApacheHttpClientHook.extractUri(xactKey.referenceForTopology.get(APACHE_HTTP_REQUEST_KEY));
		ApacheHttpClientHook.StatusInfo statusInfo = ApacheHttpClientHook.extractStatus(response);
		ao.externalCallName = "APACHE_HTTP_CLIENT " + "(url=" + (uriInfo != null ? uriInfo.getScheme() + "://" + uriInfo.getHost() + ":" + uriInfo.getPort() : "") + ")";
		xactKey.namingHash = HashUtil.hash(ao.externalCallName);
		AgentText.addExternalCallName(xactKey.namingHash, ao.externalCallName);
		if (statusInfo != null && this.isErrorStatus(statusInfo.getStatusCode())) {
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(ao, (short) 1014, "APACHE_HTTP_CLIENT " + statusInfo.getStatusLine(), ConfigCache.getBoolean("enable_externalcall_exception_event"));
			xactKey.errTextKey = 1;
		}
		ProfileUtil.addProfile("APACHE_HTTP_CLIENT_INFO" + "(url=" + (uriInfo != null ? (Object) uriInfo : "") + ", response=" + (statusInfo != null ? statusInfo.getStatusLine() : "") + ")");
	}

	/**
	 * The response text is the MessageHeader value under a null key. It is tested with
	 * errorStatusPattern, e.g. "HTTP/1.1 503 Service Unavailable" matches and raises error 1014;
	 * an empty or null text never matches.
	 */
	void recordUrlConnectionCall(PiExternalCall xactKey, ActiveObject ao) {
		URL url = HttpConnectionHelper.getConnectionUrl((HttpURLConnection) xactKey.referenceForTopology.get(HTTP_URL_CONNECTION_KEY));
		ao.externalCallName = HttpConnectionHelper.buildConnectionName(url);
		xactKey.namingHash = HashUtil.hash(ao.externalCallName);
		AgentText.addExternalCallName(xactKey.namingHash, ao.externalCallName);
		String responseText = getHeaderValue(xactKey.referenceForTopology.get(MESSAGE_HEADER_KEY), null);
		if (this.isErrorStatusText(responseText)) {
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(ao, (short) 1014, "URL_CONNECTION " + responseText, ConfigCache.getBoolean("enable_externalcall_exception_event"));
			xactKey.errTextKey = 1;
		}
		ProfileUtil.addProfile("URL_CONNECTION_INFO" + " (url=" + (url == null ? "Unknown" : url.toString()) + ", response=" + responseText + ")");
	}

	/**
	 * Covers 400 to 599 inclusive: 399 gives false, 404 true, 600 false.
	 */
	private boolean isErrorStatus(int statusCode) {
		return statusCode > 399 && statusCode < 600;
	}

	private boolean isErrorStatusText(String responseText) {
		return responseText != null && this.errorStatusPattern.matcher(responseText).matches();
	}

	/**
	 * Resolved from the first header class seen. If the lookup fails the field stays null, and the
	 * lookup is tried again on each later call.
	 */
	private Method getFindValueMethod(Object messageHeader) {
		if (this.findValueMethod == null) {
			try {
				this.findValueMethod = messageHeader.getClass().getMethod("findValue", String.class);
			} catch (NoSuchMethodException e) {
				Logger.debug("B022", "not found findValue method on MessageHeader");
			}
		}
		return this.findValueMethod;
	}

	/**
	 * Returns "" when the header object or findValue is missing or the call throws; otherwise
	 * returns whatever findValue gives, which may be null.
	 */
	private String getHeaderValue(Object messageHeader, String key) {
		if (messageHeader == null) {
			return "";
		}
		String value = "";
		try {
			Method findValMethod = this.getFindValueMethod(messageHeader);
			if (findValMethod != null) {
				value = (String) findValMethod.invoke(messageHeader, key);
			}
		} catch (Exception e) {
			Logger.trace("B022", e);
		}
		return value;
	}

	/**
	 * Returns null when the header is absent or the read fails. Argument or access errors drop
	 * both cached Methods so the next call resolves them from the current classes. Any other
	 * failure, including a missing method, adds the connection class to failedHeaderClasses.
	 */
	private String getHeaderValueByName(Object connection, String key) {
		String result = null;
		try {
			if (this.getFirstHeaderMethod == null) {
				this.getFirstHeaderMethod = connection.getClass().getMethod("getFirstHeader", String.class);
				this.getFirstHeaderMethod.setAccessible(true);
			}
			Object topHeader = this.getFirstHeaderMethod.invoke(connection, key);
			if (topHeader == null) {
				return result;
			}
			if (this.getValueMethod == null) {
				this.getValueMethod = topHeader.getClass().getMethod("getValue", new Class[0]);
				this.getValueMethod.setAccessible(true);
			}
			result = (String) this.getValueMethod.invoke(topHeader, new Object[0]);
		} catch (IllegalArgumentException e) {
			this.clearHeaderMethodCache();
		} catch (IllegalAccessException e) {
			this.clearHeaderMethodCache();
		} catch (Exception e) {
			this.failedHeaderClasses.add(connection.getClass().getName());
			Logger.info("B022", e);
		}
		return result;
	}

	/**
	 * Makes a new id and stores it on the ActiveObject, together with domain and agent ids from
	 * config, before trying to write the three headers. The id string is returned even when header
	 * writing fails, so callId is always parseable afterwards.
	 */
	private String injectCallHeaders(Object httpReference, ActiveObject ao, HttpClientType type) {
		long callId = IdGen.nextLong();
		String result = String.valueOf(callId);
		try {
			ao.outgoingType = IncomingOutgoing.OUTGOING;
			ao.outgoingKey = callId;
			ao.outgoingSid = ConfigCache.getShort("domain_id");
			ao.outgoingAgentId = ConfigCache.getInt("agent_id");
			Method injectMethod = this.getInjectMethod(httpReference, type);
			if (injectMethod != null) {
				injectMethod.invoke(httpReference, ConfigCache.getValue("topology_http_header_key"), result);
				injectMethod.invoke(httpReference, "X-DomainId", String.valueOf(ao.outgoingSid));
				injectMethod.invoke(httpReference, "X-AgentId", String.valueOf(ao.outgoingAgentId));
			}
		} catch (IllegalArgumentException e) {
			this.clearMethodCache(type);
		} catch (IllegalAccessException e) {
			this.clearMethodCache(type);
		} catch (Exception e) {
			Logger.trace("B022", e);
		}
		return result;
	}

	/**
	 * Returns setHeader for Apache requests and set for a MessageHeader, each resolved once per
	 * instance from the first object's class. A missing method throws NoSuchMethodException, which
	 * injectCallHeaders only logs.
	 */
	private Method getInjectMethod(Object httpReference, HttpClientType type) throws NoSuchMethodException {
		Method method = null;
		if (type == HttpClientType.APACHE_HTTP) {
			if (this.setHeaderMethod == null) {
				this.setHeaderMethod = httpReference.getClass().getMethod("setHeader", String.class, String.class);
			}
			method = this.setHeaderMethod;
		} else if (type == HttpClientType.URL_CONNECTION) {
			if (this.setMethod == null) {
				this.setMethod = httpReference.getClass().getMethod("set", String.class, String.class);
			}
			method = this.setMethod;
		}
		return method;
	}

	private String resolveProtocol(Parameter param) {
		if (param.getThis() != null) {
			String str = param.getThis().toString();
			if (str != null && str.toLowerCase().contains("https://")) {
				return "https";
			}
		}
		return "http";
	}

	/**
	 * Returns 12 for "http" and 18 for any other protocol string.
	 */
	private byte toExternalCallType(String protocol) {
		return "http".equals(protocol) ? (byte) 12 : 18;
	}

	/**
	 * Only the setter for the given client type is dropped, so the other type keeps its cached
	 * Method.
	 */
	private void clearMethodCache(HttpClientType type) {
		if (type == HttpClientType.APACHE_HTTP) {
			this.setHeaderMethod = null;
		} else if (type == HttpClientType.URL_CONNECTION) {
			this.setMethod = null;
		}
		Logger.debug("B022", "clear set method cache by reflection(type=" + type.name() + ")");
	}

	private void clearHeaderMethodCache() {
		this.getFirstHeaderMethod = null;
		this.getValueMethod = null;
		Logger.debug("B022", "clear get method cache by reflection (type=" + HttpClientType.APACHE_HTTP.name() + ")", 10);
	}
}
