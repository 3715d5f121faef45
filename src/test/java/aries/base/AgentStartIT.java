/*
 * Starts the example app in a separate JVM with the packaged agent and a config file written under
 * a temporary folder, then follows what happens through two files and over HTTP. Standard output
 * goes to out.txt, which start polls until the app reports it has started. The agent's own log is
 * a single file in the logs folder named by log_dir, which awaitLog polls for messages. HTTP
 * requests to the app's port check that it keeps serving. Every wait polls every 100 ms for up to
 * 30 s, and the process is killed after each test.
 */
package aries.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the example app (examples/target/example-app.jar) with the packaged agent and reads what it logs.
 */
public class AgentStartIT {

	/**
	 * Each test gets a fresh folder for its config, logs and output, so nothing carries over from
	 * one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process app;
	private File out;
	private File logDir;
	/**
	 * The app's HTTP port, given to it as its only program argument.
	 */
	private int port;
	/**
	 * Picked once per test and then reused, so rewriting the config keeps the same server_port.
	 */
	private int dataServerPort;

	@After
	public void stopApp() throws InterruptedException {
		if (app != null) {
			app.destroy();
			// Waiting for the process to end lets it release its open log and output files before
			// the folder is removed.
			app.waitFor();
		}
	}

	@Test
	public void startsControlThenRuntimeModuleAndKeepsServing() throws Exception {
		start(writeConfig(""));
		String log = awaitLog("Control Module loading complete.");
		assertTrue(log, log.contains("Control Module initialized("));
		assertTrue(log, log.contains("Data Server address : 127.0.0.1"));

		assertEquals("hello", get("/hello"));
		// This is awaited only after a first request has been served. The second request then
		// checks that the app still answers once this message has been logged.
		awaitLog("Runtime Module initialized");
		assertEquals("count=2", get("/items?name=apple"));
	}

	@Test
	public void appliesAnEditedConfigFile() throws Exception {
		File conf = writeConfig("");
		start(conf);
		awaitLog("Control Module loading complete.");

		write(conf, config("profile_method_class=example.Inventory\n"));
		// Moving the modification time 2 s ahead means the rewrite is seen as a change even if the
		// file system's timestamp resolution gives it the same time as the first write.
		conf.setLastModified(System.currentTimeMillis() + 2000);
		awaitLog("changed option value : profile_method_class");
	}

	@Test
	public void badValueFallsBackToDefault() throws Exception {
		// "abc" is not a number, so the agent is expected to log the bad value and use the default
		// domain ID, 1000.
		start(writeConfig("domain_id=abc\n"));
		String log = awaitLog("Control Module loading complete.");
		assertTrue(log, log.contains("Bad value in config file, the default is used : domain_id = [abc]"));
		assertTrue(log, log.contains("Domain ID : 1000"));
		assertEquals("hello", get("/hello"));
	}

	@Test
	public void missingConfigFileIsLoggedAndDefaultsApply() throws Exception {
		// No config is written here, so logDir stays null and awaitLog cannot be used. The message
		// is looked for in the app's output instead.
		start(new File(tmp.getRoot(), "absent.conf"));
		String text = await(out, "Control Module loading complete.");
		assertTrue(text, text.contains("Config file not found"));
		assertEquals("hello", get("/hello"));
	}

	private File writeConfig(String extra) throws IOException {
		// Always the same name, so a second write replaces the first file's content.
		File conf = new File(tmp.getRoot(), "app.conf");
		write(conf, config(extra));
		return conf;
	}

	private String config(String extra) throws IOException {
		// Setting logDir is a side effect that awaitLog depends on, so it only works after a
		// config has been written.
		logDir = new File(tmp.getRoot(), "logs");
		// no data server listens on a port just found free
		if (dataServerPort == 0)
			dataServerPort = freePort();
		return "log_dir=" + logDir.getPath().replace('\\', '/') + "\nserver_port=" + dataServerPort + "\n" + extra;
	}

	private void start(File conf) throws Exception {
		File agentJar = new File(System.getProperty("agent.jar"));
		// The jar's absolute path gives it a parent even when agent.jar is relative. Going three
		// directories up from the jar file finds the root that the example app's path is resolved
		// against.
		File appJar = new File(agentJar.getAbsoluteFile().getParentFile().getParentFile().getParentFile(),
				"examples/target/example-app.jar");
		port = freePort();
		out = new File(tmp.getRoot(), "out.txt");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		app = new ProcessBuilder(java, "-javaagent:" + agentJar.getAbsolutePath(), "-Daries.config=" + conf.getPath(),
				"-jar", appJar.getPath(), String.valueOf(port)).redirectErrorStream(true).redirectOutput(out).start();
		// start returns only after the app has printed its started line. If that line never
		// appears within 30 s, the test fails.
		await(out, "Example app started");
	}

	private String awaitLog(String text) throws Exception {
		File[] files = null;
		// listFiles returns null until the logs folder exists, so the loop keeps polling until at
		// least one file appears or 300 tries have passed.
		for (int i = 0; i < 300 && (files == null || files.length == 0); i++) {
			files = logDir.listFiles();
			Thread.sleep(100);
		}
		// Exactly one log file is expected; two files fail here, before any text is searched.
		assertTrue("no log file in " + logDir, files != null && files.length == 1);
		return await(files[0], text);
	}

	/** waits up to 30 s for the text in the file, returns the file's content */
	private String await(File file, String text) throws Exception {
		String content = "";
		for (int i = 0; i < 300; i++) {
			// The whole file is read again on every try. The last content read goes into the
			// failure message, together with the app's output.
			content = read(file);
			if (content.contains(text))
				return content;
			Thread.sleep(100);
		}
		throw new AssertionError("'" + text + "' not in " + file + ":\n" + content + "\n--- app output:\n" + read(out));
	}

	private String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try {
			// Any status other than 200 fails the test. The body is trimmed, so a trailing newline
			// does not matter.
			assertEquals(200, c.getResponseCode());
			return new String(readAll(c.getInputStream()), "UTF-8").trim();
		} finally {
			c.disconnect();
		}
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		try {
			// Port 0 asks the operating system for a free port. The socket is closed before
			// returning, so the app or agent can bind that port.
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	private static String read(File f) throws IOException {
		// A file that does not exist yet reads as empty, so polling simply continues.
		if (!f.isFile())
			return "";
		return new String(readAll(new java.io.FileInputStream(f)), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buf); n > 0; n = in.read(buf))
				bytes.write(buf, 0, n);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File f, String text) throws IOException {
		// FileOutputStream empties an existing file before writing, so the text replaces what was
		// there.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
