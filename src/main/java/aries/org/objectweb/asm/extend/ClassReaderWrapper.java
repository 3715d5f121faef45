package aries.org.objectweb.asm.extend;

import aries.control.rule.ClassRedefineUtil;
import aries.org.objectweb.asm.ClassReader;

/**
 * A ClassReader of given bytes, or of the class file of an object's class.
 */
public class ClassReaderWrapper extends ClassReader {

	public ClassReaderWrapper(byte[] b) {
		super(b);
	}

	public ClassReaderWrapper(Object obj) {
		super(ClassRedefineUtil.getClassBytes(obj.getClass()));
	}
}
