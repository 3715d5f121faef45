/*
 * Writes selected HTTP request headers and parameters into an ActiveObject's profile as text
 * lines, driven by config keys, and folds chosen POST parameters into the object's httpQuery.
 * Every header read goes through getHeader, which maps bad input or container exceptions to null.
 * The numeric getters map a missing, empty or unparsable value to 0, and the AJAX caller lookups
 * use them. profileRequest profiles either all headers or a configured list, then optionally
 * parameter names and configured parameter values. When profileParameters scans httpQuery, it
 * recognizes the "{...}" prefix that trackPostRequest writes there.
 */
package aries.runtime.tracer.http;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ProfileUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP 요청의 헤더와 파라미터 정보를 ActiveObject profile에 기록하는 클래스.
 */
class HttpRequestProfiler {

    /**
     * Compared case-sensitively with getMethod, so only the exact "POST" matches.
     */
    private static final String POST_METHOD = "POST";

    // ========================================================================
    // Header 접근
    // ========================================================================

    String getUserAgent(HttpServletRequest request) {
        // Null both when user-agent tracing is off and when the header is absent; callers cannot
        // tell the two apart.
        return ConfigCache.getBoolean("enable_trace_http_user_agent")
            ? this.getHeader(request, "user-agent")
            : null
        ;
    }

    boolean hasHeader(HttpServletRequest request, String headerName) {
        // True only when the name is non-empty and the container returns a non-null value.
        return headerName != null && headerName.length() > 0 && this.getHeader(request, headerName) != null;
    }

    String getHeader(HttpServletRequest request, String headerName) {
        try {
            // A null request or a null or empty name returns null without asking the container.
            // Container exceptions are logged at debug level and also give null.
            return request != null && headerName != null && headerName.length() > 0
                ? request.getHeader(headerName)
                : null
            ;
        } catch (Exception e) {
            Logger.debug("I001", "HttpServiceTrace.getHeader = " + e.getMessage());
            return null;
        }
    }

    boolean hasAjaxCallerInfo(HttpServletRequest request) {
        // Only the presence of both headers is checked. A non-numeric value still passes here, and
        // getCallerTxid or getAjaxIndex then returns 0.
        return this.hasHeader(request, "JENNIFER_CALLER_TXID")
            && this.hasHeader(request, "JENNIFER_AJAX_INDEX")
        ;
    }

    long getCallerTxid(HttpServletRequest request) {
        return this.getLongHeader(request, "JENNIFER_CALLER_TXID");
    }

    short getAjaxIndex(HttpServletRequest request) {
        // Values outside -32768..32767 fail Short.parseShort and yield 0.
        return this.getShortHeader(request, "JENNIFER_AJAX_INDEX");
    }

    // ========================================================================
    // HTTP 헤더/파라미터 프로파일링
    // ========================================================================

    void profileRequest(HttpServletRequest request, boolean setHttpHeaderAll, ActiveObject activeObject) {
        // All-header mode replaces the listed-header mode; the two are not combined.
        if (ConfigCache.getBoolean("profile_http_header_all")) {
            this.profileAllHeaders(request, activeObject);
        } else {
            this.profileHeaders(request, activeObject);
        }

        if (ConfigCache.getBoolean("profile_http_parameter_names")) {
            this.profileParameterNames(request, activeObject);
        }

        // setHttpHeaderAll only chooses where profileParameters reads values from.
        if (ConfigCache.getValues("profile_http_parameter").length > 0) {
            this.profileParameters(request, activeObject, setHttpHeaderAll);
        }
    }

