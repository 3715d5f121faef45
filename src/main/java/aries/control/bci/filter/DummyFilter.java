package aries.control.bci.filter;

import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * DummyFilter implements PointCutFilter
 */
public class DummyFilter extends AbstractFilter implements PointCutFilter {

    @Override
    public boolean isA(ClassWrapper cw) {
        // 'Wildcard Mode' - All class example always matched
        return true;
    }

    @Override
    public boolean isA(String className) {
        return true;
    }

}
