/*
 * Names the fields of transaction metric records as string constants whose values match their
 * field names. They cover service name and timing, client and HTTP details, SQL and external-call
 * identifiers and counts, then a second group of database, error, stack, CPU, capture time and SQL
 * parameter fields.
 */
package aries.metric;

import aries.util.FieldNameVector;

public class MetricFieldNames {
    public static final String serviceName = "serviceName";
    public static final String elapsed = "elapsed";
    public static final String browser = "browser";
    public static final String ipaddr = "ipaddr";
    public static final String httpMethod = "httpMethod";
    public static final String httpQuery = "httpQuery";
    public static final String login = "login";
    public static final String dbSessionId = "dbSessionId";
    public static final String sqlHash = "sqlHash";
    public static final String sqlCurTime = "sqlCurTime";
    public static final String externalCallType = "externalCallType";
    public static final String externalCallHash = "externalCallHash";
    public static final String externalCallCurTime = "externalCallCurTime";
    public static final String guid = "guid";
    public static final String txid = "txid";
    public static final String sqlCount = "sqlCount";
    public static final String sqlTime = "sqlTime";
    public static final String externalCallCount = "externalCallCount";
    public static final String externalCallTime = "externalCallTime";
    public static final String fetchCount = "fetchCount";

    /**
     * Second group of names, declared the same way as the first; only the blank line above sets
     * them apart.
     */
    public static final String dbc = "dbc";
    public static final String errorCode = "errorCode";
    public static final String stack = "stack";
    public static final String cpuTime = "cpuTime";
    public static final String threadSuspended = "threadSuspended";
    public static final String agentStartTime = "agentStartTime";
    public static final String sqlInlineParameters = "sqlInlineParameters";
    public static final String sqlBoundParameters = "sqlBoundParameters";
    public static final String sqlParam1 = "sqlParam1";
    public static final String sqlParam2 = "sqlParam2";
    public static final String captureTime = "captureTime";
    public static final String sql = "sql";

    /**
     * Built once when the class initializes, by passing this class to FieldNameVector.toMap. It is
     * not final, so any code can reassign the shared vector.
     */
    public static FieldNameVector fieldNames = FieldNameVector.toMap(MetricFieldNames.class);
}
