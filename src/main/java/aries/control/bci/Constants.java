/*
 * Holds shared string and char constants for the instrumentation package in an interface, so
 * implementing classes can use them unqualified. The FIELD_ID group supplies the identifier
 * strings BCIFactory hands to patch builders. The rest are JVM naming and descriptor tokens, Java
 * primitive type keywords, and fixed labels.
 */
package aries.control.bci;

public interface Constants {

	/* FIELD_ID */
	public static final String FIELD_ID_JA2 = "_j5_ja2_";
	public static final String FIELD_ID_JA4 = "_j5_ja4_";
	public static final String FIELD_ID_JA5 = "_j5_ja5_";
	public static final String FIELD_ID_JA6 = "_j5_ja6_";
	public static final String FIELD_ID_JA7 = "_j5_ja7_";
	public static final String FIELD_ID_JA8 = "_j5_ja8_";
	public static final String FIELD_ID_JA9 = "_j5_ja9_";
	public static final String FIELD_ID_JF0 = "_j5_jf0_"; // HTTP_SERVICE
	public static final String FIELD_ID_JF1 = "_j5_jf1_"; // EXTERNAL_CALL
	public static final String FIELD_ID_JF2 = "_j5_jf2_"; // METHOD
	public static final String FIELD_ID_JF4 = "_j5_jf4_"; // CUSTOM_METHOD
	public static final String FIELD_ID_JF5 = "_j5_jf5_"; // SERVICE
	public static final String FIELD_ID_MONGODB = "_j5_jf10_"; // MONGODB
	public static final String FIELD_ID_MONGODB_CURSOR = "_j5_jf14_"; // MONGODB_CURSOR
	public static final String FIELD_ID_DEPLOY_WAR = "_j5_jf15_"; // DEPLOY_WAR
	public static final String FIELD_ID_XML_DOM_PARSER = "_j5_jf11_"; // XML_DOM_PARSER
	public static final String FIELD_ID_XML_SAX_PARSER = "_j5_jf12_"; // XML_SAX_PARSER
	public static final String FIELD_ID_RMI_REMOTE_JENNIFER_INFO = "_j5_jf13_"; // RMI_RECEIVE_GUID
	public static final String FIELD_ID_JS1 = "_j5_js1_";
	public static final String FIELD_ID_JS3 = "_j5_js3_";
	public static final String FIELD_ID_JXA1 = "_j5_jxa1_";
	public static final String FIELD_ID_JXA2 = "_j5_jxa2_";
	public static final String FIELD_ID_JW1 = "_j5_jw1_";
	public static final String FIELD_ID_JE0 = "_j5_je0_";
	public static final String FIELD_ID_JE1 = "_j5_je1_";
	public static final String FIELD_ID_JE2 = "_j5_je2_";
	public static final String FIELD_ID_JX1 = "_j5_jx1_";
	public static final String FIELD_ID_JX3 = "_j5_jx3_";
	public static final String FIELD_ID_JM9 = "_j5_jm9_";
	public static final String FIELD_ID_JM10 = "_j5_jm10_";
	public static final String FIELD_INNER = "inner";
	public static final String FIELD_ID_JF_PARAM = "_j5_jf_param_";
	/**
	 * Statement open and close patches use FIELD_ID_JF_LEAK; result set open and close patches use
	 * FIELD_ID_JF_RS.
	 */
	public static final String FIELD_ID_JF_LEAK = "_j5_jf_leak_";
	public static final String FIELD_ID_JF_RS = "_j5_jf_rs_";

	/* For ThirdParty Misc. */
	public static final String ARIES_CONNECTION_KEY = "_ARIES_CONNECTION_KEY_";
	public static final String ARIES_MONGODB_CONNECTION_KEY = "_ARIES_MONGODB_CONNECTION_KEY_";

	/** Constants **/
	public static final String SPECIAL_INIT_METHOD = "<";
	public static final String SPECIAL_CONSTRUCTOR = "<init>";
	/**
	 * Together with SPECIAL_CONSTRUCTOR this names the no-argument constructor: <init> with
	 * descriptor ()V, taking nothing and returning void.
	 */
	public static final String SPECIAL_CONSTRUCTOR_DESCRIPTOR = "()V";
	public static final String SPACE = " ";
	public static final String DOT = ".";
	public static final String SEMICOLON = ";";
	public static final String START_SIGNATURE_BRACKET = "(";
	public static final String END_SIGNATURE_BRACKET = ")";
	public static final String EXTENSION_CLASS = ".class";
	public static final String JAVA_LANG_OBJECT_CLASS = "java.lang.Object";
	/**
	 * The same class spelled as a JVM internal name with slashes, matching the dotted form above
	 * and the two separator chars below.
	 */
	public static final String INTERNAL_JAVA_LANG_OBJECT_CLASS = "java/lang/Object";
	/**
	 * Dotted package prefixes; every name that starts with START_WITH_AGENT_LAUNCHER also starts
	 * with START_WITH_AGENT.
	 */
	public static final String START_WITH_AGENT = "aries.";
	public static final String START_WITH_AGENT_LAUNCHER = "aries.launcher.";
	public static final String INNER_CLASS = "$";
	public static final char CLASS_PATH_DOT = '.';
	public static final char CLASS_PATH_SLASH = '/';
	public static final String TYPE_B = "B";
	public static final String TYPE_C = "C";
	public static final String TYPE_I = "I";
	public static final String TYPE_S = "S";
	public static final String TYPE_J = "J";
	public static final String TYPE_F = "F";
	public static final String TYPE_D = "D";
	public static final String TYPE_Z = "Z";
	public static final String TYPE_V = "V";
	public static final String TYPE_L = "L";
	public static final String TYPE_A = "[";
	/**
	 * Primitive type keywords in the same order as the descriptor letters above, from byte to
	 * void.
	 */
	public static final String BYTE = "byte";
	public static final String CHAR = "char";
	public static final String INT = "int";
	public static final String SHORT = "short";
	public static final String LONG = "long";
	public static final String FLOAT = "float";
	public static final String DOUBLE = "double";
	public static final String BOOLEAN = "boolean";
	public static final String VOID = "void";
	public static final String IN = "IN";
	public static final String OUT = "OUT";
	public static final String NULL = "NULL";
	public static final String RD = "READ";
	public static final String RW = "WRITE";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String MONITOR = "monitor";
}
