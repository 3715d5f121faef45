package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

/** A reject filter of the standalone-service chain, written as handle(ctx). */
public abstract class RepetitiveCallHandler implements ThrowingFilter {

	public abstract boolean handle(RequestContextView ctx) throws Exception;

	public boolean test(RequestContextView ctx) throws Exception {
		return handle(ctx);
	}
}
