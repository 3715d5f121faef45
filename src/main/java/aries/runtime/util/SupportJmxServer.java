/*
 * Lists supported server identifiers and, for most of them, the fully qualified name of a data
 * source class. Each pair shares a name prefix, such as TOMCAT7 and TOMCAT7_IMPL. The private
 * constructor blocks instantiation from outside, so the class only serves as a holder of
 * constants.
 */
package aries.runtime.util;

public class SupportJmxServer
{
    private SupportJmxServer()
    {
    }

    /**
     * TOMCAT6 has no matching _IMPL constant in this class.
     */
    public static final String TOMCAT6 = "tomcat6";
    public static final String TOMCAT7 = "tomcat7";
    public static final String TOMCAT8 = "tomcat8";
    public static final String JBOSS6 = "jboss6";
    public static final String JBOSS7 = "jboss7";
    public static final String WILDFLY8 = "wildfly8";
    public static final String WILDFLY9 = "wildfly9";
    public static final String WILDFLY10 = "wildfly10";
    public static final String WILDFLY11 = "wildfly11";
    public static final String WEBLOGIC10 = "weblogic10";
    public static final String WEBLOGIC11 = "weblogic11";
    public static final String WEBLOGIC12 = "weblogic12";
    public static final String WEBSPHERE7 = "websphere7";
    public static final String JEUS6 = "jeus6";
    public static final String JEUS7 = "jeus7";
    public static final String JEUS8 = "jeus8";


    /**
     * Implementation names are plain strings, so this class has no compile-time link to those
     * classes.
     */
    public static final String TOMCAT7_IMPL = "aries.runtime.jmx.datasource.DataSourceTomcat7";
    public static final String TOMCAT8_IMPL = "aries.runtime.jmx.datasource.DataSourceTomcat8";
    public static final String JBOSS6_IMPL = "aries.runtime.jmx.datasource.DataSourceJBoss6";
    /**
     * The JBoss 7 entry names a class with a FromWeb suffix, unlike the other entries.
     */
    public static final String JBOSS7_IMPL = "aries.runtime.jmx.datasource.DataSourceJBoss7FromWeb";
    public static final String WILDFLY8_IMPL = "aries.runtime.jmx.datasource.DataSourceWildFly8";
    public static final String WILDFLY9_IMPL = "aries.runtime.jmx.datasource.DataSourceWildFly9";
    public static final String WILDFLY10_IMPL = "aries.runtime.jmx.datasource.DataSourceWildFly10";
    public static final String WILDFLY11_IMPL = "aries.runtime.jmx.datasource.DataSourceWildFly11";
    public static final String WEBLOGIC10_IMPL = "aries.runtime.jmx.datasource.DataSourceWebLogic10";
    /**
     * WebLogic 11 and 12 both map to the same class name.
     */
    public static final String WEBLOGIC11_IMPL = "aries.runtime.jmx.datasource.DataSourceWebLogic";
    public static final String WEBLOGIC12_IMPL = "aries.runtime.jmx.datasource.DataSourceWebLogic";
    public static final String WEBSPHERE7_IMPL = "aries.runtime.jmx.datasource.DataSourceWebSphere7";
    public static final String JEUS6_IMPL = "aries.runtime.jmx.datasource.DataSourceJeus6";
    public static final String JEUS7_IMPL = "aries.runtime.jmx.datasource.DataSourceJeus7";
    /**
     * JEUS 8 reuses the JEUS 7 class name.
     */
    public static final String JEUS8_IMPL = "aries.runtime.jmx.datasource.DataSourceJeus7";




}
