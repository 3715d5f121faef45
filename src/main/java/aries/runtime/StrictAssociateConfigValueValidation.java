/*
 * Answers feature checks where a setting counts only when the settings it depends on are also on.
 * Most JDBC checks require enableSqlTrace from the base class. The statement and result set trace
 * flags also need enable_jdbc_wrapper, the vendor wrapper flags need enable_jdbc_vendor_wrapper,
 * and connection URL tracing needs either wrapper. Apart from ignoreProfileSql, each method reads
 * ConfigCache on every call, so answers follow configuration changes. It also reads JMX connection
 * values, recursive call limits, and the PLC and ignored URL postfix settings.
 */
package aries.runtime;

import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.util.StringUtils;

public class StrictAssociateConfigValueValidation extends StrictAssociateBaseConfigValueValidation {

    /**
     * The separator passed to getStringTokenSet when splitting ignore_url_postfix.
     */
    private static final String TOKEN_SEPARATOR = ", ";

    private StrictAssociateConfigValueValidation(){

    }

    /**
     * True only when enableSqlTrace and enable_jdbc_vendor_wrapper both hold; the vendor statement
     * and result set checks build on this.
     */
    public static boolean isJdbcVendorWrapper(){
        return enableSqlTrace() && ConfigCache.getBoolean("enable_jdbc_vendor_wrapper");
    }

    private static boolean isJdbcWrapper(){
        return enableSqlTrace() && ConfigCache.getBoolean("enable_jdbc_wrapper");
    }

    /**
     * With SQL trace off both wrappers are false, so anything built on this is off whatever its
     * own flag says.
     */
    private static boolean isAnyJdbcWrapper(){
        return isJdbcVendorWrapper() || isJdbcWrapper();
    }

    public static boolean isTraceForConnectionUrl(){
        return isAnyJdbcWrapper() && ConfigCache.getBoolean("enable_connection_url_trace");
    }

    public static boolean enableNonServletThreadJdbcTrace(){
        return enableSqlTrace() && ConfigCache.getBoolean("enable_non_servlet_thread_jdbc_trace");
    }

    public static boolean isDebugConnectionOpen(){
        return enableSqlTrace() && ConfigCache.getBoolean("debug_connection_open");
    }

    public static boolean isRollbackUncommitedClose(){
        return enableSqlTrace() && ConfigCache.getBoolean("rollback_uncommited_close");
    }

    public static boolean isIgnoreRollbackUncommitedError(){
        return enableSqlTrace() && ConfigCache.getBoolean("ignore_rollback_uncommited_error");
    }

    public static boolean isProfileIgnoreConnection(){
        return enableSqlTrace() && ConfigCache.getBoolean("profile_ignore_connection");
    }

    public static boolean isVendorWrapperStatement(){
        return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_statement");
    }
    public static boolean isVendorWrapperPreparedStatement(){
        return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_preparedstatement");
    }
    public static boolean isVendorWrapperCallableStatement(){
        return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_callablestatement");
    }
    public static boolean isVendorWrapperResultSet(){
        return isJdbcVendorWrapper() && ConfigCache.getBoolean("enable_wrapper_resultset");
    }

    /**
     * Unlike its neighbours, this depends on nothing but its own flag.
     */
    public static boolean isTraceForConnection(){
        return ConfigCache.getBoolean("enable_connection_trace");
    }

    /**
     * Needs isJdbcWrapper; the vendor wrapper alone does not satisfy it.
     */
    public static boolean isTraceForStatement(){
        return isJdbcWrapper() && ConfigCache.getBoolean("enable_statement_trace");
    }

    public static boolean isTraceForPreparedStatement(){
        return isJdbcWrapper() && ConfigCache.getBoolean("enable_preparedstatement_trace");
    }

    public static boolean isTraceForCallableStatement(){
        return isJdbcWrapper() && ConfigCache.getBoolean("enable_callablestatement_trace");
    }

    public static boolean isTraceForResultSet(){
        return isJdbcWrapper() && ConfigCache.getBoolean("enable_resultset_trace");
    }

