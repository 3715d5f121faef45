package aries.core.field;

/** Columns of the environment list: system properties, environment variables, other values. names lists the TABLE columns in order. */
public class EnvFields {
    public static final String key = "key";
    public static final String source = "source";
    public static final String value = "value";
    public static final String[] names = { key, source, value };

}
