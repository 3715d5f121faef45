/*
 * Single-method callback that receives a File to handle.
 */
package aries.control.util;

import java.io.File;

public interface FileCallback {
    public void handle(File file);
}
