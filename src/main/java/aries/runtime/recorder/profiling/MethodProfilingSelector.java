/*
 * Turns recorded stack frames into method profiling targets. fillStackTrace and toFrames convert
 * thread snapshots into StackFrame lists. chooseTargets picks frames whose accumulated time
 * reaches the configured threshold, records them in the auto_profile_method_class config set and
 * asks ModuleManager to redefine the new ones. chosenMethods keeps the selection order so
 * trimHistory can release entries once the configured maximum is reached. Frames from the first
 * servlet entry class outward, and ignored signatures, are never chosen.
 */
package aries.runtime.recorder.profiling;

import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.rule.ClassRedefineUtil;
import aries.runtime.tracer.ActiveObject;
import aries.util.ObjectLinkedList;
import aries.util.StringSet;

import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MethodProfilingSelector implements Runnable
{
    public static final MethodProfilingSelector INSTANCE = new MethodProfilingSelector();
    /**
     * selectMethods adds to this history with addFirst and trimHistory takes from it with
     * removeLast, so trimming works from the end opposite the newest choices.
     */
    private final ObjectLinkedList chosenMethods = new ObjectLinkedList();
    /**
     * These servlet and JSP base classes mark where application code begins; every stack walk here
     * and in the sampler stops at the first frame from one of them.
     */
    private final List servletClasses = Arrays.asList(new String[] {
        "javax.servlet.http.HttpServlet",
        "allaire.jrun.jsp.HttpJSPServlet",
        "jrun.jsp.runtime.HttpJSPServlet",
        "com.caucho.jsp.JavaPage",
        "weblogic.servlet.jsp.JspBase",
        "com.evermind.server.http.JSPServlet",
        "org.apache.jasper.servlet.JspServlet"
    });
    
    /**
     * Snapshot frames come innermost first, and the walk keeps that order. It drops repeats of the
     * same class and method, as from recursion, and drops ignored signatures. Every frame gets the
     * same starting time: zero from the sampler, or the transaction's whole age from
     * detectSlowTransaction, where frames can pass the threshold on that single snapshot.
     */
    protected void fillStackTrace(ActiveObject o, ThreadInfo threadInfo, long elapsed) {
        o.stackTrace = new LinkedList();
        for (StackTraceElement ste : threadInfo.getStackTrace()) {
            if (servletClasses.contains(ste.getClassName())) {
                break;
            }

            StackFrame sf = new StackFrame(ste.getClassName(), ste.getMethodName());
            sf.addElapsed(elapsed);
            
            if (!o.stackTrace.contains(sf)) {
                if (!isIgnored(sf.toString())) {
                    o.stackTrace.add(sf);
                }
            }
        }
    }

    /**
     * Signatures have the form "class method". A config entry containing a space counts as a full
     * signature and must match exactly; any other entry is a prefix, so "org.example" ignores
     * "org.example.Dao find" and also "org.exampleX.Y m". When no entry matches, ClassRedefineUtil
     * decides.
     */
    protected boolean isIgnored(String sf) {
        for (Enumeration es = ConfigCache.getStringSet("auto_profile_ignore_package").elements(); es.hasMoreElements();) {
            String ignorePackage = (String)es.nextElement();
            if (ignorePackage.contains(" ")) { // method signature
                if (sf.equals(ignorePackage)) {
                    return true;
                }
            } else {
                if (sf.startsWith(ignorePackage)) {
                    return true;
                }
            }
        }
        
        return ClassRedefineUtil.isIgnoredClass(sf, false);
    }

    /**
     * Returns true only when at least one new signature was chosen and a redefine was requested. A
     * missing config set starts empty, and the updated set is stored back as strings on every
     * call.
     */
    protected boolean chooseTargets(ActiveObject o) {
        StringSet chosenMethodSS = ConfigCache.getStringSet("auto_profile_method_class");
        if (chosenMethodSS == null) {
            chosenMethodSS = new StringSet();
        }
        List controlledMethodSignatures = selectMethods(o, chosenMethodSS);

        ConfigCache.put("auto_profile_method_class", chosenMethodSS.toStrings());
        
        if (!controlledMethodSignatures.isEmpty()) { // selected
            redefine(controlledMethodSignatures);
            return true;
        } else {
            return false;
        }
    }

    private void redefine(List controlledMethodSignatures) {
        ModuleManager.redefine(
                ModuleManager.getControlModule(), 
                controlledMethodSignatures,
                11);
    }

    /**
     * Frames are examined in list order, and the walk stops at a servlet entry class. A frame
     * qualifies when it is not ignored, not already in the set, and its accumulated time is at
     * least auto_profile_method_elapsed_time; with a 1000 ms threshold and 100 ms samples, that
     * takes about ten samples. History is trimmed before each addition, so the signature being
     * added is never the one trimmed.
     */
    private List selectMethods(ActiveObject o, StringSet chosenMethodSS) {
        if (o.stackTrace == null) {
            return new ArrayList();
        }

        // Signatures starting with one of these configured patterns stay in the config set when
        // trimHistory drops them from the history.
        String[] methodPatterns = ConfigCache.getValues("profile_method_class");
        List controlledMethodSignatures = new ArrayList();
        for (Iterator it = o.stackTrace.iterator(); it.hasNext();) {
            StackFrame sf = (StackFrame) it.next();
            String signature = sf.toString();
            
            if (servletClasses.contains(sf.className)) {
                break;
            }
            
            if (isIgnored(signature)) {
                continue;
            }
            
            if (chosenMethodSS.contains(signature)) {
                continue; // already controlled
            }

            if (sf.elapsed >= ConfigCache.getInt("auto_profile_method_elapsed_time")) {
                trimHistory(chosenMethodSS, methodPatterns);
                controlledMethodSignatures.add(signature);
                chosenMethodSS.put(signature);
                chosenMethods.addFirst(signature);
                Logger.debug("I031", new StringBuilder().append("Choose method profile target=").append(sf.describe(true)).toString());
            }
        }
        
        return controlledMethodSignatures;
    }

    /**
     * Acts only when the history size reaches the maximum, which defaults to 10000. The trim count
     * is the overshoot, raised to 10 when smaller unless the history holds 20 or fewer entries.
     * With max 10000 and 10000 entries, 10 are dropped; with max 15 and 15 entries, none are; with
     * max 10000 and 10030 entries, 30 are. Each dropped signature leaves the history but stays in
     * the config set if it matches a profile_method_class pattern.
     */
    private void trimHistory(StringSet chosenMethodSS, String[] methodPatterns) {
        int chosenMethodCount = chosenMethods.size();
        int maxMethodCount = ConfigCache.getInt("auto_profile_method_class_max_count", 10000);
        if (chosenMethodCount >= maxMethodCount) {
            int trimCount = chosenMethodCount - maxMethodCount;
            if (trimCount >= 10 || chosenMethodCount <= 20) {
                ;
            } else {
                trimCount = 10; // minumum trim size
            }
            
            Logger.debug("I031", new StringBuilder().append("Restore method profile due to over limited auto_profile_method_class_max_count. max=").append(maxMethodCount).append(", current=").append(chosenMethodCount).toString());
            for (int i = 0; i < trimCount; i++) {
                String old = (String)chosenMethods.removeLast();
                
                boolean defaultPattern = false;
                for (String pattern : methodPatterns) {
                    if (old.startsWith(pattern)) {
                        defaultPattern = true;
                        break;
                    }
                }
                
                if (!defaultPattern) {
                    chosenMethodSS.remove(old);
                    Logger.debug("I031", old);
                }
            }
        }
    }

    public void run() {
        if (!ConfigCache.getBoolean("enable_auto_profile")) {
            return;
        }
        
    }

    List toFrames(StackTraceElement[] stackTrace, long elapsed) {
        List sl = new LinkedList();
        
        for (StackTraceElement s : stackTrace) {
            StackFrame sf = new StackFrame(s.getClassName(), s.getMethodName());
            sf.addElapsed(elapsed);
            sl.add(sf);
        }
        
        return sl;
    }
    
    boolean isServletClass(String className) {
        return servletClasses.contains(className);
    }
}
