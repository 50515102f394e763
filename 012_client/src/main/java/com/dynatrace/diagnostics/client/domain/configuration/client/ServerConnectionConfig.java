package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.compatible.SystemInfo;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.net.InetAddress;

/**
 * this class contains all data to configure the login to a server.
 */
public class ServerConnectionConfig extends AbstractEditableConfig
		implements Cloneable {

	public static final String MEMENTO_TYPE_ID = "connection";

	public static final String PROPERTY_SERVER_NAME = "servername";
	private static final String PROPERTY_ADDRESS = "address";
	private static final String PROPERTY_PORT = "port";
	private static final String PROPERTY_AUTOCONNECT = "autoconnect";
	private static final String PROPERTY_USERID = "userid";
	private static final String PROPERTY_PASSWORD = "password";
	private static final String PROPERTY_REMEMBER_PASSWORD = "remember";
	private static final String PROPERTY_USEPROXY = "useproxy";
	private static final String PROPERTY_PROXYADDRESS = "proxyaddress";
	private static final String PROPERTY_PROXYPORT = "proxyport";
	private static final String PROPERTY_USEPROXYAUTHENTICATION = "useproxyauth";
	private static final String PROPERTY_PROXYUSERNAME = "proxyusername";
	private static final String PROPERTY_PROXYPASSWORD = "proxypassword";
	private static final String PROPERTY_CHECKFORPLUGINS = "checkforplugins";
	private static final String PROPERTY_COMPRESS = "compress";
    public static final String PROPERTY_UIITEM_HEIGHT = "height";
    public static final String PROPERTY_UIITEM_EXPANDED = "expanded";
    private static final String PROPERTY_ISTUNNELLED_CONNECTION = "tunnelled"; 
	private static final String PROPERTY_TUNNEL_PORT = "tunnelport";

	private transient DesEncrypter encrypter = DesEncrypter.getInstance();
	
	public static final int SERVER_PORT_DEFAULT = 2020;
	public static final int TUNNEL_PORT_DEFAULT = 8023;
	
	private String serverName;
	private String serverAddress = "localhost"; //$NON-NLS-1$
	private int serverPort = SERVER_PORT_DEFAULT;

	private boolean autoConnect = true;

	private boolean useProxy = false;
	private String proxyAddress = ""; //$NON-NLS-1$
	private int proxyPort = 8080;
	private boolean useProxyAuthentication = false;
	private String proxyUsername = ""; //$NON-NLS-1$
	private String proxyPassword = ""; //$NON-NLS-1$

	private boolean isCheckForPlugins = true;

	// login
	private String userId = "admin"; //$NON-NLS-1$
	private String password = "admin"; //$NON-NLS-1$
	private boolean rememberPassword = true;

	private boolean compress = false;
	
	private boolean isTunnelledConnection = false;
	private int tunnelPort = TUNNEL_PORT_DEFAULT;

    private int uiItemHeight = 0;
    private boolean uiExpanded = false;
    
	public boolean isCheckForPlugins() {
		return isCheckForPlugins;
	}

	/**
	 * @param isCheckForPlugins if plugin updates should be checked
	 */
	public void setCheckForPlugins(boolean isCheckForPlugins) {
		this.isCheckForPlugins = isCheckForPlugins;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	/**
	 * @param autoConnect if the startup connect dialog should open automatically at the next session
	 */
	public void setAutoConnect(boolean autoConnect) {
		boolean oldValue = this.autoConnect;
		this.autoConnect = autoConnect;
		firePropertyChange(PROPERTY_AUTOCONNECT, oldValue, this.autoConnect);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * @param serverAddress IP or URL of the server
	 */
	public void setServerAddress(String serverAddress) {
		String oldValue = this.serverAddress;
		this.serverAddress = serverAddress;
		firePropertyChange(PROPERTY_ADDRESS, oldValue, this.serverAddress);
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	/**
	 * @param proxyAddress IP or URL of the proxy used
	 */
	public void setProxyAddress(String proxyAddress) {
		if (isEmbeddedServer())
			return;
		String oldValue = this.proxyAddress;
		this.proxyAddress = proxyAddress;
		firePropertyChange(PROPERTY_PROXYADDRESS, oldValue, this.proxyAddress);
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setTunnelledConnection(boolean isTunnelledConnection) {
		if (isEmbeddedServer())
			return;
		boolean oldValue = this.isTunnelledConnection;
		this.isTunnelledConnection = isTunnelledConnection;
		firePropertyChange(PROPERTY_ISTUNNELLED_CONNECTION, oldValue, this.isTunnelledConnection);
	}

	/**
	 * @return true if we are in tunnelled connection mode
	 */
	public boolean isTunnelledConnection() {
		return this.isTunnelledConnection;
	}

	public void setTunnelPort(int tunnelPort) {
		if (isEmbeddedServer())
			return;
		
		int oldValue = this.tunnelPort;
		this.tunnelPort = tunnelPort;
		firePropertyChange(PROPERTY_TUNNEL_PORT, oldValue, this.tunnelPort);		
	}
	
	/**
	 * @return the port to be used in case of a tunnelled connection. By default is 8023.
	 */
	public int getTunnelPort() {
		return this.tunnelPort;
	}	
	
	/**
	 * @param useProxy if a proxy is needed to connect to the server
	 */
	public void setUseProxy(boolean useProxy) {
		if (isEmbeddedServer())
			return;
		boolean oldValue = this.useProxy;
		this.useProxy = useProxy;
		firePropertyChange(PROPERTY_USEPROXY, oldValue, this.useProxy);
	}

	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort port of the proxy
	 */
	public void setProxyPort(int proxyPort) {
		if (isEmbeddedServer())
			return;
		int oldValue = this.proxyPort;
		this.proxyPort = proxyPort;
		firePropertyChange(PROPERTY_PROXYPORT, oldValue, this.proxyPort);
	}

	public boolean isUseProxyAuthentication() {
		return useProxyAuthentication;
	}

	/**
	 * @param useProxyAuthentication if the proxy authentication needs to be set
	 */
	public void setUseProxyAuthentication(boolean useProxyAuthentication) {
		if (isEmbeddedServer())
			return;
		boolean oldValue = this.useProxyAuthentication;
		this.useProxyAuthentication = useProxyAuthentication;
		firePropertyChange(PROPERTY_USEPROXYAUTHENTICATION, oldValue,
				this.useProxyAuthentication);
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	/**
	 * @param proxyUsername username to login at the proxy
	 */
	public void setProxyUsername(String proxyUsername) {
		if (isEmbeddedServer())
			return;
		String oldValue = this.proxyUsername;
		this.proxyUsername = proxyUsername;
		firePropertyChange(PROPERTY_PROXYUSERNAME, oldValue, this.proxyUsername);
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	/**
	 * @param proxyPassword password to login at the proxy
	 */
	public void setProxyPassword(String proxyPassword) {
		if (isEmbeddedServer())
			return;
		String oldValue = this.proxyPassword;
		this.proxyPassword = proxyPassword;
		firePropertyChange(PROPERTY_PROXYPASSWORD, oldValue, this.proxyPassword);
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * @param serverPort set the port to connect to the server
	 */
	public void setServerPort(int serverPort) {
		int oldValue = this.serverPort;
		this.serverPort = serverPort;
		firePropertyChange(PROPERTY_PORT, oldValue, this.serverPort);
	}

	public String getPassword() {
		if(isRememberPassword()) {
			return password;
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @param password set the password to login at the server
	 */
	public void setPassword(String password) {
		String oldValue = this.password;
		this.password = password;
		if (this.password == null)
			this.password = ""; //$NON-NLS-1$
		firePropertyChange(PROPERTY_PASSWORD, oldValue, this.password);
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		boolean oldValue = this.rememberPassword;
		this.rememberPassword = rememberPassword;
		firePropertyChange(PROPERTY_REMEMBER_PASSWORD, oldValue, this.rememberPassword);
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		boolean oldVal = this.compress;
		this.compress = compress;
		firePropertyChange(PROPERTY_COMPRESS, oldVal, this.compress);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		if (isEmbeddedServer())
			return;
		String oldValue = this.userId;
		this.userId = userId;
		firePropertyChange(PROPERTY_USERID, oldValue, this.userId);
	}

	/**
	 * @return the name of the server or <code>null</code> if not set
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return the name of the Server or the Address:Port if no name was set
	 */
	public String getAlias() {
		String serverName = getServerName();
		if(serverName == null) {
			return getServerAddress() + ':' + getServerPort();
		}
		return serverName;
	}

	/**
	 * set a new name for the server
	 * @param newServerName
	 */
	public void setServerName(String newServerName){
		String oldValue = this.serverName;
		this.serverName = newServerName;
		firePropertyChange(PROPERTY_SERVER_NAME, oldValue, this.serverName);
	}

	/**
	 * Compares the server address and port with the created configuration entry.
	 *
	 * @param address
	 * @param port
	 * @return true if the configuration belongs to the given server
	 */
	public boolean isEqualTo(String address, int port) {
		if (!serverAddress.equals(address))
			return false;

		if (serverPort != port)
			return false;

		return true;
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		this.setServerName(memento.getString(PROPERTY_SERVER_NAME, getServerName()));
		this.setServerAddress(memento.getString(PROPERTY_ADDRESS, getServerAddress()));
		this.setServerPort(memento.getInteger(PROPERTY_PORT, getServerPort()));

		this.setTunnelledConnection(memento.getBoolean(PROPERTY_ISTUNNELLED_CONNECTION, this.isTunnelledConnection()));
		this.setTunnelPort(memento.getInteger(PROPERTY_TUNNEL_PORT, this.getTunnelPort()));
		
		this.setUseProxy(memento.getBoolean(PROPERTY_USEPROXY, this.isUseProxy()));
		this.setProxyAddress(memento.getString(PROPERTY_PROXYADDRESS, this.getProxyAddress()));
		this.setProxyPort(memento.getInteger(PROPERTY_PROXYPORT, this.getProxyPort()));
		this.setUseProxyAuthentication(memento.getBoolean(PROPERTY_USEPROXYAUTHENTICATION, this.isUseProxyAuthentication()));
		this.setProxyUsername(memento.getString(PROPERTY_PROXYUSERNAME, this.getProxyUsername()));
		String proxyPassword = memento.getString(PROPERTY_PROXYPASSWORD, null);
		this.setProxyPassword(proxyPassword == null ? null : encrypter.decrypt(proxyPassword));

		this.setAutoConnect(memento.getBoolean(PROPERTY_AUTOCONNECT, isAutoConnect()));
		this.setCheckForPlugins(memento.getBoolean(PROPERTY_CHECKFORPLUGINS, this.isCheckForPlugins));

		this.setUserId(memento.getString(PROPERTY_USERID, this.getUserId()));
		this.setRememberPassword(memento.getBoolean(PROPERTY_REMEMBER_PASSWORD, isRememberPassword()));
		if (isRememberPassword()) {
			String password = memento.getString(PROPERTY_PASSWORD, null);
			this.setPassword(password == null ? null : encrypter.decrypt(password));
		} else {
			this.setPassword(null);
		}

		this.setCompress(memento.getBoolean(PROPERTY_COMPRESS, this.isCompress()));
		this.setUiItemHeight(memento.getInteger(PROPERTY_UIITEM_HEIGHT, this.getUiItemHeight()));
		this.setUiExpanded(memento.getBoolean(PROPERTY_UIITEM_EXPANDED, this.isUiExpanded()));
	}

	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		String serverName = getServerName();
		if(serverName != null) {
			memento.putString(PROPERTY_SERVER_NAME, getServerName());
		}
		memento.putString(PROPERTY_ADDRESS, getServerAddress());
		memento.putInteger(PROPERTY_PORT, getServerPort());

		memento.putInteger(PROPERTY_TUNNEL_PORT, getTunnelPort());
		memento.putBoolean(PROPERTY_ISTUNNELLED_CONNECTION, isTunnelledConnection());
		memento.putBoolean(PROPERTY_USEPROXY, isUseProxy());
		memento.putString(PROPERTY_PROXYADDRESS, getProxyAddress());
		memento.putInteger(PROPERTY_PROXYPORT, getProxyPort());
		memento.putBoolean(PROPERTY_USEPROXYAUTHENTICATION, isUseProxyAuthentication());
		memento.putString(PROPERTY_PROXYUSERNAME, getProxyUsername());
		memento.putString(PROPERTY_PROXYPASSWORD, encrypter.encrypt(getProxyPassword()));

		memento.putBoolean(PROPERTY_AUTOCONNECT, isAutoConnect());
		memento.putBoolean(PROPERTY_CHECKFORPLUGINS, isCheckForPlugins());
		memento.putString(PROPERTY_USERID, getUserId());
		memento.putBoolean(PROPERTY_REMEMBER_PASSWORD, isRememberPassword());
		memento.putString(PROPERTY_PASSWORD, encrypter.encrypt(getPassword()));
		memento.putBoolean(PROPERTY_COMPRESS, isCompress());
		memento.putInteger(PROPERTY_UIITEM_HEIGHT, getUiItemHeight());
		memento.putBoolean(PROPERTY_UIITEM_EXPANDED, isUiExpanded());
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		return new ServerConnectionConfig();
	}

	/**
	 * @param uiItemHeight the height of a tree item
	 */
	public void setUiItemHeight(int uiItemHeight) {
		int oldVal = this.uiItemHeight;
		this.uiItemHeight = uiItemHeight;
		firePropertyChange(PROPERTY_UIITEM_HEIGHT, oldVal, this.uiItemHeight);
	}

	/**
	 * @return the uiItemHeight
	 */
	public int getUiItemHeight() {
		return uiItemHeight;
	}
	
	/**
	 * @param e - sets the parameter if the server tree is expanded
	 */
	public void setUiExpanded(boolean e) {
		boolean oldVal = this.uiExpanded;
		this.uiExpanded = e;
		firePropertyChange(PROPERTY_UIITEM_EXPANDED, oldVal, this.uiExpanded);
	}
	
	/**
	 * @return returns if the uiServer is expanded in the tree
	 */
	public boolean isUiExpanded() {
		return this.uiExpanded;
	}

	/**
	 * checks if this config is embedded dashboard client config
	 * 
	 * @return true if the connection from this configuration is embedded
	 */
	private boolean isEmbeddedServer() {
		return isEmbeddedServer(this.serverAddress, this.serverPort);
	}

	/**
	 * checks if server address and port is embedded dashboard client config
	 * 
	 * @param serverAddress IP or URL of the server
	 * @param serverPort
	 * 
	 * @return true if the connection is embedded
	 */
	public static boolean isEmbeddedServer(String serverAddress, int serverPort) {
		if(!Client.isWorkstation()) {
			return false;
		}
		if(internalCheckServer(serverAddress, serverPort)) {
			return true;
		}
		return false;

	}
	 
	private static boolean internalCheckServer(String server, int serverPort) {
		try {
			InetAddress[] ial = InetAddress.getAllByName(server);
			if (ial == null || ial.length == 0)
				return false;
			for (InetAddress inetAddress : ial) {
				if (!SystemInfo.getNetworkInterfaces().contains(inetAddress))
					continue;
				int clientListenPort = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.server.embedded.port", "-1"));
				if (serverPort == clientListenPort)
					return true;
			}
		} catch (Exception x) {
		}
		return false;
	}

}
