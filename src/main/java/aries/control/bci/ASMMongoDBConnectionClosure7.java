/*
 * Instruments a connection-wrapping class for the MongoDB connection profile, using the injection
 * flow of the enclosing ASMMongoDBConnection through the outer-instance super call. The entry-side
 * step adds an Object local and hands every return point, together with the class's "wrapped"
 * field, to ASMMongoDBConnectionClosure7x1. The exit-side step inserts a call to
 * ProfileMongoDBConnection.wrappedConnectionRelease that passes this and the wrapped value.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDBConnection;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;

class ASMMongoDBConnectionClosure7 extends ASMMongoDBConnection.InjectionMongoDBConnection {
	final String extraName;
	final ASMMongoDBConnection connection;
	ASMMongoDBConnectionClosure7(ASMMongoDBConnection conn, ClassWrapper cw, String className, String interfaceName, String extraName) {
		// conn.super makes conn the enclosing instance of the inner InjectionMongoDBConnection, so
		// it must be the first statement of the constructor.
		conn.super(cw, className, interfaceName);
		connection = conn;
		this.extraName = extraName;
	}

	@Override
	boolean instrumentEntry(final MethodWrapper methodWrapper) {
		// fn is null when the class has no field named "wrapped"; it is passed on unchanged to the
		// return-point factory.
		final FieldNode fn = ASMUtil.findField(classWrapper, "wrapped", null);
		LocalVariableNode localVariableNode = ASMUtil.addNewLocalVariable(methodWrapper.method,
				"_j5_mongodb_connection_description_",
				Type.getType(Object.class),
				new LabelNode(),
				new LabelNode());
		ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions,
				new ASMMongoDBConnectionClosure7x1(this, localVariableNode, fn));
		return true;
	}

	@Override
	boolean instrumentExit(MethodWrapper methodWrapper) {
		InsnList il = new InsnList();
		il.add(ASMUtil.createALOAD(0));
		// The (Object,Object)V descriptor needs two references on the stack: this, then the
		// wrapped field's value, or null when the class has no such field.
		FieldNode fn = ASMUtil.findField(classWrapper, "wrapped", null);
		if (fn != null) {
			il.add(ASMUtil.createALOAD(0));
			il.add(ASMUtil.createGETFIELD(classWrapper, fn));
		} else {
			il.add(ASMUtil.createACONST_NULL());
		}
		il.add(ASMUtil.createINVOKESTATIC(ProfileMongoDBConnection.class.getName(),
		                                  "wrappedConnectionRelease",
		                                  "(Ljava/lang/Object;Ljava/lang/Object;)V"));
		ASMUtil.insertBefore(methodWrapper.method.instructions, il);
		return true;
	}
}
