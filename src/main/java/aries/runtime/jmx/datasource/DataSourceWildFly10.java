/*
 * Adds nothing; inherits every behaviour of DataSourceWildFly as it stands.
 */
package aries.runtime.jmx.datasource;

public class DataSourceWildFly10 extends DataSourceWildFly
{
}
