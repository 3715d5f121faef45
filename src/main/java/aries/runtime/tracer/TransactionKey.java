/*
 * Immutable triple of primary id, type code and sequence, whose toString lists the three values
 * through VarargsToString.
 */
package aries.runtime.tracer;

import aries.util.VarargsToString;

public class TransactionKey {

    public final long primaryId;

    public final short typeCode;

    public final int sequence;

    public TransactionKey(long primaryId, short typeCode, int sequence) {
        this.primaryId = primaryId;
        this.typeCode = typeCode;
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return VarargsToString.toString(primaryId, typeCode, sequence);
    }

}
