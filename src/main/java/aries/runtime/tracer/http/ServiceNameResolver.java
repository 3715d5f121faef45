/*
 * Builds the service name recorded for an HTTP request. resolveServiceName prefers a configured
 * header value. Otherwise it extends activeObject.serviceName with selected request parameters,
 * taken either from parsed form parameters or from the raw query in activeObject.httpQuery.
 * shouldParsePostParameters yields the flag that chooses between those two sources. Settings are
 * read from ConfigCache and RuntimeSettings on every call.
 */
package aries.runtime.tracer.http;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeSettings;
import aries.runtime.tracer.ActiveObject;

import javax.servlet.http.HttpServletRequest;

class ServiceNameResolver {
    private final HttpRequestProfiler headerNameResolver = new HttpRequestProfiler();

    /**
     * Returns false for a non-form content type or for a URL starting with any configured ignore
     * prefix. A missing content type, a null URL or any exception gives true.
     */
    boolean shouldParsePostParameters(HttpServletRequest req, String serviceUrl) {
        try {
            String contentType = req.getContentType();
            if (contentType != null && !contentType.startsWith("application/x-www-form-urlencoded")) {
                return false;
            }
            if (serviceUrl == null) {
                return true;
            }
            final String[] ignoreUrlRequestParsingPrefix = ConfigCache.getValues("ignore_url_post_request_parsing_prefix");
            for (String prefix : ignoreUrlRequestParsingPrefix) {
                if (serviceUrl.startsWith(prefix)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.debug("I001", e);
            return true;
        }
    }

    String resolveServiceName(HttpServletRequest request, ActiveObject activeObject, boolean needPostParse) {
        // When the configured header is present, its value replaces the service name entirely and
        // no parameters are appended.
        String headerValue = headerNameResolver.getHeader(request, ConfigCache.getValue("service_naming_by_http_header"));
        if (headerValue != null) {
            return headerValue;
        } else {
            return appendParameterNames(request, activeObject, needPostParse);
        }
    }

    String appendHeaderNames(HttpServletRequest req, ActiveObject activeObject) {
        final String[] httpHeaderNames = ConfigCache.getValues("append_service_naming_by_http_header");
        StringBuilder sb = new StringBuilder();

        for (String httpHeaderName : httpHeaderNames) {
            final String httpHeaderValue = headerNameResolver.getHeader(req, httpHeaderName);
            if (httpHeaderValue != null) {
                sb.append("+").append(httpHeaderValue);
            }
        }

        // Each present header adds +value, so headers with values x and y turn /svc into /svc+x+y.
        // Absent headers add nothing.
        return activeObject.serviceName + sb.toString();
    }

    private String appendParameterNames(HttpServletRequest req, ActiveObject activeObject, boolean postParsed) {
        // keys and urlAdditionalRequestValues are read as parallel arrays: the size at index i
        // limits the value of key i.
        final String[] httpRequestKeys = RuntimeSettings.urlAdditionalRequestKeys;
        if (httpRequestKeys == null || httpRequestKeys.length == 0) {
            return activeObject.serviceName;
        }
        if (postParsed) {
            return appendRequestParameters(req, activeObject.serviceName, httpRequestKeys);
        } else if (activeObject.httpQuery != null) {
            return appendQueryParameters(req, activeObject, httpRequestKeys);
        } else
            return activeObject.serviceName;
    }

    private String appendRequestParameters(HttpServletRequest req, String serviceName, String[] keys) {
        StringBuilder sb = new StringBuilder(serviceName);
        boolean addSep = false;
        int[] valueSizes = RuntimeSettings.urlAdditionalRequestValues;

        for (int i = 0; i < keys.length; i++) {
            // Only the first value of a repeated parameter is used. A missing or empty value skips
            // that key.
            String[] values = req.getParameterValues(keys[i]);
            if (values == null || values.length == 0)
                continue;
            String value = values[0];
            if (value == null || value.length() == 0)
                continue;
            // servicename에 param값을 붙일때 키가 있으면 최대 80 디폴트로 처리한다.
            if (valueSizes != null && valueSizes.length > 0 && valueSizes[i] > 0) {
                // A configured size cuts the value with no marker; only the default limit of 80
                // adds an ellipsis.
                if (value.length() > valueSizes[i]) {
                    value = value.substring(0, valueSizes[i]);
                }
            } else {
                if (value.length() > 80) {
                    value = value.substring(0, 80) + "...";
                }
            }
            // The first pair opens with +( and later pairs use &, so keys id and page give
            // /svc+(id=7&page=2). The bracket is closed only if something was appended.
            sb.append(addSep ? "&" : "+(").append(keys[i]).append('=').append(value);
            addSep = true;
        }
        if (addSep) {
            sb.append(')');
        }

        return sb.toString();
    }

    private String appendQueryParameters(HttpServletRequest req, ActiveObject activeObject, String[] keys) {
        StringBuilder sb = new StringBuilder(activeObject.serviceName);
        boolean addSep = false;
        int[] valueSizes = RuntimeSettings.urlAdditionalRequestValues;
        String httpQuery = activeObject.httpQuery;
        for (int i = 0; i < keys.length; i++) {
            // A key whose key= text already appears in the name being built is skipped.
            if (sb.toString().contains(keys[i] + '=')) {
                continue;
            }
            // Accepts key= only at the start of the query or right after an &. For key id in
            // uid=1&id=7, the match inside uid at 1 is passed over and index becomes 6, so the
            // value read is 7.
            int index = httpQuery.indexOf(keys[i] + '=');
            while (index > 0 && httpQuery.charAt(index - 1) != '&') {
                index = httpQuery.indexOf(keys[i] + '=', index + 1);
            }
            int valueStart = index + keys[i].length() + 1;
            // No match, or key= at the very end with nothing after it, skips the key.
            if (index == -1 || valueStart >= httpQuery.length()) {
                continue;
            }
            final int valueEndIndex = httpQuery.indexOf('&', valueStart);
            String value = (valueEndIndex > -1) ? httpQuery.substring(valueStart, valueEndIndex) : httpQuery.substring(valueStart);
            if (valueSizes != null && valueSizes.length > 0 && valueSizes[i] > 0) {
                if (value.length() > valueSizes[i]) {
                    value = value.substring(0, valueSizes[i]);
                }
            } else {
                if (value.length() > 80) {
                    value = value.substring(0, 80) + "...";
                }
            }
            sb.append(addSep ? "&" : "+(").append(keys[i]).append('=').append(value);
            addSep = true;
        }
        if (addSep) {
            sb.append(')');
        }
        return sb.toString();
    }
}
