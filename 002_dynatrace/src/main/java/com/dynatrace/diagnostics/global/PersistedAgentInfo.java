package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * The part of an agent's info that the availability center keeps with its SUDs across restarts:
 * name, host, process id, technology, system profile, master agent, startup date, properties and
 * collector, saved to and restored from a memento; and what follows from them (agent type, host /
 * message broker / database agent, VM, instrumentation state, licence technology).
 * The connection flag is not saved: a restored agent is disconnected until it reports again.
 */
public abstract class PersistedAgentInfo extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "agentinfo";

	private static final String NAME_KEY = "name";
	private static final String HOST_KEY = "host";
	private static final String PID_KEY = "pid";
	private static final String TECHNOLOGY_KEY = "technology";
	private static final String PROFILE_KEY = "systemprofile";
	private static final String MASTER_KEY = "master";
	private static final String STARTUP_KEY = "startup";
	private static final String PROPERTIES_KEY = "properties";
	private static final String PROPERTY_KEY = "property";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_VALUE = "value";

	private static final String PROPERTY_SUBTECHTYPE = "agent.subtechtype";
	private static final String PROPERTY_MAINFRAME_TYPE = "mainframe.type";
	private static final String PROPERTY_DB_CONNECTION_STRING = "agent.db.connection.string";

	/**
	 * What kind of agent this is: a database agent, a sub agent of a master agent, a master agent
	 * (a z/OS agent or z remote agent that is no sub agent itself), or any other agent.
	 */
	public enum AgentType {
		NORMAL,
		MASTER,
		SUB,
		DB
	}

	private String name;
	private String host;
	private long processId;
	private byte agentTechnology;
	private String systemProfileName;
	private int masterAgentId = -1;
	private Date startupDate;
	private Properties properties;
	private CollectorInfo collectorInfo;
	private boolean connected;

	/**
	 * @param collectorInfo the collector the agent is connected to, <code>null</code> if not known
	 */
	protected PersistedAgentInfo(CollectorInfo collectorInfo) {
		this.collectorInfo = collectorInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	/**
	 * @return the agent tech type (1 Java, 2 .NET, 4 SDK, 8 browser, 16 web server, 32 Node.js,
	 *         -128 PHP; see {@link TechnologyType}), 0 if not known
	 */
	public byte getAgentTechnology() {
		return agentTechnology;
	}

	public void setAgentTechnology(int agentTechnology) {
		this.agentTechnology = (byte) agentTechnology;
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	/**
	 * @return the id of the agent's master agent, -1 if the agent is its own master
	 */
	public int getMasterAgentId() {
		return masterAgentId;
	}

	public void setMasterAgentId(int masterAgentId) {
		this.masterAgentId = masterAgentId;
	}

	/**
	 * @return when the agent started, <code>null</code> if not known
	 */
	public Date getStartupDate() {
		return startupDate;
	}

	public void setStartupDate(Date startupDate) {
		this.startupDate = startupDate;
	}

	/**
	 * @return the system properties of the agent's process, <code>null</code> if not known
	 */
	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}

	public void setCollectorInfo(CollectorInfo collectorInfo) {
		this.collectorInfo = collectorInfo;
	}

	/**
	 * @return the name of the collector the agent is connected to, <code>null</code> if not known
	 */
	public String getCollectorName() {
		return collectorInfo != null ? collectorInfo.getName() : null;
	}

	/**
	 * Renames the agent's collector; without a collector there is nothing to rename.
	 */
	public void setCollectorName(String collectorName) {
		if (collectorInfo != null) {
			collectorInfo.setName(collectorName);
		}
	}

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * @return name@host:pid
	 */
	public String getInstanceName() {
		return getInstanceName(true);
	}

	/**
	 * @param withProcessId <code>true</code> for name@host:pid, <code>false</code> for name@host
	 */
	public String getInstanceName(boolean withProcessId) {
		return withProcessId ? CommonFormatter.getAgentInstanceName(name, host, (int) processId) : getAgentInstanceName();
	}

	/**
	 * @return name@host, or the name alone if the host is not known
	 */
	public String getAgentInstanceName() {
		return CommonFormatter.getAgentInstanceName(name, host);
	}

	private String getProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	/**
	 * @return whether the agent is a sub agent of a master agent
	 */
	public boolean isSubAgent() {
		return masterAgentId != -1;
	}

	/**
	 * @return whether the agent monitors a database: such agents report the connection string of
	 *         their database among their properties
	 */
	public boolean isDbAgent() {
		return getProperty(PROPERTY_DB_CONNECTION_STRING) != null;
	}

	/**
	 * @return whether the agent monitors a host (its sub tech type is "host")
	 */
	public boolean isHostAgent() {
		return AgentRecord.isHostAgent(properties);
	}

	/**
	 * @return whether the agent runs in a message broker (its sub tech type is "wsmb")
	 */
	public boolean isMessageBrokerAgent() {
		return "wsmb".equals(getProperty(PROPERTY_SUBTECHTYPE));
	}

	/**
	 * @return whether the agent is a z/OS agent (its sub tech type is "z")
	 */
	public boolean isZosAgent() {
		return "z".equals(getProperty(PROPERTY_SUBTECHTYPE));
	}

	public AgentType getAgentType() {
		if (isDbAgent()) {
			return AgentType.DB;
		}
		if (isSubAgent()) {
			return AgentType.SUB;
		}
		if (isZosAgent() || "zRemoteAgent".equals(getProperty(PROPERTY_MAINFRAME_TYPE))) {
			return AgentType.MASTER;
		}
		return AgentType.NORMAL;
	}

	/**
	 * @return the name of the Java VM, else of the .NET runtime, <code>null</code> if not reported
	 */
	public String getVMName() {
		return firstProperty(BaseConstants.PROPERTY_JAVA_VM_NAME, BaseConstants.PROPERTY_RUNTIME_NAME);
	}

	/**
	 * @return the vendor of the Java VM, else of the .NET runtime, <code>null</code> if not reported
	 */
	public String getVMVendor() {
		return firstProperty(BaseConstants.PROPERTY_JAVA_VM_VENDOR, BaseConstants.PROPERTY_RUNTIME_VENDOR);
	}

	/**
	 * @return the version of the Java VM, else of the .NET runtime, <code>null</code> if not reported
	 */
	public String getVMVersionString() {
		return firstProperty(BaseConstants.PROPERTY_JAVA_VM_VERSION, BaseConstants.PROPERTY_RUNTIME_VERSION);
	}

	private String firstProperty(String key, String otherKey) {
		String value = getProperty(key);
		return value != null ? value : getProperty(otherKey);
	}

	/**
	 * @return the instrumentation state the agent reports, OK if it reports none
	 */
	public BaseConstants.InstrumentationState getInstrumentationState() {
		return BaseConstants.InstrumentationState.valueOfIdString(getProperty(BaseConstants.PROPERTY_INSTRUMENTATION_STATE));
	}

	/**
	 * Maps the agent to the tech type of the {@link LicenseReservationTechnology} it takes a
	 * licence of: message broker, host monitoring and z/OS agents count as such, every other
	 * agent by its own technology.
	 * The flags are those the licence is checked with; this mapping does not depend on them, and
	 * the code holds nothing about how it should.
	 *
	 * @return the tech type, see {@link LicenseReservationTechnology#getTechType()}
	 */
	public byte getLicenseAgentTechnology(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		if (isMessageBrokerAgent()) {
			return LicenseReservationTechnology.MESSAGEBROKER.getTechType();
		}
		if (isHostAgent()) {
			return LicenseReservationTechnology.SYSMONITORING.getTechType();
		}
		if (isZosAgent()) {
			return LicenseReservationTechnology.ZOS.getTechType();
		}
		return agentTechnology;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putString(HOST_KEY, host);
		memento.putLong(PID_KEY, processId);
		memento.putByte(TECHNOLOGY_KEY, agentTechnology);
		memento.putString(PROFILE_KEY, systemProfileName);
		memento.putInteger(MASTER_KEY, masterAgentId);
		if (startupDate != null) {
			memento.putLong(STARTUP_KEY, startupDate.getTime());
		}
		if (properties != null) {
			MementoInterface propertiesNode = memento.createChild(PROPERTIES_KEY);
			for (Map.Entry<Object, Object> property : properties.entrySet()) {
				MementoInterface propertyNode = propertiesNode.createChild(PROPERTY_KEY);
				propertyNode.putString(ATTR_KEY, property.getKey().toString());
				propertyNode.putString(ATTR_VALUE, property.getValue().toString());
			}
		}
		if (collectorInfo != null) {
			cache.addMementoChild(memento, collectorInfo);
		}
	}

	/**
	 * Values missing from the memento keep what the object holds; the properties are always there
	 * afterwards, empty if none were saved.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		name = memento.getString(NAME_KEY, name);
		host = memento.getString(HOST_KEY, host);
		processId = memento.getLong(PID_KEY, processId);
		agentTechnology = memento.getByte(TECHNOLOGY_KEY, agentTechnology);
		systemProfileName = memento.getString(PROFILE_KEY, systemProfileName);
		masterAgentId = memento.getInteger(MASTER_KEY, masterAgentId);
		long startup = memento.getLong(STARTUP_KEY, -1);
		if (startup != -1) {
			startupDate = new Date(startup);
		}
		if (properties == null) {
			properties = new Properties();
		}
		MementoInterface propertiesNode = memento.getChild(PROPERTIES_KEY);
		if (propertiesNode != null) {
			for (MementoInterface propertyNode : propertiesNode.getChildren()) {
				String key = propertyNode.getString(ATTR_KEY, null);
				String value = propertyNode.getString(ATTR_VALUE, null);
				if (key != null && value != null) {
					properties.setProperty(key, value);
				}
			}
		}
		MementoInterface collectorNode = memento.getChild(CollectorInfo.MEMENTO_TYPE_ID);
		if (collectorNode != null) {
			collectorInfo = cache.restoreObjectState(collectorNode, new CollectorInfo());
		}
	}
}
