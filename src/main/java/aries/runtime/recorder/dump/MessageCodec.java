/*
 * Turns recorder and profiling objects into ImmutableByteArray values for dumping. Each Marshaller
 * constant casts its Object argument to one record type and encodes its fields one by one with the
 * Marshallers helpers or a sized marshaller. It then joins the pieces in a fixed order with
 * marshallByteArrayList. Nested values reuse other constants: an ActiveServiceRecord pulls in the
 * byte array, transaction key and outgoing call encoders, and the outgoing call encoder in turn
 * uses the IP and port encoder. PiData arrays go through piDataMarshaller, which writes a type
 * byte and an index pair and then picks the subtype encoder from that byte. The class keeps no
 * mutable state; every constant is built once at class initialization, and the static methods only
 * combine them.
 */
package aries.runtime.recorder.dump;

import static aries.runtime.recorder.dump.Marshallers.*;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiData;
import aries.lang.profile.PiError;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiFile;
import aries.lang.profile.PiMessage;
import aries.lang.profile.PiMethod;
import aries.lang.profile.PiMethodParameter;
import aries.lang.profile.PiMethodReturn;
import aries.lang.profile.PiSocket;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiThread;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.runtime.stackrec.NameValue;
import aries.runtime.stackrec.ServiceTag;
import aries.runtime.stackrec.ThreadStackRecord;
import aries.runtime.tracer.TransactionKey;
import aries.runtime.tracer.http.TransactionData;
import aries.util.ByteArrayListMarshaller;
import aries.util.ByteMarshaller;
import aries.util.CommonRawDataMarshaller;
import aries.util.ImmutableByteArray;
import aries.util.ImmutableListMarshaller;
import aries.util.ImmutableListUsingArray;
import aries.util.Int32Marshaller;
import aries.util.Marshaller;
import aries.util.NullableMarshaller;
import aries.util.ShrankInt16Marshaller;
import aries.util.ShrankInt32Marshaller;
import aries.util.ShrankInt64Marshaller;
import aries.util.StringMarshaller;

import java.util.ArrayList;
import java.util.List;

public class MessageCodec {
    /**
     * Every member is static, so the constructor is private to stop instances being made.
     */
    private MessageCodec() { }

