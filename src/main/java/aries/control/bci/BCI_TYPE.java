/*
 * Maps each instrumentation kind to a fixed bundle of strings: a lookup key, the name of a helper
 * class, an optional field name with its JVM field descriptor, and the names and JVM method
 * descriptors of a start hook and an end hook. Each public BCI_TYPE constant holds the private
 * Type constant of the same name and forwards all eight getters to it, so the data lives only in
 * Type's constant-specific method bodies. Nothing changes after class initialization, and every
 * getter returns either a fixed string or null. Null means that piece is not defined for the kind,
 * so callers must check each value before using it.
 */
package aries.control.bci;

import aries.base.PlatformObjectCounter;
import aries.base.WrapperFactory;
import aries.base.jdk.ProfileContext;
import aries.base.profile.ProfileCustomMethod;
import aries.base.profile.ProfileDeploy;
import aries.base.profile.ProfileExternalCall;
import aries.base.profile.ProfileHttpServletResponse;
import aries.base.profile.ProfileHttpURLConnection;
import aries.base.profile.ProfileMethod;
import aries.base.profile.ProfileMethodSampling;
import aries.base.profile.ProfileMongoDB;
import aries.base.profile.ProfileOSB;
import aries.base.profile.ProfileRmi;
import aries.base.profile.ProfileSQL;
import aries.base.profile.ProfileService;
import aries.base.profile.ProfileThread;
import aries.base.profile.ProfileXMLParser;
import aries.base.profile.ServiceNaming;
import aries.base.sql.ConnectionKey;
import aries.base.sql.ConnectionTrace;

/**
 * The declaration order here differs from Type's order in two places: EXTERNAL_CALL comes after
 * its two naming kinds here but before them in Type, and CUSTOM_METHOD comes before SERVICE and
 * HTTP_SERVICE here but after them in Type. As a result, ordinal() and values() order of BCI_TYPE
 * do not line up with those of Type, and the two must not be mixed.
 */
public enum BCI_TYPE {
	/**
	 * Each constant passes the Type constant of the same name. This pairing is the only link
	 * between the public kind and its data, so a constant handed the wrong Type would silently
	 * report another kind's strings.
	 */
	ACCESS_PUBLIC(Type.ACCESS_PUBLIC),
	CONTEXT(Type.CONTEXT),
	ORACLE_ESB(Type.ORACLE_ESB),
	EXTERNAL_CALL_NAMING_PARAMETER(Type.EXTERNAL_CALL_NAMING_PARAMETER),
	EXTERNAL_CALL_NAMING_RETURN(Type.EXTERNAL_CALL_NAMING_RETURN),
	EXTERNAL_CALL(Type.EXTERNAL_CALL),
	GET_CONNECTION(Type.GET_CONNECTION),
	CLOSE_CONNECTION(Type.CLOSE_CONNECTION),
	CONSTRUCT_JDBC(Type.CONSTRUCT_JDBC),
	CLOSE_JDBC(Type.CLOSE_JDBC),
	NATIVE_SQL(Type.NATIVE_SQL),
	SQL_RS_OPEN(Type.SQL_RS_OPEN),
	SQL_RS_CLOSE(Type.SQL_RS_CLOSE),
	SQL_STMT_OPEN(Type.SQL_STMT_OPEN),
	SQL_STMT_CLOSE(Type.SQL_STMT_CLOSE),
	MONGODB(Type.MONGODB),
	MONGODB_CURSOR(Type.MONGODB_CURSOR),
	MONGODB_CONNECTION(Type.MONGODB_CONNECTION),
	METHOD_PARAMETER(Type.METHOD_PARAMETER),
	METHOD_RETURN(Type.METHOD_RETURN),
	METHOD(Type.METHOD),
	METHOD_SAMPLING(Type.METHOD_SAMPLING),
	SERVICE_NAMING_PARAMETER(Type.SERVICE_NAMING_PARAMETER),
	SERVICE_NAMING_RETURN(Type.SERVICE_NAMING_RETURN),
	SERVICE_APPEND_NAMING_PARAMETER(Type.SERVICE_APPEND_NAMING_PARAMETER),
	SERVICE_APPEND_NAMING_RETURN(Type.SERVICE_APPEND_NAMING_RETURN),
	SERVICE_APPEND_NAMING(Type.SERVICE_APPEND_NAMING),
	SERVICE_GUID_URL_CONNECTION(Type.SERVICE_GUID_URL_CONNECTION),
	SERVICE_GUID_PARAMETER(Type.SERVICE_GUID_PARAMETER),
	SERVICE_GUID_RETURN(Type.SERVICE_GUID_RETURN),
	SERVICE_USER_PARAMETER(Type.SERVICE_USER_PARAMETER),
	SERVICE_USER_RETURN(Type.SERVICE_USER_RETURN),
	TRANSACTION_CLIENT_IP_PARAMETER(Type.TRANSACTION_CLIENT_IP_PARAMETER),
	TRANSACTION_CLIENT_IP_RETURN(Type.TRANSACTION_CLIENT_IP_RETURN),
	CUSTOM_METHOD(Type.CUSTOM_METHOD),
	SERVICE(Type.SERVICE),
	HTTP_SERVICE(Type.HTTP_SERVICE),
	HTTP_SERVLET_RESPONSE(Type.HTTP_SERVLET_RESPONSE),
	PROFILE_THREAD(Type.PROFILE_THREAD),
	PROFILE_THREAD_FOR_IBM(Type.PROFILE_THREAD_FOR_IBM),
	DB_KIND(Type.DB_KIND),
	STACK_TRACE(Type.STACK_TRACE),
	OUT_OF_MEMORY(Type.OUT_OF_MEMORY),
	MAP(Type.MAP),
	COLLECTION(Type.COLLECTION),
	VENDOR_WRAP_CONSTRUCTOR(Type.VENDOR_WRAP_CONSTRUCTOR),
	HTTP_URL_CONNECTION(Type.HTTP_URL_CONNECTION),
	XML_DOM_PARSER(Type.XML_DOM_PARSER),
	XML_SAX_PARSER(Type.XML_SAX_PARSER),
	RMI_ADD_ABSTRACT_SET_GUID_METHOD(Type.RMI_ADD_ABSTRACT_SET_GUID_METHOD),
	RMI_SEND_GUID(Type.RMI_SEND_GUID),
	RMI_RECEIVE_GUID(Type.RMI_RECEIVE_GUID),
	DEPLOY_WAR(Type.DEPLOY_WAR),
	DEPLOY_DIRECTORY(Type.DEPLOY_DIRECTORY),
	/**
	 * The lone semicolon closes the constant list so the field, constructor and nested type can
	 * follow. A new kind goes above it and also needs a matching Type constant.
	 */
	;
	
