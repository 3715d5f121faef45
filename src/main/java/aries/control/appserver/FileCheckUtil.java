/*
 * Combines checks with AND; &= runs every check even after one fails, and an empty check list
 * gives true.
 */
package aries.control.appserver;

import java.io.File;

public class FileCheckUtil {

    private FileCheckUtil() {
    }

    public static boolean matchesAll(File file, FileCheck... checks) {
        boolean result = true;
        for (FileCheck check : checks) {
            result &= check.accept(file);
        }
        return result;
    }
}
