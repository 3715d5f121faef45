package aries.base;

/**
 * Priority of data queued for the data server: essential data is never dropped, losable data may be.
 */
public final class AgentSendPriority {

	public static final AgentSendPriority ESSENTIAL_HIGH = new AgentSendPriority("ESSENTIAL_HIGH");
	public static final AgentSendPriority ESSENTIAL_LOW = new AgentSendPriority("ESSENTIAL_LOW");
	public static final AgentSendPriority LOSABLE_HIGH = new AgentSendPriority("LOSABLE_HIGH");
	public static final AgentSendPriority LOSABLE_LOW = new AgentSendPriority("LOSABLE_LOW");

	private final String name;

	private AgentSendPriority(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
