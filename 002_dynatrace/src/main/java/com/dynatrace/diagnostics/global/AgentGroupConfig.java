/*
 * Holds the settings of one agent group and lets callers test whether the group takes an agent.
 * For that test, match, matchesAgentName and matchesHost go through the group's agent mappings and
 * ask each resolved mapping's AgentInstanceConfig. saveState writes the scalar fields under fixed
 * keys, then one child per auto-subscribed metric group, then a child that holds the mappings, and
 * last the placement settings when they are set. restoreState reads the same layout back; a key
 * that is absent leaves the current value in place. clone copies the list and the mapping
 * container so that they can be edited apart from the original.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of an agent group of a system profile: its name, description, whether the
 * group is enabled, captures PurePaths and may access the repository, what the group's agents
 * run on and the metric groups they subscribe automatically.
 */
public class AgentGroupConfig implements AgentMatcher, DataObjectInterface, StatefulObjectInterface {

	/**
	 * Returned by getMementoTypeId as the type id of the group's memento.
	 */
	public static final String MEMENTO_TYPE_ID = "agentgroup";

	/**
	 * Shared by saveState and restoreState; changing a key means values already written under the
	 * old one are no longer read back.
	 */
	private static final String NAME_KEY = "name";
	private static final String DESCRIPTION_KEY = "description";
	private static final String ENABLED_KEY = "enabled";
	private static final String CAPTURE_KEY = "capture";
	private static final String REPOSITORY_ACCESS_KEY = "repositoryaccess";
	private static final String TIERTYPE_KEY = "tiertype";
	private static final String APPFRIENDLYNAME_KEY = "appfriendlyname";
	private static final String APPLICATIONTYPE_KEY = "applicationtype";
	private static final String OSNAME_KEY = "osname";
	private static final String OSARCHITECTURE_KEY = "osarchitecture";
	private static final String OSBITSIZE_KEY = "osbitsize";
	private static final String JVMVERSION_KEY = "jvmversion";
	private static final String JVMBITSIZE_KEY = "jvmbitsize";
	private static final String LOCALFQDN_KEY = "localfqdn";
	private static final String SELECTEDCOLLECTOR_KEY = "selectedcollector";
	private static final String AUTO_SUBSCRIBED_KEY = "autosubscribedmetricgroup";
	private static final String METRIC_GROUP_KEY = "metricgroup";
	private static final String AGENT_MAPPINGS_KEY = "agentmappings";

	/**
	 * How an agent or host name is compared with the pattern of an agent mapping.
	 */
	public enum Match {
		/**
		 * Only these two ways of comparing exist: equals needs the whole name to match the
		 * pattern, and starts needs the name to begin with it.
		 */
		equals, starts
	}

	private String name;
	/**
	 * A new group starts with an empty description, enabled, and capturing PurePaths, while
	 * repository access starts off.
	 */
	private String description = "";
	private boolean enabled = true;
	private boolean capture = true;
	private boolean repositoryAccessEnabled;
	private String tierType;
	private String appFriendlyName;
	private String applicationType;
	private String osName;
	private String osArchitecture;
	private String osBitSize;
	private String jvmVersion;
	private String jvmBitSize;
	private String localFQDN;
	private String selectedCollector;
	/**
	 * Both collections are created here, so a new group holds empty ones rather than null.
	 */
	private List<String> autoSubscribedMetricGroups = new ArrayList<String>();
	private AgentMappingContainer agentMappings = new AgentMappingContainer();
	/** the placement settings of the group; set only while the group is written or read */
	private AgentSettingsConfig placementSettingsConfig;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return <code>true</code> if the agents of the group capture PurePaths
	 */
	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public boolean isRepositoryAccessEnabled() {
		return repositoryAccessEnabled;
	}

	public void setRepositoryAccessEnabled(boolean repositoryAccessEnabled) {
		this.repositoryAccessEnabled = repositoryAccessEnabled;
	}

	public String getTierType() {
		return tierType;
	}

	public void setTierType(String tierType) {
		this.tierType = tierType;
	}

	public String getAppFriendlyName() {
		return appFriendlyName;
	}

