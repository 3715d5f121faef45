package aries.base.profile;

import aries.base.Parameter;

/**
 * Injected code pushes a captured return value as (String sig, Object value, int hash);
 * the delegate takes (int, String, Object). The append hooks pass no hash to the delegate.
 */
public class ServiceNaming {

	private static volatile IServiceNaming delegate;

	public static void set(IServiceNaming profile) {
		delegate = profile;
	}

	public static void naming(int apiId, String apiType, Parameter param) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.naming(apiId, apiType, param);
	}

	public static void naming(String apiType, Object returnObject, int apiId) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.naming(apiId, apiType, returnObject);
	}

	public static void namingUseInner(int apiId, String apiType, Parameter param) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.namingUseInner(apiId, apiType, param);
	}

	public static void appendNaming(int apiId, String apiName) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.appendNaming(apiName);
	}

	public static void appendNaming(int apiId, String apiName, Parameter param) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.appendNaming(apiName, param);
	}

	public static void appendNaming(String apiName, Object returnObj, int apiId) {
		IServiceNaming p = delegate;
		if (p == null) {
			return;
		}
		p.appendNaming(apiName, returnObj);
	}
}
