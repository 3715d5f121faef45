/*
 * Adds, before every return of a target method, a static hook call that receives the value of an
 * instance field obtained through ASMUtil.ensureField. The field name and the hook's owner, name
 * and descriptor come from the BCI_TYPE given to the Builder. buildLoadAndClose builds a new list
 * on every create call, so no instruction nodes are shared between insertion points.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;

public class ASMCloseJDBC extends AbstractPatch implements Patch {

    /**
     * Despite the upper-case names, these are per-instance values copied from the Builder, not
     * constants.
     */
    private final String ASPECT_CLASS_NAME;
    private final String ASPECT_CLASS_START_METHOD;
    private final String ASPECT_CLASS_START_METHOD_DESC;
    private final String JDBC_FIELD_NAME;

    @Override
    public boolean patch(ClassWrapper classNode, MethodWrapper mItem) {
        if (!ASMUtil.checkTargetAndStaticWithInner(mItem.method)) {
            return false;
        }
        final FieldNode jdbcFieldNode = ASMUtil.ensureField(classNode, JDBC_FIELD_NAME);
        LabelNode labelNode = new LabelNode();
        InsnList insnList = mItem.method.instructions;
        ASMUtil.insertBefore(insnList, labelNode);
        ASMUtil.insertBeforeAllReturnInstrument(insnList, new InstructionFactory() {
            @Override
            public InsnList create() {
                return buildLoadAndClose(classNode, jdbcFieldNode);
            }
        });
        return true;
    }

    public ASMCloseJDBC(Builder builder) {
        this.ASPECT_CLASS_NAME = builder.ownerClass;
        this.ASPECT_CLASS_START_METHOD = builder.hookMethod;
        this.ASPECT_CLASS_START_METHOD_DESC = builder.hookDesc;
        this.JDBC_FIELD_NAME = builder.fieldName;
    }

    private InsnList buildLoadAndClose(ClassWrapper classNode, FieldNode jdbcFieldNode) {
        InsnList insnList = new InsnList();
        // Local slot 0 is the object whose field GETFIELD reads, and the hook descriptor must
        // accept that field's type as its argument.
        insnList.add(ASMUtil.createALOAD(0));
        insnList.add(ASMUtil.createGETFIELD(classNode, jdbcFieldNode));
        insnList.add(ASMUtil.createINVOKESTATIC(ASPECT_CLASS_NAME, ASPECT_CLASS_START_METHOD, ASPECT_CLASS_START_METHOD_DESC));
        return insnList;
    }

    public static class Builder implements IBuilder {
        private String ownerClass;
        private String hookMethod;
        private String hookDesc;
        private String fieldName;

        public Builder(BCI_TYPE classType) {
            this.ownerClass = classType.getClassName();
            this.hookMethod = classType.getInsertStart();
            this.hookDesc = classType.getInsertStartSignature();
            this.fieldName = classType.getInsertFieldName();
        }

        public ASMCloseJDBC build() {
          return new ASMCloseJDBC(this);
        }
    }
}
