/*
 * Forwards service entry and exit, rejection, and GUID, user and client-IP capture to the
 * IProfileService installed by set. Without a delegate, start returns null and reject returns
 * false. The three r-hooks return false, 0 or null, and the void hooks do nothing. Only
 * sendGuidByHttp catches anything: an IllegalStateException from the delegate is dropped, while
 * any other exception still reaches the caller.
 */
package aries.base.profile;

import aries.base.Parameter;

/**
 * Injected code pushes a captured return value as (String sig, Object value, int hash);
 * the delegate takes (int, String, Object). rboolean/rint/rObject give the value a rejected
 * service returns early.
 */
public class ProfileService {

	private static volatile IProfileService delegate;

	public static void set(IProfileService profile) {
		delegate = profile;
	}

	public static Object start(int start_type, String signature, Object arg1, Object arg2) {
		IProfileService p = delegate;
		if (p == null) {
			return null;
		}
		return p.start(start_type, signature, arg1, arg2);
	}

	/**
	 * Chosen by its five arguments, including the Parameter. Like the four-argument start, it
	 * returns the delegate's object unchanged, or null when there is no delegate.
	 */
	public static Object start(int kind, String client, int callId, String method, Parameter param) {
		IProfileService p = delegate;
		if (p == null) {
			return null;
		}
		return p.start(kind, client, callId, method, param);
	}

	public static void end(Object rctxView, Throwable th) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.end(rctxView, th);
	}

	public static void end(Object returnObj, Object rctxView, Throwable th) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.end(returnObj, rctxView, th);
	}

	/**
	 * False without a delegate, so no call is rejected while profiling is off.
	 */
	public static boolean reject(Object ctxView) {
		IProfileService p = delegate;
		if (p == null) {
			return false;
		}
		return p.reject(ctxView);
	}

	public static boolean rboolean(Object arg) {
		IProfileService p = delegate;
		if (p == null) {
			return false;
		}
		return p.returnBoolean(arg);
	}

	public static int rint(Object arg) {
		IProfileService p = delegate;
		if (p == null) {
			return 0;
		}
		return p.returnInt(arg);
	}

	public static Object rObject(Object arg) {
		IProfileService p = delegate;
		if (p == null) {
			return null;
		}
		return p.returnObject(arg);
	}

	public static void setGuidByParameter(int type, String sig, Parameter param) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setGuidByParameter(type, sig, param);
	}

	/**
	 * For example, setGuidByReturn("sig", r, 3) reaches the delegate as setGuidByReturn(3, "sig",
	 * r). The user and client-IP ByReturn hooks reorder their arguments the same way.
	 */
	public static void setGuidByReturn(String sig, Object returnObj, int type) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setGuidByReturn(type, sig, returnObj);
	}

	public static void setUserByParameter(int type, String sig, Parameter param) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setUserByParameter(type, sig, param);
	}

	public static void setUserByReturn(String sig, Object returnObj, int type) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setUserByReturn(type, sig, returnObj);
	}

	public static void setClientIpByParameter(int type, String sig, Parameter param) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setClientIpByParameter(type, sig, param);
	}

	public static void setClientIpByReturn(String sig, Object returnObj, int type) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		p.setClientIpByReturn(type, sig, returnObj);
	}

	public static void sendGuidByHttp(int start_type, String signature, Parameter param) {
		IProfileService p = delegate;
		if (p == null) {
			return;
		}
		// Because the exception is swallowed, this hook returns normally and the HTTP call goes on
		// without the header.
		try {
			p.sendGuidByHttp(start_type, signature, param);
		} catch (IllegalStateException alreadyConnected) {
			// getInputStream/getOutputStream mark the connection as connecting before connect(): no header can be added
		}
	}
}
