/*
 * Exposes one ActiveObject's fields through getters and setters that read and write that object
 * directly, so each change is seen by every other holder of it. Profile calls go straight to the
 * ActiveObject, and throwable reporting goes to ActiveObjectErrorRaiser with this wrapper's
 * object. Two setters do more than assign. Setting the service name also recomputes its hash with
 * HashUtil and sets a changed flag. Setting the external call name sets its own changed flag.
 */
package aries.runtime.tracer.wrapper;

import aries.lang.profile.PiData;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.util.HashUtil;

public class ActiveObjectWrapper {
	private ActiveObject activeObject;

	public ActiveObjectWrapper(ActiveObject activeObject) {
		this.activeObject = activeObject;
	}

	public Thread getThread() {
		return activeObject.thread;
	}

	public long getTxid() {
		return activeObject.txid;
	}

	public String getGuid() {
		return activeObject.guid;
	}

	public void setGuid(String guid) {
		activeObject.guid = guid;
	}

	public String getUserId() {
		return activeObject.login;
	}
	
	public void setUserId(String userId) {
		activeObject.login = userId;
	}

	public long getWmonId() {
		return activeObject.wmonid;
	}

	public long getStartTime() {
		return activeObject.startTime;
	}

	public long getStartCpu() {
		return activeObject.startCpu;
	}

	public int getServiceHash() {
		return activeObject.serviceHash;
	}

	public String getServiceName() {
		return activeObject.serviceName;
	}

	/**
	 * The name, its hash and the changed flag are updated together; assigning serviceName
	 * elsewhere would leave serviceHash unchanged.
	 */
	public void setServiceName(String serviceName) {
		activeObject.serviceName = serviceName;
		activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
		activeObject.serviceNameChanged = true;
	}

	public String getHttpQuery() {
		return activeObject.httpQuery;
	}

	public int getStatus() {
		return activeObject.activeServiceStatusCode;
	}
	
	public short getErrorTypeOrZero() {
		return activeObject.errorTypeOrZero;
	}
	
	public void setErrorTypeOrZero(short errorTypeOrZero) {
		activeObject.errorTypeOrZero = errorTypeOrZero;
	}

	/**
	 * Returns the object's own array, so writes to its bytes show up in the ActiveObject.
	 */
	public byte[] getIpAddr() {
		return activeObject.ipaddr;
	}

	public int getSqlCount() {
		return activeObject.sqlCount;
	}

	public int getSqlTime() {
		return activeObject.sqlTime;
	}

	public int getSqlStartTime() {
		return activeObject.sqlStartTime;
	}

	public int getFetchCount() {
		return activeObject.fetchCount;
	}

	public int getFetchTime() {
		return activeObject.fetchTime;
	}

	public String getExternalCallName() {
		return activeObject.externalCallName;
	}

	/**
	 * Unlike the service name, no hash is kept for the call name; only the changed flag is set.
	 */
	public void setExternalCallName(String externalCallName) {
		activeObject.externalCallName = externalCallName;
		activeObject.externalCallNameChanged = true;
	}

	public int getExternalCallCount() {
		return activeObject.externalCallCount;
	}

	public int getExternalCallTime() {
		return activeObject.externalCallTime;
	}

	public String getHttpMethod() {
		return activeObject.httpMethod;
	}

	public String getBrowserInfo() {
		return activeObject.browserInfo;
	}

	public int getRecursiveCallCount() {
		return activeObject.recursiveCallCount;
	}

	public void addProfile(PiData piData) {
		activeObject.addProfile(piData);
	}

	public void pushProfile(PiData piData) {
		activeObject.pushProfile(piData);
	}

	public void popProfile(PiData piData) {
		activeObject.popProfile(piData);
	}
	
	/**
	 * Fills in a fixed error type of 1012 and passes the other arguments through unchanged.
	 */
	public void raiseEventOrProfileWhenOccurThrowable(Throwable throwable, String serviceDisplayName, boolean isDeclared) {
		this.raiseEventOrProfileWhenOccurThrowable(throwable, serviceDisplayName, (short) 1012, isDeclared);
	}
	
	public void raiseEventOrProfileWhenOccurThrowable(Throwable throwable, String serviceDisplayName, short errorType, boolean isDeclared) {
		// The raiser takes errorType before serviceDisplayName, the reverse of this method's
		// parameter order.
		ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(activeObject, throwable, errorType, serviceDisplayName, isDeclared);
	}
}
