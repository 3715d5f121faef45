/*
 * Instruments how JDBC connections are obtained and closed. perform first checks the filter. For
 * DataSource classes it patches only the getConnection overloads. For other classes it applies the
 * inherited connectionGet and connectionClose rules, each through a PatchExecutor tied to its own
 * BCI type. When any patch succeeds and the boot class agent is enabled, it also starts
 * BootClassPointCut's one-time boot class instrumentation.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.control.IPointCut;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.filter.ConnectionFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.SystemProperty;

public class ConnectionPointCut extends AbstractConnectionPointCut implements IPointCut {
    /**
     * The get executor serves both the DataSource path and the rule-based get path. The close
     * executor serves only the close path.
     */
    private PatchExecutor getConnectionExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.GET_CONNECTION);
    private PatchExecutor closeConnectionExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.CLOSE_CONNECTION);

    public ConnectionPointCut() {
        refresh();
    }

    @Override
    public boolean perform(ClassLoader loader, Class clazz, byte[] source, ClassWrapper cw) {
        if (!filter().allow(cw)) {
            return false;
        }
        boolean result = false;
        // A DataSource class takes only the DataSource path. Any other class is checked for both
        // the get and the close rule. Because of the |=, the close patch runs even when the get
        // patch has already succeeded, and the result is true if either one patched.
        if (ConnectionFilter.isADataSource(cw.getClassName())) {
            result = this.patchDataSource(cw);
        } else {
            MethodFilter m = connectionGet.getRule(cw.getClassName());
            // Patching requires both a configured rule for the class and a pass from
            // ConnectionFilter's name check.
            if( m != null && ConnectionFilter.isAGetClass(cw.getClassName())) {
                result = this.patchGetConnection(cw, m);
            }

            m = this.connectionClose.getRule(cw.getClassName());
            if(m != null && ConnectionFilter.isACloseClass(cw.getClassName())) {
                result |= this.patchCloseConnection(cw, m);
            }
        }

        // Boot class instrumentation starts only after a connection class has actually been
        // patched.
        if(result && SystemProperty.isBootClassAgent){
            BootClassPointCut.trigger();
        }
        return result;
    }

    private boolean patchDataSource(ClassWrapper cw) {
        // The filter is null here, so which methods get patched is decided only by the name and
        // signature check in condition.
        return this.getConnectionExecutor.patch(cw, null, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter filter) {
                if ("getConnection".equals(mw.method.name) && MethodFilter2.isHookableByName(cw.getClassName(), mw)) {
                    String sign = HookingUtil.makeSimpleMethodInfo(mw.method);
                    // Only the no-argument and (String,String) overloads qualify. For example,
                    // getConnection(Properties) would return false.
                    if ("getConnection()".equals(sign) || "getConnection(String,String)".equals(sign)) {
                        Logger.info("I001", "[BCI ConnectionPointCut] JDBC DataSource(Type3) getConnection = " + cw.getClassName() + "." + mw.getNameWithDescription());
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
                return patch.patch(mw);
            }
        });
    }

    private boolean patchGetConnection(ClassWrapper cw, MethodFilter filter) {
        return this.getConnectionExecutor.patch(cw, filter, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter filter) {
                return MethodFilter2.isHookableByName(cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, filter);
            }

            @Override
            public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
                return patch.patch(mw);
            }
        });
    }

    private boolean patchCloseConnection(ClassWrapper cw, MethodFilter filter) {
        return this.closeConnectionExecutor.patch(cw, filter, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter filter) {
                return MethodFilter2.isHookableByName(cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, filter);
            }

            @Override
            public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
                return patch.patch(mw);
            }
        });
    }
}
