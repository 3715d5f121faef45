package aries.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executor;

/**
 * Connects to a server and runs the protocol on the connection until it closes.
 */
public class ByteStreamClient {

	/**
	 * Blocks for the life of the connection; the stopper is polled and closes it once requested.
	 * @throws ConnectFailException when no connection can be made within connectTimeoutMillis
	 */
	public static void run(Executor executor, InetSocketAddress address, int connectTimeoutMillis, ByteStreamProtocol protocol, StopperV3 stopper) throws ConnectFailException {
		Socket socket = new Socket();
		try {
			socket.connect(address, connectTimeoutMillis);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new ConnectFailException(address + ", " + e);
		}
		new ByteStreamReadWriteRunner(socket, protocol, executor, stopper).run();
	}
}
