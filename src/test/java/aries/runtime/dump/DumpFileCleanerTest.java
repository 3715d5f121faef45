/*
 * Checks that a DumpFileCleaner built with the "service_dump_a" prefix, a kept age of one day and
 * two files deletes the file whose name carries an old date and keeps the one stamped today.
 */
package aries.runtime.dump;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.util.DateUtil;

import java.io.File;

import org.junit.Test;

public class DumpFileCleanerTest {

	/** files of days beyond the kept age are deleted; today's file stays */
	@Test
	public void deletesDumpsOlderThanTheKeptDays() throws Exception {
		// Deleting the temporary file and making a directory at its path gives a fresh, unique
		// directory.
		File dir = File.createTempFile("dumps", "");
		dir.delete();
		dir.mkdir();
		String today = DateUtil.getCurrentYYYYMMDD();
		File fresh = new File(dir, "service_dump_a_" + today + "_101010.txt");
		File stale = new File(dir, "service_dump_a_20000101_101010.txt");
		fresh.createNewFile();
		stale.createNewFile();

		new DumpFileCleaner("service_dump_a", 1, new File[] { fresh, stale }).run();

		assertTrue(fresh.exists());
		assertFalse(stale.exists());
		fresh.delete();
		dir.delete();
	}
}
