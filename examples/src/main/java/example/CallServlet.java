/*
 * Fetches this server's own /hello over the loopback address, joins the response lines, and
 * answers with them after "called: ".
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** calls the app's own /hello with HttpURLConnection */
public class CallServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The port is taken from the request being served, so the call reaches the same connector
		// whatever port ExampleApp was given.
		URL url = new URL("http://127.0.0.1:" + req.getLocalPort() + "/hello");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		StringBuilder body = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line ends, so lines are joined with nothing between them; "hello"
			// comes back as "called: hello".
			while ((line = in.readLine()) != null)
				body.append(line);
			in.close();
		} finally {
			// disconnect runs even when getInputStream or a read throws; that IOException still
			// propagates to the container.
			conn.disconnect();
		}
		resp.setContentType("text/plain");
		resp.getWriter().println("called: " + body);
	}
}
