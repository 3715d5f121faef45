/*
 * Central helpers for deploy tracing. They pick a tracer for the intercepted call, send an event
 * followed by one resource record per archive entry or file, classify names into resource type
 * codes and persist the file-change cache. createTracer chooses a tracer from the host object's
 * class name and falls back when its prepare fails. traceZip sends the event first and then every
 * entry, each resource carrying event.key so records link to their event. loadCache and saveCache
 * serialize one Map of File to FileSnapshot at the path in the deploy_trace_cache_file setting.
 */
package aries.control.appserver;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.nio.ThreadUtil;
import aries.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeployTraceUtil {

    public static DeployTracer createTracer(DeployContext deployContext) {
        final AppServerType type = detectServer(deployContext.parameter);
        final DeployTracer tracer = tracerFor(type);

        // Only a tracer whose prepare succeeds is returned; otherwise a FallbackDeployTracer that
        // traces nothing is used. UnsupportedEnvTracer's prepare always returns true, so
        // unrecognised hosts keep it rather than the fallback.
        if (tracer.prepare(deployContext)) {
            Logger.debug("I018", "Ready to trace deploy(" + type + ")");
            return tracer;
        }
        return new FallbackDeployTracer();
    }

    /**
     * Any type without a case here, including NOT_SUPPORTED, gets an UnsupportedEnvTracer.
     */
    protected static DeployTracer tracerFor(AppServerType type) {
        switch (type) {
        case TOMCAT56:
            return new DeploymentTimeTracer();
        case TOMCAT78:
            return new SingleFileTracer();
        case JEUS:
            return new JeusDeployTracer();
        case WEBLOGIC:
            return new ApplicationRootTracer();
        case WEBSPHERE85:
            return new WebSphereDeployTracer();
        }
        return new UnsupportedEnvTracer();
    }

    private static AppServerType detectServer(Parameter parameter) {
        final String container = parameter.getThis().getClass().getName();

        // Both TOMCAT kinds share this host class; a ContextName among the call's arguments marks
        // TOMCAT78, and its absence marks TOMCAT56.
        if (container.equals("org.apache.catalina.startup.HostConfig")) {
            for (Object obj : parameter.getValues()) {
                if (obj != null && obj.getClass().getName().equals("org.apache.catalina.util.ContextName")) {
                    return AppServerType.TOMCAT78;
                }
            }
            return AppServerType.TOMCAT56;

        } else if (container.equals("jeus.deploy.deployer.DeploymentAdministrator")) {
            return AppServerType.JEUS;

        } else if (container.equals("weblogic.application.internal.BaseDeployment")
                || container.equals("weblogic.application.internal.EarDeployment")
                || container.equals("weblogic.ejb.container.deployer.EJBDeployment")
                || container.equals("weblogic.servlet.internal.WarDeployment")) {

            return AppServerType.WEBLOGIC;
        } else if (container.equals("com.ibm.ws.runtime.component.ApplicationMgrImpl")) {
            return AppServerType.WEBSPHERE85;
        }
        return AppServerType.NOT_SUPPORTED;
    }

    protected static void traceZip(DeployEvent event, ZipFile zipFile) {
        // The event goes out before its entries even when zipFile is null, which is how
        // BaseFileTracer still reports an unreadable archive.
        if (event != null) {
            DeployRecordSender.getInstance().sendEvent(event);
        }

        if (zipFile != null) {
            traceZipEntries(event, zipFile);
        }
    }

    /**
     * Walks every entry in archive order and closes the zip at the end, so the ZipFile cannot be
     * read again after this returns.
     */
    private static void traceZipEntries(DeployEvent event, ZipFile zf) {
        final Enumeration<? extends ZipEntry> entries = zf.entries();
        int i = 0;
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            final byte type = DeployTraceUtil.detectResourceType(entry.getName());
            byte[] data = readEntryBytesSafely(zf, entry);

            // Pauses before the 1st, 11th, 21st entry and so on (i = 0, 10, 20), spreading the
            // sending of a large archive over time.
            if (i++ % 10 == 0) {
                ThreadUtil.sleep(100);
            }
            sendResourceRecord(event, entry.getName(), entry.getTime(), entry.getSize(), type, data);
        }
        FileUtil.close(zf);
    }

    /**
     * Types whose text is null, namely 20 and unknown codes, produce no record. Class files send
     * empty text and attach their raw bytes instead.
     */
    protected static void sendResourceRecord(DeployEvent event, String resourceName, long modifiedTime, long size, byte realType, byte[] data) {
        final String content = DeployTraceUtil.toResourceText(realType, data);
        if (content != null) {
            final DeployResource resource = new DeployResource(event.key, resourceName, content, modifiedTime, realType, size);
            if (realType == 1) { // class files carry their bytes
                resource.binaryResourceTypeOfClassOrNull = data;
            }
            DeployRecordSender.getInstance().sendResource(resource);
        }
    }

    /**
     * A read failure is logged and the entry is still sent with empty bytes.
     */
    private static byte[] readEntryBytesSafely(ZipFile zf, ZipEntry entry) {
        byte[] data = new byte[0];
        try {
            data = readEntryBytes(zf, entry);
        } catch (IOException e) {
            Logger.debug("D010", e);
        }
        return data;
    }

    private static byte[] readEntryBytes(ZipFile zf, ZipEntry entry) throws IOException {
        final byte type = detectResourceType(entry.getName());
        // Only tracked types are read in full. Type 20 yields null so toResourceText drops the
        // entry, and other types send an empty body.
        if (isContentTracked(type)) {
            return FileUtil.readAll(zf.getInputStream(entry));
        } else if (type == 20) {
            return null;
        }
        return new byte[0];
    }
    
    /**
     * Example: 5 (xml) gives true and 3 (jar) gives false; any code not listed, such as 20, also
     * gives false.
     */
    public static boolean isContentTracked(byte resourceType) {
        switch (resourceType) {
        case 1: // class
        case 4: // jsp
        case 5: // xml
        case 7: // javascript
        case 9: // java source
            return true;
        case 3: // jar
        case 8: // war
        case 6: // folder
            return false;
        }
        return false;
    }

    public static byte[] readFileBytes(String fileName, byte resourceType) {
        File file = new File(fileName);

        // A tracked type whose file is missing falls through to an empty array, while a read
        // failure returns null.
        if (isContentTracked(resourceType) && file.exists()) {
            FileInputStream fis = null;
            try {
                return FileUtil.readAll(fis = new FileInputStream(file));
            } catch (IOException e) {
                Logger.debug("D010", e);
                return null;
            } finally {
                FileUtil.close(fis);
            }
        } else if (resourceType == 20) {
            return null;
        }
        return new byte[0];
    }

    // 20 marks a file of no tracked type
    public static byte detectResourceType(String filename) {
        // The directory check on the local file system runs first, so a directory named app.war
        // gives 6 while a file of that name gives 8.
        final File f = new File(filename);
        if (f.isDirectory()) {
            return 6;

        } else if (filename.endsWith(".class")) {
            return 1;
        } else if (filename.endsWith(".jsp")) {
            return 4;
        } else if (filename.endsWith(".js")) {
            return 7;
        } else if (filename.endsWith(".xml")) {
            return 5;
        } else if (filename.endsWith(".jar")) {
            return 3;
        } else if (filename.endsWith(".war")) {
            return 8;
        } else if (filename.endsWith(".java")) {
            return 9;
        }
        return 20;
    }

    /**
     * Non-class types decode the body with the platform default charset. Jars, wars and folders
     * reach here with empty bodies from the readers and become empty strings.
     */
    public static String toResourceText(byte resourceType, byte[] body) {
        switch (resourceType) {
        case 1:
            return "";
        case 3:
        case 4:
        case 6:
        case 5:
        case 7:
        case 8:
        case 9:
            return new String(body);
        // Type 20 falls through to null, as does any unknown code.
        case 20:
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Map loadCache() {
        final String cacheFient = ConfigCache.getValue("deploy_trace_cache_file");
        final File deployCache = new File(cacheFient);

        // A missing cache file, or one that fails to read or cast to Map, gives a fresh empty
        // synchronized map, so every file then counts as changed.
        if (!deployCache.exists()) {
            return Collections.synchronizedMap(new HashMap());
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Map result = null;

        try {
            fis = new FileInputStream(cacheFient);
            ois = new ObjectInputStream(fis);
            result = (Map) ois.readObject();
        } catch (Exception e) {
            result = Collections.synchronizedMap(new HashMap());
        } finally {
            FileUtil.close(ois);
            FileUtil.close(fis);
        }
        return result;
    }

    public static void saveCache(Map container) {
        final String cacheFient = ConfigCache.getValue("deploy_trace_cache_file");

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        // Write failures are swallowed without logging, so callers cannot tell whether the cache
        // was saved.
        try {
            fos = new FileOutputStream(cacheFient);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(container);
        } catch (FileNotFoundException e) { //ignore
        } catch (IOException e) { //ignore
        } finally {
            FileUtil.close(oos);
            FileUtil.close(fos);
        }
    }
}
