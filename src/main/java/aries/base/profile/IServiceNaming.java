/*
 * Callback contract for naming a service from a Parameter or a return value; appendNaming adds an
 * API name, optionally with a parameter or return value.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IServiceNaming {
	void naming(int apiId, String apiType, Parameter param);
	void naming(int apiId, String apiType, Object returnObject);
	void namingUseInner(int apiId, String apiType, Parameter param);
	void appendNaming(String apiName);
	void appendNaming(String apiName, Parameter param);
	void appendNaming(String apiName, Object returnObj);
}
