/*
 * Injects bytecode into chosen MongoDB driver classes so that connection, JMX and database events
 * are reported to static methods of ProfileMongoDBConnection. patch picks a strategy from the
 * exact class name and returns false for any other class. Each strategy names a primary and a
 * secondary method through InjectionMongoDBConnection, or through a helper class built with this
 * object for the wrapped connections. InjectionMongoDBConnection.patch walks the class's methods
 * and hands each match to instrumentEntry or instrumentExit, which build instruction lists in
 * InstructionFactory callbacks given to ASMUtil.insertBeforeAllReturnInstrument. The builder's
 * fieldName names the instance field that internal connections use to carry the profiler's value
 * from constructor to close.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDBConnection;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

/**
 * Capture Lifecycle of MongoDB DBPort
 */
public class ASMMongoDBConnection extends AbstractPatch {
    /**
     * Copied from the builder; names the field ensured on internal connection classes and is the
     * prefix of the local variable name used by the legacy JMX patch.
     */
    String fieldName;
    
    private ASMMongoDBConnection(Builder builder) {
        this.fieldName = builder.fieldName;
    }

    /**
     * Collects only the field name; the BCI_TYPE argument is accepted but not stored.
     */
    public static class Builder implements IBuilder {

        String fieldName;
        
        public Builder(String fieldName, BCI_TYPE type) {
            this.fieldName = fieldName;
        }
        
        @Override
        public ASMMongoDBConnection build() {
            return new ASMMongoDBConnection(this);
        }
        
    }
    
    /**
     * The name tests below are exact string matches against fully qualified, dot-separated class
     * names, so nested classes appear with a dollar sign.
     */
    public boolean isLegacyInternalConnection(String name) {
        return name.equals("com.mongodb.DBPort");
    }
    
    public boolean isLegacyWrappedConnection(String name) {
        return name.equals("com.mongodb.DBTCPConnector$MyPort");
    }
    
    public boolean isWrappedConnection(String name) {
        return name.equals("com.mongodb.connection.DefaultConnectionPool$PooledConnection");
    }
    
    /**
     * Accepts either of two package locations for the legacy JMX server class.
     */
    public boolean isMongoDBJMXMBeanServerLegacy(String name) {
        return name.equals("com.mongodb.util.management.jmx.JMXMBeanServer") ||
                name.equals("com.mongodb.management.jmx.JMXMBeanServer");
    }
    
    public boolean isMongoDBJMXMBeanServer(String name) {
        return name.equals("com.mongodb.internal.management.jmx.JMXMBeanServer");
    }
    
    /**
     * Chooses the instrumentation for the given class by its name.
     */
    @Override
    public boolean patch(ClassWrapper classWrapper) {
        String className = classWrapper.getClassName();
        // Both names get the constructor and close lifecycle patch; dispatch is by exact equality,
        // so a subclass or a driver class with another name falls through to false.
        if (className.equals("com.mongodb.connection.InternalStreamConnection") || className.equals("com.mongodb.DBPort")) {
            return patchInternalConnection(classWrapper);
        } else if (isLegacyWrappedConnection(className)) {
            return patchLegacyWrappedConnection(classWrapper, className);
        } else if (isWrappedConnection(className)) {
            return patchPooledWrappedConnection(classWrapper, className);
        }
        return false;
    }
    
