/*
 * Deletes dump files whose names do not begin with the prefix, an underscore and one of the
 * retained dates. The retained dates are today's date plus the dates from
 * DateUtils.beforeDate(today, i) for i from 0 to keepDays−1. The file list comes from the
 * constructor, and each run records the dates before deleting. Security exceptions are swallowed;
 * other exceptions are logged.
 */
package aries.runtime.dump;

import aries.base.log.Logger;
import aries.util.DateUtil;
import aries.util.DateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Clean-up stale dump files
 *
 */
public class DumpFileCleaner implements Runnable {

    /**
     * Used as a set of date strings; only keys matter and every value is null.
     */
    private Map retainedDates = new HashMap();
    private String filePrefix;
    private int keepDays;
    private File[] files;

    public DumpFileCleaner(String filePrefix, int keepDays, File[] files) {
        this.filePrefix = filePrefix;
        this.keepDays = keepDays;
        this.files = files;
    }

    public void run() {
		try {
			recordRetainedDates();
			deleteStaleFiles(files);
		} catch(SecurityException ex) {
			// IGNORE
        } catch(Exception ex) {
            Logger.info("I001", ex);
		}
    }

    /** Record date not to delete */
    private void recordRetainedDates() {
        retainedDates.put(DateUtil.getCurrentYYYYMMDD(), null);
        // With keepDays of zero or less the loop does not run, so only today's date is retained.
        for(int i=0;i<keepDays;i++) {
            retainedDates.put(DateUtil.getYYYYMMDD(DateUtils.beforeDate(DateUtil.getCurrentYYYYMMDD(), i).getTime()), null);
        }
    }

    /** Delete any stale files */
    private void deleteStaleFiles(File[] files) {
        for(int i=0;i<files.length;i++) {
            if(!isRetained(files[i].getName())) {
                // The boolean result of delete is ignored, so a file that cannot be removed simply
                // stays.
                files[i].delete();
            }
        }
    }

    /** Check whether the given file name belongs to a retained date */
    private boolean isRetained(String logFileStringOnly) {
        for(Iterator it = retainedDates.keySet().iterator();it.hasNext();) {
            // A prefix match, so a name like prefix_<date>_<time>.txt is kept whenever <date> is a
            // retained date.
            if(logFileStringOnly.startsWith(filePrefix + "_" + (String)it.next())) return true;
        }
        return false;
    }

}
