/*
 * Keeps the numeric host addresses and ports of both ends of one socket, fixed at creation;
 * toString prints them as local:port->remote:port, which is also the text of
 * ByteStreamReadWriteRunner.
 */
package aries.nio;

/**
 * Addresses of one connection.
 */
public class ConnectionInfo {
	public final String localAddress;
	public final int localPort;
	public final String remoteAddress;
	public final int remotePort;

	public ConnectionInfo(String localAddress, int localPort, String remoteAddress, int remotePort) {
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
	}

	public String toString() {
		return localAddress + ":" + localPort + "->" + remoteAddress + ":" + remotePort;
	}
}
