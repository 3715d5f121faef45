/*
 * Abstracts how an MBean server is obtained; implementations may throw NamingException during
 * lookup.
 */
package aries.runtime.jmx.datasource;

import javax.management.MBeanServer;
import javax.naming.NamingException;

public abstract interface MBeanServerFactory
{
    public abstract MBeanServer getMBeanServerOrNull() throws NamingException;
}
