/*
 * Instruments Oracle JDBC statement, prepared-statement, callable-statement and result-set
 * classes, using name sets inherited from AbstractProfileSqlPointCut. refresh rebuilds those sets
 * from profile configuration. When enable_reserved_sql_pointcut is set it adds a fixed list of
 * Oracle driver classes, and it always registers the internal setter signatures. isTarget and
 * perform both test membership in allSqlNames. perform then dispatches to the BCISqlUtil hook for
 * whichever set holds the class.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class OracleSQLPointCut extends AbstractProfileSqlPointCut {

	private PointCutFilter defaultFilter = new DummyFilter();

	OracleSQLPointCut() {
		refresh();
	}

	public void refresh() {
		// Order matters: configured names are cleared and reloaded first, reserved names are added
		// next, and the merge runs last so that allSqlNames covers both.
		clearProfileSqlNames();
		loadProfileSqlNames();

		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			registerOracleStatements();
		}

		// Setter signatures are registered whether or not the reserved classes are enabled.
		registerSetterApis();
		mergeProfileSqlNames();
	}

	public PointCutFilter filter() {
		return defaultFilter;
	}

	public boolean isTarget(String className) {
		return allSqlNames.contains(className);
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		// Short-circuit evaluation means the hook runs only when the filter allows the class and
		// the class is listed.
		return filter().allow(classWrapper) && allSqlNames.contains(classWrapper.getClassName())
				&& patchStatementClasses(classWrapper);
	}

	private boolean patchStatementClasses(ClassWrapper classWrapper) {

		// The sets are checked in this order and the first one holding the class wins, so a class
		// in several sets gets only one hook.
		if (statementNames.contains(classWrapper.getClassName())) {
			return BCISqlUtil.hookStatement(classWrapper);
		}
		if (preparedStatementNames.contains(classWrapper.getClassName())) {
			// The fourth argument is true when the superclass is itself a listed SQL class, for
			// example a subclass whose parent OraclePreparedStatement is listed.
			return BCISqlUtil.hookPreparedStatement(classWrapper, null, null,
					allSqlNames.contains(classWrapper.getSuperClassName()), true, true);
		}
		if (callableStatementNames.contains(classWrapper.getClassName())) {
			// reserved is true when the superclass is listed, and the two hook flags always take
			// opposite values from it.
			boolean reserved = allSqlNames.contains(classWrapper.getSuperClassName());
			return BCISqlUtil.hookCallableStatement(classWrapper, !reserved, reserved, true);
		}
		if (resultSetNames.contains(classWrapper.getClassName())) {
			return BCISqlUtil.hookResultSet(classWrapper);
		}
		// A listed class that belongs to none of the four sets is reported as handled without any
		// hook.
		return true;
	}

	private void registerSetterApis() {
		// Each entry is a method name followed by its JVM descriptor. Here (IF)V means an int and
		// a float argument with a void return, and L...; names an object type.
		setParameterApiForOracle.put("setBinaryFloatInternal(ILoracle/sql/BINARY_FLOAT;)V");
		setParameterApiForOracle.put("setBinaryFloatInternal(IF)V");
		setParameterApiForOracle.put("setBinaryDoubleInternal(ILoracle/sql/BINARY_DOUBLE;)V");
		setParameterApiForOracle.put("setBinaryDoubleInternal(ID)V");
		setParameterApiForOracle.put("setStringForClob(ILjava/lang/String;)V");
		setParameterApiForOracle.put("setFixedCHARInternal(ILjava/lang/String;)V");
		setParameterApiForOracle.put("setARRAYInternal(ILoracle/sql/ARRAY;)V");
		setParameterApiForOracle.put("setRAWInternal(ILoracle/sql/RAW;)V");
		setParameterApiForOracle.put("setCHARInternal(ILoracle/sql/CHAR;)V");
		setParameterApiForOracle.put("setDATEInternal(ILoracle/sql/DATE;)V");
		setParameterApiForOracle.put("setNUMBERInternal(ILoracle/sql/NUMBER;)V");
		setParameterApiForOracle.put("setBLOBInternal(ILoracle/sql/BLOB;)V");
		setParameterApiForOracle.put("setCLOBInternal(ILoracle/sql/CLOB;)V");
		setParameterApiForOracle.put("setOPAQUEInternal(ILoracle/sql/OPAQUE;)V");
		setParameterApiForOracle.put("setSTRUCTInternal(ILoracle/sql/STRUCT;)V");
		setParameterApiForOracle.put("setBFILEInternal(ILoracle/sql/BFILE;)V");
		setParameterApiForOracle.put("setBfileInternal(ILoracle/sql/BFILE;)V");
		setParameterApiForOracle.put("setBytesForBlob(I[B)V");
		setParameterApiForOracle.put("setINTERVALYMInternal(ILoracle/sql/INTERVALYM;)V");
		setParameterApiForOracle.put("setINTERVALDSInternal(ILoracle/sql/INTERVALDS;)V");
		setParameterApiForOracle.put("setTIMESTAMPInternal(ILoracle/sql/TIMESTAMP;)V");
		setParameterApiForOracle.put("setTIMESTAMPTZInternal(ILoracle/sql/TIMESTAMPTZ;)V");
		setParameterApiForOracle.put("setTIMESTAMPLTZ(ILoracle/sql/TIMESTAMPLTZ;)V");
		setParameterApiForOracle.put("setORADataInternal(ILoracle/sql/ORAData;)V");
		setParameterApiForOracle.put("setRefTypeInternal(ILoracle/sql/REF;)V");
		setParameterApiForOracle.put("setREFInternal(ILoracle/sql/REF;)V");
		setParameterApiForOracle.put("setOracleObjectInternal(ILoracle/sql/Datum;)V");
		setParameterApiForOracle.put("setNullInternal(IILjava/lang/String;)V");
		setParameterApiForOracle.put("setByteInternal(IB)V");
		setParameterApiForOracle.put("setBooleanInternal(IZ)V");
		setParameterApiForOracle.put("setShortInternal(IS)V");
		setParameterApiForOracle.put("setIntInternal(II)V");
		setParameterApiForOracle.put("setFloatInternal(IF)V");
		setParameterApiForOracle.put("setLongInternal(IJ)V");
		setParameterApiForOracle.put("setDoubleInternal(ID)V");
		setParameterApiForOracle.put("setBigDecimalInternal(ILjava/math/BigDecimal;)V");
		setParameterApiForOracle.put("setBlobInternal(ILjava/sql/Blob;)V");
		setParameterApiForOracle.put("setClobInternal(ILjava/sql/Clob;)V");
		setParameterApiForOracle.put("setObjectInternal(ILjava/lang/Object;)V");
		setParameterApiForOracle.put("setStringInternal(ILjava/lang/String;)V");
		setParameterApiForOracle.put("setDateInternal(ILjava/sql/Date;)V");
		setParameterApiForOracle.put("setTimeInternal(ILjava/sql/Time;)V");
		setParameterApiForOracle.put("setTimestampInternal(ILjava/sql/Timestamp;)V");
		setParameterApiForOracle.put("setURLInternal(ILjava/net/URL;)V");
	}

	private void registerOracleStatements() {
		// One class each for statement, prepared and callable statement, plus two result-set
		// classes.
		statementNames.put("oracle.jdbc.driver.OracleStatement");
		preparedStatementNames.put("oracle.jdbc.driver.OraclePreparedStatement");
		callableStatementNames.put("oracle.jdbc.driver.OracleCallableStatement");
		resultSetNames.put("oracle.jdbc.driver.OracleResultSetImpl");
		resultSetNames.put("oracle.jdbc.driver.InsensitiveScrollableResultSet");
	}
}
