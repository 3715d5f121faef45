/*
 * Codes of the kinds of object a realtime record describes (the oType byte of the records).
 */
package aries.core;

import aries.util.FieldNameMap;

public class OTypeDef {
	/** The monitored agent (JVM) itself; RecorderScheduler samples it under the agent id. */
	public static final byte AGENT = 1;

	public static FieldNameMap names = FieldNameMap.toMap(OTypeDef.class);
}