    private void profileHeaders(HttpServletRequest request, ActiveObject activeObject) {
        // A listed header that is absent is written as "key=null; ", because StringBuilder appends
        // null as the text "null".
        String[] headers = ConfigCache.getValues("profile_http_header");
        if (headers.length > 0) {
            try {
                // One profile line is built per request. An exception midway replaces the line
                // with the exception text.
                StringBuilder sb = new StringBuilder();
                sb.append("HTTP-HEADER : ");
                for (String headerKey : headers) {
                    sb.append(headerKey).append("=").append(this.truncateValue(this.getHeader(request, headerKey))).append("; ");
                }
                ProfileUtil.addProfile(activeObject, sb.toString());
            } catch (Exception e) {
                ProfileUtil.addProfile(activeObject, e.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void profileAllHeaders(HttpServletRequest request, ActiveObject activeObject) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP-HEADER : ");
            // The servlet API allows getHeaderNames to return null. The resulting
            // NullPointerException is caught and its text profiled.
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerKey = headerNames.nextElement();
                // Going through getHeader records only the first value of a multi-valued header.
                sb.append(headerKey).append("=").append(this.truncateValue(this.getHeader(request, headerKey))).append("; ");
            }
            ProfileUtil.addProfile(activeObject, sb.toString());
        } catch (Exception e) {
            ProfileUtil.addProfile(activeObject, e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private void profileParameterNames(HttpServletRequest request, ActiveObject activeObject) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP-PARAMETER-NAMES : ");
            Enumeration<String> parameterNames = request.getParameterNames();
            while (parameterNames.hasMoreElements()) {
                String parameterName = parameterNames.nextElement();
                if (parameterName == null) {
                    continue;
                }
                sb.append(parameterName).append(",");
            }
            // Drops the trailing comma: "...: a,b," becomes "...: a,b". With no names, the
            // prefix's final space is removed instead.
            ProfileUtil.addProfile(activeObject, sb.substring(0, sb.length() - 1));
        } catch (Exception e) {
            ProfileUtil.addProfile(activeObject, e.toString());
        }
    }

    private void profileParameters(HttpServletRequest request, ActiveObject activeObject, boolean setHttpHeaderAll) {
        String[] parameterKeys = ConfigCache.getValues("profile_http_parameter");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP-PARAMETER : ");

            // When true, the container's decoded parameters are used. Otherwise the raw httpQuery
            // text is scanned without decoding, and nothing is profiled if httpQuery is null.
            if (setHttpHeaderAll) {
                for (String parameterKey : parameterKeys) {
                    String parameterValue = request.getParameter(parameterKey);
                    if (parameterValue == null) {
                        continue;
                    }
                    // Absent parameters are left out entirely, unlike absent headers.
                    sb.append(parameterKey).append("=").append(this.truncateValue(parameterValue)).append(";");
                }
            } else {
                if (activeObject.httpQuery != null) {
                    for (String parameterKey : parameterKeys) {
                        // Accepts a match only at index 0 or after '&' or '{', so that keys ending
                        // with the wanted name are skipped. For "xid=1&id=2" and key "id", the hit
                        // at index 1 follows 'x', so the search continues to index 6, which
                        // follows '&', and the value read is "2".
                        int startIndex = activeObject.httpQuery.indexOf(parameterKey + "=");
                        while (startIndex > 0 && "&{".indexOf(activeObject.httpQuery.charAt(startIndex - 1)) < 0) {
                            startIndex = activeObject.httpQuery.indexOf(parameterKey + "=", startIndex + 1);
                        }
                        int valueOffset = startIndex + parameterKey.length() + 1;
                        // Skips a key that is not found, and a key whose "=" is the last character
                        // of the query. An empty value mid-query, as in "id=&x=1", yields "".
                        if (startIndex <= -1 || valueOffset >= activeObject.httpQuery.length()) {
                            continue;
                        }
                        String parameterValue;
                        // The value runs to the next '&' or to the end of the string.
                        int nextAmpIndex = activeObject.httpQuery.indexOf('&', valueOffset);
                        if (nextAmpIndex > -1) {
                            parameterValue = activeObject.httpQuery.substring(valueOffset, nextAmpIndex);
                        } else {
                            parameterValue = activeObject.httpQuery.substring(valueOffset);
                        }
                        sb.append(parameterKey).append("=").append(this.truncateValue(parameterValue)).append(";");
                    }
                }
            }

            // Drops the trailing ';'. If nothing matched, the prefix's final space is removed
            // instead.
            ProfileUtil.addProfile(activeObject, sb.substring(0, sb.length() - 1));
        } catch (Exception e) {
            ProfileUtil.addProfile(activeObject, e.toString());
        }
    }

    private String truncateValue(String value) {
        // The limit is read from config on each call. With a limit of 5, "abcdefgh" becomes
        // "abcde..."; null passes through unchanged.
        if (value != null && value.length() > ConfigCache.getInt("profile_http_value_length")) {
            return value.substring(0, ConfigCache.getInt("profile_http_value_length")) + "...";
        }
        return value;
    }

    // ========================================================================
    // POST 요청 추적
    // ========================================================================

    void trackPostRequest(HttpServletRequest request, boolean postRequestTrackingEnabled, ActiveObject activeObject) {
        String[] trackingList = ConfigCache.getValues("http_post_request_tracking_list");
        // Tracking runs only if a list is configured, the method is POST and the caller's flag is
        // set.
        if (trackingList.length == 0 || !request.getMethod().equals(POST_METHOD) || !postRequestTrackingEnabled) {
            return;
        }

        String searchedHttpQuery = null;
        for (String trackedParamName : trackingList) {
            // Skips names already present as "name=" in httpQuery or the service name.
            // HttpServiceTracer.startService sets serviceName to "unknown" rather than null, so
            // the contains call has a value to work on.
            if (this.isAlreadyTracked(activeObject, trackedParamName)) {
                continue;
            }
            searchedHttpQuery = this.appendParameterValue(request, trackedParamName, searchedHttpQuery);
        }

        if (searchedHttpQuery != null) {
            // Found values go in front of the existing query. With a=1 and b=2 tracked and
            // httpQuery "q=x", the result is "{a=1&b=2}&q=x"; with a null httpQuery it is
            // "{a=1&b=2}".
            activeObject.httpQuery = "{" + searchedHttpQuery + "}" + (activeObject.httpQuery != null ? "&" + activeObject.httpQuery : "");
        }
    }

    private boolean isAlreadyTracked(ActiveObject activeObject, String parameterName) {
        return activeObject.httpQuery != null && activeObject.httpQuery.contains(parameterName + "=")
            || activeObject.serviceName.contains(parameterName + "=");
    }

    private String appendParameterValue(HttpServletRequest request, String parameterName, String searchedHttpQuery) {
        try {
            // Only the first value is used, cut at a fixed 80 characters regardless of
            // profile_http_value_length.
            String[] parameterValues = request.getParameterValues(parameterName);
            if (parameterValues != null && parameterValues.length > 0) {
                String parameterValue = parameterValues[0];
                if (parameterValue.length() > 80) {
                    parameterValue = parameterValue.substring(0, 80) + "...";
                }
                if (searchedHttpQuery == null) {
                    searchedHttpQuery = parameterName + "=" + parameterValue;
                } else {
                    searchedHttpQuery = searchedHttpQuery + "&" + parameterName + "=" + parameterValue;
                }
            }
        } catch (Exception e) {
            // On failure the accumulator comes back unchanged, so later names still get appended.
            Logger.info("I001", e);
        }
        return searchedHttpQuery;
    }

    // ========================================================================
    // 타입 변환 유틸
    // ========================================================================

    private short parseShort(String headerValue) {
        try {
            // A NumberFormatException is logged at debug level and gives 0, so a bad value looks
            // the same as a real 0.
            return Short.parseShort(headerValue);
        } catch (NumberFormatException e) {
            Logger.debug("I001", "HttpServiceTrace.parseShort = " + e.getMessage());
            return 0;
        }
    }

    short getShortHeader(HttpServletRequest request, String headerName) {
        String header = this.getHeader(request, headerName);
        // Null and empty values return 0 directly and skip the logged parse failure; getIntHeader
        // and getLongHeader follow the same rule.
        return (header == null || "".equals(header)) ? 0 : parseShort(header);
    }

    private int parseInt(String headerValue) {
        try {
            return Integer.parseInt(headerValue);
        } catch (NumberFormatException e) {
            Logger.debug("I001", "HttpServiceTrace.parseInt = " + e.getMessage());
            return 0;
        }
    }

    int getIntHeader(HttpServletRequest request, String headerName) {
        String header = this.getHeader(request, headerName);
        return (header == null || "".equals(header)) ? 0 : parseInt(header);
    }

    private long parseLong(String headerValue) {
        try {
            return Long.parseLong(headerValue);
        } catch (NumberFormatException e) {
            Logger.debug("I001", "HttpServiceTrace.parseLong = " + e.getMessage());
            return 0;
        }
    }

    long getLongHeader(HttpServletRequest request, String headerName) {
        String header = this.getHeader(request, headerName);
        return (header == null || "".equals(header)) ? 0 : parseLong(header);
    }
}
