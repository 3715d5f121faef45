/*
 * Delegate contract shared by ProfileMethod and ProfileMethodSampling. The Object overload of
 * capture takes the id first, while ProfileMethod's static entry point receives the id last.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileMethod {
	Object start(int stapiId, String methodSignature);
	void end(Object mtdInfo);
	void end(Object mtdInfo, Throwable throwable);
	void capture(int apiId, String apiType, Parameter param);
	void capture(int stapiId, String apiType, Object returnValue);
	void stackTrace(String rootCacheKey);
}
