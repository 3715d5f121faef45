package aries.base;

/**
 * The view of a Parameter that the adapters get.
 */
public class ParameterWrapper {

	private final Parameter parameter;

	public ParameterWrapper(Parameter parameter) {
		this.parameter = parameter;
	}

	public Object get(int index) {
		return parameter.get(index);
	}

	public String getParameterOrder() {
		return parameter.getParamOrder();
	}

	public Parameter getParameter() {
		return parameter;
	}
}
