package aries.config;

/**
 * Keys whose new value takes effect only after the application restarts: they are read when classes are woven or
 * the modules start.
 */
public class AgentConfigRestartDef {

	public static final AgentConfigDef.Names names = new AgentConfigDef.Names(new String[] {
			"enable_jdbc_wrapper", "enable_jdbc_vendor_wrapper", "enable_jdbc_bootstrap_wrapper_factory",
			"jdbc_vendor_wrapper_supers", "enable_socket_wrapper", "enable_sql_pointcut",
			"enable_reserved_sql_pointcut", "enable_reserved_connection_pointcut", "enable_reserved_context_pointcut",
			"naming_context_class", "db_connection_get", "db_connection_close", "db_connection_count",
			"profile_sql_statement", "profile_sql_preparedstatement", "profile_sql_callablestatement",
			"profile_sql_resultset" });

	private AgentConfigRestartDef() {
	}
}
