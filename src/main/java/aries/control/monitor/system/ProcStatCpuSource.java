/*
 * Computes system and process CPU percentages from two procfs files: the first "cpu" line of
 * /proc/stat gives system-wide tick counters, and the per-process stat file gives the process's
 * user plus system ticks. getSystemCpuPercent does all the reading. Each call diffs against the
 * previous sample, fills details with per-state fractions, and caches the process percentage that
 * getProcessCpuPercent returns, so that value is only as fresh as the last system call. The first
 * call only records a baseline and returns -1. lastSample is static and shared by every instance,
 * while lastTotalTicks belongs to each instance.
 */
package aries.control.monitor.system;

import aries.base.log.Logger;
import aries.util.Assertion;
import aries.util.FileUtil;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessControlException;

/**
 * Get CPU usage information from /proc/[id]/stat of the procfs mounted to a
 * Linux or Unix based operating system.
 */
public class ProcStatCpuSource implements CpuSource {
	private class ProcStatSample {
		public long userTicks = 0;
		public long niceTicks = 0;
		public long systemTicks = 0;
		public long idleTicks = 0;
		public long ioWaitTicks = 0;
		
		public ProcStatSample(String line) {
			String[] tokens = StringUtils.token(line, " ");
			// The line needs its label plus five counters; only user, nice, system, idle and
			// iowait are read, and later columns are ignored.
			Assertion.check(tokens.length >= 6);
			
			this.userTicks = Long.parseLong(tokens[1]);
			this.niceTicks = Long.parseLong(tokens[2]);
			this.systemTicks = Long.parseLong(tokens[3]);
			this.idleTicks = Long.parseLong(tokens[4]);
			this.ioWaitTicks = Long.parseLong(tokens[5]);
		}

		private ProcStatSample() {
		}
		
		public long total() {
			long total = this.userTicks + this.niceTicks + this.systemTicks +
				this.idleTicks + this.ioWaitTicks;
			
			// A zero total becomes 1 so that callers dividing by it never divide by zero when no
			// ticks have elapsed.
			return (total == 0) ? 1 : total;
		}
		
		ProcStatSample diff(ProcStatSample newer) {
			ProcStatSample diff = new ProcStatSample();
			
			diff.userTicks = newer.userTicks - this.userTicks;
			diff.niceTicks = newer.niceTicks - this.niceTicks;
			diff.systemTicks = newer.systemTicks - this.systemTicks;
			diff.idleTicks = newer.idleTicks - this.idleTicks;
			diff.ioWaitTicks = newer.ioWaitTicks - this.ioWaitTicks;
			
			return diff;
		}
	}

	private String procStatPath;
	private String procStatFile;
	
	public ProcStatCpuSource(int pid) {
		this.procStatPath = "/proc/" + pid + "/stat";
		this.procStatFile = "/proc/stat";
	}
	
	private ProcStatSample readProcStat() {
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new FileReader(this.procStatFile));
			String statText = reader.readLine();
			
			while (statText != null) {
				// The first line starting with "cpu" in /proc/stat is the aggregate over all CPUs.
				if (statText.startsWith("cpu")) {
					break;
				}
				
				statText = reader.readLine();
			}
			
			if (statText == null) {
				return null;
			}
			
			return new ProcStatSample(statText);
		} catch (AccessControlException ace) {
			throw ace;
		} catch (Exception ex) {
			Logger.info("I001", ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					Logger.debug("I001", ex);
				}
			}
		}
		
		return null;
	}
	
	private long readCpuTicks(String procPath) {
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(procPath);
			byte[] data = FileUtil.readAll(fis);
			String line = new String(data);
			String[] tokens = StringUtils.token(line, " ");
			
			// Tokens 13 and 14 are the process's user and system ticks; a line with 17 or fewer
			// tokens gives -1.
			if (tokens.length > 17) {
				String utime = tokens[13];
				String stime =  tokens[14];
				return Long.parseLong(utime) + Long.parseLong(stime);
			}
		} catch (AccessControlException ace) {
			throw ace;
		} catch (Exception ex) {
			Logger.info("I001", ex);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					Logger.debug("I001", ex);
				}
			}
		}
		
		return -1;
	}

	private static ProcStatSample lastSample = null;
	private long lastTotalTicks = 0;
	private float procCpuPercent = 0.0f;

	public float getProcessCpuPercent() {
		return this.procCpuPercent;
	}

	public float getSystemCpuPercent(float[] details) {
		if (lastSample == null) {
			lastSample = readProcStat();
			lastTotalTicks = readCpuTicks(this.procStatPath);
			return -1;
		}

		ProcStatSample statSample = readProcStat();
		long totalTicks = readCpuTicks(this.procStatPath);
		// A failed read returns -1 and leaves the previous sample as the baseline for the next
		// call.
		if (lastSample == null || statSample == null) {
			return -1;
		}

		ProcStatSample diffSample = lastSample.diff(statSample);
		float totalValue = diffSample.total();
		// For example, 400 system ticks elapsed while the process used 100 gives 25%.
		this.procCpuPercent = ((totalTicks - lastTotalTicks) * 100.0f) / totalValue;

		lastSample = statSample;
		lastTotalTicks = totalTicks;

		// Details are fractions from 0 to 1, not percentages.
		details[0] = diffSample.userTicks / totalValue;
		details[1] = diffSample.systemTicks / totalValue;
		details[2] = diffSample.niceTicks / totalValue;
		details[3] = diffSample.ioWaitTicks / totalValue;
		details[4] = diffSample.idleTicks / totalValue;

		// Everything but idle counts as busy, iowait included; for example, user 0.2, system 0.1,
		// nice 0 and iowait 0.05 give 35%.
		float sysCpuPercent = (details[0] + details[1] + details[2] + details[3])
				* 100.0f;
		// The process value is capped at the system value.
		if (this.procCpuPercent > sysCpuPercent) {
			this.procCpuPercent = sysCpuPercent;
		}

		return sysCpuPercent;
	}

}
