/*
 * Wraps JDBC connections, statements and result sets for monitoring. Each wrap method first checks
 * its config switch and, if it is on, tries a wrapper class generated at runtime for the driver's
 * own concrete class. That class is built once from a template class's bytecode and cached in
 * wrapperClass under the driver class name, and each new instance receives the raw object and its
 * context through init. If generation, instantiation or init throws, the error is logged and the
 * method returns a tracer wrapper when tracing is on, or else the raw object. createWrapperOrNull
 * does the same for connections but returns null instead of falling back.
 */
package aries.runtime.wrap;

import aries.base.IWrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ICallableStatementJWP;
import aries.base.sql.IConnectionJWP;
import aries.base.sql.IPreparedStatementJWP;
import aries.base.sql.IResultSetJWP;
import aries.base.sql.IStatementJWP;
import aries.lang.profile.PiDBMessage;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.tracer.ActiveObject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WrapperFactoryImpl extends AbstractWrapperFactory implements IWrapperFactory {

	/**
	 * Returns the cached generated class for the sample's concrete class, or builds it from the
	 * bytecode of the template class named clzName. The method lock means concurrent first calls
	 * for one driver class build it only once. A build failure surfaces as ClassNotFoundException,
	 * so every caller ends in its catch block and takes its fallback path.
	 */
	private synchronized Class loadWrapperClass(String clzName, Object sample) throws ClassNotFoundException, IOException
	{
		String sampleName = sample.getClass().getName();
		Class ret = (Class)wrapperClass.get(sampleName);
		if (ret != null)  return ret;
		
		ret = (Class)wrapperClass.get(sampleName);
		if (ret != null)  return ret;
		
		byte[] classBytes = getClassByteCode(WrapperFactoryImpl.class, clzName);
		ret = buildWrapper(sample, classBytes);
		// buildWrapper turns every build error into null, so this is the one place a failure
		// becomes an exception.
		if (ret == null) throw new ClassNotFoundException("fail to build " + sampleName);
		
		synchronized(wrapperClass) {  wrapperClass.put(sampleName, ret);  }
		Logger.info("I025", "Vendor Wrapper " + sampleName);
		
		return ret;
	}

	private  Class buildWrapper(Object sample, byte[] classBytes)
	{
		try {
			// The generated class is named after the driver class plus "JWP", so each driver class
			// gets its own wrapper type.
			return ASMWrapperBuilder.getWrapper(sample.getClass().getName() + "JWP", classBytes, sample);
		} catch(Throwable ex) {
			Logger.info("I001", ex);
			return null;
		}
	}

	@Override
	public Statement wrap(Statement stat, Connection coreConnection, CommitChecker commitChecker, ConnectionObject connectionObject) {
		if (StrictAssociateConfigValueValidation.isVendorWrapperStatement()) {
			try {
				Class clz = loadWrapperClass(StatementJWP.class.getName(), stat);
				if (clz != null) {
					IStatementJWP wrapperSTMT = (IStatementJWP)clz.newInstance();
					wrapperSTMT.init(stat, coreConnection, commitChecker, connectionObject);
					return wrapperSTMT;
				}
			} catch (Throwable ex) {
				Logger.info("B014", "WrapperFactoryImpl.wrap(java.sql.Statement) = " + (stat == null ? "null" : stat.getClass().getName()));
				Logger.debug("B014", ex);
			}
		}
		
		// Reached when vendor wrapping is off or has failed; a null statement comes back unchanged
		// as null.
		if (stat != null && StrictAssociateConfigValueValidation.isTraceForStatement()) {
			return new aries.runtime.tracer.sql.Statement(stat, coreConnection, commitChecker, connectionObject);
		}
		return stat;
	}

	@Override
	public PreparedStatement wrap(PreparedStatement pstat, String sql, Connection coreConnection, CommitChecker commitChecker, ConnectionObject connectionObject) {
		{
	  		// Records status code 53 on the calling thread's ActiveObject, when one is registered,
	  		// before any wrapping is tried.
	  		ActiveObject proc = ACTIVE_OBJECT_METER.get();
			if(proc != null) {
				proc.activeServiceStatusCode = 53;
			}
	  	}
		if (StrictAssociateConfigValueValidation.isVendorWrapperPreparedStatement()) {
			try {
				Class clz = loadWrapperClass(PreparedStatementJWP.class.getName(), pstat);
				if (clz != null) {
					IPreparedStatementJWP wrapperSTMT = (IPreparedStatementJWP)clz.newInstance();
					wrapperSTMT.init(pstat, sql, coreConnection, commitChecker, connectionObject);
					return wrapperSTMT;
				}
			} catch (Throwable ex) {
				Logger.info("B015", "WrapperFactoryImpl.wrap(java.sql.PreparedStatement, java.lang.String) = " + (pstat == null ? "null" : pstat.getClass().getName()));
				Logger.debug("B015", ex);
			}
		}
		
		if (pstat != null && StrictAssociateConfigValueValidation.isTraceForPreparedStatement()) {
			return new aries.runtime.tracer.sql.PreparedStatement(pstat, sql, coreConnection, commitChecker, connectionObject);
		}
		return pstat;
	}

	@Override
	public CallableStatement wrap(CallableStatement cstat, String sql, Connection coreConnection, CommitChecker commitChecker, ConnectionObject connectionObject) {
		{
	  		// Same status marking as the prepared-statement path, also done before wrapping.
	  		ActiveObject proc = ACTIVE_OBJECT_METER.get();
			if(proc != null) {
				proc.activeServiceStatusCode = 53;
			}
	  	}
		if (StrictAssociateConfigValueValidation.isVendorWrapperCallableStatement()) {
			try {
				Class clz = loadWrapperClass(CallableStatementJWP.class.getName(), cstat);
				if (clz != null) {
					ICallableStatementJWP wrapperSTMT = (ICallableStatementJWP)clz.newInstance();
					wrapperSTMT.init(cstat, sql, coreConnection, commitChecker, connectionObject);
					return wrapperSTMT;
				}
			} catch (Throwable ex) {
				Logger.info("B016", "WrapperFactoryImpl.wrap(java.sql.CallableStatement, java.lang.String) = " + (cstat == null ? "null" : cstat.getClass().getName()));
				Logger.debug("B016", ex);
			}
		}
		
		if (cstat != null && StrictAssociateConfigValueValidation.isTraceForCallableStatement()) {
			return new aries.runtime.tracer.sql.CallableStatement(cstat, sql, coreConnection, commitChecker, connectionObject);
		}
		return cstat;
	}

	@Override
	public ResultSet wrap(ResultSet rset, Statement coreStatement, ConnectionObject connectionObject) {
		if (StrictAssociateConfigValueValidation.isVendorWrapperResultSet()) {
			try {
				Class clz = loadWrapperClass(ResultSetJWP.class.getName(), rset);
				if (clz != null) {
					IResultSetJWP wrapperRSET = (IResultSetJWP)clz.newInstance();
					// Result set wrappers receive only the raw set and its statement;
					// connectionObject is not passed on.
					wrapperRSET.init(rset, coreStatement);
					return wrapperRSET;
				}
			} catch (Throwable ex) {
				Logger.info("B013", "WrapperFactoryImpl.wrap(java.sql.ResultSet) = " + (rset == null ? "null" : rset.getClass().getName()));
				Logger.debug("B013", ex);
			}
		}
		
		if (rset != null && StrictAssociateConfigValueValidation.isTraceForResultSet()) {
			return new aries.runtime.tracer.sql.ResultSet(rset, coreStatement);
		}
		return rset;
	}

	@Override
	IConnectionJWP createWrapperOrNull(Connection coreConn, Stat stat, boolean readOnly, PiDBMessage connMsg) {
		// Connection wrapping is off unless the enable_wrapper_connection setting is true; null is
		// the result both when it is disabled and when building fails.
		if(!ConfigCache.getBoolean("enable_wrapper_connection")) {
			return null;
		}
		try {
			Class clz = loadWrapperClass(ConnectionJWP.class.getName(), coreConn);
			if (clz == null) return null;
			IConnectionJWP wrapperConn = (IConnectionJWP)clz.newInstance();
			// A null stat passes an empty name to the wrapper.
			wrapperConn.init(coreConn,readOnly, stat != null ? stat.name : "", connMsg);
			return wrapperConn;
		} catch (Throwable ex) {
			Logger.info("B017", "WrapperFactoryImpl.getConnection(java.sql.Connection, boolean, Stat, java.lang.Throwable) = " + (coreConn == null ? "null" : coreConn.getClass().getName()));
			Logger.debug("B017", ex);
		}
		return null;
	}
}
