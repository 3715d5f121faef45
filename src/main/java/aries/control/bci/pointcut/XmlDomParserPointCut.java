/*
 * Patches methods matched by a DocumentBuilder/parse rule, but only while the trace_xml_parser
 * setting is true. refresh stores a new rule table in the inherited methodMatcher field. perform
 * asks the inherited getSelector for a MethodFilter for the class, and a null selector means the
 * class is skipped. The PatchExecutor callback then patches a method only if it passes both the
 * name-based hook check and the selector. A successful patch is logged under code I002 with the
 * class name.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class XmlDomParserPointCut extends AbstractPointCut implements IPointCut {

    /**
     * The class name is in dotted form and is paired with the method name "parse" in
     * createParseTargets.
     */
    private static final String documentBuilderClassName = "javax.xml.parsers.DocumentBuilder";

    private PointCutFilter dummyFilter;
    private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.XML_DOM_PARSER);

    public XmlDomParserPointCut() {
        this.dummyFilter = new DummyFilter();
        refresh();
    }

    @Override
    public void refresh() {
        // Builds a new one-rule table on each refresh rather than editing the previous one.
        this.methodMatcher = createParseTargets();
        this.dummyFilter.refresh();
    }

    @Override
    public PointCutFilter filter() {
        return dummyFilter;
    }

    @Override
    public boolean isTarget(final String className) {
        return true;
    }

    @Override
    public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper cw) {
        if (!ConfigCache.getBoolean("trace_xml_parser")) return false;
        if (!filter().allow(cw)) return false;
        MethodFilter selector = getSelector(cw);
        // The null check runs first, so patchWithSelector never receives a null selector. Either
        // failure returns false and skips the log line.
        if (null == selector || !patchWithSelector(cw, selector)) return false;
        Logger.info("I002", "RT Class redefine " + cw.getClassName());
        return true;
    }

    private boolean patchWithSelector(final ClassWrapper cw, MethodFilter selector) {
        return patchExecutor.patch(cw, selector, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper methodWrapper, ClassWrapper cw, MethodFilter methodFilter) {
                // isHookableByName sees only the class name and the method, while isMethodOk
                // checks the method against the selector passed to patch.
                return MethodFilter2.isHookableByName(cw.getClassName(), methodWrapper) && ASMPointCutUtil.isMethodOk(methodWrapper, methodFilter);
            }

            @Override
            public boolean patch(MethodWrapper methodWrapper, Patch pointcut, ClassWrapper cw) {
                // Passes the method wrapper, so the patch applies to this selected method rather
                // than to the whole class.
                return pointcut.patch(cw, methodWrapper);
            }
        });
    }

    private RuleTable createParseTargets() {
        // Returns a fresh table holding one rule: DocumentBuilder with method name parse.
        RuleTable targets = new RuleTable();
        targets.addRule(documentBuilderClassName, "parse");
        return targets;
    }
}
