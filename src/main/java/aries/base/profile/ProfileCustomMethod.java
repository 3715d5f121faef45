/*
 * Static entry point that forwards custom-method start and end events to an adapter installed with
 * set; while none is installed, start returns null and end does nothing.
 */
package aries.base.profile;

import aries.base.Parameter;
import aries.base.ParameterWrapper;

public class ProfileCustomMethod {

	private static volatile IAdapterCustomMethod delegate;

	public static void set(IAdapterCustomMethod adapter) {
		delegate = adapter;
	}

	public static Object start(int agentTextId, String text, int agentErrorId, String styleId, Parameter param) {
		// Reading the volatile field once into a local means a concurrent set(null) cannot clear
		// the reference between the null check and the call.
		IAdapterCustomMethod p = delegate;
		if (p == null) {
			return null;
		}
		// A new ParameterWrapper is made on each call, because the adapter takes the wrapper type,
		// not the raw Parameter.
		return p.start(agentTextId, text, agentErrorId, styleId, new ParameterWrapper(param));
	}

	public static void end(Object returnValue, Object ctx, Throwable throwable) {
		IAdapterCustomMethod p = delegate;
		if (p == null) {
			return;
		}
		p.end(returnValue, ctx, throwable);
	}
}
