/*
 * Finds the application server's name by checking sources in a fixed order and returning the first
 * one found, or null. getServerNameProperty tries a named system property, then the first property
 * key starting with "[Server:". Only when both fail does getServerName ask the agent for all
 * loaded classes. It then reads a static field or a static method from the first class whose name
 * matches one of two fixed names. Reflection failures are logged at debug level and give null.
 */
package aries.control.util;

import aries.base.JavaAgent;
import aries.base.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * 찾는 방식
 * <ul>
 * <li>1. Property "weblogic.Name"</li>
 * <li>2. Property "[Server:"</li>
 * <li>3. "jeus.server.Bootstrapper" 클래스의 SERVER_NAME 필드</li>
 * <li>4. "com.ibm.websphere.runtime.ServerName 클래스의 getDisplayName() 메소드</li>
 * </ul>
 */
public class ServerNameResolver {

    public static String getServerName() {
        String serverName = getServerNameProperty();

        if (serverName == null) {
            serverName = findServerNameFromClasses();
        }

        return serverName;
    }

    private static String getServerNameProperty() {
        String serverName = null;

        if ((serverName = System.getProperty("weblogic.Name")) != null) {
            return serverName;
        } else {
            // Property enumeration order is not defined, so with several such keys any one of them
            // may be returned.
            Enumeration keys = System.getProperties().keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.startsWith("[Server:")) {
                    // The key itself, not its value, is returned as the name.
                    serverName = key;
                    break;
                }
            }
        }

        return serverName;
    }

    private static String findServerNameFromClasses() {
        Class[] allLoadedClass = JavaAgent.getAllLoadedClasses();
        // The scan stops at the first matching class, even if reading its name then gives null.
        for (Class clazz : allLoadedClass) {
            if (clazz.getName().equals("jeus.server.Bootstrapper")) {
                return getServerNameField(clazz);
            } else if (clazz.getName().equals("com.ibm.websphere.runtime.ServerName")) {
                return getDisplayNameFromServer(clazz);
            }
        }

        return null;
    }

    private static String getPartialContainerName(Class clazz) {
        try {
            Field field = clazz.getDeclaredField("partialContainerName");
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (Throwable t) {
            Logger.debug(t.getMessage());
            return null;
        }
    }

    private static String getDisplayNameFromServer(Class clazz) {
        try {
            Method m = clazz.getDeclaredMethod("getDisplayName");
            if (m == null) {
                return null;
            }
            m.setAccessible(true);
            return (String) m.invoke(null);
        } catch (Throwable t) {
            Logger.debug(t.getMessage());
            return null;
        }
    }

    private static String getServerNameField(Class clazz) {
        try {
            Field field = clazz.getDeclaredField("SERVER_NAME");
            if (field == null) {
                return null;
            }
            // get(null) needs the field to be static; otherwise the exception path returns null.
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (Throwable t) {
            Logger.debug(t.getMessage());
            return null;
        }
    }
}
