/*
 * Traces one HTTP servlet request from entry to exit on a single shared instance. beginTrace
 * builds an ActiveObject and registers it against the current thread in the shared
 * ActiveObjectMeter. It then names the service, reads the client address, visitor cookie, guid and
 * topology headers, and notifies the profile adapter. checkRejection may then veto the request,
 * writing a reject message or redirect and raising error 1009. endTrace must run on the same
 * thread, because it finds the ActiveObject by thread, measures time and CPU, records errors,
 * builds and sends TransactionData, and calls finishTransaction from its finally block.
 */
package aries.runtime.tracer.http;

import aries.base.PlatformObjectCounter;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.runtime.ElapsedTimeHolder;
import aries.runtime.RuntimeSettings;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.jmx.ThreadCpuProbe;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileSender;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.RollingCounter;
import aries.runtime.tracer.TransactionKey;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.db.ContextFilter;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;
import aries.runtime.tracer.wrapper.XViewPointRecordWrapper;
import aries.util.HashUtil;
import aries.util.IdGen;
import aries.util.IpUtil;
import aries.util.StarPatternMatch;
import aries.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletTracer extends TransactionManager {
	/**
	 * Matched against RuntimeSettings.requestRejectType in writeRejectResponse; any other value
	 * makes a rejection write nothing.
	 */
	private static final int REJECT_MODE_MESSAGE = 0;
	private static final int REJECT_MODE_REDIRECT = 1;
	/**
	 * Used both as the cookie name and, through its length, to compute where the value starts
	 * inside the Cookie header.
	 */
	private static final String WMONID_COOKIE = "WMONID";
	/**
	 * Eager singleton behind a private constructor, so every request thread shares these fields.
	 */
	private static final ServletTracer INSTANCE = new ServletTracer();

	public static ServletTracer getInstance() {
		return INSTANCE;
	}

	/** The transaction filter of the reject chain: true when checkRejection rejected the request. */
	public static ContextFilter getContextFilter() {
		return new ContextFilter() {
			public boolean accept(RequestContextView rc) {
				return INSTANCE.checkRejection(rc);
			}
		};
	}

	/**
	 * Formats the cookie Expires attribute; Locale.US keeps day and month names in English
	 * whatever the platform locale, and the instance is locked around each use in
	 * buildWmonidCookie.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	/**
	 * Counts hits in beginTrace and finished transactions, with CPU, error and rejection flags, in
	 * endTrace.
	 */
	private final RollingCounter profileSession = RollingCounter.getInstance();
	private final HttpRequestProfiler headerReader = new HttpRequestProfiler();
	private final ServiceNameResolver serviceNameResolver = new ServiceNameResolver();

	private ServletTracer() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * An ignored URL returns before activeObjectMeter.open, so nothing is registered for the
	 * thread and the returned object carries only ignoreJdbcTrace; endTrace then finds no entry
	 * and does no reporting.
	 */
	public final ActiveObject beginTrace(int method, String methodStr, HttpServletRequest req, HttpServletResponse res) {
		String uri = getServiceName(req);

		// The replacement runs before the ignore check, so ignore lists are matched against the
		// replaced name, not the raw URI.
		uri = replaceTransactionName(uri);
		ActiveObject ao = new ActiveObject(ConfigCache.getInt("profile_max_size"));
		if (isIgnoredUrl(uri)) {
			ao.ignoreJdbcTrace = true;
			return ao;
		}
		// Status 10 marks setup in progress, and 15 marks setup done; handleRejection later moves
		// it to 21 and 22.
		ao.activeServiceStatusCode = 10;
		ao.serviceName = uri;
		ao.serviceHash = HashUtil.hash(ao.serviceName);
		ao.ipaddr = getClientIp(req);
		ao.httpQuery = req.getQueryString();
		ao.thread = Thread.currentThread();
		ao.threadHash = ao.thread.hashCode();
		// startCpu and startTime are the baselines from which endTrace derives snapCpu and
		// snapTime.
		ao.startCpu = ThreadCpuProbe.getCurrentCpuTime();
		ao.txid = IdGen.nextLong();
		ao.startTime = System.currentTimeMillis();
		ao.startTimeMarkOrNull = ElapsedTimeHolder.ELAPSED_TIME_CALCULATOR.getCurrentMark();
		// Keyed by thread, which is why endTrace has to be called on the thread that began the
		// trace.
		activeObjectMeter.open(ao.thread, ao);

		AgentText.addMethod(method, methodStr);

		startProfile(method, ao);
		ao.httpMethod = req.getMethod();
		ao.browserInfo = headerReader.getUserAgent(req);
		ao.wmonid = resolveWmonid(req, res);
		// Set before the resolver may read POST parameters, because the servlet API ignores a
		// request encoding set after the body has been read.
		setRequestCharacterEncoding(req);
		// The resolver may rename the service from parameters and then append header names, so the
		// hash is recomputed and registered with AgentText afterwards.
		boolean bPost = serviceNameResolver.shouldParsePostParameters(req, ao.serviceName);
		ao.serviceName = serviceNameResolver.resolveServiceName(req, ao, bPost);
		ao.serviceName = serviceNameResolver.appendHeaderNames(req, ao);
		ao.serviceHash = HashUtil.hash(ao.serviceName);
		AgentText.addServiceName(ao.serviceHash, ao.serviceName);

		ao.login = headerReader.getHeader(req, ConfigCache.getValue("user_by_http_header"));

		checkIgnoreJdbcTrace(ao);
		addThreadNameProfile(ao);
		receiveGuid(ao, req);

		headerReader.profileRequest(req, bPost, ao);
		headerReader.trackPostRequest(req, bPost, ao);
		profileSession.recordHit();

		// The adapter is notified only after naming, guid and headers are filled, so it sees the
		// final service name.
		notifyStart(req, res, ao);

		ao.activeServiceStatusCode = 15;
		handleTopologyHeaders(req, res, ao);
		PlatformObjectCounter.setActiveServiceName(ao.serviceName);
		return ao;
	}

	/**
	 * Elapsed time is the wall-clock difference cast to int and made positive, e.g. start 1000 and
	 * end 1250 give snapTime 250; snapCpu comes from the CPU baseline taken in beginTrace.
	 */
	public final void endTrace(HttpServletRequest req, HttpServletResponse res, Throwable thr) {
		int snapTime = 0, snapCpu = 0;
		Thread currentThread = null;
		ActiveObject ao = null;
		try {
			currentThread = Thread.currentThread();
			// Removes and returns this thread's entry; null means nothing was opened for the
			// thread, and the method returns, though the finally block still runs.
			ao = (ActiveObject) activeObjectMeter.close(currentThread);
			if (ao == null)
				return;
			long endTime = System.currentTimeMillis();
			snapTime = abs((int) (endTime - ao.startTime));
			snapCpu = abs(ProfileUtil.getCurrentThreadCpuTime(true, ao.startCpu));

			logRejection(ao, snapTime, activeObjectMeter.size());
			notifyEnd(req, res, ao, thr);
			// Only named transactions are logged, profiled and sent.
			if (ao.serviceName != null) {
				FrontEndInjector.injectScript(req, res);
				stopProfile(ao, snapTime, snapCpu);
				ProfileSender.sendProfileData(ao.remain(), ao);
				// The query is appended after the profile is sent and just before the record is
				// built, so only the transaction record and later steps carry the extended name.
				appendQueryToServiceName(ao);
				TransactionData data = createProfileRecord(req, ao, endTime, snapTime, snapCpu, thr);
				profileSession.recordValue(data.getCpuTime(), ao.errorTypeOrZero != 0,
						isRejectedError(ao));
			}
		} catch (Throwable th) {
			Logger.info("I001", th);
			activeObjectMeter.close(currentThread);
			return;
		} finally {
			finishTransaction(ao, snapTime, snapCpu);
		}
	}

	/**
	 * With the flag on, "/order" and query "id=7" become "/order+id=7", with a fresh hash and
	 * serviceNameChanged set.
	 */
	private void appendQueryToServiceName(ActiveObject ao) {
		if (ConfigCache.getBoolean("use_service_naming_by_query_string") && ao.httpQuery != null) {
			ao.serviceName = ao.serviceName + "+" + ao.httpQuery;
			ao.serviceHash = HashUtil.hash(ao.serviceName);
			ao.serviceNameChanged = true;
		}
	}

	private boolean isRejectedError(ActiveObject ao) {
		// 1009 is the code handleRejection raises; both codes count as rejections for logging and
		// for the transaction counter.
		return ao.errorTypeOrZero == 1009 || ao.errorTypeOrZero == 1023;
	}

	/**
	 * The message prefix depends on the status: 22 adds the active count and elapsed time, 23 adds
	 * the client IP, and any other status adds nothing. The service name, hash and query follow.
	 */
	private void logRejection(ActiveObject ao, int snapTime, int size) {
		if (!isRejectedError(ao)) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(rejectionMessage(ao.activeServiceStatusCode, snapTime, size, ao.ipaddr));
		if (ao.serviceName != null) {
			sb.append(ao.serviceName);
		}
		sb.append("(").append(ao.serviceHash).append(")");
		if (ao.httpQuery != null)
			sb.append(", ").append(ao.httpQuery);

		logRejectionMessage(ao.activeServiceStatusCode, sb.toString());
	}

	private void logRejectionMessage(int statusCode, String msg) {
		if (statusCode == 23) {
			Logger.info("I014", msg, 60);
		} else {
			Logger.info("I014", msg);
		}
	}

	private String rejectionMessage(int statusCode, int snapTime, int size, byte[] ip) {
		if (statusCode == 22) {
			return new StringBuilder().append("REJECTED : number of active = ").append(size).append(", ")
					.append(", elapsedTime(ms) = ").append(snapTime).append(", ").toString();
		} else if (statusCode == 23) {
			return new StringBuilder().append("REPETITIVE CALL REJECTED : ip address = ").append(IpUtil.toString(ip))
					.append(", ").toString();
		}
		return "";
	}

	/**
	 * Runs only in topology mode when the configured key header is present. The incoming domain
	 * and agent ids are read only when both headers exist, and the key plus this agent's own ids
	 * are always echoed back in the response.
	 */
	private void handleTopologyHeaders(HttpServletRequest req, HttpServletResponse res, ActiveObject ao) {
		if (StrictAssociateBaseConfigValueValidation.enableTopologyMode()
				&& headerReader.hasHeader(req, ConfigCache.getValue("topology_http_header_key"))) {
			ao.incomingType = IncomingOutgoing.INCOMING;
			ao.incomingKey = headerReader.getLongHeader(req, ConfigCache.getValue("topology_http_header_key"));
			if (headerReader.hasHeader(req, "X-DomainId") && headerReader.hasHeader(req, "X-AgentId")) {
				ao.incomingSid = headerReader.getShortHeader(req, "X-DomainId");
				ao.incomingAgentId = headerReader.getIntHeader(req, "X-AgentId");
			}
			res.addHeader(ConfigCache.getValue("topology_http_header_key"), String.valueOf(ao.incomingKey));
			res.addHeader("X-DomainId", ConfigCache.getValue("domain_id"));
			res.addHeader("X-AgentId", ConfigCache.getValue("agent_id"));
		}
	}

	/**
	 * Never returns null: the adapter name comes first, then the request URI, then "Non-URI".
	 * Adapter failures are logged, not thrown.
	 */
	private String getServiceName(HttpServletRequest req) {
		String uri = null;

		try {
			uri = ProfileAdapter.getServiceName().getHttpServiceName(req);
		} catch (Throwable e) {
			Logger.info("B009", e, 10);
		}

		if (uri == null && req != null)
			uri = req.getRequestURI();

		if (uri == null)
			return "Non-URI";
		return uri;
	}

	/**
	 * Three checks run in order. The extension is taken from the last '.' in the whole URI, so
	 * "/img/a.png" gives ".png". Then the exact-match set is checked, then the prefix list, where
	 * empty prefixes are skipped because they would match every URI.
	 */
	private boolean isIgnoredUrl(String uri) {
		if (uri == null) {
			return false;
		}
		if (StrictAssociateConfigValueValidation.ignoreUrlPostfix()) {
			int idx = uri.lastIndexOf('.');
			if (idx > -1) {
				String postfix = uri.substring(idx);
				if (StrictAssociateConfigValueValidation.containsIgnoreUrlPostfix(postfix)) {
					return true;
				}
			}
		}

		if (ConfigCache.getStringSet("ignore_url").contains(uri)) {
			return true;
		}

		for (String pat : ConfigCache.getValues("ignore_url_prefix")) {
			if (pat != null && pat.length() > 0 && uri.startsWith(pat))
				return true;
		}

		return false;
	}

	/**
	 * Re-resolves the name from the request without the replacement step; only the first matching
	 * pattern sets the request attribute, whose value is built from this transaction's txid.
	 */
	private void applyFemPattern(HttpServletRequest req, ActiveObject ao) {
		if (RuntimeSettings.clientTimeUrlPatterns == null)
			return;
		String uri = getServiceName(req);
		for (StarPatternMatch clientTimeUri : RuntimeSettings.clientTimeUrlPatterns) {
			if (clientTimeUri.match(uri)) {
				req.setAttribute("JENNIFER_FEM", FrontEndInjector.getScript(ao.txid));
				break;
			}
		}
	}

	private TransactionData createProfileRecord(HttpServletRequest req, ActiveObject ao, long endTime, int snapTime,
			int snapCpu, Throwable th) {
		// The error is raised on the ActiveObject before the data is built, so its error type is
		// part of the record.
		recordError(ao, th);
		TransactionData data = buildTransactionData((byte) 1, endTime, snapTime, snapCpu,
				ConfigCache.getInt("agent_id"), ao);

		if (headerReader.hasAjaxCallerInfo(req))
			data.setKey(headerReader.getCallerTxid(req), headerReader.getAjaxIndex(req));

		// The domain and agent headers are read again here, and a transaction key is attached only
		// when both are positive.
		if (StrictAssociateBaseConfigValueValidation.enableTopologyMode() && ao.incomingType == IncomingOutgoing.INCOMING) {
			final short incomingSid = headerReader.getShortHeader(req, "X-DomainId");
			final int incomingAgentId = headerReader.getIntHeader(req, "X-AgentId");
			if (incomingSid > 0 && incomingAgentId > 0) {
				final TransactionKey key = new TransactionKey(ao.incomingKey, incomingSid, incomingAgentId);
				data.setTransactionKey(key);
			}
		}
		try {
			// The adapter sees the record through a wrapper before it is sent; if it throws, the
			// record is still sent.
			ProfileAdapter.getHttp().interceptServicePerformance(new XViewPointRecordWrapper(data));
		} catch (Throwable e) {
			Logger.info("B009", e, 10);
		}

		TransactionSender.send(data);
		return data;
	}

	/**
	 * Returns true when the request was rejected, meaning a response has already been produced or
	 * attempted.
	 */
	public boolean checkRejection(RequestContextView rc) {
		return handleRejection(rc.getRequest(), rc.getResponse(), rc.getActiveObject());
	}

	/**
	 * A customized adapter reject takes precedence. Otherwise, when PLC is enabled, checkPlc
	 * returns a message or null. A null ActiveObject is never rejected, and a request that passes
	 * gets the FEM attribute check.
	 */
	private boolean handleRejection(HttpServletRequest req, HttpServletResponse res, ActiveObject ao) {
		if (ao == null)
			return false;
		String errMsg = null;
		boolean handleReject = false;

		try {
			handleReject = ProfileAdapter.getHttp().reject(req, res, new ActiveObjectWrapper(ao));
		} catch (Throwable e) {
			Logger.info("B009", e, 10);
		}

		if (handleReject) {
			errMsg = "PLC REJECTED: CUSTOMIZED";
		} else if (StrictAssociateConfigValueValidation.enablePLC()) {
			errMsg = checkPlc(ao, activeObjectMeter.size());
		}

		if (errMsg != null) {
			try {
				ao.activeServiceStatusCode = 21;
				// Preset to true so that if the adapter's rejectMessage throws, the default reject
				// response is not written.
				handleReject = true;
				try {
					handleReject = ProfileAdapter.getHttp().rejectMessage(req, res, new ActiveObjectWrapper(ao));
				} catch (Throwable e) {
					Logger.info("B009", e, 10);
				}
				if (!handleReject) {
					writeRejectResponse(res);
				}
				ao.activeServiceStatusCode = 22;
			} catch (Exception ex) {
				Logger.debug("I001", ex);
			} finally {
				// Raised in finally so that error 1009 is recorded even if writing the response
				// fails; endTrace's logRejection and counters rely on it.
				ActiveObjectErrorRaiser.raise(ao, (short) 1009, errMsg, true);
			}
			return true;
		}
		applyFemPattern(req, ao);
		return false;
	}

	/**
	 * Message mode skips a null or already committed response. The response encoding is set before
	 * getWriter, since the servlet API ignores it afterwards.
	 */
	private void writeRejectResponse(HttpServletResponse res) throws IOException {
		switch (RuntimeSettings.requestRejectType) {
		case REJECT_MODE_MESSAGE:
			if (res == null || res.isCommitted()) {
				break;
			}
			setResponseCharacterEncoding(res);
			PrintWriter pw = res.getWriter();
			pw.println(ConfigCache.getValue("request_reject_message"));
			break;
		case REJECT_MODE_REDIRECT:
			res.sendRedirect(ConfigCache.getValue("request_reject_redirect_url"));
			break;
		default:
			break;
		}
	}

	/**
	 * A none value from config leaves the container's encoding untouched, and failures are logged
	 * only at debug level.
	 */
	private void setRequestCharacterEncoding(HttpServletRequest req) {
		String value = ConfigCache.getValue("request_set_character_encoding");
		if (StringUtils.isNone(value))
			return;

		try {
			req.setCharacterEncoding(value);
		} catch (Exception ignored) {
			Logger.debug("I001", "HttpServiceTrace.HttpServletRequest.setCharacterEncoding = " + ignored.getMessage());
		}
	}

	private void setResponseCharacterEncoding(HttpServletResponse res) {
		String value = ConfigCache.getValue("response_set_character_encoding");
		if (StringUtils.isNone(value))
			return;

		try {
			res.setCharacterEncoding(value);
		} catch (Exception ignored) {
			Logger.debug("I001", "HttpServiceTrace.HttpServletResponse.setCharacterEncoding = " + ignored.getMessage());
		}
	}

	/**
	 * Branch order matters: SocketException is tested before IOException and is not raised as an
	 * error, and OutOfMemoryError is tested before Error. Messages starting "[AddToMap" are
	 * dropped, and a null throwable records nothing.
	 */
	private void recordError(ActiveObject ao, Throwable throwable) {
		if (throwable instanceof ServletException) {
			Throwable rootCause = ((ServletException) throwable).getRootCause();
			if (rootCause != null && rootCause.toString().contains("java.lang.OutOfMemoryError")) {
				ActiveObjectErrorRaiser.raise(ao, (short) 1003, rootCause.toString(), true);
			} else {
				final String msg = getErrorMessage(throwable);
				if (isAddToMapError(msg))
					return;
				ActiveObjectErrorRaiser.raise(ao, (short) 1001, msg, true);
			}
		} else if (throwable instanceof SocketException) {
			Logger.dummy(throwable);
		} else if (throwable instanceof IOException) {
			if (!ConfigCache.getBoolean("ignore_http_io_exception"))
				ActiveObjectErrorRaiser.raise(ao, (short) 1007, getErrorMessage(throwable), true);
		} else if (throwable instanceof Exception) {
			final String msg = getErrorMessage(throwable);
			if (isAddToMapError(msg))
				return;
			ActiveObjectErrorRaiser.raise(ao, (short) 1001, msg, true);
			Logger.trace("I001", throwable);
		} else if (throwable instanceof OutOfMemoryError) {
			ActiveObjectErrorRaiser.raise(ao, (short) 1003, getErrorMessage(throwable), true);
		} else if (throwable instanceof Error) {
			ActiveObjectErrorRaiser.raise(ao, (short) 1008, getErrorMessage(throwable), true);
		}
	}

	private boolean isAddToMapError(String msg) {
		return msg != null && msg.startsWith("[AddToMap");
	}

	/**
	 * Prefers the adapter's message and falls back to toString; returns null for a null throwable.
	 */
	private String getErrorMessage(Throwable throwable) {
		String errMsg = null;
		if (throwable != null) {
			try {
				errMsg = ProfileAdapter.getHttp().catchException(throwable);
			} catch (Throwable e) {
				Logger.info("B009", e, 10);
			}
			if (errMsg == null)
				errMsg = throwable.toString();
		}
		return errMsg;
	}

	/**
	 * Either a hash of the resolved client address or the id from the WMONID cookie, which is 0
	 * when none was sent.
	 */
	private long resolveWmonid(HttpServletRequest req, HttpServletResponse res) {
		long wmonid = 0;
		if (ConfigCache.getBoolean("using_remote_address_for_wmonid")) {
			wmonid = HashUtil.hash(resolveClientAddress(req, ConfigCache.getValues("remote_address_header_key")));
		} else {
			wmonid = readWmonidCookie(req, res);
		}
		return wmonid;
	}

	private byte[] getClientIp(HttpServletRequest src) {
		String ip = resolveClientAddress(src, ConfigCache.getValues("remote_address_header_key"));
		return IpUtil.toBytesOrNull(ip);
	}

	/**
	 * Falls back to the socket address when no header is configured or the first entry is empty.
	 * Otherwise the first header with a value other than empty or "unknown" wins, and that value
	 * is split by the configured delimiter and index.
	 */
	private String resolveClientAddress(HttpServletRequest src, String[] httpHeaders) {
		if (httpHeaders == null || httpHeaders.length == 0 || httpHeaders[0] == null || httpHeaders[0].length() == 0) {
			return src.getRemoteAddr();
		}
		for (String httpHeader : httpHeaders) {
			String ip = headerReader.getHeader(src, httpHeader);
			if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
				return IpUtil.toBytes(ip, ConfigCache.getValue("remote_address_header_key_delimiter"),
						ConfigCache.getInt("remote_address_header_key_idx"));
			}
		}
		return src.getRemoteAddr();
	}

	// Reads the WMONID value from the Cookie header; if absent, issues a new cookie and returns 0.
	private long readWmonidCookie(HttpServletRequest req, HttpServletResponse res) {
		long wmonid = 0;
		try {
			String cookies = headerReader.getHeader(req, "Cookie");
			if (cookies != null) {
				int ix = cookies.indexOf(WMONID_COOKIE + "=");
				if (ix > -1) {
					// The value starts one past the name and then the "=", e.g. "a=1; WMONID=abc;
					// b=2" gives ix 5, start 12 and sc 15, so the value is "abc".
					int sc = cookies.indexOf(';', ix + 1 + WMONID_COOKIE.length());
					String wmon;
					if (sc > -1) {
						wmon = cookies.substring(ix + 1 + WMONID_COOKIE.length(), sc);
					} else {
						wmon = cookies.substring(ix + 1 + WMONID_COOKIE.length());
					}
					wmonid = IdGen.base64ToLong(wmon);
					return wmonid;
				}
			}
			// Reached only when no WMONID value was found; the new id goes out in the response,
			// and this request still reports 0.
			res.addHeader("Set-Cookie", buildWmonidCookie());
		} catch (Exception e) {
			Logger.debug("I001", "HttpServiceTrace.getWmonId = " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Expires is now plus the configured days, e.g. 365 gives now + 365 × 86400000 ms; it is
	 * omitted when that setting is not positive. Path is always "/", and Secure and HttpOnly are
	 * added only when their flags are set.
	 */
	private String buildWmonidCookie() {
		String domain = ConfigCache.getValue("wmonid_cookie_domain");
		StringBuilder wc = new StringBuilder();
		wc.append(WMONID_COOKIE).append("=").append(IdGen.getNewId());
		wc.append(StringUtils.isNotNone(domain) ? ("; Domain=" + domain) : "");
		if (ConfigCache.getInt("expire_date_for_wmonid_cookie") > 0) {
			wc.append("; Expires=");
			// SimpleDateFormat is not thread-safe and this instance is shared by all request threads
			synchronized (dateFormat) {
				wc.append(dateFormat.format(
						new Date(System.currentTimeMillis() + 86400000L * ConfigCache.getInt("expire_date_for_wmonid_cookie"))));
			}
		}
		wc.append("; Path=/");
		wc.append(ConfigCache.getBoolean("enable_secure_for_wmonid_cookie") ? "; Secure" : "");
		wc.append(ConfigCache.getBoolean("enable_http_only_for_wmonid_cookie") ? "; HttpOnly" : "");
		return wc.toString();
	}

	/**
	 * A non-empty guid header is trimmed and used. Otherwise the txid becomes the guid when
	 * enabled, with a profile line noting it, and the guid is null in any other case.
	 */
	private void receiveGuid(ActiveObject ao, HttpServletRequest req) {
		if (!ConfigCache.getBoolean("enable_multi_tier_trace"))
			return;

		try {
			String guid = headerReader.getHeader(req, ConfigCache.getValue("guid_http_header_key"));
			if (guid != null && guid.length() > 0) {
				ao.guid = guid.trim();
			} else if (ConfigCache.getBoolean("enable_guid_from_txid")) {
				ao.guid = String.valueOf(ao.txid);
				ProfileUtil.addProfile(ao, "SET GUID=" + ao.guid);
			} else
				ao.guid = null;
		} catch (Exception e) {
			Logger.debug("I001", "HttpServiceTrace.receiveGuidByHttp = " + e.getMessage());
		}
	}

	/**
	 * Adapter failures are logged and swallowed so the hook cannot break the request being traced.
	 */
	private void notifyStart(HttpServletRequest req, HttpServletResponse res, ActiveObject ao) {
		try {
			ProfileAdapter.getHttp().start(req, res, new ActiveObjectWrapper(ao));
		} catch (Throwable e) {
			Logger.info("B009", e, 10);
		}
	}

	/**
	 * Same isolation as notifyStart; the original throwable from the request is passed through
	 * unchanged.
	 */
	private void notifyEnd(HttpServletRequest req, HttpServletResponse res, ActiveObject ao, Throwable thr) {

		try {
			ProfileAdapter.getHttp().end(req, res, new ActiveObjectWrapper(ao), thr);
		} catch (Throwable e2) {
			Logger.info("B009", e2, 10);
		}
	}
}
