/*
 * Traces the File argument of the intercepted call through BaseFileTracer, with no change
 * detection beyond the checks passed in.
 */
package aries.control.appserver;

import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;

public class SingleFileTracer extends BaseFileTracer implements DeployTracer {

    private File file;
    
    @Override
    public boolean prepare(DeployContext deployContext) {
        // If several File arguments exist, the last one is kept.
        for (final Object obj : deployContext.parameter.getValues()) {
            if (obj instanceof File) {
                this.file = (File) obj;
            }
        }
        return file != null;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        return traceFile(event, this.file, callback, checks);
    }

}
