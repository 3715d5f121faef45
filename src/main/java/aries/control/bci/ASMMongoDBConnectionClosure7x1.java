/*
 * Builds the instruction list that reports a wrapped connection's allocation: it reads the
 * connection description from this, keeps it in a supplied local, and calls
 * ProfileMongoDBConnection.wrappedConnectionAllocate with this, the server address and a field
 * value or null.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDBConnection;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;

/**
 * Keeps the local, field and owning injection so that each call to create builds a fresh list from
 * the same inputs.
 */
class ASMMongoDBConnectionClosure7x1 implements InstructionFactory {
    final LocalVariableNode local;
    final FieldNode field;
    final ASMMongoDBConnectionClosure7 injection;

    ASMMongoDBConnectionClosure7x1(ASMMongoDBConnectionClosure7 injection, LocalVariableNode local, FieldNode field) {
        this.injection = injection;
        this.local = local;
        this.field = field;
    }
    
    @Override
    public InsnList create() {
        
        InsnList insnList = new InsnList();
        
        insnList.add(ASMUtil.createALOAD(0));
        // getDescription is invoked on the class named by injection.extraName.
        insnList.add(ASMUtil.createINVOKEVIRTUAL(injection.extraName, "getDescription", "()Lcom/mongodb/connection/ConnectionDescription;"));
        insnList.add(ASMUtil.createASTORE(local));
        
        // Pushes this, the stored description's server address, then the field value or null,
        // matching the three-Object void descriptor, so the stack ends unchanged.
        insnList.add(ASMUtil.createALOAD(0));
        insnList.add(ASMUtil.createALOAD(local.index));
        insnList.add(ASMUtil.createINVOKEVIRTUAL("com.mongodb.connection.ConnectionDescription", "getServerAddress", "()Lcom/mongodb/ServerAddress;"));
        if (field != null) {
            insnList.add(ASMUtil.createALOAD(0));
            insnList.add(ASMUtil.createGETFIELD(injection.classWrapper, field));
        } else {
            insnList.add(ASMUtil.createACONST_NULL());
        }
        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "wrappedConnectionAllocate",
                "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V"));
        
        return insnList;
    }
}
