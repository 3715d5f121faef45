/*
 * Delegate contract behind ProfileCustomMethod, which wraps the Parameter in a ParameterWrapper
 * before calling start.
 */
package aries.base.profile;

import aries.base.ParameterWrapper;

public interface IAdapterCustomMethod {
	Object start(int agentTextId, String text, int agentErrorId, String styleId, ParameterWrapper param);
	void end(Object param, Object referer, Throwable throwable);
}
