/*
 * Delegate contract behind ProfileDeploy; that class forwards the two deployWar methods but not
 * deployDirectory.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileDeploy {
	Object deployWarStart(Parameter parameter);
	void deployWarEnd(Object application, Object deployContext, Throwable t);
	void deployDirectory(Object module, Object inhibitor);
}
