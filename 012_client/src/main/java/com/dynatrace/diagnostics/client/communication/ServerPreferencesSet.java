package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionRuntimeConfig;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Container which holds state which is
 * loaded from the dtserver throughout the session, i.e. while being connected.
 *
 */
public class ServerPreferencesSet extends AbstractStatefulObject {

	/**
	 * Set once in the constructor and never reassigned, so it is never null. copy() hands the same
	 * instance to the copy.
	 */
	private ServerCommunicationManager serverCommunicationManager;
	/**
	 * Never null: the constructor and the setter reject null. copy() and
	 * getServerConnectionConfig() rely on that.
	 */
	private ServerConnectionConfig serverConnectionConfig;
	/**
	 * May stay null. It is neither saved, restored nor copied, so it lives only for the current
	 * connection.
	 */
	private ServerConnectionRuntimeConfig serverConnectionRuntimeConfig;
	private ServerMemoryConfig serverMemoryConfig;
	private ServerConfig serverConfig;
	private CollectorConfigurations collectorConfigurations;
	private LicenseResult licenseResult;
	/**
	 * Stored as given. No copy is taken in either direction.
	 */
	private RepositoryConfig repositoryConfigBean;
	private List<Sensor> rulesets;
	private UserPermissionConfig userPermissionConfig;
	private ServerInformation serverInformation;
	/**
	 * Null until setInstalledUserBundles is first called. After that it is never null again, only
	 * emptied and refilled.
	 */
	private List<BundleDesc> installedUserBundles;
	private List<BundleDesc> systemBundles;
	private List<BundleInstallState> userBundlesInstallState;
	/**
	 * Defaults to false and changes only through setRestart.
	 */
	private boolean restart = false;
	private List<AbstractDashboardPartInfo> dashboardPartInfos;
	private ApplicationConfig serverSystemProfile;
	/**
	 * Kept apart from serverSystemProfile, which may still be null after an access attempt. This
	 * flag is the only record that the attempt happened.
	 */
	private boolean accessedServerSystemProfile = false;
	private List<SessionReference> sessionReferences;
	private SessionManagerStatistics sessionManagerStatistics;
	
	/**
	 * Creates a new server preferences set.
	 *
	 * @param serverCommunicationManager the communication manager, not null
	 * @param serverConnectionConfig the connection configuration, not null
	 */
	public ServerPreferencesSet(ServerCommunicationManager serverCommunicationManager, ServerConnectionConfig serverConnectionConfig) {
		// Both checks run before any field is assigned, so an object with a null manager or
		// connection config is never created.
		if (serverCommunicationManager == null) {
			throw new IllegalArgumentException("serverCommunicationManager must not be null");
		}
		if (serverConnectionConfig == null) {
			throw new IllegalArgumentException("serverConnectionConfig must not be null");
		}
		this.serverCommunicationManager = serverCommunicationManager;
		this.serverConnectionConfig = serverConnectionConfig;
	}
	
	public ServerCommunicationManager getServerCommunicationManager() {
		return serverCommunicationManager;
	}
	
	/**
	 * This contains the information for the connection to the dtserver.
	 * 
	 * @return the serverConnectionConfig content from this set, not null
	 */
	public ServerConnectionConfig getServerConnectionConfig() {
		return serverConnectionConfig;
	}

	public void setServerConnectionConfig(ServerConnectionConfig serverConnectionConfig ) {
		// Keeps the non-null promise of getServerConnectionConfig, which copy() dereferences
		// without a check.
		if (serverConnectionConfig == null) {
			throw new IllegalArgumentException("serverConnectionConfig must not be null");
		}
		this.serverConnectionConfig = serverConnectionConfig;
	}

	public ServerConnectionRuntimeConfig getServerConnectionRuntimeConfig() {
		return serverConnectionRuntimeConfig;
	}

	public void setServerConnectionRuntimeConfig(ServerConnectionRuntimeConfig serverConnectionRuntimeConfig) {
		// Accepts null, unlike setServerConnectionConfig.
		this.serverConnectionRuntimeConfig = serverConnectionRuntimeConfig;
	}

	/**
	 * @return the serverMemoryConfig content from this set
	 */
	public ServerMemoryConfig getServerMemoryConfig() {
		return serverMemoryConfig;
	}
	
