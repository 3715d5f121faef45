/*
 * Holds the agent's configuration defaults as public static final fields, each named after its
 * setting and set to its default value. String sets are created empty and then filled by static
 * blocks placed right after them. Static initializers run in textual order, so each set exists
 * before its block adds to it. One later block adds to auto_profile_ignore_package, a set this
 * class gets from AgentBaseConfigValueDef. The last field, names, is built by
 * FieldNameObjectMap.toMap from this class once every field above it has its value.
 */
package aries.config;

import aries.Product;
import aries.base.config.AgentBaseConfigValueDef;
import aries.base.util.BaseConfigureUtils;
import aries.util.FieldNameObjectMap;
import aries.util.StringSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclass of AgentBaseConfigValueDef. Java initializes the superclass before this class, so
 * inherited static members already exist when this class's initializers run. Those members, such
 * as the set filled by the static block near the end, are reachable here by simple name.
 */
public class AgentConfigValueDef extends AgentBaseConfigValueDef {
	/**
	 * Private and empty, so no other class can create an instance; all settings are static and are
	 * read through the class itself.
	 */
	private AgentConfigValueDef() {
	}

	/**
	 * Created empty and, like naming_context_class and ignore_url, not filled by any static block
	 * in this class. The final keyword fixes only the reference, so the set's contents can still
	 * change.
	 */
	public final static StringSet _exclude_agent_thread = new StringSet();

	public final static boolean _use_context_class_loader_for_thread = false;

	public final static boolean _use_fast_pointcut_for_performance = false;
	public final static boolean _use_profile_stack_for_file = false;
	public final static long _timeout_redefine = 0;
	public final static boolean _debug_agent_text = false;

	public final static boolean _debug_profile = false;

	/**
	 * Entries include the leading dot, as in .class. resource_modification_check_file_extension
	 * further down lists extensions without a dot, so a new entry must follow the form of the set
	 * it joins.
	 */
	public final static StringSet ignore_profile_for_file_extension = new StringSet();
	static {
		ignore_profile_for_file_extension.put(".class");
	}
	public final static String hostname = "";

	public final static String adapter_http_service = "";
	public final static String adapter_service = "";
	public final static String adapter_externalcall = "";
	public final static String adapter_guid = "";
	public final static String adapter_method = "";
	public final static String adapter_service_name = "";
	public final static String adapter_user = "";
	public final static String adapter_custom_method = "";
	public final static boolean dump_mode = false;
	public final static boolean dump_class_all = false;
	public final static String[] dump_class = {};
	public final static int max_hooked_method_count = 100000;
	public final static int max_number_of_method = 30000;
	public final static boolean enable_reserved_connection_pointcut = true;
	public final static String[] db_session_sql = {};

	public final static boolean enable_sql_pointcut = true;
	public final static boolean enable_reserved_sql_pointcut = true;
	public final static boolean enable_reserved_context_pointcut = true;
	public final static boolean debug_vendor_wrapper = false;

