/*
 * Takes an application description object and a Boolean from the intercepted call's arguments,
 * then reads the application path through the description's private getApplicationPath method. A
 * plain archive that passes the checks has its name, size and time set on the event.
 * DeployTraceUtil.traceZip then sends the event and its entries, and the callback receives the
 * file.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

public class JeusDeployTracer implements DeployTracer {

    Object description;
    /**
     * Read only to log a boot-time deploy; it does not change what is traced.
     */
    Boolean booting;

    @Override
    public boolean prepare(DeployContext context) {
        for (Object obj : context.parameter.getValues()) {
            if (obj != null && obj.getClass().getName().equals("jeus.deploy.deployer.description.ApplicationDeploymentDescription")) {
                this.description = obj;
            } else if (obj instanceof Boolean) {
                this.booting = (Boolean) obj;
            }
        }
        // Both must be found; the last matching argument of each kind wins.
        return description != null && booting != null;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        if (booting) {
            Logger.debug("I010", "Jeus application distribution when boot");
        }
        ZipFile zf = null;
        File file = null;
        try {
            file = getApplicationFile();
            if (file.isDirectory() || !FileCheckUtil.matchesAll(file, checks)) { // EXPLODED 
                return false;
            }
            zf = new ZipFile(file);
            
            // Records only the file name, not the absolute path the other tracers record.
            event.fileName = file.getName();
            event.fileSize = file.length();
            event.fileLastModified = file.lastModified();
            
            DeployTraceUtil.traceZip(event, zf);
            
            callback.handle(file);
            
            return true;
        } catch (Exception e) {
            Logger.info("I010", event + " " + e.toString());
            Logger.debug("I010", e);
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    private File getApplicationFile() throws Exception {
        final Method getPathMethod = this.description.getClass().getDeclaredMethod("getApplicationPath");
        getPathMethod.setAccessible(true);
        
        final String path = (String) getPathMethod.invoke(this.description);
        return new File(path);
    }

}
