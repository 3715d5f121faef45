/*
 * Finds methods that make remote calls, such as gateway, transaction and HTTP client calls plus
 * any configured classes, and instruments them with the EXTERNAL_CALL patch. The constructor
 * registers built-in call types and then runs refresh. refresh rebuilds the class, superclass,
 * interface and pattern matchers and the access setting from config. It then adds reserved call
 * sites and registers the configured call types. perform accepts a class that the EJB3 filter or
 * the external-call filter allows, gets its selector from getSelector, and patches the methods
 * that pass isInstrumentableMethod and the selector.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMCommon;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.EJB3Filter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.core.RemoteCallTypeDef;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringUtils;

public class ExternalCallPointCut extends AbstractPointCut implements IPointCut {
	private PointCutFilter externalCallFilter;
	private EJB3Filter ejb3Filter;
	private PatchExecutor externalCallPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.EXTERNAL_CALL));

	public ExternalCallPointCut() {
		externalCallFilter = new ExternalCallPointCutFilter();
		ejb3Filter = new EJB3Filter();
		// Both filters must exist before this call, because registerCallTypes ends in refresh,
		// which refreshes them.
		registerCallTypes();
	}

	private void registerCallTypes() {
		// remote call type codes for the built-in gateway classes
		ASMCommon.putExternalCallType("com.ibm.ctg.client.JavaGateway", (byte) 15);
		ASMCommon.putExternalCallType("weblogic.wtc.gwt.TuxedoConnection", (byte) 14);
		ASMCommon.putExternalCallType("tmax.webt.WebtRemoteService", (byte) 14);
		ASMCommon.putExternalCallType("org.apache.http.impl.client.CloseableHttpClient", (byte) 12);
		ASMCommon.putExternalCallType("sun.net.www.http.HttpClient", (byte) 12);
		ASMCommon.putExternalCallType("sun.net.www.protocol.https.HttpsClient", (byte) 12);
		// refresh runs after the built-in types are registered, so the profile_externalcall_type
		// entries are registered after these.
		refresh();
	}

	private void addReservedCallSites() {
		// The setting defaults to true, so reserved call sites are added unless the setting is
		// explicitly turned off.
		if (!ConfigCache.getBoolean("enable_reserved_externalcall", true)) {
			return;
		}

		methodMatcher.addRule("com.ibm.ctg.client.JavaGateway", "flow(Lcom/ibm/ctg/client/GatewayRequest;)I");
		methodMatcher.addRule("weblogic.wtc.gwt.TuxedoConnection", "tpcall(Ljava/lang/String;Lweblogic/wtc/jatmi/TypedBuffer;I)Lweblogic/wtc/jatmi/Reply;");
		methodMatcher.addRule("bea.jolt.pool.SessionPool",
				"call(Ljava/lang/String;Lbea/jolt/pool/DataSet;Lbea/jolt/pool/Transaction;)Lbea/jolt/pool/Result;");
		methodMatcher.addRule("tmax.webt.WebtRemoteService",
				"tpcall(Ljava/lang/String;Ltmax/webt/WebtBuffer;Ltmax/webt/WebtAttribute;)Ltmax/webt/WebtBuffer;");
		methodMatcher.addRule("org.apache.http.impl.client.CloseableHttpClient",
				"execute(Lorg/apache/http/client/methods/HttpUriRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;");
		methodMatcher.addRule("org.apache.http.impl.client.CloseableHttpClient",
				"execute(Lorg/apache/http/client/methods/HttpUriRequest;Lorg/apache/http/client/ResponseHandler;Lorg/apache/http/protocol/HttpContext;)Ljava/lang/Object;");

		// The JDK HttpClient rules need trace_http_url_connection and also the reserved switch
		// above, because the early return comes first.
		if (ConfigCache.getBoolean("trace_http_url_connection")) {
			methodMatcher.addRule("sun.net.www.http.HttpClient", "writeRequests");
			methodMatcher.addRule("sun.net.www.http.HttpClient", "parseHTTP");
		}

	}

	@Override
	public PointCutFilter filter() {
		return externalCallFilter;
	}

	@Override
	public void refresh() {
		methodMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_externalcall_class"));
		superClassMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_externalcall_super"));
		interfaceMatcher = RuleTable.createFromNames(ConfigCache.getValues("profile_externalcall_interface"));
		classNameSelector = PatternRuleTable.createFromPatterns(ConfigCache.getValues("profile_externalcall_pattern"));
		// This access setting is passed later to isInstrumentableMethod for each candidate method.
		dbCallType = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_externalcall_access"));

		// Must run after methodMatcher is rebuilt above; otherwise the reserved rules would go
		// into the table that refresh has just replaced.
		addReservedCallSites();

		String types[] = ConfigCache.getValues("profile_externalcall_type");
		// A null array skips the loop, so no configured types are registered.
		for (int i = 0; types != null && i < types.length; i++) {
			try {
				// Splits on space, colon, semicolon or hyphen; "a.b.Client:XYZ" gives the class
				// a.b.Client and the type name XYZ. Entries with fewer than two tokens are
				// skipped, and extra tokens are ignored.
				String parts[] = StringUtils.token(types[i], " :;-");
				if (parts.length < 2) {
					continue;
				}

				String className = parts[0];
				byte type = (byte) RemoteCallTypeDef.names.getKey(parts[1]);
				// A code of 0 is treated as an unknown type name, and that entry is not
				// registered.
				if (type != 0) {
					ASMCommon.putExternalCallType(className, type);
				}
			} catch (Exception ex) {
				// A failure on one entry is logged, and the loop goes on to the next entry.
				Logger.info("I001", ex);
			}
		}

		externalCallFilter.refresh();
		ejb3Filter.refresh();
	}

	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		// The EJB3 filter is checked first; when it allows the class, the external-call filter is
		// not consulted.
		if (this.ejb3Filter.allow(cw) || this.filter().allow(cw)) {
			MethodFilter selector = getSelector(cw);
			if (selector != null) {
				return patchExternalCalls(cw, selector);
			}
		}
		return false;
	}

	private boolean patchExternalCalls(final ClassWrapper cw, final MethodFilter selector) {
		return externalCallPatcher.patch(cw, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				return MethodFilter2.isInstrumentableMethod(filter(), cw.getClassName(), mw, dbCallType) && ASMPointCutUtil.isMethodOk(mw, selector);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}

}
