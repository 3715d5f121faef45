/*
 * Links an OSB message flow to the active transaction through reflective calls on the message
 * variable array and the message context. start propagates the GUID stored under the configured
 * guid_http_header_key variable, and start and end both add a profile line built from the service
 * reference, node, pipeline, stage, operation and fault. That line may rename the transaction's
 * service, and a present fault variable raises error 1001. Every failure is caught and recorded as
 * a profile entry instead of propagating.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileOSB;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

import java.lang.reflect.Method;

public class OSBProfiler implements IProfileOSB {
	private static ActiveObjectMeter meter = ActiveObjectMeter.getInstance();
	/* (non-Javadoc)
	 * @see aries.base.profile.IProfileOSB#start(java.lang.Object, java.lang.Object)
	 */
	public void start(Object requestMessage, Object messageJavaArray) {
		try {
			ActiveObject tx = meter.get();
			if(tx ==null || requestMessage ==null || messageJavaArray == null) return;
			
			
			
			Method getValue = messageJavaArray.getClass().getMethod("getVariableValue", String.class);
			Method setValue = messageJavaArray.getClass().getMethod("setVariableValue", String.class, Object.class);
				
			// An absent GUID variable gets the transaction's GUID written in, while a present one
			// replaces the transaction's GUID and is logged as received.
			Object o = getValue.invoke(messageJavaArray, ConfigCache.getValue("guid_http_header_key"));
			if (o==null) {
				setValue.invoke(messageJavaArray, ConfigCache.getValue("guid_http_header_key"), tx.guid);
			} else {
				tx.guid = o.toString();
				ProfileUtil.addProfile(tx, "RECV GUID=" + tx.guid);
			}
			
			addServiceProfile(messageJavaArray, requestMessage, getValue, "ESB:S:", tx);

		} catch (Throwable t) {
			ProfileUtil.addProfile(t.toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see aries.base.profile.IProfileOSB#end(java.lang.Object, java.lang.Object)
	 */
	public void end(Object messageContext, Object messageJavaArray) {
		try {
			ActiveObject tx = meter.get();
			if(tx ==null || messageContext ==null || messageJavaArray == null) return;
			
			Method getValue = messageJavaArray.getClass().getMethod("getVariableValue", String.class);
			
			addServiceProfile(messageJavaArray, messageContext, getValue, "ALSB:E:", tx);
		} catch (Throwable t) {
			ProfileUtil.addProfile(t.toString());
		}
	}
	
	
	private void addServiceProfile(Object messageJavaArray, Object messageContext, Method getValue, String prefix, ActiveObject tx) {
		Object fault = invokeWithArg(messageJavaArray, getValue, "fault");
		Object requestForServiceCallout = invokeWithArg(messageJavaArray, getValue, "operation");
		
		Object nodeName = invokeGetter(messageContext, "getNodeName");
		Object pipelineName = invokeGetter(messageContext, "getPipelineName");
		Object stageName  = invokeGetter(messageContext, "getStageName");
		
		// Concatenating with "" turns a failed or missing getter into the text "null".
		String serviceName = "" + invokeGetter(messageContext, "getServiceRef");
		
		// Renamed names start with "SOA:" or "SOB:", so this check stops renaming after the first
		// time. It also skips any service name that already starts with "SO", and a null name is
		// never renamed.
		if(tx.serviceName!=null && !tx.serviceName.startsWith("SO")){
			tx.serviceName = getOSBServiceName(serviceName.toString(),tx.serviceName);
			tx.serviceHash = HashUtil.hash(tx.serviceName);
		}
		
		StringBuilder sb = new StringBuilder(prefix);
        sb.append(serviceName);
        if(nodeName != null ){
            sb.append(" ,node=").append(nodeName);
        }
        if(pipelineName != null ){
            sb.append(" ,pipe=").append(pipelineName);
        }
        if(stageName != null ){
            sb.append(" ,stage=").append(stageName);
        }
        if(requestForServiceCallout != null){
            sb.append(" ,operation=").append(requestForServiceCallout);
        }
        if(fault!=null) sb.append(" ,fault=true");
	
		ProfileUtil.addProfile(tx, sb.toString());
		
		// The fault's text is passed to ActiveObjectErrorRaiser under code 1001.
		if(fault!=null) ActiveObjectErrorRaiser.raise(tx , (short)1001, fault.toString(), false);
	}


	/**
	 * Keeps the text after the first space of the trimmed reference. Example: "ProxyService
	 * Foo/Bar" gives "SOB:Foo/Bar" when the old name contains "Message", otherwise "SOA:Foo/Bar".
	 * A reference without a space is used whole.
	 */
	private String getOSBServiceName(String refer, String old) {
		refer = refer.trim();
		
		int index = refer.indexOf(" ");
	
		if (old != null && old.contains("Message")) {
			return "SOB:"+ (index>0 ? refer.substring(index+1) : refer);
		} else {
			return "SOA:"+ (index>0 ? refer.substring(index+1) : refer);
		}
	}
	
	/**
	 * Any error returns null, so a missing variable simply drops its part of the profile line.
	 */
	private Object invokeWithArg(Object o, Method m, String arg) {
		try {
			return m.invoke(o, arg);
		} catch (Throwable t) {
			return null;
		}
	}
	/**
	 * Looks up only public methods through getMethod, and any failure returns null.
	 */
	private Object invokeGetter(Object o, String methodName) {
		if (o == null) return null;
		try {
			Method m = o.getClass().getMethod(methodName);
			return m.invoke(o);
		} catch (Throwable t) {
			return null;
		}
	}
}
