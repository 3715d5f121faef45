/*
 * WebLogic variant that overrides getMBeanServerOrNull to look up the runtime MBean server at
 * java:comp/jmx/runtime through JNDI. All data-source queries stay in DataSourceWebLogic. A null
 * context makes the lookup return null.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.NamedThreadFactory;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DataSourceWebLogic10 extends DataSourceWebLogic {

    @Override
    public MBeanServer getMBeanServerOrNull() throws NamingException {
        InitialContext initialContext = getInitialContext();
        if (initialContext == null) return null;

        try {
            return (MBeanServer) initialContext.lookup("java:comp/jmx/runtime");
        } finally {
            initialContext.close();
        }
    }

    private InitialContext getInitialContext() throws NamingException {
        return createInitialContext();
    }

    /**
     * On the first AssertionError, the current thread's context class loader is replaced and left
     * replaced before the retry. A second AssertionError is logged at debug level and null is
     * returned. NamingException is not caught here.
     */
    private InitialContext createInitialContext() throws NamingException {
        try {
            return new InitialContext();
        } catch (AssertionError assertionError) {
            Thread.currentThread().setContextClassLoader(NamedThreadFactory.savedContextClassLoader);
            Logger.info("I001", "DataSourceWeblogic10 Thread ContextClassLoader = " + NamedThreadFactory.savedContextClassLoader);
            try {
                return new InitialContext();
            } catch (AssertionError ae) {
                Logger.debug("I012", ae.getMessage(), 10);
            }
        }
        return null;
    }

}
