/*
 * Holds the description of one collector: its id, name and host, agent listen port and flags,
 * connection flags, version, restart reason, status and selected properties. Instances are filled
 * through setters, copied from any CollectorInfoInterface, or rebuilt from a memento. saveState
 * writes the same keys that restoreValidatedState reads, so the two methods must change together.
 * Identity for equals and hashCode is the collector id alone. getInstanceName, toString and getKey
 * build their strings from name and host. The class is serialized by the factory named in its
 * annotation, except for the lazily built agent group reference.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class CollectorInfo extends AbstractEditableConfig implements CollectorInfoInterface {
	/**
	 * Attribute names under which saveState writes and restoreValidatedState reads each field. If
	 * one is renamed, older mementos fall back to the current field value for that key.
	 */
	private static final String ID_KEY = "id";
	private static final String NAME_KEY = "name";
	private static final String HOST_KEY = "host";
	private static final String ADDRESS_KEY = "address";
	private static final String AGENT_PORT_KEY = "agentport";
	private static final String AGENT_LISTEN_CONFIG_FLAGS_KEY = "agentlistenconfigflags";
	private static final String CONNECTED_TIMESTAMP_KEY = "connectedtimestamp";
	private static final String IS_CONNECTED_KEY = "isconnected";
	private static final String IS_LOCAL_KEY = "islocal";
	private static final String VERSION_KEY = "version";
	private static final String FROM_CMDB_KEY = "fromcmdb";
	private static final String RESTART_PENDING_KEY = "restartpending";
	private static final String IS_SSL_KEY = "isssl";
	private static final String IS_TUNNEL_KEY = "istunnel";
	private static final String COMPRESSION_MODE_KEY = "compressionmode";
	private static final String GROUP_NAME_KEY = "groupname";

	/**
	 * Initial collectorId of a default-constructed instance. Since equals compares ids only, all
	 * instances still holding this value compare equal.
	 */
	public static final int UNKNOWN_COLLECTOR_ID = -1;
	private static final Version DTANG_VERSION = new Version(6, 3, 0, 1180);

	public static enum RestartPendingReason {
		no_restart_pending, plugin_installed, clearcaches_requested, update_installed;

		/**
		 * Turns a persisted ordinal back into a constant. Valid inputs are 0 to 3: 2 yields
		 * clearcaches_requested, while 4 or any negative byte throws IndexOutOfBoundsException.
		 * This makes the constant order part of the stored format.
		 */
		public static RestartPendingReason fromOrd(byte ord) {
			if (ord >= 0 && ord < values().length)
				return values()[ord];
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
	}

	public static final String MEMENTO_TYPE_ID = "collectorinfo";

	private int collectorId = UNKNOWN_COLLECTOR_ID;
	private String name;
	private String host;
	private InetAddress inetAddress;
	private int agentListenPort;
	private int agentListenConfigFlags;
	/**
	 * Defaults to construction time, so a restore without a stored timestamp keeps that moment.
	 */
	private Date connectionTimestamp = new Date();
	private boolean connected;
	private boolean local;
	private boolean required;
	private CollectorStatus status = new CollectorStatus();
	private Version version;
	private Properties properties;
	private int processId = 0;
	private boolean fromCmdb;
	private RestartPendingReason restartPendingReason = RestartPendingReason.no_restart_pending;
	private boolean sslConnection;
	private boolean tunnel;
	private int compressionMode;
	/**
	 * Starts empty rather than null, and getGroupName maps a later null back to the empty string.
	 */
	private String groupName = "";

	public CollectorInfo() {
	}

	/**
	 * Copies every field that CollectorInfoInterface exposes, so a CollectorInfo can be built from
	 * any implementation of it.
	 */
	public CollectorInfo(CollectorInfoInterface cii) {
		this.agentListenConfigFlags = cii.getAgentListenConfigFlags();
		this.agentListenPort = cii.getAgentListenPort();
		this.collectorId = cii.getCollectorId();
		this.compressionMode = cii.getCompressionMode();
		this.connectionTimestamp = cii.getConnectionTimestamp();
		this.fromCmdb = cii.isFromCmdb();
		this.groupName = cii.getGroupName();
		this.host = cii.getHost();
		this.inetAddress = cii.getInetAddress();
		this.connected = cii.isConnected();
		this.local = cii.isLocal();
		this.sslConnection = cii.isSSLConnection();
		this.tunnel = cii.isTunnel();
		this.name = cii.getName();
		this.processId = cii.getProcessId();
		// java.util.Properties(Properties) installs the source as defaults instead of copying
		// entries: the new table starts empty and getProperty falls back to the source.
		this.properties = cii.getProperties() == null ? null : new Properties(cii.getProperties());
		this.restartPendingReason = cii.getRestartPendingReason();
		this.status = new CollectorStatus(cii.getStatus());
		this.version = cii.getVersion();
	}

	@Override
	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public CollectorStatus getStatus() {
		return status;
	}

	@Override
	public int getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(int sgid) {
		this.collectorId = sgid;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int getAgentListenPort() {
		return agentListenPort;
	}

	public void setAgentListenPort(int agentListenPort) {
		this.agentListenPort = agentListenPort;
	}

	public void setAgentListenConfigFlags(int agentListenConfigFlags) {
		this.agentListenConfigFlags = agentListenConfigFlags;
	}

	@Override
	public int getAgentListenConfigFlags() {
		return agentListenConfigFlags;
	}

	@Override
	public boolean isAgentListenPortConfigurable() {
		// Bit test on the flags word: the port counts as configurable unless the
		// AGENT_LISTENPORT_FIXED bit is set. Flags of 0 leave both the port and the address
		// configurable.
		return (agentListenConfigFlags & CollectorConfig.AGENT_LISTENPORT_FIXED) == 0;
	}

	@Override
	public boolean isAgentListenAddressConfigurable() {
		// Same test as above, using the AGENT_LISTENADDRESS_FIXED bit.
		return (agentListenConfigFlags & CollectorConfig.AGENT_LISTENADDRESS_FIXED) == 0;
	}

	@Override
	public boolean isFromCmdb() {
		return fromCmdb;
	}

	public void setFromCmdb(boolean fromCmdb) {
		this.fromCmdb = fromCmdb;
	}

	/**
	 * Joins the two parts with '@', so name "c1" and host "hostA" give "c1@hostA". A null part
	 * appears as the text null through string concatenation.
	 */
	public static String getInstanceName(String name, String host) {
		return name + '@' + host;
	}

	@Override
	public String getInstanceName() {
		return getInstanceName(name, host);
	}

	@Override
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	@Override
	public Date getConnectionTimestamp() {
		return connectionTimestamp;
	}

	/**
	 * Takes epoch milliseconds. restoreValidatedState uses this form because the memento stores
	 * the timestamp as a long.
	 */
	public void setConnectedTimestamp(long timestamp) {
		this.connectionTimestamp = new Date(timestamp);
	}

	public void setConnectedTimestamp(Date date) {
		this.connectionTimestamp = date;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRestartPending(RestartPendingReason reason) {
		this.restartPendingReason = reason;
	}

	@Override
	public boolean isRestartPending(Version toVersion) {
		// && binds tighter than ||, so any reason other than no_restart_pending gives true
		// whatever toVersion is. Otherwise true needs both versions non-null, equal at
		// Version.Level.minor, and toVersion greater than the current version.
		return (restartPendingReason != RestartPendingReason.no_restart_pending) || (toVersion != null)
				&& (version != null) && (toVersion.equals(version, Version.Level.minor))
				&& (toVersion.isVersionGreater(version));
	}

	/**
	 * True for a collector of the version from which thread dumps carry the deadlocked-thread
	 * count (the version the thread dump serializers check, 6.3.0.1180).
	 */
	public boolean isDtang() {
		return version != null && version.isVersionGreaterOrEqual(DTANG_VERSION);
	}

	@Override
	public RestartPendingReason getRestartPendingReason() {
		return restartPendingReason;
	}

	/**
	 * Based on the collector id only.
	 */
	@Override
	public int hashCode() {
		return collectorId;
	}

	/**
	 * Two collector infos are equal if they have the same collector id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a CollectorInfo, even with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		final CollectorInfo other = (CollectorInfo) obj;
		if (collectorId != other.collectorId)
			return false;
		return true;
	}

	@Override
	public MementoInterface saveState() {
		// Delegates to MementoBuilder with this object; the field writes are in the two-argument
		// saveState.
		return MementoBuilder.saveState(this);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Each value falls back to the field's current value when its key is absent. Restoring
		// onto a fresh instance therefore keeps the constructor defaults, such as id -1 and a
		// construction-time timestamp.
		setCollectorId(memento.getInteger(ID_KEY, this.getCollectorId()));
		setName(memento.getString(NAME_KEY, (this.getName())));
		setHost(memento.getString(HOST_KEY, (this.getHost())));
		setGroupName(memento.getString(GROUP_NAME_KEY, this.getGroupName()));
		// Absent address bytes leave inetAddress unchanged. Bytes that InetAddress.getByAddress
		// rejects (a length other than 4 or 16) clear it to null instead of failing the restore.
		byte[] ipbytes = memento.getBytes(ADDRESS_KEY, null);
		if (ipbytes != null)
			try {
				setInetAddress(InetAddress.getByAddress(ipbytes));
			} catch (UnknownHostException e) {
				setInetAddress(null);
			}
		setAgentListenPort(memento.getInteger(AGENT_PORT_KEY, this.getAgentListenPort()));
		setAgentListenConfigFlags(memento.getInteger(AGENT_LISTEN_CONFIG_FLAGS_KEY, this.getAgentListenConfigFlags()));
		setConnectedTimestamp(memento.getLong(CONNECTED_TIMESTAMP_KEY, this.getConnectionTimestamp().getTime()));
		setConnected(memento.getBoolean(IS_CONNECTED_KEY, this.isConnected()));
		setLocal(memento.getBoolean(IS_LOCAL_KEY, this.isLocal()));
		setFromCmdb(memento.getBoolean(FROM_CMDB_KEY, this.isFromCmdb()));
		// The byte default is the ordinal of no_restart_pending. A stored value outside the enum
		// makes fromOrd throw, which aborts the rest of the restore.
		setRestartPending(CollectorInfo.RestartPendingReason.fromOrd(memento.getByte(RESTART_PENDING_KEY,
				(byte) CollectorInfo.RestartPendingReason.no_restart_pending.ordinal())));
		// Unlike the fields above, these three fall back to fixed defaults (false, false, 0)
		// rather than to the current value.
		setSSLConnection(memento.getBoolean(IS_SSL_KEY, false));
		setTunnel(memento.getBoolean(IS_TUNNEL_KEY, false));
		setCompressionMode(memento.getInteger(COMPRESSION_MODE_KEY, 0));
		// An absent key clears the version to null rather than keeping the current one. This
		// matches saveState, which omits the key when version is null.
		String versionStr = memento.getString(VERSION_KEY, null);
		if (versionStr != null)
			this.version = Version.parseVersion(versionStr);
		else
			this.version = null;

		// Rebuilds the status from the child memento named collectorstatus into a new
		// CollectorStatus, replacing the object the field held before.
		status = cache.restoreObjectState(memento.getChild("collectorstatus"), new CollectorStatus());
		// Only the agent listener interfaces property travels through the memento, as a top-level
		// string. It is merged into the existing properties, which are created if null; other
		// entries stay as they are.
		String listenerInterfaces = memento.getString(CollectorServerConstants.SYSTEM_PROPERTY_AGENT_LISTENER_INTERFACES, null);
		if (listenerInterfaces != null) {
			if (properties == null) {
				properties = new Properties();
			}
			properties.put(CollectorServerConstants.SYSTEM_PROPERTY_AGENT_LISTENER_INTERFACES, listenerInterfaces);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Writes the keys that restoreValidatedState reads. A key added here needs a matching read
		// there, or it is ignored on restore.
		memento.putInteger(ID_KEY, this.getCollectorId());
		memento.putString(NAME_KEY, (this.getName()));
		memento.putString(HOST_KEY, (this.getHost()));
		memento.putString(GROUP_NAME_KEY, this.getGroupName());
		// The address goes out as raw bytes (4 for IPv4, 16 for IPv6) and is skipped when null.
		if (getInetAddress() != null)
			memento.putBytes(ADDRESS_KEY, getInetAddress().getAddress());
		memento.putInteger(AGENT_PORT_KEY, this.getAgentListenPort());
		memento.putInteger(AGENT_LISTEN_CONFIG_FLAGS_KEY, this.getAgentListenConfigFlags());
		memento.putLong(CONNECTED_TIMESTAMP_KEY, this.getConnectionTimestamp().getTime());
		memento.putBoolean(IS_CONNECTED_KEY, this.isConnected());
		memento.putBoolean(IS_LOCAL_KEY, this.isLocal());
		memento.putBoolean(FROM_CMDB_KEY, this.isFromCmdb());
		// Stored as the enum ordinal in one byte and read back through
		// RestartPendingReason.fromOrd.
		memento.putByte(RESTART_PENDING_KEY, (byte) this.getRestartPendingReason().ordinal());
		memento.putBoolean(IS_SSL_KEY, this.isSSLConnection());
		memento.putBoolean(IS_TUNNEL_KEY, this.isTunnel());
		memento.putInteger(COMPRESSION_MODE_KEY, this.getCompressionMode());
		if (version != null)
			memento.putString(VERSION_KEY, version.toString());
		// The status becomes a child memento, which restoreValidatedState reads back from the
		// child named collectorstatus.
		cache.addMementoChild(memento, getStatus());

		if (properties != null) {
			// getProperty also consults default properties, so a value held only by a
			// copy-constructor source is saved too.
			String listenerInterfaces = properties.getProperty(CollectorServerConstants.SYSTEM_PROPERTY_AGENT_LISTENER_INTERFACES);
			if (listenerInterfaces != null) {
				memento.putString(CollectorServerConstants.SYSTEM_PROPERTY_AGENT_LISTENER_INTERFACES, listenerInterfaces);
			}
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CollectorInfo();
	}

	/**
	 * Excluded from serialization by the factory named on the class; getFakedAgentGroup rebuilds
	 * it on demand.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
	private AgentGroupReference fakedAgentGroup;

	/**
	 * Created once, on the first call, from the instance name at that moment; later setName or
	 * setHost calls do not change the cached reference. synchronized keeps two concurrent first
	 * calls from each building one.
	 */
	public synchronized AgentGroupReference getFakedAgentGroup() {
		if (fakedAgentGroup == null) {
			fakedAgentGroup = new AgentGroupReference(getInstanceName(), null);
		}
		return fakedAgentGroup;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public boolean isSSLConnection() {
		return sslConnection;
	}

	public void setSSLConnection(boolean isSSL) {
		this.sslConnection = isSSL;
	}

	public void setTunnel(boolean tunnel) {
		this.tunnel = tunnel;
	}

	@Override
	public boolean isTunnel() {
		return tunnel;
	}

	@Override
	public boolean isCompressedConnection() {
		// Any non-zero mode counts as compressed. 0 is also the restore default.
		return compressionMode != 0;
	}

	@Override
	public int getCompressionMode() {
		return compressionMode;
	}

	public void setCompressionMode(int compressionMode) {
		this.compressionMode = compressionMode;
	}

	@Override
	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	@Override
	public String toString() {
		return name + '@' + host;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getGroupName() {
		// Reports null as the empty string, so saveState writes an empty group name rather than
		// null.
		return groupName != null ? groupName : "";
	}

	@Override
	public String getKey() {
		// Plain concatenation without a separator, so "c1" and "hostA" give "c1hostA", unlike the
		// '@' form of getInstanceName.
		return name + host;
	}

	public void setConnectionStatus(CollectorStatus.ConnectionStatus connectionStatus) {
		// Changes the status object held now. restoreValidatedState swaps in a new object, after
		// which earlier getStatus results no longer track this collector.
		status.setConnectionStatus(connectionStatus);
	}

	@Override
	public boolean isEmbedded() {
		// Embedded means local with collector id 0. A local collector with any other id, including
		// the unknown id -1, is not embedded.
		return isLocal() && getCollectorId() == 0;
	}
}