    /**
     * Encodes an ActiveServiceRecord as twenty-three pieces, a0 to a22, in field order. A piece's
     * position in the list is its place in the layout, so inserting, removing or reordering a
     * field changes what any reader of the dump must expect.
     */
    public static final Marshaller activeServiceRecordMarshaller = new Marshaller() {
        // The cast throws ClassCastException for any other type. Outside code can reach encode
        // only through this method, because the anonymous class has no name it could use.
        public ImmutableByteArray marshall(Object value) {
            return encode((ActiveServiceRecord) value);
        }

        public ImmutableByteArray encode(ActiveServiceRecord value) {
            // A null record fails here with NullPointerException. The pieces follow the field
            // order of ActiveServiceRecord; the nullable ones go through NullableMarshaller.
            ImmutableByteArray a0 = marshallShrankInt32(value.serviceHash);
            ImmutableByteArray a1 = marshallShrankInt32(value.elapsedTime);
            ImmutableByteArray a2 = marshallInt64(value.txid);
            ImmutableByteArray a3 = marshallInt64(value.wmonid);
            ImmutableByteArray a4 = marshallInt32(value.threadHash);
            ImmutableByteArray a5 = NullableMarshaller.marshall(bytesMarshaller, value.ipAddress);
            ImmutableByteArray a6 = NullableMarshaller.marshall(transactionKeyMarshaller, value.incomingInfo);
            ImmutableByteArray a7 = marshallShrankInt32(value.cpuTime);
            ImmutableByteArray a8 = marshallShrankInt32(value.sqlCount);
            ImmutableByteArray a9 = marshallShrankInt32(value.fetchCount);
            ImmutableByteArray a10 = marshallString(value.dataSourceName);
            ImmutableByteArray a11 = marshallString(value.connectionName);
            ImmutableByteArray a12 = marshallByte(value.kind);
            ImmutableByteArray a13 = marshallInt32(value.hash);
            ImmutableByteArray a14 = marshallShrankInt32(value.sqlElapsedTime);
            ImmutableByteArray a15 = marshallList(inlineParameterMarshaller, value.inlineParameters);
            ImmutableByteArray a16 = marshallList(boundParameterMarshaller, value.boundParameters);
            ImmutableByteArray a17 = ShrankInt32Marshaller.marshall(value.oracleSequence);
            ImmutableByteArray a18 = marshallString(value.oracleInstanceName);
            ImmutableByteArray a19 = NullableMarshaller.marshall(outgoingCallInfoMarshaller, value.outgoingCallInfo);
            ImmutableByteArray a20 = marshallShrankInt32(value.statusCode);
            ImmutableByteArray a21 = ShrankInt64Marshaller.marshall(value.dbSessionId);
            ImmutableByteArray a22 = marshallShrankInt64(value.startTime);

            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9,
                                         a10, a11, a12, a13, a14, a15, a16, a17, a18, a19,
                                         a20, a21, a22);
        }
    };

    /**
     * marshallList encodes each element with activeServiceRecordMarshaller, so every element must
     * be an ActiveServiceRecord.
     */
    public static ImmutableByteArray encode(ActiveServiceRecord[] value) {
        return marshallList(activeServiceRecordMarshaller, value);
    }

    /**
     * Byte array encoder used for the nullable rawKey and TransactionData key type. It casts to
     * byte[] and hands the array to marshallBytes unchanged.
     */
    public static final Marshaller bytesMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encodeBytes((byte[]) value);
        }

        public ImmutableByteArray encodeBytes(byte[] value) {
            return marshallBytes(value);
        }
    };

    /**
     * Encodes an outgoing remote call status as six pieces; it is embedded, through
     * NullableMarshaller, in active service records, external calls and SQL bodies.
     */
    public static final Marshaller outgoingCallInfoMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((OutgoingRemoteCallInfoStatus) value);
        }

        public ImmutableByteArray encode(OutgoingRemoteCallInfoStatus oci) {
            ImmutableByteArray a0 = marshallShrankInt32(oci.remoteCallType);
            // The IP and port may be null and so goes through NullableMarshaller with
            // ipPortMarshaller. The OrZero fields after it are always written as plain numbers,
            // with no null wrapper.
            ImmutableByteArray a1 = NullableMarshaller.marshall(ipPortMarshaller, oci.remoteIpPortOrNull);
            ImmutableByteArray a2 = ShrankInt64Marshaller.marshall(oci.remoteCallKeyOrZero);
            // receiverSidOrZero uses the 16-bit shrank marshaller, unlike the 64 and 32-bit fields
            // around it.
            ImmutableByteArray a3 = ShrankInt16Marshaller.marshall(oci.receiverSidOrZero);
            ImmutableByteArray a4 = ShrankInt32Marshaller.marshall(oci.receiverInstanceOidOrZero);
            ImmutableByteArray a5 = ShrankInt32Marshaller.marshall(oci.fullMethodDescriptionHashKeyOrZero);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5);
        }
    };

    /**
     * Writes a TransactionKey as three pieces: a full 64-bit primary id, one type byte and a full
     * 32-bit sequence. The same three-piece form is embedded wherever a nullable transaction key
     * appears.
     */
    public static final Marshaller transactionKeyMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((TransactionKey) value);
        }

        public ImmutableByteArray encode(TransactionKey value) {
            ImmutableByteArray a0 = marshallInt64(value.primaryId);
            ImmutableByteArray a1 = marshallByte((byte) ((TransactionKey) value).typeCode);
            ImmutableByteArray a2 = marshallInt32(((TransactionKey) value).sequence);

            return marshallByteArrayList(a0, a1, a2);
        }
    };

    /**
     * Writes the IP address text followed by the port as a 16-bit value, two pieces in that order.
     */
    public static final Marshaller ipPortMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((IpPort) value);
        }

        public ImmutableByteArray encode(IpPort value) {
            ImmutableByteArray a0 = marshallString(value.ipAddress);
            ImmutableByteArray a1 = marshallInt16(value.port);
            return marshallByteArrayList(a0, a1);
        }
    };

    /**
     * Encodes one TransactionData from its getters into twenty-three pieces, one per field; as
     * with the record marshallers, piece order is the layout. The byte arrays (guid, IP address)
     * and the transaction key are wrapped in NullableMarshaller.
     */
    public static ImmutableByteArray encode(TransactionData td) {
        ImmutableByteArray a0 = marshallByte(td.getType());
        ImmutableByteArray a1 = marshallInt32(td.getResponseTime());
        ImmutableByteArray a2 = marshallShrankInt64(td.getStartTime());
        ImmutableByteArray a3 = marshallShrankInt32(td.getCpuTime());
        ImmutableByteArray a4 = marshallShrankInt32(td.getElapsedTime());
        ImmutableByteArray a5 = marshallShrankInt32(td.getSqlCount());
        ImmutableByteArray a6 = marshallShrankInt32(td.getSqlTime());
        ImmutableByteArray a7 = marshallShrankInt32(td.getFetchCount());
        ImmutableByteArray a8 = marshallShrankInt32(td.getFetchTime());
        ImmutableByteArray a9 = marshallShrankInt32(td.getExternalCallCount());
        ImmutableByteArray a10 = marshallShrankInt32(td.getExternalCallTime());
        ImmutableByteArray a11 = marshallInt32(td.getServiceHash());
        ImmutableByteArray a12 = marshallInt64(td.getTransactionId());
        ImmutableByteArray a13 = ShrankInt16Marshaller.marshall(td.getErrorType());
        ImmutableByteArray a14 = NullableMarshaller.marshall(bytesMarshaller, td.getGuidBytes());
        ImmutableByteArray a15 = marshallInt64(td.getWmonId());
        ImmutableByteArray a16 = NullableMarshaller.marshall(rawBytesMarshaller, td.getIpAddress());
        ImmutableByteArray a17 = marshallInt32(td.getBrowserHash());
        ImmutableByteArray a18 = marshallInt32(td.getLoginHash());
        ImmutableByteArray a19 = marshallBoolean(td.isKeySet());
        ImmutableByteArray a20 = ShrankInt64Marshaller.marshall(td.getKeyValue());
        ImmutableByteArray a21 = ShrankInt16Marshaller.marshall(td.getKeyType());
        ImmutableByteArray a22 = NullableMarshaller.marshall(transactionKeyMarshaller, td.getTransactionKey());

        return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9,
                                     a10, a11, a12, a13, a14, a15, a16, a17, a18, a19,
                                     a20, a21, a22);
    }

    /**
     * Same body as bytesMarshaller: a cast to byte[] and a call to marshallBytes.
     */
    public static final Marshaller rawBytesMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encodeBytes((byte[]) value);
        }

        public ImmutableByteArray encodeBytes(byte[] value) {
            return marshallBytes(value);
        }
    };

    /**
     * Writes the header values a and b as a 64-bit and a 32-bit number, then the encoded PiData
     * list, as three pieces. It joins them with ByteArrayListMarshaller rather than
     * marshallByteArrayList.
     */
    public static ImmutableByteArray encode(long a, int b, PiData[] value) {
        ImmutableByteArray a0 = marshallInt64(a);
        ImmutableByteArray a1 = marshallInt32(b);
        ImmutableByteArray a2 = marshallPiDataArray(value);
        return ByteArrayListMarshaller.marshall(a0, a1, a2);
    }

    /**
     * Every element is encoded by piDataMarshaller, so each must carry a profileType that
     * encodeByType handles, or the whole call throws.
     */
    public static ImmutableByteArray marshallPiDataArray(PiData[] value) {
        return marshallList(piDataMarshaller, value);
    }

    // ==========================================
    // Marshall PiData
    // ==========================================
    protected static final Marshaller piDataMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiData) value);
        }

        // Each PiData becomes three pieces: the profile type byte, then idx and pidx as a shrank
        // pair from marshallIntPair, then the subtype body. The type byte is read from the object
        // here and passed on, so the same byte that is written also chooses the body.
        public ImmutableByteArray encode(PiData value) {
            ImmutableByteArray a0 = ByteMarshaller.marshall(value.profileType);
            ImmutableByteArray a1 = marshallIntPair(value.idx, value.pidx);
            ImmutableByteArray a2 = encodeByType(value, value.profileType);
            return marshallByteArrayList(a0, a1, a2);
        }

        // Chooses the subtype encoder from profileType and casts value to the matching class. If
        // profileType and the object's real class disagree, the cast throws ClassCastException.
        // For example, 0x30 sends the value to sqlMarshaller as a PiSql, while an unlisted code
        // such as 0x70 reaches the default and throws.
        private ImmutableByteArray encodeByType(PiData value, byte profileType) {
            switch (profileType) {
            // The (byte) casts are needed because profileType is a signed byte. 0xB0 is 176 as an
            // int, which a byte case label cannot hold; the cast turns it into -80, which matches
            // the stored byte. Every code from 0x80 up is therefore negative in this switch.
            case (byte) 0x01:
                return marshallPiError((PiError) value);
            case (byte) 0x10:
                return piMethodMarshaller.marshall((PiMethod) value);
            case (byte) 0x20:
                return externalCallMarshaller.marshall((PiExternalCall) value);
            case (byte) 0x30:
                return sqlMarshaller.marshall((PiSql) value);
            case (byte) 0x40:
                return sqlFetchMarshaller.marshall((PiSqlFetch) value);
            case (byte) 0x50:
                return messageMarshaller.marshall((PiMessage) value);
            case (byte) 0x60:
                return dbMessageMarshaller.marshall((PiDBMessage) value);
            case (byte) 0x80:
                return fileMarshaller.marshall((PiFile) value);
            case (byte) 0x90:
                return socketMarshaller.marshall((PiSocket) value);
            case (byte) 0xB0:
                return threadMarshaller.marshall((PiThread) value);
            case (byte) 0xD0:
                return methodParameterMarshaller.marshall((PiMethodParameter) value);
            case (byte) 0xE0:
                return methodReturnMarshaller.marshall((PiMethodReturn) value);
            default:
                // The message prints the signed byte, so an unknown code 0xF0 appears as -16.
                throw new RuntimeException("unexpected profile type=" + profileType);
            }
        }
    };



    /**
     * Error body: the start time and start CPU, then errorType and messageTextKeyOrZero as one
     * shrank int pair, three pieces in all. Unlike the other subtypes, it is a private static
     * method rather than a Marshaller constant.
     */
    private static ImmutableByteArray marshallPiError(PiError value) {
        ImmutableByteArray a0 = marshallShrankInt64(value.stime);
        ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
        ImmutableByteArray a2 = marshallIntPair(value.errorType, value.messageTextKeyOrZero);
        return marshallByteArrayList(a0, a1, a2);
    }

    // ==========================================
    // Marshall common data structures
    // ==========================================
    private static ImmutableByteArray marshallIntPair(int a, int b) {
        // Both ints use the shrank 32-bit encoder and are joined as a two-piece list. Used for
        // PiData's idx and pidx and for PiError's type and text key.
        ImmutableByteArray a0 = ShrankInt32Marshaller.marshall(a);
        ImmutableByteArray a1 = ShrankInt32Marshaller.marshall(b);
        return marshallByteArrayList(a0, a1);
    }

    // ==========================================
    // Marshall PiData subclasses
    // ==========================================
    public static final Marshaller piMethodMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiMethod) value);
        }

        // Method body, seven pieces: start time and CPU, elapsed time and CPU, the method key, the
        // error text key and the auto flag.
        public ImmutableByteArray encode(PiMethod value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = marshallShrankInt64(value.cpu);
            ImmutableByteArray a4 = marshallShrankInt32(value.key);
            ImmutableByteArray a5 = marshallShrankInt32(value.errTextKey);
            ImmutableByteArray a6 = marshallBoolean(value.auto);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6);
        }
    };

    public static final Marshaller externalCallMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiExternalCall) value);
        }

        public ImmutableByteArray encode(PiExternalCall value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = marshallShrankInt64(value.cpu);

            // outgoingRemoteCallInfo may be null; otherwise the six-piece form from
            // outgoingCallInfoMarshaller is embedded as this single piece.
            ImmutableByteArray a4 = NullableMarshaller.marshall(outgoingCallInfoMarshaller, value.outgoingRemoteCallInfo);

            ImmutableByteArray a5 = ByteMarshaller.marshall(value.xtype);
            // namingHash and methodDescriptionHash use the plain Int32Marshaller, not the shrank
            // one used for errTextKey after them.
            ImmutableByteArray a6 = Int32Marshaller.marshall(value.namingHash);
            ImmutableByteArray a7 = Int32Marshaller.marshall(value.methodDescriptionHash);
            ImmutableByteArray a8 = ShrankInt32Marshaller.marshall(value.errTextKey);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6, a7, a8);
        }
    };

    public static final Marshaller sqlMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiSql) value);
        }

        // SQL body, fifteen pieces: four timing values, a nullable outgoing call, the execute
        // method byte and key, two instance fields, two parameter lists, the error text key, two
        // nullable strings and the session id.
        public ImmutableByteArray encode(PiSql value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = marshallShrankInt64(value.cpu);

            ImmutableByteArray a4 = NullableMarshaller.marshall(outgoingCallInfoMarshaller, value.outgoingRemoteCallInfo);

            ImmutableByteArray a5 = ByteMarshaller.marshall(value.executeMethod);
            ImmutableByteArray a6 = Int32Marshaller.marshall(value.key);

            ImmutableByteArray a7 = ShrankInt32Marshaller.marshall(value.sherpaOracleSequence);
            // sherpaOracleInstanceName goes to StringMarshaller without a null wrapper, unlike
            // dataSourceOrConnectionName two pieces later.
            ImmutableByteArray a8 = StringMarshaller.INSTANCE.marshall(value.sherpaOracleInstanceName);

            // The inline and bound parameters each take one piece, an encoded list whose elements
            // go through their own marshaller.
            ImmutableByteArray a9 = marshallList(inlineParameterMarshaller, value.inlineParameters);
            ImmutableByteArray a10 = marshallList(boundParameterMarshaller, value.boundParameters);
            ImmutableByteArray a11 = ShrankInt32Marshaller.marshall(value.errTextKey);
            // This slot always writes the nullable form of null. It still fills its place, so
            // dataSourceOrConnectionName and dbSessionId stay at positions 13 and 14.
            ImmutableByteArray a12 = NullableMarshaller.marshall(StringMarshaller.INSTANCE, null);
            ImmutableByteArray a13 = NullableMarshaller.marshall(StringMarshaller.INSTANCE, value.dataSourceOrConnectionName);
            ImmutableByteArray a14 = ShrankInt64Marshaller.marshall(value.dbSessionId);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9,
                                         a10, a11, a12, a13, a14);
        }
    };

    public static final Marshaller inlineParameterMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((InlineParameter) value);
        }

        public ImmutableByteArray encode(InlineParameter value) {
            ImmutableByteArray a0 = marshallString(value.value);
            ImmutableByteArray a1 = marshallShrankInt32(value.charIndexOrN1);
            return marshallByteArrayList(a0, a1);
        }
    };

    public static final Marshaller boundParameterMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((BoundParameter) value);
        }

        // Five pieces: key, value, type byte and the start and end character indexes. They are
        // joined by ByteArrayListMarshaller, the same call that encode(long, int, PiData[]) uses.
        public ImmutableByteArray encode(BoundParameter value) {
            ImmutableByteArray a0 = marshallString(value.key);
            ImmutableByteArray a1 = marshallString(value.value);
            ImmutableByteArray a2 = marshallByte(value.type);
            ImmutableByteArray a3 = marshallShrankInt32(value.startCharIndexOrN1);
            ImmutableByteArray a4 = marshallShrankInt32(value.endCharIndexOrN1);
            return ByteArrayListMarshaller.marshall(a0, a1, a2, a3, a4);
        }
    };

    public static final Marshaller sqlFetchMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiSqlFetch) value);
        }

        // Fetch body, four pieces: after the elapsed time it writes the shrank 32-bit count, and
        // it writes no elapsed CPU value.
        public ImmutableByteArray encode(PiSqlFetch value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = marshallShrankInt32(value.count);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    public static final Marshaller messageMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiMessage) value);
        }

        // Message body: three timing values with no elapsed CPU, then the message, which may be
        // null and so is wrapped in NullableMarshaller.
        public ImmutableByteArray encode(PiMessage value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = NullableMarshaller.marshall(StringMarshaller.INSTANCE, value.message);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    public static final Marshaller dbMessageMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiDBMessage) value);
        }

        // Database message body, eight pieces: four timing values, the xtype byte, a nullable
        // message, then txid and dbSessionId as shrank 64-bit values.
        public ImmutableByteArray encode(PiDBMessage value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = marshallShrankInt64(value.time);
            ImmutableByteArray a3 = marshallShrankInt64(value.cpu);
            ImmutableByteArray a4 = marshallByte(value.xtype);
            ImmutableByteArray a5 = NullableMarshaller.marshall(StringMarshaller.INSTANCE, value.message);
            ImmutableByteArray a6 = marshallShrankInt64(value.txid);
            ImmutableByteArray a7 = marshallShrankInt64(value.dbSessionId);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6, a7);
        }
    };

    public static final Marshaller fileMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiFile) value);
        }

        // File and socket bodies share one four-piece layout: start time, start CPU, the xtype
        // byte and the name. The name goes to StringMarshaller with no null wrapper.
        public ImmutableByteArray encode(PiFile value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = ByteMarshaller.marshall(value.xtype);
            ImmutableByteArray a3 = StringMarshaller.INSTANCE.marshall(value.name);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    public static final Marshaller socketMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiSocket) value);
        }

        // Same layout as fileMarshaller, so the profile type byte written before the body is what
        // separates a socket from a file.
        public ImmutableByteArray encode(PiSocket value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = ByteMarshaller.marshall(value.xtype);
            ImmutableByteArray a3 = StringMarshaller.INSTANCE.marshall(value.name);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    public static final Marshaller threadMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiThread) value);
        }

        // Thread body, five pieces: start time and CPU, the thread id as a shrank 64-bit value,
        // the name with no null wrapper, and a message that may be null.
        public ImmutableByteArray encode(PiThread value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = ShrankInt64Marshaller.marshall(value.tid);
            ImmutableByteArray a3 = StringMarshaller.INSTANCE.marshall(value.name);
            ImmutableByteArray a4 = NullableMarshaller.marshall(StringMarshaller.INSTANCE, value.message);
            return marshallByteArrayList(a0, a1, a2, a3, a4);
        }
    };

    public static final Marshaller methodParameterMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((PiMethodParameter) value);
        }

        // Parameter body, four pieces: start time and CPU, the key as a plain 32-bit int, then the
        // parameter text. methodReturnMarshaller uses the same layout.
        public ImmutableByteArray encode(PiMethodParameter value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = Int32Marshaller.marshall(value.key);
            ImmutableByteArray a3 = StringMarshaller.INSTANCE.marshall(value.param);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    public static final Marshaller methodReturnMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(final Object value) {
            return encode((PiMethodReturn) value);
        }

        // Same layout as methodParameterMarshaller, with the return text in place of the parameter
        // text.
        public ImmutableByteArray encode(PiMethodReturn value) {
            ImmutableByteArray a0 = marshallShrankInt64(value.stime);
            ImmutableByteArray a1 = marshallShrankInt64(value.scpu);
            ImmutableByteArray a2 = Int32Marshaller.marshall(value.key);
            ImmutableByteArray a3 = StringMarshaller.INSTANCE.marshall(value.ret);
            return marshallByteArrayList(a0, a1, a2, a3);
        }
    };

    /**
     * Writes the four floats as 32-bit pieces in argument order, a then b, c and d.
     */
    public static ImmutableByteArray encodeCpu(float a, float b, float c, float d) {
        ImmutableByteArray a0 = marshallFloat32(a);
        ImmutableByteArray a1 = marshallFloat32(b);
        ImmutableByteArray a2 = marshallFloat32(c);
        ImmutableByteArray a3 = marshallFloat32(d);
        return marshallByteArrayList(a0, a1, a2, a3);
    }

    /**
     * Wraps marshallString as a Marshaller object so that NullableMarshaller can use it for
     * DeployEvent.fileName.
     */
    public static final Marshaller stringMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((String) value);
        }

        public ImmutableByteArray encode(String value) {
            return marshallString(value);
        }
    };

    public static final Marshaller eventMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((DeployEvent) value);
        }

        // Deploy event, seven pieces: the full 64-bit key, start and end times, a nullable file
        // name, the file size and modification time, then the event type byte.
        public ImmutableByteArray encode(DeployEvent value) {
            ImmutableByteArray a0 = marshallInt64(value.key);
            ImmutableByteArray a1 = marshallShrankInt64(value.startTime);
            ImmutableByteArray a2 = marshallShrankInt64(value.endTime);
            ImmutableByteArray a3 = NullableMarshaller.marshall(stringMarshaller, value.fileName);
            ImmutableByteArray a4 = marshallShrankInt64(value.fileSize);
            ImmutableByteArray a5 = marshallShrankInt64(value.fileLastModified);
            ImmutableByteArray a6 = marshallByte(value.deployEventType);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6);
        }
    };

    public static final Marshaller resourceMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((DeployResource) value);
        }

        // Deploy resource, seven pieces. deployEventKey is written as a full 64-bit value, like
        // DeployEvent.key, followed by the name and contents (with no null wrapper) and the
        // remaining fields. The last piece is a byte array that may be null.
        public ImmutableByteArray encode(DeployResource value) {
            ImmutableByteArray a0 = marshallInt64(value.deployEventKey);
            ImmutableByteArray a1 = StringMarshaller.INSTANCE.marshall(value.resourceName);
            ImmutableByteArray a2 = StringMarshaller.INSTANCE.marshall(value.contents);
            ImmutableByteArray a3 = marshallShrankInt64(value.lastModified);
            ImmutableByteArray a4 = marshallByte(value.type);
            ImmutableByteArray a5 = marshallShrankInt64(value.size);
            ImmutableByteArray a6 = NullableMarshaller.marshall(binaryMarshaller, value.binaryResourceTypeOfClassOrNull);
            return marshallByteArrayList(a0, a1, a2, a3, a4, a5, a6);
        }
    };

    /**
     * Third byte array encoder with the same body as bytesMarshaller; it is used for the nullable
     * resource type bytes in resourceMarshaller.
     */
    public static final Marshaller binaryMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encodeBytes((byte[]) value);
        }

        public ImmutableByteArray encodeBytes(byte[] value) {
            return marshallBytes(value);
        }
    };

    public static final Marshaller codec = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((ThreadStackRecord) value);
        }

        // Collects the pieces in an ArrayList and then passes them to marshallByteArrayList as an
        // array. The result is six pieces, in the order they are added.
        public ImmutableByteArray encode(ThreadStackRecord value) {
            List<ImmutableByteArray> a = new ArrayList<ImmutableByteArray>();
            a.add(marshallInt64(value.time));
            a.add(marshallShrankInt32(value.threadId));
            // stackTrace is encoded as a list with ShrankInt32Marshaller.INSTANCE, so it must be
            // an Object array whose elements that marshaller accepts.
            a.add(marshallList(ShrankInt32Marshaller.INSTANCE, value.stackTrace));
            a.add(marshallByte((byte) value.state));
            a.add(marshallByte(value.kind));
            a.add(marshallShrankInt64(value.cpuTime));
            return marshallByteArrayList(a.toArray(new ImmutableByteArray[0]));
        }
    };

    public static final Marshaller serviceTagMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((ServiceTag) value);
        }

        // Service tag, three pieces: the name, the id as a shrank 32-bit value and the type byte.
        public ImmutableByteArray encode(ServiceTag value) {
            ImmutableByteArray a0 = marshallString(value.name);
            ImmutableByteArray a1 = marshallShrankInt32(value.id);
            ImmutableByteArray a2 = marshallByte((byte) value.type);
            return marshallByteArrayList(a0, a1, a2);
        }
    };

    /**
     * marshallList encodes each element with serviceTagMarshaller, so every element must be a
     * ServiceTag.
     */
    public static ImmutableByteArray encode(ServiceTag[] value) {
        return marshallList(serviceTagMarshaller, value);
    }

    // ==========================================
    // Marshall error detail
    // ==========================================
    public static ImmutableByteArray encode(short kind, int stackId, long stime, int ecode) {
        // The pieces are written in a different order from the parameters. stime and ecode come
        // first, and kind and stackId come last as one detail piece.
        ImmutableByteArray a0 = marshallShrankInt64(stime);
        ImmutableByteArray a1 = marshallShrankInt32(ecode);
        ImmutableByteArray a2 = marshallErrorDetail(kind, stackId);
        return marshallByteArrayList(a0, a1, a2);
    }

    /**
     * Passes kind and stackId unchanged to CommonRawDataMarshaller.marshallErrorDetail and returns
     * its result.
     */
    private static ImmutableByteArray marshallErrorDetail(short kind, int stackId) {
        return CommonRawDataMarshaller.marshallErrorDetail(kind, stackId);
    }

    public static final Marshaller nameValueMarshaller = new Marshaller() {
        public ImmutableByteArray marshall(Object value) {
            return encode((NameValue) value);
        }

        // Name and value are written as two pieces, the name string first, then the 64-bit value.
        public ImmutableByteArray encode(NameValue value) {
            ImmutableByteArray a0 = marshallString(value.name);
            ImmutableByteArray a1 = marshallInt64(value.value);
            return marshallByteArrayList(a0, a1);
        }
    };

    /**
     * marshallList encodes each element with nameValueMarshaller, so every element must be a
     * NameValue.
     */
    public static ImmutableByteArray marshallNameValues(NameValue[] value) {
        return marshallList(nameValueMarshaller, value);
    }

    // ==========================================
    // Marshall any list
    // ==========================================
    private static ImmutableByteArray marshallList(Marshaller marshaller, final Object[] values) {
        // Wraps the array as an ImmutableListUsingArray and encodes it with an
        // ImmutableListMarshaller built around the element marshaller, so every element goes
        // through that marshaller. Callers must pass the marshaller that matches the element type,
        // or its cast throws.
        return ImmutableListMarshaller.wrap(marshaller).marshall(ImmutableListUsingArray.wrap(values));
    }
}