	public void setAppFriendlyName(String appFriendlyName) {
		this.appFriendlyName = appFriendlyName;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public String getOsBitSize() {
		return osBitSize;
	}

	public void setOsBitSize(String osBitSize) {
		this.osBitSize = osBitSize;
	}

	public String getJvmVersion() {
		return jvmVersion;
	}

	public void setJvmVersion(String jvmVersion) {
		this.jvmVersion = jvmVersion;
	}

	public String getJvmBitSize() {
		return jvmBitSize;
	}

	public void setJvmBitSize(String jvmBitSize) {
		this.jvmBitSize = jvmBitSize;
	}

	public String getLocalFQDN() {
		return localFQDN;
	}

	public void setLocalFQDN(String localFQDN) {
		this.localFQDN = localFQDN;
	}

	public String getSelectedCollector() {
		return selectedCollector;
	}

	public void setSelectedCollector(String selectedCollector) {
		this.selectedCollector = selectedCollector;
	}

	/**
	 * @return the keys of the metric groups the agents of this group subscribe automatically; the
	 *         list itself, not a copy
	 */
	public List<String> getAutoSubscribedMetricGroups() {
		return autoSubscribedMetricGroups;
	}

	public void addAutoSubscribedMetricGroup(String metricGroupKeyId) {
		// Adding a key that is already in the list does nothing, so each key appears at most once;
		// restoreState also relies on this when it rebuilds the list.
		if (!autoSubscribedMetricGroups.contains(metricGroupKeyId)) {
			autoSubscribedMetricGroups.add(metricGroupKeyId);
		}
	}

	public AgentSettingsConfig getPlacementSettingsConfig() {
		return placementSettingsConfig;
	}

	public void setPlacementSettingsConfig(AgentSettingsConfig placementSettingsConfig) {
		this.placementSettingsConfig = placementSettingsConfig;
	}

	public AgentMappingContainer getAgentMappings() {
		return agentMappings;
	}

	/**
	 * @return the best level at which one of this group's agent mappings fits the agent
	 */
	@Override
	public MatchLevel match(String agentName, String hostName) {
		// A group with no mappings, or with only unresolved ones, gives none. Otherwise it gives
		// the level with the highest ordinal: for example, if one mapping yields the level at
		// ordinal 1 and another the level at ordinal 2, the result is the second.
		MatchLevel best = MatchLevel.none;
		for (AgentMappingReference agentMapping : agentMappings) {
			AgentInstanceConfig instanceConfig = agentMapping.getDataObjectReadOnly();
			// A reference without a data object is skipped, so it cannot make the group match.
			if (instanceConfig == null) {
				continue;
			}
			MatchLevel level = instanceConfig.match(agentName, hostName);
			// The check is strictly greater than, so among mappings with equal levels the first
			// one found is kept.
			if (level.ordinal() > best.ordinal()) {
				best = level;
			}
		}
		return best;
	}

	/**
	 * @return whether one of the group's agent mappings takes agents of the given name
	 */
	public boolean matchesAgentName(String agentName) {
		// Returns true at the first resolved mapping that accepts the name, and false when there
		// are no mappings.
		for (AgentMappingReference agentMapping : agentMappings) {
			AgentInstanceConfig instanceConfig = agentMapping.getDataObjectReadOnly();
			if (instanceConfig != null && instanceConfig.matchesAgentName(agentName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether one of the group's agent mappings takes agents on the given host
	 */
	public boolean matchesHost(String hostName) {
		for (AgentMappingReference agentMapping : agentMappings) {
			AgentInstanceConfig instanceConfig = agentMapping.getDataObjectReadOnly();
			if (instanceConfig != null && instanceConfig.matchesHost(hostName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putString(DESCRIPTION_KEY, description);
		memento.putBoolean(ENABLED_KEY, enabled);
		memento.putBoolean(CAPTURE_KEY, capture);
		memento.putBoolean(REPOSITORY_ACCESS_KEY, repositoryAccessEnabled);
		memento.putString(TIERTYPE_KEY, tierType);
		memento.putString(APPFRIENDLYNAME_KEY, appFriendlyName);
		memento.putString(APPLICATIONTYPE_KEY, applicationType);
		memento.putString(OSNAME_KEY, osName);
		memento.putString(OSARCHITECTURE_KEY, osArchitecture);
		memento.putString(OSBITSIZE_KEY, osBitSize);
		memento.putString(JVMVERSION_KEY, jvmVersion);
		memento.putString(JVMBITSIZE_KEY, jvmBitSize);
		memento.putString(LOCALFQDN_KEY, localFQDN);
		memento.putString(SELECTEDCOLLECTOR_KEY, selectedCollector);
		// Each metric group gets its own child, which restoreState collects again through
		// getChildren.
		for (String metricGroup : autoSubscribedMetricGroups) {
			memento.createChild(AUTO_SUBSCRIBED_KEY).putString(METRIC_GROUP_KEY, metricGroup);
		}
		// The mappings child is created even when the group has no mappings, so restoreState still
		// finds it and replaces the container with an empty one.
		MementoInterface mappingsChild = memento.createChild(AGENT_MAPPINGS_KEY);
		for (AgentMappingReference agentMapping : agentMappings) {
			cache.addMementoChild(mappingsChild, agentMapping);
		}
		// The placement settings are saved only when they have been set.
		if (placementSettingsConfig != null) {
			cache.addMementoChild(memento, placementSettingsConfig);
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Each key that is absent falls back to the field's current value, except description,
		// which falls back to the empty string.
		name = memento.getString(NAME_KEY, name);
		description = memento.getString(DESCRIPTION_KEY, "");
		enabled = memento.getBoolean(ENABLED_KEY, enabled);
		capture = memento.getBoolean(CAPTURE_KEY, capture);
		repositoryAccessEnabled = memento.getBoolean(REPOSITORY_ACCESS_KEY, repositoryAccessEnabled);
		tierType = memento.getString(TIERTYPE_KEY, tierType);
		appFriendlyName = memento.getString(APPFRIENDLYNAME_KEY, appFriendlyName);
		applicationType = memento.getString(APPLICATIONTYPE_KEY, applicationType);
		osName = memento.getString(OSNAME_KEY, osName);
		osArchitecture = memento.getString(OSARCHITECTURE_KEY, osArchitecture);
		osBitSize = memento.getString(OSBITSIZE_KEY, osBitSize);
		jvmVersion = memento.getString(JVMVERSION_KEY, jvmVersion);
		jvmBitSize = memento.getString(JVMBITSIZE_KEY, jvmBitSize);
		localFQDN = memento.getString(LOCALFQDN_KEY, localFQDN);
		selectedCollector = memento.getString(SELECTEDCOLLECTOR_KEY, selectedCollector);
		MementoInterface[] children = memento.getChildren(AUTO_SUBSCRIBED_KEY);
		// The list is replaced only when the memento holds at least one metric group child;
		// otherwise the current list stays as it is.
		if (children != null && children.length > 0) {
			autoSubscribedMetricGroups = new ArrayList<String>(children.length);
			for (MementoInterface child : children) {
				addAutoSubscribedMetricGroup(child.getString(METRIC_GROUP_KEY, null));
			}
		}
		MementoInterface mappingsChild = memento.getChild(AGENT_MAPPINGS_KEY);
		// The container is replaced only when the mappings child exists, and each of its children
		// is restored into a new AgentMappingReference.
		if (mappingsChild != null) {
			agentMappings = new AgentMappingContainer();
			for (MementoInterface child : mappingsChild.getChildren()) {
				agentMappings.add(cache.restoreObjectState(child, new AgentMappingReference()));
			}
		}
		// The placement settings are looked up by AgentSettingsConfig's memento type id; when that
		// child is missing, the current value is kept.
		MementoInterface placementChild = memento.getChild(AgentSettingsConfig.MEMENTO_TYPE_ID);
		if (placementChild != null) {
			placementSettingsConfig = cache.restoreObjectState(placementChild, new AgentSettingsConfig());
		}
	}

	@Override
	public AgentGroupConfig clone() {
		try {
			// super.clone copies every field as is, including placementSettingsConfig, which both
			// copies then share.
			AgentGroupConfig clone = (AgentGroupConfig) super.clone();
			// The list and the container are rebuilt so that adding to or removing from the clone
			// leaves the original untouched; the mapping references inside the container are still
			// the same objects in both copies.
			clone.autoSubscribedMetricGroups = new ArrayList<String>(autoSubscribedMetricGroups);
			clone.agentMappings = new AgentMappingContainer();
			clone.agentMappings.addAll(agentMappings);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Copyable deepCopy() {
		// deepCopy and shallowCopy return the same clone, so even a deep copy shares its mapping
		// references and placement settings with the original.
		return clone();
	}

	@Override
	public Copyable shallowCopy() {
		return clone();
	}
}
