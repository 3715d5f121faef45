/*
 * Directory visitor that accepts every directory whatever its size, so a walk descends everywhere.
 * It is shared through a lazily created instance.
 */
package aries.control.modification;

import java.io.File;

public class AcceptAllFileVisitor implements FileVisitor {
    private static FileVisitor instance;

    public AcceptAllFileVisitor() {
    }

    public static FileVisitor getInstance() {
        if (instance == null) {
            instance = new AcceptAllFileVisitor();
        }
        return instance;
    }

    public boolean visit(File file, long lastSize) {
        return true;
    }
}
