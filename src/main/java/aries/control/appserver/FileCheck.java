package aries.control.appserver;

import java.io.File;

/**
 * Check a deployed file has to pass before it is traced
 */
public interface FileCheck {
    public boolean accept(File file);
}