	/**
	 * Starts as null but is assigned by the constructor for every constant and is never reassigned
	 * in this file. Because of that, the getters below never dereference null here.
	 */
	private Type type = null;
	
	/**
	 * Enum constructors are implicitly private; this is the only place the Type link is set.
	 */
	private BCI_TYPE(Type type) {
		this.type = type;
	}
	
	/**
	 * Holds the data as constant-specific bodies. Every constant overrides all eight abstract
	 * methods, so the compiler rejects a new constant that leaves one out. Being private, it is
	 * reachable only through BCI_TYPE's getters.
	 */
	private static enum Type {
		
		/**
		 * Only a key is defined. Class, field and both hooks are null, so every getter except
		 * getType returns null for this kind.
		 */
		ACCESS_PUBLIC {
			@Override
			String typeName() {
				return ACCESS_PUBLIC_KEY;
			}
			@Override
			String className() {
				return null;
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Names only a start method, "wrap", on ProfileContext, and gives no descriptor for it. No
		 * end hook is defined.
		 */
		CONTEXT {
			@Override
			String typeName() {
				return CONTEXT_KEY;
			}
			@Override
			String className() {
				return ProfileContext.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "wrap";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * A start/end pair on ProfileOSB, named "start" and "end". Neither has a descriptor, so
		 * both signature getters return null.
		 */
		ORACLE_ESB {
			@Override
			String typeName() {
				return ORACLE_ESB_KEY;
			}
			@Override
			String className() {
				return ProfileOSB.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * One of the kinds whose start hook returns a value: start yields an Object, and end takes
		 * two Objects plus a Throwable.
		 */
		EXTERNAL_CALL {
			@Override
			String typeName() {
				return EXTERNAL_CALL_KEY;
			}
			@Override
			String className() {
				return ProfileExternalCall.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				// In JVM descriptor form, this takes a byte, an int, a String, an int, a String
				// and an aries.base.Parameter, and returns java.lang.Object.
				return "(BILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				// Takes two Objects and a Throwable and returns void. DEPLOY_WAR and both XML
				// parser kinds use the same end descriptor.
				return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
			}
		},
			
		/**
		 * This kind and EXTERNAL_CALL_NAMING_RETURN both use the method name "naming" on
		 * ServiceNaming. Only their descriptors tell the two overloads apart, so the name and
		 * descriptor must be kept together.
		 */
		EXTERNAL_CALL_NAMING_PARAMETER {
			@Override
			String typeName() {
				return EXTERNAL_CALL_NAMING_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "naming";
			}
			@Override
			String insertStartSignature() {
				// Takes an int, a String and an aries.base.Parameter and returns void. The same
				// descriptor recurs on every *_PARAMETER kind in this enum and on
				// SERVICE_GUID_URL_CONNECTION.
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		EXTERNAL_CALL_NAMING_RETURN {
			@Override
			String typeName() {
				return EXTERNAL_CALL_NAMING_RETURN_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "naming";
			}
			@Override
			String insertStartSignature() {
				// Takes a String, an Object and an int and returns void. The same descriptor
				// recurs on every *_RETURN kind in this enum.
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * Both hooks are on WrapperFactory, with start "open" and end "wrap". Neither has a
		 * descriptor.
		 */
		GET_CONNECTION {
			@Override
			String typeName() {
				return GET_CONNECTION_KEY;
			}
			@Override
			String className() {
				return WrapperFactory.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "open";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "wrap";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * The only hook is a start named "unwrap", on the same class as GET_CONNECTION.
		 */
		CLOSE_CONNECTION {
			@Override
			String typeName() {
				return CLOSE_CONNECTION_KEY;
			}
			@Override
			String className() {
				return WrapperFactory.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "unwrap";
			}
			@Override
			String insertStartSignature() {
				// Takes a java.sql.Connection and returns a java.sql.Connection.
				return "(Ljava/sql/Connection;)Ljava/sql/Connection;";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * One of three kinds that name a field. Unlike OUT_OF_MEMORY, none of the three gives a
		 * field descriptor, so getInsertFieldSignature returns null for them.
		 */
		CONSTRUCT_JDBC {
			@Override
			String typeName() {
				return CONSTRUCT_JDBC_KEY;
			}
			@Override
			String className() {
				return ConnectionKey.class.getName();
			}
			@Override
			String insertFieldName() {
				// CLOSE_JDBC and NATIVE_SQL carry the same literal. Changing it in one kind
				// without the other two makes them disagree.
				return "_ARIES_CONNECTION_KEY_";
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "init";
			}
			@Override
			String insertStartSignature() {
				// Takes an Object, a boolean and an Object, and returns an Object.
				return "(Ljava/lang/Object;ZLjava/lang/Object;)Ljava/lang/Object;";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Names a ConnectionTrace start hook and the shared field. There is no end hook.
		 */
		CLOSE_JDBC {
			@Override
			String typeName() {
				return CLOSE_JDBC_KEY;
			}
			@Override
			String className() {
				return ConnectionTrace.class.getName();
			}
			@Override
			String insertFieldName() {
				return "_ARIES_CONNECTION_KEY_";
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "release";
			}
			@Override
			String insertStartSignature() {
				// Takes one Object and returns void.
				return "(Ljava/lang/Object;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Names both a start hook and an end hook on ConnectionTrace, each with a descriptor, plus
		 * the shared field.
		 */
		NATIVE_SQL {
			@Override
			String typeName() {
				return NATIVE_SQL_KEY;
			}
			@Override
			String className() {
				return ConnectionTrace.class.getName();
			}
			@Override
			String insertFieldName() {
				return "_ARIES_CONNECTION_KEY_";
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "isRequestSession";
			}
			@Override
			String insertStartSignature() {
				// Takes a String and returns a boolean.
				return "(Ljava/lang/String;)Z";
			}
			@Override
			String insertEnd() {
				return "getIdentity";
			}
			@Override
			String insertEndSignature() {
				// Takes a String and two Objects and returns a String.
				return "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/String;";
			}
		},
			
		/**
		 * The four SQL result-set and statement kinds all name ProfileSQL. They differ only in the
		 * start method name, and none defines a descriptor or an end hook.
		 */
		SQL_RS_OPEN {
			@Override
			String typeName() {
				return SQL_RS_OPEN_KEY;
			}
			@Override
			String className() {
				return ProfileSQL.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "rsOpen";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SQL_RS_CLOSE {
			@Override
			String typeName() {
				return SQL_RS_CLOSE_KEY;
			}
			@Override
			String className() {
				return ProfileSQL.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "rsClose";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SQL_STMT_OPEN {
			@Override
			String typeName() {
				return SQL_STMT_OPEN_KEY;
			}
			@Override
			String className() {
				return ProfileSQL.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "stmtOpen";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SQL_STMT_CLOSE {
			@Override
			String typeName() {
				return SQL_STMT_CLOSE_KEY;
			}
			@Override
			String className() {
				return ProfileSQL.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "stmtClose";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * A start/end pair on ProfileMongoDB, without descriptors.
		 */
		MONGODB {
			@Override
			String typeName() {
				return MONGODB_KEY;
			}
			@Override
			String className() {
				return ProfileMongoDB.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Key only, like ACCESS_PUBLIC: every getter except getType returns null.
		 */
		MONGODB_CURSOR {
			@Override
			String typeName() {
				return MONGODB_CURSOR_KEY;
			}
			@Override
			String className() {
				return null;
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Key only: every getter except getType returns null.
		 */
		MONGODB_CONNECTION {
			@Override
			String typeName() {
				return MONGODB_CONNECTION_KEY;
			}
			@Override
			String className() {
				return null;
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * This kind and METHOD_RETURN share the method name "capture" on ProfileMethod. The
		 * differing descriptors select the overload.
		 */
		METHOD_PARAMETER {
			@Override
			String typeName() {
				return METHOD_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ProfileMethod.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "capture";
			}
			@Override
			String insertStartSignature() {
				// Takes an int, a String and an aries.base.Parameter, and returns void.
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		METHOD_RETURN {
			@Override
			String typeName() {
				return METHOD_RETURN_KEY;
			}
			@Override
			String className() {
				return ProfileMethod.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "capture";
			}
			@Override
			String insertStartSignature() {
				// Takes a String, an Object and an int, and returns void.
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * A start/end pair on ProfileMethod named "start" and "end", without descriptors. The same
		 * class also serves the capture kinds and STACK_TRACE.
		 */
		METHOD {
			@Override
			String typeName() {
				return METHOD_KEY;
			}
			@Override
			String className() {
				return ProfileMethod.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Same method names as METHOD, but on ProfileMethodSampling, with no descriptors.
		 */
		METHOD_SAMPLING {
			@Override
			String typeName() {
				return METHOD_SAMPLING_KEY;
			}
			@Override
			String className() {
				return ProfileMethodSampling.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Uses start name "namingUseInner". SERVICE_NAMING_RETURN and both EXTERNAL_CALL_NAMING
		 * kinds use "naming" on the same class.
		 */
		SERVICE_NAMING_PARAMETER {
			@Override
			String typeName() {
				return SERVICE_NAMING_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				// A method name must match a method on the class from getClassName. Renaming this
				// string alone points at a different method.
				return "namingUseInner";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * Same class, name and descriptor as EXTERNAL_CALL_NAMING_RETURN; the two differ only in
		 * key.
		 */
		SERVICE_NAMING_RETURN {
			@Override
			String typeName() {
				return SERVICE_NAMING_RETURN_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "naming";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * "appendNaming" appears with three descriptors across this kind,
		 * SERVICE_APPEND_NAMING_RETURN and SERVICE_APPEND_NAMING. Each descriptor picks a separate
		 * overload.
		 */
		SERVICE_APPEND_NAMING_PARAMETER {
			@Override
			String typeName() {
				return SERVICE_APPEND_NAMING_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "appendNaming";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SERVICE_APPEND_NAMING_RETURN {
			@Override
			String typeName() {
				return SERVICE_APPEND_NAMING_RETURN_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "appendNaming";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SERVICE_APPEND_NAMING {
			@Override
			String typeName() {
				return SERVICE_APPEND_NAMING_KEY;
			}
			@Override
			String className() {
				return ServiceNaming.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "appendNaming";
			}
			@Override
			String insertStartSignature() {
				// Takes an int and a String and returns void. It lacks the Parameter argument of
				// the *_PARAMETER form.
				return "(ILjava/lang/String;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Uses the *_PARAMETER descriptor, but on ProfileService with method "sendGuidByHttp".
		 */
		SERVICE_GUID_URL_CONNECTION {
			@Override
			String typeName() {
				return SERVICE_GUID_URL_CONNECTION_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "sendGuidByHttp";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		SERVICE_GUID_PARAMETER {
			@Override
			String typeName() {
				return SERVICE_GUID_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setGuidByParameter";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * Return form of the GUID pair: String, Object, int, returning void.
		 */
		SERVICE_GUID_RETURN {
			@Override
			String typeName() {
				return SERVICE_GUID_RETURN_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setGuidByReturn";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Parameter form of the user pair.
		 */
		SERVICE_USER_PARAMETER {
			@Override
			String typeName() {
				return SERVICE_USER_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setUserByParameter";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * Return form of the user pair.
		 */
		SERVICE_USER_RETURN {
			@Override
			String typeName() {
				return SERVICE_USER_RETURN_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setUserByReturn";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Parameter form of the client IP pair.
		 */
		TRANSACTION_CLIENT_IP_PARAMETER {
			@Override
			String typeName() {
				return TRANSACTION_CLIENT_IP_PARAMETER_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setClientIpByParameter";
			}
			@Override
			String insertStartSignature() {
				return "(ILjava/lang/String;Laries/base/Parameter;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * Return form of the client IP pair.
		 */
		TRANSACTION_CLIENT_IP_RETURN {
			@Override
			String typeName() {
				return TRANSACTION_CLIENT_IP_RETURN_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setClientIpByReturn";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;Ljava/lang/Object;I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Identical to HTTP_SERVICE in every value except the key.
		 */
		SERVICE {
			@Override
			String typeName() {
				return SERVICE_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Same class and hook names as SERVICE, without descriptors.
		 */
		HTTP_SERVICE {
			@Override
			String typeName() {
				return HTTP_SERVICE_KEY;
			}
			@Override
			String className() {
				return ProfileService.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
		
		/**
		 * Its key, "custom", does not match the constant name, unlike the other keys. Lookups by
		 * key must use that exact string.
		 */
		CUSTOM_METHOD {
			@Override
			String typeName() {
				return CUSTOM_METHOD_KEY;
			}
			@Override
			String className() {
				return ProfileCustomMethod.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "start";
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
		
		/**
		 * The only hook is a start named "sendError".
		 */
		HTTP_SERVLET_RESPONSE {
			@Override
			String typeName() {
				return HTTP_SERVLET_RESPONSE_KEY;
			}
			@Override
			String className() {
				return ProfileHttpServletResponse.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "sendError";
			}
			@Override
			String insertStartSignature() {
				// Takes an int and returns void.
				return "(I)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Differs from PROFILE_THREAD_FOR_IBM only in the start descriptor's second parameter:
		 * String here, Thread there.
		 */
		PROFILE_THREAD {
			@Override
			String typeName() {
				return PROFILE_THREAD_KEY;
			}
			@Override
			String className() {
				return ProfileThread.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "profile";
			}
			@Override
			String insertStartSignature() {
				// Takes a Thread and a String and returns void.
				return "(Ljava/lang/Thread;Ljava/lang/String;)V";
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				// Takes a Thread and a Throwable and returns void. It is shared with
				// PROFILE_THREAD_FOR_IBM.
				return "(Ljava/lang/Thread;Ljava/lang/Throwable;)V";
			}
		},

		PROFILE_THREAD_FOR_IBM {
			@Override
			String typeName() {
				return PROFILE_THREAD_FOR_IBM_KEY;
			}
			@Override
			String className() {
				return ProfileThread.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "profile";
			}
			@Override
			String insertStartSignature() {
				// Takes two Threads and returns void.
				return "(Ljava/lang/Thread;Ljava/lang/Thread;)V";
			}
			@Override
			String insertEnd() {
				return "end";
			}
			@Override
			String insertEndSignature() {
				return "(Ljava/lang/Thread;Ljava/lang/Throwable;)V";
			}
		},
		
		/**
		 * Names a ProfileSQL start hook with a single byte argument.
		 */
		DB_KIND {
			@Override
			String typeName() {
				return DB_KIND_KEY;
			}
			@Override
			String className() {
				return ProfileSQL.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "setKind";
			}
			@Override
			String insertStartSignature() {
				// Takes a byte and returns void.
				return "(B)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Names a ProfileMethod hook that takes a String and returns void.
		 */
		STACK_TRACE {
			@Override
			String typeName() {
				return STACK_TRACE_KEY;
			}
			@Override
			String className() {
				return ProfileMethod.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "stackTrace";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/String;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * The only kind with a field descriptor. It defines no start or end hook, so only the
		 * class and field getters return non-null values besides the key.
		 */
		OUT_OF_MEMORY {
			@Override
			String typeName() {
				return OUT_OF_MEMORY_KEY;
			}
			@Override
			String className() {
				return PlatformObjectCounter.class.getName();
			}
			@Override
			String insertFieldName() {
				// Same string as the kind's key, OUT_OF_MEMORY_KEY, though the two are separate
				// literals.
				return "out_of_memory";
			}
			@Override
			String insertFieldSignature() {
				// "Z" is the JVM field descriptor for boolean.
				return "Z";
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * MAP and COLLECTION both name "add" on PlatformObjectCounter. The descriptors, taking Map
		 * or Collection, choose between the overloads.
		 */
		MAP {
			@Override
			String typeName() {
				return MAP_KEY;
			}
			@Override
			String className() {
				return PlatformObjectCounter.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "add";
			}
			@Override
			String insertStartSignature() {
				// Takes a java.util.Map and returns void.
				return "(Ljava/util/Map;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		COLLECTION {
			@Override
			String typeName() {
				return COLLECTION_KEY;
			}
			@Override
			String className() {
				return PlatformObjectCounter.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "add";
			}
			@Override
			String insertStartSignature() {
				// Takes a java.util.Collection and returns void.
				return "(Ljava/util/Collection;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Key only: every getter except getType returns null.
		 */
		VENDOR_WRAP_CONSTRUCTOR {
			@Override
			String typeName() {
				return VENDOR_WRAP_CONSTRUCTOR_KEY;
			}
			@Override
			String className() {
				return null;
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Names a start hook on ProfileHttpURLConnection with no end hook.
		 */
		HTTP_URL_CONNECTION {
			@Override
			String typeName() {
				return HTTP_URL_CONNECTION_KEY;
			}
			@Override
			String className() {
				return ProfileHttpURLConnection.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "connect";
			}
			@Override
			String insertStartSignature() {
				// Takes a java.net.HttpURLConnection and returns void.
				return "(Ljava/net/HttpURLConnection;)V";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * Has the same descriptors as XML_SAX_PARSER; only the method names differ ("dom..." vs
		 * "sax...").
		 */
		XML_DOM_PARSER {
			@Override
			String typeName() {
				return XML_DOM_PARSER_KEY;
			}
			@Override
			String className() {
				return ProfileXMLParser.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "domParserStart";
			}
			@Override
			String insertStartSignature() {
				// Takes two Objects and returns an Object.
				return "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
			}
			@Override
			String insertEnd() {
				return "domParserEnd";
			}
			@Override
			String insertEndSignature() {
				// Takes two Objects and a Throwable and returns void.
				return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
			}
		},
			
		/**
		 * Same class and descriptors as XML_DOM_PARSER, with the sax-named start and end methods.
		 */
		XML_SAX_PARSER {
			@Override
			String typeName() {
				return XML_SAX_PARSER_KEY;
			}
			@Override
			String className() {
				return ProfileXMLParser.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "saxParserStart";
			}
			@Override
			String insertStartSignature() {
				return "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
			}
			@Override
			String insertEnd() {
				return "saxParserEnd";
			}
			@Override
			String insertEndSignature() {
				return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
			}
		},

		/**
		 * Names a class but no field and no hooks. getClassName is therefore non-null while all
		 * six insert getters return null.
		 */
		RMI_ADD_ABSTRACT_SET_GUID_METHOD {
			@Override
			String typeName() {
				return RMI_ADD_ABSTRACT_SET_GUID_METHOD_KEY;
			}
			@Override
			String className() {
				return ProfileRmi.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},

		/**
		 * The only RMI kind with both hooks defined.
		 */
		RMI_SEND_GUID {
			@Override
			String typeName() {
				return RMI_SEND_GUID_KEY;
			}
			@Override
			String className() {
				return ProfileRmi.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "sendGuid";
			}
			@Override
			String insertStartSignature() {
				// Takes an Object, an int, a String, an int and a String, and returns void.
				return "(Ljava/lang/Object;ILjava/lang/String;ILjava/lang/String;)V";
			}
			@Override
			String insertEnd() {
				return "sendGuidEnd";
			}
			@Override
			String insertEndSignature() {
				// Takes one Object and returns void.
				return "(Ljava/lang/Object;)V";
			}
		},
			
		/**
		 * Start hook only; it is the one descriptor in this enum with long and short parameters.
		 */
		RMI_RECEIVE_GUID {
			@Override
			String typeName() {
				return RMI_RECEIVE_GUID_KEY;
			}
			@Override
			String className() {
				return ProfileRmi.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "receiveGuid";
			}
			@Override
			String insertStartSignature() {
				// Takes a String, a long, a short and an int, and returns a String.
				return "(Ljava/lang/String;JSI)Ljava/lang/String;";
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
			
		/**
		 * A start/end pair on ProfileDeploy with descriptors.
		 */
		DEPLOY_WAR {
			@Override
			String typeName() {
				return DEPLOY_WAR_KEY;
			}
			@Override
			String className() {
				return ProfileDeploy.class.getName();
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return "deployWarStart";
			}
			@Override
			String insertStartSignature() {
				// Takes an aries.base.Parameter and returns an Object.
				return "(Laries/base/Parameter;)Ljava/lang/Object;";
			}
			@Override
			String insertEnd() {
				return "deployWarEnd";
			}
			@Override
			String insertEndSignature() {
				// Same descriptor as the EXTERNAL_CALL and XML parser end hooks.
				return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
			}
		},
			
		/**
		 * Key only, with no class, unlike DEPLOY_WAR: every getter except getType returns null.
		 */
		DEPLOY_DIRECTORY {
			@Override
			String typeName() {
				return DEPLOY_DIRECTORY_KEY;
			}
			@Override
			String className() {
				return null;
			}
			@Override
			String insertFieldName() {
				return null;
			}
			@Override
			String insertFieldSignature() {
				return null;
			}
			@Override
			String insertStart() {
				return null;
			}
			@Override
			String insertStartSignature() {
				return null;
			}
			@Override
			String insertEnd() {
				return null;
			}
			@Override
			String insertEndSignature() {
				return null;
			}
		},
		
		/**
		 * Closes Type's constant list so the abstract methods and key fields can follow.
		 */
		;

		/**
		 * Returns the kind's key. It is the only method that returns non-null for every constant.
		 */
		abstract String typeName();
		/**
		 * Returns a dotted name from Class.getName(), not the slash-separated form used inside the
		 * descriptors. It is null for the five key-only kinds.
		 */
		abstract String className();
		/**
		 * Non-null only for CONSTRUCT_JDBC, CLOSE_JDBC, NATIVE_SQL and OUT_OF_MEMORY.
		 */
		abstract String insertFieldName();
		/**
		 * A JVM field descriptor. Only OUT_OF_MEMORY supplies one.
		 */
		abstract String insertFieldSignature();
		/**
		 * Method name on the className() class, or null when the kind has no start hook.
		 */
		abstract String insertStart();
		/**
		 * A JVM method descriptor for insertStart(). It can be null even when the name is set, as
		 * for CONTEXT and METHOD.
		 */
		abstract String insertStartSignature();
		/**
		 * Method name on the className() class, or null when the kind has no end hook.
		 */
		abstract String insertEnd();
		/**
		 * A JVM method descriptor for insertEnd(). It can be null even when the name is set, as
		 * for GET_CONNECTION and SERVICE.
		 */
		abstract String insertEndSignature();
		
		/**
		 * These are declared after the constants that use them. That is legal because they are
		 * read only inside method bodies, and as compile-time constant Strings they are inlined.
		 */
		private static final String ACCESS_PUBLIC_KEY = "access_public";
		private static final String CONTEXT_KEY = "context";
		private static final String ORACLE_ESB_KEY = "oracle_esb";
		private static final String EXTERNAL_CALL_KEY = "external_call";
		private static final String EXTERNAL_CALL_NAMING_PARAMETER_KEY = "external_call_naming_parameter";
		private static final String EXTERNAL_CALL_NAMING_RETURN_KEY = "external_call_naming_return";
		private static final String GET_CONNECTION_KEY = "get_connection";
		private static final String CLOSE_CONNECTION_KEY = "close_connection";
		private static final String CONSTRUCT_JDBC_KEY = "construct_jdbc";
		private static final String CLOSE_JDBC_KEY = "close_jdbc";
		private static final String NATIVE_SQL_KEY = "native_sql";
		private static final String SQL_RS_OPEN_KEY = "sql_rs_open";
		private static final String SQL_RS_CLOSE_KEY = "sql_rs_close";
		private static final String SQL_STMT_OPEN_KEY = "sql_stmt_open";
		private static final String SQL_STMT_CLOSE_KEY = "sql_stmt_close";
		private static final String MONGODB_KEY = "mongodb";
		private static final String MONGODB_CURSOR_KEY = "mongodb_cursor";
		private static final String MONGODB_CONNECTION_KEY = "mongodb_connection";
		private static final String METHOD_PARAMETER_KEY = "method_parameter";
		private static final String METHOD_RETURN_KEY = "method_return";
		private static final String METHOD_KEY = "method";
		private static final String METHOD_SAMPLING_KEY = "method_sampling";
		private static final String SERVICE_NAMING_PARAMETER_KEY = "service_naming_parameter";
		private static final String SERVICE_NAMING_RETURN_KEY = "service_naming_return";
		private static final String SERVICE_APPEND_NAMING_PARAMETER_KEY = "service_append_naming_parameter";
		private static final String SERVICE_APPEND_NAMING_RETURN_KEY = "service_append_naming_return";
		private static final String SERVICE_APPEND_NAMING_KEY = "service_append_naming";
		private static final String SERVICE_GUID_URL_CONNECTION_KEY = "service_guid_url_connection";
		private static final String SERVICE_GUID_PARAMETER_KEY = "service_guid_parameter";
		private static final String SERVICE_GUID_RETURN_KEY = "service_guid_return";
		private static final String SERVICE_USER_PARAMETER_KEY = "service_user_parameter";
		private static final String SERVICE_USER_RETURN_KEY = "service_user_return";
		private static final String TRANSACTION_CLIENT_IP_PARAMETER_KEY = "transaction_client_ip_parameter";
		private static final String TRANSACTION_CLIENT_IP_RETURN_KEY = "transaction_client_ip_return";
		/**
		 * Breaks the pattern of keys matching the lower-cased constant name.
		 */
		private static final String CUSTOM_METHOD_KEY = "custom";
		private static final String SERVICE_KEY = "service";
		private static final String HTTP_SERVICE_KEY = "http_service";
		private static final String HTTP_SERVLET_RESPONSE_KEY = "http_servlet_response";
		private static final String PROFILE_THREAD_KEY = "profile_thread";
		private static final String PROFILE_THREAD_FOR_IBM_KEY = "profile_thread_for_ibm";
		private static final String DB_KIND_KEY = "db_kind";
		private static final String STACK_TRACE_KEY = "stack_trace";
		/**
		 * Equals the field name returned by OUT_OF_MEMORY.insertFieldName.
		 */
		private static final String OUT_OF_MEMORY_KEY = "out_of_memory";
		private static final String MAP_KEY = "map";
		private static final String COLLECTION_KEY = "collection";
		private static final String VENDOR_WRAP_CONSTRUCTOR_KEY = "vendor_wrap_constructor";
		private static final String HTTP_URL_CONNECTION_KEY = "http_url_connection";
		private static final String XML_DOM_PARSER_KEY = "xml_dom_parser";
		private static final String XML_SAX_PARSER_KEY = "xml_sax_parser";
		private static final String RMI_ADD_ABSTRACT_SET_GUID_METHOD_KEY = "rmi_add_abstract_set_guid_method";
		private static final String RMI_SEND_GUID_KEY = "rmi_send_guid";
		private static final String RMI_RECEIVE_GUID_KEY = "rmi_receive_guid";
		private static final String DEPLOY_WAR_KEY = "deploy_war";
		private static final String DEPLOY_DIRECTORY_KEY = "deploy_directory";
		
	}
	
	/**
	 * Returns the key. It is non-null for every constant, so it is the one value callers can use
	 * without a null check.
	 */
	public String getType() {
		return this.type.typeName();
	}
	
	/**
	 * Forwards to Type. The result is a dotted class name or null, so it must be converted before
	 * use wherever a slash-separated internal name is expected.
	 */
	public String getClassName() {
		return this.type.className();
	}
	
	/**
	 * Null for all kinds except the three connection-key kinds and OUT_OF_MEMORY.
	 */
	public String getInsertFieldName() {
		return this.type.insertFieldName();
	}
	
	/**
	 * Null for every kind except OUT_OF_MEMORY, which returns "Z".
	 */
	public String getInsertFieldSignature() {
		return this.type.insertFieldSignature();
	}
	
	/**
	 * Null when the kind has no start hook. A non-null name with a null signature leaves the
	 * overload to be resolved by the caller.
	 */
	public String getInsertStart() {
		return this.type.insertStart();
	}
	
	/**
	 * A JVM method descriptor or null. It is meaningful only together with getInsertStart and
	 * getClassName of the same constant.
	 */
	public String getInsertStartSignature() {
		return this.type.insertStartSignature();
	}
	
	/**
	 * Null when the kind has no end hook. RMI_SEND_GUID and NATIVE_SQL are examples whose end name
	 * is not "end".
	 */
	public String getInsertEnd() {
		return this.type.insertEnd();
	}
	
	/**
	 * A JVM method descriptor or null. It pairs with getInsertEnd of the same constant.
	 */
	public String getInsertEndSignature() {
		return this.type.insertEndSignature();
	}

}
