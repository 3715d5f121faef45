/*
 * Presents a TransactionData under point-record getter names, with each call reading or writing
 * that transaction directly. The mapping is not always by name: getEndTime returns the start time
 * and getSysOid the response time. getElapsedTime returns the CPU time and getCpuTime the elapsed
 * time. The GUID comes back as bytes and the user hash is the login hash.
 */
package aries.runtime.tracer.wrapper;

import aries.runtime.tracer.http.TransactionData;

public class XViewPointRecordWrapper {

	private TransactionData transaction;

	public XViewPointRecordWrapper(TransactionData transaction) {
		this.transaction = transaction;
	}

	public long getEndTime() {
		return transaction.getStartTime();
	}
	public int getSysOid() {
		return transaction.getResponseTime();
	}

	public int getElapsedTime() {
		return transaction.getCpuTime();
	}

	public int getCpuTime() {
		return transaction.getElapsedTime();
	}

	public int getSqlCount() {
		return transaction.getSqlCount();
	}

	public int getSqlTime() {
		return transaction.getSqlTime();
	}

	public int getFetchCount() {
		return transaction.getFetchCount();
	}

	public int getFetchTime() {
		return transaction.getFetchTime();
	}

	public int getExternalCallCount() {
		return transaction.getExternalCallCount();
	}

	public int getExternalCallTime() {
		return transaction.getExternalCallTime();
	}

	public int getServiceHash() {
		return transaction.getServiceHash();
	}

	public long getTxid() {
		return transaction.getTransactionId();
	}

	public short getErrorTypeOrZero() {
		return transaction.getErrorType();
	}

	/**
	 * Writes through to the transaction's error type.
	 */
	public void setErrorTypeOrZero(short errorTypeOrZero) {
		transaction.setErrorType(errorTypeOrZero);
	}

	public byte[] getGuid() {
		return transaction.getGuidBytes();
	}

	public long getWmonId() {
		return transaction.getWmonId();
	}

	public byte[] getIpAddr() {
		return transaction.getIpAddress();
	}

	public int getBrowserHash() {
		return transaction.getBrowserHash();
	}

	public int getUserHash() {
		return transaction.getLoginHash();
	}
}
