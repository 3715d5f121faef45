/*
 * Holds the product name and version string, which Main prints together.
 */
package aries;

public final class Product {
    /** Product name */
    public static final String NAME = "Jennifer";

    /** Product version */
    public static final String VERSION = "5";

    private Product() {
    }
}
