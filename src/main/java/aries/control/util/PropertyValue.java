/*
 * Holds a named property with a label, a kind flag and its values stored as strings. Each
 * constructor and setValues pass values through valuesToStrings, which converts each element with
 * valueToString, so getValues returns strings or null. joinValues and toString render the values
 * comma-separated, and toString prefixes them with the name.
 */
package aries.control.util;

public class PropertyValue {

    /**
     * Kind flags; constructors without an explicit kind use MODE_MULTI.
     */
    public final static byte MODE_SINGLE = 1;
    public final static byte MODE_MULTI = 2;

    private String name;
    private String values[];
    private String label;
    private byte kind;

    public PropertyValue() {
    }

    public PropertyValue(String name, Object value) {
        this.name = name;
        this.kind = MODE_MULTI;

        // A null value leaves values null rather than holding one null entry.
        if (value != null) {
            setValues(new Object[] { value });
        }
    }

    public PropertyValue(String name, Object value, byte kind) {
        this.name = name;
        this.kind = kind;

        if (value != null) {
            setValues(new Object[] { value });
        }
    }

    public PropertyValue(String name, Object[] values) {
        this.name = name;
        this.kind = MODE_MULTI;
        if (values != null) {
            setValues(values);
        }
    }

    public PropertyValue(String name, Object[] values, byte kind) {
        this.name = name;
        this.kind = kind;
        if (values != null) {
            setValues(values);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = valuesToStrings(values);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    /**
     * Protected so subclasses can change how each element becomes text; valuesToStrings calls it
     * for each element.
     */
    protected String valueToString(Object value) {
        if (value != null) {
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof int[]) {
                StringBuilder sb = new StringBuilder();
                int[] array = (int[]) value;
                for (int i = 0, len = array.length; i < len; i++) {
                    sb.append(array[i]);
                    if (i < (len - 1)) {
                        sb.append(", ");
                    }
                }
                return sb.toString();
            } else {
                return value.toString();
            }
        } else {
            // Null elements stay null in the resulting array.
            return (String) null;
        }
    }

    protected String[] valuesToStrings(Object[] values) {
        if (values != null) {
            String[] ret = new String[values.length];

            for (int i = 0; i < values.length; i++) {
                ret[i] = valueToString(values[i]);
            }

            return ret;
        } else {
            return null;
        }
    }

    public String joinValues() {
        StringBuilder sb = new StringBuilder();

        // Joins with a bare comma and no space, e.g. [a, b] gives "a,b"; no values gives an empty
        // string.
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length - 1; i++) {
                sb.append(values[i]).append(",");
            }
            sb.append(values[(values.length - 1)]);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null name prints as "null", and no values leaves just "name = ".
        sb.append(name);
        sb.append(" = ");
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length - 1; i++) {
                sb.append(values[i]).append(",");
            }
            sb.append(values[(values.length - 1)]);
        }
        return sb.toString();
    }
}
