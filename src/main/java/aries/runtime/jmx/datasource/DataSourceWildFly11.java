/*
 * Adds nothing; inherits every behaviour of DataSourceWildFly as it stands.
 */
package aries.runtime.jmx.datasource;

public class DataSourceWildFly11 extends DataSourceWildFly
{
}
