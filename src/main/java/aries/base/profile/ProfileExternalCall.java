/*
 * Static entry point that forwards external-call start and end to the IProfileExternalCall
 * installed with set; start returns null and end does nothing while none is installed.
 */
package aries.base.profile;

import aries.base.Parameter;

public class ProfileExternalCall {

	private static volatile IProfileExternalCall delegate;

	public static void set(IProfileExternalCall profile) {
		delegate = profile;
	}

	public static Object start(byte xtype, int methodDescriptionHash, String methodName, int namingHash, String externalCallName, Parameter parameter) {
		// Copying the volatile field to p ensures the check and the call use the same delegate
		// even if set runs on another thread.
		IProfileExternalCall p = delegate;
		if (p == null) {
			return null;
		}
		return p.start(xtype, methodDescriptionHash, methodName, namingHash, externalCallName, parameter);
	}

	public static void end(Object target, Object result, Throwable e) {
		IProfileExternalCall p = delegate;
		if (p == null) {
			return;
		}
		p.end(target, result, e);
	}
}
