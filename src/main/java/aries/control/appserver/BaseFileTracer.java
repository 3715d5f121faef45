/*
 * Shared tracing step for tracers that already hold the deployed file. Once the checks pass, it
 * records the file's absolute path, size and modification time on the event and passes the archive
 * to DeployTraceUtil.traceZip.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class BaseFileTracer {
    
    protected boolean traceFile(DeployEvent event, File file, FileCallback callback, FileCheck... checks) {
        if (!matchesFilters(file, checks)) {
            return false;
        }
        event.fileName = file.getAbsolutePath();
        event.fileSize = file.length();
        event.fileLastModified = file.lastModified();
        ZipFile zf = null;
        try {
            DeployTraceUtil.traceZip(event, zf = new ZipFile(file));
        } catch (IOException e) {
            Logger.debug("D010", e.getMessage(), 10);
            DeployTraceUtil.traceZip(event, null);
        }
        callback.handle(file);
        
        return true;
    }

    private boolean matchesFilters(File file, FileCheck... checks) {
        return file != null && FileCheckUtil.matchesAll(file, checks);
    }
}
