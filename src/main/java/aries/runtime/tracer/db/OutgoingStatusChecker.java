package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.repetitivecall.RepetitiveCallFilter;

/**
 * Filter helper based on the repetitive-call status.
 */
public class OutgoingStatusChecker 
{
	/**
	 * Filter that matches when the repetitive-call status is 4 or 5.
	 */
	public static final ContextFilter outgoingFilter = new ContextFilter() {
		@Override
		public boolean accept(RequestContextView rctxView) {
			return isSkippableStatus(RepetitiveCallFilter.getInstance().checkRepetitiveCall());
		}
	};

	/**
	 * Return whether the repetitive-call status is one of the matching states.
	 *
	 * @param status the current repetitive-call status code
	 * @return {@code true} when the status is 5 or 4
	 */
	private static boolean isSkippableStatus(byte status)
	{
		return status == 5 || status == 4;
	}
}
