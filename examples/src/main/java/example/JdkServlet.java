/*
 * Each GET writes a temp file and reads it back, then fills a list from a worker thread, and
 * reports both: "read 10 bytes, list of 1000".
 */
package example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** writes and reads a temporary file, runs a thread and fills a list: the JDK-level work the agent can trace */
public class JdkServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		File f = File.createTempFile("example", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("hello file".getBytes("UTF-8"));
		out.close();
		FileInputStream in = new FileInputStream(f);
		byte[] buf = new byte[64];
		// One read into a 64-byte buffer; the 10 bytes of "hello file" fit, so n is 10 here.
		int n = in.read(buf);
		in.close();
		f.delete();

		final List<Integer> list = new ArrayList<Integer>();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < 1000; i++) {
					list.add(Integer.valueOf(i));
				}
			}
		}, "example-worker");
		worker.start();
		try {
			// join makes the worker's 1000 additions visible to this thread before size() is read.
			// The list is touched only by the worker until then.
			worker.join();
		} catch (InterruptedException e) {
			// On interruption the flag is restored and the reply still goes out, possibly with a
			// partial count.
			Thread.currentThread().interrupt();
		}
		resp.setContentType("text/plain");
		resp.getWriter().println("read " + n + " bytes, list of " + list.size());
	}
}
