/*
 * Contract for an export destination. It exposes the target type and gives read and write access
 * to the URL, credentials, queue size, flush interval and the SSL and basic-auth switches.
 */
package com.dynatrace.diagnostics.server.shared.request;

public interface ExportTargetDetails {
	public enum TargetType {
		ELASTICSEARCH, APP_ANALYTICS
	}
	
    TargetType getTargetType();

	String getUrl();
	
	void setUrl(String url);
	
	String getUsername();
	
	void setUsername(String username);

	String getPassword();
	
	void setPassword(String password);

	int getMaxQueueSize();
	
	void setMaxQueueSize(int maxQueueSize);
	
	int getFlushInterval();
	
	void setFlushInterval(int flushInterval);

	boolean allowUntrustedSSL();
	
	void setAllowUntrustedSSL(boolean allowUntrustedSSL);

	boolean useBasicHttpAuthentication();
	
	void setBasicHttpAuthentication(boolean basicHttpAuthentication);
}
