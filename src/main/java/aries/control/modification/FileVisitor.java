package aries.control.modification;

import java.io.File;

/**
 * Decides, for a file met while walking a directory, whether it is taken
 * (or, for a directory, entered). The long is the file's size or last
 * modified time, as the walker gives it.
 */
public interface FileVisitor {

	boolean visit(File file, long value);
}
