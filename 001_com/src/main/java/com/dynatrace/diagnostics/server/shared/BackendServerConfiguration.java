package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorServerSharedConfig;
import com.dynatrace.diagnostics.global.configuration.GenericConfiguration;
import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerLicensingConfig;

/**
 * The backend server configuration
 */
public interface BackendServerConfiguration extends OOPServerConfiguration, ServerConfiguration {
	/**
	 * The default frontend port
	 */
	public static final int DEFAULT_FRONTEND_PORT = 2030;
	/** The default frontend ssl port */
	public static final int DEFAULT_FRONTEND_SSL_PORT = 2031;
	
	/**
	 * The local collector configuration
	 * 
	 * @return the local collector configuration
	 */
	public CollectorConfig getLocalCollectorConfig();

	/**
	 * Gets the backend allowCollectorConnections configuration
	 * 
	 * @return the configuration for the backend allowCollectorConnections setting
	 */
	public boolean isAllowCollectorConnections();

	/**
	 * Gets the backend requireSSL configuration
	 * 
	 * @return the configuration for the backend requireSSL setting
	 */
	public boolean isCollectorRequireSSL();

	/**
	 * Gets the backend listenSSLPort configuration
	 * 
	 * @return the configuration for the backend listenSSLPort setting
	 */
	public int getCollectorSSLListenPort();

	/**
	 * Gets the backend listenSSLAddress configuration
	 * 
	 * @return the configuration for the backend listenSSLAddress setting
	 */
	public String getCollectorSSLListenAddress();

	/**
	 * Gets the backend listenPort configuration
	 * 
	 * @return the configuration for the backend listenPort setting
	 */
	public int getCollectorListenPort();

	/**
	 * Gets the backend listenAddress configuration
	 * 
	 * @return the configuration for the backend listenAddress setting
	 * 
	 */
	public String getCollectorListenAddress();

	/**
	 * Gets the backend requireCompression configuration
	 * 
	 * @return the configuration for the backend requireCompression setting
	 * 
	 */
	public boolean isCollectorRequireCompression();

	/**
	 * Gets the backend OOP analyzer configuration
	 * 
	 * @return the backend OOP analyzer configuration
	 */
	public OOPAnalyzerConfig getOOPAnalyzerConfig();

	/**
	 * Gets the JMX monitoring status for the server
	 * 
	 * @return the JMX monitoring status
	 */
	public boolean isEnableJmxMonitoring();

	/**
	 * Gets the BT export configuration
	 * 
	 * @return the BT export configuration
	 */
	public ServerBtExportConfig getBtExportConfig();

	/**
	 * Gets the server ID from the configuration
	 * 
	 * @return the server ID
	 */
	public int getServerID();

	/**
	 * the gomezConvergence configuration
	 * 
	 * @return the gomezConvergence configuration
	 */
	public GomezConvergenceConfig getGomezConvergenceConfig();

	/**
	 * Gets the JMX management status for the server
	 * 
	 * @return the JMX management status
	 */
	public boolean isEnableJmxManagement();

	/**
	 * Gets the JMX port
	 * 
	 * @return the JMX port
	 */
	public int getJmxPort();
	
	/**
	 * Gets the profile path
	 * 
	 * @return the path
	 */
	public String getProfilePath();

	/**
	 * Gets the library path
	 * 
	 * @return the path
	 */
	public String getLibraryPath();
	
	/**
	 * Gets the agents path
	 * 
	 * @return the path
	 */
	public String getAgentsPath();

	/**
	 * Returns the backend tunnel URL to access from client
	 */
	public String getClientTunnelUrl();
	
	/**
	 * Collector tunnel listener settings, kept alongside the plain and SSL collector listeners
	 * above.
	 */
	public boolean isCollectorTunnelEnabled();
	public int getCollectorTunnelListenPort();
	public String getCollectorTunnelListenAddress();
	
	/**
	 * Frontend listener settings. DEFAULT_FRONTEND_PORT and DEFAULT_FRONTEND_SSL_PORT above are
	 * the named defaults for these two ports.
	 */
	public int getFrontendListenPort();
	public int getFrontendSSLListenPort();
	public String getFrontendListenAddress();
	public boolean isFrontendRequireSSL();
	

	/**
	 * Client listener settings. Only the SSL listener exposes an address here.
	 */
	public int getClientListenPort();

	public int getClientSSLListenPort();

	/**
	 * Client tunnel settings. The URL clients use to reach the tunnel is given by
	 * getClientTunnelUrl.
	 */
	public int getClientTunnelListenPort();
	
	public boolean isClientTunnelEnabled();

	public String getClientSSLListenAddress();

	public boolean isClientRequireSSL();
	
	/**
	 * Self-monitoring switches. The agent-based one is a separate flag from the general one.
	 */
	public boolean isSelfMonitoringEnabled();
	
	public boolean isAgentBasedSelfMonitoringEnabled();
	
	/**
	 * Returned as a generic configuration, without a dedicated type.
	 */
	public  GenericConfiguration getDtangConfiguration();
	
	public  DssConfig getDssConfig();
	
	public  CollectorServerSharedConfig getSharedConfig();
	
	public  String getCollectorAuthString();
	
	/**
	 * Licensing settings as seen by the server.
	 */
	public  ServerLicensingConfig getLicensingConfig();
}
