package aries.control;

import aries.org.objectweb.asm.extend.ClassWrapper;

public interface IPointCut {

	/**
	 * Modify the specified class so that a pointcut logic is inserted, if the
	 * specified class matches the definition of this pointcut.
	 * 
	 * @param classLoader can be null
	 * @param psClazz can be null
	 * @param classFileBuffer never null
	 * @param wrapper a modifiable representation of the specified classFileBuffer
	 * @return true, if the specified class is modified.
	 */
	boolean perform(ClassLoader classLoader, Class psClazz, byte[] classFileBuffer, ClassWrapper wrapper);

	/**
	 * Update this pointcut configuration with the latest config settings.
	 */
	void refresh();

	PointCutFilter filter();

	/**
	 * judge whether the specified class is target of this point cut.
	 */
	boolean isTarget(String className);

}
