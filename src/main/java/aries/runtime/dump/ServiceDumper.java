/*
 * Writes a plain-text snapshot of the running service to a new timestamped file under
 * service_dump_dir, then submits cleanup of older dumps with the same prefix. The snapshot covers
 * host identity, CPU, memory and throughput, then active requests with their SQL and stack traces.
 * It ends with Java properties, environment variables and the sizes of configured static
 * collections. dumpIfDue throttles writing through lastDumpTime and dump_trigger_interval, while
 * dump writes unconditionally. All sections write, in a fixed order, into the one PrintWriter
 * opened by writeDump. An exception escaping a section that does not catch its own ends the dump
 * there and is logged by writeDump.
 */
package aries.runtime.dump;

import aries.base.InternalResourceMonitor;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.runtime.RuntimeSettings;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileCodes;
import aries.runtime.tracer.RollingCounter;
import aries.util.DateUtil;
import aries.util.IpUtil;
import aries.util.ObjectList;
import aries.util.SortUtil;
import aries.util.StringKeyHashtable;
import aries.util.SystemProperty;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ServiceDumper {

    /**
     * Width 20 with one decimal; callers trim the padding, so 12.345 prints as "12.3".
     */
    private static final String FLOAT_FORMAT = "%20.1f";
    private static final String FLOAT_MB_FORMAT = "%20.1f(MB)";

    /** singleton instance */
    private static ServiceDumper INSTANCE = new ServiceDumper();

    /** reference to activeObjects */
    private final ActiveObjectMeter activeObjects = ActiveObjectMeter.getInstance();
    /** reference to counter */
    private final RollingCounter meter = RollingCounter.getInstance();

    /** only used for checking last dumped time */
    private long lastDumpTime = 0;

    /** dump history management metric */
    private DumpDirectory dumpCache = new DumpDirectory();
    
    /** singleton factory */

    private ServiceDumper() {
  	}

    public static ServiceDumper getInstance() {
        return INSTANCE;
	}

	/**
	 * On failure the exception message is returned as if it were the name, so it appears in the
	 * header text.
	 */
	private static String getHostName2() {
	    try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch(Exception ex) {
            Logger.info("I001", ex);
            return ex.getMessage();
        }
	}

	private static String getHostAddress2() {
	    try {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception ex) {
            Logger.info("I001", ex);
            return ex.getMessage();
        }
	}

	private static String getHostInfo() {
        try {
            return getAllHostAddresses();
        }
        catch(Exception ex) {
            Logger.info("I001", ex);
            return ex.getMessage();
        }
	}

	/**
	 * Builds "A" when the host name resolves to nothing new, "A (+B)" when it resolves to one
	 * address B differing from the primary address A, and "A (A,B)" when it resolves to several
	 * addresses; the primary address may repeat inside the parentheses.
	 */
	private static String getAllHostAddresses() throws UnknownHostException {
		StringBuilder buff = new StringBuilder();
		String ipaddr = getHostAddress2();
		buff.append(ipaddr);
		InetAddress[] inetAddresses = InetAddress.getAllByName(getHostName2());
		if (inetAddresses == null || inetAddresses.length == 0) {
			return buff.toString();
		}
		String[] hostAddresses = new String[inetAddresses.length];
		for (int i=0; i<inetAddresses.length; i++) {
			hostAddresses[i] = inetAddresses[i].getHostAddress();
		}
		if (inetAddresses.length == 1) {
			if (hostAddresses[0] != null && !ipaddr.equals(hostAddresses[0])) {
				buff.append(" (+").append(hostAddresses[0]).append(")");
			}
		} else {
			buff.append(" (");
			for (int i=0; i<inetAddresses.length; i++) {
				if (i != 0) {
					buff.append(',');
				}
				buff.append(hostAddresses[i]);
			}
			buff.append(")");
		}
		return buff.toString();
	}

	/**
	 * Return service dump file name prefix
	 */
    private String getServiceDumpPrefix() {
		// Colons are replaced with hyphens, giving the same prefix DumpFileFilter matches before
		// its trailing underscore.
		return "service_dump_" + ConfigCache.getValue("agent_name").replaceAll(":", "-");
	}

	/**
	 * Return service dump file absolute path
	 */
	private String getDumpFilePath() {
		// The name is prefix_YYYYMMDD_time.txt; the date segment directly after prefix_ is what
		// DumpFileCleaner checks when choosing what to keep.
		return ConfigCache.getValue("service_dump_dir")
			+ java.io.File.separator
			+ getServiceDumpPrefix()
			+ "_" + DateUtil.getCurrentYYYYMMDD()
			+ "_" + DateUtil.getCurrentTimeString() + ".txt";
	}
 
	/**
	 * Write dump to file 
	 */
	private void writeDump() {

		FileWriter osw = null;
		PrintWriter out = null;
		try {

			String dumpFilePath = getDumpFilePath();
			// Creates the dump directory if missing; the path always contains a separator, so
			// getParentFile is not null.
			new java.io.File(dumpFilePath).getParentFile().mkdirs();
	    	// Opened in append mode, so two dumps that produce the same name go into the same
	    	// file.
	    	osw = new FileWriter(dumpFilePath, true);
            // Autoflush is off with a 16 KB buffer; each section flushes after writing its own
            // part.
            out = new PrintWriter(new BufferedWriter(osw, 16 * 1024), false); // NON AUTO FLUSH

			// The call order here is the order of sections in the file.
			writeHeader(out);
			writeCpu(out);
			writeMemory(out);
			writeThroughput(out);
			writeActiveList(out);
			writeSystemProperties(out);
			writeEnvironment(out);
			writeStaticFields(out);

			Logger.info("I001", "[" + Thread.currentThread().getName() + "] Service dump generated. [" + dumpFilePath + "]");

		} catch(Throwable ex) {
			// Throwable also catches Errors; the message is logged at info level and the full
			// stack only at debug.
			Logger.info("I001", "[" + Thread.currentThread().getName() + "] " + ex.getMessage());
			Logger.debug("I001", ex);
		} finally {
			// Flushing out must come before closing osw, because out's BufferedWriter holds text
			// that closing the FileWriter alone would lose.
			if (out != null) { try { out.flush(); } catch (Exception ex) { Logger.debug("I001", ex); } }
			if (osw != null) { try { osw.close(); } catch (Exception ex) { Logger.debug("I001", ex); }	}
		}
	}

	/**
	 * Write dump to file : static fields
	 */
	private void writeStaticFields(PrintWriter out) {
		try {
            // Each entry is a StringKeyHashtable holding class_name, field_name and optionally
            // field_name2.
            ObjectList targetList = RuntimeSettings.staticCollectionDumpTargets;
            if (targetList == null || targetList.isEmpty()) {
            	return;
            }

			out.println();
			out.println("[Static Collection Size:]");
            for (int i=0; i<targetList.size(); i++) {
                Object target = targetList.get(i);
                writeStaticField(out, (StringKeyHashtable)target);
            }
		} catch(Exception ex) {
			Logger.debug("I001", ex);
        } finally {
            // The finally block also runs after the early return above, so a null or empty target
            // list still writes a blank line.
            out.println();
            out.flush();
        }
	}

    private static final String CLASS_NAME_KEY = "class_name";
    private static final String FIELD_NAME_KEY = "field_name";
    private static final String FIELD_NAME2_KEY = "field_name2";

	private void writeStaticField(PrintWriter out, StringKeyHashtable target) {
        try {
            // An entry whose class_name is "err" prints only its field name with ERR and is not
            // resolved by reflection.
            if ("err".equals(target.get(CLASS_NAME_KEY))) {
                out.println(target.get(FIELD_NAME_KEY) + " = ERR");
                return;
            }
            
            // A class that cannot be found or a missing field throws, and the catch at the end
            // prints the exception text into the dump.
            Class cls = Class.forName((String)target.get(CLASS_NAME_KEY));
            java.lang.reflect.Field field = cls.getDeclaredField((String)target.get(FIELD_NAME_KEY));
            field.setAccessible(true);
            
            // The null receiver only works for a static field; an instance field throws here and
            // is reported by the catch.
            Object attr = field.get(null);
            if (attr == null) {
                out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = NULL");
                return;
            }
            
            if(attr instanceof Collection) {
                out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = " + ((Collection)attr).size());
                return;
            }
            
            if(attr instanceof Map) {
                out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = " + ((Map)attr).size());
                return;
            }

            // field_name2 is looked up with getDeclaredField on the value's runtime class, so a
            // field inherited from a superclass is not found.
            if (target.get(FIELD_NAME2_KEY) != null) {
                Class cls2 = attr.getClass();
                java.lang.reflect.Field field2 = cls2.getDeclaredField((String)target.get(FIELD_NAME2_KEY));
                field2.setAccessible(true);
                Object attr2 = field2.get(attr);
                if(attr2 instanceof Collection) {
                    out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME2_KEY) + " = " + ((Collection)attr2).size());
                    return;
                }
                if(attr2 instanceof Map) {
                    out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME2_KEY) + " = " + ((Map)attr2).size());
                    return;
                }
                // OTHER TYPES
                out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME2_KEY) + " = N/A");
                return;
            }

            // OTHER TYPES
            out.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = N/A");
        } catch(Exception ex) {
            // Errors go into the dump instead of the log, so one bad target does not stop the
            // remaining ones.
            out.println(ex.toString());
        }
	}

	/**
	 * Write dump to file : environment variables
	 */
	private void writeEnvironment(PrintWriter out) {

        try {
            Map m = System.getenv();
            out.println();
			out.println("[System Environments:]");
            Set entries = m.keySet();
            Iterator iter = entries.iterator();
            while(iter.hasNext()) {
                String key = (String)iter.next();
                String value = (String)m.get(key);
			    out.println(key + "=" + value);
            }
        } catch(Exception ex) {
            Logger.debug("I001", ex);
		}

		out.println();
		out.flush();
	}

	/**
	 * Write dump to file : java properties
	 */
	private void writeSystemProperties(PrintWriter out) {

		out.println("[Java Properties:]");
		Properties p = System.getProperties();
		for (Enumeration e = p.keys() ; e.hasMoreElements() ;) {
			String key = (String)e.nextElement();
			String value = (String)p.get(key);
			out.println(key + "=" + value);
		}

		out.println();
		out.flush();
	}

	/**
     * Dumps current active list to file.
     * @param out PrintWriter to dump
     */
    private void writeActiveList(PrintWriter out) {

		// At most 500 active objects are listed; any beyond that are left out of the dump.
		int MAX = 500;
		out.println("[Current Active List:]");

		int[] keys =  new int[MAX];
		long[] startTimes =  new long[MAX];

		int i = 0;
		// Null entries are skipped without using up a slot, and the loop stops once 500 have been
		// collected.
		for(Enumeration enu = activeObjects.elements(); enu.hasMoreElements() && i<MAX;) {
			ActiveObject curr = (ActiveObject)enu.nextElement();
			if(curr == null) {
				continue;
			}
			// Elapsed milliseconds, clamped to 0 when startTime is ahead of the current clock.
			long diff = System.currentTimeMillis() - curr.startTime;
			if(diff < 0) {
				diff = 0;
			}
			startTimes[i] = diff;
			keys[i++] = curr.threadHash;
		}

		// SORT WITH ELAPSED TIME
		SortUtil.sort_with_key(keys, startTimes, i, false);

		StringBuilder buff = new StringBuilder();
		for(int j = 0; j < i; j++) {
			// Each object is fetched again by thread hash; a key that now returns null is skipped,
			// and the elapsed time is recomputed at print time.
			ActiveObject curr = activeObjects.get(keys[j]);
			if(curr != null) {
				long diff = System.currentTimeMillis() - curr.startTime;
				if(diff < 0) {
					diff = 0;
				}
				String sql = null;
				String parameter = null;
				// Only these status codes print SQL and parameter details; for any other code, or
				// a null sql, those two fields stay empty.
				switch(curr.activeServiceStatusCode) {
					case 50:
					case 51:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 58:
					case 59:
						if(curr.sql == null) {
							break;
						}

						// Newlines are flattened so the statement stays on the single
						// colon-separated line.
						sql = curr.sql.replaceAll("\n"," ");

						// With bound parameters the text has the form "{ param1 : i1,i2, param2 :
						// k1:'v',k2:v }"; param1 is empty when there are no inline parameters.
						if(curr.boundParameters != null) {
							// PREPARED STATEMENT
							buff.delete(0, buff.length());
							buff.append("{ param1 : ");
							int num1 = curr.inlineParameters == null ? 0 : curr.inlineParameters.length;
							for(int k = 0; k < num1; k++) {
								buff.append(formatInlineParameter(curr.inlineParameters[k]));
								if(k < num1 - 1) buff.append(",");
							}
							buff.append(", param2 : ");
							int num2 = curr.boundParameters.length;
							for(int k = 0; k < num2; k++) {
								buff.append(formatBoundParameter(curr.boundParameters[k]));
								if(k < num2 - 1) buff.append(",");
							}
							buff.append(" }");
							parameter = buff.toString();
						} else if(curr.inlineParameters != null) {
							// INLINE
							buff.delete(0, buff.length());
							buff.append("{ ");
							int num1 = curr.inlineParameters.length;
							for(int k = 0; k < num1; k++) {
								buff.append(formatInlineParameter(curr.inlineParameters[k]));
								if(k < num1 - 1) buff.append(",");
							}
							buff.append(" }");
							parameter = buff.toString();
						}
						break;
				}

				out.println(formatActiveObject(curr, diff, sql, parameter));
				writeStackTrace(out, curr);
			}
		}

		out.println();
		out.flush();
	}

	/**
	 * Fields are joined with colons, but the SQL, query and parameter text can themselves contain
	 * colons, so the field count per line is not fixed.
	 */
	private String formatActiveObject(ActiveObject curr, long diff, String sql, String parameter) {
		StringBuilder buff = new StringBuilder();
		buff.append("D:").append(IpUtil.toString(curr.ipaddr));
		buff.append(":").append(DateUtil.getTimestampString(curr.startTime));
		buff.append(":").append(diff);
		buff.append(":").append(ProfileCodes.FIELD_NAMES.getName(curr.activeServiceStatusCode));
		buff.append(":").append(curr.serviceName);
		buff.append(":").append(curr.httpQuery != null ? curr.httpQuery : "");
		buff.append(":").append(curr.sqlCount > 0 ? (curr.sqlCount + " sql") : "");
		buff.append(":").append(curr.fetchCount > 0 ? (curr.fetchCount + " fetch") : "");
		buff.append(":").append(sql != null ? sql : "");
		buff.append(":").append(parameter != null ? parameter : "");
		// The transaction id is written in base 16, e.g. 255 becomes "ff".
		buff.append(":").append(Long.toString(curr.txid, 16));
		buff.append(":").append(curr.thread.getName());
		buff.append(":").append(curr.threadHash);
		return buff.toString();
	}

	private void writeStackTrace(PrintWriter out, ActiveObject curr) {
		StackTraceElement[] elements = ThreadStack.getStack(curr.thread, 0);
		if (elements == null || elements.length == 0) {
			return;
		}

		StringBuilder builder = new StringBuilder(); 
		int num = elements.length;
		for (int i=0; i<num; i++) {
			StackTraceElement element = elements[i];
			if (element == null) {
				continue;
			}
			// Each frame ends with a line separator and println adds another, so a blank line
			// follows every stack.
			builder.append(element.toString()).append(SystemProperty.line_separator);
		}
		out.println(builder.toString());
	}

	/** utility : string format helper */
	private String formatInlineParameter(InlineParameter param) {
		String value = "";
		if(param != null) value = param.value;
		return value;
	}

	/** utility : string format helper */
	private String formatBoundParameter(BoundParameter param) {
		String value = "";
		if(param != null) {
			// Type 1 quotes the value: key 3 with value abc prints 3:'abc'; any other type prints
			// 3:abc.
			if(param.type == 1) {
				value = param.key + ":" + "'" + param.value + "'";
			} else {
				value = param.key + ":" + param.value;
			}
		}
		return value;
	}

	/**
     * Dumps throughput statistics to file.
     * @param out PrintWriter to dump
     */
	private void writeThroughput(PrintWriter out) {

		double currentActives = activeObjects.size();
		double currentTPS =
			meter.getHitRate(30);
		double currentSPS =
			meter.getAverageCount(30);
		double currentPPMS =
			meter.getAverageTime(30);

		out.println("[Throughput:]");
		// Adds 5 tenths and truncates, i.e. rounds to a whole count; for 7 active objects, (70 +
		// 5) / 10 = 7.
		out.println("Active Service Count: " + (((int)(currentActives * 10))+5)/10);
		out.println("Current Arrival Rate(tps) : " + String.format(FLOAT_FORMAT, currentTPS).trim());
		out.println("Current Service Rate(tps) : " + String.format(FLOAT_FORMAT, currentSPS).trim());
		out.println("Average Response Time(ms) : " + String.format(FLOAT_FORMAT, currentPPMS).trim());
		out.println();

		out.flush();
	}

	/**
     * Dumps memory statistics to file.
     * @param out PrintWriter to dump
     */
	private void writeMemory(PrintWriter out) {

		try {
			// SYSTEM MEMORY
			float systemMemoryTotal = InternalResourceMonitor.getInstance().getSystemMemoryTotal();
			float systemMemoryUsed = InternalResourceMonitor.getInstance().getSystemMemoryUsed();
			// Free memory is derived as total minus used rather than read separately; the same
			// holds for the heap below.
			float systemMemoryFree = systemMemoryTotal - systemMemoryUsed;
			out.println("[Memory:]");
			out.println("System Memory(MB) total: " + String.format(FLOAT_MB_FORMAT, systemMemoryTotal).trim() + ", used: " + String.format(FLOAT_MB_FORMAT, systemMemoryUsed).trim() + ", free: " + String.format(FLOAT_MB_FORMAT, systemMemoryFree).trim());

			// PROCESS MEMORY (HEAP)
			float heapTotal = InternalResourceMonitor.getInstance().getHeapTotal();
			float heapUsed = InternalResourceMonitor.getInstance().getHeapUsed();
			float heapFree = heapTotal - heapUsed;
			out.println("Process Memory(MB) total: " + String.format(FLOAT_MB_FORMAT, heapTotal).trim() + ", used: " + String.format(FLOAT_MB_FORMAT, heapUsed).trim() + ", free: " + String.format(FLOAT_MB_FORMAT, heapFree).trim());
			out.println();

			out.flush();
		} catch(Exception ex) {
			Logger.info("I001", "[" + Thread.currentThread().getName() + " - Memory] " + ex.getMessage());
			Logger.debug("I001", ex);
		}
	}

	/**
     * Dumps cpu statistics to file.
     * @param out PrintWriter to dump
     */
	private void writeCpu(PrintWriter out) {

		try {
			// SYSTEM CPU
			FloatMetrics systemCpuDetail = new FloatMetrics(InternalResourceMonitor.getInstance().getSystemCpuDetail());
			StringBuilder buff = new StringBuilder("[CPU:]");
			buff.append(SystemProperty.line_separator);
			buff.append("System CPU(%): ").append(formatFloat(systemCpuDetail.sumFirstFour())).append("% ");
			buff.append("(user: ").append(formatFloat(systemCpuDetail.getFirst())).append("%, ");
			buff.append("system: ").append(formatFloat(systemCpuDetail.getSecond())).append("%, ");
			buff.append("nice: ").append(formatFloat(systemCpuDetail.getFourth())).append("%, ");
			// The label order prints the fourth value as nice before the third as wait; idle is
			// the fifth value.
			buff.append("wait: ").append(formatFloat(systemCpuDetail.getThird())).append("%, ");
			buff.append("idle: ").append(formatFloat(systemCpuDetail.getFifth())).append("%)");

			// PROCESS CPU
			buff.append(SystemProperty.line_separator);
			buff.append("Process CPU(%) : ").append(formatFloat(InternalResourceMonitor.getInstance().getProcCpu())).append("%");
			out.println(buff.toString());
			out.println();

			out.flush();
		} catch(Exception ex) {
			Logger.info("I001", "[" + Thread.currentThread().getName() + " - CPU] " + ex.getMessage());
			Logger.debug("I001", ex);
		}
	}

	private String formatFloat(float val) {
		// One decimal, padding trimmed: 3.14159 prints as "3.1".
		return String.format("%10.1f", val).trim();
	}

	/**
	 * Dumps header section to file
	 * @param out Dump buffer
	 */
	private void writeHeader(PrintWriter out) {
		out.println("Dump Time: " + DateUtil.getCurrentTimestampString());
		out.println("Host Name: " + getHostName2());
		out.println("IP Address: " + getHostInfo());
		out.println();
		out.flush();
	}

    /** Dump only when it is due */
	public void dumpIfDue() {
		// Checking also stamps lastDumpTime, so a due check counts as a dump even if writing it
		// later fails.
		if (isDumpDue()) {
			dump();
		}
	}

	/** Unconditionally perform service dump */
	public void dump() {
		// 1. DO DUMP
        writeDump();
		// 2. EXECUTE RETENTION POLICY
        dumpCache.submitDumpCleanup(getServiceDumpPrefix(), ConfigCache.getInt("dump_active_service_max_age"));
	}

	/** Whether dump is due */
	private boolean isDumpDue() {
		long now = System.currentTimeMillis();
		// PASSING INTERVAL ?
		if (now < (lastDumpTime + ConfigCache.getInt("dump_trigger_interval"))) {
			return false;
		}
		lastDumpTime = now;
		return true;
	}


}
