/*
 * Groups package prefixes, library and archive name prefixes, and config file paths, most of them
 * derived from the lowercased product name.
 */
package aries;

import java.io.File;

public final class ProductConstants {
    public static final String START_PACKAGE = "aries.";
    public static final String START_BASE_PACKAGE = START_PACKAGE + "base";
    public static final String START_CONTROL_PACKAGE = START_PACKAGE + "control";

    /**
     * Same prefix as START_PACKAGE, with a slash in place of the dot.
     */
    public static final String NON_CONVERT_START_PACKAGE = "aries/";

    public static final String JNI_LIBRARY_PREFIX = "sys-";

    public static String IMPL_LIB_PREFIX = Product.NAME.toLowerCase() + ".impl";

    public static String ARCHIVE_PREFIX_PREFIX = Product.NAME.toLowerCase();

    /**
     * Relative to the working directory and built with the platform separator.
     */
    public static String DEFAULT_CONFIG_FILE = "." + File.separator + "jennifer.conf";

    public static final String NAME_TO_LOWERCASE = Product.NAME.toLowerCase();

    public static final String EMBEDDED_CONFIG_FILE = "META-INF/" + NAME_TO_LOWERCASE + ".conf";

    private ProductConstants() {
    }
}
