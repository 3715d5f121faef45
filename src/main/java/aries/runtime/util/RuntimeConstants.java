/*
 * Holds shared constants: separator and bracket strings, class-name pieces, HTTP header and
 * request attribute keys, field-name prefixes, fallback texts, reject type names and two
 * precomputed string hash codes. As interface fields, each one is implicitly public, static and
 * final, and implementing types can use the names unqualified.
 */
package aries.runtime.util;

public interface RuntimeConstants {

    public static final String TRUE = "true";
    public static final String _j5_jf_param_ = "_j5_jf_param_";
    public static final String _j5_jf_leak_ = "_j5_jf_leak_";
    public static final String _j5_jf_rs_ = "_j5_jf_rs_";
    public static final String FIELD_ID_MONGODB_CURSOR = "_j5_jf14_";
    public static final String SPACE = " ";
    public static final String DOT = ".";
    public static final String COLON = ":";
    public static final String START_SIGNATURE_BRACKET = "(";
    public static final String END_SIGNATURE_BRACKET = ")";

    public static final String EXTENSION_CLASS = ".class";
    /**
     * Fully qualified names held as text, so naming them here loads no class.
     */
    public static final String JAVA_LANG_OBJECT_CLASS = "java.lang.Object";
    public static final String OUT_OF_MEMORY_ERROR_CLASS = "java.lang.OutOfMemoryError";


    /**
     * Char forms of the separators, for char-based calls such as String.replace(char, char).
     */
    public static final char CLASS_PATH_DOT = '.';
    public static final char CLASS_PATH_SLASH = '/';

    public static final String X_DOMAIN_ID = "X-DomainId";
    public static final String X_AGENT_ID = "X-AgentId";
    public static final String ELLIPSIS = "...";

    public static final String AMPERSAND = "&";
    public static final String QUESTION = "?";

    /**
     * The literal four-letter text, not a null reference.
     */
    public static final String NULL_STR = "null";
    public static final String UNKNOWN_SQL_STR = "Unknown SQL";
    public static final String PLC_REJECT_DEFAULT_MESSAGE = "PLC REJECTED: CUSTOMIZED";

    /**
     * HTTP request header key 부터 정의한다.
     */
    public static final String FRONT_END_MEASURE_DATA_FLAG_HEADER_KEY = "X-JENNIFER_FEM_ENABLED";

    /**
     * HTTP request attribute key 를 정의한다.
     */
    public static final String FRONT_END_MEASURE_ATTRIBUTE_KEY = "JENNIFER_FEM";
    public static final String AJAX_CALLER_TXID_HEADER_KEY = "JENNIFER_CALLER_TXID";
    public static final String AJAX_INDEX_HEADER_KEY = "JENNIFER_AJAX_INDEX";

    public static final String EMPTY_STRING = "";

    public static final String ARIES_MONGODB_CONNECTION_KEY = "_ARIES_MONGODB_CONNECTION_KEY_";


    public static final String ARIES_CONNECTION_CLASSNAME = "ARIES_CONNECTION_CLASSNAME";
    /**
     * Computed once at class initialization; String.hashCode is defined over the characters, so
     * the value is the same in every JVM.
     */
    public static final int ARIES_CONNECTION_CLASSNAME_HASHCODE = ARIES_CONNECTION_CLASSNAME.hashCode();
    public static final String ARIES_CONNECTION_HASHCODE_STRING = "ARIES_CONNECTION_HASHCODE";
    /**
     * Same pattern: the hash of the preceding key string, fixed at class initialization.
     */
    public static final int ARIES_CONNECTION_HASHCODE = ARIES_CONNECTION_HASHCODE_STRING.hashCode();

    public static final String PLC_REJECT_TYPE_MESSAGE = "MESSAGE";
    public static final String PLC_REJECT_TYPE_REDIRECT = "REDIRECT";

}
