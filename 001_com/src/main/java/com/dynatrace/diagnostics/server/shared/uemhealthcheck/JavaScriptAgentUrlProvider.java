package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * The two URL strings are combined into one absolute agent URL per delivery check.
 */
public interface JavaScriptAgentUrlProvider {
	String getJsAgentUrl();
	String getURIAsString();
	
	/**
	 * provides the configtag of the JSAgent url
	 * @return configTag
	 */
	String getConfigTag();
}
