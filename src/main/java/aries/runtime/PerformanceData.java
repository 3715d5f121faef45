/*
 * Holds a RealtimeObjectRecord and stores values into it by short key, wrapping raw floats and
 * ints as FLOAT and INT.
 */
package aries.runtime;

import aries.lang.FLOAT;
import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.record.RealtimeObjectRecord;

public class PerformanceData
{
	private RealtimeObjectRecord record;

	public PerformanceData(RealtimeObjectRecord record)
	{
		this.record = record;
	}

	public RealtimeObjectRecord getData()
	{
		return record;
	}
	/**
	 * The overload is picked by static type: set(k, 3) stores an INT and set(k, 3f) stores a
	 * FLOAT.
	 */
	public void set(short key, float value)
	{
		record.putValue(key, new FLOAT(value));
	}
	public void set(short key, int value)
	{
		record.putValue(key, new INT(value));
	}
	public void set(short key, TYPE value)
	{
		record.putValue(key, value);
	}
	
	
}
