/*
 * Reads the request URI and the response status from HTTP client objects by reflection, so the
 * tracer works without referencing the client library's types. extractUri calls a public
 * no-argument getURI on the request object. extractStatus calls getStatusLine on the response,
 * then calls getStatusCode on whatever that returns. Each Method it finds is cached per class name
 * in a static map, read without a lock and written under the map's own lock, so later calls skip
 * the lookup. Every failure is logged or swallowed and gives null, so callers must handle a null
 * result.
 */
package aries.runtime.tracer.db;

import aries.base.log.Logger;
import aries.util.ObjectKeyMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

public class ApacheHttpClientHook {

    static final String hookPrefix = "APACHE_HTTP_CLIENT ";
    static final String infoTag = "APACHE_HTTP_CLIENT_INFO";
    /**
     * Keyed by class name string; filled by findUriGetter and emptied after an access or argument
     * failure in extractUri.
     */
    private static final ObjectKeyMap uriMethodCache = new ObjectKeyMap();
    /**
     * Keyed by the response class name; emptied together with the status code cache by
     * clearCaches.
     */
    private static final ObjectKeyMap statusLineMethodCache = new ObjectKeyMap();
    /**
     * Keyed by the class name of the status line object, which can differ from the response class.
     */
    private static final ObjectKeyMap statusCodeMethodCache = new ObjectKeyMap();

    private ApacheHttpClientHook() {
    }

    /**
     * Gives null for a null request, for a class without a public getURI (the lookup failure is
     * logged) and for any failed invocation.
     */
    static UriInfo extractUri(Object hostHttpMethod) {
        if(hostHttpMethod == null)
            return null;
        try {
            return invokeUriGetter(hostHttpMethod, findUriGetter(hostHttpMethod.getClass()));
        }catch (IllegalArgumentException | IllegalAccessException ex) {
            // An access or argument failure drops every cached getURI method, so the next call
            // repeats the lookup instead of reusing a stale entry.
            uriMethodCache.clear();
        }catch (Exception e) {
            Logger.debug("B022", e);
        }
        return null;
    }

    private static UriInfo invokeUriGetter(Object hostHttpMethod, Method method) throws IllegalAccessException, InvocationTargetException {
        // The result is cast to URI; any other return type throws ClassCastException, which
        // extractUri logs.
        if (method != null)
            return new UriInfo((URI) method.invoke(hostHttpMethod));
        else
            return null;
    }

    private static Method findUriGetter(Class clazz) throws NoSuchMethodException {
        Method method = (Method) uriMethodCache.get(clazz.getName());
        if (method == null) {
            // getMethod finds only public methods, inherited ones included; a missing method
            // throws NoSuchMethodException, which extractUri logs.
            method = clazz.getMethod("getURI");
            // Two threads may both miss and look up the method; the later put just overwrites the
            // entry with an equal Method.
            synchronized (uriMethodCache) {
                uriMethodCache.put(clazz.getName(), method);
                if (method != null)
                    method.setAccessible(true);
            }
        }
        return method;
    }

    /**
     * Gives null for a null response, a missing getter, a null status code getter, or any failure
     * along the way.
     */
    static StatusInfo extractStatus(Object hostHttpResponse) {
        if (hostHttpResponse == null)
            return null;
        try {
            Method statusLineGetter = findStatusLineGetter(hostHttpResponse.getClass());
            if (statusLineGetter == null)
                return null;
            return buildStatus(hostHttpResponse, statusLineGetter);
        }catch (IllegalArgumentException | IllegalAccessException ex){
            // Clears only the two status caches; the URI cache is left alone.
            clearCaches();
            return null;
        } catch (Exception e) {
            Logger.debug("B022", e);
            return null;
        }

    }

    /**
     * Method.invoke boxes a primitive int result into Integer, and the cast relies on that. For a
     * status line whose getStatusCode returns 404 and whose toString gives "HTTP/1.1 404 Not
     * Found", the result holds 404 and that text.
     */
    private static StatusInfo buildStatus(Object hostHttpResponse, Method method) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Object statusLineObj = method.invoke(hostHttpResponse);
        Method statusCodeGetter = findStatusCodeGetter(statusLineObj);
        if (statusCodeGetter != null) {
            Integer code = (Integer) statusCodeGetter.invoke(statusLineObj);
            return new StatusInfo(code, statusLineObj.toString());
        } else
            return null;
    }

    private static Method findStatusCodeGetter(Object statusLineObj) throws NoSuchMethodException {
        Class clazz = statusLineObj.getClass();
        Method statusCodeGetter = (Method) statusCodeMethodCache.get(clazz.getName());
        if (statusCodeGetter != null)
            return statusCodeGetter;

        statusCodeGetter = clazz.getMethod("getStatusCode");
        if (statusCodeGetter != null) {
            statusCodeGetter.setAccessible(true);
            synchronized (statusCodeMethodCache) {
                statusCodeMethodCache.put(clazz.getName(), statusCodeGetter);
            }
        }
        return statusCodeGetter;
    }

    private static Method findStatusLineGetter(Class clazz) throws NoSuchMethodException {
        Method statusLineGetter = (Method) statusLineMethodCache.get(clazz.getName());
        if (statusLineGetter != null)
            return statusLineGetter;

        statusLineGetter = clazz.getMethod("getStatusLine");
        if (statusLineGetter != null) {
            // setAccessible runs before the method is published to the cache, so a thread that
            // reads the cache never gets an unflagged method.
            statusLineGetter.setAccessible(true);
            synchronized (statusLineMethodCache) {
                statusLineMethodCache.put(clazz.getName(), statusLineGetter);
            }
        }
        return statusLineGetter;
    }

    private static void clearCaches() {
        statusLineMethodCache.clear();
        statusCodeMethodCache.clear();
    }

    /**
     * Thin wrapper that delegates every getter to the wrapped java.net.URI.
     */
    protected static class UriInfo {

        private URI uri;

        public UriInfo(URI uri) {
            this.uri = uri;
        }

        public boolean isHttps() {
            // Exact, case-sensitive match on lowercase "https". A URI with no scheme has a null
            // scheme and gives false.
            return "https".equals(uri.getScheme());
        }

        public String getPath() {
            return uri.getPath();
        }

        public String getHost() {
            return uri.getHost();
        }

        public String getScheme() {
            return uri.getScheme();
        }

        public int getPort() {
            return uri.getPort();
        }

        @Override
        public String toString() {
            return uri.toString();
        }
    }

    protected static class StatusInfo {

        private String statusLine;
        private int statusCode;

        public StatusInfo(Integer status, String statusLine) {
            // The code is unboxed here; a null code throws NullPointerException, which
            // extractStatus catches and logs.
            this.statusCode = status;
            this.statusLine = statusLine;
        }

        public String getStatusLine() {
            return statusLine;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

}
