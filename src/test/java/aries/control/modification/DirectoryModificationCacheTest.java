/*
 * Checks that DirectoryModificationCache.computeSize counts files in nested subdirectories, by
 * growing a file two levels below a temporary root and comparing the sizes before and after.
 */
package aries.control.modification;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class DirectoryModificationCacheTest {

	/** a file that grows two directories down changes the size the directory trace compares */
	@Test
	public void nestedFileCountsInTheDirectorySize() throws Exception {
		File root = File.createTempFile("deploy", "");
		// createTempFile only reserves a unique name; deleting it lets mkdirs make it a directory.
		root.delete();
		File nested = new File(root, "a/b");
		nested.mkdirs();
		File file = new File(nested, "f.txt");
		append(file, 10);
		long before = DirectoryModificationCache.computeSize(root);
		append(file, 1000);
		// The file grows from 10 to 1,010 bytes, so the size must rise by exactly 1,000.
		assertEquals(before + 1000, DirectoryModificationCache.computeSize(root));
		// Cleanup goes from the innermost entry outwards, because File.delete does not remove a
		// non-empty directory.
		file.delete();
		nested.delete();
		nested.getParentFile().delete();
		root.delete();
	}

	private static void append(File file, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file, true);
		out.write(new byte[bytes]);
		out.close();
	}
}
