/*
 * Holds the int type codes for root raw data kinds as constants. The codes are not contiguous:
 * STACK_TRACE_V2 is 20 while the other codes run from 5 to 19, and 15 and 16 are not assigned
 * here.
 */
package aries.util;

public class RootRawDataType {
  public static final int ACTIVE_SERVICE_LIST = 5;

  public static final int TRANSACTION = 6;

  public static final int PROFILE_LIST = 7;

  public static final int SEPARATED_CPU_TIME_BETA = 8;

  public static final int DEPLOY_EVENT = 9;

  public static final int DEPLOY_RESOURCE = 10;

  public static final int STACK_TRACE = 11;

  public static final int STACK_TRACE_V2 = 20;

  public static final int SEPARATED_CPU_TIME = 12;

  public static final int DB_CONNECTION_COUNT = 13;

  public static final int ERROR = 14;

  public static final int ACCUMULATED_GC_TIME = 17;

  public static final int ACCUMULATED_GC_COUNT = 18;

  public static final int GC_TIME_BY_MEMORY_AREA = 19;
}
