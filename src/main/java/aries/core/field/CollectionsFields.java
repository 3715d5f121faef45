/*
 * Column names of the traced collections TABLE; names fixes the header order and so each row's
 * cell order, e.g. size is column 3.
 */
package aries.core.field;

/** Columns of the traced collections list. names lists the TABLE columns in order. */
public class CollectionsFields {
    public static final String key = "key";
    public static final String time = "time";
    public static final String className = "className";
    public static final String size = "size";
    public static final String application = "application";
    public static final String identity = "identity";
    public static final String stack = "stack";
    public static final String newStack = "newStack";
    public static final String containerTypes = "containerTypes";
    /**
     * Each row gets one cell per entry, so adding or moving one shifts the cells.
     */
    public static final String[] names = { key, time, className, size, application, identity, stack, newStack, containerTypes };

}
