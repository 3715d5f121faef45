/*
 * Reports allocation and release of a legacy MongoDB connection to ProfileMongoDBConnection. Both
 * hooks are placed before every return. The entry-side hook passes the method's boxed return
 * value, with null as the second argument, to wrappedLegacyConnectionAllocate. The exit-side hook
 * passes this and the first DBPort argument to wrappedLegacyConnectionRelease.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDBConnection;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;

class ASMMongoDBConnectionClosure8 extends ASMMongoDBConnection.InjectionMongoDBConnection {
	final ASMMongoDBConnection connection;
	ASMMongoDBConnectionClosure8(ASMMongoDBConnection conn, ClassWrapper cw, String connectionName, String poolName) {
		conn.super(cw, connectionName, poolName);
		connection = conn;
	}

	@Override
	boolean instrumentEntry(final MethodWrapper methodWrapper) {
		ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
			@Override public InsnList create() {
				InsnList il = new InsnList();
				// The value this leaves on the stack becomes the hook's first argument. The local
				// it uses is named from the enclosing connection's fieldName plus
				// "_wrapper_return".
				ASMCommon.pushBoxedReturnValue(il,
				                           methodWrapper.method,
				                           Type.getReturnType(methodWrapper.method.desc),
				                           null,
				                           connection.fieldName + "_" + "wrapper_return",
				                           new LabelNode(),
				                           new LabelNode());


				// Null fills the second Object parameter of the (Object,Object)V descriptor.
				il.add(ASMUtil.createACONST_NULL());
				il.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(),
				                                  "wrappedLegacyConnectionAllocate",
				                                  "(Ljava/lang/Object;Ljava/lang/Object;)V"));
				return il;
			}
		});

		return true;
	}

	@Override
	boolean instrumentExit(MethodWrapper methodWrapper) {
		// index is the slot of the first parameter typed com.mongodb.DBPort, or -1 when there is
		// none; in that case null is passed in its place.
		final int index = ASMUtil.findFirstArgumentTypes(methodWrapper.method, "Lcom/mongodb/DBPort;");
		ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				InsnList il = new InsnList();
				il.add(ASMUtil.createALOAD(0));
				if (index != -1) {
					il.add(ASMUtil.createALOAD(index));
				} else {
					il.add(ASMUtil.createACONST_NULL());
				}
				il.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(),
				                                  "wrappedLegacyConnectionRelease",
				                                  "(Ljava/lang/Object;Ljava/lang/Object;)V"));
				return il;
			}
		});
		return true;
	}
}
