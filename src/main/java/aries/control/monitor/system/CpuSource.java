package aries.control.monitor.system;

public abstract interface CpuSource {
	public static final int DETAIL_SIZE = 5;
	
	/**
	 * Return process CPU percentage in range of [0~100]. <br>
	 * (return -1f if getting CPU usage fails.)
	 */
	public abstract float getProcessCpuPercent();

	/**
	 * Return system-wide CPU usage percentage mapping to value in the range of
	 * [0~100]. It may differ depending on how CPU source collect CPU statistics
	 * <br>
	 * (return -1f if getting CPU usage fails.)
	 */
	public abstract float getSystemCpuPercent(float[] details);
}
