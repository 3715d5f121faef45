/*
 * Mutable record of one finished transaction: timings, SQL, fetch and external-call figures,
 * identifiers, error type, login and browser hashes, and an optional key. Every field is public
 * and also has accessors. TransactionManager.buildTransactionData fills it from an ActiveObject,
 * and TransactionSender encodes it with MessageCodec.
 */
package aries.runtime.tracer.http;

import aries.runtime.tracer.TransactionKey;
import aries.util.ImmutableByteArrayFromBytes;
import aries.util.VarargsToString;

public class TransactionData {

    /**
     * Stays null unless setTransactionKey is called; buildTransactionData does not set it.
     */
    public TransactionKey transactionKey = null;
    public byte type;
    /**
     * Set through setResponseTime, but not among the values that toString lists.
     */
    public int responseTime;
    public long startTime;
    public int cpuTime;
    public int elapsedTime;
    public int sqlCount;
    public int sqlTime;
    public int fetchCount;
    public int fetchTime;
    public int externalCallCount;
    public int externalCallTime;
    public int serviceHash;
    public long transactionId;
    /**
     * Starts at 0; buildTransactionData copies activeObject.errorTypeOrZero into it.
     */
    public short errorType = 0;
    /**
     * Holds the bytes of the active object's guid string, or null when it has none.
     */
    public byte[] guidBytes;
    public long wmonId;
    /**
     * buildTransactionData stores the same array as activeObject.ipaddr, not a copy, so a change
     * through either reference is seen by both.
     */
    public byte[] ipAddress;
    /**
     * browserHash and loginHash are HashUtil hashes of the browser and login text. Each stays 0
     * when its text is null.
     */
    public int browserHash;
    public int loginHash;
    /**
     * Tells whether keyValue and keyType were given; setKey writes all three together.
     */
    public boolean keySet = false;
    public long keyValue;
    public short keyType;

    @Override
    public String toString() {
        // The argument order is the output order. guidBytes and ipAddress are wrapped with
        // ImmutableByteArrayFromBytes only when non-null; otherwise null is passed.
        return VarargsToString.toString(
                transactionKey,
                type,
                startTime,
                cpuTime,
                elapsedTime,
                sqlCount,
                sqlTime,
                fetchCount,
                fetchTime,
                externalCallCount,
                externalCallTime,
                serviceHash,
                transactionId,
                errorType,
                guidBytes == null ? null : ImmutableByteArrayFromBytes.wrap(guidBytes),
                wmonId,
                ipAddress == null ? null : ImmutableByteArrayFromBytes.wrap(ipAddress),
                browserHash,
                loginHash,
                keySet,
                keyValue,
                keyType
        );
    }

    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public void setTransactionKey(TransactionKey transactionKey) {
        this.transactionKey = transactionKey;
    }

    public TransactionKey getTransactionKey() {
        return transactionKey;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(int cpuTime) {
        this.cpuTime = cpuTime;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getSqlCount() {
        return sqlCount;
    }

    public void setSqlCount(int sqlCount) {
        this.sqlCount = sqlCount;
    }

    public int getSqlTime() {
        return sqlTime;
    }

    public void setSqlTime(int sqlTime) {
        this.sqlTime = sqlTime;
    }

    public int getExternalCallCount() {
        return externalCallCount;
    }

    public void setExternalCallCount(int externalCallCount) {
        this.externalCallCount = externalCallCount;
    }

    public int getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(int fetchTime) {
        this.fetchTime = fetchTime;
    }

    public int getFetchCount() {
        return fetchCount;
    }

    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public int getExternalCallTime() {
        return externalCallTime;
    }

    public void setExternalCallTime(int externalCallTime) {
        this.externalCallTime = externalCallTime;
    }

    public int getServiceHash() {
        return serviceHash;
    }

    public void setServiceHash(int serviceHash) {
        this.serviceHash = serviceHash;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setErrorType(short errorType) {
        this.errorType = errorType;
    }

    public short getErrorType() {
        return errorType;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes this record.
     */
    public byte[] getGuidBytes() {
        return guidBytes;
    }

    public void setGuidBytes(byte[] guidBytes) {
        this.guidBytes = guidBytes;
    }

    public void setWmonId(long wmonId) {
        this.wmonId = wmonId;
    }

    public long getWmonId() {
        return wmonId;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getBrowserHash() {
        return browserHash;
    }

    public void setBrowserHash(int browserHash) {
        this.browserHash = browserHash;
    }

    public int getLoginHash() {
        return loginHash;
    }

    public void setLoginHash(int loginHash) {
        this.loginHash = loginHash;
    }

    /**
     * Setting the flag as well lets a key of 0 be told apart from no key at all.
     */
    public void setKey(long key, short keyType) {
        this.keySet = true;
        this.keyValue = key;
        this.keyType = keyType;
    }

    public boolean isKeySet() {
        return keySet;
    }

    public long getKeyValue() {
        return keyValue;
    }

    public short getKeyType() {
        return keyType;
    }
}
