package aries.config;

/**
 * Keys the data server does not set and the dot-config file does not keep: the agent's identity, its files and
 * switches only the config file sets (trace_collection and trace_throwable are still kept, see ConfigSaver).
 */
public class AgentConfigIgnoreDef {

	public static final AgentConfigDef.Names names = new AgentConfigDef.Names(new String[] {
			"server_address", "server_port", "domain_id", "inst_id", "inst_id_array", "inst_id_array_position",
			"inst_name", "agent_id", "agent_name", "hostname", "enable", "debug_mode", "encoding",
			"log_dir", "log_encoding", "log_rotation", "log_max_age", "log_level",
			"dump_dir", "service_dump_dir", "startup", "lazy_profile_initialized",
			"deploy_trace_cache_file", "resource_modification_check_directory_cache_file",
			"trace_file", "trace_socket", "trace_thread", "trace_oom", "trace_collection", "trace_throwable" });

	private AgentConfigIgnoreDef() {
	}
}
