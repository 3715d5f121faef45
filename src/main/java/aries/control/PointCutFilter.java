/*
 * Decides which classes and methods are included for measurement. Classes can be checked by
 * wrapper, by name, or by name or wrapper with the class bytes, and methods can be excluded one at
 * a time. refresh reloads the filter's rules.
 */
package aries.control;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * 측정을 위한 특정한 메소드의 포함여부를 결정한다.
 */
public interface PointCutFilter {

    void refresh();

    boolean allow(ClassWrapper aClass);

    boolean allow(String className);

    boolean ignore(ClassWrapper aClass);

    boolean ignore(MethodWrapper aMethod);

    boolean isA(ClassWrapper aClass);

    boolean isA(ClassWrapper aClass, byte[] classBuffer);

    boolean isA(String className);

    boolean isA(String className, byte[] classBuffer);
}
