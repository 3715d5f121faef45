package aries.lang.profile;

public class IpPort {
	public final String ipAddress;
	/** Sent as 16 bits; ports above 32767 read back as negative shorts. */
	public final short port;

	public IpPort(String ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = (short) port;
	}
}
