/*
 * Instruments the JDK's internal HTTP connection class so that its no-argument connect() method
 * receives the HTTP_URL_CONNECTION patch. perform checks the trace_http_url_connection flag and
 * the filter, then looks up the class name in a one-entry rule table. It hands a matching class to
 * a PatchExecutor, whose callback decides method by method whether to patch. refresh rebuilds that
 * table and refreshes the filter, and the constructor calls it so the table exists before the
 * first perform.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class HttpURLConnectionPointCut extends AbstractPointCut implements IPointCut {
	

	private static final String HTTP_URL_CONNECTION_CLASS = "sun.net.www.protocol.http.HttpURLConnection";
	private static final String CONNECT_METHOD_DESC       = "connect()V";

	private RuleTable urlRules = null;
	private PointCutFilter filter = new DummyFilter();
	
	private PatchExecutor patchExecutor = new PatchExecutor(
			this.getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.HTTP_URL_CONNECTION));

	public HttpURLConnectionPointCut() {
		refresh();
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper) {
		if(false==ConfigCache.getBoolean("trace_http_url_connection") || filter().allow(classWrapper)==false)
			return false;

		boolean modified = false;

		// A null selector means the class name is not in the table built by createRules, so
		// nothing is patched and false is returned.
		MethodFilter selector = this.urlRules.getRule(classWrapper.getClassName());
		if(selector!=null) {
			modified = applyPatch(classWrapper, selector);
			if(modified) {
				Logger.info("I002", "RT Class redefine " + classWrapper.getClassName());
			}
		}
		return modified;
	}
	

	private boolean applyPatch(final ClassWrapper classWrapper, final MethodFilter selector) {
		return this.patchExecutor.patch(classWrapper, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper method, ClassWrapper classWrapper, MethodFilter selector) {
				// A method is patched only when it passes both the name-based hookability check
				// and the selector, which for this table names connect()V.
				return MethodFilter2.isHookableByName(classWrapper.getClassName(), method) && ASMPointCutUtil.isMethodOk(method, selector);
			}

			@Override
			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, method);
			}
		});
	}

	public void refresh() {
		urlRules = createRules();
		filter.refresh();
	}

	public PointCutFilter filter() {
		return filter;
	}

	@Override
	public boolean isTarget(String className) {
		// Returns true for every class, so this pre-check never excludes anything; the config
		// flag, the filter and the rule lookup in perform make the real decision.
		return true;
	};



	private RuleTable createRules() {
		RuleTable table = new RuleTable();
		table.addRule(HTTP_URL_CONNECTION_CLASS, CONNECT_METHOD_DESC);
		return table;
	}
}
