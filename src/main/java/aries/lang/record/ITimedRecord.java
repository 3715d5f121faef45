package aries.lang.record;

public interface ITimedRecord extends IRecord {

	public long getTime();

	public void setTime(long epoch);
}
