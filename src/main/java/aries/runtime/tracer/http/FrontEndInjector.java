/*
 * Builds a browser-side timing script for HTML pages and turns the timings the browser posts back
 * into measure records. buildScriptTag reads the frontend.js resource once through loadScript and
 * caches it in a static field. It then fills the placeholders with the transaction id, header
 * names, a proxy URL prefix and an origin-sender setting; getScript is its package-level entry.
 * injectScript writes a ready script string, taken from a request attribute, into non-committed
 * HTML responses, and only when client time URL patterns are configured. recordMeasure parses the
 * posted timing parameters and sends them as a FrontEndMeasureRecord through RecordSender.
 */
package aries.runtime.tracer.http;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.INTS;
import aries.lang.STRINGS;
import aries.lang.record.FrontEndMeasureRecord;
import aries.runtime.RecordSender;
import aries.runtime.RuntimeSettings;
import aries.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Front-end 실제 사용자 경험(FEM) 측정 스크립트 주입기.
 *
 * <p>
 * HTML 응답에 {@code <script>} 태그를 삽입하고, 브라우저가 보낸 측정 값을 record 로 전송한다.
 * 스크립트는 agent 내부 리소스({@code frontend.js})에서 로드되며
 * txid, 헤더 키, URL 프리픽스 등의 placeholder 가 치환되어 포함된다.
 * </p>
 */
public class FrontEndInjector {

    /**
     * Lazily filled cache of the script text. It stays null until a read succeeds, so a failed
     * read is tried again on the next call. Access is unsynchronized, so concurrent first calls
     * may each read the resource and assign it.
     */
    private static String frontEndScript = null;
    private static final String FRONTEND_JS_RESOURCE = "frontend.js";
    /**
     * Placeholders are replaced by exact text match in buildScriptTag, so each literal, braces
     * included, must appear verbatim in the resource.
     */
    private static final String TXID_PLACEHOLDER = "{{{aries_txid}}}";
    private static final String FLAG_HEADER_KEY_PLACEHOLDER = "{{{aries_flag_header_key}}}";
    private static final String CALLER_TXID_HEADER_PLACEHOLDER = "{{{ajax_callers_txid_header_key}}}";
    private static final String AJAX_INDEX_HEADER_PLACEHOLDER = "{{{ajax_index_header_key}}}";
    private static final String URL_PREFIX_PLACEHOLDER = "{{{aries_front_end_url_prefix}}}";
    private static final String MEASURE_SENDER_PLACEHOLDER = "{{{aries_front_end_measure_origin_sender}}}";
    private static final String SCRIPT_OPEN_TAG = "<script type=\"text/javascript\">";
    private static final String SCRIPT_CLOSE_TAG = "</script>";

    // ========================================================================
    // Script 로드
    // ========================================================================

    private static String loadScript() {

        // The resource is read only while the cache is empty. Any exception is logged and leaves
        // the cache null.
        if (frontEndScript == null) {
            InputStream input = null;
            try {
                input = FrontEndInjector.class.getClassLoader().getResourceAsStream(FRONTEND_JS_RESOURCE);
                byte[] code = FileUtil.readAll(input);
                if (code != null) {
                    // The bytes are decoded with the platform default charset.
                    frontEndScript = new String(code);
                }
            } catch (Exception e) {
                Logger.info("I001", e);
            } finally {
                if (input != null) {
                    try { input.close(); } catch (IOException e) { Logger.debug("I001", e); }
                }
            }
        }

        // Null when the resource could not be read.
        return frontEndScript;
    }

    // ========================================================================
    // FEM 측정 기록
    // ========================================================================

    /**
     * FEM 측정 record 를 기록한다.
     *
     * @param request 수신한 HTTP request
     * @param response 처리한 HTTP response
     */
    public static void recordMeasure(HttpServletRequest request, HttpServletResponse response) {

        // A missing or non-numeric required parameter makes a parse throw into the catch below, so
        // the whole beacon is logged and dropped and no partial record is sent.
        try {
            // 클라이언트로부터 수신된 실측 시간 정보를 추출
            if (request.getParameter("txid") == null) {
                return;
            }

            long txid = Long.parseLong(request.getParameter("txid"));
            int dom = Integer.parseInt(request.getParameter("dom"));
            int render = Integer.parseInt(request.getParameter("render"));
            int dns = Integer.parseInt(request.getParameter("dns"));
            int req = Integer.parseInt(request.getParameter("req"));
            int resp = Integer.parseInt(request.getParameter("resp"));
            int ajaxCount = Integer.parseInt(request.getParameter("ajaxCount"));
            // The claimed count is checked against the number of distinct parameter names before
            // it sizes three arrays. For example, ajaxCount 20 with only 8 parameters is dropped,
            // and a negative count is rejected before it could be used as an array size.
            if (ajaxCount < 0 || ajaxCount > request.getParameterMap().size()) {
                return;
            }

            STRINGS ajaxUrls = new STRINGS(new String[ajaxCount]);
            INTS ajaxStarts = new INTS(ajaxCount);
            INTS ajaxElapseds = new INTS(ajaxCount);

            // Each AJAX entry i reads ajax{i}start (required, must parse), ajax{i}url (stored even
            // when null) and ajax{i}elapsed (optional).
            for (int i = 0; i < ajaxCount; i++) {
                int start = Integer.parseInt(request.getParameter("ajax" + i + "start"));
                String url = request.getParameter("ajax" + i + "url");
                String sElapsed = request.getParameter("ajax" + i + "elapsed");

                int elapsed;
                if (sElapsed != null) {
                    elapsed = Integer.parseInt(sElapsed);
                } else {
                    // -1 marks an entry whose elapsed value was not posted.
                    elapsed = -1;
                }

                ajaxUrls.set(i, url);
                ajaxStarts.set(i, start);
                ajaxElapseds.set(i, elapsed);
            }

            FrontEndMeasureRecord measureRecord = new FrontEndMeasureRecord(txid, dom, render, dns, req, resp, ajaxCount, ajaxUrls, ajaxStarts, ajaxElapseds);
            RecordSender.send(AgentSendPriority.LOSABLE_LOW, measureRecord);
        } catch (Exception e) {
            Logger.info("I001", e);
        }

    }

