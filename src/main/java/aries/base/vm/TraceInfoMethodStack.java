package aries.base.vm;

/** A method whose calling stack is asked for (profile_method_stack_class). */
public class TraceInfoMethodStack {
	public StackTraceElement[] stack;
	public boolean newStack;
	private final String name;

	public TraceInfoMethodStack(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
