package aries.control.appserver;

import java.io.Serializable;

/**
 * Length and modification time of a deployed file, kept in the deploy trace cache.
 */
public class FileSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long length;
    public final long lastModified;

    public FileSnapshot(long length, long lastModified) {
        this.length = length;
        this.lastModified = lastModified;
    }
}
