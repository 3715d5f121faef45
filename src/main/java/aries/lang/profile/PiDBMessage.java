/*
 * A database event of a transaction (connection, close, leak, update count...), told apart by
 * xtype. The third constructor argument is the start CPU time in every form.
 */
package aries.lang.profile;

public class PiDBMessage extends PiData {
	public int time;
	public int cpu;
	public byte xtype;
	public String message;
	public long txid;
	public long dbSessionId;

	public PiDBMessage() {
		super((byte) 0x60);
	}

	public PiDBMessage(byte xtype, int stime) {
		this();
		this.xtype = xtype;
		this.stime = stime;
	}

	public PiDBMessage(byte xtype, int stime, int scpu) {
		this(xtype, stime);
		this.scpu = scpu;
	}

	public PiDBMessage(byte xtype, int stime, int scpu, String message) {
		this(xtype, stime, scpu);
		this.message = message;
	}

	public PiDBMessage(byte xtype, int stime, int scpu, long dbSessionId) {
		this(xtype, stime, scpu);
		this.dbSessionId = dbSessionId;
	}

	/** length and rows are not sent with the item. */
	public PiDBMessage(byte xtype, int stime, int scpu, int length, int rows, long txid, String message, long dbSessionId) {
		this(xtype, stime, scpu, message);
		this.txid = txid;
		this.dbSessionId = dbSessionId;
	}
}
