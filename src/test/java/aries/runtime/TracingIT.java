package aries.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aries.ProductConstants;
import dataserver.DataServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example app with the packaged agent, connected to the data server stand-in: what the
 * traced requests send (raw data 6 = transaction, 7 = profile, 14 = error record; text records).
 */
public class TracingIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private DataServerStandIn standIn;
	private Process app;
	private int port;
	private File agent;

	@After
	public void stop() throws Exception {
		if (app != null) {
			app.destroy();
			app.waitFor();
		}
		if (standIn != null) {
			standIn.stop();
		}
	}

	@Test
	public void requestGivesTransactionAndProfileButIgnoredUrlNone() throws Exception {
		start("ignore_url=/items\n");
		get("/items?name=apple", 200);
		get("/hello", 200);
		await("dataId=7");
		await("dataId=6");
		Thread.sleep(2000);
		assertEquals(received(), 1, count("dataId=6"));
	}

	@Test
	public void sqlAndProfiledMethodAppear() throws Exception {
		start("profile_method_class=example.Inventory\nprofile_method_param=example.Inventory countItems 1\n"
				+ "service_user_param=example.Inventory countItems 1\n");
		get("/items?name=apple", 200);
		await("SELECT COUNT(*) FROM item WHERE name = ?");
		await("countItems");
		await("text=apple"); // the user id from the parameter
		await("dataId=6");
		// "apple" (hex) twice in the profile: the bound parameter of the statement and the method parameter
		assertEquals(received(), 2, count("056170706c65"));
	}

	@Test
	public void pendingGuidMethodFromDataServerGivesTransactionGuid() throws Exception {
		start("");
		standIn.sendLine("120 0x47 map languageType=byte:1 fullMethodDescription=example.Inventory.countItems"
				+ " parameterIndexForExtraction=ints:0");
		standIn.sendLine("105 0x0A");
		get("/items?name=apple", 200);
		await("[14] 01056170706c65"); // the transaction's GUID "apple"
	}

	@Test
	public void failingStatementRecordsItsErrorInTheProfile() throws Exception {
		start("");
		get("/badsql", 200);
		await("text=org.h2.jdbc.JdbcSQLSyntaxErrorException: Table \"MISSING_TABLE\" not found");
		String all = received();
		int at = all.indexOf(" text=SELECT * FROM missing_table");
		int sqlKey = Integer.parseInt(all.substring(all.lastIndexOf("key=", at) + 4, at));
		// the statement (its key) in the profile: a plain Statement has no bound parameters to send
		await(String.format("%08x", sqlKey));
	}

	@Test
	public void statementLeftOpenIsReportedAsLeak() throws Exception {
		start("enable_statement_leak_trace=true\n");
		get("/leak", 200);
		await("text=JDBC NOT CLOSE : org.h2.jdbc.JdbcStatement count = 1");
		await("020203ed"); // error record 1005
	}

	@Test
	public void fileEventsInProfileAndCollectionsCounted() throws Exception {
		start("trace_file=true\ntrace_collection=true\n");
		get("/jdk", 200);
		await("2f6578616d706c65"); // PiFile items: the temporary file "/example....txt" written and read
		for (int i = 0; i < 100 && !received().matches("(?s).*COLLECTION_OLD_BUCKET_SIZE=[1-9].*"); i++) {
			Thread.sleep(100);
		}
		assertTrue(received(), received().matches("(?s).*COLLECTION_OLD_BUCKET_SIZE=[1-9].*"));
	}

	/**
	 * pool figures: datasource_jmx_server=tomcat8 reads the JNDI pool's DataSource MBean; the held request
	 * outlasts auto_stack_trace_threshold, so its stack is sent (raw data 20) with the time, thread id, stack,
	 * thread state TIMED_WAITING (4), kind 1 and CPU time
	 */
	@Test
	public void poolFiguresAndPooledConnectionArrive() throws Exception {
		start("datasource_jmx_server=tomcat8\nwait_initial_time_for_jmx_server=500\nauto_stack_trace_threshold=1000\n");
		Thread holding = new Thread() {
			public void run() {
				try {
					get("/pool?hold=4000", 200);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		holding.start();
		// record 106: one row (the pool's child MBeans not listed again): jndi name jdbc/items, context /, max 5, active 1
		await("310000000114000000070000000a6a6462632f6974656d73000000012f00000001350000000131");
		holding.join();
		await("4832204a444243204472697665"); // the pooled connection traced: its "H2 JDBC Driver" in the profile
		assertTrue(received(), received().matches("(?s).*raw dataId=20 items=6 \\[0\\] 000001\\p{XDigit}{10} \\[1\\] \\p{XDigit}+ \\[2\\] \\p{XDigit}+ \\[3\\] 04 \\[4\\] 01 .*"));
	}

	@Test
	public void externalCallAndErrorAreSent() throws Exception {
		start("topology_mode=true\nagent_id=5\ntrace_throwable=true\n");
		get("/call", 200);
		get("/fail", 500);
		await("dataId=14");
		await("URL_CONNECTION (url=http://127.0.0.1:" + port + ")");
		await("01e80400000005"); // the called /hello's transaction key: one type byte (domain 1000's low byte) and agent 5
		await("536f636b65745b616464723d"); // a PiSocket "Socket[addr=..."
		for (int i = 0; i < 300 && count("dataId=6") < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(received(), 3, count("dataId=6"));
		assertEquals(received(), 0, count("43616e6e6f74207061727365")); // no "Cannot parse" of the agent's own config reads
	}

	@Test
	public void activeServiceLimitAndRepetitiveCallReject() throws Exception {
		start("limit_number_of_active_service=0\nhigh_priority_url_for_plc_group=1\nhigh_priority_url_for_plc_group=1 1\n"
				+ "high_priority_url_for_plc_group=/hello\nenable_repetitive_call_observation=true\nrepetitive_call_limit_count=3\n");
		get("/items?name=apple", 200); // outside the /hello group: rejected by the limit 0
		for (int i = 0; i < 3; i++) {
			get("/hello", 200); // the group's one slot is released after each call; the third call is repetitive
		}
		await("text=PLC REJECTED: limit number of active service = 0");
		await("text=url=/hello, ip=127.0.0.1");
		for (int i = 0; i < 300 && count("dataId=6") < 4; i++) {
			Thread.sleep(100);
		}
		// one error record each: 1009 (03f1) and 1023 (03ff)
		assertEquals(received(), 1, count("020203f1"));
		assertEquals(received(), 1, count("020203ff"));
	}

	@Test
	public void methodSamplingStatisticsAnswerTheCommand() throws Exception {
		start("enable_method_sampling=true\nmethod_sampling_class_prefix=example.\n");
		get("/pool?hold=2000", 200);
		String reply = standIn.sendLine("160 0x5A");
		assertTrue(reply, reply.contains("[example.PoolServlet, doGet, "));
	}

	@Test
	public void configFileEmbeddedInTheAgentJarApplies() throws Exception {
		agent = new File(tmp.newFolder("agent"), "aries-agent.jar");
		Files.copy(new File(System.getProperty("agent.jar")).toPath(), agent.toPath());
		FileSystem jar = FileSystems.newFileSystem(agent.toPath(), (ClassLoader) null);
		Files.write(jar.getPath(ProductConstants.EMBEDDED_CONFIG_FILE), "profile_method_class=example.Inventory\n".getBytes("UTF-8"));
		jar.close();
		start("");
		get("/items?name=apple", 200);
		await("countItems");
	}

	private void start(String extra) throws IOException, InterruptedException {
		standIn = new DataServerStandIn(0, null, new PrintStream(received, true, "UTF-8"));
		standIn.start();
		File conf = tmp.newFile("app.conf");
		FileOutputStream w = new FileOutputStream(conf);
		w.write(("log_dir=" + tmp.newFolder("logs").getPath().replace('\\', '/') + "\nserver_address=127.0.0.1\nserver_port="
				+ standIn.getPort() + "\n" + extra).getBytes("UTF-8"));
		w.close();
		File agentJar = new File(System.getProperty("agent.jar"));
		File appJar = new File(agentJar.getAbsoluteFile().getParentFile().getParentFile().getParentFile(),
				"examples/target/example-app.jar");
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		File out = tmp.newFile("out.txt");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		app = new ProcessBuilder(java, "-javaagent:" + (agent == null ? agentJar : agent).getAbsolutePath(),
				"-Daries.config=" + conf.getPath(), "-jar", appJar.getPath(), String.valueOf(port)).redirectErrorStream(true).redirectOutput(out).start();
		for (int i = 0; i < 300 && !standIn.hasSession(); i++) {
			Thread.sleep(100);
		}
	}

	private void get(String path, int status) throws IOException, InterruptedException {
		for (int i = 0;; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
				assertEquals(status, c.getResponseCode());
				InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
				while (in != null && in.read() >= 0) {
				}
				c.disconnect();
				return;
			} catch (java.net.ConnectException e) {
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private String received() {
		synchronized (received) {
			try {
				return received.toString("UTF-8");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private int count(String text) {
		String all = received();
		int n = 0;
		for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
			n++;
		}
		return n;
	}

	private void await(String text) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (received().contains(text)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("'" + text + "' not received:\n" + received());
	}
}
