/*
 * Times DOM and SAX parses as PiMessage entries on the active object when trace_xml_parser is on.
 * Each start method pushes a message labelled with the parser kind and a description of the input,
 * and returns it as a handle. The caller hands that handle to the matching end method, which
 * measures the elapsed time and pops the entry. A null handle, from tracing being off, no active
 * object or a failed push, makes the end call do nothing.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileXMLParser;
import aries.lang.profile.PiData;
import aries.lang.profile.PiMessage;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.File;
import java.io.InputStream;

public class XmlParserHook implements IProfileXMLParser {
    ActiveObjectMeter meter;

    public XmlParserHook() {
        meter = ActiveObjectMeter.getInstance();
    }

    @Override
    public Object domParserStart(Object parser, Object input) {
        if(ConfigCache.getBoolean("trace_xml_parser"))
            return pushParserMessage(domLabel, input);
        else
            return null;
    }

    @Override
    public void domParserEnd(Object parser, Object xmlParserMessage, Throwable e) {
        if(xmlParserMessage != null){
            if(!ConfigCache.getBoolean("trace_xml_parser"))
                return;
            ActiveObject activeObject = meter.get();
            if (activeObject != null)
                endParserMessage(activeObject, xmlParserMessage);
        }
    }

    @Override
    public Object saxParserStart(Object parser, Object input) {
        if(ConfigCache.getBoolean("trace_xml_parser"))
            return pushParserMessage(saxLabel, input);
        else
            return null;
    }

    @Override
    public void saxParserEnd(Object parser, Object xmlParserMessage, Throwable e) {
        if(xmlParserMessage != null){
            if(!ConfigCache.getBoolean("trace_xml_parser"))
                return;
            ActiveObject activeObject = meter.get();
            if (activeObject != null)
                endParserMessage(activeObject, xmlParserMessage);
        }
    }

    private Object pushParserMessage(String label, Object input) {
        try{
            ActiveObject activeObject = meter.get();
            if(activeObject == null)
                return null;
            PiMessage xmlmessage = new PiMessage();
            xmlmessage.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
            // A File gives its absolute path, as in "XML_DOM_PARSING /tmp/a.xml". Inputs of other
            // types are described as null and format as "XML_SAX_PARSING null".
            xmlmessage.message = String.format("%s %s", label, describeInput(input));
            activeObject.pushProfile(xmlmessage);
            return xmlmessage;
        }catch (Exception e){
            // Errors are reported on the active object and give a null handle instead of breaking
            // the parse.
            ActiveObjectErrorRaiser.whenOccurThrowable(e);
            return null;
        }
    }

    private void endParserMessage(ActiveObject activeObject, Object xmlParserMessage) {
        PiMessage xmlmessage = (PiMessage)xmlParserMessage;
        // Uses the same offset base as stime, so a parse started at 300 and ended at 340 gives
        // time 40.
        xmlmessage.time = ProfileUtil.calculateStartTime(activeObject.startTime) - xmlmessage.stime;
        // Pops the entry that pushParserMessage pushed; the handle must come from a start call.
        activeObject.popProfile((PiData)xmlParserMessage);
    }

    private String describeInput(Object input) {
        String fileName = null;

        // Only File, String and InputStream are recognised; a String input is used as given.
        if (input instanceof File)
            fileName = ((File)input).getAbsolutePath();
        else if (input instanceof String)
            fileName = (String)input;
        else if (input instanceof InputStream)
            fileName = "InputStream";

        return fileName;
    }

    private static final String saxLabel = "XML_SAX_PARSING";
    private static final String domLabel = "XML_DOM_PARSING";
}
