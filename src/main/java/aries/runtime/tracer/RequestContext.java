/*
 * Mutable holder for one servlet request and response, plus a sequence number and an ActiveObject,
 * exposed through RequestContextView. The request and response come from the constructor. The
 * other two are set later and stay 0 and null until then.
 */
package aries.runtime.tracer;

import aries.base.Parameter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestContext implements RequestContextView {
    public int sequenceNumber;
    public ActiveObject activeObject;
    public HttpServletRequest request;
    public HttpServletResponse response;

    public RequestContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public ActiveObject getActiveObject() {
        return activeObject;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Not backed by any field here. Callers reaching it through the view get
     * UnsupportedOperationException, as they do from getParameter.
     */
    @Override
    public String getServiceName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Parameter getParameter() {
        throw new UnsupportedOperationException();
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setActiveObject(ActiveObject activeObject) {
        this.activeObject = activeObject;
    }
}
