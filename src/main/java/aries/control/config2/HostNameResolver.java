/*
 * Resolves a display host name once, when the class loads, and keeps it as a constant. A
 * configured "hostname" value wins outright. Otherwise the local host lookup runs on a pooled
 * thread and is given up after three seconds. A "localhost" answer is replaced by the HOSTNAME
 * environment variable when it is set, and the result gets the server name appended in
 * parentheses. Every failure is logged at debug or info level and ends in an empty or null name
 * rather than an exception from the static initializer.
 */
package aries.control.config2;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.NamedThreadFactory;
import aries.control.util.ServerNameResolver;

import java.net.InetAddress;
import java.security.AccessControlException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HostNameResolver {
    /**
     * Declared before hostName because static fields initialize in order, and resolveHostName
     * needs this executor already built.
     */
    private static final ExecutorService hostNameExecutor = Executors.newCachedThreadPool(NamedThreadFactory.newThreadFactory(Product.NAME + "-FindHostNameProcessor", 10));
    public static final String hostName = resolveHostName();

    private static FutureTask newHostNameTask() {
        return new FutureTask(new Callable() {
            public String call() throws Exception {
                try {
                    return InetAddress.getLocalHost().getHostName();
                } catch (Exception e) {
                    Logger.debug("I001", e);
                    // On a failed lookup an empty string, not null, goes back to resolveHostName,
                    // so it is suffixed like any other name.
                    return "";
                }
            }
        });
    }

    private static String resolveHostName() {
        String name = null;
        try {
            name = ConfigCache.getValue("hostname");
            if (name != null && name.length() > 0) {
                // A configured name is returned as it is, without the server-name suffix.
                return name;
            }
            FutureTask task = newHostNameTask();
            hostNameExecutor.submit(task);
            // A timeout leaves name null; get with a timeout does not cancel the task, so the
            // lookup thread may still be running.
            name = (String) task.get(3, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            Logger.info("I001", e.getMessage() + " search for hostname failed because timeout(3 sec).");
        } catch (Exception e) {
            Logger.debug("I001", e);
        }

        try {
            if ("localhost".equals(name)) {
                String environmentHostName = getEnvironmentValue("HOSTNAME");
                if (environmentHostName != null) {
                    return appendDomainSuffix(environmentHostName);
                }
            }
            return appendDomainSuffix(name);
        } catch (Exception e) {
            Logger.debug("I001", e);
            return "";
        }
    }

    /**
     * Example: host "web01" with server name "srv1" gives "web01(srv1)". With no server name the
     * host comes back unchanged, even if it is null. A null host with a server name gives
     * "(srv1)".
     */
    private static String appendDomainSuffix(String host) {
        String domain = ServerNameResolver.getServerName();
        if (domain == null) {
            return host;
        } else if (host == null) {
            host = "";
        }
        return host + "(" + domain + ")";
    }

    /**
     * Tries the upper-case variable name first, then the lower-case one. If reading the
     * environment is denied, null is returned, because value is only non-null when the first read
     * succeeded and already returned.
     */
    private static String getEnvironmentValue(String name) {
        String value = null;
        try {
            value = System.getenv(name.toUpperCase());
            if (value != null) {
                return value;
            }
            return System.getenv(name.toLowerCase());
        } catch (AccessControlException e) {
            Logger.debug("D013", e.getMessage());
            return value;
        }

    }
}
