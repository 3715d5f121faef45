/*
 * Column names of the traced sockets TABLE; names fixes the header order and so each row's cell
 * order, e.g. port is column 3 and bytes column 6.
 */
package aries.core.field;

/** Columns of the traced sockets list. names lists the TABLE columns in order. */
public class SocketsFields {
    public static final String key = "key";
    public static final String time = "time";
    public static final String host = "host";
    public static final String port = "port";
    public static final String localPort = "localPort";
    public static final String direction = "direction";
    public static final String bytes = "bytes";
    public static final String stack = "stack";
    public static final String newStack = "newStack";
    public static final String identity = "identity";
    /**
     * Each row gets one cell per entry, so reordering moves the cells.
     */
    public static final String[] names = { key, time, host, port, localPort, direction, bytes, stack, newStack, identity };

}
