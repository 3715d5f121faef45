/*
 * Traces an application already expanded on disk. prepare accepts only a call with two String and
 * two Boolean arguments whose deployed application object has the expected class, and trace
 * reflects its getBinariesURL method to find the binaries directory. traceModule sends the
 * caller's event for that directory and one resource per direct child file or .war directory.
 * traceWarFiles then sends a new event for each .war directory and a resource for every file found
 * under it. Both passes pause every tenth item.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.modification.AcceptAllFileVisitor;
import aries.control.modification.DirectoryModificationCache;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;
import aries.nio.ThreadUtil;
import aries.util.IdGen;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class WebSphereDeployTracer implements DeployTracer {

    private Object application;

    @Override
    public boolean prepare(DeployContext deployContext) {
        final Object[] values = deployContext.parameter.getValues();
        final Object application = deployContext.getApplication();
        // Example: values String, String, Boolean, Boolean with a matching application pass; three
        // values, or any other order of types, make prepare fail.
        if (values == null
                || values.length != 4
                || !(values[0] instanceof String)
                || !(values[1] instanceof String)
                || !(values[2] instanceof Boolean)
                || !(values[3] instanceof Boolean)
                || application == null
                || !application.getClass().getName().equals("com.ibm.ws.runtime.component.DeployedApplicationImpl")) {
            return false;
        }
        this.application = application;
        return true;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        String binaryPath = getBinariesPath();
        // True is returned once a path is found, even if it is not an existing directory and
        // nothing gets sent.
        if (binaryPath != null) {
            traceDirectory(event, new File(binaryPath));
            return true;
        }
        return false;
    }

    private String getBinariesPath() {
        try {
            // getDeclaredMethod searches only the application's own class; any reflection failure
            // or non-String result is logged and gives null.
            final Method getBinariesURLMethod = application.getClass().getDeclaredMethod("getBinariesURL");
            if (getBinariesURLMethod != null) {
                getBinariesURLMethod.setAccessible(true);
                return (String) getBinariesURLMethod.invoke(application);
            }
            Logger.debug("D010", "there is no method to get deploy module path.");
        } catch (Exception e) {
            Logger.debug("D010", e);
        }
        return null;
    }

    private void traceDirectory(final DeployEvent event, File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        
        // The module event is filled and sent before any resource that carries its key.
        traceModule(event, file);
        traceWarFiles(file);
    }

    private void traceWarFiles(final File dir) {
        final AtomicInteger counter = new AtomicInteger(0);
        // listFiles serves only to visit children: the filter always returns false, so the
        // returned array is empty and all work happens inside accept.
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().endsWith(".war")) {
                    // The counter is shared with the nested walk, so pauses follow the combined
                    // count of war directories and their files.
                    if (counter.getAndIncrement() % 10 == 0) {
                        ThreadUtil.sleep(100);
                    }
                    long current = System.currentTimeMillis();
                    // Each war directory gets its own event id, with start and end time both set
                    // to now, and its files link to that event rather than the module event.
                    DeployEvent event = new DeployEvent(IdGen.nextLong(),
                            current,
                            current,
                            pathname.getName() + "(in " + dir.getName() + ")",
                            pathname.length(),
                            pathname.lastModified(),
                            (byte) 3);
                    DeployRecordSender.getInstance().sendEvent(event);
                    DirectoryModificationCache.walkFiles(pathname, new FileCallback() {
                        @Override
                        public void handle(File file) {
                            if (counter.getAndIncrement() % 10 == 0) {
                                ThreadUtil.sleep(100);
                            }
                            traceFileEntry(file, event);
                        }
                    }, AcceptAllFileVisitor.getInstance(), Integer.MAX_VALUE);
                }
                return false;
            }
        });
    }

    private void traceModule(final DeployEvent event, File dir) {
        fillFileInfo(event, dir);
        DeployRecordSender.getInstance().sendEvent(event);

        final AtomicInteger counter = new AtomicInteger(0);
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (counter.getAndIncrement() % 10 == 0) {
                    ThreadUtil.sleep(100);
                }
                // Plain subdirectories are skipped; a .war directory is traced here too, as type 6
                // with empty text.
                if (file.isDirectory() && !file.getName().endsWith(".war")) {
                    return false;
                }
                traceFileEntry(file, event);
                return false;
            }
        });
    }

    private void traceFileEntry(File file, final DeployEvent event) {
        // The absolute path is used to classify the file, to read it and as the resource name.
        byte resourceType = DeployTraceUtil.detectResourceType(file.getAbsolutePath());
        byte[] resourceData = DeployTraceUtil.readFileBytes(file.getAbsolutePath(), resourceType);
        DeployTraceUtil.sendResourceRecord(event, file.getAbsolutePath(), file.lastModified(), file.length(), resourceType, resourceData);
    }

    private void fillFileInfo(DeployEvent info, File file) {
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.fileLastModified = file.lastModified();
        info.deployEventType = 3;
    }
}
