/*
 * Names the fields of an instance record as string constants. Each value equals its field name
 * except licenseStatus, whose value is license_status.
 */
package aries.metric;

import aries.util.FieldNameVector;

/** Predefined fields for instance.  */
public class InstanceFieldNames {
    public static final String sid = "sid";
    public static final String oid = "oid";
    public static final String instId = "instId";
    public static final String shortName = "shortName";
    public static final String longName = "longName";
    public static final String status = "status";
    public static final String licenseStatus = "license_status";
    public static final String lastLiveTime = "lastLiveTime";
    public static final String lastDeadTime = "lastDeadTime";
    public static final String sessionCount = "sessionCount";
    public static final String languageType = "languageType";
    public static final String monitor = "monitor";
    public static final String ip = "ip";
    public static final String connectedVersion = "connectedVersion";
    public static final String confFilePath = "confFilePath";
    public static final String jmxConnectionStatus = "jmxConnectionStatus";
    public static final String hostName = "hostName";
    public static final String usingInstanceNameFromAgent = "usingInstanceNameFromAgent";
    /**
     * Built once when the class initializes, by passing this class to FieldNameVector.toMap. It is
     * not final, so other code can replace the shared value.
     */
    public static FieldNameVector fieldNames = FieldNameVector.toMap(InstanceFieldNames.class);

}
