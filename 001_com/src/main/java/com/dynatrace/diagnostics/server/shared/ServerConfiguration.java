package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.SyntheticMonitoringConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheConfiguration;
import com.dynatrace.diagnostics.server.shared.util.AbstractAnalysisStreamConfig;
import com.dynatrace.diagnostics.util.modern.logging.CustomLogProperty;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;

/**
 * Configuration data for the Server configuration
 */
public interface ServerConfiguration {

	/**
	 * Path to directory where all configuration files are stored
	 */
	public String getConfigPath();
	
	
	/**
	 * Loglevel used for logging to the console
	 */
	@Deprecated
	public Level getLogConsoleLevel();
	
	
	/**
	 * Path and filename to the log file
	 */
	public String getLogfilePath();
	
	
	/**
	 * Server identifier
	 */
	public String getServerName();
	
	/**
	 * Port for the HTTPS listening connection
	 */
	public int getHttpsPort();
	
	/**
	 * Port for the HTTP listening connection
	 */
	public int getHttpPort();
	
	
	/**
	 * External (= NAT'ed) Port for the HTTPS listening server socket
	 */
	public int getExternalHttpsPort();

	/**
	 * External (= NAT'ed) Port for the HTTP listening server socket
	 */
	public int getExternalHttpPort();
	
	/**
	 * NAT'ed DNS hostname which is used to reach this server
	 * for "external" clients
	 */
	public String getExternalHostname();
	
	/**
	 * Is storage of password for webstart clients allowed?
	 */
	public boolean allowClientSaveCredentials();

	
	/**
	 * Is WebStart client enabled/ allowed to communicate with this server?
	 */
	public boolean isEnableWebStart();
	
	/**
	 * config webservices enabled
	 */
	public boolean isEnableWebServices();
	
	/**
	 *enable authentication via https only 
	 */
	public boolean isEnableAuthenticationViaHttpsOnly();
	
	
	/**
	 * enable embedded webserver
	 */
	public boolean isEnableWebServer();
	
	/**
	 * get the address used by the embedded webserver on which the https port is accessible
	 */
	public String getWebServerSSLListenAddress();
	
	/**
	 * get the address used by the embedded webserver on which the http port is accessible
	 */
	public String getWebServerListenAddress();
	
	/**
	 * Whether the embedded webserver requires SSL.
	 */
	public boolean getWebServerRequiresSSL();
	
	/**
	 * webstart tunnel port
	 */
	public int getTunnelPortForWebstart();
	
	/**
	 * webstart tunnel host
	 */
	public String getTunnelAddressForWebstart();
	
	/**
	 * is webstart tunnel enabled
	 */
	public boolean isTunnelEnabledForWebstart();
	
	/**
	 * webstart proxy password
	 */
	public String getProxyAuthPasswordForWebstart();
	
	/**
	 * webstart proxy username
	 */
	public String getProxyAuthUsernameForWebstart();
	
	/**
	 * This is a Webstart proxy setting alongside isProxyEnabledForWebstart and the proxy
	 * credential getters.
	 */
	public boolean isProxyAuthEnabledForWebstart();
	
	/**
	 * This is the port of the proxy used by the Webstart client.
	 */
	public int getProxyPortForWebstart();
	
	/**
	 * This is the address of the proxy used by the Webstart client.
	 */
	public String getProxyAddressForWebstart();
	
	/**
	 * Proxy-Server is used for connection of Webstart client
	 */
	public boolean isProxyEnabledForWebstart();
	
	/**
	 * This is a Webstart proxy setting alongside isProxyEnabledForWebstart.
	 */
	public boolean isProxyAutoDetectionForWebstartEnabled();
	
	/**
	 * Fully-Qualified DNS Hostname of this server
	 */
	public String getFullyQualifiedDomainName();
	
	
	/**
	 * Path for temporary files
	 */
	public String getTempPath();
	
	/**
	 * Returns the installation directory
	 */
	public File getInstallDirectory();
	
	/**
	 * Rotation level of the logfile after <pre>n</pre> bytes
	 */
	public int getLogfileMaxBytes();
	
	/**
	 * Rotation level of the logfile after <pre>n</pre> Files were created
	 */
	public int getLogfileMaxFiles();
	
	/**
	 * Logfiles should be appended to existing logs after restarts?
	 */
	public boolean isLogfileAppend();
	
	/**
	 * Should the logfile contain HTML-Formatting?
	 */
	public boolean isLogfileOutputHtml();
	
	/**
	 * Buffer size for reading PurePaths
	 */
	public int getBufferSizePathReader();
	
	
	/**
	 * Timeout for the watchdog to respond
	 */
	public int getWatchDogTimeout();
	
	
	/**
	 * Path on disk to keep the online sessions
	 */
	public String getOnlineSessionPath();
	
	/**
	 * Webstart live sessions should be continously recorded?
	 */
	public boolean isContinuousSessionRecordingEnabled();
	
	/**
	 * Should the client (WebStart) optimize for maximum throughput or minimum latency?
	 */
	public boolean isOptimizeForThroughput();
	
	/**
	 * Returns the address the client listener-socket is bound to
	 */
	public String getClientListenAddress();
	
	
	/**
	 * Which patterns of sensitive datatypes should be obfuscated by the server?
	 */
	public Set< ConfidentialStringType > getConfidentialStringTypesToObfuscate();
	
	/**
	 * Returns the timestamp used for WebStart validation
	 */
	public long getWebStartValidationTimestamp();
	
	/**
	 * These are custom logging properties. Collection gives no order guarantee.
	 */
	public Collection<CustomLogProperty> getCustomLogProperties();

	/**
	 * The dashboards path is returned as a String, like getConfigPath, not as a File like
	 * getInstallDirectory.
	 */
	String getDashboardsPath();

	/**
	 * Should SSL be used between tunnel and server?
	 */
	boolean isTunnelUseSSLForWebstart();

	/**
	 * Port for the restricted (WebUI) HTTPS listening connection
	 */
	public int getWebuiHttpsPort();
	
	/**
	 * Port for the restricted (WebUI) HTTP listening connection
	 */
	public int getWebuiHttpPort();

	/**
	 * Is the restricted (WebUI) Web Interface enabled?
	 */
	public boolean isEnableWebui();

	/**
	 * Does the WebUI restricted interface needs to be on SSL/TLS enabled (HTTPS) connections only?
	 */
	public boolean isWebuiRequireSSL();
	
	/**
	 * Enable support for custom html content in the webui
	 */
	public boolean isEnableWebuiCustomHtml();

	/**
	 * Returns the configuration for the analysis cache
	 */
	AnalysisCacheConfiguration getAnalysisCacheConfiguration();

	/**
	 * returns the configuration for the analysis stream
	 */
	AbstractAnalysisStreamConfig getAnalysisStreamConfig();
	/**
	 * sets the configuration for the analysis streams
	 * @param config
	 */
	void setAnalysisStreamConfig(AbstractAnalysisStreamConfig config);

	/**
	 * returns the configuration for dbagents
	 */
	DbAgentsConfig getDbAgentsConfig();
	
	/**
	 * Returns the configuration of synthetic monitoring.
	 */
	public SyntheticMonitoringConfig getSyntheticMonitoringConfig();

}
