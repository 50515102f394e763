/*
 * Holds the settings for connecting to the repository database and for how long measures are kept,
 * and moves them between memento trees, copies and property-change events. A no-arg instance
 * starts from its field defaults and then overwrites them with the local default configuration
 * built by createDefaultDerbyConfig, while the copy constructor takes every field of another
 * config and raises its runtime revision. saveState writes a repository element with database,
 * credential and connection children plus top-level retention keys, and restoreValidatedState
 * reads the same keys back, mostly through the setters so listeners are notified. Subclasses
 * decide how the password is stored and which instance a copy starts from. equals and
 * equalConnectionSettings decide what isChanged reports.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.google.common.base.Strings;

import java.io.Serializable;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
abstract public class RepositoryConfig extends AbstractEditableConfig implements Serializable, Cloneable {

	/**
	 * The instance name comes from a JVM system property and is null when the property is unset,
	 * which selects the plain path below.
	 */
	private static final String instanceName = System.getProperty("com.dynatrace.diagnostics.instance",null);
	/**
	 * With the property set to "a" the prefix is "instances/a/", so defaultDataPath becomes
	 * "instances/a/repository"; without it the prefix is empty and the path is just "repository".
	 */
	private static final String instancePathPrefix = instanceName == null ? "" : "instances/" + instanceName + "/";
	private static final String repositoryKey = "repository";
	private static final String defaultDataPath = instancePathPrefix + repositoryKey;

	private static final String repositoryNameKey = "repository";
	private static final String databaseKey = "database";
	private static final String credentialKey = "credential";
	private static final String connectionKey = "connection";
	private static final String nameKey = "name";
	private static final String embeddedDataPathKey = "embededdatapath";
	private static final String dbmsKey = "dbms";
	private static final String userKey = "user";
	
	/**
	 * Protected so subclasses that store the password themselves can fire or match change events
	 * under the same property name.
	 */
	protected static final String PROPERTY_PASSWORD = "password";
	
	private static final String hostKey = "host";
	private static final String portKey = "port";
	private static final String urlKey = "url";
	private static final String useUrlKey = "useurl";
	private static final String connectOnStartupKey = "connectonstartup";
	private static final String useSslKey = "usessl";

	private static final String autoPurgeMeasuresKey = "autopurge_measures";
	private static final String highDurationKey = "highduration";
	private static final String midDurationKey = "midduration";
	private static final String lowDurationKey = "lowduration";
	private static final String queryTimeOutKey = "querytimeout";
	private static final String deleteFromHighKey = "deletefromhigh";
	private static final String ignoreWarnNonProductionKey = "ignorewarnnonproduction";
	private static final String ddlKey = "ddl";
	
	public static final String DEFAULT_CONFIG_FILE_NAME = "repository.config.xml";
	//don't use it when serializing the object. Don't send it over the wire
	@ExcludeFromSerializer(value={"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory","com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	private String configFileName = DEFAULT_CONFIG_FILE_NAME;

	/**
	 * No code in this class assigns configFileName after its initializer, and copyFrom does not
	 * carry it over, so copies keep the default name.
	 */
	public String getConfigFileName() {
		return configFileName;
	}

	private static final String mementoTypeKey = "repositoryconfig";
	private static final String defaultDdlDirectory = "conf/repository";
	/**
	 * Periods are in milliseconds: 30 * 1000 is 30000 ms, and the low period 24 * 60 * 60 * 1000
	 * is 86400000 ms, which still fits in an int.
	 */
	private static final int defaultHighPeriod = 30 * 1000;
	private static final int defaultMidPeriod = 60 * 60 * 1000; // 1 hour
	private static final int defaultLowPeriod = 24 * 60 * 60 * 1000; // 1 day
	private static final long serialVersionUID = 1L;
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();
	/**
	 * The L suffix makes the product a long; 14 * 86400000 is 1209600000 ms and fits in an int,
	 * but the two-month value below, 60 * 86400000 = 5184000000, would overflow an int without it.
	 */
	public static final long HIGH_TIME_DURATION = 14 * 86400000L; // 2 weeks

	/*
	 * Sizes of one row of the measurement and percentile tables, used by the storage estimate. The code holds
	 * the tables' row sizes for no database system, so each counts 0 bytes and the estimate shows none.
	 */
	public static long getSizeOfOneMeasurementRow(DBMS dbms) {
		return 0;
	}

	public static long getSizeOfOnePercentileRow(DBMS dbms) {
		return 0;
	}
	private static final long defaultMidDuration = 60 * 86400000L; // 2 months
	/**
	 * A negative duration is the marker used here for keeping low-resolution data without a limit.
	 */
	private static final long defaultLowDuration = -1L; // forever
	private static final String defaultUser = "repouser";
	private static final String defaultPassword = "<password>";

	/**
	 * Instance field initializers have already run when this body starts, so
	 * createDefaultDerbyConfig sees fully defaulted fields of this object, including those
	 * declared further down the class.
	 */
	public RepositoryConfig() {
		applyDefaultDerbyConfig();
	}
	
	/**
	 * Copies the defaults by direct field assignment in copyFrom, so no property-change events
	 * fire for the values it replaces.
	 */
	private void applyDefaultDerbyConfig(){
		copyFrom(createDefaultDerbyConfig(this));
	}

	/**
	 * With a null argument the object keeps only its field initializer values; unlike the no-arg
	 * constructor it does not apply the local defaults and does not touch the revision.
	 */
	public RepositoryConfig(RepositoryConfig config) {
		if (config == null)
			return;
		copyFrom(config);
		// The copy takes the source's revision and then increments it, so a copy of a config at
		// revision 5 ends at revision 6.
		setRuntimeRevision(config.getRuntimeRevision());
		incrementRuntimeRevision();
	}

	/**
	 * Assigns fields directly, bypassing the setters and their change events; every persisted and
	 * runtime field is copied except configFileName, and encrypter is shared by reference with the
	 * source.
	 */
	private void copyFrom(RepositoryConfig config) {
		this.autoPurgeMeasures = config.autoPurgeMeasures;
		this.connectOnStartup = config.connectOnStartup;
		this.ddl = config.ddl;
		this.ddlDirectoryPath = config.ddlDirectoryPath;
		this.deleteFromHigh = config.deleteFromHigh;
		this.embeddedDataPath = config.embeddedDataPath;
		this.encrypter = config.encrypter;
		this.highTimeDuration = config.highTimeDuration;
		this.hightimePeriod = config.hightimePeriod;
		this.ignoreWarnNonProduction = config.ignoreWarnNonProduction;
		this.logFilePath = config.logFilePath;
		this.lowTimeDuration = config.lowTimeDuration;
		this.lowtimePeriod = config.lowtimePeriod;
		this.midTimeDuration = config.midTimeDuration;
		this.midtimePeriod = config.midtimePeriod;
		this.queryTimeOut = config.queryTimeOut;
		this.repoDbms = config.repoDbms;
		this.repoDbName = config.repoDbName;
		this.repoHost = config.repoHost;
		this.repoPassword = config.repoPassword;
		this.repoPort = config.repoPort;
		this.repoUrl = config.repoUrl;
		this.repoUser = config.repoUser;
		this.repoUseUrl = config.repoUseUrl;
		this.useSSL = config.useSSL;
	}

	/**
	 * Clears connection fields to empty strings and restores the path defaults without firing
	 * events; durations, periods, SSL, auto-purge, query timeout, ddl and deleteFromHigh keep
	 * their current values.
	 */
	public void reset() {
		this.repoDbms = DBMS.embedded;
		this.repoDbName = "";
		this.repoUser = "";
		this.repoPassword = "";
		this.repoHost = "";
		this.repoPort = "";
		this.connectOnStartup = true;
		this.ddlDirectoryPath = defaultDdlDirectory;
		this.embeddedDataPath = defaultDataPath;
		this.ignoreWarnNonProduction = false;
		this.repoUrl = "";
		this.repoUseUrl = false;
	}

	/**
	 * Connection state; these fields, together with connectOnStartup, are what
	 * equalConnectionSettings compares.
	 */
	private DBMS repoDbms = DBMS.embedded;
	private String repoDbName = "";
	private String repoUser = "";
	private String repoPassword = "";
	private String repoHost = "";
	private String repoPort = "";
	private String repoUrl = ""; //if user wants to set url for connecting him manually
	private boolean useSSL = false;
	private boolean autoPurgeMeasures = true;
	private boolean repoUseUrl = false; //if user wants to use manually set url for the connection
	private String embeddedDataPath = defaultDataPath;
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String logFilePath; 
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long lowtimePeriod = defaultLowPeriod;
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long midtimePeriod = defaultMidPeriod;
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long hightimePeriod = defaultHighPeriod;

	private long highTimeDuration = HIGH_TIME_DURATION;
	private long midTimeDuration = defaultMidDuration;
	private long lowTimeDuration = defaultLowDuration;

	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int queryTimeOut = 120 * 60; // two hours in seconds
	private boolean connectOnStartup = true;
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String ddlDirectoryPath = defaultDdlDirectory;
	@Persistence(mode = Persistence.Mode.exclude)
	private String ddl;
	private boolean ignoreWarnNonProduction = false;

	public long getHightimePeriod() {
		return hightimePeriod;
	}

	public long getLowtimePeriod() {
		return lowtimePeriod;
	}

	public long getMidtimePeriod() {
		return midtimePeriod;
	}

	public boolean isAutoPurgeMeasures() {
		return autoPurgeMeasures;
	}

	/**
	 * Each setter records the old value before assigning so the change event carries both;
	 * listeners receive the event after the field already holds the new value.
	 */
	public void setAutoPurgeMeasures(boolean autoPurgeMeasures) {
		boolean oldValue = this.autoPurgeMeasures;
		this.autoPurgeMeasures = autoPurgeMeasures;
		firePropertyChange(autoPurgeMeasuresKey, oldValue, this.autoPurgeMeasures);
		
	}

	public DBMS getDBMS() {
		return repoDbms;
	}

	public void setDBMS(DBMS dbms) {
		DBMS oldVal = repoDbms;
		repoDbms = dbms;
		firePropertyChange(dbmsKey, oldVal, dbms);
	}

	public String getDBName() {
		return repoDbName;
	}

	public void setDBName(String dbName) {
		String oldName = repoDbName;
		repoDbName = dbName;
		firePropertyChange(nameKey, oldName, dbName);
	}

	public String getHost() {
		return repoHost;
	}

	public void setHost(String host) {
		String oldHost = repoHost;
		repoHost = host;
		firePropertyChange(hostKey, oldHost, host);
	}

	public String getPassword() {
		return repoPassword;
	}

	public void setPassword(String password) {
		String oldPass = repoPassword;
		repoPassword = password;
		
		firePropertyChange(PROPERTY_PASSWORD, oldPass, repoPassword);
	}

	public String getPort() {
		return repoPort;
	}

	public void setPort(String port) {
		String oldPort = repoPort;
		repoPort = port;
		firePropertyChange(portKey, oldPort, port);
	}

	public String getUser() {
		return repoUser;
	}

	public void setUser(String user) {
		String oldUser = repoUser;
		repoUser = user;
		firePropertyChange(userKey, oldUser, user);
	}

	public boolean getUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean ssl) {
		boolean oldSsl = useSSL;
		useSSL = ssl;
		firePropertyChange(useSslKey, oldSsl, ssl);
	}
	
	public boolean isConnectOnStartup() {
		return connectOnStartup;
	}

	public void setConnectOnStartup(boolean connectOnStartup) {
		boolean oldVal = this.connectOnStartup;
		this.connectOnStartup = connectOnStartup;
		firePropertyChange(connectOnStartupKey, oldVal, connectOnStartup);
	}
	
	public boolean isIgnoreWarnNonProduction() {
		return ignoreWarnNonProduction;
	}

	public void setIgnoreWarnNonProduction(boolean ignoreWarnNonProduction) {
		boolean oldVal = this.ignoreWarnNonProduction;
		this.ignoreWarnNonProduction = ignoreWarnNonProduction;
		firePropertyChange(ignoreWarnNonProductionKey, oldVal, ignoreWarnNonProduction);
	}

	public String getEmbeddedDataPath() {
		return embeddedDataPath;
	}

	public void setEmbeddedDataPath(String embeddedDataPath) {
		String oldPath = this.embeddedDataPath;
		this.embeddedDataPath = embeddedDataPath;
		firePropertyChange(embeddedDataPathKey, oldPath, embeddedDataPath);
	}

	/**
	 * Builds a JDBC URL from host, port and database name; with a null DBMS it returns the empty
	 * string rather than failing.
	 */
	public String getUrl() {
		String url = "";
		if (repoDbms == null) {
			return url;
		}
		switch (repoDbms) {
		case embedded:
			url = "jdbc:derby://" + repoHost + ":" + repoPort + "/" + repoDbName;
			break;
		case SQLServer:
			url = "jdbc:jtds:sqlserver://" + repoHost + ":" + repoPort + "/" + repoDbName;
			break;
		case Oracle:
			url = "jdbc:oracle:thin:@" + repoHost + ":" + repoPort + "/" + repoDbName;
			// Only the Oracle branch honours the manual URL flag; for every other DBMS repoUseUrl
			// is ignored and the built URL is returned.
			if(repoUseUrl){ //returns manually set value of url
				return repoUrl; //if connection is used - else returns built url
			}
			break;
		case DB2:
			url = "jdbc:db2://" + repoHost + ":" + repoPort + "/" + repoDbName;
			break;
		case PostgreSQL:
			url = "jdbc:postgresql://" + repoHost + ":" + repoPort + "/" + repoDbName;
			break;
		// Reached by any DBMS constant not listed above, which then yields a fixed text instead of
		// a usable URL.
		default:
			url = "unknown dbms";
		}
		return url;
	}

	/**
	 * @return the ddlDirectoryPath
	 */
	public String getDDLDirectoryPath() {
		return ddlDirectoryPath;
	}

	/**
	 * @param ddlDirectoryPath
	 *            the ddlDirectoryPath to set
	 */
	public void setDDLDirectoryPath(String ddlDirectoryPath) {
		// Unlike the other setters this one fires no property-change event, so listeners do not
		// learn of directory changes.
		this.ddlDirectoryPath = ddlDirectoryPath;
	}

	public long getHighTimeDuration() {
		return highTimeDuration;
	}

	public void setHighTimeDuration(long highTimeDuration) {
		long oldDuration = this.highTimeDuration;
		this.highTimeDuration = highTimeDuration;
		firePropertyChange(highDurationKey, oldDuration, this.highTimeDuration);
	}

	public long getMidTimeDuration() {
		return midTimeDuration;
	}

	public void setMidTimeDuration(long midTimeDuration) {
		long oldDuration = this.midTimeDuration;
		this.midTimeDuration = midTimeDuration;
		firePropertyChange(midDurationKey, oldDuration, this.midTimeDuration);
	}

	public long getLowTimeDuration() {
		return lowTimeDuration;
	}

	public void setLowTimeDuration(long lowTimeDuration) {
		long oldDuration = this.lowTimeDuration;
		this.lowTimeDuration = lowTimeDuration;
		firePropertyChange(lowDurationKey, oldDuration, this.lowTimeDuration);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal configs get equal codes; a field
		// added here must also be compared in equals.
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result	+ ((connectOnStartup) ? 1231 : 1237);
		result = prime * result	+ ((ddlDirectoryPath == null) ? 0 : ddlDirectoryPath.hashCode());
		result = prime * result	+ ((embeddedDataPath == null) ? 0 : embeddedDataPath.hashCode());
		// XOR of the high and low 32 bits folds each long into an int, the same scheme
		// Long.hashCode uses.
		result = prime * result	+ (int) (highTimeDuration ^ (highTimeDuration >>> 32));
		result = prime * result	+ (int) (hightimePeriod ^ (hightimePeriod >>> 32));
		result = prime * result	+ (int) (lowTimeDuration ^ (lowTimeDuration >>> 32));
		result = prime * result	+ (int) (lowtimePeriod ^ (lowtimePeriod >>> 32));
		result = prime * result + (int) (midTimeDuration ^ (midTimeDuration >>> 32));
		result = prime * result + (int) (midtimePeriod ^ (midtimePeriod >>> 32));
		result = prime * result	+ ((repoDbName == null) ? 0 : repoDbName.hashCode());
		result = prime * result	+ ((repoDbms == null) ? 0 : repoDbms.hashCode());
		result = prime * result	+ ((repoHost == null) ? 0 : repoHost.hashCode());
		result = prime * result	+ ((repoPassword == null) ? 0 : repoPassword.hashCode());
		result = prime * result	+ ((repoPort == null) ? 0 : repoPort.hashCode());
		result = prime * result	+ ((repoUser == null) ? 0 : repoUser.hashCode());
		result = prime * result	+ ((repoUrl == null) ? 0 : repoUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so two different subclasses holding identical
		// values are never equal.
		if (getClass() != obj.getClass())
			return false;
		RepositoryConfig other = (RepositoryConfig) obj;
		if (ddlDirectoryPath == null) {
			if (other.ddlDirectoryPath != null)
				return false;
		} else if (!ddlDirectoryPath.equals(other.ddlDirectoryPath))
			return false;
		if (highTimeDuration != other.highTimeDuration)
			return false;
		if (hightimePeriod != other.hightimePeriod)
			return false;
		if (lowTimeDuration != other.lowTimeDuration)
			return false;
		if (lowtimePeriod != other.lowtimePeriod)
			return false;
		if (midTimeDuration != other.midTimeDuration)
			return false;
		if (midtimePeriod != other.midtimePeriod)
			return false;

		// Fields not compared here or in equalConnectionSettings, such as useSSL,
		// autoPurgeMeasures, queryTimeOut, deleteFromHigh and ddl, do not make isChanged return
		// true.
		return equalConnectionSettings(other);
	}

	/**
	 * Checks only settings which affect connection to the database - therefore it does not include time periods,
	 * timeouts, and other, which is already covered by isChanged method.
	 * 
	 * @param other
	 *            The object to compare this repository config with
	 * @return <code>true</code> if the config has same connection-related settings, <code>false</code> otherwise
	 */
	public boolean equalConnectionSettings(RepositoryConfig other) {
		// Unlike equals this does not check the class, so configs of different subclasses can
		// match on connection settings.
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (connectOnStartup != other.connectOnStartup)
			return false;
		if (embeddedDataPath == null) {
			if (other.embeddedDataPath != null)
				return false;
		} else if (!embeddedDataPath.equals(other.embeddedDataPath))
			return false;
		if (repoDbName == null) {
			if (other.repoDbName != null)
				return false;
		} else if (!repoDbName.equals(other.repoDbName))
			return false;
		if (repoDbms == null) {
			if (other.repoDbms != null)
				return false;
		} else if (!repoDbms.equals(other.repoDbms))
			return false;
		if (repoHost == null) {
			if (other.repoHost != null)
				return false;
		} else if (!repoHost.equals(other.repoHost))
			return false;
		if (repoPassword == null) {
			if (other.repoPassword != null)
				return false;
		} else if (!repoPassword.equals(other.repoPassword))
			return false;
		if (repoPort == null) {
			if (other.repoPort != null)
				return false;
		} else if (!(repoPort.equals(other.repoPort)))
			return false;
		// Once the flags match, the manual URL is compared even when it is not in use.
		if(repoUseUrl != other.repoUseUrl){
			return false;
		}
		else if(repoUrl == null){
			if(other.repoUrl != null)
				return false;
		}
		else if(!repoUrl.equals(other.repoUrl)){
			return false;
		}
		// ignoreWarnNonProduction is compared only on the branch where this config's user is
		// non-null.
		if (repoUser == null) {
			if (other.repoUser != null)
				return false;
		} else {
			if (!repoUser.equals(other.repoUser))
				return false;
			if (ignoreWarnNonProduction != other.ignoreWarnNonProduction){
				return false;
			}
		}
		return true;
	}

	/**
	 * Do not override saveState and restoreState. These are intended to override class knowledge. Only if the stored information is not based on memento or object instance you have to choose another method
	 * like startupAttributes, whiteBoxApi or so.
	 */
	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/**
	 * Do not override saveState and restoreState. These are intended to override class knowledge. Only if the stored information is not based on memento or object instance you have to choose another method
	 * like startupAttributes, whiteBoxApi or so.
	 */
	@Override
	public void restoreState(MementoInterface memento) {
		StatefulObjectBuilder.restoreState(memento, this);
	}

	@Override
	public String getMementoTypeId() {
		return mementoTypeKey;
	}

	/**
	 * Reads the layout that saveState writes: connection values from the repository child,
	 * retention and ddl values from the top-level memento; each read falls back to the current
	 * value when the key is absent.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		MementoInterface repoMemento = memento.getChild(repositoryKey);
		// database sub-element
		MementoInterface databaseSubElement = repoMemento.getChild(databaseKey);
		// Going through the setters fires a change event for each restored value, even when the
		// value is unchanged.
		setDBName(databaseSubElement.getString(nameKey, getDBName()));
		DBMS dbms = databaseSubElement.getEnum(dbmsKey, getDBMS());
		setDBMS(dbms);
		// credential sub-element
		MementoInterface credentialSubElement = repoMemento.getChild(credentialKey);
		setUser(credentialSubElement.getString(userKey, getUser()));
		restorePassword(credentialSubElement);
		// connection sub-element
		MementoInterface connectionSubElement = repoMemento.getChild(connectionKey);
		setHost(connectionSubElement.getString(hostKey, getHost()));
		setPort(connectionSubElement.getString(portKey, getPort()));
		setEmbeddedDataPath(connectionSubElement.getString(embeddedDataPathKey, getEmbeddedDataPath()));
		setConnectOnStartup(connectionSubElement.getBoolean(connectOnStartupKey, isConnectOnStartup()));
		setRepoUseUrl(connectionSubElement.getBoolean(useUrlKey, isRepoUseUrl()));
		setRepoUrl(connectionSubElement.getString(urlKey, getRepoUrl()));
		setIgnoreWarnNonProduction(connectionSubElement.getBoolean(ignoreWarnNonProductionKey, isIgnoreWarnNonProduction()));
		setUseSSL(connectionSubElement.getBoolean(useSslKey, getUseSSL()));
		// A missing auto-purge key yields false here, not the field's initial true.
		setAutoPurgeMeasures(connectionSubElement.getBoolean(autoPurgeMeasuresKey, false));
		// The retention durations are assigned directly, so restoring them fires no change events.
		highTimeDuration = memento.getLong(highDurationKey, highTimeDuration);
		midTimeDuration = memento.getLong(midDurationKey, midTimeDuration);
		lowTimeDuration = memento.getLong(lowDurationKey, lowTimeDuration);
		// A missing key falls back to the fixed 600000 rather than to the current timeout.
		queryTimeOut = memento.getInteger(queryTimeOutKey, 600000);
		deleteFromHigh = memento.getBoolean(deleteFromHighKey, deleteFromHigh);
		// A missing ddl key leaves an empty string rather than null.
		ddl = memento.getString(ddlKey, "");
		
		// The previously active DBMS is read from the cache attribute; an absent attribute counts
		// as not embedded.
		final boolean oldRepositoryAddressIsDerby = statefulObjectCache.getAttribute(DBMS.class) == null ? false : statefulObjectCache.getAttribute(DBMS.class).equals(DBMS.embedded);
		final boolean isDerby = dbms == DBMS.embedded;
		// Switching from a non-embedded or unknown DBMS to the embedded one replaces the values
		// just restored with the local defaults, including host, port, user and password.
		if(!oldRepositoryAddressIsDerby && isDerby){
			applyDefaultDerbyConfig();
		}
	}
	
	/**
	 * Builds the defaults on a ClientRepositoryConfig made from the given config, then forces
	 * host, port, user and password.
	 */
	public final static RepositoryConfig createDefaultDerbyConfig(RepositoryConfig frontend){
		final ClientRepositoryConfig clientConfig = new ClientRepositoryConfig(frontend);
		clientConfig.setHost("localhost");
		clientConfig.setPort(defaultPort());
		clientConfig.setUser(defaultUser);
		clientConfig.setPassword(defaultPassword);
		//to have a name for default repository to startup
		if (Strings.isNullOrEmpty(clientConfig.getDBName())) {
			// Only an empty or null name is replaced, so an existing database name survives the
			// reset to defaults.
			clientConfig.setDBName(BaseConstants.REPOSITORY_DIAGREPO);
		}
		return clientConfig;
	}
	
	private static String defaultPort(){
		// Integer.getInteger returns the fallback 0 when the property is missing or not a valid
		// integer.
		final int derbyOffset = Integer.getInteger("com.dynatrace.diagnostics.PortOffset", 0);
		final int basePort = Integer.parseInt("53337");
		// With an offset of 10 the port is 53337 + 10, giving "53347"; with no offset it stays
		// "53337".
		return String.valueOf(basePort + derbyOffset);
	}

	protected abstract void restorePassword(MementoInterface memento);

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// The repository element holds three children named database, credential and connection;
		// keys written here must match those read in restoreValidatedState or restored values
		// silently fall back to current ones.
		MementoInterface repoMemento = new GenericMemento(repositoryNameKey);

		// database sub-element
		MementoInterface databaseMemento = new GenericMemento(databaseKey);
		databaseMemento.putString(nameKey, getDBName());
		databaseMemento.putEnum(dbmsKey, getDBMS());
		repoMemento.addChild(databaseMemento);

		// credential sub-element
		MementoInterface credentialSubElement = new GenericMemento(credentialKey);
		credentialSubElement.putString(userKey, getUser());
		// The subclass adds its password entry to the credential element before that element is
		// attached.
		savePassword(credentialSubElement);
		repoMemento.addChild(credentialSubElement);

		// connection sub-element
		MementoInterface connectionSubElement = new GenericMemento(connectionKey);
		connectionSubElement.putString(hostKey, getHost());
		connectionSubElement.putString(portKey, getPort());
		connectionSubElement.putString(embeddedDataPathKey, getEmbeddedDataPath());
		connectionSubElement.putBoolean(connectOnStartupKey, isConnectOnStartup());
		connectionSubElement.putBoolean(useUrlKey, isRepoUseUrl());
		connectionSubElement.putString(urlKey, getRepoUrl());
		connectionSubElement.putBoolean(useSslKey, getUseSSL());
		connectionSubElement.putBoolean(autoPurgeMeasuresKey, isAutoPurgeMeasures());
		connectionSubElement.putBoolean(ignoreWarnNonProductionKey, isIgnoreWarnNonProduction());
		repoMemento.addChild(connectionSubElement);

		// Retention values and ddl go on the outer memento rather than under the repository
		// element, matching where restoreValidatedState looks for them.
		memento.addChild(repoMemento);

		memento.putLong(highDurationKey, highTimeDuration);
		memento.putLong(midDurationKey, midTimeDuration);
		memento.putLong(lowDurationKey, lowTimeDuration);
		memento.putInteger(queryTimeOutKey, queryTimeOut);
		memento.putBoolean(deleteFromHighKey, deleteFromHigh);
		memento.putString(ddlKey, ddl);
	}

	protected abstract void savePassword(MementoInterface memento);

	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();

	/**
	 * Defined as the negation of equals, so it inherits its class check and its field list.
	 */
	public boolean isChanged(RepositoryConfig other) {
		return !this.equals(other);
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;

	}

	public String getLogFilePath() {
		// Both null and empty paths fall back to "repository".
		if (logFilePath == null || logFilePath.isEmpty()){
			return "repository";
		}
		return logFilePath;
	}

	public String getRepoUrl() {
		return repoUrl;
	}

	public void setRepoUrl(String repoUrl) {
		String oldVal = this.repoUrl;
		this.repoUrl = repoUrl;
		firePropertyChange(urlKey, oldVal, repoUrl);
	}

	public boolean isRepoUseUrl() {
		return repoUseUrl;
	}

	public void setRepoUseUrl(boolean repoUseUrl) {
		boolean oldVal = this.repoUseUrl;
		this.repoUseUrl = repoUseUrl;
		firePropertyChange(useUrlKey, oldVal, repoUseUrl);
	}

	@Override
	public RepositoryConfig clone() {
		// Narrows the superclass clone result to this type, so callers need no cast.
		return (RepositoryConfig) super.clone();
	}

	/**
	 * 
	 * @return the query timeout
	 */
	public int getQueryTimeOut() {
		return queryTimeOut;
	}

	/**
	 * @param querytime
	 *            the query timeout to set
	 */
	public void setQueryTimeOut(int querytime) {
		int oldVal = this.queryTimeOut;
		this.queryTimeOut = querytime;
		firePropertyChange(queryTimeOutKey, oldVal, queryTimeOut);
	}

	/**
	 * 
	 * @return the ddl
	 */
	public String getDdl() {
		return ddl;
	}

	public void setDdl(String ddl) {
		String oldVal = this.ddl;
		this.ddl = ddl;
		firePropertyChange(ddlKey, oldVal, ddl);
	}

	private boolean deleteFromHigh = true;

	/**
	 * 
	 * @return true if it purges data only from lowest or from high as well
	 */
	public boolean isDeleteFromHigh() {
		return deleteFromHigh;
	}

	public void setDeleteFromHigh(boolean deleteFromHigh) {
		boolean oldVal = this.deleteFromHigh;
		this.deleteFromHigh = deleteFromHigh;
		firePropertyChange(deleteFromHighKey, oldVal, deleteFromHigh);
	}
	
	@Override
	public String toString() {
		// Shows only the display name of the selected DBMS, not the host or database.
		return repoDbms.getDisplayName();
	}
}
