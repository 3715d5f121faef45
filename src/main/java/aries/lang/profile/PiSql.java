/*
 * An SQL statement step, profile code 0x30, with the statement key, execute method, timings, data
 * source, session id, parameters and far-end call info.
 */
package aries.lang.profile;

public class PiSql extends PiData {
	public int time;
	public int cpu;
	public byte executeMethod;
	public int key;
	public int errTextKey;
	public int sherpaOracleSequence;
	public String sherpaOracleInstanceName;
	public String dataSourceOrConnectionName;
	public String param1;
	public long dbSessionId;
	/**
	 * Both parameter arrays start empty rather than null, so loops over them need no null check.
	 */
	public InlineParameter[] inlineParameters = new InlineParameter[0];
	public BoundParameter[] boundParameters = new BoundParameter[0];
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfo;

	public PiSql(int stime, int scpu, byte executeMethod) {
		super((byte) 0x30);
		this.stime = stime;
		this.scpu = scpu;
		this.executeMethod = executeMethod;
	}
}
