package aries.runtime.tracer.db;

/**
 * Outbound HTTP client families.
 */
public enum HttpClientType 
{
	/** Standard HttpURLConnection-based client. */
    URL_CONNECTION,
    /** Apache HttpClient-based client. */
    APACHE_HTTP,
}