	/**
	 * Sets the server memory config content
	 *
	 * @param serverMemoryConfig the new server memory config content for this set
	 */
	public void setServerMemoryConfig(ServerMemoryConfig serverMemoryConfig) {
		this.serverMemoryConfig = serverMemoryConfig;
	}

	/**
	 * @param serverConfig the serverConfig to set
	 */
	public void setServerConfiguration(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}
	
	/**
	 * @return the server configuration content from this set
	 */
	public ServerConfig getServerConfiguration() {
		return this.serverConfig;
	}
	
	/**
	 * @param collectorConfigurations the collectorConfigurations to set
	 */
	public void setCollectorConfigurations(
			CollectorConfigurations collectorConfigurations) {
		this.collectorConfigurations = collectorConfigurations;
	}

	/**
	 * @return the collector configurations
	 */
	public CollectorConfigurations getCollectorConfigurations() {
		return this.collectorConfigurations;
	}

	public void setLicenseResult(LicenseResult licenseResult) {
		this.licenseResult = licenseResult;
	}

	public LicenseResult getLicenseResult() {
		return this.licenseResult;
	}

	public void setRepositoryConfig(RepositoryConfig bean) {
		this.repositoryConfigBean = bean;
	}

	public RepositoryConfig getRepositoryConfig() {
		return this.repositoryConfigBean;
	}

	/**
	 * sets rulesets for this instance.
	 * 
	 * @param sensors
	 */
	public void setRulesets(List<Sensor> sensors) {
		// The caller's list is kept by reference. Later changes to it show through getRulesets.
		this.rulesets = sensors;
	}
	
	/**
	 * gets rulesets for this instance.
	 * 
	 * @return rulesets.
	 */
	public List<Sensor> getRulesets() {
		return this.rulesets;
	}

	/**
	 * @return returns user permission configuration
	 */
	public UserPermissionConfig getUserPermissionConfig() {
		return this.userPermissionConfig;
	}
	
	/**
	 * sets the user permission configuration for this instance.
	 * 
	 * @param userPermissionConfig
	 */
	public void setUserPermissionConfig(UserPermissionConfig userPermissionConfig) {
		this.userPermissionConfig = userPermissionConfig;
	}

	/**
	 * @return the server information
	 */
	public ServerInformation getServerInformation() {
		return this.serverInformation;
	}
	
	/**
	 * sets the server information
	 * 
	 * @param serverInformation
	 */
	public void setServerInformation(ServerInformation serverInformation) {
		this.serverInformation = serverInformation;
	}

	/**
	 * @return server system profile
	 */
	public ApplicationConfig getServerSystemProfile() {
		return serverSystemProfile;
	}
	
	/**
	 * @param serverSystemProfile sets the serverSystemProfile
	 */
	public void setServerSystemProfile(ApplicationConfig serverSystemProfile) {
		this.serverSystemProfile = serverSystemProfile;
	}
	
	/**
	 * @return true if the server system profile has already tried to be accessed
	 */
	public boolean isAccessedServerSystemProfile() {
		return accessedServerSystemProfile;
	}
	
