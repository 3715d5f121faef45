/*
 * Builds the layered byte-stream protocol used to carry a command protocol, and holds the
 * constants its layers share. wrap nests one decorator inside the next, so outgoing data passes
 * from the command layer outward and incoming bytes come in through the face exchange. The
 * scheduler, executor and time calculator are handed to several layers, so those layers share
 * timing and threads. Each call builds a new, independent chain around the given protocol.
 */
package aries.nio.j5;

import aries.nio.ArrayPartitioningAdapterWithManagingSendQueue;
import aries.nio.ByteArrayRespondingToExchangingAdapter;
import aries.nio.ByteArrayToStreamAdapter;
import aries.nio.ByteStreamProtocol;
import aries.nio.CommandProtocol;
import aries.nio.CommandToByteArrayRespondingAdapter;
import aries.nio.FaceExchangingDecorator;
import aries.nio.ForceDisconnectingDecorator;
import aries.nio.KeepAliveSignallingDecorator;
import aries.nio.SendQueueManagerFactory;
import aries.nio.TimeoutProvider;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;

public class CommonProtocol {
	
	/**
	 * Identifying bytes handed to the outermost face-exchanging layer; both ends of a connection
	 * must use the same value.
	 */
	public final static byte []FACE = "Jennifer5Protocol".getBytes();
	
	/**
	 * One period value drives the exchanging layer, the keep-alive signaller and the
	 * forced-disconnect timeout alike.
	 */
	public final static int KEEP_ALIVE_PERIOD = 1000;
	   
	/**
	 * Four keep-alive periods, that is 4 × 1000 = 4000 in the same time unit.
	 */
	public final static long AGENT_CONNECT_RETRY_TIME_BREAK = 4*KEEP_ALIVE_PERIOD;
       
	/**
	 * Largest chunk the partitioning layer cuts byte arrays into before queueing them through the
	 * send-queue manager factory.
	 */
	public final static int PARTITION_SIZE = 8192;
	 
	/**
	 * The timeout provider reaches only the forced-disconnect layer, and the queue factory reaches
	 * only the partitioning layer.
	 */
	public static ByteStreamProtocol wrap(
		CommandProtocol protocol, 
		SendQueueManagerFactory f,
		TimeoutProvider timeout,
		ManagedScheduler scheduler, Executor executor, 
		Object executorHelper,
		ElapsedTimeCalculator timeCalculator) {
		
		// Layers are applied innermost first: command adapter, exchange, partitioning,
		// keep-alive, forced disconnect, stream adapter, then face exchange.
		return FaceExchangingDecorator.wrap(
			ByteArrayToStreamAdapter.wrap(
				ForceDisconnectingDecorator.wrap(
					KeepAliveSignallingDecorator.wrap(
						ArrayPartitioningAdapterWithManagingSendQueue.wrap(
							ByteArrayRespondingToExchangingAdapter.wrap(
								CommandToByteArrayRespondingAdapter.wrap(
									protocol
								),
								scheduler, executor, executorHelper, timeCalculator, 
								(long) KEEP_ALIVE_PERIOD
							),
							PARTITION_SIZE,
							f
						),
						(long) KEEP_ALIVE_PERIOD, 
						scheduler, executor
					),
					timeout,
					(long) KEEP_ALIVE_PERIOD,
					scheduler, executor, 
					timeCalculator,
					"Keep alive timeout"
				),
				8292
			),
			FACE
		);
	
	}
}
