package aries.control.appserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.base.config.ConfigCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class FileChangeCheckersTest {

    @Test
    public void warCountsAsChangedWhenLengthOrTimeDiffersFromTheCache() throws Exception {
        File cache = File.createTempFile("deploy", ".cache");
        cache.delete();
        ConfigCache.put("deploy_trace_cache_file", cache.getAbsolutePath());
        File war = File.createTempFile("app", ".war");
        war.setLastModified(1500000000000L);

        assertTrue("never traced", FileChangeCheckers.changedChecker.accept(war));
        DeployCacheCallbacks.cacheUpdater.handle(war);
        assertFalse("as cached", FileChangeCheckers.changedChecker.accept(war));

        war.setLastModified(1600000000000L); // same length, new time
        assertTrue("time only", FileChangeCheckers.changedChecker.accept(war));
        DeployCacheCallbacks.cacheUpdater.handle(war);

        FileOutputStream out = new FileOutputStream(war);
        out.write(1);
        out.close();
        war.setLastModified(1600000000000L); // new length, same time
        assertTrue("length only", FileChangeCheckers.changedChecker.accept(war));

        war.delete();
        cache.delete();
    }
}
