/*
 * Finds the deployed archive through the host object captured in prepare, by calling its
 * getApplicationContext method and reading the private applicationRootFile field of the result.
 * When that file is a plain file that passes every check, trace sets the event's file fields and
 * sends the event and each zip entry through DeployTraceUtil.traceZip. It then hands the file to
 * the callback and reports true.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

public class ApplicationRootTracer implements DeployTracer {

    /**
     * Host object of the intercepted deploy call, set by prepare and used by every later
     * reflective lookup, so trace is only meaningful after prepare returned true.
     */
    private Object target;
    @Override
    public boolean prepare(DeployContext parameter) {
        target = parameter.parameter.getThis();
        return target != null;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        final File file = getApplicationRootFile();
        if (file != null && !file.isDirectory() && FileCheckUtil.matchesAll(file, checks)) {
            event.fileName = file.getAbsolutePath();
            event.fileSize = file.length();
            event.fileLastModified = file.lastModified();
            
            // If the zip cannot be opened, traceZip is never reached and no event is sent, yet the
            // callback still runs and true is returned.
            ZipFile zf = null;
            try {
                DeployTraceUtil.traceZip(event, zf = new ZipFile(file));
            } catch (IOException e) {
                Logger.debug(e);
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException e) {
                        Logger.debug(e);
                    }
                }
            }
            callback.handle(file);
            
            return true;
        }
        return false;
    }
    
    private File getApplicationRootFile() {
        final String name = target.toString();
        if (name == null || name.length() <= 0) {
            return null;
        }
        
        try {
            final Method method = target.getClass().getMethod("getApplicationContext");
            final Object context = method.invoke(target);
            
            // getDeclaredField searches only the context's own class, not its superclasses; any
            // reflection failure is logged and yields null, which makes trace return false.
            final Field applicationRootFileField = context.getClass().getDeclaredField("applicationRootFile");
            applicationRootFileField.setAccessible(true);
            
            return (File) applicationRootFileField.get(context);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return null;
    }

}
