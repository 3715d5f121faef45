/*
 * File callback that ignores every file, passed to walkFiles when only the directory visitor
 * matters.
 */
package aries.control.modification;

import aries.control.util.FileCallback;

import java.io.File;

public class NoOpFileListener implements FileCallback {
    private static FileCallback instance;

    public static FileCallback getInstance() {
        if (instance == null) {
            instance = new NoOpFileListener();
        }
        return instance;
    }

    public void handle(File file) {
    }
}
