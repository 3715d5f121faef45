/*
 * Turns JDBC callbacks into SQL profile entries on the current thread's ActiveObject, read from
 * meter. prepare stores a statement's SQL text in a JdbcSqlParam: it is injected into the
 * statement or, once injection fails, kept on ao.pstmt. start builds a PiSql, parses and hashes
 * the text, copies the SQL state onto the ActiveObject and pushes the profile. That PiSql is the
 * handle that end later takes to compute time, raise errors, pop the profile and clear the SQL
 * state. Result-set callbacks count rows and add fetch profiles. The statement and result-set
 * callbacks also track leaks and report unclosed objects. activeServiceStatusCode moves through
 * 52, 54 (SQL in progress), 55 (ended or skipped) and 56 to 59 as these callbacks run.
 */
package aries.runtime.tracer.db;

import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.ProfileTopology;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.JdbcResultSet;
import aries.base.sql.JdbcSqlParam;
import aries.base.sql.LeakCheckObject;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiTopology;
import aries.runtime.ShortRecordSender;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.recorder.leak.LeakCheckRecorder;
import aries.runtime.recorder.db.ConnectionTraceStats;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.sql.SQL;
import aries.runtime.tracer.sql.SQLParser;
import aries.runtime.util.RuntimeConstants;
import aries.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SqlStatementTracer extends LeakCheckHelper implements IProfileSQLStatement {

	
   /**
    * Matched against the statement's class name to decide whether DB2 client info is bound.
    */
   private static final String DB2_DRIVER_CLASS_PREFIX = "com.ibm.db2.jcc";
   /**
    * Maps each statement class to its "_j5_jf_param_" Field, so the reflective lookup runs once
    * per class across threads.
    */
   private final ConcurrentMap fieldCache2; 
   /**
    * Stays false until the first invalid-SQL warning is logged; together with startTime it limits
    * those warnings to one per day.
    */
   private AtomicBoolean leakWarningIssued; 
   /**
    * Starts true and is switched off for good on the first injection failure; from then on SQL
    * text is kept on ao.pstmt instead.
    */
   private boolean useFieldInjection;
   /**
    * Construction time at first, then the time of the last logged parse warning; it opens the
    * one-day quiet window.
    */
   private long startTime;
   /**
    * May be null; createSqlProfile skips Sherpa metrics in that case.
    */
   private SherpaMetricsHelper sherpaOracleTracer;
	
   /************************************
    * constructor
    ************************************/
   public SqlStatementTracer(SherpaMetricsHelper sherpaOracleTracer){
	   this.fieldCache2 = new ConcurrentHashMap();
	   this.startTime = System.currentTimeMillis();
	   leakWarningIssued = new AtomicBoolean(false);
	   useFieldInjection = true;
	   this.sherpaOracleTracer = sherpaOracleTracer;   
   }

   /************************************
    * Set SQL on the statement parameter
    ************************************/
   public void setSql(Object ps, Object psSelf, String addBatch) {
      // Only the JdbcSqlParam in psSelf is updated; ps is not used.
      if( psSelf != null ){
         ((JdbcSqlParam)psSelf).setSql(addBatch);
      }
   }
   
   public void setKind(byte kind) {
      if(isJdbcTraceIgnored()) return;
      ActiveObject ao = meter.get();
      if( ao != null ){
         // Overwrites the thread's SQL outgoing topology kind, which createSqlProfile first sets
         // to 21.
         ProfileTopology.put(ao.thread, IncomingOutgoing.SQLOUTGOING, kind);
      }
   }

   private ActiveObject getActiveObject() {
      ActiveObject ao = meter.get();
      if (ao == null || ao.activeTraceOff) {
         return null;
      }
      // 54 is set by createSqlProfile and cleared to 55 by end or by a skipped SQL. A start
      // arriving while another SQL on this thread is still open is therefore not traced.
      if (ao.activeServiceStatusCode == 54) {
         return null;
      }
      return ao;
   }
   
	private ConnectionObject findConnectionObject(Object stmt) {
		Connection conn = null;
		try {
			conn = ((Statement) stmt).getConnection();
			if (conn == null) {
				return null;
			}
			// The connection is asked to translate a marker string, and its answer selects the
			// ConnectionTrace key.
			String hash = conn
					.nativeSQL("ARIES_CONNECTION_HASHCODE");
			final int hashcode = hash == null ? 0 : hash.hashCode();
			// A null answer, or one whose hash equals RuntimeConstants.ARIES_CONNECTION_HASHCODE,
			// falls back to the connection's own hashCode. Any other answer must parse as an int,
			// or the NumberFormatException lands in the generic catch and null is returned.
			if (hashcode == 0
					|| hashcode == RuntimeConstants.ARIES_CONNECTION_HASHCODE) {
				return (ConnectionObject) ConnectionTrace.get(conn.hashCode());
			}
			return (ConnectionObject) ConnectionTrace.get(Integer
					.parseInt(hash));
		} catch (UnsupportedOperationException e) {
			Logger.info("B010", String.format("%s(%s):%s",
					"ARIES_CONNECTION_HASHCODE",
					conn != null ? conn.getClass() : stmt.getClass(), e
							.toString()));
			// A driver that rejects nativeSQL turns connection tracing off globally, so
			// fillConnectionInfo returns early from then on.
			ConnectionTrace.setEnabled(false);
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
		return null;
	}

	private void fillConnectionInfo(Object stmt, ActiveObject ao) {
		if (!ConnectionTrace.enabled()) {
			return;
		}
		if (stmt instanceof Statement == false) {
			return;
		}
		ConnectionObject conn = findConnectionObject(stmt);
		// A traced connection supplies both the data source name and the session id; otherwise
		// only the driver vendor name is recorded.
		if (conn != null) {
			ao.runningDataSourceName = conn.dbName;
			ao.dbSessionId = conn.dbSessionId;
		} else {
			fillConnectionClassName(stmt, ao);
		}
	}
	
	private void fillConnectionClassName(Object stmt, ActiveObject ao) {
		try {
			Connection jdbcConn = ((Statement) stmt).getConnection();
			if (jdbcConn != null) {
				ao.runningConnectionName = ConnectionTraceStats
						.vendorFromClassName(jdbcConn.getClass().getName());
			}
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

   private String fillSqlText(PiSql pSql, Object psSelf, ActiveObject ao) {
      String sql = null;
      // The injected JdbcSqlParam wins over ao.pstmt. When neither exists, the SQL text is null
      // and recordSql records "Unknown SQL".
      if( psSelf != null ){
         sql = ((JdbcSqlParam)psSelf).getSql();
         pSql.boundParameters = ((JdbcSqlParam)psSelf).getBoundParameter();
      } else if( ao.pstmt != null ){
         sql = ao.pstmt.getSql();
         pSql.boundParameters = ao.pstmt.getBoundParameter();
      }
      return sql;
   }
   
   /**
    * Returns the PiSql that the caller hands back to end as ps. It returns null when tracing is
    * ignored, when there is no ActiveObject or an SQL is already open, when the SQL is on the
    * ignore list, or when its hash is invalid.
    */
   private Object traceStart(Object ps, byte kind, String sqlUnused, Object psSelf, boolean isPs){
      // check condition
      if( isJdbcTraceIgnored() ) return null;
      ActiveObject ao = getActiveObject();
      
      // start 
      if (ao == null) return null;
      PiSql sql = null;
      try {
         sql = createSqlProfile(ps, kind, ao);  
         // For prepared statements the text comes from the parameter holder; for plain statements
         // the passed text is used as is.
         if( isPs ){
            sqlUnused = fillSqlText(sql, psSelf, ao);
         }
         return recordSql(ps, ao, sql, sqlUnused, isPs);
      } catch (Throwable t) {
         // After a failure, the partly built profile (if any) is still pushed and returned to the
         // caller.
         handleStartError(ao, sql, t);
      }
      return sql;
   }
   
   public Object start(Object ps, byte kind, Object psSelf) {
      return traceStart(ps, kind, null, psSelf, true);
   }

   public Object start(Object ps, byte kind, String sqlUnused) {
      return traceStart(ps, kind, sqlUnused, null, false);
   }
   
   private void handleStartError(ActiveObject ao, PiSql sql, Throwable t) {
      if (ao != null && sql != null){ // sql can be null
         ao.pushProfile(sql);
      }
      ActiveObjectErrorRaiser.whenOccurThrowable(t);
   }

   private PiSql createSqlProfile(Object ps, byte kind, ActiveObject ao) {
      // Start time and CPU are offsets from the ActiveObject's own start. finishSqlProfile
      // subtracts them the same way.
      PiSql pSql = new PiSql(ProfileUtil.calculateStartTime(ao.startTime),
            ProfileUtil.calculateProfileDBCpuTime(ao.startCpu), kind);
      if(ConfigCache.getBoolean("enable_sherpa_oracle") 
    		  && (sherpaOracleTracer != null)){
         sherpaOracleTracer.fillSherpaMetrics(ps, ao, ConfigCache.getBoolean("_use_module_for_sherpa"));
         pSql.sherpaOracleSequence = ao.runningSherpaOracleSequence;
         pSql.sherpaOracleInstanceName = ao.runningSherpaOracleInstanceName;
      }
      // Must run before the name is read below, because it fills runningDataSourceName or
      // runningConnectionName.
      fillConnectionInfo(ps, ao);

      //internal databaseName or simple connector name
      pSql.dataSourceOrConnectionName = getDataSourceOrConnectionName(ao);

      //put dbSessionId
      pSql.dbSessionId = ao.dbSessionId;

      ProfileTopology.put(ao.thread, IncomingOutgoing.SQLOUTGOING,
            (byte) 21);
      // Marks an SQL as in progress; getActiveObject refuses nested starts while this holds.
      ao.activeServiceStatusCode = 54;
      return pSql;
   }

   private String getDataSourceOrConnectionName(ActiveObject ao) {
      // runningDataSourceName must never be null; resetActiveObjectSql restores it to "" rather
      // than null.
      if(ao.runningDataSourceName.length() > 0) {
         return ao.runningDataSourceName;
      }
      return ao.runningConnectionName;
   }

   
   private PiSql recordSql(Object ps, ActiveObject ao, PiSql sql, String sqlText, boolean isPs) {
      // Without text this raw hash stays the key; with text it is replaced by the parsed-SQL hash.
      sql.key = HashUtil.hash(sqlText);
      if (sqlText != null) {
         SQL psql = SQLParser.parse(sql.key, convertSqlEncoding(sqlText));
         // Ignored SQL still sets ao.sqlHash, so rsOpen and recordFetch also skip its result sets,
         // and no profile is pushed.
         if (StrictAssociateConfigValueValidation.ignoreProfileSql(psql.hash)) {
            ao.sqlHash = psql.hash;
            ao.activeServiceStatusCode = 55;
            return null;
         }
         sql.key = psql.parsedSqlHash;
         AgentText.addSql(psql.parsedSqlHash, psql.parsedSql);
         sql.inlineParameters = psql.getInlineParameter();
         psql.getBoundParameter(sql.boundParameters);
         if(ConfigCache.getBoolean("enable_parse_sql_with_key")) {
             //:Key 등의 이름 표기용
        	 sql.boundParameters = SQLParser.setBoundParameterIndexByColonKey(psql.parsedSql, sql.boundParameters);
         }
         ao.sql = psql.parsedSql;
         // Only a parsed key of -1 causes a warning to be logged.
         logSqlParseWarning(sql.key == -1, isPs, psql.parsedSql);
      } else {
         if (StrictAssociateConfigValueValidation.ignoreProfileSql(sql.key)) {
            ao.sqlHash = sql.key;
            ao.activeServiceStatusCode = 55;
            return null;
         }
         ao.sql = "Unknown SQL";
         AgentText.addSql(sql.key, ao.sql);
         logSqlParseWarning(sql.key == -1, isPs, null);
      }

      // invalid hash: drop the SQL profile
      if (sql.key == -1) {
         ProfileTopology.remove(ao.thread.getId(), IncomingOutgoing.SQLOUTGOING);
         resetActiveObjectSql(ao);
         ao.activeServiceStatusCode = 55;
         return null;
      }
      // set sql info
      ao.sqlHash = sql.key;
      ao.sqlStartTime = sql.stime;
      ao.inlineParameters = sql.inlineParameters;
      ao.boundParameters = sql.boundParameters;
      ao.sqlOutgoingType = IncomingOutgoing.SQLOUTGOING;
      // Runs before the push, after ao already carries this SQL's hash and parameters.
      applyDb2AdditionalTrace(ps, ao);
      ao.pushProfile(sql);
      return sql;
   }
   
   private String convertSqlEncoding(String sqlText) {
		if (sqlText == null)
			return sqlText;
		// For any other configured name, the text is encoded in that charset and decoded again
		// with the platform default charset. An unsupported name is logged, and the text is
		// returned unchanged.
		if ("UTF-8".equals(ConfigCache.getValue("sql_query_encoding"))) {
			return sqlText;
		}
		try {
			return new String(sqlText.getBytes(ConfigCache.getValue("sql_query_encoding")));
		} catch (UnsupportedEncodingException e) {
			Logger.info("I001", e.getMessage());
		}
		return sqlText;
	}
   
   private void logSqlParseWarning(final boolean invalidSql, boolean isPs, String parsedSql){
       if( invalidSql ){
         long now = System.currentTimeMillis();
         long oneDay = startTime + (1000 * 60 * 60 * 24);
         // The first invalid SQL always logs. Later ones are muted for 86,400,000 ms after the
         // last log: logging at t mutes t+1h, but t+25h logs again and restarts the window.
         if( leakWarningIssued.get() && now < oneDay ){
            return;
         }
         Logger.info("I040", "use bound parameter : " + isPs);
         Logger.info("I040", (parsedSql==null)?"Unknown SQL":("Parsed SQL = " + parsedSql));
         Logger.info("I040", ThreadStack.getStackTraceToString(Thread.currentThread(), 8));
         leakWarningIssued.set(true);
         startTime = now;
      }
   }

   private void applyDb2AdditionalTrace(Object ps, ActiveObject ao) {
      try {
         // DB2 failures are only logged, so SQL tracing continues.
         if (ConfigCache.getBoolean("enable_db2_additional_trace")
               && ps.getClass().getName().startsWith(DB2_DRIVER_CLASS_PREFIX)) {
            DB2ClientInfoSetter.bindClientInfo((Statement) ps, ao);
         }
      } catch (Exception e) {
         Logger.info("B010", e);
      }
   }
   
  
   /************************************
    * SQL end
    ************************************/
   public void end(Object ps, Throwable error) {
      // -1 keeps the session id captured at start.
      end(ps, -1, error);
   }

 
   public void end(Object ps, long dbSessionId, Throwable error) {
      if (ps == null) return;
      ActiveObject ao = meter.get();
      if (ao == null) return;
      
      PiSql psql = null;
      try {
         // Set first so that even a failure below leaves the thread out of the in-progress state.
         ao.activeServiceStatusCode = 55;
         psql = finishSqlProfile(ao, ps, dbSessionId, error);
         ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(ao, error, (short) 1020, getExceptionText(error), ConfigCache.getBoolean("enable_sql_exception_event"));
         ao.sqlCount++;
         // psql is null when ps was not a PiSql, and then no time is added.
         ao.sqlTime += (psql != null) ? psql.time : 0;
         resetActiveObjectSql(ao);
      } catch (Exception e) {
         ao.activeServiceStatusCode = 55;
         resetActiveObjectSql(ao);
         ActiveObjectErrorRaiser.whenOccurThrowable(e);
      } finally {
    	 dropParametersIfFast(psql);
         ao.popProfile(psql, shouldCollectSql(psql));
         ProfileTopology.remove(ao.thread.getId(),
               IncomingOutgoing.SQLOUTGOING);
      }
   }
   
   private void dropParametersIfFast(PiSql psql) {
	   // With a minimum of 100 ms, an SQL taking 40 ms loses its parameters and one taking 150 ms
	   // keeps them. A minimum of 0 or less keeps all parameters.
	   if( ( ConfigCache.getInt("min_sql_time_to_collect_parameter") > 0 ) && 
		    (  ConfigCache.getInt("min_sql_time_to_collect_parameter") > psql.time ) ) {
		   psql.inlineParameters = new InlineParameter[0];
		   psql.boundParameters = new BoundParameter[0];
	   }
   }

   private PiSql finishSqlProfile(ActiveObject ao, Object ps, long dbSessionId,
         Throwable error) {
      if (ps instanceof PiSql) {
         PiSql piSql = (PiSql) ps;
         // Elapsed time and CPU are the end offsets minus the start offsets stored by
         // createSqlProfile.
         piSql.time = ProfileUtil.calculateStartTime(ao.startTime) - piSql.stime;
         piSql.cpu = ProfileUtil.calculateProfileDBCpuTime(ao.startCpu) - piSql.scpu;
         piSql.errTextKey = (error != null) ? 1 : 0;
         piSql.outgoingRemoteCallInfo = findRemoteCallInfo(ao.thread.getId());
         // A caller-supplied session id above -1 replaces the one captured at start.
         piSql.dbSessionId = (dbSessionId > -1) ? dbSessionId : piSql.dbSessionId;
         return piSql;
      }
      return null;
   }

   private OutgoingRemoteCallInfoStatus findRemoteCallInfo(long threadId) {
      PiTopology p = (PiTopology) ProfileTopology.get(threadId, IncomingOutgoing.SQLOUTGOING);
      // Remote IP and port are attached only when this thread's topology entry is an SQL outgoing
      // call with a known address.
      if( p != null && p.incomingOutgoing == IncomingOutgoing.SQLOUTGOING
            && p.remoteAddress != null){
         return OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(p.kind, new IpPort(p.remoteAddress, p.remotePort));
      }
      return null;
   }

   private String getExceptionText(Throwable t) {
      try {
         return ProfileAdapter.getMethod().catchException(t);
      } catch (Throwable e) {
         Logger.info("B009", e, 10);
      }
      return null;
   }

   private void resetActiveObjectSql(ActiveObject ao) {
      ao.dbSessionId = -1;
      ao.sqlHash = 0;
      ao.sql = null;
      ao.inlineParameters = null;
      ao.boundParameters = null;
      ao.sqlOutgoingType = IncomingOutgoing.NONE;
      // Reset to "" rather than null because getDataSourceOrConnectionName calls length() on it.
      ao.runningDataSourceName = "";
      ao.runningConnectionName = "";
      ao.runningSherpaOracleSequence = -1;
      ao.runningSherpaOracleInstanceName = "";
   }

   

  
   /************************************
    * prepare SQL initialization
    ************************************/
   public void prepare(Object ps, Object psSelf, String sql) {
      if( sql != null ) {
         prepareStatementParams(ps, psSelf, sql, null, null);
      }
   }

   /**
    * Here the SQL text is read from the field of rs whose name is given in method.
    */
   public void prepare(Object ps, Object psSelf, Object rs, String method) {
      if( rs != null ) {
         prepareStatementParams(ps, psSelf, null, rs, method);
      }
   }

   /************************************
    * SQL parameter initialization
    ************************************/
   private void prepareStatementParams(Object ps, Object psSelf, String sql, Object rs, String method) {	   
      if(isJdbcTraceIgnored()) return;
      // if is enable to use field injection, create a new Jdbcparam.
      // however, have to create a new Jdbcparam not using field injection.
      if( useFieldInjection && psSelf == null) {
         injectParameter(ps, sql, rs, method);
      }
      // This is deliberately not an else. When injectParameter fails in this call, it clears
      // useFieldInjection, and the same call then stores the text on ao.pstmt.
      if( !useFieldInjection ) {
         ActiveObject ao = meter.get();
         if( ao != null ){
            ao.pstmt = new JdbcSqlParam(ConfigCache.getInt("max_size_to_parameter"));
            ao.pstmt.setSql( (rs == null) ? sql : getStringFieldValue(rs, method));
         }
      }
   }
   
   private void injectParameter(Object ps, String sql, Object rs, String method) {
       try {
           Class statementClass = ps.getClass();
         Field field = (Field) this.fieldCache2.get(statementClass);
         if (field == null) {
             // getField finds only public fields, including inherited ones; a class without the
             // field throws here.
             field = statementClass.getField("_j5_jf_param_");
             field.setAccessible(true);
             this.fieldCache2.put(statementClass, field);
         }
         final JdbcSqlParam stmt = new JdbcSqlParam(
	           ConfigCache.getInt("max_size_to_parameter"));
         field.set(ps, stmt);
         stmt.setSql((rs == null) ? sql : getStringFieldValue(rs, method));
      } catch (Throwable e) {
         useFieldInjection = false;
      }
   }
   
   private String getStringFieldValue(Object target, String fieldName) {
      if (target == null)
         return null;
      Class clazz = (Class) target.getClass();
      try {
         // The named field is looked up on the object's class first and then on its direct
         // superclass only.
         java.lang.reflect.Field f = clazz.getDeclaredField(fieldName);
         f.setAccessible(true);
         return (String) f.get(target);
      } catch (Throwable e) {
         try {
            java.lang.reflect.Field f = ((Class) clazz.getSuperclass()).getDeclaredField(fieldName);
            f.setAccessible(true);
            return (String) f.get(target);
         } catch (Exception e2) {
            // When both lookups fail, the first exception's text is returned and then used as the
            // SQL text.
            return e.toString();
         }
      }
   }
   
   /************************************
    * for ResultSet
    ************************************/
   public void rsOpen(Object ps, Object oRs) {
      if(isJdbcTraceIgnored()) return;
      // Only a null oRs leads to a tracking JdbcResultSet being attached to ps.
      if (oRs == null) {
         ActiveObject ao = meter.get();
         if (ao == null) {
            return;
         }
         if( StrictAssociateConfigValueValidation.ignoreProfileSql(ao.sqlHash) ) {
            return;
         }
         ao.activeServiceStatusCode = 56;
         attachResultSetLeakCheck(ao, ps);
      }
   }
   
	private void attachResultSetLeakCheck(ActiveObject ao, Object ps) {
		try {
			JdbcResultSet rs = new JdbcResultSet(ao.txid);
			// The JdbcResultSet is tagged with the current txid, which recordFetch later compares.
			java.lang.reflect.Field fld = getCachedField(ps.getClass(),"_j5_jf_rs_");
			if (fld != null) {
				fld.set(ps, rs);
			}
			if (!ConfigCache.getBoolean("enable_resultset_leak_trace")) {
				return;
			}
			// Code 1006 matches the record that reportUnclosedResultSet sends.
			rs.leak = new LeakCheckObject((short) 1006);
			rs.leak.className = ps.getClass().getName();
			rs.leak.txid = ao.txid;
			rs.leak.serviceHash = ao.serviceHash;
			rs.leak.sqlHash = ao.sqlHash;
			if (ConfigCache
					.getBoolean("enable_resultset_fullstack_trace")) {
				rs.leak.keepThreadStack();
			}
		} catch (Exception e) {
			Logger.info("B010", e);
		}
	}
   
   public void rsClose(Object ps, Object rs) {
      if(isJdbcTraceIgnored()) return;
      handleResultSetClose(rs);
   }
  
   private void handleResultSetClose(Object rs) {
      if (rs instanceof JdbcResultSet) {
         JdbcResultSet j = (JdbcResultSet) rs;
         // A final fetch is recorded only when isNowStop reports true. The leak tracker is then
         // closed whether or not a fetch was recorded.
         if (j.isNowStop()) {
            recordFetch(j, true);
         }
         if (j.leak != null) {
            j.leak.close();
         }
      }
   }

   private void recordFetch(JdbcResultSet j, boolean isClose) {
      ActiveObject ao = meter.get();
      if (j == null || ao == null) return;
      // A result set opened under another transaction is not counted in this one.
      if( j.getTxid() != ao.txid ) return;  // rs.open called in different tx
      if( StrictAssociateConfigValueValidation.ignoreProfileSql(ao.sqlHash) ) { // when ignoring, always pass resultset
         return;
      }
      PiSqlFetch fetch = new PiSqlFetch(
            ProfileUtil.calculateStartTime(ao.startTime),
            ProfileUtil.calculateProfileDBCpuTime(ao.startCpu), j.stop(),
            j.getCount());
      ao.fetchCount += fetch.count;
      // Time counts only when rows were fetched; a zero-row fetch has its time forced to 0.
      if (fetch.count > 0) {
         ao.fetchTime += fetch.time;
      } else {
         fetch.time = 0;
      }
      // On close, a zero-row fetch adds no profile and the status becomes 58. On exhaustion via
      // rsNext, the fetch is always added and the status becomes 57.
      if (isClose) {
         if (fetch.count > 0) {
            ao.addProfile(fetch, shouldCollectFetch(fetch));
         }
         ao.activeServiceStatusCode = 58;
      } else {
         ao.addProfile(fetch, shouldCollectFetch(fetch));
         ao.activeServiceStatusCode = 57;
      }
      // With a threshold of 1000, a fetch of 1500 rows adds error 1013 naming both numbers.
      if(fetch.count > ConfigCache.getInt("sql_fetch_warning_count")){
         ActiveObjectErrorRaiser.addProfileError(ao, "setting warning count : "+ ConfigCache.getInt("sql_fetch_warning_count") + ", "+"current count : " + fetch.count, (short) 1013);
      }
   }
   
   public boolean rsNext(boolean rv, Object ps, Object rs) {
      if(isJdbcTraceIgnored()) return rv;
      if (rs == null) return rv;
      // The driver's return value is passed through unchanged. true counts one row, and false (no
      // more rows) records the fetch.
      if (rv) {
         ((JdbcResultSet) rs).inc();
      } else {
         JdbcResultSet j = (JdbcResultSet) rs;
         if (j.isNowStop()) {
            recordFetch(j, false);
         }
      }
      return rv;
   }
   
   /************************************
    * statement open
    ************************************/
   public void stmtOpen(Object ps, Object psSelf) {
      if(isJdbcTraceIgnored()) return;
      // A non-null psSelf means the statement is already tracked.
      if (psSelf != null) return;
      if( !ConfigCache.getBoolean("enable_statement_leak_trace")) return;
      ActiveObject ao = meter.get();
      if (ao == null) {
         return;
      }
      ao.activeServiceStatusCode = 52;
      try {
         // Code 1005 matches the record that reportUnclosedStatement sends.
         LeakCheckObject jdbcLeak = createLeakCheckObject(ps, (short) 1005, ao);
         if( jdbcLeak != null && ConfigCache.getBoolean("enable_statement_fullstack_trace") ) {
            jdbcLeak.keepThreadStack();
         }
      } catch (Throwable e) {
         Logger.info("B010", e);
      }
   }
   
   public void stmtClose(Object ps, Object psSelf) {
      if(isJdbcTraceIgnored()) return;
	  if (psSelf != null
			  && ConfigCache.getBoolean("enable_statement_leak_trace")) {
		  ((LeakCheckObject) psSelf).close();
	  }
	  // The status is set even when leak tracing is off.
	  meter.setStatusCode(59);
   }

   public void addLeak(LeakCheckObject obj) {
      LeakCheckRecorder.record(obj);
   }
   
   /************************************
    * Closeable Auto Close
    ************************************/
   public boolean autoStatementClose(Statement ps) {
      // Each auto-close returns true only when its flag allows it and close succeeds. A disabled
      // flag, a null argument or a failed close gives false, and the failure is only logged.
      if( !StrictAssociateConfigValueValidation.autoCloseForStatement() ) {
         return false;
      }
      if( ps != null ){
         try {
            ps.close(); 
            return true;
         } catch (Exception e) {
            Logger.info("B010", e);
         }
      }
      return false;
   }

   public boolean autoPreparedStatementClose(PreparedStatement ps) {
      if( !StrictAssociateConfigValueValidation.autoCloseForPreparedStatement() ) {
         return false;
      }
      if( ps != null ){
         try {
            ps.close(); 
            return true;
         } catch (Exception e) {
            Logger.info("B010", e);
         }
      }
	  return false;
   }

   public boolean autoCallableStatementClose(CallableStatement ps) {
      if( !StrictAssociateConfigValueValidation.autoCloseForCallableStatement() ) {
         return false;
      }
      if( ps != null ){
         try {
            ps.close(); 
            return true;
         } catch (Exception e) {
            Logger.info("B010", e);
         }
      }
	  return false;
   }

   public boolean autoResultSetClose(ResultSet rs) {
      if( !StrictAssociateConfigValueValidation.autoCloseForResultSet() ) {
         return false;
      }
      if( rs != null ){
         try {
            rs.close(); 
            return true;
         } catch (Exception e) {
            Logger.info("B010", e);
         }
      }
	  return false;
   }
   
   /************************************
    * Unclosed Statement Handle
    ************************************/
   public void checkStatementUnclosed(Object statement) {
      if( !StrictAssociateConfigValueValidation.checkUnclosedStatement() ) return;
      reportUnclosedStatement(statement);
   }

   public void checkPreparedStatementUnclosed(Object preparedStatement) {
      if( !StrictAssociateConfigValueValidation.checkUnclosedPreparedStatement() ) return;
      reportUnclosedStatement(preparedStatement);
   }

   public void checkCallableStatementUnclosed(Object callableStatement) {
      if( !StrictAssociateConfigValueValidation.checkUnclosedCallableStatement() ) return;
      reportUnclosedStatement(callableStatement);
   }
   
   public void checkResultSetUnclosed(Object resultSet) {
	  if( !StrictAssociateConfigValueValidation.checkUnclosedResultSet() ) return;
	  if( resultSet instanceof JdbcResultSet ) {
	     reportUnclosedResultSet(resultSet);
	  }
   }
   
   private void reportUnclosedStatement(Object payload) {
      // Only LeakCheckObject payloads are reported; anything else is ignored.
      if (payload instanceof LeakCheckObject == false) return;
      LeakCheckObject j = (LeakCheckObject) payload;
      try {
         // The stack hash stays 0 unless full stacks are enabled. When they are, the stack text is
         // registered under its hash so the record can refer to it.
         int stackHash = 0;
         if (ConfigCache.getBoolean("enable_statement_fullstack_trace")) {        	 
            String stackTrace = ThreadStack.toString(j.stack);
            stackHash = HashUtil.hash(stackTrace);
            AgentText.addError(stackHash, stackTrace);
         }
         ShortRecordSender.sendRecord((short) 1005, stackHash, j.txid, j.serviceHash);
         j.close();
      } catch (Exception e) {
         Logger.info("B010", e);
      }
   }

   private void reportUnclosedResultSet(Object payload) {
      final JdbcResultSet j = (JdbcResultSet) payload;
      // leak is null when result-set leak tracing was off at open, and nothing is reported then.
      if( j.leak == null ) return;
      try {
         int stackHash = 0;
         if (ConfigCache.getBoolean("enable_resultset_fullstack_trace")) {
            String stackTrace = ThreadStack.toString(j.leak.stack);
            stackHash = HashUtil.hash(stackTrace);
            AgentText.addError(stackHash, stackTrace);
         }
         ShortRecordSender.sendRecord((short) 1006, stackHash, j.leak.txid, j.leak.serviceHash);
         j.leak.close();
      } catch (Exception e) {
         Logger.info("B010", e);
      }
   }
   
   
   public void addProfile(byte profileType, Object psSelf, long dbSessionId) {
      if( psSelf instanceof LeakCheckObject) {
         String stackTrace = null;
         LeakCheckObject leak = (LeakCheckObject)psSelf;
         // A tracked statement contributes its txid and, when one was kept, its stack text.
         if (leak.stack != null && leak.stack.length > 0) {
            stackTrace = ThreadStack.toString(leak.stack);
         }
         addProfile(profileType, -1, -1, -1, leak.txid, stackTrace, dbSessionId);
      } else {
         addProfile(profileType, null, dbSessionId);
      }
   }
   
   public void addProfile(byte profileType, String info, long dbSessionId) {
      addProfile(profileType, -1, -1, -1, 0, info, dbSessionId);
   }

   public void addProfile(byte profileType, int length,
         int affectRows, int txid, long hash, String update,
         long dbSessionId) {
      ActiveObject ao = meter.get();
      if (ao == null) return;
      // Any id below -1 becomes -1 on the ActiveObject, while the message keeps the raw value: -5
      // stores -1 on ao but -5 in the PiDBMessage.
      ao.dbSessionId = (dbSessionId > -1) ? dbSessionId : -1;
      ao.addProfile(new PiDBMessage(profileType,
            ProfileUtil.calculateStartTime(ao.startTime), txid, length, affectRows,
            hash, update, dbSessionId));
   }
}
