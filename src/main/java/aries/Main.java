/*
 * Prints the product name and version, then the implementation and specification versions of this
 * package when a Package object is found for it. It then adds a Created-By and Build-Time line for
 * every manifest the class loader can find, so each jar on the classpath with a manifest
 * contributes one line.
 */
package aries;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class Main {
    private static final String createdByKey = "Created-By";
    private static final String buildTimeKey = "Build-Time";

    public static void main(String[] args) throws IOException {
        new Main().printAgentInfo();
    }

    private void printAgentInfo() throws IOException {
        System.out.println(Product.NAME + Product.VERSION);
        // May be null, in which case the two version lines are left out.
        Package pkg = Package.getPackage("aries");

        StringBuilder sb = new StringBuilder();
        if (pkg != null) {
            sb.append("\tAgent Implementation Version : ").append(pkg.getImplementationVersion());
            sb.append("\r\n\tAgent Specification Version : ").append(pkg.getSpecificationVersion());
        }

        Enumeration<URL> resources = Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (resources.hasMoreElements()) {
            // An unreadable manifest is skipped and the loop moves on, while a missing attribute
            // prints as null.
            try (InputStream in = resources.nextElement().openStream()) {
                Manifest mf = new Manifest(in);
                Attributes atr = mf.getMainAttributes();
                sb.append("\r\n\tCreated-By : ").append(atr.getValue(createdByKey));
                sb.append(" (Build-Time : ").append(atr.getValue(buildTimeKey)).append(")");
            } catch (IOException ignored) {

            }
        }

        System.out.println(sb.toString());
    }
}
