/*
 * Interface for reading a request's sequence number, ActiveObject, servlet request and response,
 * service name and Parameter, with setters for the first two.
 */
package aries.runtime.tracer;

import aries.base.Parameter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestContextView {
    int getSequenceNumber();

    void setSequenceNumber(int sequenceNumber);

    ActiveObject getActiveObject();

    void setActiveObject(ActiveObject activeObject);

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    String getServiceName();

    Parameter getParameter();
}
