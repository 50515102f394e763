/*
 * Holds the analysis stream export settings as observable properties: target URL, credentials,
 * dispatch interval, package size and the HTTP/SSL flags. Each setter reports its old and new
 * value through firePropertyChange. saveState(mi, mci) writes every property to a memento under
 * fixed keys, and restoreValidatedState reads them back in the same order. The password step in
 * both goes through the abstract savePassword/restorePassword pair, so each subclass chooses the
 * stored form. The copy constructor snapshots a source via copyFrom, and
 * createElasticsearchExportConnectorConfig maps the current values plus a caller-supplied server
 * identity onto a new connector config.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.analysisstream.api.ElasticsearchExportConnectorConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.util.UUID;

/**
 *
 * Base class for analysis stream configuration handling. Subclasses decide how the password
 *  is saved to and restored from a memento.
 *  
 *  Note:
 *  The copy constructor creates a snapshot of the given configuration. Later changes to the
 *  source do not change the copy.
 *
 */
public abstract class AbstractAnalysisStreamConfig extends AbstractEditableConfig {

	/** constants */
	public static final String	MEMENTO_TYPE_ID						= "analysisstreamconfig";
	/**
	 * Each PROPERTY_ constant serves both as the memento key and as the property name passed to
	 * firePropertyChange. Renaming one changes the event name and the stored key together, and
	 * mementos written under the old key then fall back to the current value (or false) on
	 * restore.
	 */
	public static final String	PROPERTY_ENABLED					= "enabled";
	// analysis stream server url
	private static final String	PROPERTY_ANALYSIS_STREAM_URL		= "analysisStreamUrl";
	// user id
	private static final String	PROPERTY_USER_ID					= "userid";
	// remember password 
	private static final String	PROPERTY_REMEMBER_PASSWORD			= "rememberpassword";
	// dispatch interval
	private static final String	PROPERTY_DISPATCH_INTERVAL			= "dispatchinterval";
	// max package size
	private static final String	PROPERTY_MAX_PACKAGE_SIZE			= "maxpackagesize";
	// allow untrusted ssl
	private static final String	PROPERTY_ALLOW_UNTRUSTED_SSL		= "allowuntrustedssl";
	// use basic http authentication
	private static final String	PROPERTY_USE_BASIC_HTTP_AUTHENTICATION	= "usebasichttpauthentication";
	// use simple http mode
	private static final String	PROPERTY_SIMPLE_HTTP_MODE			= "simplehttpmode";
	// constants
	protected static final String	PROPERTY_PASSWORD				= "password";
	// defaults
	public static final int				DISPATCH_INTERVAL_DEFAULT			= 10;
	/**
	 * These are the initial field values. restoreValidatedState passes the current value as
	 * fallback, so on a fresh object a memento lacking the interval or size key leaves these
	 * defaults (10 and 500) in place.
	 */
	public static final int				PACKAGE_SIZE_DEFAULT				= 500;
	// property values
	protected transient DesEncrypter	encrypter							= DesEncrypter.getInstance();
	/**
	 * The three string fields start empty rather than null, and their setters turn a null argument
	 * back into "", keeping them non-null when set through the setters.
	 */
	private String						serverUrl							= "";
	private String						userId								= "";
	private String						password							= "";
	private boolean						rememberPassword					= true;
	private boolean						enabled								= false;
	private int							dispatchInterval					= DISPATCH_INTERVAL_DEFAULT;
	private int							packageSize							= PACKAGE_SIZE_DEFAULT;
	private boolean						allowUntrustedSsl					= false;
	private boolean						basicHttpAuthentication				= false;
	private boolean						simpleHttpMode						= false;

	public AbstractAnalysisStreamConfig() {
		super();
	}

	/**
	 * copy constructor will create a copy
	 * of the given source.
	 */
	public AbstractAnalysisStreamConfig(AbstractAnalysisStreamConfig source) {
		super();
		// A null source leaves every field at its declared default and skips the revision
		// handling. Otherwise the revision is taken from the source only after the fields are
		// copied, then incremented.
		if( source == null ) {
			return;
		}
		// now make a copy of the given source
		copyFrom(source);
		// inherit the revision from the source
		setRuntimeRevision(source.getRuntimeRevision());
		// and increment the revision
		incrementRuntimeRevision();
	}