	/**
	 * Holds fully qualified JDBC driver and connection pool class names, added one by one in the
	 * block that follows. The set already exists when that block runs because its declaration
	 * comes first in the class.
	 */
	public final static StringSet jdbc_vendor_wrapper_supers = new StringSet();
	static {
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.OracleConnection");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.LogicalConnection");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.PhysicalConnection");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.OracleStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.OracleCallableStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.OraclePreparedStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.OracleResultSetImpl");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T4CConnection");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T4CPreparedStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T4CCallableStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T4CStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T2CConnection");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T2CPreparedStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T2CCallableStatement");
		jdbc_vendor_wrapper_supers.put("oracle.jdbc.driver.T2CStatement");
		jdbc_vendor_wrapper_supers.put("org.apache.derby.client.net.NetResultSet");
		jdbc_vendor_wrapper_supers.put("org.apache.derby.client.am.ResultSet");
		jdbc_vendor_wrapper_supers.put("org.jboss.jca.adapters.jdbc.WrappedConnection");
		jdbc_vendor_wrapper_supers.put("org.jboss.jca.adapters.jdbc.WrappedStatement");
		jdbc_vendor_wrapper_supers.put("org.jboss.jca.adapters.jdbc.WrappedPreparedStatement");
		jdbc_vendor_wrapper_supers.put("org.jboss.jca.adapters.jdbc.WrappedCallableStatement");
		jdbc_vendor_wrapper_supers.put("org.jboss.jca.adapters.jdbc.WrappedResultSet");
		// A nested class is written in binary form, with $ between the outer and inner class
		// names, which is the same form Class.getName returns. The dotted source form would be a
		// different string.
		jdbc_vendor_wrapper_supers.put("org.apache.tomcat.dbcp.dbcp.PoolingDataSource$PoolGuardConnectionWrapper");
		jdbc_vendor_wrapper_supers.put("org.apache.tomcat.dbcp.dbcp.DelegatingConnection");
		jdbc_vendor_wrapper_supers.put("org.apache.tomcat.dbcp.dbcp.DelegatingStatement");
		jdbc_vendor_wrapper_supers.put("org.apache.tomcat.dbcp.dbcp.DelegatingPreparedStatement");
		jdbc_vendor_wrapper_supers.put("org.apache.tomcat.dbcp.dbcp.DelegatingResultSet");
	}
	public final static String vendor_wrapper_test_sql = "";
	public final static boolean enable_jdbc_vendor_wrapper = false;
	public final static boolean enable_jdbc_wrapper = false;
	public final static boolean enable_jdbc_bootstrap_wrapper_factory = false;
	public final static boolean enable_wrapper_statement = true;
	public final static boolean enable_wrapper_preparedstatement = true;
	public final static boolean enable_wrapper_callablestatement = true;
	public final static boolean enable_wrapper_resultset = true;
	public final static boolean enable_wrapper_connection = true;

	public final static boolean enable_connection_trace = true;

	public final static boolean enable_statement_trace = true;

	public final static boolean enable_preparedstatement_trace = true;

	public final static boolean enable_callablestatement_trace = true;

	public final static boolean enable_resultset_trace = true;

	public final static boolean auto_connection_close = false;
	public final static boolean auto_statement_close = false;
	public final static boolean auto_preparedstatement_close = false;
	public final static boolean auto_callablestatement_close = false;
	public final static boolean auto_resultset_close = false;
	public final static boolean check_connection_unclosed = true;
	public final static boolean check_statement_unclosed = true;
	public final static boolean check_preparedstatement_unclosed = true;
	public final static boolean check_callablestatement_unclosed = true;
	public final static boolean check_resultset_unclosed = true;
	public final static boolean enable_connection_url_trace = false;
	public final static StringSet naming_context_class = new StringSet();

	public final static boolean verbose_class = false;

	/**
	 * The product 1024 * 1024 is a constant expression, folded at compile time to 1,048,576. The
	 * field therefore stays a compile-time constant, just like the plain literals around it.
	 */
	public final static int bci_class_max_size = 1024 * 1024;

	public final static int bci_method_min_size = 0;

	public final static int bci_method_max_size = 48000;

	public final static String[] non_public_class = {};
	public final static String[] non_public_member = {};
	public final static int recursive_call_max_count = 50000;

	public final static String topology_http_header_key = "X-J_HTTP_TUID_";

	public final static int profile_max_size = 1000;
	public final static boolean enable_thread_kill_with_socket_close = false;

	public final static int max_number_of_text = 20000;
	public final static int max_number_of_sql = 10000;
	public final static int max_number_of_stack = 30000;

	public final static boolean enable_parse_sql = true;
	public final static boolean enable_parse_sql_tablename = false;

	public final static boolean enable_parse_sql_with_key = false;
	public final static boolean use_callablestatement_parameter_name = false;
	public final static int max_size_to_parameter = 1000;
	public final static int min_sql_time_to_collect_parameter = 0;
	public final static int min_sql_time_to_collect = 0;
	public final static int min_sql_fetch_time_to_collect = 0;
	public final static boolean enable_connection_fullstack_trace = false;
	public final static boolean enable_statement_fullstack_trace = false;
	public final static boolean enable_resultset_fullstack_trace = false;

	public final static boolean enable_connection_leak_trace = true;
	public final static boolean enable_statement_leak_trace = false;
	public final static boolean enable_resultset_leak_trace = false;
	public final static boolean each_send_for_leak_object = false;
	/**
	 * Entries are stored exactly as written, so case variants are separate entries. Both .gif and
	 * .GIF are added, while .css, .js, .zip, .txt, .swf and .ico appear only in lower case. Adding
	 * a suffix means adding each case form that should be listed.
	 */
	public final static StringSet ignore_url_postfix = new StringSet();
	static {
		ignore_url_postfix.put(".gif");
		ignore_url_postfix.put(".GIF");
		ignore_url_postfix.put(".jpg");
		ignore_url_postfix.put(".JPG");
		ignore_url_postfix.put(".zip");
		ignore_url_postfix.put(".html");
		ignore_url_postfix.put(".HTML");
		ignore_url_postfix.put(".txt");
		ignore_url_postfix.put(".css");
		ignore_url_postfix.put(".js");
		ignore_url_postfix.put(".swf");
		ignore_url_postfix.put(".htc");
		ignore_url_postfix.put(".HTC");
		ignore_url_postfix.put(".png");
		ignore_url_postfix.put(".PNG");
		ignore_url_postfix.put(".ico");
		ignore_url_postfix.put(".bmp");
		ignore_url_postfix.put(".BMP");
		ignore_url_postfix.put(".eot");
		ignore_url_postfix.put(".EOT");
		ignore_url_postfix.put(".woff");
		ignore_url_postfix.put(".WOFF");

	}
	public final static StringSet ignore_url = new StringSet();
	public final static String[] ignore_url_prefix = {};
	public final static String replace_url_regex = "";

	/**
	 * 
	 * <p>
	 * 요청 헤더에서 Remote Address를 찾음. 구분자는 ","만 사용하도록 가정하고 검색한다.
	 * </p>
	 * ["","",""]
	 * 
	 * 1단계 : for remote_address_header_key, String header=req.getHeader(key) 2단계*
	 * : if(StringUtil.isNotEmpty(header)) header parsing verticalMark(",")
	 */
	public final static String[] remote_address_header_key = {};
	public final static int remote_address_header_key_idx = 0;
	/**
	 * Typed as a String rather than a char, so the field can hold a delimiter longer than one
	 * character.
	 */
	public final static String remote_address_header_key_delimiter = ",";

	public final static String[] url_additional_request_keys = {};
	public final static boolean using_remote_address_for_wmonid = false;

	/**
	 * <p>
	 * wmonid cookie의 domain.
	 * </p>
	 * ex) .shop.example
	 */
	public final static String wmonid_cookie_domain = "";

	public final static boolean enable_trace_http_user_agent = true;

	public final static String request_set_character_encoding = "";
	public final static String response_set_character_encoding = "";

	/**
	 * <p>
	 * ignore url 걸어놓고 decoding, parsing을 타지 않게 . 이 설정을 해야 불필요한 wmonid 채비설정을 안함.
	 * </p>
	 * ex) if_product/jsp/first/default/
	 */
	public final static String[] ignore_url_post_request_parsing_prefix = {};

	/**
	 * <p>
	 * post방식인데 parsing을 하고 싶은 url. ex) else if_service/default/coupon/
	 * </p>
	 */
	public final static String[] http_post_request_tracking_list = {};

	/**
	 * <p>
	 * sql traing이 필요 없는 service . 성능을 위해서 최대한 짧게
	 * </p>
	 */
	public final static String[] ignore_sql_trace_service = {};

	public final static int limit_number_of_active_service = -1;

	/**
	 * A raw List, so its elements are typed as Object. CopyOnWriteArrayList copies its backing
	 * array on every write, so threads can iterate without locking while another thread adds or
	 * removes entries. Each such write costs a full copy. The list starts empty, and final fixes
	 * only the reference, not the contents; low_priority_url_for_plc_group below is built the same
	 * way.
	 */
	public final static List high_priority_url_for_plc_group = new CopyOnWriteArrayList();

	public final static List low_priority_url_for_plc_group = new CopyOnWriteArrayList();

	public final static int request_reject_type = 0;

	public final static String request_reject_redirect_url = "/error.html";

	public final static String request_reject_message = "Workload is so high. Please, try again later!";

	public final static boolean enable_multi_tier_trace = true;
	public final static String guid_http_header_key = "_J_GUID_";
	public final static boolean enable_guid_from_txid = false;
	public final static boolean enable_guid_from_rmi = false;
	public final static boolean profile_http_header_all = false;
	public final static String[] profile_http_header = {};

	public final static boolean profile_http_parameter_names = false;
	public final static String[] profile_http_parameter = {};
	public final static int profile_http_value_length = 40;
	public final static boolean enable_db2_additional_trace = false;
	public final static String service_naming_by_http_header = "";
	public final static String[] append_service_naming_by_http_header = {};

	public final static boolean use_service_naming_by_query_string = false;
	public final static String user_by_http_header = "";
	public final static String userid_by_http_session = "";
	public final static boolean enable_method_exception_event = false;
	public final static boolean enable_sql_exception_event = true;
	public final static boolean enable_externalcall_exception_event = true;
	public final static boolean ignore_http_io_exception = false;
	public final static int sql_profile_bind_param_length = 50;
	public final static String[] ignore_profile_sql = {};

	public final static boolean enable_jdbc_trace_parent = false;

	/**
	 * UTF-8 is a charset name that every Java platform is required to support.
	 * sql_parameter_encoding on the next line uses the same default.
	 */
	public final static String sql_query_encoding = "UTF-8";
	public final static String sql_parameter_encoding = "UTF-8";

	public final static boolean enable_non_servlet_thread_jdbc_trace = false;
	public final static int sql_fetch_warning_count = 10000;
	public final static int dump_active_service_max_age = 0;
	public final static int dump_snapshoot_interval = 500;
	public final static int dump_trigger_interval = 5000;

	public final static int dump_active_service_over_count = 3;

	public final static int dump_active_service = 100;

	public final static long dump_active_service_elapsed_time = 0;

	public final static String[] static_collection_dump_target = {};

	public final static boolean enable_heap_monitoring = false;
	public final static boolean profile_method_cpu = false;
	public final static boolean profile_db_cpu = true;
	public final static boolean profile_externalcall_cpu = true;
	public final static String[] profile_method_stack_class = {};

	/* method level */
	public final static String[] profile_custom_class = {};
	public final static String[] profile_custom_super = {};
	public final static String[] profile_custom_interface = {};
	public final static String[] profile_custom_pattern = {};
	public final static String[] profile_custom_access = {};
	public final static String[] profile_custom_ignore_class = {};
	public final static String[] profile_custom_ignore_super = {};
	public final static String[] profile_custom_ignore_interface = {};
	public final static String[] profile_custom_ignore_pattern = {};

	/**
	 * The profile_method_ lists follow the same layout as the profile_custom_ lists above. Include
	 * lists come first, by class, super, interface, pattern and access, followed by ignore lists
	 * by class, super, interface and pattern. The profile_service_, profile_externalcall_ and
	 * service_append_naming_ groups repeat this layout further down. The externalcall group also
	 * has a type list, and the service and naming groups add name or plain param and return lists.
	 */
	public final static String[] profile_method_class = {};
	public final static String[] profile_method_super = {};
	public final static String[] profile_method_interface = {};
	public final static String[] profile_method_pattern = {};
	public final static String[] profile_method_access = {};
	public final static String[] profile_method_ignore_class = {};
	public final static String[] profile_method_ignore_super = {};
	public final static String[] profile_method_ignore_interface = {};
	public final static String[] profile_method_ignore_pattern = {};

	public final static String[] profile_method_param = {};

	public final static boolean profile_method_param_extract_array = false;
	public final static String[] profile_method_return = {};
	public final static boolean profile_method_return_extract_array = false;
	public final static int profile_method_parameter_value_length = 80;
	public final static int profile_method_return_value_length = 80;
	public final static boolean lazy_profile = false;
	public final static int lazy_profile_time = 0;
	public final static boolean lazy_profile_initialized = false;
	public final static boolean lazy_trace_thread = true;

	/* service level */
	public final static boolean enable_reserved_service = true;

	public final static boolean send_transaction_in_application_thread = false;

	public final static String[] application_start_point = {};

	public final static char profile_service_ntype = 'F';

	public final static boolean profile_service_name_use_first_execute = false;
	public final static String[] profile_service_name_param = {};
	public final static String[] profile_service_name_return = {};
	public final static String[] profile_service_class = {};
	public final static String[] profile_service_super = {};
	public final static String[] profile_service_interface = {};
	public final static String[] profile_service_pattern = {};
	public final static String[] profile_service_access = {};
	public final static String[] profile_service_ignore_class = {};
	public final static String[] profile_service_ignore_super = {};
	public final static String[] profile_service_ignore_interface = {};
	public final static String[] profile_service_ignore_pattern = {};

	/* sql level */
	public final static String[] profile_sql_statement = {};
	public final static String[] profile_sql_preparedstatement = {};
	public final static String[] profile_sql_callablestatement = {};
	public final static String[] profile_sql_resultset = {};

	/* externalcall level */
	public final static boolean enable_reserved_externalcall = true;
	public final static char profile_externalcall_ntype = 'F';

	public final static String[] profile_externalcall_name_param = {};
	public final static String[] profile_externalcall_name_return = {};
	public final static String[] profile_externalcall_class = {};
	public final static String[] profile_externalcall_super = {};
	public final static String[] profile_externalcall_interface = {};
	public final static String[] profile_externalcall_pattern = {};
	public final static String[] profile_externalcall_access = {};
	public final static String[] profile_externalcall_type = {};
	public final static String[] profile_externalcall_ignore_class = {};
	public final static String[] profile_externalcall_ignore_super = {};
	public final static String[] profile_externalcall_ignore_interface = {};
	public final static String[] profile_externalcall_ignore_pattern = {};

	/* service naming */
	public final static char service_append_naming_ntype = 'F';

	public final static boolean service_append_naming_use_first_execute = false;
	public final static String[] service_append_naming_param = {};
	public final static String[] service_append_naming_return = {};
	public final static String[] service_append_naming_class = {};
	public final static String[] service_append_naming_super = {};
	public final static String[] service_append_naming_interface = {};
	public final static String[] service_append_naming_pattern = {};
	public final static String[] service_append_naming_access = {};
	public final static String[] service_append_naming_ignore_class = {};
	public final static String[] service_append_naming_ignore_super = {};
	public final static String[] service_append_naming_ignore_interface = {};
	public final static String[] service_append_naming_ignore_pattern = {};

	/* service_guid */
	public final static String[] service_guid_param = {};
	public final static String[] service_guid_return = {};
	/**
	 * A zero-length array, like the many empty String[] defaults here, has no element to
	 * overwrite. Non-empty defaults such as service_guid_urlconnection and
	 * resource_modification_check_file_extension differ: final fixes only the array reference, so
	 * code holding either array can still replace its elements.
	 */
	public final static byte[] service_guid_raw = {};
	/**
	 * The single default entry is a class name and a method, separated by a space. The class is
	 * the JDK's HttpURLConnection implementation in the sun.net package. connect()V is in JVM
	 * method descriptor form: the empty parentheses mean no parameters, and V means a void return.
	 */
	public final static String[] service_guid_urlconnection = { "sun.net.www.protocol.http.HttpURLConnection connect()V" };

	/* service_user */
	public final static String[] service_user_param = {};
	public final static String[] service_user_return = {};
	public final static byte[] service_user_raw = {};

	// transaction client IP.
	public final static String[] transaction_client_ip_parameter = {};
	public final static String[] transaction_client_ip_return = {};

	/* db connection collection */
	public final static String[] db_connection_count = {};
	public final static String[] db_connection_get = {};
	public final static String[] db_connection_close = {};
	public final static boolean debug_connection_open = false;

	/* profile ignore connection */
	public final static boolean profile_ignore_connection = false;

	/* rollback uncommited close */
	public final static boolean rollback_uncommited_close = false;
	public final static boolean ignore_rollback_uncommited_error = false;

	// ClientTime
	public final static String clienttime_proxy_url = "COLLECT_FRONT_END_PERFORMANCE.jsp";

	public final static String[] clienttime_url_patterns = {};

	// packages excluded from automatic profiling
	static {
		auto_profile_ignore_package.put("java.net.SocketInputStream");
		auto_profile_ignore_package.put("java.net.SocketOutputStream");
		auto_profile_ignore_package.put("oracle.jdbc.driver");
		auto_profile_ignore_package.put("com.ibm.db2");
		auto_profile_ignore_package.put("com.mongodb");
		auto_profile_ignore_package.put("com.mysql.jdbc");
		auto_profile_ignore_package.put("com.microsoft.sqlserver.jdbc");
		auto_profile_ignore_package.put("com.sybase.jdbc");
		auto_profile_ignore_package.put("cubrid.jdbc.driver");
		auto_profile_ignore_package.put("org.mariadb.jdbc");
		auto_profile_ignore_package.put("org.hsqldb.jdbc");
		auto_profile_ignore_package.put("org.apache.derby");
		auto_profile_ignore_package.put("org.postgresql.jdbc");
		auto_profile_ignore_package.put("net.sourceforge.jtds.jdbc");
	}

	/* jmx options */
	public final static String datasource_jmx_server = "";
	public final static String jmx_user = "";
	public final static String jmx_password = "";
	public final static String jmx_host = "";
	public final static String jmx_ip = "127.0.0.1";
	public final static String jmx_port = "";
	public final static String jmx_server_name_for_jeus = "";
	public final static long wait_initial_time_for_jmx_server = 60000;
	public final static boolean statistics_enabled_for_jboss = true;
	public final static boolean enable_recursive_call_stacktrace = false;
	public final static int recursive_call_stacktrace_size = 100;
	public final static boolean enable_http_only_for_wmonid_cookie = false;

	/**
	 * wmonid쿠키에 secure html tag를 삽입한다. 보안 상 이슈가 있는 사이트의 경우 ssl 페이지에서만
	 * wmonid쿠키를 생성하여 보안 상의 이슈를 해소한다. 해당 설정은 secure tag값을 결정하기 위해 사용한다.
	 */
	public final static boolean enable_secure_for_wmonid_cookie = false;

	/**
	 * wmonid 쿠키의 만료 날짜를 지정한다. expire_date_for_wmonid_cookie 설정 값에는 만료 날자를
	 * 지정하지 않고 기간을 일로 지정한다. default : 365 means 365 day
	 */
	public final static int expire_date_for_wmonid_cookie = 365;
	public final static boolean enable_sherpa_oracle = false;

	public final static boolean _use_module_for_sherpa = false;
	public final static boolean enable_jmx_for_system_resource = true;
	public final static boolean use_physical_cpu = false;
	public final static boolean enable_long_running_thread_auto_kill = false;
	public final static long long_running_thread_auto_kill_timeout = 0;
	public final static boolean enable_cpu_consuming_thread_auto_kill = false;
	public final static long cpu_consuming_thread_auto_kill_threshold = 0;
	public final static int mongodb_collect_object_base_elapsed_time = 0;
	public final static int mongodb_collect_object_base_length = 50;

	public final static boolean enable_auto_stack_trace = true;

	public final static long auto_stack_trace_threshold = 8000;

	public final static long auto_stack_trace_interval = 1000;

	public final static int auto_stack_trace_collect_count = 100;

	public final static boolean enable_deploy_event_trace = true;

	public final static boolean enable_deploy_resource_trace = true;

	/**
	 * Unlike most fields here, this one calls methods, so it is not a compile-time constant and
	 * gets its value only while the class initializes. The file name is a dot, then the
	 * lower-cased Product.NAME, then a suffix. For a name of Demo it is .demo-deploy-cache, which
	 * is then passed to BaseConfigureUtils.getAgentPath.
	 */
	public final static String deploy_trace_cache_file = BaseConfigureUtils.getAgentPath("." + Product.NAME.toLowerCase() + "-deploy-cache");

	/* resource modification check */
	public final static boolean enable_resource_modification_directory_unit_trace = true;
	public final static long resource_modification_directory_check_interval = 60000;
	public final static String[] resource_modification_check_directory = {};
	public final static String[] resource_modification_check_exclude_directory = {};
	/**
	 * Listed without leading dots, unlike ignore_profile_for_file_extension, and all in lower
	 * case; there are seven extensions in all.
	 */
	public final static String[] resource_modification_check_file_extension = { "class", "jar", "jsp", "xml", "js", "war", "java" };
	public final static String[] not_stored_modification_check_directory = {};
	public final static int resource_modification_check_directory_depth_limit = 10;
	/**
	 * Built the same way as deploy_trace_cache_file but with a different suffix. For a product
	 * name of Demo, the argument is .demo-directory-modification-cache.
	 */
	public final static String resource_modification_check_directory_cache_file = BaseConfigureUtils
			.getAgentPath("." + Product.NAME.toLowerCase() + "-directory-modification-cache");
	public final static boolean enable_resource_modification_directory_by_hotdeploy = false;

	public final static boolean trace_file_system = true;

	/* repetitive call observation */
	public final static boolean enable_repetitive_call_observation = false;
	public final static int repetitive_call_limit_count = 30;

	public final static int repetitive_call_check_second_time = 30;

	public final static String[] repetitive_call_allowed_ip_address = {};

	public final static String[] repetitive_call_blocked_ip_address = {};

	public final static int repetitive_call_reject_type = 1;

	public final static boolean repetitive_call_check_only_transaction_without_wmonid = false;

	public final static String repetitive_call_reject_message = "";

	public final static String repetitive_call_reject_redirect_url = "";

	/* front-end measure */
	public final static String front_end_measure_origin_sender = "*";

	/* method sampling */
	public final static boolean enable_method_sampling = false;
	public final static String method_sampling_thread_name_filter = "";
	public final static String[] method_sampling_class_prefix = {};
	public final static long method_sampling_period = 100;

	/**
	 * The only field here that is not final, and the last one declared. Static initializers run in
	 * textual order, so when toMap receives this class every field above already holds its value.
	 * If this line moved higher, toMap would run while later non-constant fields were still null
	 * or not yet filled. Those fields include the string sets, arrays, lists and the two cache
	 * paths. Compile-time constant fields are set before any initializer runs, so where this line
	 * sits does not affect them.
	 */
	public static FieldNameObjectMap names = FieldNameObjectMap.toMap(AgentConfigValueDef.class, false, true);

}
