/*
 * A RequestContextView for a service run outside a servlet request. It holds a name, parameters, a
 * sequence number and an ActiveObject, and its request and response accessors throw
 * UnsupportedOperationException.
 */
package aries.runtime.tracer;

import aries.base.Parameter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandaloneServiceContext implements RequestContextView {
	private String name;
	private Parameter parameter;
	public int statusCode;
	public ActiveObject activeObject;

	public StandaloneServiceContext(String name, Parameter para) {
		this.name = name;
		this.parameter = para;
	}

	@Override
	public String getServiceName() {
		return name;
	}

	@Override
	public Parameter getParameter() {
		return parameter;
	}

	@Override
	public HttpServletRequest getRequest() {
		throw new UnsupportedOperationException();
	}

	@Override
	public HttpServletResponse getResponse() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The sequence number is kept in the statusCode field, which getSequenceNumber returns.
	 */
	@Override
	public void setSequenceNumber(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public void setActiveObject(ActiveObject ac) {
		this.activeObject = ac;
	}
	
	@Override
	public int getSequenceNumber() {
		return statusCode;
	}

	@Override
	public ActiveObject getActiveObject() {
		return activeObject;
	}



}