	/**
	 * Creates a new ElasticsearchExportConnectorConfig based on this configuration 
	 * and other serverSpecific parameters
	 */
	public ElasticsearchExportConnectorConfig createElasticsearchExportConnectorConfig(String serverName, int serverID, UUID uuid) {
		// Builds a new connector config on each call, so later changes to this object do not reach
		// configs already returned. dispatchInterval becomes the flush interval and packageSize
		// the max queue size.
		ElasticsearchExportConnectorConfig config = new ElasticsearchExportConnectorConfig();
		config.setFlushInterval(getDispatchInterval());
		config.setMaxQueueSize(getPackageSize());
		config.setUrl(getServerUrl());
		config.setUsername(getUserId());
		config.setPassword(getPassword());
		config.setServerName(serverName);
		config.setServerID(serverID);
		config.enableBasicHttpAuthentication(isBasicHttpAuthenticationEnabled());
		config.enableUntrustedSSL(isUntrustedSSLAllowed());
		config.setEnabled(isEnabled());
		config.setUUID(uuid);
		config.enableSimpleHttpMode(simpleHttpMode);
		return config;
	}

	/**
	 * Reads through the source's getters, so a subclass that overrides a getter changes what is
	 * copied. Fields are assigned directly, so no property change events fire during the copy.
	 */
	private void copyFrom( AbstractAnalysisStreamConfig other ) {
		// copy the transfer data
		this.enabled = other.isEnabled();
		this.serverUrl = other.getServerUrl();
		this.userId = other.getUserId();
		this.password = other.getPassword();
		this.rememberPassword = other.isRememberPassword();
		this.dispatchInterval = other.getDispatchInterval();
		this.packageSize = other.getPackageSize();
		this.basicHttpAuthentication = other.isBasicHttpAuthenticationEnabled();
		this.allowUntrustedSsl = other.isUntrustedSSLAllowed();
		this.simpleHttpMode = other.isSimpleHttpMode();
	}

	/**
	 * Saves encrypted password to memento.
	 * 
	 * @param mi
	 *            the memento
	 */
	abstract protected void savePassword( MementoInterface mi );

	/**
	 * Restore and decrypts password from memento.
	 * 
	 * @param mi
	 *            the memento
	 */
	abstract protected void restorePassword( MementoInterface mi );

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/*
	 * @see
	 * com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface#saveState
	 * (com.dynatrace.diagnostics.sdk.memento.MementoInterface,
	 * com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
	 */
	@Override
	public void saveState( MementoInterface mi, MementoCacheInterface mci ) {
		// Every property is written here except the password, which is left to the subclass hook
		// savePassword; restoreValidatedState must keep reading the same keys for a save/restore
		// round trip to reproduce the object.
		mi.putBoolean(PROPERTY_ENABLED, isEnabled());
		mi.putString(PROPERTY_ANALYSIS_STREAM_URL, getServerUrl());
		mi.putString(PROPERTY_USER_ID, getUserId());
		mi.putBoolean(PROPERTY_REMEMBER_PASSWORD, isRememberPassword());
		savePassword(mi);
		mi.putInteger(PROPERTY_DISPATCH_INTERVAL, getDispatchInterval());
		mi.putInteger(PROPERTY_MAX_PACKAGE_SIZE, getPackageSize());
		mi.putBoolean(PROPERTY_USE_BASIC_HTTP_AUTHENTICATION, isBasicHttpAuthenticationEnabled());
		mi.putBoolean(PROPERTY_ALLOW_UNTRUSTED_SSL, isUntrustedSSLAllowed());
		mi.putBoolean(PROPERTY_SIMPLE_HTTP_MODE, isSimpleHttpMode());
	}

	/**
	 * Most lookups pass the current value as fallback, so keys missing from the memento leave
	 * those properties unchanged. The last three flags fall back to false instead, so a memento
	 * without them turns basic authentication, untrusted SSL and simple HTTP mode off. Values go
	 * through the setters, so each restored value fires a property change, and restorePassword
	 * runs after the remember-password flag is set.
	 */
	protected void restoreValidatedState( MementoInterface mi, StatefulObjectCacheInterface soci ) {
		setEnabled(mi.getBoolean(PROPERTY_ENABLED, isEnabled()));
		setServerUrl(mi.getString(PROPERTY_ANALYSIS_STREAM_URL, getServerUrl()));
		setUserId(mi.getString(PROPERTY_USER_ID, getUserId()));
		setRememberPassword(mi.getBoolean(PROPERTY_REMEMBER_PASSWORD, isRememberPassword()));
		restorePassword(mi);
		setDispatchInterval(mi.getInteger(PROPERTY_DISPATCH_INTERVAL, getDispatchInterval()));
		setPackageSize(mi.getInteger(PROPERTY_MAX_PACKAGE_SIZE, getPackageSize()));
		setBasicHttpAuthentication(mi.getBoolean(PROPERTY_USE_BASIC_HTTP_AUTHENTICATION, false));
		setAllowUntrustedSsl(mi.getBoolean(PROPERTY_ALLOW_UNTRUSTED_SSL, false));
		enableSimpleHttpMode(mi.getBoolean(PROPERTY_SIMPLE_HTTP_MODE, false));
	}

