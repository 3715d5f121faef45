/*
 * Runs the packaged agent jar as a plain program, using the java binary of the JVM running the
 * test, and checks the first four lines it prints: the product name with its version, the
 * implementation and specification versions from its manifest, and a Created-By line ending in a
 * build timestamp. The jar's location comes from the agent.jar system property.
 */
package aries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainIT {

    @Test
    public void jarPrintsProductAndManifestVersions() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Standard error is merged into standard output, so a stack trace from the jar shows up in
        // the collected lines and makes the first-line assertion fail with it in view.
        Process p = new ProcessBuilder(java, "-jar", System.getProperty("agent.jar")).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        List<String> lines = new ArrayList<String>();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.add(line.trim());
        }
        // The exit code is checked only after all output has been read to the end of the stream.
        assertEquals(0, p.waitFor());
        assertEquals(Product.NAME + Product.VERSION, lines.get(0));
        assertEquals("Agent Implementation Version : 5.0.0", lines.get(1));
        assertEquals("Agent Specification Version : 5.0", lines.get(2));
        // The line itself is the failure message. The pattern needs a non-blank creator, then
        // "(Build-Time : " with a date and time shaped like yyyy-MM-dd HH:mm:ss.
        assertTrue(lines.get(3), lines.get(3).matches("Created-By : \\S.* \\(Build-Time : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\)"));
    }
}
