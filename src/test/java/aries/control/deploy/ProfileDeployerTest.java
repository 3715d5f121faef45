/*
 * Runs ProfileDeployer's deployWarStart and deployWarEnd pair against a real Tomcat HostConfig and
 * a three-entry WAR built on the fly, then counts the raw data records sent, by the type in byte
 * 3. The cache file path goes into ConfigCache first, so the test can check that the deployer
 * wrote the file. The rest of the work runs on ControlExecutors.extractDeployExecutor, so the test
 * waits on a task there before it reads the counts. Afterwards it clears the global sender.
 */
package aries.control.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.ControlExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ProfileDeployerTest {

    /**
     * Tomcat's HostConfig.deployWAR(ContextName, File), as the deploy pointcut reports it, gives one deploy
     * event (raw 9) and one resource per tracked entry (raw 10).
     */
    @Test
    public void warDeployedByHostConfigGivesEventAndResources() throws Exception {
        // Loaded reflectively, so Tomcat must be on the test classpath or the test fails with
        // ClassNotFoundException.
        Class hostConfig = Class.forName("org.apache.catalina.startup.HostConfig");
        Class contextName = Class.forName("org.apache.catalina.util.ContextName");
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
        File cache = File.createTempFile("deploy", ".cache");
        // Only the unique name is kept; deleting the file means it exists at the end only if the
        // deployer wrote it.
        cache.delete();
        ConfigCache.put("deploy_trace_cache_file", cache.getAbsolutePath());
        File war = File.createTempFile("shop", ".war");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
        zip.putNextEntry(new ZipEntry("index.jsp"));
        zip.write("<html/>".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
        zip.write("<web-app/>".getBytes("UTF-8"));
        // Third entry, left empty; it is the one the assertion below expects not to be traced.
        zip.putNextEntry(new ZipEntry("readme.txt"));
        zip.close();

        // Indexed directly by the type byte, so 11 slots cover types 9 and 10.
        final int[] counts = new int[11];
        AgentDataSenderKeeper.set(new IAgentDataSender() {
            public boolean enqueueSendingRecordAndGetResult(AgentSendPriority p, byte[] record) {
                return true;
            }
            public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority p, byte[] data) {
                // Only byte 3 is checked; any other record type is ignored and still accepted.
                if (data[3] == 9 || data[3] == 10)
                    counts[data[3]]++;
                return true;
            }
            public void sendRawData(AgentSendPriority p, byte[] data) {
            }
        });
        Parameter parameter = new Parameter(2);
        parameter.setThis(hostConfig.newInstance());
        // Arguments in deployWAR(ContextName, File) order: the context "/shop", then the WAR file.
        parameter.set(0, contextName.getConstructor(String.class, boolean.class).newInstance("/shop", Boolean.FALSE));
        parameter.set(1, war);

        ProfileDeployer deployer = new ProfileDeployer();
        // The end call receives what the start call returned, pairing the two as the pointcut
        // would.
        deployer.deployWarEnd(null, deployer.deployWarStart(parameter), null);
        // Waits up to 10 seconds for an empty task on the extract executor; the counts are read
        // only after it finishes.
        ControlExecutors.extractDeployExecutor.submit(new Callable<Object>() {
            public Object call() {
                return null;
            }
        }).get(10, TimeUnit.SECONDS);
        // Clears the global sender so later tests do not report into these counts.
        AgentDataSenderKeeper.set(null);

        assertEquals(1, counts[9]);
        assertEquals(2, counts[10]); // jsp and xml; the .txt is not traced
        assertTrue(cache.exists());
        war.delete();
        cache.delete();
    }
}
