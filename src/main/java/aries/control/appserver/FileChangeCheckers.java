/*
 * Check that accepts a file only when the deploy cache has no snapshot of it, or when its length
 * or modification time differs from the snapshot.
 */
package aries.control.appserver;

import java.io.File;

public class FileChangeCheckers {
    public static final FileCheck changedChecker = new FileCheck() {

        @Override
        public boolean accept(File file) {
            // Reads the whole cache file on every check.
            final FileSnapshot snapshot = (FileSnapshot) DeployTraceUtil.loadCache().get(file);
            if (snapshot == null) { // no progress deploy yet
                return true;
            } else if (file.length() != snapshot.length || file.lastModified() != snapshot.lastModified) {
                return true;
            }
            return false;
        }
    };
}
