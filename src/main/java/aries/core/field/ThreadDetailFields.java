package aries.core.field;

/** Columns of the thread list (ThreadMon). names lists the TABLE columns in order. */
public class ThreadDetailFields {
    public static final String id = "id";
    public static final String name = "name";
    public static final String cpu = "cpu";
    public static final String state = "state";
    public static final String stack = "stack";
    public static final String[] names = { id, name, cpu, state, stack };

}