	/**
	 * A null argument is stored as "", while the change event carries the argument as passed.
	 */
	public void setPassword( String password ) {
		String oldVal = this.password;
		this.password = password;
		if( this.password == null ) {
			this.password = "";
		}
		firePropertyChange(PROPERTY_PASSWORD, oldVal, password);
	}

	public void setRememberPassword( boolean rememberPassword ) {
		boolean oldRemPw = this.rememberPassword;
		this.rememberPassword = rememberPassword;
		firePropertyChange(PROPERTY_REMEMBER_PASSWORD, oldRemPw, rememberPassword);
	}

	public void setUserId( String userId ) {
		String oldUserId = this.userId;
		this.userId = userId;
		if( this.userId == null ) {
			this.userId = "";
		}
		firePropertyChange(PROPERTY_USER_ID, oldUserId, userId);
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean enabled ) {
		boolean oldEnabled = this.enabled;
		this.enabled = enabled;
		firePropertyChange(PROPERTY_ENABLED, oldEnabled, enabled);
	}

	public void setServerUrl( String serverUrl ) {
		String oldValue = this.serverUrl;
		this.serverUrl = serverUrl;
		if( this.serverUrl == null ) {
			this.serverUrl = "";
		}
		firePropertyChange(PROPERTY_ANALYSIS_STREAM_URL, oldValue, serverUrl);
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public int getDispatchInterval() {
		return dispatchInterval;
	}

	/**
	 * Any int is accepted, including zero or negative, and
	 * createElasticsearchExportConnectorConfig hands it unchanged to setFlushInterval;
	 * setPackageSize behaves the same way for the max queue size.
	 */
	public void setDispatchInterval( int dispatchInterval ) {
		int old = this.dispatchInterval;
		this.dispatchInterval = dispatchInterval;
		firePropertyChange(PROPERTY_DISPATCH_INTERVAL, old, dispatchInterval);
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize( int packageSize ) {
		int old = this.packageSize;
		this.packageSize = packageSize;
		firePropertyChange(PROPERTY_MAX_PACKAGE_SIZE, old, packageSize);
	}

	/**
	 * ClientAnalysisStreamConfig does not override this, so it shares this memento type id.
	 */
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public boolean isUntrustedSSLAllowed() {
		return allowUntrustedSsl;
	}

	public void setAllowUntrustedSsl( boolean allowUntrustedSsl ) {
		boolean oldVal = this.allowUntrustedSsl;
		this.allowUntrustedSsl = allowUntrustedSsl;
		firePropertyChange(PROPERTY_ALLOW_UNTRUSTED_SSL, oldVal, this.allowUntrustedSsl);
	}

	public boolean isBasicHttpAuthenticationEnabled() {
		return basicHttpAuthentication;
	}

	public void setBasicHttpAuthentication( boolean basicHttpAuthentication ) {
		boolean oldVal = this.basicHttpAuthentication;
		this.basicHttpAuthentication = basicHttpAuthentication;
		firePropertyChange(PROPERTY_USE_BASIC_HTTP_AUTHENTICATION, oldVal, this.basicHttpAuthentication);
	}

	/**
	 * @return the simpleHttpMode
	 */
	public boolean isSimpleHttpMode() {
		return simpleHttpMode;
	}

	/**
	 * @param simpleHttpMode the simpleHttpMode to set
	 */
	public void enableSimpleHttpMode( boolean simpleHttpMode ) {
		// Despite the name, this also switches the mode off; restoreValidatedState calls it with
		// whatever flag the memento holds.
		boolean oldSimpleHttpMode = this.simpleHttpMode;
		this.simpleHttpMode = simpleHttpMode;
		firePropertyChange(PROPERTY_SIMPLE_HTTP_MODE, oldSimpleHttpMode, this.simpleHttpMode);
	}

}
