/*
 * Holds the configuration of one application, saved as a "systemprofile" memento: agent groups
 * with their mappings, a list of profile configurations of which one is active, sensor groups,
 * browser launch settings, schedules and task schedules, measure subscriptions, license limits and
 * several sub-configurations created on first use. Agent groups and profile configurations are
 * kept in step: adding either side gives every profile that lacks one a default settings object
 * for each group, and removing a group strips its settings from all profiles. A pair of UUID
 * revisions, guarded by the object's monitor, stamps the state to the whole second. saveState and
 * restoreState move the whole tree to and from a memento, and restoreState publishes this object
 * and helper providers as cache attributes while child objects are restored. clone deep-copies the
 * tree and repoints internal links to the cloned agent groups and schedules.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.HTTPHeaderProperty;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorDescriptor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.scheduling.api.config.TimeTableProvider;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectIterable;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.UntypedSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.util.collections.ChainableIterator;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic over the profile type; restoration builds each profile through createProfileConfig,
 * whose default returns a plain CoreApplicationProfileConfig cast to T. The annotation lists the
 * serialization factories that handle this type.
 */
@SerializedBy({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory",
"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class CoreApplicationConfig<T extends CoreApplicationProfileConfig>
implements AgentGroupProvider, ApplicationConfigIdent, SessionReferenceProvider, ReferenceObjectIterable,
		StatefulObjectInterface, Comparable<CoreApplicationConfig<? extends CoreApplicationProfileConfig>> {

	// Used only by increaseRevision, to report the wait and an interrupted sleep.
	private static final Logger logger = Logger.getLogger(CoreApplicationConfig.class.getName());

	// Result codes for checkIntegrity; no code in this class returns any of the failure codes,
	// because checkIntegrity here always returns INTEGRITY_CHECK_OK.
	public final static int INTEGRITY_CHECK_OK = 0;
	public final static int INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_AVAILABLE = 11;
	public final static int INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_EQUAL = 12;
	public final static int INTEGRITY_CHECK_FAIL_SOURCEGROUP_EMPTY = 13;

	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTION_NOT_AVAILABLE = 21;
	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTION_NOT_EQUAL = 22;
	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTIONDATA_NOT_AVAILABLE = 23;
	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_TRANSACTIONDATA_NOT_EQUAL = 24;
	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_INCIDENTRULE_NOT_AVAILABLE = 31;
	public final static int INTEGRITY_CHECK_FAIL_MEASURE_OF_INCIDENTRULE_NOT_EQUAL = 32;

	public final static int INTEGRITY_CHECK_FAIL_SCHEDULE_OF_TASK_NOT_AVAILABLE = 61;
	public final static int INTEGRITY_CHECK_FAIL_SCHEDULE_OF_TASK_NOT_EQUAL = 62;

	//Integritycheck on Monitors
	public final static int INTEGRITY_CHECK_FAIL_SCHEDULE_OF_MASTER_MONITOR_NOT_AVAILABLE = 71;
	public final static int INTEGRITY_CHECK_FAIL_SCHEDULE_OF_MASTER_MONITOR_NOT_EQUAL = 72;

	// Memento keys. The child element name for profiles is derived from configurationsKey by
	// dropping its last character ("configurations" gives "configuration"), so renaming the key
	// changes both names.
	private static final String captureKey = "capture";
	private static final String configurationsKey = "configurations";

	private String name;
	private String description;
	// Bit set of technology flags, read and changed only through TechnologyType.isSet, set and
	// reset. The initial value is the default for a new config and is replaced entirely when a
	// memento holds technology children.
	private byte technologyTypes = 19;
	private boolean capture = true;

	// Revision of the current state: a UUID whose high bits hold epoch milliseconds rounded down
	// to a whole second and whose low bits are zero. It is not persisted, and getTimestamp or
	// getUniqueRevision create it on first use.
	@Persistence(mode=Persistence.Mode.exclude)
	private UUID uniqueRevision;
	// Revision the state was derived from. setTimestamp copies uniqueRevision into it only when
	// marking a change or while it is still null, and increaseRevision measures its wait from it.
	private UUID originalRevision;
	private AgentGroupContainer agentGroups = new AgentGroupContainer();
	// activeProfileConfig caches the entry whose active flag is set; setActiveProfileConfig clears
	// every other flag so that only one is set.
	private List<T> profileConfigs = new ArrayList<T>(0);
	private T activeProfileConfig;
	private SchedulerConfig schedulerConfig = new SchedulerConfig();
	private TaskScheduleContainer taskScheduleContainer = new TaskScheduleContainer();
	// Null until it is set or restored from a "measures" child; saving and cloning skip it while
	// it is null.
	private CoreMeasureSubscriptionInterface<?> measureSubscription;

	@Persistence(mode=Persistence.Mode.exclude)
	private boolean disabled;
	// Deployed sensor groups. During restoreState the temporary ruleset provider also searches
	// them for descriptors that the real provider reports as unknown.
	private List<SensorGroupConfig> sensorGroupConfigs;

	private List<BrowserLaunchConfiguration> browserLaunchConfigs;

	// Both fields start null and their getters create an empty instance on first access. saveState
	// writes each one only when it is non-null, so a config whose getters were never called writes
	// neither.
	private UEMConfig uemConfig = null;
	private DataPrivacyConfig dataPrivacyConfig = null;

	// License limits. saveState leaves out every limit of zero, and restoreLicense keeps the
	// current value for any key the memento lacks, so a zero limit comes back as the field
	// default.
	private boolean interactiveLicensed = false;
	private int maxAgentsJava = 0;
	private int maxAgentsDotNet = 0;
	private int maxAgentsRia = 0;
	private int maxAgentsSdk = 0;
	private int maxAgentsWebServer = 0;
	private int maxAgentsPhp = 0;
	private int maxWosEnterprise = 0;
	private int maxWosDataCenter = 0;
	private int maxWosStandard = 0;

	// Created on first access by their getters, like the UEM and privacy configs above; saveState
	// writes them under explicit names that restoreState looks up.
	private DCRumConfig dcRumConfig = null;
	private CasUemDataExportConfig casUemDataExportConfig = null;

	// Filled from GenericAgentPropertiesConfig.getDefaultConfig() on first access rather than with
	// a new empty instance.
	private GenericAgentPropertiesConfig genericAgentPropertiesConfig = null;

	// Selects which enable/disable pair on HTTPHeaderProperty a header change goes through, so the
	// enforcement of each cause is tracked separately.
	private enum HeaderProperyChangeCause{ GOMEZ_APM, DC_RUM };

	// Leaves name, description and activeProfileConfig null and profileConfigs empty; restoreState
	// or the setters fill them in later.
	public CoreApplicationConfig() {
		this.sensorGroupConfigs = new ArrayList<>(0);
		this.browserLaunchConfigs = new ArrayList<>(0);
	}

	// Takes the caller's list as its own and appends the active profile to it after setting its
	// active flag. The list must be mutable and activeProfileConfig must be non-null; a list that
	// already holds the profile ends up holding it twice.
	protected CoreApplicationConfig(String name, List<T> profileConfigs,
			T activeProfileConfig) {
		this();
		this.name = name;
		this.description = "";
		this.profileConfigs = profileConfigs;
		this.activeProfileConfig = activeProfileConfig;
		this.activeProfileConfig.setActive(true);
		profileConfigs.add(activeProfileConfig);
	}

	// Passes an empty name rather than null, so compareTo and toString treat such configs as
	// named.
	public CoreApplicationConfig(List<T> profileConfigs, T activeProfileConfig) {
		this("", profileConfigs, activeProfileConfig);
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getTechnologyTypes() {
		return this.technologyTypes;
	}

	public boolean hasTechnologyType(byte technologyType) {
		return TechnologyType.isSet(this.technologyTypes, technologyType);
	}

	public void setTechnologyTypes(byte technologyTypes) {
		this.technologyTypes = technologyTypes;
	}

	// Adds one flag to the bit set. Once the set contains the RIA flag, every later call, even for
	// an unrelated type, runs autoSubscribeBrowserPerformanceMeasures again, so that hook must
	// cope with repeated calls.
	public void setTechnologyType(byte technologyType) {
		this.technologyTypes = TechnologyType.set(this.technologyTypes,
				technologyType);

		if (TechnologyType.isRIA(this.technologyTypes)) {
			autoSubscribeBrowserPerformanceMeasures();
		}
	}

	// Empty in this class; a subclass can override it to act when the RIA flag is present.
	protected void autoSubscribeBrowserPerformanceMeasures() {

	}

	// Clears one flag; there is no subscription hook on this path.
	public void resetTechnologyType(byte technologyType) {
		this.technologyTypes = TechnologyType.reset(this.technologyTypes,
				technologyType);
	}

	public UEMConfig getUEMConfig() {
		if (uemConfig == null) {
			uemConfig = new UEMConfig();
		}
		return uemConfig;
	}

	public DataPrivacyConfig getDataPrivacyConfig() {
		if (dataPrivacyConfig == null) {
			dataPrivacyConfig = new DataPrivacyConfig();
		}
		return dataPrivacyConfig;
	}

	public void setDataPrivacyConfig(DataPrivacyConfig dataPrivacyConfig) {
		this.dataPrivacyConfig = dataPrivacyConfig;
	}

	public DCRumConfig getDCRumConfig() {
		if (dcRumConfig == null) {
			dcRumConfig = new DCRumConfig();
		}
		return dcRumConfig;
	}

	public CasUemDataExportConfig getCasUemDataExportConfig() {
		if (casUemDataExportConfig == null) {
			casUemDataExportConfig = new CasUemDataExportConfig();
		}
		return casUemDataExportConfig;
	}

	public void setUEMConfig(UEMConfig uemConfig) {
		this.uemConfig = uemConfig;
	}

	// Returns the live list. Profiles the caller adds to it directly skip the agent-settings setup
	// that addProfileConfig performs.
	public Collection<T> getProfileConfigs() {
		return this.profileConfigs;
	}

	// An out-of-range index falls back to the active profile instead of failing, and that includes
	// -1 from getProfileConfigIndex for an unknown profile. Example: index 5 with three profiles
	// returns the active one.
	public T getProfileConfig(int index) {
		if ((index >= 0) && (index < this.profileConfigs.size())) {
			return this.profileConfigs.get(index);
		}
		return getActiveProfileConfig();
	}

	// Linear search in list order; the first name match wins, and null comes back when none
	// matches. Every profile must have a non-null name, because equals is called on the profile's
	// name.
	public T getProfileConfig(String profileName) {
		for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
			if (profileConfig.getName().equals(profileName)) {
				return (T) profileConfig;
			}
		}
		return null;
	}

	public int getProfileConfigIndex(T profileConfig) {
		return this.profileConfigs.indexOf(profileConfig);
	}

	// Replaces the list and drops the cached active profile, so the next getActiveProfileConfig
	// scans the new list for the active flag.
	public void setProfileConfigs(List<T> profileConfigs) {
		this.profileConfigs = profileConfigs;
		this.activeProfileConfig = null;
	}

	// A new profile always joins inactive. The loop gives it a settings object for each existing
	// agent group it lacks, matching what addAgentGroup does for existing profiles.
	public void addProfileConfig(T profileConfig) {
		profileConfig.setActive(false);
		this.profileConfigs.add(profileConfig);
		for (AgentGroupReference agentGroup : this.agentGroups) {
			if (null == profileConfig.getAgentSettingsConfig(agentGroup)) {
				AgentSettingsConfig settingsConfig = new AgentSettingsConfig(agentGroup);
				settingsConfig.setDefinesRuntimeSettings(true); //each agent group must define own runtime settings only
				profileConfig.addAgentSettingsConfig(agentGroup, settingsConfig);
			}
		}
	}

	public void removeProfileConfig(T ProfileConfig) {
		this.profileConfigs.remove(ProfileConfig);
	}

	// The cached value wins. Otherwise the last profile with its active flag set is taken, and if
	// no profile has the flag, the first one is activated through setActiveProfileConfig. The
	// result is null only when the list is empty.
	public T getActiveProfileConfig() {
		if (activeProfileConfig != null) return activeProfileConfig;
		for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
			if (profileConfig.isActive()) {
				this.activeProfileConfig = (T) profileConfig;
			}
		}
		if ((activeProfileConfig == null) && !profileConfigs.isEmpty()) {
			setActiveProfileConfig(profileConfigs.get(0));
		}
		return this.activeProfileConfig;
	}

	// Returns false and changes nothing when the profile is not in the list. Otherwise it clears
	// every flag, sets the new one, and for each agent group passes the previously active
	// profile's settings to adaptPlacementSettings on the new profile's settings. A group is
	// skipped when there is no previous profile or when either side lacks settings for it.
	public boolean setActiveProfileConfig(T profileConfig) {
		if (!this.profileConfigs.contains(profileConfig)) {
			return false;
		}
		for (CoreApplicationProfileConfig tempProfileConfig : this.profileConfigs) {
			tempProfileConfig.setActive(false);
		}
		profileConfig.setActive(true);

		// Captured before the switch, because the loop below reads each group's settings from the
		// old profile.
		CoreApplicationProfileConfig oldActiveProfileConfig = this.activeProfileConfig;
		this.activeProfileConfig = profileConfig;
		for (CoreApplicationProfileConfig.AgentGroupSettingsMapping agpm : this.activeProfileConfig.getAgentGroupSettingsMappings()) {
			AgentSettingsConfig agpc = agpm.getSettingsConfig();

			if ((agpc == null) || (oldActiveProfileConfig == null)) {
				continue;
			}

			AgentSettingsConfig agpcOld = oldActiveProfileConfig.getAgentSettingsConfig(agpm.getAgentGroup());

			if (agpcOld == null) {
				continue;
			}
			agpc.adaptPlacementSettings(agpcOld);
		}
		return true;
	}

	/**Returns an Agentmapping based on its Id.*/
	public AgentMappingReference getAgentMapping(String keyId) {
		// Every group must have its data object loaded. Keys are compared with equals, so when
		// keys repeat, the first mapping in container order wins.
		for (AgentGroupReference agentGroup : this.agentGroups) {
			for (AgentMappingReference agentMapping : agentGroup.getDataObjectReadOnly().getAgentMappings()) {
				if (agentMapping.getKeyId().equals(keyId)) {
					return agentMapping;
				}
			}
		}
		return null;
	}

	@Override
	public AgentGroupReference getAgentGroup(String keyId) {
		for (AgentGroupReference agentGroup : this.agentGroups) {
			if (agentGroup.getKeyId().equals(keyId)) {
				return agentGroup;
			}
		}
		return null;
	}

	@Override
	public AgentGroupReference getAgentGroup(int runtimeId) {
		// Zero is treated as "no id" and returns null at once, so a group whose runtime id is 0
		// cannot be found by this lookup.
		if (runtimeId == 0) {
			return null;
		}
		for (AgentGroupReference agentGroup : this.agentGroups) {
			if (agentGroup.getRuntimeId() == runtimeId) {
				return agentGroup;
			}
		}
		return null;
	}

	// With addSettings false the group is only registered, and profiles get no settings for it
	// here. Settings a profile already holds for the group are never replaced.
	public void addAgentGroup(AgentGroupReference agentGroup, boolean addSettings) {
		this.agentGroups.add(agentGroup);
		if (addSettings) {
			for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
				if (null == profileConfig.getAgentSettingsConfig(agentGroup)) {
					AgentSettingsConfig settingsConfig = new AgentSettingsConfig(agentGroup);
					settingsConfig.setDefinesRuntimeSettings(true); //each agent group must define own runtime settings only
					profileConfig.addAgentSettingsConfig(agentGroup, settingsConfig);
				}
			}
		}
	}

	public void addAgentMapping(AgentMappingReference agentMappingReference, AgentGroupReference agentGroup) {
		addAgentMapping(agentMappingReference, agentGroup, true);
	}

	public void addAgentMapping(AgentMappingReference agentMappingReference, AgentGroupReference agentGroup, boolean addSettings) {
		// The mapping goes straight into the group's data object, so the group must already be
		// loaded. The settings loop works per group, not per mapping: it only adds settings for a
		// group that a profile lacks.
		agentGroup.getDataObjectReadOnly().getAgentMappings().add(agentMappingReference);
		if (addSettings) {
			for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
				if (null == profileConfig.getAgentSettingsConfig(agentGroup)) {
					AgentSettingsConfig settingsConfig = new AgentSettingsConfig(agentGroup);
					settingsConfig.setDefinesRuntimeSettings(true); //each agent group must define own runtime settings only
					profileConfig.addAgentSettingsConfig(agentGroup, settingsConfig);
				}
			}
		}
	}

	// Also removes the group's settings from every profile, so no profile keeps settings for a
	// group that is gone.
	public void removeAgentGroup(AgentGroupReference agentGroupReference) {
		this.agentGroups.remove(agentGroupReference);
		for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
			AgentSettingsConfig settingsConfig = profileConfig.getAgentSettingsConfig(agentGroupReference);
			if (settingsConfig == null) {
				continue;
			}
			profileConfig.removeAgentSettingsConfig(settingsConfig);
		}
	}

	// Unlike removeAgentGroup, this changes no profile settings, because settings are held per
	// group and not per mapping.
	public void removeAgentMapping(AgentMappingReference agentMappingReference, AgentGroupConfig agentGroup) {
		agentGroup.getAgentMappings().remove(agentMappingReference);
	}

	// Result of getMatchingAgentInstanceConfig. As a non-static inner class, each instance keeps a
	// reference to the config that created it.
	public class MatchingAgentInfo {
		public final AgentGroupReference agentGroupReference;
		public final AgentMappingReference agentMappingReference;

		MatchingAgentInfo(AgentGroupReference agentGroupReference,
				AgentMappingReference agentMappingReference){
			this.agentGroupReference = agentGroupReference;
			this.agentMappingReference = agentMappingReference;
		}

	}

	/**Returns the group of the first agent mapping matching instance name and host. If there is none,
	 * the group of the first agent mapping matching the instance name only is returned.
	 * */
	@Override
	public AgentGroupReference getMatchingAgentGroup(String agentname, String hostname) {
		// A match is also dropped when its group has no loaded data object, so the caller gets
		// null instead of an empty group.
		MatchingAgentInfo info = getMatchingAgentInstanceConfig(agentname, hostname);

		if (info == null
				|| info.agentGroupReference == null
				|| info.agentGroupReference.getDataObjectReadOnly() == null) {
			return null;
		}

		return info.agentGroupReference;
	}

	// Scans groups and their mappings in container order, skipping any without a loaded data
	// object. A name-and-host match returns at once; the first name-only match is remembered and
	// returned only if no full match follows. Example: group A has a name-only match and the later
	// group B matches name and host, so B wins.
	public MatchingAgentInfo getMatchingAgentInstanceConfig(String agentname, String hostname) {
		AgentGroupReference instancenameAgentGroup = null;
		AgentMappingReference instancenameAgentMapping = null;

		for (AgentGroupReference agentGroup : this.agentGroups) {
			AgentGroupConfig agentGroupConfig = agentGroup.getDataObjectReadOnly();
			if (agentGroupConfig == null) {
				continue;
			}

			for (AgentMappingReference agentMapping : agentGroupConfig.getAgentMappings()) {

				AgentInstanceConfig agentInstanceConfig = agentMapping.getDataObjectReadOnly();
				if (agentInstanceConfig == null) {
					continue;
				}

				AgentMatcher.MatchLevel matchresult = agentInstanceConfig.match(agentname, hostname);
				switch (matchresult) {
				case instancenamehost:
					return new MatchingAgentInfo(agentGroup, agentMapping);
				case instancename:
					if(instancenameAgentMapping == null) {
						instancenameAgentMapping = agentMapping;
						instancenameAgentGroup = agentGroup;
					}
					break;
				default:
					break;
				}
			}
		}

		if(instancenameAgentGroup == null) {
			return null;
		}

		return new MatchingAgentInfo(instancenameAgentGroup, instancenameAgentMapping);
	}

	// These three lookups go through getActiveProfileConfig, so they need at least one profile;
	// with an empty list it returns null.
	public AgentSettingsConfig getAgentSettingsConfig(AgentGroupReference agentGroupReference) {
		return getActiveProfileConfig().getAgentSettingsConfig(agentGroupReference);
	}

	public AgentSettingsConfig getAgentSettingsConfig(AgentMappingReference agentMappingReference) {
		return getActiveProfileConfig().getAgentSettingsConfig(agentMappingReference);
	}

	public AgentGroupReference getAgentGroup(AgentSettingsConfig settingsConfig) {
		return getActiveProfileConfig().getAgentGroup(settingsConfig);
	}

	// Defaults: rule groups missing from a profile are not added, but unknown ones are disabled.
	public void updateAllSensorRules(List<Sensor> currentRulesets) {
		updateAllSensorRules(currentRulesets, false, true);
	}

	// Applied to every profile, active or not.
	public void updateAllSensorRules(List<Sensor> currentRulesets, boolean addMissingRuleGroups, boolean disableUnknownRuleGroups) {
		for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
			profileConfig.updateAllSensorRules(currentRulesets, addMissingRuleGroups, disableUnknownRuleGroups);
		}
	}

	// Stamps the current second first when no revision exists yet, then turns the milliseconds
	// stored in the UUID's high bits back into a Date. The nested setTimestamp call takes the same
	// monitor again, which Java allows.
	public Date getTimestamp() {
		synchronized (this) {
			if (this.uniqueRevision == null) {
				setTimestamp(null);
			}
			return new Date(uniqueRevision.getMostSignificantBits());
		}
	}

	// A new SimpleDateFormat is built on each call because that class is not thread-safe. The
	// output uses the JVM default time zone, at the same one-second precision as the stored
	// revision.
	public String getRevisionString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(getTimestamp());
	}

	// Builds the revision UUID from epoch milliseconds rounded down to a whole second, with zero
	// low bits; a null date means now. Example: 12_345_678 ms becomes 12_345_000. When change is
	// true, or while originalRevision is null, the original revision is moved to the new value as
	// well.
	@SuppressWarnings("all")
	public void setTimestamp(final Date timestamp, final boolean change) {
		synchronized (this) {
			Date date = timestamp;
			if (date == null) {
				// Rounded here and again below; the second rounding is the one that applies to
				// dates the caller supplies.
				date = new Date(System.currentTimeMillis() / 1000 * 1000);
			}
			this.uniqueRevision = new UUID(date.getTime() / 1000 * 1000, 0);
			if (change || (originalRevision == null)) {
				originalRevision = uniqueRevision;
			}
		}
	}

	// Never marks a change, so originalRevision moves only while it is still null.
	@SuppressWarnings("all")
	public void setTimestamp(final Date timestamp) {
		setTimestamp(timestamp, false);
	}

	// Creates a revision for the current second on the first call, so the result is never null.
	@SuppressWarnings("all")
	public UUID getUniqueRevision() {
		synchronized (this) {
			if (this.uniqueRevision == null) {
				setTimestamp(null);
			}
			return this.uniqueRevision;
		}
	}

	// Stores the value as given, without the rounding that setTimestamp applies.
	@SuppressWarnings("all")
	protected void setUniqueRevision(final UUID uniqueRevision) {
		synchronized (this) {
			this.uniqueRevision = uniqueRevision;
		}
	}

	// When no original revision is stored, each call returns a new random UUID that is not kept,
	// so two calls give different values and neither matches any stored revision.
	@SuppressWarnings("all")
	public UUID getOriginalRevision() {
		synchronized (this) {
			if (originalRevision == null) {
				return UUID.randomUUID();
			}
			return originalRevision;
		}
	}

	@SuppressWarnings("all")
	public void setOriginalRevision(final UUID originalRevision) {
		synchronized (this) {
			this.originalRevision = originalRevision;
		}
	}

	// Waits out the one-second window of the last revision so that the next timestamp falls in a
	// later second. Timestamps are cut to whole seconds, so two revisions inside the same second
	// would compare equal. If there is no revision yet, or the original revision is more than 1000
	// ms old or lies in the future, a fresh timestamp is taken at once with no wait. Example:
	// original revision 10_000, now 10_400, so diff is 400 and the thread sleeps 600 ms before
	// stamping. The sleep runs outside the lock so other synchronized accessors are not blocked
	// meanwhile.
	public void increaseRevision() {
		long sleepTime = 0;
		long now = System.currentTimeMillis();
		synchronized (this) {
			// diff stays -1 without an original revision, which forces the immediate path below.
			long diff = -1;
			if (originalRevision != null) {
				diff = now - originalRevision.getMostSignificantBits();
			}
			if ((uniqueRevision == null) || (diff > 1000) || (diff < 0)) {
				setTimestamp(null);
				return;
			}

			assert uniqueRevision != null;
			assert originalRevision != null;
			assert (diff >= 0) && (diff <= 1000);

			// Only the original revision's millisecond value leaves the lock; the wait is computed
			// from it and from the "now" taken before locking.
			sleepTime = originalRevision.getMostSignificantBits();
		}

		try {
			if (logger.isLoggable(Level.INFO))
				logger.info("Sleeping " + (1000 - (now - sleepTime))
						+ "ms for increased revision...");
			// Waits 1000 - diff ms, so a diff of exactly 1000 waits 0. An interrupt ends the wait
			// early, and the stamp is still taken, possibly in the same second.
			Thread.sleep(1000 - (now - sleepTime));
		} catch (InterruptedException e) {
			logger.warning("Sleeping interrupted in increaseRevision()");
		}

		synchronized (this) {
			// Without the change flag this moves only uniqueRevision; originalRevision keeps its
			// value.
			setTimestamp(null);
		}
	}

	public boolean isCapture() {
		return this.capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	// Distinct API names of the sensor groups; identical names from several groups collapse into
	// one. A null or empty group list gives an empty set, never null.
	public Collection<String> getAvailableAPIs() {
		Set<String> apis = new HashSet<String>();
		Collection<SensorGroupConfig> sgCfg = getSensorGroupConfigs();
		if ((sgCfg == null) || (sgCfg.isEmpty())) {
			return apis;
		}
		for (SensorGroupConfig config : sgCfg) {
			apis.add(config.getApi());
		}
		return apis;
	}

	// Scans every profile and every agent settings object, so the same sensor can appear once per
	// profile and per group. A sensor is included when its technology is in this config's bit set,
	// it is enabled, capturing and valid, and SensorConfig.isVisibleSensorConfig accepts it for
	// includeMT.
	public Collection<SensorConfig> getActiveSensorConfigs(boolean includeMT) {
		final Collection<SensorConfig> active = new ArrayList<SensorConfig>();
		for (CoreApplicationProfileConfig pc : this.getProfileConfigs()) {
			for (AgentSettingsConfig asc : pc.getAgentSettingsConfigs()) {
				for (SensorConfig sc : asc.getSensorConfigurations().getSensorConfigurations()) {
					if (this.hasTechnologyType(sc.getTechnologyType()) &&
							sc.isEnabled() &&
							sc.isCapture()&&
							sc.isValid() &&
							SensorConfig.isVisibleSensorConfig(sc, includeMT)) {
						active.add(sc);
					}
				}
			}
		}
		return active;
	}

	public void setSchedulerConfig(SchedulerConfig schedulerConfig) {
		this.schedulerConfig = schedulerConfig;
	}

	public SchedulerConfig getSchedulerConfig() {
		return this.schedulerConfig;
	}

	public AgentGroupContainer getAgentGroups() {
		return this.agentGroups;
	}

	// Looks up the ids in order and drops unknown ids and groups without a loaded data object.
	// Null or empty input gives an empty list, and a repeated id gives a repeated entry.
	public Collection<AgentGroupReference> getAgentGroups(String[] agentGroupIds) {
		if ((agentGroupIds == null) || (agentGroupIds.length == 0)) {
			return new ArrayList<AgentGroupReference>(0);
		}

		ArrayList<AgentGroupReference> restoredAgentGroups = new ArrayList<AgentGroupReference>(0);
		for (String agentGroupId : agentGroupIds) {
			AgentGroupReference agentGroup = this.agentGroups.get(agentGroupId);
			if ((agentGroup == null) || (agentGroup.getDataObjectReadOnly() == null)) {
				continue;
			}
			restoredAgentGroups.add(agentGroup);
		}
		return restoredAgentGroups;
	}

	// Returns null, not an empty list, when there are no agent groups. Each group yields one info
	// object and each of its mappings one source entry, stamped with the active profile's name. A
	// group without mappings still appears, with no sources, and every mapping must have its data
	// loaded.
	public Collection<SourceGroupInfoInterface> getAgentGroupInfos() {
		if ((agentGroups == null) || agentGroups.isEmpty()) {
			return null;
		}
		ArrayList<SourceGroupInfoInterface> agentGroupInfos = new ArrayList<SourceGroupInfoInterface>();
		for (AgentGroupReference agentGroupReference : agentGroups) {
			DefaultAgentGroupInfo agentGroupInfo = new DefaultAgentGroupInfo();
			agentGroupInfos.add(agentGroupInfo);
			agentGroupInfo.setSourceGroupName(agentGroupReference.getKeyId());
			agentGroupInfo.setSystemProfileId(getName());
			AgentMappingContainer agentMappings = agentGroupReference.getDataObjectReadOnly().getAgentMappings();
			if ((agentMappings == null) || agentMappings.isEmpty()) {
				continue;
			}
			for (AgentMappingReference agentMapping : agentMappings) {
				AgentInfo agentInfo = new AgentInfo();
				agentGroupInfo.addSource(agentInfo);
				agentInfo.setAgentGroupId(agentGroupInfo.getSourceGroupName());
				agentInfo.setAgentMappingId(agentMapping.getKeyId());
				AgentInstanceConfig agentInstanceConfig = agentMapping.getDataObjectReadOnly();
				agentInfo.setCapture(agentInstanceConfig.isCapture());
				agentInfo.setName(agentInstanceConfig.getAgentName());
				agentInfo.setHost(agentInstanceConfig.getHostName());
				agentInfo.setConfigurationId(getActiveProfileConfig().getName());
				agentInfo.setSourceGroupId(agentGroupReference.getKeyId());
				agentInfo.setSystemProfileName(getName());
			}
		}

		return agentGroupInfos;
	}

	//Sets the active profile config without touching the active flags of the profile configs
	public void setDeserializedActiveProfileConfig(T activeProfileConfig) {
		this.activeProfileConfig = activeProfileConfig;
	}

	@Override
	public String getMementoTypeId() {
		return "systemprofile";
	}

	// Hook that restoreState calls to get the blank container into which task schedules are
	// restored.
	protected TaskScheduleContainer createTaskScheduleContainer() {
		return new TaskScheduleContainer();
	}

	// Restores each "agentgroup" child under "agentgroups" into a new reference wrapping an empty
	// group config and adds it. The existing groups are not cleared first, and a missing node or
	// no children leaves the container as it is.
	private void restoreAgentGroups(MementoInterface parent, StatefulObjectCacheInterface mementoCache)
			throws IllegalArgumentException {
		MementoInterface mementoAgentGroups = parent.getChild("agentgroups");
		if (mementoAgentGroups == null) {
			return;
		}
		MementoInterface[] mementoGroups = mementoAgentGroups.getChildren("agentgroup");
		if ((mementoGroups == null) || (mementoGroups.length <= 0)) {
			return;
		}
		for (MementoInterface mementoGroup : mementoGroups) {
			AgentGroupReference agentGroup = mementoCache.restoreObjectState(mementoGroup, new AgentGroupReference(
					new AgentGroupConfig()));
			this.agentGroups.add(agentGroup);
		}
	}

	// Replaces the bit set only when at least one "technology" child exists; otherwise the current
	// value, such as the field default, is kept. Each child's type id is turned into a flag by
	// TechnologyType.fromId and added with TechnologyType.set.
	private void restoreTechnologyTypes(MementoInterface parent) throws IllegalArgumentException {
		MementoInterface[] mementoTechs = parent.getChildren("technology");
		if ((mementoTechs == null) || (mementoTechs.length <= 0)) {
			return;
		}
		this.technologyTypes = 0;
		for (MementoInterface mementoTech : mementoTechs) {
			byte type = TechnologyType.fromId(mementoTech.getString("type", ""));
			this.technologyTypes = TechnologyType.set(this.technologyTypes,
					type);
		}
	}

	// Every license key is optional: a missing key keeps the current field value, which matches
	// saveState leaving out limits of zero.
	private void restoreLicense(MementoInterface parent, StatefulObjectCacheInterface mementoCache)
			throws IllegalArgumentException {
		MementoInterface mementoLicense = parent.getChild("license");
		if (mementoLicense != null) {
			setInteractiveLicensed(mementoLicense.getBoolean("interactive", isInteractiveLicensed()));
			setMaxAgentsJava(mementoLicense.getInteger("java", getMaxAgentsJava()));
			setMaxAgentsDotNet(mementoLicense.getInteger("dotnet", getMaxAgentsDotNet()));
			setMaxWosEnterprise(mementoLicense.getInteger("wosenterprise", getMaxWosEnterprise()));
			setMaxWosDataCenter(mementoLicense.getInteger("wosdatacenter", getMaxWosDataCenter()));
			setMaxWosStandard(mementoLicense.getInteger("wosstandard", getMaxWosStandard()));
			setMaxAgentsRia(mementoLicense.getInteger("ria", getMaxAgentsRia()));
			setMaxAgentsSdk(mementoLicense.getInteger("sdk", getMaxAgentsSdk()));
			setMaxAgentsWebServer(mementoLicense.getInteger("webserver", getMaxAgentsWebServer()));
			setMaxAgentsPhp(mementoLicense.getInteger("php", getMaxAgentsPhp()));
		}
	}

	// Restores in a fixed order, because later parts resolve references through cache attributes
	// that earlier steps set. Sensor groups come before the descriptor provider that falls back to
	// them; agent groups come before the measures and profiles that look groups up through
	// AgentGroupProvider; the scheduler config comes before the task schedules that read it as
	// TimeTableProvider. Each attribute is removed once its users are restored.
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface mementoCache)
			throws IllegalArgumentException {
		// A missing key keeps the current value, so a blank config keeps its defaults.
		this.description = memento.getString("description", this.description);
		this.capture = memento.getBoolean(captureKey, this.capture);

		restoreTechnologyTypes(memento);
		restoreLicense(memento, mementoCache);

		restoreSensorGroups(memento, mementoCache);

		restoreBrowserLaunchConfigs(memento, mementoCache);

		//while restoring, the ruleset provider only resolves descriptors and falls back to the
		//configured sensor groups

		final RulesetProvider rulesetProvider = mementoCache
				.getAttribute(RulesetProvider.class);
		// Replaces the cache's ruleset provider for the rest of the restore. Only
		// getSensorDescriptor works; the other three methods throw IllegalAccessError.
		mementoCache.setAttribute( RulesetProvider.class, new RulesetProvider() {

			@Override
			public List<Sensor> provideRulesets() {
				throw new IllegalAccessError(
						"This function is not available in this context.");
			}

			@Override
			public File getDefaultSensorsPath() {
				throw new IllegalAccessError(
						"This function is not available in this context.");
			}

			@Override
			public File getFixpackSensorsPath() {
				throw new IllegalAccessError(
						"This function is not available in this context.");
			}

			@Override
			public SensorDescriptor getSensorDescriptor(String key) {
				if (key == null) {
					return null;
				}

				SensorDescriptor result = null;
				if (rulesetProvider != null) {
					result = rulesetProvider.getSensorDescriptor(key);
				}

				// A descriptor of unknown sensor type counts as a miss: the deployed sensor groups
				// are searched by ruleset key, and the unknown descriptor is returned only when no
				// group matches.
				if ((result != null) && (result.getSensorType() != Sensor.SensorType.unknown)) {
					return result;
				}
				if ((sensorGroupConfigs == null) || sensorGroupConfigs.isEmpty()) {
					return result;
				}
				for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
					if (sensorGroupConfig == null) {
						continue;
					}
					Sensor rules = sensorGroupConfig.getInstrumentationRuleset();
					if ((rules != null) && (key.equals(rules.getKey()))) {
						return rules;
					}
				}
				return result;
			}
		});

		restoreAgentGroups(memento, mementoCache);
		// Published so restoreMeasureSubscriptions can resolve source groups against the groups
		// just restored.
		mementoCache.setAttribute(AgentGroupProvider.class, this);

		restoreMeasureSubscriptions(memento, mementoCache);

		// uncouple agentgroup references:
		mementoCache.removeAttribute(AgentGroupProvider.class);

		// Drops any profiles already held before the saved ones are restored.
		this.profileConfigs.clear();
		// Made available to the task schedule restore below and removed right after it.
		mementoCache.setAttribute(ApplicationConfigIdent.class, this);
		mementoCache.setAttribute(SessionReferenceProvider.class, this);

		MementoInterface mementoSchedulerConfig = memento.getChild("schedules");
		if (mementoSchedulerConfig != null) {
			// A blank SchedulerConfig(false) is the restore target. Without a "schedules" child
			// the current scheduler config stays.
			this.schedulerConfig = mementoCache.restoreObjectState( mementoSchedulerConfig, new SchedulerConfig(false));
		}

		MementoInterface mementoTaskScheduleContainer = memento.getChild("tasks");
		if (mementoTaskScheduleContainer != null) {

			// Task schedules are restored against the measure subscription restored above and the
			// scheduler config just read; both attributes are removed afterwards.
			mementoCache.setAttribute(CoreMeasureSubscriptionInterface.class, getMeasureSubscription() );
			mementoCache.setAttribute(TimeTableProvider.class, this.schedulerConfig);
			this.taskScheduleContainer = createTaskScheduleContainer();
			// Restored with the monitor mode off, the same setting saveState uses before its first
			// write of the task container.
			taskScheduleContainer.isMonitorXMLModus=false;
			this.taskScheduleContainer = mementoCache.restoreObjectState( mementoTaskScheduleContainer, this.taskScheduleContainer);
			mementoCache.removeAttribute(TimeTableProvider.class);
			mementoCache.removeAttribute(CoreMeasureSubscriptionInterface.class);
		}

		mementoCache.removeAttribute(ApplicationConfigIdent.class);
		mementoCache.removeAttribute(SessionReferenceProvider.class);

		MementoInterface mementoProfileConfigContainer = memento.getChild(configurationsKey);
		if (mementoProfileConfigContainer != null) {
			// Looks for "configuration" children, the key without its last letter.
			MementoInterface[] mementoProfileConfigs = mementoProfileConfigContainer.getChildren(configurationsKey.substring(0,configurationsKey.length() -1));
			if ((mementoProfileConfigs != null) && (mementoProfileConfigs.length > 0)) {
				mementoCache.setAttribute(AgentGroupProvider.class, this);
				for (MementoInterface mementoProfileConfig : mementoProfileConfigs) {
					T profileConfig = restoreProfileConfig(mementoProfileConfig, mementoCache);
					// When several restored profiles carry the active flag, the last one wins.
					if (profileConfig.isActive()) {
						this.activeProfileConfig = profileConfig;
					}
				}
				// uncouple agentgroup references:
				mementoCache.removeAttribute(AgentGroupProvider.class);
			}
		}

		// Puts the caller's provider back, which may be null.
		mementoCache.setAttribute( RulesetProvider.class, rulesetProvider);

		MementoInterface mementoUemConfig = memento.getChild("uemconfiguration");
		if (mementoUemConfig != null) {
			this.uemConfig = mementoCache.restoreObjectState( mementoUemConfig, new UEMConfig());
		}
		MementoInterface mementoDataPrivacyConfig = memento.getChild("dataprivacyconfiguration");
		if (mementoDataPrivacyConfig != null) {
			this.dataPrivacyConfig = mementoCache.restoreObjectState( mementoDataPrivacyConfig, new DataPrivacyConfig());
		}

		// Runs after the profiles are restored, so the active profile's per-group settings receive
		// the placement settings that saveState stored with each agent group.
		adaptPlacementSettings(getActiveProfileConfig());

		MementoInterface mementoDCRumConfig = memento.getChild("dcrumconfig");
		if (mementoDCRumConfig != null) {
			this.dcRumConfig = mementoCache.restoreObjectState(mementoDCRumConfig, new DCRumConfig());
		}

		MementoInterface mementoCasUemDataExportConfig = memento.getChild("casuemdataexport");
		if (mementoCasUemDataExportConfig != null) {
			this.casUemDataExportConfig = mementoCache.restoreObjectState(mementoCasUemDataExportConfig, new CasUemDataExportConfig());
		}

		MementoInterface mementoGenericAgentPropertiesConfig = memento.getChild("genericagentproperties");
		if (mementoGenericAgentPropertiesConfig != null) {
			this.genericAgentPropertiesConfig = mementoCache.restoreObjectState(mementoGenericAgentPropertiesConfig,
					new GenericAgentPropertiesConfig());
		}
	}

	// Passes each agent group's stored placement settings to adaptPlacementSettings on the
	// matching settings of the given profile. A null profile or mapping list does nothing,
	// incomplete mappings are skipped, and each group's data object must be loaded.
	protected void adaptPlacementSettings(T atpc) {
		if (atpc == null) {
			return;
		}
		ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agpms = atpc.getAgentGroupSettingsMappings();
		if (agpms == null) {
			return;
		}
		for (CoreApplicationProfileConfig.AgentGroupSettingsMapping agpm : agpms) {
			if ((agpm == null) ||
					(agpm.getAgentGroup() == null) ||
					(agpm.getSettingsConfig() == null)) {
				continue;
			}
			AgentSettingsConfig newPlacementSettings = agpm.getAgentGroup().getDataObjectReadOnly().getPlacementSettingsConfig();
			agpm.getSettingsConfig().adaptPlacementSettings(newPlacementSettings);
		}
	}

	// The blank profile comes from createProfileConfig, which lets a subclass supply its own
	// profile type; the restored profile is then appended to profileConfigs.
	private T restoreProfileConfig(MementoInterface memento, StatefulObjectCacheInterface mementoCache)
	{
		CoreApplicationProfileConfig profileConfig = mementoCache.restoreObjectState(memento, createProfileConfig() );
		this.profileConfigs.add((T) profileConfig);
		return  (T) profileConfig;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}

	// Writes description, technology children, the capture flag and a license node, then agent
	// groups, sensor groups, browser launch configs, measures, scheduler and task schedules, all
	// profiles, and whichever optional sub-configurations exist.
	@Override
	public void saveState(MementoInterface parent, MementoCacheInterface mementoCache) {
		parent.putString("description", this.description);
		MementoInterface temp = null;
		for (TechnologyType technologyType : TechnologyType.asList(technologyTypes)) {
			temp = new GenericMemento("technology");
			temp.putString("type", technologyType.getId());
			parent.addChild(temp);
		}
		parent.putBoolean(captureKey, this.capture);

		temp = new GenericMemento("license");
		// The interactive flag is always written; limits of zero are left out.
		temp.putBoolean("interactive", interactiveLicensed);
		if (maxAgentsJava > 0) {
			temp.putInteger("java", maxAgentsJava);
		}
		if (maxAgentsDotNet > 0) {
			temp.putInteger("dotnet", maxAgentsDotNet);
		}
		if (maxWosEnterprise > 0) {
			temp.putInteger("wosenterprise", maxWosEnterprise);
		}
		if (maxWosDataCenter > 0) {
			temp.putInteger("wosdatacenter", maxWosDataCenter);
		}
		if (maxWosStandard > 0) {
			temp.putInteger("wosstandard", maxWosStandard);
		}
		if (maxAgentsRia > 0) {
			temp.putInteger("ria", maxAgentsRia);
		}
		if (maxAgentsSdk > 0) {
			temp.putInteger("sdk", maxAgentsSdk);
		}
		if (maxAgentsWebServer > 0) {
			temp.putInteger("webserver", maxAgentsWebServer);
		}
		if (maxAgentsPhp > 0) {
			temp.putInteger("php", maxAgentsPhp);
		}
		parent.addChild(temp);

		// A group is saved only when the active profile holds settings for it; other groups are
		// left out of the memento. The settings are attached to the group as placement settings
		// just for the save and detached afterwards, so restoreState can hand them back through
		// adaptPlacementSettings.
		if ((this.agentGroups != null) && !this.agentGroups.isEmpty()) {
			MementoInterface groupNode = new GenericMemento("agentgroups");
			parent.addChild(groupNode);
			for (AgentGroupReference agentGroupReference : this.agentGroups) {
				AgentSettingsConfig settingsConfig = getActiveProfileConfig().getAgentSettingsConfig(agentGroupReference);
				if (settingsConfig != null) {
					agentGroupReference.getDataObjectReadOnly().setPlacementSettingsConfig( settingsConfig );
					mementoCache.addMementoChild(groupNode, agentGroupReference);
					settingsConfig.setDefinesRuntimeSettings( true ); //each agent group must define own runtime settings only
					agentGroupReference.getDataObjectReadOnly().setPlacementSettingsConfig(null);
				}
			}
		}


		if ((this.sensorGroupConfigs != null) && !sensorGroupConfigs.isEmpty())
		{
			MementoInterface groupNode = new GenericMemento("sensorgroups");
			parent.addChild(groupNode);
			for (SensorGroupConfig config : sensorGroupConfigs) {
				mementoCache.addMementoChild(groupNode, config);
			}
		}

		saveBrowserLaunchConfigs(parent, mementoCache);

		saveMeasureSubscriptions(parent, mementoCache);


		if (this.schedulerConfig != null) {
			mementoCache.addMementoChild(parent, this.schedulerConfig);
		}

		// Available to the task schedule saves below and removed after the last of them.
		mementoCache.setAttribute(CoreMeasureSubscriptionInterface.class, this.measureSubscription);

		// The container is written three times: as a child of parent with the monitor mode off,
		// then with the mode on under the name "monitors" through saveObjectState, whose result is
		// not attached here, and finally as a clone added to parent. The live container keeps the
		// mode on afterwards.
		this.taskScheduleContainer.isMonitorXMLModus=false;
		mementoCache.addMementoChild(parent,this.taskScheduleContainer);

		this.taskScheduleContainer.isMonitorXMLModus=true;
		mementoCache.saveObjectState( this.taskScheduleContainer, "monitors", true );

		mementoCache.addMementoChild(parent,this.taskScheduleContainer.clone());

		mementoCache.removeAttribute(CoreMeasureSubscriptionInterface.class);

		// Every profile is saved, not only the active one; restoreState recovers the active one
		// from the restored flags.
		if ((this.profileConfigs != null) && !this.profileConfigs.isEmpty()) {
			MementoInterface profileConfigsNode = new GenericMemento("configurations");
			parent.addChild(profileConfigsNode);
			for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
				mementoCache.addMementoChild(profileConfigsNode, profileConfig);
			}
		}

		// The UEM and privacy configs use their own element names, while the last three are
		// written under the explicit names that restoreState looks up.
		if (uemConfig != null)
		{
			mementoCache.addMementoChild(parent,uemConfig);
		}

		if (dataPrivacyConfig != null)
		{
			mementoCache.addMementoChild(parent,dataPrivacyConfig);
		}

		if (dcRumConfig != null) {
			parent.addChild(mementoCache.saveObjectState(dcRumConfig,"dcrumconfig"));
		}

		if (casUemDataExportConfig != null) {
			parent.addChild(mementoCache.saveObjectState(casUemDataExportConfig, "casuemdataexport"));
		}

		if (genericAgentPropertiesConfig != null) {
			parent.addChild(mementoCache.saveObjectState(genericAgentPropertiesConfig, "genericagentproperties"));
		}
	}

	// A subclass that binds T to a narrower type has to override this so restored profiles match
	// T; the default only builds a plain CoreApplicationProfileConfig.
	public T createProfileConfig() {
		return (T) new CoreApplicationProfileConfig();
	}

	// Adds to the container only; unlike addAgentGroup, it creates no profile settings.
	@Override
	public void addOrReplace(AgentGroupReference agentGroup) {
		this.agentGroups.add(agentGroup);
	}

	// Prefers a group with that id that is already loaded. Otherwise it restores the first
	// "agentgroup" memento in provider whose id matches into a blank reference, which is returned
	// but not added to the container. Null comes back when neither source has the group, and
	// provider must be non-null.
	@Override
	public AgentGroupReference resolve(String agentGroupId, MementoInterface[] provider, StatefulObjectCacheInterface cache) {
		assert(agentGroupId != null);
		AgentGroupReference agentGroup = this.agentGroups.get(agentGroupId);
		if ((agentGroup != null) && (agentGroup.getDataObjectReadOnly() != null)) {
			return agentGroup;
		}
		for (MementoInterface child : provider) {
			if (! "agentgroup".equals(child.getType())) {
				continue;
			}
			String id = child.getString("id", null);
			if ((id == null) || !agentGroupId.equals(id)) {
				continue;
			}
			return cache.restoreObjectState( child, new AgentGroupReference() );
		}
		return null;
	}

	// Orders by upper-cased name, so case is ignored; null names and a null argument sort last.
	// Example: "alpha" sorts before "Beta" because "ALPHA" < "BETA", and names that differ only in
	// case compare equal.
	@Override
	public int compareTo(CoreApplicationConfig<? extends CoreApplicationProfileConfig> otherApplicationConfig) {
		if (otherApplicationConfig == null) {
			return -1;
		}
		if (this.name == null) {
			if (otherApplicationConfig.name == null) {
				return 0;
			}
			return 1;
		}
		if (otherApplicationConfig.name == null) {
			return -1;
		}
		return this.name.toUpperCase().compareTo(otherApplicationConfig.name.toUpperCase());
	}

	@Override
	public String toString()
	{
		// Prints the name twice; a config named prod gives "prod[prod]".
		return new StringBuilder( getName() ).append( "[" ).append( getName() ).append( "]" ).toString();
	}

	public TaskScheduleContainer getTaskScheduleContainer() {
		return this.taskScheduleContainer;
	}

	// Untyped reference keyed only by name; the overload below adds a session type.
	@Override
	public SessionReference getSessionReference() {
		return new UntypedSessionReference(getName());
	}

	public SessionReference getSessionReference(SessionType type) {
		return SessionReference.createSessionReference(type, getName());
	}

	// Starts from a shallow Object.clone, so every field is shared until it is replaced.
	// Collections and sub-configurations are then cloned, and links are repointed: measure source
	// groups and profile settings to the cloned agent groups, and shared task schedules to the
	// cloned scheduler config. Scalars, the name and the revisions carry over as they are.
	@Override
	public CoreApplicationConfig<T> clone()  {
		CoreApplicationConfig<T> o = null;
		try {
			o = (CoreApplicationConfig<T>)super.clone();
		} catch( CloneNotSupportedException e ) {
			// Turns the checked exception into an InternalError.
			throw new InternalError( e.getMessage() );
		}

		if (this.agentGroups != null) {
			o.agentGroups = this.agentGroups.clone();
		}

		if (this.sensorGroupConfigs != null) {
			o.sensorGroupConfigs = new ArrayList<SensorGroupConfig>(this.sensorGroupConfigs.size());
			for (SensorGroupConfig config : this.sensorGroupConfigs) {
				o.sensorGroupConfigs.add(config.clone());
			}
		}

		if (this.browserLaunchConfigs != null) {
			o.browserLaunchConfigs = new ArrayList<BrowserLaunchConfiguration>(this.browserLaunchConfigs.size());
			for (BrowserLaunchConfiguration blc : this.browserLaunchConfigs) {
				o.browserLaunchConfigs.add(blc.clone());
			}
		}

		cloneMeasureSubscription(o);

		//link measure subscriptions to cloned agent groups
		CoreMeasureSubscriptionInterface<?> clonedMeasureSubscription = o.getMeasureSubscription();
		// Each measure's source groups are rebuilt as a list. A known group is replaced by the
		// clone's entry for it, the all-groups marker stays, and a group the clone lacks becomes
		// the all-groups marker.
		if (clonedMeasureSubscription != null) {
			for (Object measureElement : clonedMeasureSubscription) {
				ReferenceObjectInterface<?> measureReference = (ReferenceObjectInterface<?>) measureElement;
				if (measureReference == null) {
					continue;
				}
				CoreMeasure coreMeasure = (CoreMeasure)measureReference.getDataObjectReadOnly();
				if (coreMeasure == null) {
					continue;
				}
				Set<AgentGroupReference> sourceGroupReferences = coreMeasure.getSourceGroupReferences();
				if (sourceGroupReferences == null) {
					continue;
				}
				ArrayList<Object> sourceGroupIds = new ArrayList<Object>(sourceGroupReferences.size());
				for (AgentGroupReference agentGroupReference : sourceGroupReferences) {
					if (ClientServerConstants.ALL_AGENT_GROUPS.equals(agentGroupReference)) {
						sourceGroupIds.add(ClientServerConstants.ALL_AGENT_GROUPS);
					}
					else {
						AgentGroupReference clonedAgentGroupReference = o.agentGroups.get(agentGroupReference);
						if (clonedAgentGroupReference != null)
							sourceGroupIds.add(clonedAgentGroupReference);
						else
							sourceGroupIds.add(ClientServerConstants.ALL_AGENT_GROUPS);
					}
				}
				coreMeasure.setSourceGroupIds(sourceGroupIds);
			}
		}

		if (this.schedulerConfig != null) {
			o.schedulerConfig = this.schedulerConfig.clone();
		}

		if (this.taskScheduleContainer != null) {
			o.taskScheduleContainer = this.taskScheduleContainer.clone();
			// Must run after the scheduler config is cloned above, so shared schedules point into
			// the clone and not into the source.
			linkPublicSchedules( o.taskScheduleContainer, o.schedulerConfig );
		}

		// The cloned profile that carries the active flag becomes the clone's active profile.
		if (this.profileConfigs != null) {
			o.profileConfigs = new ArrayList<T>(this.profileConfigs.size());
			for (CoreApplicationProfileConfig profileConfig : this.profileConfigs) {
				CoreApplicationProfileConfig clonedProfileConfig = profileConfig.clone();
				if (clonedProfileConfig.isActive()) {
					o.activeProfileConfig = (T) clonedProfileConfig;
				}
				o.profileConfigs.add((T) clonedProfileConfig);

				//link settings config to cloned agent group
				for (CoreApplicationProfileConfig.AgentGroupSettingsMapping agentGroupSettingsMapping : clonedProfileConfig.getAgentGroupSettingsMappings()) {
					if (agentGroupSettingsMapping == null)
						continue;
					AgentGroupReference agentGroup = agentGroupSettingsMapping.getAgentGroup();
					if (agentGroup == null)
						continue;
					// The mapping and its settings are both pointed at the clone's group, and at
					// null when the clone has no such group. Every mapping is expected to hold
					// settings.
					AgentGroupReference clonedAgentGroup = o.agentGroups.get(agentGroup);
					agentGroupSettingsMapping.setAgentGroup(clonedAgentGroup);
					agentGroupSettingsMapping.getSettingsConfig().setAgentGroup(clonedAgentGroup);
				}

			}
		}

		if (this.uemConfig != null) {
			o.setUEMConfig(uemConfig.clone());
		}

		if (this.dataPrivacyConfig != null) {
			o.setDataPrivacyConfig(dataPrivacyConfig.clone());
		}

		if (this.dcRumConfig != null) {
			o.setDcRumConfig(dcRumConfig.clone());
		}

		if (this.casUemDataExportConfig != null) {
			o.setCasUemDataExportConfig(casUemDataExportConfig.clone());
		}

		if (this.genericAgentPropertiesConfig != null) {
			o.setGenericAgentPropertiesConfig(genericAgentPropertiesConfig.clone());
		}

		return o;
	}

	// Points each task with a shared schedule at the schedule with the same key in the given
	// scheduler config; a key missing from the config sets null. Private schedules and tasks
	// without data, schedule or key are skipped, and a null config does nothing.
	public static void linkPublicSchedules(ReferenceObjectContainer<? extends TaskScheduleReference<?,?>> referenceObjectContainer, SchedulerConfig schedulerConfig2) {
		if( schedulerConfig2 == null ) {
			return;
		}

		for (TaskScheduleReference<?,?> taskScheduleReference : referenceObjectContainer) {
			TaskSchedule object = (TaskSchedule)taskScheduleReference.getDataObjectReadOnly();
			if ( (object == null) || object.isSchedulePrivate() ) {
				continue;
			}

			ScheduleReference scr= object.getScheduleReference();
			if (scr == null){
				continue;
			}
			String scrkeyid= scr.getKeyId();
			if(scrkeyid == null) {
				continue;
			}

			ScheduleReference scref= schedulerConfig2.get(scrkeyid);

			object.setPublicScheduleReference(scref);
		}

	}

	// Chains the measure, agent group, schedule and task schedule references, then appends each
	// group's mapping references, so mappings come after everything else. A measure subscription
	// must be set.
	@Override
	public Iterator<? extends ReferenceObjectInterface<?>> referenceIterator() {
		Iterator<? extends ReferenceObjectInterface<?>> measureSubscriptionIter = (Iterator<? extends ReferenceObjectInterface<?>>) getMeasureSubscription().referenceIterator();
		Iterator<AgentGroupReference> agentGropInter = agentGroups.referenceIterator();
		Iterator<ScheduleReference> schedulerInter = getSchedulerConfig().referenceIterator();
		Iterator<TaskScheduleReference<?,?>> taskSchedulerInter = getTaskScheduleContainer().referenceIterator();

		ChainableIterator<ReferenceObjectInterface<?>> iter = new ChainableIterator<ReferenceObjectInterface<?>>(measureSubscriptionIter,agentGropInter,schedulerInter,taskSchedulerInter);

		// A second iterator over the groups, because the first one is consumed by the chain.
		Iterator<AgentGroupReference> agRef = agentGroups.referenceIterator();


		if(agRef != null) {
			while(agRef.hasNext()) {
				AgentGroupReference ref = agRef.next();
				Iterator<AgentMappingReference> agMapIter = ref.referenceIterator();
				if(agMapIter != null) {
					iter.addIterators(agMapIter);
				}
			}
		}

		return iter;
	}



	public CoreMeasureSubscriptionInterface<?> getMeasureSubscription() {
		return measureSubscription;
	}

	public void setMeasureSubscription(
			CoreMeasureSubscriptionInterface<?> measureSubscription) {
		this.measureSubscription = measureSubscription;
	}

	protected void saveMeasureSubscriptions(MementoInterface parent, MementoCacheInterface mementoCache) {
		if ( this.measureSubscription != null ) {
			mementoCache.addMementoChild(parent,this.measureSubscription );
		}
	}

	// Restores the "measures" child into a new CoreMeasureSubscription; without that child the
	// current subscription is kept.
	protected void restoreMeasureSubscriptions(MementoInterface parent, StatefulObjectCacheInterface mementoCache) throws IllegalArgumentException  {
		MementoInterface erM = parent.getChild("measures");
		if (erM != null) {
			this.measureSubscription  = mementoCache.restoreObjectState(erM, new CoreMeasureSubscription<CoreMeasureReference<?>>() );
		}
	}

	// clone calls this before rebuilding the measure links, so it is the copy that gets relinked.
	protected void cloneMeasureSubscription(CoreApplicationConfig<T> cloned) {
		if (this.measureSubscription != null ) {
			cloned.measureSubscription = this.measureSubscription.clone();
		}
	}

	// Clears the list first, so a memento without sensor groups leaves none.
	private void restoreSensorGroups(MementoInterface parent, StatefulObjectCacheInterface mementoCache) {
		sensorGroupConfigs.clear();
		MementoInterface groupNode = parent.getChild("sensorgroups");
		if (groupNode != null) {
			MementoInterface[] groupMemento = groupNode.getChildren("sensorgroup");
			if ((groupMemento != null) && (groupMemento.length > 0))
			{
				for (MementoInterface memento : groupMemento) {
					sensorGroupConfigs.add(mementoCache.restoreObjectState(memento, new SensorGroupConfig()));
				}
			}
		}
	}

	// Adds only to the group list and rejects null through Check.notNull; unlike
	// addNewSensorGroupConfig, no sensor entry is added to agent settings.
	public void addSensorGroupConfig(SensorGroupConfig config) {
		Check.notNull(config);
		this.sensorGroupConfigs.add(config);
	}

	// Also gives every agent settings object of every profile its own enabled clone of a sensor
	// config built from the group, so no two settings share an instance. There is no null or
	// duplicate check here.
	public void addNewSensorGroupConfig(SensorGroupConfig config) {
		this.sensorGroupConfigs.add(config);

		// add the sensor also to all agent settings
		SensorConfig sensorConfig = SensorConfig.createFrom(config);
		sensorConfig.setEnabled(true);

		for (T profile : this.getProfileConfigs()) {
			for(AgentSettingsConfig agentConfig : profile.getAgentSettingsConfigs()) {
				agentConfig.getSensorConfigurations().addSensorConfiguration(sensorConfig.clone());
			}
		}
	}

	// Removes only from the group list; sensor configs already in agent settings stay.
	public boolean removeSensorGroupConfig(SensorGroupConfig config) {
		return this.sensorGroupConfigs.remove(config);
	}

	public List<SensorGroupConfig> getSensorGroupConfigs() {
		return this.sensorGroupConfigs;
	}

	/**
	 * sensor groups with the given api. It returns **the** sensor group if
	 * there is only one sensor group. It might return one of the sensor groups
	 * if there is more than one group with the same api. It might return null if
	 * the sensor is not deployed.
	 */
	@Deprecated
	public SensorGroupConfig getSensorGroupConfig(String api) {
		for (SensorGroupConfig config : getSensorGroupConfigs()) {
			if (config.getApi().equals(api)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * sensor group with the given api and technologyType. It might return null if
	 * the sensor is not deployed with that technology.
	 */
	public SensorGroupConfig getSensorGroupConfig(String api, byte technologyType) {
		for (SensorGroupConfig config : getSensorGroupConfigs()) {
			if ((config.getTechnologyType() == technologyType) && config.getApi().equals(api)) {
				return config;
			}
		}
		return null;
	}

	// Unlike the deprecated single lookup, returns every group with that API, and an empty list
	// when there is none.
	public Collection<SensorGroupConfig> getSensorGroupConfigs(String api) {
		Collection<SensorGroupConfig> sgCfgs = new ArrayList<SensorGroupConfig>(1);
		for (SensorGroupConfig config : getSensorGroupConfigs()) {
			if (config.getApi().equals(api)) {
				sgCfgs.add(config);
			}
		}
		return sgCfgs;
	}

	// Calls equals on each group's key, so every group needs a non-null key; the first match wins.
	public SensorGroupConfig getSensorGroupConfigByKey(String key) {
		for (SensorGroupConfig config : getSensorGroupConfigs()) {
			if (config.getKey().equals(key)) {
				return config;
			}
		}
		return null;
	}

	public void setSensorGroupConfigs(List<SensorGroupConfig> sensorGroups) {
		this.sensorGroupConfigs = sensorGroups;
	}

	// The parent node and its children share the element name "browserlaunchconfiguration"; the
	// list is cleared first, as in restoreSensorGroups.
	private void restoreBrowserLaunchConfigs(MementoInterface parent, StatefulObjectCacheInterface mementoCache) {
		browserLaunchConfigs.clear();
		MementoInterface groupNode = parent.getChild("browserlaunchconfiguration");
		if (groupNode != null) {
			MementoInterface[] groupMemento = groupNode.getChildren("browserlaunchconfiguration");
			if ((groupMemento != null) && (groupMemento.length > 0))
			{
				for (MementoInterface memento : groupMemento) {
					browserLaunchConfigs.add(mementoCache.restoreObjectState(memento, new BrowserLaunchConfiguration()));
				}
			}
		}
	}

	// Writes nothing for an empty list, and restoreBrowserLaunchConfigs reads that back as an
	// empty list.
	private void saveBrowserLaunchConfigs(MementoInterface parent, MementoCacheInterface mementoCache) {
		if ((browserLaunchConfigs != null) && !browserLaunchConfigs.isEmpty()) {
			MementoInterface groupNode = new GenericMemento("browserlaunchconfiguration");
			parent.addChild(groupNode);
			for (BrowserLaunchConfiguration config : browserLaunchConfigs) {
				mementoCache.addMementoChild(groupNode, config);
			}
		}
	}

	public void addBrowserLaunchConfig(BrowserLaunchConfiguration blc) {
		this.browserLaunchConfigs.add(blc);
	}

	public boolean removeBrowserLaunchConfig(BrowserLaunchConfiguration blc) {
		return browserLaunchConfigs.remove(blc);
	}

	public List<BrowserLaunchConfiguration> getBrowserLaunchConfigs() {
		return this.browserLaunchConfigs;
	}

	public void setBrowserLaunchConfigs(List<BrowserLaunchConfiguration> browserLaunchConfigs) {
		this.browserLaunchConfigs = browserLaunchConfigs;
	}

	// Matches by name, first match wins; a null identifier gives null.
	public BrowserLaunchConfiguration getBrowserLaunchConfig(String identifier) {
		if (identifier == null) return null;
		for (BrowserLaunchConfiguration blc : this.browserLaunchConfigs) {
			if (identifier.equals(blc.getName())) return blc;
		}
		return null;
	}

	//just for serialization
	public void setUniqueRevisionSerializer(UUID unique) {
		synchronized (this) {
			this.uniqueRevision = unique;
		}
	}

	//just for serialization
	public void setDerivedRevisionSerializer(UUID originals) {
		synchronized(this) {
			this.originalRevision = originals;
		}
	}

	// Always returns INTEGRITY_CHECK_OK in this class; a subclass can override it to return one of
	// the failure codes above.
	protected int checkIntegrity(boolean log) {
		return INTEGRITY_CHECK_OK;
	}

	public boolean isInteractiveLicensed() {
		return interactiveLicensed;
	}

	public void setInteractiveLicensed(boolean interactiveLicensed) {
		this.interactiveLicensed = interactiveLicensed;
	}

	public int getMaxAgentsJava() {
		return maxAgentsJava;
	}

	// Tests the type's flag against the predicates in a fixed order, so the first one that matches
	// decides. Null gives 0, the NodeJS type gives 0, and any other type throws
	// IllegalArgumentException. The Wos limits have no technology type and are read through their
	// own getters.
	public int getMaxAgents(TechnologyType techType) {
		if (techType == null)
			return 0;

		byte t = techType.getTechnologyType();
		if (TechnologyType.isJava(t))
			return getMaxAgentsJava();
		if (TechnologyType.isDotnet(t))
			return getMaxAgentsDotNet();
		if (TechnologyType.isRIA(t))
			return getMaxAgentsRia();
		if (TechnologyType.isSDK(t))
			return getMaxAgentsSdk();
		if (TechnologyType.isWebserver(t))
			return getMaxAgentsWebServer();
		if (TechnologyType.isPHP(t))
			return getMaxAgentsPhp();
		if (TechnologyType.isNodeJS(t))
			return 0; //currently always 0

		throw new IllegalArgumentException("Unsupported technology type: " + techType.getName());
	}

	// Uses the same order as getMaxAgents; the NodeJS type is accepted and ignored. techType must
	// be non-null, and the non-negative check runs only with assertions enabled.
	public void setMaxAgents(TechnologyType techType, int maxAgents) {
		assert maxAgents >= 0;

		byte t = techType.getTechnologyType();
		if (TechnologyType.isJava(t))
			setMaxAgentsJava(maxAgents);
		else if (TechnologyType.isDotnet(t))
			setMaxAgentsDotNet(maxAgents);
		else if (TechnologyType.isRIA(t))
			setMaxAgentsRia(maxAgents);
		else if (TechnologyType.isSDK(t))
			setMaxAgentsSdk(maxAgents);
		else if (TechnologyType.isWebserver(t))
			setMaxAgentsWebServer(maxAgents);
		else if (TechnologyType.isPHP(t))
			setMaxAgentsPhp(maxAgents);
		else if (TechnologyType.isNodeJS(t)) {
			//for-now nothing yet to do
		} else
			throw new IllegalArgumentException("Unsupported technology type: " + techType.getName());
	}

	// Throws on the first type that setMaxAgents does not support; types already handled keep
	// their new limit.
	public void setMaxAgentsForAllTechTypes(int maxAgents) {
		TechnologyType[] all = TechnologyType.getAll();
		for (TechnologyType t : all) {
			setMaxAgents(t, maxAgents);
		}
	}

	public void setMaxAgentsJava(int maxAgentsJava) {
		this.maxAgentsJava = maxAgentsJava;
	}

	public int getMaxAgentsDotNet() {
		return maxAgentsDotNet;
	}

	public void setMaxAgentsDotNet(int maxAgentsDotNet) {
		this.maxAgentsDotNet = maxAgentsDotNet;
	}

	// Sum of the three Wos limits; for example 2 + 3 + 0 gives 5.
	public int getMaxWosis() {
		return maxWosEnterprise + maxWosDataCenter + maxWosStandard;
	}

	// Puts the whole count into the data-center limit and zeroes the other two, so getMaxWosis
	// returns wosis afterwards.
	public void setMaxWosis(int wosis) {
		this.maxWosEnterprise = 0;
		this.maxWosDataCenter = wosis;
		this.maxWosStandard = 0;
	}

	public int getMaxWosEnterprise() {
		return maxWosEnterprise;
	}

	public void setMaxWosEnterprise(int maxWosEnterprise) {
		this.maxWosEnterprise = maxWosEnterprise;
	}

	public int getMaxWosDataCenter() {
		return maxWosDataCenter;
	}

	public void setMaxWosDataCenter(int maxWosDataCenter) {
		this.maxWosDataCenter = maxWosDataCenter;
	}

	public int getMaxWosStandard() {
		return maxWosStandard;
	}

	public void setMaxWosStandard(int maxWosStandard) {
		this.maxWosStandard = maxWosStandard;
	}

	public int getMaxAgentsRia() {
		return maxAgentsRia;
	}

	public void setMaxAgentsRia(int maxAgentsRia) {
		this.maxAgentsRia = maxAgentsRia;
	}

	public int getMaxAgentsSdk() {
		return maxAgentsSdk;
	}

	public void setMaxAgentsSdk(int maxAgentsSdk) {
		this.maxAgentsSdk = maxAgentsSdk;
	}

	public int getMaxAgentsWebServer() {
		return maxAgentsWebServer;
	}

	public void setMaxAgentsWebServer(int maxAgentsWebServer) {
		this.maxAgentsWebServer = maxAgentsWebServer;
	}

	public int getMaxAgentsPhp() {
		return maxAgentsPhp;
	}

	public void setMaxAgentsPhp(int maxAgentsPhp) {
		this.maxAgentsPhp = maxAgentsPhp;
	}

	// Collects the agent names of every group whose settings in the active profile report a
	// non-zero enabled-sensor mask for sensorId. Each such group must have settings in the active
	// profile and loaded data, and repeated names are kept.
	public List<String> getAgentNamesForTechType(int sensorId) {
		List<String> names = new ArrayList<String>();

		final Iterator<AgentGroupReference> iter = getAgentGroups().referenceIterator();
		while (iter.hasNext()) {
			AgentGroupReference agentGroup = iter.next();
			if (this.getAgentSettingsConfig(agentGroup).getSensorConfigurations().getEnabledSensorBitMask(sensorId) != 0) {
				Iterator<AgentMappingReference> agentMappingReferenceIterator = agentGroup.getDataObjectReadOnly().getAgentMappings().referenceIterator();
				while (agentMappingReferenceIterator.hasNext()) {
					AgentMappingReference agentMapping = agentMappingReferenceIterator.next();
					AgentInstanceConfig agentInstance = agentMapping.getDataObjectReadOnly();
					names.add(agentInstance.getAgentName());
				}
			}
		}

		return names;
	}

	// Raw epoch milliseconds of the revision. Unlike getUniqueRevision it creates nothing, so a
	// revision must already exist.
	public long getRevision() {
		synchronized (this) {
			return uniqueRevision.getMostSignificantBits();
		}
	}

	// Raw epoch milliseconds of the original revision; it must already be set, since nothing is
	// created here.
	public long getDerivedRevision() {
		synchronized (this) {
			return originalRevision.getMostSignificantBits();
		}
	}

	// Collects the API of the first method rule of each class rule in the custom rules group for
	// the type, creating that group if it is missing. The type must be a sampling sensor type,
	// because the group lookup returns null for any other.
	public List<String> getCustomApiRules( Sensor.SensorType type ){
		SensorGroupConfig temp = this.getOrCreateCustomAPIRulesGroup(type);
		List<ClassRule> userDefinedClasses = temp.getInstrumentationRuleset().getClassRules();
		List<String> classes = new ArrayList<String>( userDefinedClasses.size() );

		for( ClassRule c : temp.getInstrumentationRuleset().getClassRules() ){
			classes.add( c.getFirstMethodRule().getApi() );
		}

		return classes;
	}

	// Sorts the rules in place by the API of their first method rule, then by pattern, using
	// CompareUtils.compareString. Same precondition on the type as getCustomApiRules.
	public void sortCustomApiRules( Sensor.SensorType type ){
		List<ClassRule> rules = this.getOrCreateCustomAPIRulesGroup(type).getInstrumentationRuleset().getClassRules();

		Collections.sort( rules, new Comparator<ClassRule>() {
			@Override
			public int compare( ClassRule o1, ClassRule o2 ) {
				int cmp = CompareUtils.compareString(o1.getFirstMethodRule().getApi(), o2.getFirstMethodRule().getApi() );
				if( cmp != 0 ) {
					return cmp;
				}
				return CompareUtils.compareString(o1.getPattern(), o2.getPattern());
			}
		} );
	}

	public final void setDcRumConfig(DCRumConfig dcRumConfig) {
		this.dcRumConfig = dcRumConfig;
	}

	public final void setCasUemDataExportConfig(CasUemDataExportConfig casUemDataExportConfig) {
		this.casUemDataExportConfig = casUemDataExportConfig;
	}

	public final void setGenericAgentPropertiesConfig(GenericAgentPropertiesConfig genericAgentPropertiesConfig) {
		this.genericAgentPropertiesConfig = genericAgentPropertiesConfig;
	}

	// Keeps the default config in the field after the first access, so later calls return that
	// same object.
	public final GenericAgentPropertiesConfig getGenericAgentPropertiesConfig() {
		if (this.genericAgentPropertiesConfig == null) {
			this.genericAgentPropertiesConfig = GenericAgentPropertiesConfig.getDefaultConfig();
		}
		return this.genericAgentPropertiesConfig;
	}

	// Returns null for a null or non-sampling type. Otherwise it returns the first group whose
	// sensor type equals type, or creates one: a user-defined ruleset keyed by the type's enum
	// name with default order 0, in a group keyed by the type's description, added to the list.
	// Every group in the list needs a non-null sensor type.
	public SensorGroupConfig getOrCreateCustomAPIRulesGroup(Sensor.SensorType type) {
		if (type == null || !type.isSamplingSensor()) {
			return null;
		}

		for (SensorGroupConfig config : this.sensorGroupConfigs) {
			if (config.getSensorType().equals(type)) {
				return config;
			}
		}

		SensorGroupConfig result = new SensorGroupConfig(type);
		Sensor userDefinedSampling = new Sensor(type);
		userDefinedSampling.setDefaultorder(0);
		userDefinedSampling.setUserDefined(true);
		userDefinedSampling.setDescription(type.getDescription());
		userDefinedSampling.setKey(type.name());

		result.setInstrumentationRuleset(userDefinedSampling);
		result.setKey(type.getDescription());
		sensorGroupConfigs.add(result);

		return result;
	}

	/**
	 * Enforces or releases HTTP header sending on all web sensors of all profile configs,
	 * depending on whether at least one enabled dc-rum appliance is configured.
	*/
	public void overruleHttpHeaderPropIfDCRumConfigured(){
		// Does nothing while the appliance configuration has never been created. Otherwise every
		// profile's web sensors are set to enforce or release header sending for this cause, as
		// isDcRumHeaderEnforced decides.
		if(dcRumConfig == null){
			return;
		}
		boolean headerModProp = isDcRumHeaderEnforced(dcRumConfig);
		for (T p : getProfileConfigs()) {
			overruleHeaderProperties(p, headerModProp, HeaderProperyChangeCause.DC_RUM);
		}
	}

	// Applies the given flag to every profile under the other cause; the appliance-based
	// enforcement is left alone.
	public void overruleHttpHeaderPropBecauseOfGomezAPM(boolean headerModProp) {
		for (T p : getProfileConfigs())
		{
			overruleHeaderProperties(p, headerModProp, HeaderProperyChangeCause.GOMEZ_APM);
		}
	}

	/**
	 * Check if the stored HTTPHeaderelements were changed. If they were changed simply if at least one enforceAlways changed
	 * and return true.
	 *
	 * @return true if the value of the HTTPHeaderelements were changed, otherwhise false.
	 */
	public boolean isHttpHeaderPropOverruleChangeBecauseOfGomezAPM() {
		// For each HTTP header property of webserver, aspdotnet and servlet sensors, compares the
		// stored previous value with the current enforcement; the first difference ends the scan
		// with true.
		boolean legacyValue;
		for (T p : getProfileConfigs()) {
			for (AgentSettingsConfig a : p.getAgentSettingsConfigs()) {
				for (SensorConfig sc : a.getSensorConfigurations().getSensorConfigurations()) {
					Sensor.SensorType currentType = sc.getSensorType();
					if (currentType != Sensor.SensorType.webserver
							&& currentType != Sensor.SensorType.aspdotnet
							&& currentType != Sensor.SensorType.servlet) {

						continue;
					}

					for (SensorProperty prop : sc.getSensorProperties()) {
						if (prop.getType() != SensorProperty.SensorPropertyType.HTTPHeaderProperty) {
							continue;
						}

						HTTPHeaderProperty hprop = (HTTPHeaderProperty)prop;

						legacyValue = hprop.isEnforceAlwaysSendHeaderBecauseOfGomezAPMOld();
						boolean newValue = hprop.isSendingHeaderEnforcedBecauseOfGomezAPM();
						if (newValue != legacyValue) {
							return true;
						}

					}
				}
			}
		}
		return false;
	}

	// Copies the current enforcement into the stored previous value of every such header property,
	// so the change check above returns false until the enforcement changes again.
	public void resetHttpHeaderPropOverruleChangeBecauseOfGomezAPM() {
		boolean newValue;
		for (T p : getProfileConfigs()) {
			for (AgentSettingsConfig a : p.getAgentSettingsConfigs()) {
				for (SensorConfig sc : a.getSensorConfigurations().getSensorConfigurations()) {
					Sensor.SensorType currentType = sc.getSensorType();
					if (currentType != Sensor.SensorType.webserver
							&& currentType != Sensor.SensorType.aspdotnet
							&& currentType != Sensor.SensorType.servlet) {

						continue;
					}

					for (SensorProperty prop : sc.getSensorProperties()) {
						if (prop.getType() != SensorProperty.SensorPropertyType.HTTPHeaderProperty) {
							continue;
						}

						HTTPHeaderProperty hprop = (HTTPHeaderProperty)prop;
						newValue = hprop.isSendingHeaderEnforcedBecauseOfGomezAPM();
						hprop.setEnforceAlwaysSendHeaderBecauseOfGomezAPMOld(newValue);
					}
				}
			}
		}
	}

	// Walks every agent settings object of the profile.
	private void overruleHeaderProperties(T p, boolean headerModProp, HeaderProperyChangeCause cause) {
		for (AgentSettingsConfig a : p.getAgentSettingsConfigs()) {
			overruleAgentHeaderProperties(a, headerModProp, cause);
		}
	}

	// Only the three web sensor types are touched; all other sensors keep their properties.
	private void overruleAgentHeaderProperties(AgentSettingsConfig a, boolean headerModProp, HeaderProperyChangeCause cause) {
		for (SensorConfig sc : a.getSensorConfigurations().getSensorConfigurations()) {
			Sensor.SensorType currentType = sc.getSensorType();
			if (currentType != Sensor.SensorType.webserver
					&& currentType != Sensor.SensorType.aspdotnet
					&& currentType != Sensor.SensorType.servlet) {

				continue;
			}

			overruleSensorHeaderProperties(sc, headerModProp, cause);
		}
	}

	// Every HTTP header property on the sensor gets the flag. If the sensor has none, a new
	// property carrying the flag is added, so each web sensor ends up with at least one.
	private void overruleSensorHeaderProperties(SensorConfig sc, boolean headerModProp, HeaderProperyChangeCause cause) {
		boolean alreadySet = false;
		for(SensorProperty prop : sc.getSensorProperties()) {
			if (prop.getType() != SensorProperty.SensorPropertyType.HTTPHeaderProperty) {
				continue;
			}

			HTTPHeaderProperty hprop = (HTTPHeaderProperty)prop;
			if (headerModProp) {
				setHeaderEnforcement(hprop, true, cause);
			} else {
				setHeaderEnforcement(hprop, false, cause);
			}
			alreadySet = true;
		}

		if (!alreadySet) {
			addHeaderProperty(sc, headerModProp, cause);
		}
	}

	// Calls only the enable/disable pair of the given cause, so the other cause's state stays
	// unchanged.
	private void setHeaderEnforcement(HTTPHeaderProperty property, boolean enable, HeaderProperyChangeCause cause) {
		if (cause == HeaderProperyChangeCause.DC_RUM) {
			if (enable) {
				property.enableEnforcingHeaderSendingBecauseOfDCRUM();
			} else {
				property.disableEnforcingHeaderSendingBecauseOfDCRUM();
			}
		} else if (cause == HeaderProperyChangeCause.GOMEZ_APM) {
			if (enable) {
				property.enableEnforcingHeaderSendingBecauseOfGomezAPM();
			} else {
				property.disableEnforcingHeaderSendingBecauseOfGomezAPM();
			}
		}
	}

	// The config must be active and report a configured, enabled appliance, and then at least one
	// appliance in its list must be enabled; an empty list gives false.
	private boolean isDcRumHeaderEnforced(DCRumConfig dcRumConfig) {
		if (!dcRumConfig.isActive() || !dcRumConfig.isApplianceConfiguredAndEnabled()) {
			return false; // not active, not configured
		}

		for (DCRumApplianceConf conf : dcRumConfig.getAppliances()) {
			if (conf.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	// The new property keeps its defaults except for the enforcement of the given cause.
	private void addHeaderProperty(SensorConfig sc, boolean headerModProp, HeaderProperyChangeCause cause) {
		HTTPHeaderProperty hprop = new HTTPHeaderProperty();
		setHeaderEnforcement(hprop, headerModProp, cause);
		sc.getSensorProperties().add(hprop);
	}
}
