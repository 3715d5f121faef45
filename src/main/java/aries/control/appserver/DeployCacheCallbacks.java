/*
 * Callback that stores a traced file's length and modification time in the on-disk deploy cache,
 * which FileChangeCheckers compares against.
 */
package aries.control.appserver;

import aries.control.util.FileCallback;

import java.io.File;
import java.util.Map;

public class DeployCacheCallbacks { 
    private DeployCacheCallbacks() { }
    
    public static final FileCallback cacheUpdater = new FileCallback() {

        @Override
        public void handle(File file) {
            // Loads, updates and rewrites the whole cache file for each handled file.
            final Map container = DeployTraceUtil.loadCache();
            container.put(file, new FileSnapshot(file.length(), file.lastModified()));
            DeployTraceUtil.saveCache(container);
        }
    };
}
