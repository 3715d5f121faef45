/*
 * Maps each BCI_TYPE value to a freshly built Patch, so callers such as PatchExecutor ask for
 * instrumentation by type rather than by concrete class. Most cases give a builder the type itself
 * and, for many patch classes, an identifier string from Constants. Several types reuse one patch
 * class and differ only by that identifier, for example ASMCaptureArgs for every
 * parameter-capturing type. Each call builds a new instance, and a type with no case yields null.
 */
package aries.control.bci;

import aries.control.bci.async.ASMCollection;
import aries.control.bci.async.ASMContext;
import aries.control.bci.async.ASMIbmThread;
import aries.control.bci.async.ASMMap;
import aries.control.bci.async.ASMOutOfMemory;
import aries.control.bci.async.ASMThread;

public class BCIFactory {
	
	/**
	 * Private so the class is reached only through its static create method.
	 */
	private BCIFactory() {}

	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	public static Patch create(BCI_TYPE bciType) {
		switch (bciType) {
		case ACCESS_PUBLIC:
			return new ASMPublic();
		case CONTEXT:
			return new ASMContext.Builder(bciType).build();
		case ORACLE_ESB:
			return new ASMOracleESB.Builder(bciType).build();
		case EXTERNAL_CALL:
			return new ASMExternalCall.Builder(Constants.FIELD_ID_JF1, bciType).build();
		case EXTERNAL_CALL_NAMING_PARAMETER:
			// The first builder argument is what separates otherwise identical builders;
			// EXTERNAL_CALL_NAMING_PARAMETER, METHOD_PARAMETER and SERVICE_NAMING_PARAMETER all
			// build ASMCaptureArgs, with JX1, JM10 and JS1 respectively.
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JX1, bciType).build();
		case EXTERNAL_CALL_NAMING_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JX3, bciType).build();
		case GET_CONNECTION:
			return new ASMGetConnection.Builder(Constants.FIELD_ID_JW1, bciType).build();
		case CLOSE_CONNECTION:
			return new ASMCloseConnection.Builder(bciType).build();
		case CONSTRUCT_JDBC:
			return new ASMConstructJDBC.Builder(bciType).build();
		case CLOSE_JDBC:
			return new ASMCloseJDBC.Builder(bciType).build();
		case NATIVE_SQL:
			return new ASMNativeSQL.Builder(bciType).build();
		case SQL_RS_OPEN:
			// Result set and statement tracking share the open and close patch classes;
			// FIELD_ID_JF_RS versus FIELD_ID_JF_LEAK keeps the two kinds apart.
			return new ASMJdbcObjectOpen.Builder(Constants.FIELD_ID_JF_RS, bciType).build();
		case SQL_RS_CLOSE:
			return new ASMJdbcObjectClose.Builder(Constants.FIELD_ID_JF_RS, bciType).build();
		case SQL_STMT_OPEN:
			return new ASMJdbcObjectOpen.Builder(Constants.FIELD_ID_JF_LEAK, bciType).build();
		case SQL_STMT_CLOSE:
			return new ASMJdbcObjectClose.Builder(Constants.FIELD_ID_JF_LEAK, bciType).build();
		case MONGODB:
			return new ASMMongoDBCollection.Builder(Constants.FIELD_ID_MONGODB, bciType).build();
		case MONGODB_CURSOR:
			return new ASMMongoDBCursor.Builder(Constants.FIELD_ID_MONGODB_CURSOR, bciType).build();
		case MONGODB_CONNECTION:
			// This case passes a connection key constant rather than a FIELD_ID value as the
			// builder's identifier.
			return new ASMMongoDBConnection.Builder(Constants.ARIES_MONGODB_CONNECTION_KEY, bciType).build();
		case METHOD_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JM10, bciType).build();
		case METHOD_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JM9, bciType).build();
		// METHOD falls through to METHOD_SAMPLING, so both get the same profile patch under
		// FIELD_ID_JF2 and differ only by the bciType handed to the builder.
		case METHOD:
		case METHOD_SAMPLING:
			return new ASMMethodProfile.Builder(Constants.FIELD_ID_JF2, bciType).build();
		case SERVICE_NAMING_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JS1, bciType).build();
		case SERVICE_NAMING_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JS3, bciType).build();
		case SERVICE_APPEND_NAMING_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JXA1, bciType).build();
		case SERVICE_APPEND_NAMING_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JXA2, bciType).build();
		case SERVICE_APPEND_NAMING:
			return new ASMCaptureString.Builder(bciType).build();
		case SERVICE_GUID_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JA6, bciType).build();
		case SERVICE_GUID_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JA2, bciType).build();
		case SERVICE_GUID_URL_CONNECTION:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JA5, bciType).build();
		case SERVICE_USER_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JA7, bciType).build();
		case SERVICE_USER_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JA4, bciType).build();
		case TRANSACTION_CLIENT_IP_PARAMETER:
			return new ASMCaptureArgs.Builder(Constants.FIELD_ID_JA8, bciType).build();
		case TRANSACTION_CLIENT_IP_RETURN:
			return new ASMCaptureReturn.Builder(Constants.FIELD_ID_JA9, bciType).build();
		case CUSTOM_METHOD:
			return new ASMServiceProfile.Builder(Constants.FIELD_ID_JF4, bciType).build();
		case HTTP_SERVLET_RESPONSE:
			return new ASMHttpServletResponse.Builder(bciType).build();
		case SERVICE:
			// Only SERVICE and HTTP_SERVICE set rejectMethod, both to "reject"; CUSTOM_METHOD
			// shares ASMServiceProfile without it.
			return new ASMServiceProfile.Builder(Constants.FIELD_ID_JF5, bciType).rejectMethod("reject").build();
		case HTTP_SERVICE:
			return new ASMHttpServiceProfile.Builder(Constants.FIELD_ID_JF0, bciType).rejectMethod("reject").build();
		case PROFILE_THREAD:
			return new ASMThread.Builder(Constants.FIELD_ID_JE1, bciType).build();
		case PROFILE_THREAD_FOR_IBM:
			return new ASMIbmThread.Builder(Constants.FIELD_ID_JE2, bciType).build();
		case DB_KIND:
			return new ASMDBKind.Builder(bciType).build();
		case STACK_TRACE:
			return new ASMStackTrace.Builder(bciType).build();
		case OUT_OF_MEMORY:
			return new ASMOutOfMemory.Builder(bciType).build();
		case MAP:
			return new ASMMap.Builder(bciType).build();
		case COLLECTION:
			return new ASMCollection.Builder(bciType).build();
		case VENDOR_WRAP_CONSTRUCTOR:
			return new ASMVendorWrapSuper.Builder(bciType).build();
		case HTTP_URL_CONNECTION:
			return new ASMHttpURLConnection.Builder(bciType).build();
		case XML_DOM_PARSER:
			return new ASMXmlParser.Builder(Constants.FIELD_ID_XML_DOM_PARSER, bciType).build();
		case XML_SAX_PARSER:
			return new ASMXmlParser.Builder(Constants.FIELD_ID_XML_SAX_PARSER, bciType).build();
		case RMI_ADD_ABSTRACT_SET_GUID_METHOD:
			return new ASMRmiAddAbstractSetGuidMethod.Builder(bciType).build();
		case RMI_SEND_GUID:
			return new ASMRmiSendGuid.Builder(bciType).build();
		case RMI_RECEIVE_GUID:
			return new ASMRmiReceiveGuid.Builder(Constants.FIELD_ID_RMI_REMOTE_JENNIFER_INFO, bciType).build();
		case DEPLOY_WAR:
			return new ASMDeployWar.Builder(Constants.FIELD_ID_DEPLOY_WAR, bciType).build();
		// Types without a case land here and create returns null; the PatchExecutor constructor
		// that takes a BCI_TYPE stores that null as its patcher and hands it to callbacks
		// unchanged.
		default:
			break;
		}
		return null;
	}

}
