/*
 * Static entry point that forwards the start and end of a WAR deployment to the IProfileDeploy
 * installed with set; with none installed, start returns null.
 */
package aries.base.profile;

import aries.base.Parameter;

public class ProfileDeploy {

	private static volatile IProfileDeploy delegate;

	public static void set(IProfileDeploy profile) {
		delegate = profile;
	}

	public static Object deployWarStart(Parameter parameter) {
		// The volatile field is read once so that the check and the call use the same delegate.
		IProfileDeploy p = delegate;
		if (p == null) {
			return null;
		}
		return p.deployWarStart(parameter);
	}

	public static void deployWarEnd(Object application, Object deployContext, Throwable t) {
		IProfileDeploy p = delegate;
		if (p == null) {
			return;
		}
		p.deployWarEnd(application, deployContext, t);
	}
}