    /**
     * The auto-close and unclosed checks need only enableSqlTrace, not a wrapper.
     */
    public static boolean autoCloseForConnection(){
        return enableSqlTrace() && ConfigCache.getBoolean("auto_connection_close");
    }

    public static boolean autoCloseForStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("auto_statement_close");
    }

    public static boolean autoCloseForPreparedStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("auto_preparedstatement_close");
    }

    public static boolean autoCloseForCallableStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("auto_callablestatement_close");
    }

    public static boolean autoCloseForResultSet(){
        return enableSqlTrace() && ConfigCache.getBoolean("auto_resultset_close");
    }

    public static boolean checkUnclosedConnection(){
        return enableSqlTrace() && ConfigCache.getBoolean("check_connection_unclosed");
    }

    public static boolean checkUnclosedStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("check_statement_unclosed");
    }

    public static boolean checkUnclosedPreparedStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("check_preparedstatement_unclosed");
    }

    public static boolean checkUnclosedCallableStatement(){
        return enableSqlTrace() && ConfigCache.getBoolean("check_callablestatement_unclosed");
    }

    public static boolean checkUnclosedResultSet(){
        return enableSqlTrace() && ConfigCache.getBoolean("check_resultset_unclosed");
    }

    /**
     * Matches only if sqlKey was made the same way HashUtil.hash made the ignore_profile_sql
     * entries; it uses the set from the last load.
     */
    public static boolean ignoreProfileSql(int sqlKey){
        return AgentConfigLoader.getInstance().getIgnoreProfileSqls().contains(sqlKey);
    }

    public static boolean isJdbcTraceParent(){
        return ConfigCache.getBoolean("enable_jdbc_trace_parent");
    }

    public static String getDatasourceJmxServer() {
        return ConfigCache.getValue("datasource_jmx_server");
    }

    public static String getJmxUser() {
        return ConfigCache.getValue("jmx_user");
    }

    public static String getJmxPassword() {
        return ConfigCache.getValue("jmx_password");
    }

    public static String getJmxHost() {
        final String jmxHost = ConfigCache.getValue("jmx_host");
        // jmx_host wins when StringUtils.isNotNone accepts it; otherwise jmx_ip is returned.
        return StringUtils.isNotNone(jmxHost)? jmxHost : ConfigCache.getValue("jmx_ip");
    }

    public static String getJmxPort() {
        return ConfigCache.getValue("jmx_port");
    }

    public static String getJmxServerNameForJeus(){
        return ConfigCache.getValue("jmx_server_name_for_jeus");
    }

    public static boolean statisticsEnabledForJboss() {
        return ConfigCache.getBoolean("statistics_enabled_for_jboss");
    }

    public static int getRecursiveCallMaxCount() {
        return ConfigCache.getInt("recursive_call_max_count");
    }

    public static boolean enableRecursiveCallStackTrace() {
        return ConfigCache.getBoolean("enable_recursive_call_stacktrace");
    }

    public static int getRecursiveCallStackTraceSize() {
        return ConfigCache.getInt("recursive_call_stacktrace_size");
    }

    /**
     * On when limit_number_of_active_service is 0 or more, or when either priority group list from
     * the last load has entries. For example, -1 with both lists empty gives false, while 0 gives
     * true.
     */
    public static boolean enablePLC(){
        return ConfigCache.getInt("limit_number_of_active_service") >= 0 || !RuntimeSettings.lowPriorityUrlGroups.isEmpty() || !RuntimeSettings.highPriorityUrlGroups.isEmpty();
    }

    public static boolean ignoreUrlPostfix(){
        // True when the token set has at least one entry.
        return !ConfigCache.getStringTokenSet("ignore_url_postfix", TOKEN_SEPARATOR).isEmpty();
    }

    public static boolean containsIgnoreUrlPostfix(String url){
        // Fetches the same token set on each call and asks whether it contains url.
        return ConfigCache.getStringTokenSet("ignore_url_postfix", TOKEN_SEPARATOR).contains(url);
    }
}