    /**
     * Reports connections handed out by getPooledConnection.
     */
    private boolean patchPooledConnection(ClassWrapper classWrapper) {
        // Only getPooledConnection is instrumented; the null secondary name makes the exit side
        // count as found, so success rests only on that method existing.
        return new InjectionMongoDBConnection(classWrapper, "getPooledConnection", null
                ) {
            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    // Declared with fresh start and end labels for each factory instance; the
                    // instruction list built below neither reads nor writes it.
                    final LocalVariableNode local = ASMUtil.addNewLocalVariable(methodWrapper.method, "_j5_mongodb_connection_pooled_",
                            Type.getType(Object.class), new LabelNode(), new LabelNode());
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        
                        insnList.add(ASMUtil.createALOAD(0));
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "connectionAllocateFromPool",
                                "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
                        
                        return insnList;
                    }
                });
                return true;
            }
            
            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                return true;
            }
        }.patch();
    }
    
    /**
     * Patch Fundamental Mongodb Connection. Rules:
     * 
     * Always hold the lifecycle entry and exit.
     */
    private boolean patchInternalConnection(ClassWrapper classWrapper) {
        // Every constructor gets the entry code and every method named close gets the exit code;
        // patch returns true only if the class has both.
        return new InjectionMongoDBConnection(classWrapper, "<init>", "close") {
            // Resolved once, when the anonymous object is created, so the entry and exit code both
            // refer to this same field node.
            FieldNode field = ASMUtil.ensureField(classWrapper, fieldName);
            
            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        
                        // Stack trace: this (kept for the PUTFIELD below), this (first argument),
                        // then the current field value or null (second argument); the call takes
                        // the top two and leaves its Object result above the first this, and
                        // PUTFIELD stores it into the field.
                        insnList.add(ASMUtil.createALOAD(0));
                        insnList.add(ASMUtil.createALOAD(0));
                        if (field != null) {
                            insnList.add(ASMUtil.createALOAD(0));
                            insnList.add(ASMUtil.createGETFIELD(classWrapper, field));
                        } else {
                            insnList.add(ASMUtil.createACONST_NULL());
                        }
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionInit",
                                "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
                        insnList.add(ASMUtil.createPUTFIELD(ASMUtil.getType(classWrapper), field));
                        
                        return insnList;
                    }
                });
                return true;
            }
            
            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        // The exit passes this and the value stored at construction, or null, to
                        // internalConnectionClose, which returns void, so the stack ends as it
                        // began.
                        insnList.add(ASMUtil.createALOAD(0));
                        
                        if (field != null) {
                            insnList.add(ASMUtil.createALOAD(0));
                            insnList.add(ASMUtil.createGETFIELD(classWrapper, field));
                        } else {
                            insnList.add(ASMUtil.createACONST_NULL());
                        }
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionClose",
                                "(Ljava/lang/Object;Ljava/lang/Object;)V"));
                        return insnList;
                    }
                });
                
                return true;
            }
        }.patch();
    }
    
    /**
     * Instruments only close; the empty entry side and the null primary name mean success rests on
     * the class having a close method.
     */
    private boolean patchConnectionClose(ClassWrapper classWrapper) {
        return new InjectionMongoDBConnection(classWrapper, null, "close") {

            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                return true;
            }
            
            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                
                // Looked up inside instrumentExit, so each close overload does its own lookup;
                // when no _sa field exists the second argument becomes null.
                final FieldNode field = ASMUtil.findField(classWrapper, "_sa", null);

                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        insnList.add(ASMUtil.createALOAD(0));
                        
                        if (field != null) {
                            insnList.add(ASMUtil.createALOAD(0));
                            insnList.add(ASMUtil.createGETFIELD(classWrapper, field));
                        } else {
                            insnList.add(ASMUtil.createACONST_NULL());
                        }
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "internalConnectionClose",
                                "(Ljava/lang/Object;Ljava/lang/Object;)V"));

                        return insnList;
                    }
                    
                });
                
                return true;
            }
        }.patch();
    }
    
    /**
     * Reports each constructor to jmxRegister with this and the serverAddress field, or null when
     * the class has no such field.
     */
    private boolean patchJmxRegistration(ClassWrapper classWrapper) {
        return new InjectionMongoDBConnection(classWrapper, "<init>", null) {

            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                final FieldNode field = ASMUtil.findField(classWrapper, "serverAddress", null);

                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        insnList.add(ASMUtil.createALOAD(0));
                        if (field == null) {
                            insnList.add(ASMUtil.createACONST_NULL());
                        } else {
                            insnList.add(ASMUtil.createALOAD(0));
                            insnList.add(ASMUtil.createGETFIELD(classWrapper, field));
                        }
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxRegister",
                                "(Ljava/lang/Object;Ljava/lang/Object;)V"));
                        
                        return insnList;
                    }
                });
                return true;
            }
            
            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                return true;
            }
        }.patch();
    }
    
    /**
     * Scans the declared methods first: if none is named getDatabase the primary name becomes
     * null, so patch matches nothing and still returns true.
     */
    private boolean patchDatabaseOpen(ClassWrapper classWrapper) {
        
        boolean hasGetDatabase = false;
        for (MethodNode methodNode : classWrapper.methods) {
            if (methodNode.name.equals("getDatabase")) {
                hasGetDatabase = true;
                break;
            }
        }
        
        return new InjectionMongoDBConnection(classWrapper, hasGetDatabase ? "getDatabase" : null, null) {
            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {

                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        
                        insnList.add(ASMUtil.createALOAD(0));
                        // Calls getAddress on the patched class itself, so that class must declare
                        // or inherit a getAddress returning com.mongodb.ServerAddress.
                        insnList.add(ASMUtil.createINVOKEVIRTUAL(classWrapper.getClassName(), "getAddress", "()Lcom/mongodb/ServerAddress;"));
                        // Slot 1 is the first parameter of the instance method getDatabase, passed
                        // as the String argument after the address.
                        insnList.add(ASMUtil.createALOAD(1));
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "openDatabase",
                                "(Ljava/lang/Object;Ljava/lang/String;)V"));
                        // No stack influence
                        return insnList;
                    }
                });
                
                return true;
            }

            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                return true;
            }
            
        }.patch();
    }
    
    /**
     * Registers the legacy JMX bean on get and unregisters it on close.
     */
    private boolean patchJmxLegacy(ClassWrapper classWrapper) {
        return new InjectionMongoDBConnection(classWrapper, "get", "close"
                ) {
            @Override
            boolean instrumentEntry(MethodWrapper methodWrapper) {
                
                // _serial is read as an int; when the field is absent, -1 is pushed instead so the
                // (Object, Object, int) descriptor still matches.
                final FieldNode field = ASMUtil.findField(classWrapper, "_serial", null);
                
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();
                        
                        // Supplies the first Object argument from the method's return type, using
                        // a local whose name is built from fieldName, e.g. fieldName "x" gives
                        // "x_legacy_jmx_return".
                        ASMCommon.pushBoxedReturnValue(insnList, methodWrapper.method, Type.getReturnType(methodWrapper.method.desc), null, fieldName + "_" + "legacy_jmx_return", new LabelNode(), new LabelNode());

                        // Slot 1 is the first parameter of get, passed as the second Object
                        // argument.
                        insnList.add(ASMUtil.createALOAD(1));
                        if (field == null) {
                            insnList.add(ASMUtil.createPushNode(-1));
                        } else {
                            insnList.add(ASMUtil.createALOAD(0));
                            insnList.add(ASMUtil.createGETFIELD(classWrapper, field)); //int _serial
                        }
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxLegacyRegister",
                                "(Ljava/lang/Object;Ljava/lang/Object;I)V"));
                        
                        return insnList;
                    }
                });
                return true;
            }
            
            @Override
            boolean instrumentExit(MethodWrapper methodWrapper) {
                ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
                    
                    @Override
                    public InsnList create() {
                        InsnList insnList = new InsnList();

                        // close reports only this; no field or argument is read.
                        insnList.add(ASMUtil.createALOAD(0));
                        insnList.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(), "jmxLegacyUnRegister", 
                                "(Ljava/lang/Object;)V"));

                        return insnList;
                    }
                });
                return true;
            }
        }.patch();
    }
    
    /**
     * Instruments the constructor and close of the pooled wrapped connection.
     */
    private boolean patchPooledWrappedConnection(final ClassWrapper classWrapper, final String className) {
        // Passes constructor and close as the method names and forwards className to the helper.
        return new ASMMongoDBConnectionClosure7(this, classWrapper, "<init>", "close", className).patch();
    }
    
    /**
     * Instruments get and done of the legacy wrapped connection.
     */
    private boolean patchLegacyWrappedConnection(final ClassWrapper classWrapper, final String className) {
        // Only get and done are passed as method names; className is not forwarded to this helper.
        return new ASMMongoDBConnectionClosure8(this, classWrapper, "get", "done").patch();
    }
    
    
    /**
     * Shared base for each strategy: holds the target class and up to two method names, while
     * subclasses decide what code goes into the matching methods.
     */
    abstract class InjectionMongoDBConnection {
        ClassWrapper classWrapper;
        String primaryMethodName;
        String secondaryMethodName;

        public InjectionMongoDBConnection(ClassWrapper classWrapper, String primaryMethodName, String secondaryMethodName) {
            this.classWrapper = classWrapper;
            this.primaryMethodName = primaryMethodName;
            this.secondaryMethodName = secondaryMethodName;
        }
        
        abstract boolean instrumentEntry(MethodWrapper methodWrapper);
        abstract boolean instrumentExit(MethodWrapper methodWrapper);
        
        public boolean patch() {
            boolean isEntryFound = false;
            boolean isExitFound = false;

            // Every method whose name equals the primary name goes to instrumentEntry, including
            // overloads and multiple constructors; because of the else-if, a name equal to both
            // goes only to entry. equals never matches a null name.
            for (MethodWrapper methodWrapper : (List<MethodWrapper>) classWrapper.methodWrappers) {
                if (methodWrapper.method.name.equals(primaryMethodName)) {
                    instrumentEntry(methodWrapper);
                    isEntryFound = true;
                } else if (methodWrapper.method.name.equals(secondaryMethodName)) {
                    instrumentExit(methodWrapper);
                    isExitFound = true;
                }
            }
            
            // A missing method name counts as found
            if (primaryMethodName == null) {
                isEntryFound = true;
            }
            if (secondaryMethodName == null) {
                isExitFound = true;
            }
            // Example: names <init> and close on a class with constructors but no close give true
            // and false, so patch returns false.
            return isEntryFound && isExitFound;
        }
    }
}
