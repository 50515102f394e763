/*
 * Shared string constants for the health check: HTTP header names and values, cookie names, text
 * markers looked for in JavaScript agent code, and the pattern for collector response bodies.
 * Classes in this package read them; for example, DtCookieParserUtil matches COOKIE_SESSION
 * against Set-Cookie tokens.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

/**
 * Application-wide used constants
 * 
 */
public class HealthCheckConstants {

	/**
	 * Concatenates to the path "/dynaTraceMonitor".
	 */
	public static final String COLLECTOR_URI = "/" + "dynaTraceMonitor";
	/**
	 * Matched case-insensitively as a prefix of each token of a Set-Cookie value; HTTP_DTCOOKIE
	 * holds the same text.
	 */
	public static final String COOKIE_SESSION = "dtCookie";
	public static final String COOKIE_PAGE_CONTEXT = "dtPC";
	public static final String SCRIPT_CLOSING_TAG = "</script>";
	public static final String SCRIPT_OPENING_TAG = "<script";
	public static final String SCRIPT_SRC_ATTRIBUTE = "src=\"";
	public static final String SCRIPT_DATA_ATTRIBUTE = "data-dtconfig";
	public static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	
	public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HTTP_HEADER_VALUE_GZIP = "gzip";
	
	public static final String ENCODING_UTF8 = "UTF-8";

	// JavaScript Agent
	public static final String JSAGENT_VARIABLE_DT = "dT_";
	/**
	 * Two spellings of the version key, one quoted and one not, so either form can be matched.
	 */
	public static final String JSAGENT_STRING_VERSION_QUOTE = "'version':";
	public static final String JSAGENT_STRING_VERSION = "version:";
	public static final String JSAGENT_STRING_CORE_AGENT_PROOF = ".initialized=!0";
	public static final String JSAGENT_STRING_INIT_CODE_PROOF = "\"#CONFIGSTRING\"";
	public static final String JSAGENT_STRING_INIT_CONFIG_PROOF = "window.dT_={cfg";
	/**
	 * Group 1 captures FL or OK. Because .* is greedy, group 2 takes everything from the first
	 * opening parenthesis after it to the last closing one; for example, OK(a)(b) gives group 2
	 * "a)(b".
	 */
	public static final String VALID_RESPONSE_BODY_PATTERN= "(FL|OK)\\((.*)\\)";
					
	// Config Utility
	public static final String CONFIG_FLAG_SPL = "spl=";

	// HTTP Header values
	public static final String HTTP_HEADER_SET_COOKIE = "Set-Cookie";
	public static final String HTTP_HEADER_COOKIE = "Cookie";
	public static final String HTTP_DTCOOKIE = "dtCookie";
	/**
	 * HTTP header names are case-insensitive, so these lower-case spellings and the mixed-case
	 * ones above name headers the same way.
	 */
	public static final String HTTP_HEADER_USER_AGENT = "user-agent";
	public static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
	public static final String HEALTH_CHECK_USER_AGENT = "dtHealthCheck";
	public static final String HTTP_HEADER_VALUE_NO_CACHE = "no-cache";
	public static final String HTTP_HEADER_CONTENT_TYPE = "content-type";
	public static final String HTTP_HEADER_VALUE_TEXT_PLAIN = "text/plain";

	public static final String PROTOCOL_HTTPS = "https";


	public static final String RANDOM_POST_PARAM = "$a=1%7C_load_%7C-%7C_load_%7C1372850698930%7C1372850699356%7C20%2C2%7C_onload_%7C-%7C_load_%7C1372850699188%7C1372850699194%7C20$v=5548$fId=50699041_483$rId=RID_-182904139$rpId=632494759$title=dynaTrace%20JavaScript%20ADK$domR=1372850699183$w=1920$h=1088$time=1372850700376";

	public static final String HEADER_HEALTH_CHECK = "x-dtHealthCheck";

}
