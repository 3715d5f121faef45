/*
 * Stands in for the data server, which is not part of this project: a small program that the
 * agent connects to (server_address/server_port). It uses the agent's own protocol classes
 * (CommonProtocol.wrap, aries.nio, aries.net, aries.lang and the record classes). It answers
 * session creation (echoing the instance id it was sent, or rejecting with --reject <reason>),
 * acknowledges and prints every data put (records with their decoded fields, raw data with
 * data id and items), and sends the commands typed on standard input:
 *   level1 level2 [key=value ...]      e.g.  120 0x69   |  632 0x14 threadId=long:1
 * A value is typed by a prefix: byte:, int:, long:, short:, bool:, str:, strings:a,b (STRINGS),
 * ints:1,2 (INTS); without a prefix, digits give an INT and anything else a STRING. The pairs form
 * a TMAP body; a word "map" starts each TMAP of a TLIST body instead.
 * Usage: java -cp <agent jar>:<test classes> dataserver.DataServerStandIn [--port 5000] [--reject <reason>]
 */
package dataserver;

import aries.base.AgentSendPriority;
import aries.control.config2.SendQueues;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.record.IRecord;
import aries.lang.record.RealtimeMetricsRecord;
import aries.lang.record.RealtimeObjectRecord;
import aries.lang.record.ServerLogRecord;
import aries.lang.record.TextRecord;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.ByteStreamProtocol;
import aries.nio.ByteStreamReadWriteRunner;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandFailureSendTarget;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.CommandResponseSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.RequestFailHandler;
import aries.nio.TimeoutProvider;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;
import aries.util.PrettyString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DataServerStandIn {
    public static final long COMMAND_TIMEOUT = 10000;

    private final ServerSocket serverSocket;
    private final String rejectReasonOrNull;
    private final PrintStream out;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ManagedScheduler scheduler = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
    private final ByteStreamProtocol protocol;
    private volatile CommandRequestSendTarget sessionSender = null;
    private final List runners = new CopyOnWriteArrayList();

    public DataServerStandIn(int port, String rejectReasonOrNull, PrintStream out) throws IOException {
        this.serverSocket = new ServerSocket();
        this.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.rejectReasonOrNull = rejectReasonOrNull;
        this.out = out;
        this.protocol = CommonProtocol.wrap(commandProtocol, SendQueues.queueManagerFactory, new TimeoutProvider() {
            public long getTimeout() {
                return 10000;
            }
        }, scheduler, executor, AgentSendPriority.ESSENTIAL_LOW, new ElapsedTimeCalculator(scheduler, executor));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean hasSession() {
        return sessionSender != null;
    }

    /** Accepts connections on a background thread, one runner per connection. */
    public void start() {
        executor.execute(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    final Socket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        return;
                    }
                    executor.execute(new Runnable() {
                        public void run() {
                            ByteStreamReadWriteRunner runner = new ByteStreamReadWriteRunner(socket, protocol, executor, null);
                            runners.add(runner);
                            print("accepted " + runner);
                            runner.run();
                            runners.remove(runner);
                            print("closed " + runner + ": " + runner.getCloseReasonOrNull());
                        }
                    });
                }
            }
        });
    }

    /** Stops listening and closes every connection. */
    public void stop() throws IOException {
        serverSocket.close();
        for (Iterator it = runners.iterator(); it.hasNext();) {
            ((ByteStreamReadWriteRunner) it.next()).requestToClose("Data server stand-in stopped");
        }
        executor.shutdownNow();
    }

    private final CommandProtocol commandProtocol = new CommandProtocol() {
        public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(final ConnectionHandle connection, final CommandRequestSendTarget requestSender) {
            print("face exchanged " + connection.getConnectionInfo());
            return new CommandRequestReceiveHandler() {
                public void handle(CommandRequest request, int id, CommandResponseSendTarget responseSender, CommandFailureSendTarget failureSender) {
                    if (request.level1Key == 1 && request.level2Key == 1) {
                        responseSender.enque(new CommandResponse(createSession(request.body, requestSender, connection)));
                    } else if (request.level1Key == 722 && request.level2Key == 1) {
                        print("record " + describeRecord(request.body));
                        responseSender.enque(new CommandResponse(null));
                    } else if (request.level1Key == 722 && request.level2Key == 2) {
                        print("raw " + describeRawData(request.body));
                        responseSender.enque(new CommandResponse(null));
                    } else {
                        print("not available: " + request);
                        failureSender.enqueNotAvailableKey();
                    }
                }
            };
        }
    };

    private byte[] createSession(byte[] body, CommandRequestSendTarget requestSender, ConnectionHandle connection) {
        TMAP info = (TMAP) TypeUtil.next(body, 0);
        print("session request " + PrettyString.toString(info));
        TMAP reply = new TMAP();
        if (rejectReasonOrNull != null) {
            reply.put("result", new STRING("REJECTED"));
            reply.put("reason", new STRING(rejectReasonOrNull));
            print("session rejected: " + rejectReasonOrNull);
        } else {
            reply.put("result", new STRING("SUCCESS"));
            reply.put("assignedInstanceId", (SHORT) info.get("inst_id"));
            reply.put("keepAliveTimeout", new LONG(10000));
            reply.put("dataServerVersionOrEmpty", new STRING("stand-in"));
            sessionSender = requestSender;
            print("session created " + connection.getConnectionInfo());
        }
        return reply.toBytes();
    }

    /** A record is its short type, then the body its class reads back. */
    static String describeRecord(byte[] body) {
        InputStream in = new ByteArrayInputStream(body, 2, body.length - 2);
        short type = (short) (((body[0] & 0xff) << 8) | (body[1] & 0xff));
        IRecord record;
        switch (type) {
            case 302: record = new TextRecord() { IRecord decode(InputStream in) { return read(in, false); } }.decode(in); break;
            case 103: record = new RealtimeObjectRecord() { IRecord decode(InputStream in) { return read(in, false); } }.decode(in); break;
            case 102: record = new RealtimeMetricsRecord() { IRecord decode(InputStream in) { return read(in, false); } }.decode(in); break;
            case 402: record = new ServerLogRecord() { IRecord decode(InputStream in) { return read(in, false); } }.decode(in); break;
            default: return "type=" + type + " length=" + body.length + " " + hex(body, 2, body.length - 2);
        }
        if (record instanceof TextRecord) {
            TextRecord text = (TextRecord) record;
            return "type=302 div=" + text.getDiv() + " key=" + text.getKey() + " text=" + text.getText();
        }
        return "type=" + type + " " + record;
    }

    /** Raw data is a 4-byte data id, then a count and (length, bytes) per item. */
    static String describeRawData(byte[] body) {
        int dataId = ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
        int[] pos = new int[] { 4 };
        int count = readLength(body, pos);
        StringBuilder sb = new StringBuilder("dataId=" + dataId + " items=" + count);
        for (int i = 0; i < count && pos[0] <= body.length; i++) {
            int length = readLength(body, pos);
            sb.append(" [").append(i).append("] ").append(hex(body, pos[0], length));
            pos[0] += length;
        }
        return sb.toString();
    }

    private static int readLength(byte[] body, int[] pos) {
        byte b = body[pos[0]++];
        if (b >= 0) {
            return b;
        }
        long value = body[pos[0]] & 0xff;
        for (int i = 1; i < -b; i++) {
            value = (value << 8) | (body[pos[0] + i] & 0xff);
        }
        pos[0] += -b;
        return (int) value;
    }

    private static String hex(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /** Sends a command over the current session and waits for its outcome, which it prints and returns. */
    public String send(short level1, byte level2, byte[] body) throws InterruptedException {
        CommandRequestSendTarget sender = sessionSender;
        if (sender == null) {
            return print("no session");
        }
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        sender.enque(AgentSendPriority.ESSENTIAL_LOW, new CommandRequest(level1, level2, body), COMMAND_TIMEOUT, new CommandResponseReceiveHandler() {
            public void handle(CommandResponse response) {
                result[0] = "reply " + describeReply(response.nullableBody);
                done.countDown();
            }
        }, new RequestFailHandler() {
            public void handleTimeOut() {
                result[0] = "time out";
                done.countDown();
            }

            public void handleClosed() {
                result[0] = "closed";
                done.countDown();
            }
        }, new CommandFailureReceiveHandler() {
            public void handleNotAvailableKey() {
                result[0] = "not available";
                done.countDown();
            }

            public void handleInternalError() {
                result[0] = "internal error";
                done.countDown();
            }

            public void handleInvalidSessionStatus() {
                result[0] = "invalid session status";
                done.countDown();
            }
        });
        done.await();
        return print(level1 + "/" + level2 + ": " + result[0]);
    }

    private static String describeReply(byte[] body) {
        if (body == null) {
            return "null body";
        }
        try {
            return PrettyString.toString(TypeUtil.next(body, 0));
        } catch (RuntimeException e) {
            return body.length + " bytes " + hex(body, 0, body.length);
        }
    }

    /** Parses "level1 level2 [key=value ...]" (or "level1 level2 map key=value ... [map ...]") and sends it. */
    public String sendLine(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        short level1 = Short.decode(words[0]).shortValue();
        byte level2 = (byte) Integer.decode(words[1]).intValue();
        TLIST list = new TLIST();
        TMAP body = new TMAP();
        for (int i = 2; i < words.length; i++) {
            if (words[i].equals("map")) {
                list.add(body = new TMAP());
                continue;
            }
            int eq = words[i].indexOf('=');
            body.put(words[i].substring(0, eq), parseValue(words[i].substring(eq + 1)));
        }
        return send(level1, level2, list.isEmpty() ? body.toBytes() : list.toBytes());
    }

    private static TYPE parseValue(String value) {
        int colon = value.indexOf(':');
        String kind = colon < 0 ? "" : value.substring(0, colon);
        String text = value.substring(colon + 1);
        if (kind.equals("byte")) return new BYTE(Byte.parseByte(text));
        if (kind.equals("int")) return new INT(Integer.parseInt(text));
        if (kind.equals("long")) return new LONG(Long.parseLong(text));
        if (kind.equals("short")) return new SHORT(Short.parseShort(text));
        if (kind.equals("bool")) return new BOOL(Boolean.valueOf(text).booleanValue());
        if (kind.equals("str")) return new STRING(text);
        if (kind.equals("strings")) return new STRINGS(text.split(","));
        if (kind.equals("ints")) {
            String[] parts = text.split(",");
            INTS ints = new INTS(parts.length);
            for (int i = 0; i < parts.length; i++) ints.set(i, Integer.parseInt(parts[i]));
            return ints;
        }
        if (value.matches("-?\\d+")) return new INT(Integer.parseInt(value));
        return new STRING(value);
    }

    private synchronized String print(String line) {
        out.println(line);
        out.flush();
        return line;
    }

    public static void main(String[] args) throws Exception {
        int port = 5000;
        String reject = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--reject")) reject = args[++i];
        }
        DataServerStandIn standIn = new DataServerStandIn(port, reject, System.out);
        standIn.start();
        standIn.print("data server stand-in listening on 127.0.0.1:" + standIn.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0) continue;
            try {
                standIn.sendLine(line);
            } catch (RuntimeException e) {
                standIn.print("cannot send '" + line + "': " + e);
            }
        }
        TimeUnit.DAYS.sleep(365);
    }
}
