package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public class JavaScriptAgentConfigUtil {

	private final static String REPORT_URL_KEY = "reportUrl";
	private final static String MONITOR_PATH = "/dynaTraceMonitor";
	private final static String PIPE_SPLIT_REGEX = "\\|";
	private final static String EQUALS_SIGN = "=";

	
	/**
	 * returns the absolute url of the monitor request
	 * @param serverUrl
	 * @param app
	 * @param appConfig
	 * @return
	 */
	public static String getMonitorRequestUrl(String serverUrl, Application app, ApplicationConfig appConfig) {
		// get path of monitor request
		String monitorRequestPath = app.getAppUEMConfig().getSensorConfig().getMonitorRequestPathWithSlash() + appConfig.getUEMConfig().getMonitorRequestName();
		// Trimming removes surrounding whitespace, so a stray leading space cannot stop the path
		// being seen as absolute or root-relative.
		monitorRequestPath = monitorRequestPath.trim();
		// make the path absolute against the server url
		return getAbsoluteUrl(monitorRequestPath, serverUrl);
	}
	
	/**
	 * Returns the given url up to the first '/' after the protocol part.
	 * @param url
	 * @return the URL without the path part.
	 */
	public static String getServerBaseUrl(String url) {
		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException("url must not be null!");
		}
		String serverUrlRet = url;
		int i = url.indexOf("//");
		if (i != -1) {
			i += 2; // right behind '//'
		} else {
			i = 0; // start from beginning of string
		}
		int j = url.indexOf("/", i);
		if (j != -1) {
			serverUrlRet = url.substring(0, j);
		}
		return serverUrlRet;
	}
	
	/**
	 * checks if the given monitor request given URL is a absolut URL
	 * @param url
	 * @return
	 */
	public static boolean isUrlAbsolute(String url) {
		// check for protocol
		return (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("://") || url.startsWith("//"));
	}
	
	/**
	 * transforms URL to an absolute URL
	 * @return
	 */
	public static String getAbsoluteUrl(String url, String serverUrl) {
		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException("url must not be null!");
		}
		String monitorRequestUrl = url;

		if (!isUrlAbsolute(url)) {
			// A relative url requires a non-empty serverUrl, because getServerBaseUrl throws
			// otherwise.
			String sServerUrl = getServerBaseUrl(serverUrl);
			if (!url.startsWith("/")) {
				monitorRequestUrl = sServerUrl + "/" + url;
			} else {
				monitorRequestUrl = sServerUrl + url;
			}
		} else if (url.startsWith("//") && serverUrl != null && serverUrl.indexOf("//") > 0) {
			// a protocol-relative url takes the protocol of the server url
			monitorRequestUrl = serverUrl.substring(0, serverUrl.indexOf("//")) + url;
		}
		return monitorRequestUrl;
	}
	
	
	
}