	/**
	 * set to true if the server system profile has already tried to be accessed
	 * @param accessedServerSystemProfile
	 */
	public void setAccessedServerSystemProfile(boolean accessedServerSystemProfile) {
		this.accessedServerSystemProfile = accessedServerSystemProfile;
	}
	
	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}

	/**
	 * updates the internal list of sessions
	 * @param serverSessionMetaData
	 */
	public void setSessionReferences(List<SessionReference> serverSessionMetaData) {
		// Stored by reference, like the other list setters except setInstalledUserBundles.
		this.sessionReferences = serverSessionMetaData;
	}

	/**
	 * @return true wenn zum naechstmoeglichen Zeitpunkt ein Serverneustart anstehet, ansonsten false
	 */
	public boolean getIsRestart() {
		return restart;
	}
	
	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Only the "connection" child is read. If it is missing, the current connection config is
		// left as it is.
		MementoInterface _serverConnectionConfigMemento = memento.getChild("connection");
		if (_serverConnectionConfigMemento != null) {
			// With both constructor and setter rejecting null this stays false, but a fresh config
			// is created rather than restoring into null.
			if (this.serverConnectionConfig == null) {
				this.serverConnectionConfig = new ServerConnectionConfig();
			}
			// State is restored into the existing instance, so holders of the same reference see
			// the restored values.
			statefulObjectCache.restoreObjectState(_serverConnectionConfigMemento, this.serverConnectionConfig);
		}
	}

	@Override
	public String getMementoTypeId() {
		return "serverpreferences";
	}

	/**
	 * Only the connection config is persisted. Every other field is lost on save and must be
	 * loaded again.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache){
		if (this.serverConnectionConfig != null) {
			mementoCache.addMementoChild(memento, this.serverConnectionConfig);
		}
	}

	/**
	 * Copies the connection configuration and, if present, the collector configurations.
	 */
	@Override
	public ServerPreferencesSet copy() throws ObjectCopyException {
		// Only the connection config and collector configurations are copied. The manager is
		// shared, and all other fields are null or false in the copy.
		ServerPreferencesSet _copy = new ServerPreferencesSet(this.serverCommunicationManager, (ServerConnectionConfig) this.serverConnectionConfig.copy()); 
		if (this.collectorConfigurations != null) {
			_copy.collectorConfigurations = (CollectorConfigurations) (Object) this.collectorConfigurations.copy();
		}
		return _copy;
	}

	/**
	 * @return a copy of the list of installed user bundles
	 */
	public List<BundleDesc> getInstalledUserBundles() {
		// Returns a new list, so changes by the caller do not reach the stored one. Returns null
		// only before the first setInstalledUserBundles call.
		return (this.installedUserBundles == null) ?
			null :
			new ArrayList<BundleDesc>(this.installedUserBundles);
	}
	
	/**
	 * Sets the given list to this object. The elements of the list will be copied.
	 * 
	 * @param bundleDescs
	 */
	public void setInstalledUserBundles(List<BundleDesc> bundleDescs) {
		// The internal list is reused and cleared, so lists returned earlier by the getter are
		// unaffected.
		if (this.installedUserBundles == null) {
			this.installedUserBundles = new ArrayList<BundleDesc>();
		}
		else {
			this.installedUserBundles.clear();
		}
		// Null input leaves an empty list, not null. Only references are copied; the BundleDesc
		// objects are shared with the caller.
		if (bundleDescs != null) {
			this.installedUserBundles.addAll(bundleDescs);
		}
	}

	/**
	 * @return all visible dashboard part infos on the server
	 */
	public List<AbstractDashboardPartInfo> getDashboardPartInfos() {
		return this.dashboardPartInfos;
	}
	
	/**
	 * Sets all visible dashboard part infos on the server
	 * 
	 * @param dashboardPartInfos
	 */
	public void setDashboardPartInfos(List<AbstractDashboardPartInfo> dashboardPartInfos) {
		this.dashboardPartInfos = dashboardPartInfos;
	}

	/**
	 * @param userBundlesInstallState
	 */
	public void setUserBundlesInstallState(List<BundleInstallState> userBundlesInstallState) {
		// Stored by reference, with no copy, unlike setInstalledUserBundles.
		this.userBundlesInstallState = userBundlesInstallState;
	}

	/**
	 * @return the userBundlesInstallState
	 */
	public List<BundleInstallState> getUserBundlesInstallState() {
		return this.userBundlesInstallState;
	}
	
	/**
	 * @param systemBundles
	 */
	public void setSystemBundles(List<BundleDesc> systemBundles) {
		this.systemBundles = systemBundles;
	}

	/**
	 * @return the systemBundles
	 */
	public List<BundleDesc> getSystemBundles() {
		return systemBundles;
	}
	
	/**
	 * @return the sessionManagerStatistics
	 */
	public SessionManagerStatistics getSessionManagerStatistics() {
		return sessionManagerStatistics;
	}
	
	/**
	 * @param sessionManagerStatistics the sessionManagerStatistics to set
	 */
	public void setSessionManagerStatistics(
			SessionManagerStatistics sessionManagerStatistics) {
		this.sessionManagerStatistics = sessionManagerStatistics;
	}

}
