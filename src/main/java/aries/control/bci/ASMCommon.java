/*
 * Holds shared name-keyed call-type tables and bytecode-building helpers for the instrumentation
 * patches in this package. Two static tables map a target name to a byte call type. They are
 * filled through the public put methods and read back with a fixed default when a name is absent.
 * pushParameterObject appends code that packs a method's receiver and arguments into a new
 * Parameter object and leaves it on the operand stack. pushBoxedReturnValue appends code that
 * saves a return value in a fresh local, then pushes it, optional constant strings and a boxed
 * copy. Both helpers only append to the InsnList passed in, and the caller decides where that list
 * is placed in the method.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.StringKeyHashtable;

public class ASMCommon {
    /**
     * Dotted name of the class that instrumented code creates and calls into; every Parameter
     * instruction below uses it, and ASMDeployWar turns it into a descriptor for the type of its
     * local.
     */
    final static String parameterClassName = "aries.base.Parameter";

    /**
     * Static, so a value registered by any caller is seen by every later lookup through this
     * class.
     */
    private final static StringKeyHashtable externalCallTypes = new StringKeyHashtable();

    /**
     * The byte is autoboxed to a Byte before it is stored, which is why the getter reads it back
     * through Number.
     */
    public static void putExternalCallType(String targetDbName, byte callType) {
        externalCallTypes.put(targetDbName, callType);
    }

    /**
     * A name that was never registered yields 0.
     */
    static byte getExternalCallType(String targetDbName) {
        Object val = externalCallTypes.get(targetDbName);
        if (val != null) {
            return ((Number) val).byteValue();
        }
        return 0;
    }

    /**
     * Kept apart from externalCallTypes: one name can carry a different value in each table, and
     * the two getters fall back to different defaults.
     */
    private final static StringKeyHashtable dbCallTypes = new StringKeyHashtable();

    public static void putDBCallType(String targetDbName, byte callType) {
        dbCallTypes.put(targetDbName, callType);
    }

    /**
     * Unlike getExternalCallType, an unregistered name yields 21, so ASMDBKind always has a value
     * to push.
     */
    static byte getDbCallType(String targetDbName) {
        Object val = dbCallTypes.get(targetDbName);
        if (val != null) {
            return ((Number) val).byteValue();
        }
        return 21;
    }

    /**
     * Appends code that builds a Parameter from the current method's receiver and arguments,
     * stores it in the local param and leaves it on top of the stack. A static method with no
     * arguments gets null pushed instead, and param is not written. Example: for an instance
     * method (ILjava/lang/String;Ljava/lang/String;)V it emits new Parameter(3), setThis(position
     * 0), set(0, int from position 1), setFirstString(1, position 2), set(2, Object from position
     * 3).
     */
    static void pushParameterObject(InsnList il, MethodNode methodNode, LocalVariableNode param, String paramOrderMethod)
            throws IllegalAccessError {
        Type[] types = Type.getArgumentTypes(methodNode.desc);

        // An instance method with no arguments still builds a zero-sized Parameter, so the
        // receiver can be recorded through setThis.
        boolean staticMethod = ASMUtil.isStatic(methodNode);
        if (types.length == 0 && staticMethod) {
            il.add(new InsnNode(Opcodes.ACONST_NULL));
        } else {

            // new Parameter
            il.add(ASMUtil.createNewNode(parameterClassName));

            // dup
            il.add(new InsnNode(Opcodes.DUP));

            // push array size
            il.add(ASMUtil.createPushNode(types.length));

            // call parameter constructor
            il.add(ASMUtil.createMethodInsn(Opcodes.INVOKESPECIAL, parameterClassName, "<init>",
                    Type.getMethodDescriptor(Type.VOID_TYPE, Type.INT_TYPE)));

            // The DUP made a second reference; the constructor consumed one, and this store takes
            // the other, so param holds the object for every later setter call.
            il.add(ASMUtil.createASTORE(param));

            // offset is the logical position passed to getArgumentIndex: position 0 is the
            // receiver in an instance method, so there argument i is read from position i + 1, and
            // from position i in a static method.
            int offset = 0;
            if (!staticMethod) {
                // load param
                il.add(ASMUtil.createALOAD(param));

                // load instance to stack
                il.add(ASMUtil.createALOAD(ASMUtil.getArgumentIndex(methodNode, offset)));
                il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "setThis", "(Ljava/lang/Object;)V"));

                offset++;
            }

            // Stays true until a String argument has been handled.
            boolean doneStore = true;
            for (int i = 0; i < types.length; i++) {
                Type t = types[i];
                // Each case loads param, the argument index i and the argument value, then calls a
                // setter taking (int, value) that consumes all three.
                switch (t.getSort()) {
                    case Type.INT:
                    case Type.BOOLEAN:
                    case Type.BYTE:
                    case Type.CHAR:
                    case Type.SHORT: {
                        il.add(ASMUtil.createALOAD(param));

                        // push array index
                        il.add(ASMUtil.createPushNode(i));

                        // load local int variables
                        il.add(ASMUtil.createILOAD(ASMUtil.getArgumentIndex(methodNode, offset)));

                        // call setter
                        String desc = null;
                        // All five int-sized sorts are read with ILOAD; only the setter descriptor
                        // differs, which selects the matching overload of set.
                        switch (t.getSort()) {
                            case Type.INT:
                                desc = "(II)V";
                                break;
                            case Type.BOOLEAN:
                                desc = "(IZ)V";
                                break;
                            case Type.BYTE:
                                desc = "(IB)V";
                                break;
                            case Type.CHAR:
                                desc = "(IC)V";
                                break;
                            case Type.SHORT:
                                desc = "(IS)V";
                                break;
                        }
                        il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "set", desc));
                        break;
                    }
                    case Type.FLOAT: {
                        il.add(ASMUtil.createALOAD(param));

                        // push array index
                        il.add(ASMUtil.createPushNode(i));

                        // load local float variable
                        il.add(ASMUtil.createFLOAD(ASMUtil.getArgumentIndex(methodNode, offset)));

                        // call setter
                        il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "set", "(IF)V"));
                        break;
                    }
                    case Type.LONG: {
                        il.add(ASMUtil.createALOAD(param));

                        // push array index
                        il.add(ASMUtil.createPushNode(i));

                        // load local long variable
                        il.add(ASMUtil.createLLOAD(ASMUtil.getArgumentIndex(methodNode, offset)));

                        // call setter
                        il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "set", "(IJ)V"));
                        break;
                    }
                    case Type.DOUBLE: {
                        il.add(ASMUtil.createALOAD(param));

                        // push array index
                        il.add(ASMUtil.createPushNode(i));

                        // load local double variable
                        il.add(ASMUtil.createDLOAD(ASMUtil.getArgumentIndex(methodNode, offset)));

                        // call setter
                        il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "set", "(ID)V"));
                        break;
                    }
                    case Type.ARRAY:
                    case Type.OBJECT: {
                        il.add(ASMUtil.createALOAD(param));

                        // push array index
                        il.add(ASMUtil.createPushNode(i));

                        // load local object variable
                        il.add(ASMUtil.createALOAD(ASMUtil.getArgumentIndex(methodNode, offset)));

                        // Only the first argument whose descriptor is exactly java/lang/String
                        // goes to setFirstString, whatever its position; later Strings and all
                        // other references use set(int, Object).
                        if (doneStore && t.getDescriptor().equals("Ljava/lang/String;")) {
                            il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "setFirstString",
                                    "(ILjava/lang/String;)V"));
                            doneStore = false;
                        } else {
                            // call setter
                            il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "set", "(ILjava/lang/Object;)V"));
                        }
                        break;
                    }
                    default:
                        // Raised while the instructions are being built, not when the patched
                        // method runs, for any sort not listed above.
                        throw new IllegalAccessError("Unknown type.." + t);
                }
                // Advances by one per argument whether it is one or two slots wide; turning
                // positions into slot numbers is left to getArgumentIndex.
                offset++;

            }
            // When given, the string is pushed as a constant and passed to setParamOrder;
            // ASMDeployWar passes null and so skips this step.
            if (paramOrderMethod != null) {
                il.add(ASMUtil.createALOAD(param));
                il.add(ASMUtil.createPushNode(paramOrderMethod));
                il.add(ASMUtil.createINVOKEVIRTUAL(parameterClassName, "setParamOrder", "(Ljava/lang/String;)V"));
            }

            // This final load is the value that the caller's next instruction consumes.
            il.add(ASMUtil.createALOAD(param));
        }
    }

    /**
     * Appends code for a point where a value of retType is on top of the stack. The code leaves
     * the original value, then each toPush string in order, then a boxed copy: the Object from
     * Parameter.toObject for primitives, or the same reference for arrays and objects. For VOID
     * and any other unlisted sort, nothing is consumed and the strings are followed by null. Each
     * call adds a new local named tempRetVal spanning start to end. Example: an int 5 with toPush
     * {"a"} leaves 5, "a", toObject(5).
     */
    static void pushBoxedReturnValue(InsnList il, MethodNode methodNode, Type retType, String[] toPush,
                                     String tempRetVal, LabelNode start, LabelNode end) {
        switch (retType.getSort()) {
            case Type.INT: {
                // The new local lets the value be read twice: the first load stays underneath for
                // the method's own return, and the second feeds toObject.
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.INT_TYPE, start,
                        end);
                // store orig return value
                il.add(ASMUtil.createISTORE(retVal));

                // first arg should be return value
                il.add(ASMUtil.createILOAD(retVal));

                // A null toPush is allowed and means no extra strings are pushed.
                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load int
                il.add(ASMUtil.createILOAD(retVal));

                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(I)Ljava/lang/Object;"));
                break;
            }
            case Type.BOOLEAN: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.BOOLEAN_TYPE, start,
                        end);
                // Booleans use the same int store and load instructions as the other int-sized
                // sorts; only the toObject descriptor tells them apart.
                il.add(ASMUtil.createISTORE(retVal));
                il.add(ASMUtil.createILOAD(retVal));

                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load boolean
                il.add(ASMUtil.createILOAD(retVal));
                // call
                il.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, parameterClassName, "toObject",
                        "(Z)Ljava/lang/Object;"));
                break;
            }
            case Type.BYTE: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.BYTE_TYPE, start,
                        end);
                il.add(ASMUtil.createISTORE(retVal));
                il.add(ASMUtil.createILOAD(retVal));

                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load byte
                il.add(ASMUtil.createILOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(B)Ljava/lang/Object;"));
                break;
            }
            case Type.CHAR: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.CHAR_TYPE, start,
                        end);
                il.add(ASMUtil.createISTORE(retVal));

                il.add(ASMUtil.createILOAD(retVal));
                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load char
                il.add(ASMUtil.createILOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(C)Ljava/lang/Object;"));
                break;
            }
            case Type.SHORT: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.SHORT_TYPE, start,
                        end);
                il.add(ASMUtil.createISTORE(retVal));

                il.add(ASMUtil.createILOAD(retVal));
                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load short
                il.add(ASMUtil.createILOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(S)Ljava/lang/Object;"));
                break;
            }
            case Type.FLOAT: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.FLOAT_TYPE, start,
                        end);
                il.add(ASMUtil.createFSTORE(retVal));
                il.add(ASMUtil.createFLOAD(retVal));

                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load float
                il.add(ASMUtil.createFLOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(F)Ljava/lang/Object;"));
                break;
            }
            case Type.LONG: {
                // Longs and doubles occupy two local slots, so the typed LSTORE/LLOAD and
                // DSTORE/DLOAD pairs are required here; int-sized instructions would fail
                // verification.
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.LONG_TYPE, start,
                        end);
                il.add(ASMUtil.createLSTORE(retVal));
                il.add(ASMUtil.createLLOAD(retVal));

                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load long
                il.add(ASMUtil.createLLOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(J)Ljava/lang/Object;"));
                break;
            }
            case Type.DOUBLE: {
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.DOUBLE_TYPE, start,
                        end);
                il.add(ASMUtil.createDSTORE(retVal));
                il.add(ASMUtil.createDLOAD(retVal));

                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load double
                il.add(ASMUtil.createDLOAD(retVal));
                // call
                il.add(ASMUtil.createINVOKESTATIC(parameterClassName, "toObject", "(D)Ljava/lang/Object;"));
                break;
            }
            case Type.ARRAY:
            case Type.OBJECT: {
                // Arrays and objects share one local typed as Object, since only a reference moves
                // and no boxing is needed.
                LocalVariableNode retVal = ASMUtil.addNewLocalVariable(methodNode, tempRetVal, Type.getType(Object.class),
                        start, end);
                il.add(ASMUtil.createASTORE(retVal));

                il.add(ASMUtil.createALOAD(retVal));
                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                // load object
                il.add(ASMUtil.createALOAD(retVal));
                // leave obj on stack
                break;
            }
            // Covers VOID: there is no value to save, so null takes the boxed result's place and
            // nothing is left beneath the strings.
            default: {
                // returning null instead
                for (int i = 0; toPush != null && i < toPush.length; i++) {
                    il.add(ASMUtil.createPushNode(toPush[i]));
                }

                il.add(ASMUtil.createACONST_NULL());
                break;
            }
        }
    }

    /**
     * Returns only the called method's simple name; owner and descriptor are ignored.
     */
    static String getMethodInsnName(MethodInsnNode mnn) {
        return mnn.name;
    }
}
