package example;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;

/**
 * A small web application to run the agent against: embedded Tomcat 9 with a few servlets.
 * <ul>
 * <li>/hello: a plain page</li>
 * <li>/items?name=...: a JDBC query with a bound parameter on an in-memory H2 database</li>
 * <li>/call: an HttpURLConnection call to its own /hello</li>
 * <li>/fail: a servlet that throws</li>
 * <li>/pool?hold=ms: a query over the JNDI pool jdbc/items (Tomcat DBCP), its connection held ms</li>
 * <li>/badsql: a statement that fails</li>
 * <li>/leak: a statement left open, then collected</li>
 * <li>/jdk: file input/output, a thread and a list</li>
 * </ul>
 * Usage: <code>java [-javaagent:...] -jar example-app.jar [port]</code> (default 8080).
 */
public class ExampleApp {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Inventory.init();

		File base = new File(System.getProperty("java.io.tmpdir"), "example-app-" + port);
		base.mkdirs();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.enableNaming();
		// a standalone Tomcat's engine name, the JMX domain of its MBeans (embedded Tomcat would say "Tomcat")
		tomcat.getEngine().setName("Catalina");

		Context ctx = tomcat.addContext("", base.getAbsolutePath());
		ContextResource pool = new ContextResource();
		pool.setName("jdbc/items");
		pool.setType("javax.sql.DataSource");
		pool.setProperty("driverClassName", "org.h2.Driver");
		pool.setProperty("url", Inventory.URL);
		pool.setProperty("username", "sa");
		pool.setProperty("password", "");
		pool.setProperty("maxTotal", "5");
		ctx.getNamingResources().addResource(pool);
		// servlets by class name: each class is loaded by its first request
		add(ctx, "hello", HelloServlet.class.getName(), "/hello");
		add(ctx, "items", ItemsServlet.class.getName(), "/items");
		add(ctx, "call", CallServlet.class.getName(), "/call");
		add(ctx, "fail", FailServlet.class.getName(), "/fail");
		add(ctx, "pool", PoolServlet.class.getName(), "/pool");
		add(ctx, "badsql", BadSqlServlet.class.getName(), "/badsql");
		add(ctx, "leak", LeakServlet.class.getName(), "/leak");
		add(ctx, "jdk", JdkServlet.class.getName(), "/jdk");

		tomcat.start();
		System.out.println("Example app started on port " + port);
		tomcat.getServer().await();
	}

	private static void add(Context ctx, String name, String className, String path) {
		Tomcat.addServlet(ctx, name, className);
		ctx.addServletMappingDecoded(path, name);
	}
}
