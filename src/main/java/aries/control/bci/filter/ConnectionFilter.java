/*
 * Matches classes that take part in connection tracing: JDBC data source classes, and classes
 * keyed in the get, close or count maps of the connection point cut. The point cut lives in a
 * static field, so all filters and the static helpers read the same one.
 */
package aries.control.bci.filter;

import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.control.PointCutFilter;
import aries.control.bci.pointcut.AbstractConnectionPointCut;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * ConnectionFilter implements PointCutFilter
 */
public class ConnectionFilter extends AbstractFilter implements PointCutFilter {
    private static AbstractConnectionPointCut connectionPointCut = null;

    public ConnectionFilter() {
        // nothing
    }

    /**
     * sets the point cut shared by all instances.
     */
    public ConnectionFilter(final AbstractConnectionPointCut connectionPointCut) {
        // Overwrites the static field, so the point cut passed to the latest such constructor
        // applies to every instance, including ones made with the no-argument constructor.
        ConnectionFilter.connectionPointCut = connectionPointCut;
    }

    @Override
    public boolean isA(final ClassWrapper cw) {
        return isA(cw.getClassName());
    }

    @Override
    public boolean isA(final String className) {
        // A null class name, or no point cut set yet, means no match; in that case even the data
        // source check is skipped.
        if (null != className && null != connectionPointCut) {
            // data source
            if (isADataSource(className)) {
                return true;
            }
            //Connection get
            if (connectionPointCut.getConnectionGet() != null && connectionPointCut.getConnectionGet().containsKey(className)) {
                return true;
            }
            //Connection close
            if (connectionPointCut.getConnectionClose() != null && connectionPointCut.getConnectionClose().containsKey(className)) {
                return true;
            }
            //Connection count
            if (connectionPointCut.getConnectionCount() != null && connectionPointCut.getConnectionCount().containsKey(className)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isADataSource(final String className) {
        return StrictAssociateBaseConfigValueValidation.isJdbcDataSourceClass(className);
    }

    /**
     * Same get-map test as in isA, without the data source case.
     */
    public static boolean isAGetClass(final String className) {
        return null != className && null != connectionPointCut && connectionPointCut.getConnectionGet() != null && connectionPointCut.getConnectionGet().containsKey(className);
    }

    public static boolean isACloseClass(final String className) {
        return null != className && null != connectionPointCut && connectionPointCut.getConnectionClose() != null && connectionPointCut.getConnectionClose().containsKey(className);
    }

}
