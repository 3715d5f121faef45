/*
 * A record that carries a time, which is set through setTime as an epoch value.
 */
package aries.lang.record;

public interface ITimedRecord extends IRecord {

	public void setTime(long epoch);
}
