/*
 * Runs CommonProtocol over real loopback sockets. The server end accepts one connection on a
 * ByteStreamReadWriteRunner, the client end connects with ByteStreamClient, and both are wrapped
 * with the same queue factory, scheduler, executor and priority. Each client request's outcome
 * (response, timeout, close or failure) goes into a blocking queue that the tests poll with a
 * 10-second limit, so a lost outcome fails an assertion instead of hanging. Two raw-socket cases
 * skip the client, write bytes directly and read back the reason the server runner gives for
 * closing.
 */
package aries.nio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aries.base.AgentSendPriority;
import aries.control.config2.SendQueues;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The protocol stack over loopback: one side is the server end of a socket, the other runs
 * ByteStreamClient, both with CommonProtocol.wrap.
 */
public class CommonProtocolTest {
	private ExecutorService executor;
	private ManagedScheduler scheduler;
	private ElapsedTimeCalculator timeCalculator;
	private ServerSocket serverSocket;
	/**
	 * Capacity 10; add throws when full, and each test yields at most three outcomes.
	 */
	private final BlockingQueue outcomes = new ArrayBlockingQueue(10);

	@Before
	public void setUp() throws Exception {
		executor = Executors.newCachedThreadPool();
		scheduler = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
		timeCalculator = new ElapsedTimeCalculator(scheduler, executor);
		// Port 0 picks a free port; the socket is bound to loopback with a backlog of 1.
		serverSocket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void tearDown() throws Exception {
		// Closing the server socket makes any pending accept throw, which the serving tasks
		// swallow.
		serverSocket.close();
		executor.shutdownNow();
	}

	/**
	 * Wraps a command protocol with the given keep-alive timeout; everything is sent at
	 * ESSENTIAL_LOW priority.
	 */
	private ByteStreamProtocol wrap(CommandProtocol protocol, final long keepAliveTimeout) {
		return CommonProtocol.wrap(protocol, SendQueues.queueManagerFactory, new TimeoutProvider() {
			public long getTimeout() {
				return keepAliveTimeout;
			}
		}, scheduler, executor, AgentSendPriority.ESSENTIAL_LOW, timeCalculator);
	}

	/** Serves one connection with the protocol. */
	private void serveOne(final ByteStreamProtocol protocol) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					// Exceptions are ignored, so the test sees only what reaches the outcome
					// queues.
					new ByteStreamReadWriteRunner(serverSocket.accept(), protocol, executor, null).run();
				} catch (Exception e) {
				}
			}
		});
	}

	/** A client that sends one request as soon as the connection is up and records its outcome. */
	private CommandProtocol requester(final CommandRequest request, final long timeout) {
		// The client returns null as its request handler: it only sends requests and never serves
		// them.
		return new CommandProtocol() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection, CommandRequestSendTarget sender) {
				// Enqueued as soon as the connection is up; each callback adds one marker, so
				// every request yields exactly one outcome.
				sender.enque(AgentSendPriority.ESSENTIAL_LOW, request, timeout, new CommandResponseReceiveHandler() {
					public void handle(CommandResponse response) {
						outcomes.add(response);
					}
				}, new RequestFailHandler() {
					public void handleTimeOut() {
						outcomes.add("timeout");
					}

					public void handleClosed() {
						outcomes.add("closed");
					}
				}, new CommandFailureReceiveHandler() {
					public void handleNotAvailableKey() {
						outcomes.add("notavailable");
					}

					public void handleInternalError() {
						outcomes.add("internal");
					}
				});
				return null;
			}
		};
	}

	private void runClient(ByteStreamProtocol protocol) throws Exception {
		ByteStreamClient.run(executor, new InetSocketAddress("127.0.0.1", serverSocket.getLocalPort()), 8000, protocol, new Stopper());
	}

	private Object nextOutcome() throws InterruptedException {
		// Returns null after 10 seconds, so a lost outcome fails the assertion instead of
		// blocking.
		return outcomes.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void responseBodiesOfAnySizeAndNullSurviveAndUnknownKeysFail() throws Exception {
		serveOne(wrap(new CommandProtocol() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(final ConnectionHandle connection, final CommandRequestSendTarget sender) {
				return new CommandRequestReceiveHandler() {
					public void handle(CommandRequest request, int id, CommandResponseSendTarget responses, CommandFailureSendTarget failures) {
						// Key 1 echoes the request body back; any other key fails as not
						// available.
						if (request.level1Key == 1) {
							responses.enque(new CommandResponse(request.body));
						} else {
							failures.enqueNotAvailableKey();
						}
					}
				};
			}
		}, 10000));
		// 20,000 bytes is above the 8,292-byte frame limit checked below, so this body has to
		// travel in more than one frame.
		final byte[] big = new byte[20000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) i;
		}
		final CommandProtocol client = new CommandProtocol() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection, CommandRequestSendTarget sender) {
				// All three requests share one connection; their outcomes are expected in send
				// order.
				requester(new CommandRequest((short) 1, (byte) 1, big), 5000).handleNewConnectionAndGetRequestHandler(connection, sender);
				requester(new CommandRequest((short) 1, (byte) 2, null), 5000).handleNewConnectionAndGetRequestHandler(connection, sender);
				requester(new CommandRequest((short) 999, (byte) 1, new byte[0]), 5000).handleNewConnectionAndGetRequestHandler(connection, sender);
				return null;
			}
		};
		executor.execute(new Runnable() {
			public void run() {
				try {
					runClient(wrap(client, 10000));
				} catch (Exception e) {
				}
			}
		});
		assertArrayEquals(big, ((CommandResponse) nextOutcome()).nullableBody);
		// A null body must come back as null, distinct from an empty array.
		assertNull(((CommandResponse) nextOutcome()).nullableBody);
		assertEquals("notavailable", nextOutcome());
	}

	@Test
	public void unansweredRequestTimesOut() throws Exception {
		serveOne(wrap(new CommandProtocol() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle connection, CommandRequestSendTarget sender) {
				return new CommandRequestReceiveHandler() {
					public void handle(CommandRequest request, int id, CommandResponseSendTarget responses, CommandFailureSendTarget failures) {
						// never answers
					}
				};
			}
		}, 10000));
		executor.execute(new Runnable() {
			public void run() {
				try {
					// The request times out after 1,500 ms, well before the 10,000 ms keep-alive.
					runClient(wrap(requester(new CommandRequest((short) 1, (byte) 1, new byte[0]), 1500), 10000));
				} catch (Exception e) {
				}
			}
		});
		long start = System.currentTimeMillis();
		assertEquals("timeout", nextOutcome());
		// The lower bound of 1,000 ms sits below the 1,500 ms timeout, leaving room for timer
		// slack.
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void closeDuringRequestFailsItAsClosed() throws Exception {
		serveOne(wrap(new CommandProtocol() {
			public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(final ConnectionHandle connection, CommandRequestSendTarget sender) {
				return new CommandRequestReceiveHandler() {
					public void handle(CommandRequest request, int id, CommandResponseSendTarget responses, CommandFailureSendTarget failures) {
						// The server closes the connection on receiving the request, so the
						// client's pending request fails as closed.
						connection.requestToClose("closed by the test");
					}
				};
			}
		}, 10000));
		// Run on the test thread, unlike the other cases; the outcome is polled after the call.
		runClient(wrap(requester(new CommandRequest((short) 1, (byte) 1, new byte[0]), 0), 10000));
		assertEquals("closed", nextOutcome());
	}

	@Test
	public void oversizeFrameAndSilentPeerCloseTheConnection() throws Exception {
		// Keep-alive of 1,500 ms, after which the silent peer below is closed.
		ByteStreamProtocol protocol = wrap(requester(new CommandRequest((short) 1, (byte) 1, new byte[0]), 0), 1500);
		// a peer that sends its face and then a frame header above 8292 bytes
		Socket peer = connectRaw(protocol);
		OutputStream out = peer.getOutputStream();
		out.write(CommonProtocol.FACE);
		// A big-endian length of 0x2065 = 8,192 + 101 = 8,293, one above the 8,292 limit.
		out.write(new byte[] { 0, 0, 0x20, 0x65 }); // 8293
		out.flush();
		assertEquals("Received array size is out of range (8293)", closeReason.poll(10, TimeUnit.SECONDS));
		peer.close();
		// a peer that sends its face and then nothing
		peer = connectRaw(protocol);
		peer.getOutputStream().write(CommonProtocol.FACE);
		// No frame follows the face, so the keep-alive timeout closes the connection.
		assertEquals("Keep alive timeout", closeReason.poll(10, TimeUnit.SECONDS));
		peer.close();
	}

	/**
	 * Filled by connectRaw with each runner's close reason once its run ends.
	 */
	private final BlockingQueue closeReason = new ArrayBlockingQueue(10);

	private Socket connectRaw(final ByteStreamProtocol protocol) throws Exception {
		executor.execute(new Runnable() {
			public void run() {
				try {
					Socket s = serverSocket.accept();
					ByteStreamReadWriteRunner runner = new ByteStreamReadWriteRunner(s, protocol, executor, null);
					runner.run();
					// Added only after run returns, so polling it waits for the connection to end.
					closeReason.add(runner.getCloseReasonOrNull());
				} catch (Exception e) {
				}
			}
		});
		// The raw peer socket; the task above accepts it on the server side.
		return new Socket("127.0.0.1", serverSocket.getLocalPort());
	}
}
