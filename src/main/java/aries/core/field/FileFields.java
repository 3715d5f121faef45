package aries.core.field;

/** Columns of the traced open files list. names lists the TABLE columns in order. */
public class FileFields {
    public static final String key = "key";
    public static final String time = "time";
    public static final String name = "name";
    public static final String mode = "mode";
    public static final String length = "length";
    public static final String className = "className";
    public static final String application = "application";
    public static final String identity = "identity";
    public static final String[] names = { key, time, name, mode, length, className, application, identity };

}