    // ========================================================================
    // HTML 본문 끝에 스크립트 주입
    // ========================================================================

    /**
     * response 에 front-end measure script 를 삽입한다.
     *
     * @param request 수신한 HTTP request
     * @param response 처리한 HTTP response
     */
    static void injectScript(HttpServletRequest request, HttpServletResponse response) {

        // Only whether the patterns are configured is checked; the patterns are not matched
        // against this request.
        if (RuntimeSettings.clientTimeUrlPatterns == null) {
            return;
        }

        // A null response, or a container failure in getContentType, counts as unknown type and
        // skips injection.
        String contentType = response != null ? getContentType(response) : null;
        // This is a substring test, so "text/html; charset=UTF-8" qualifies.
        if (contentType == null || !contentType.contains("text/html")) { // is not html
            return;
        }

        // The attribute must hold the finished script as a String. Any other type fails the cast
        // below and is logged.
        Object jeniferFrontEndMeasureObject = request.getAttribute("JENNIFER_FEM");
        if (jeniferFrontEndMeasureObject == null) {
            return;
        }
        // After commit the headers are already sent; the script is written only into responses
        // still open.
        if (response.isCommitted()) { // 이미 HTTP 응답이 커밋된 경우
            Logger.debug("I029", "response is already committed");
            return;
        }
        try {
            // println appends after whatever the writer already holds. If the application used
            // getOutputStream, getWriter throws IllegalStateException per the servlet API, which
            // is caught here.
            response.getWriter().println((String) jeniferFrontEndMeasureObject);
        } catch (Exception e) {
            Logger.info("I001", e);
        }

    }

    private static String getContentType(HttpServletResponse response) {

        // HttpServletResponse.getContentType exists only from Servlet 2.4 onward, which is why a
        // missing method must be caught.
        try {
            return response.getContentType();
        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError 도 content type 을 알 수 없는 것으로 처리
            return null;
        }

    }

    /**
     * A new tag is built on every call, while the script body comes from the shared cache.
     */
    static String getScript(long txid) {

        return buildScriptTag(txid);

    }

    private static String buildScriptTag(long txid) {

        StringBuilder buffer = new StringBuilder();
        buffer.append(SCRIPT_OPEN_TAG);

        // These header names are the same literals that HttpRequestProfiler reads for the AJAX
        // caller txid and index, so changing one side breaks the link.
        String frontEndScript = loadScript()
            .replace(TXID_PLACEHOLDER, String.valueOf(txid))
            .replace(FLAG_HEADER_KEY_PLACEHOLDER, "X-JENNIFER_FEM_ENABLED")
            .replace(CALLER_TXID_HEADER_PLACEHOLDER, "JENNIFER_CALLER_TXID")
            .replace(AJAX_INDEX_HEADER_PLACEHOLDER, "JENNIFER_AJAX_INDEX");

        // A separator is appended so the script can add its own parameters. "/fem?a=1" becomes
        // "/fem?a=1&", while "/fem" and "" become "/fem?" and "?".
        String proxyURL = ConfigCache.getValue("clienttime_proxy_url");
        if (proxyURL != null && proxyURL.length() > 0 && proxyURL.contains("?")) {
            proxyURL += "&";
        } else {
            proxyURL += "?";
        }

        // The origin-sender placeholder takes the config value unchanged.
        frontEndScript = frontEndScript
            .replace(URL_PREFIX_PLACEHOLDER, proxyURL)
            .replace(MEASURE_SENDER_PLACEHOLDER, ConfigCache.getValue("front_end_measure_origin_sender"));

        buffer.append(frontEndScript);
        buffer.append(SCRIPT_CLOSE_TAG);

        return buffer.toString();
    }
}
