/*
 * Converts JVM type descriptors into Java source type names. descriptionToString decodes one
 * descriptor at the front of a string and records, in a per-thread cursor, how many characters it
 * consumed. parseParameterTypes walks a "(...)" method descriptor by decoding repeatedly and
 * advancing by that cursor. simpleDescription joins the results as "(a,b)" and optionally shortens
 * the names, and simpleDescriptionIncludeMethod applies this to a "name(params)" string. The
 * cursor must be read right after each decode on the same thread, before the next decode
 * overwrites it.
 */
package aries.util;

import aries.exception.AriesClassFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class JavaClassUtils
{
    /**
     * True only when there is no ';' and at least one token is a primitive keyword: "(int,char)"
     * gives true, while "(I)" gives false because "I" is a descriptor code, not a keyword.
     */
    private static boolean isPrimitiveParameters(String in)
    {
        return (-1 == in.lastIndexOf(";")) && isPrimitiveTypeList(in);
    }

    /**
     * tokens[0] is kept verbatim as the prefix and tokens[1] is treated as the parameter part;
     * with fewer than two tokens the input is returned unchanged.
     */
    public static String simpleDescriptionIncludeMethod(String desc)
    {
        String[] tokens = StringUtils.token(desc, "()");
        if (null != tokens && 1 < tokens.length)
        {
            StringBuilder buf = new StringBuilder();

            buf.append(tokens[0]);

            // A list that is already in source form, such as "(int,long)", is kept as is; anything
            // else is re-parsed as a descriptor.
            if (JavaClassUtils.isPrimitiveParameters("(" + tokens[1] + ")"))
            {
                // If the parameter types are primitive types, for instance "int",
                // "char" and so on, the parameter types string is completed.
                // It is not necessary to convert the string.
                buf.append("(").append(tokens[1]).append(")");
            }
            else
            {
                // The parameter types contain reference types or it is ambiguous,
                // the parameter types string should be converted.
                String converted = simpleDescription("(" + tokens[1] + ")");
                buf.append(null != converted ? converted : "(" + tokens[1] + ")");
            }
            return buf.toString();
        }
        else
        {
            return desc;
        }
    }

    public static String simpleDescription(String desc)
    {
        // Defaults to keeping package names, shortening only java.lang types.
        return simpleDescription(desc, true);
    }

    /**
     * @param desc method descriptor beginning with '('
     * @param isPackage keep package names of parameter types, except for java.lang types
     */
    public static String simpleDescription(String desc, boolean isPackage)
    {
        // Any Throwable, including the format exceptions thrown while parsing, is printed and
        // turned into a null return, so callers see null rather than an exception.
        try
        {
            String[] parameterTypes = parseParameterTypes(desc);
            if (parameterTypes.length == 0)
            {
                return "()";
            }

            StringBuilder result = new StringBuilder();
            result.append("(");
            for (int i = 0; i < parameterTypes.length; ++i)
            {
                if (i > 0)
                {
                    result.append(",");
                }
                // With isPackage, a name containing "java.lang." is cut to its last segment:
                // "java.lang.String[]" becomes "String[]", while "java.util.List" stays whole.
                if (isPackage)
                {
                    if (parameterTypes[i] == null || parameterTypes[i].contains("java.lang.")) {
                        int dot = parameterTypes[i].lastIndexOf(".");
                        if (dot > 0) {
                            result.append(parameterTypes[i].substring(dot+1));
                        }
                    } else {
                        result.append(parameterTypes[i]);
                    }
                }
                else
                {
                    // Without isPackage, every name is cut after its last dot ("java.util.List"
                    // becomes "List"); primitives have no dot and pass unchanged.
                    int dot = parameterTypes[i].lastIndexOf(".");
                    if (dot > 0)
                    {
                        result.append(parameterTypes[i].substring(dot + 1));
                    }
                    else
                    {
                        result.append(parameterTypes[i]);
                    }
                }
            }
            result.append(")");
            return result.toString();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }
    private static void setCursor(ThreadLocal position, int n) {
        position.set(n);
    }

    private static int getCursor(ThreadLocal position) {
        // Unboxes the Integer stored by setCursor; the initial value of 0 keeps this from failing
        // before any decode.
        return ((Integer) position.get()).intValue();
    }

    // length of the last type consumed by descriptionToString, per thread
    private static ThreadLocal position = new ThreadLocal()
    {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };
    /**
     * Decoding starts at index 1 and stops at the first ')'. Trace for "(I[Ljava/lang/String;)V":
     * 'I' gives "int" and n moves to 2. The array then gives "java.lang.String[]" and consumes 19
     * characters, so n moves to 21, which holds ')'. The result is ["int", "java.lang.String[]"].
     */
    private static String[] parseParameterTypes(String desc)
    {
        List l = new ArrayList();
        int length;
        try
        {
            if (desc.charAt(0) != '(') {
                throw new AriesClassFormatException("Invalid method description: " + desc);
            }
            int n = 1;
            while(desc.charAt(n) != ')')
            {
                String s = descriptionToString(desc.substring(n));
                l.add(s);
                n += getCursor(position);
            }
        }catch(StringIndexOutOfBoundsException e) {
            throw new AriesClassFormatException("Invalid method description: " + desc);
        }
        length = l.size();
        return (String[]) l.toArray(new String[length]);
    }
    private static boolean isPrimitiveTypeList(String desc)
    {
        try {
            // Tokens are split on '(', ',' and ')'. The loop returns true at the first primitive
            // keyword, so "(int,String)" also counts; it returns false when no token matches or on
            // any exception.
            final StringTokenizer st = new StringTokenizer(desc, "(,)");
            while(true)
            {
                if (!st.hasMoreElements()) {
                    return false;
                } else if (isPrimitiveName((String) st.nextElement())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Covers the eight primitive keywords only; "void" is not included.
     */
    private static boolean isPrimitiveName(String name)
    {
        if (name.equals("byte")) return true;
        else if (name.equals("char")) return true;
        else if (name.equals("double")) return true;
        else if (name.equals("float")) return true;
        else if (name.equals("int")) return true;
        else if (name.equals("long")) return true;
        else if (name.equals("short")) return true;
        else if (name.equals("boolean")) return true;
        else return false;
    }
    private static final String semicolon = ";";
    /**
     * For 'L' the cursor becomes the index of ';' plus one, and slashes are turned into dots. For
     * '[' the element is decoded recursively and the dimension count is added to the cursor.
     * Trace: "[[I" gives "int[][]" with cursor 3. "U" gives an empty string that consumes one
     * character.
     */
    public static String descriptionToString(String description) {
        // Reset to 1 first, because every single-letter code consumes exactly one character and
        // returns without touching the cursor again.
        setCursor(position, 1);

        try {
            int begin;
            switch (description.charAt(0)) {
                case 'L':
                    int n = description.indexOf(';');
                    if (n < 0) {
                        throw new AriesClassFormatException("Invalid description: " + description);
                    }
                    setCursor(position, n + 1);
                    return description.substring(1, n).replace('/', '.');
                case '[':
                    StringBuffer buf = new StringBuffer();
                    begin = 0;
                    while (description.charAt(begin) == '[') {
                        begin++;
                        buf.append("[]");
                    }
                    String str = descriptionToString(description.substring(begin));
                    // The recursive call has reset the cursor to the element's length alone, so
                    // the leading '[' count must be added back afterwards.
                    setCursor(position, getCursor(position) + begin);
                    return str + buf.toString();
                case 'B':
                    return "byte";
                case 'C':
                    return "char";
                case 'D':
                    return "double";
                case 'F':
                    return "float";
                case 'I':
                    return "int";
                case 'J':
                    return "long";
                case 'S':
                    return "short";
                case 'Z':
                    return "boolean";
                case 'V':
                    return "void";
                case 'U':
                    return "";
                default: {
                        throw new AriesClassFormatException("Invalid description: '" + description + "'");
                }
            }

        } catch (StringIndexOutOfBoundsException e) {
               // An empty string fails at charAt(0) and also ends up here.
               throw new AriesClassFormatException("Invalid description: " + e + ":" + description);
            }

    }
}
