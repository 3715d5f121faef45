package aries.runtime.tracer.db;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSocket;
import aries.lang.profile.PiSocket;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Hooks to socket inputstream and outputstream creation, and socket open and
 * close.
 *
 */
public class SocketHook implements IProfileSocket {
	private ActiveObjectMeter meter = ActiveObjectMeter.getInstance();

	/**
	 * Called when an InputStream is obtained for the given socket. The return
	 * value of this method will be used in place of the original inputStream.
	 */
	public InputStream getInSocket(InputStream inputStream, Socket socket) {
		ActiveObject object = meter.get();
		if (object != null) {
			PiSocket pi = new PiSocket();
			pi.xtype = 3;
			pi.name = describeSocket(socket);
			pi.stime = ProfileUtil.calculateStartTime(object.startTime);
			pi.scpu = 0;
			ProfileUtil.addProfile(object, pi);
		}
		if (ConfigCache.getBoolean("enable_thread_kill_with_socket_close")) {
			meter.openActiveSocket(socket);
		}
		return (ConfigCache.getBoolean("enable_socket_wrapper") ? 
				                 PlatformObjectCounter.getInSocket(inputStream, socket) : inputStream);
	}

	/**
	 * Called when an OutputStream is obtained for the given socket. The return
	 * value of this method will be used in place of the original outputStream.
	 */
	public OutputStream getOutSocket(OutputStream outputStream, Socket socket) { 
		ActiveObject object = meter.get();
		if (object != null) {
			PiSocket pi = new PiSocket();
			pi.xtype = 4;
			pi.name = describeSocket(socket);
			pi.stime = ProfileUtil.calculateStartTime(object.startTime);
			pi.scpu = 0;
			ProfileUtil.addProfile(object, pi);
		}
		return (ConfigCache.getBoolean("enable_socket_wrapper") ? 
				                 PlatformObjectCounter.getOutSocket(outputStream, socket) : outputStream);
	}
	
	/**
	 * This method is called when closing a socket. <br/>
	 */
	public void close(Socket socket) { 
		if (ConfigCache.getBoolean("enable_thread_kill_with_socket_close")) {
			meter.closeActiveSocket();
		}
	}
	
	/**
	 * Produces a short description of the Socket 
	 */
	private String describeSocket(Socket socket) {
		if (socket == null) return "Socket[unconnected]";
		try {
			return socket.toString();
		} catch (Exception ex) {
			Logger.info("I001",ex);
			return "Socket[unknown]";
		}
	}
}
