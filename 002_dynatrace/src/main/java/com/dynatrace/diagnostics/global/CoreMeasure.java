package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.Initializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * default impl for measures - not needed to extend from this class
 * when using <code>MeasureInterface</code> - but it saves a lot of work
 */
@SerializedBy({
		"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class CoreMeasure<T extends MeasureConfig> implements CoreMeasureInterface<T>, MeasureInterface, DataObjectInterface,
		StatefulObjectInterface {
	/** This logger is used to log debug and error messages. */
	private static final Logger logger = Logger.getLogger(CoreMeasure.class.getName());

	private static final String sourceGroupIdKey = "sourcegroupid";
	private static final String sourceApplicationIdKey = "sourceapplicationid";
	private static final String sourceGroupKey = "sourcegroup";
	private static final String sourceApplicationKey = "sourceapplication";

	private static final String agentIdKey = "agentid";
	private static final String hostIdKey = "hostid";
	private static final String applicationAggregatedKey = "isapplicationaggregated"; // boolean
	private static final String aggregatedKey = "isaggregated"; // boolean
	private static final String chartableKey = "ischartable"; // boolean

	private static final String calculatePercentilesKey = "calculatePercentiles";
	private static final String calculateBaselineKey = "calculateBaseline";
	private static final String errorTypeKey = "errortype";

	public static final String MEASURE_TYPE_OLD = "measureType";
	public static final String MEASURE_TYPE = "measuretype";
	
	/** settings for this measure */
	private T config;
	private boolean aggregated;
	private boolean applicationAggregated;
	private boolean chartable = true;
	/** indicates if percentiles are calculated */
	private boolean calculatePercentiles = false;
	/** indicates if base line data should be calculated */
	private boolean calculateBaselines = false;
	/** indicates if baselining for errors is required */
	private ErrorTransactionType errorDetectType = ErrorTransactionType.none;
	/** defines the type of this measure - may change later if needed */
	private MeasureType measureType = MeasureType.CoreMeasure;
	/**
	 * the agent group ids referenced by this measure - must not be null
	 */
	protected List<AgentGroupReference> sourceGroupIds;
	/**
	 * the applications referenced by this measure - must not be null
	 */
	protected List<String> sourceApplications;
	/** group access lock */
	@ExcludeFromSerializer(value = "ANY", initializedBy = @Initializer(isStatic = true))
	private final ReentrantReadWriteLock groupLock = new ReentrantReadWriteLock();
	/** application access lock */
	@ExcludeFromSerializer(value = "ANY", initializedBy = @Initializer(isStatic = true))
	private final ReentrantReadWriteLock applicationLock = new ReentrantReadWriteLock();

	/**
	 * get the measure type of this measure
	 */
	@Override
	public MeasureType getMeasureType() {
		return measureType;
	}

	/**
	 * get measure configuration object of measure
	 *
	 * @return measure configuration or <code>null</code> if no measure
	 * configuration is defined
	 */
	public T getConfig() {
		return config;
	}

	/**
	 * checks if measure is valid
	 * in most cases describes a valid configuration - but can also be overridden to verify other things
	 * MUST return <code>true</code> if measure is valid
	 */
	public boolean isValid() {
		// default impl
		return true;
	}

	/**
	 * construct this measure with given configuration
	 *
	 * @param config measure configuration
	 */
	public CoreMeasure(final T config) {
		// config is assigned before initialize, so getInitialMeasureType overrides can already see
		// it.
		this.config = config;
		this.initialize();
	}

	/**
	 * construct up this measure
	 */
	public CoreMeasure() {
		this.initialize();
	}

	/**
	 * initialise attributes
	 */
	private void initialize() {
		// set default group
		this.groupLock.writeLock().lock(); // needs lock for sync mode
		try {
			// The list starts with exactly one entry, so the first-group getters always have an
			// element on a new instance.
			this.sourceGroupIds = new ArrayList<AgentGroupReference>(1);
			this.sourceGroupIds.add(ClientServerConstants.ALL_AGENT_GROUPS);
		} finally {
			this.groupLock.writeLock().unlock();
		}

		// set default application
		this.applicationLock.writeLock().lock(); // needs lock for sync mode
		try {
			this.sourceApplications = new ArrayList<String>(1);
			this.sourceApplications.add("<all-applications>");
		} finally {
			this.applicationLock.writeLock().unlock();
		}

		// Both constructors call this, so an override of getInitialMeasureType runs before
		// subclass field initialisers and must not rely on them.
		this.measureType = this.getInitialMeasureType();
	}

	/**
	 * set measure configuration for this measure
	 *
	 * @param config measure configuration
	 */
	public void setConfig(final T config) {
		this.config = config;
	}

	/**
	 * yields the MeasureType this measure should get
	 *
	 * @return the MeasureType
	 */
	protected MeasureType getInitialMeasureType() {
		// intended do be overridden by subclasses
		return MeasureType.CoreMeasure;
	}

	/**
	 * set the configuration based on the given serializers measure configuration
	 *
	 * @param config the serializers measure configuration
	 */
	@SuppressWarnings("unchecked")
	public void setConfigSerializer(final MeasureConfig config) {
		this.config = (T) config;
	}

	/**
	 * tests if two given measures PROPERTIES are equal. The keys are not tested.
	 *
	 * @param measure the measure to compare properties with
	 * @return true if properties are equal
	 */
	public boolean equalsProps(final CoreMeasure<?> measure) {
		if (measure == null) {
			return false;
		} else {
			return AbstractStatefulObject.areEqual(this, measure);
		}
	}

	/**
	 * checks whether this measure is agent dependent or not
	 */
	public boolean isAgentDependent() {
		// Without a config the measure counts as agent independent.
		if (this.getConfig() == null) {
			return false;
		} else {
			return this.getConfig().isAgentDependent();
		}
	}

	/**
	 * checks if this measure is aggregated
	 *
	 * @return if this measure is aggregated
	 */
	public boolean isAggregated() { return this.aggregated; }

	/**
	 * set this measure to be aggregated
	 *
	 * @param aggregated set to <code>true</code> to make this measure aggregated, otherwise <code>false</code>
	 */
	public void setAggregated(final boolean aggregated) { this.aggregated = aggregated; }

	/**
	 * checks if this measure is application aggregated
	 *
	 * @return if this measure is application aggregated
	 */
	public boolean isApplicationAggregated() {
		return this.applicationAggregated;
	}

	/**
	 * set this measure to be application aggregated
	 *
	 * @param aggregated set to <code>true</code> to make this measure application aggregated, otherwise <code>false</code>
	 */
	public void setApplicationAggregated(final boolean aggregated) {
		this.applicationAggregated = aggregated;
	}

	/**
	 * get the first source group id of this measure - can be <code>{@link ClientServerConstants#ALL_AGENT_GROUPS}</code>
	 * but never <code>null</code>!
	 *
	 * @return the first source group id
	 */
	public AgentGroupReference getFirstSourceGroupId() {
		this.groupLock.readLock().lock(); // needs lock for sync mode
		try {
			return this.getFirstSourceGroupIdUnSynced();
		} finally {
			this.groupLock.readLock().unlock();
		}
	}

	public boolean isCalculatePercentiles() {
		return calculatePercentiles;
	}

	public void setCalculatePercentiles(boolean calculatePercentiles) {
		this.calculatePercentiles = calculatePercentiles;
	}

	public boolean isCalculateBaselines() {
		return this.calculateBaselines;
	}

	public void setCalculateBaselines(boolean calculateBaselines) {
		this.calculateBaselines = calculateBaselines;
	}


	// The caller must hold groupLock or otherwise have exclusive use. The assertions only run with
	// assertions enabled; otherwise an empty list throws from get(0).
	public AgentGroupReference getFirstSourceGroupIdUnSynced() {
		assert this.sourceGroupIds != null : "missing source group id";
		assert this.sourceGroupIds.size() > 0 : "source group size == 0";
		return this.sourceGroupIds.get(0);
	}

	/**
	 * get the first source application of this measure - can be <code>&lt;all-applications&gt;</code>
	 * but never <code>null</code>!
	 *
	 * @return the first source application
	 */
	public String getFirstSourceApplication() {
		this.applicationLock.readLock().lock(); // needs lock for sync mode
		try {
			return this.getFirstSourceApplicationUnSynced();
		} finally {
			this.applicationLock.readLock().unlock();
		}
	}

	// The same locking rule applies with applicationLock.
	public String getFirstSourceApplicationUnSynced() {
		assert this.sourceApplications != null : "missing source applications";
		assert this.sourceApplications.size() > 0 : "source applications size == 0";
		return this.sourceApplications.get(0);
	}

	/**
	 * set a new first source application
	 *
	 * @param application the new first source application
	 */
	public void setFirstSourceApplication(final String application) {
		this.applicationLock.writeLock().lock(); // needs lock for sync mode
		try {
			this.setFirstSourceApplicationUnSynced(application);
		} finally {
			this.applicationLock.writeLock().unlock();
		}
	}

	/**
	 * set a new first source application
	 *
	 * @param application the new first source application
	 */
	public void setFirstSourceApplicationUnSynced(final String application) {
		if (this.sourceApplications == null) {
			this.sourceApplications = new ArrayList<String>(1);
		}
		// This keeps exactly one entry. A one-element list is overwritten in place; any other size
		// is cleared first. Example: ["a", "b"] set to "x" becomes ["x"]. Null becomes "Default
		// Application", not "<all-applications>".
		if (this.sourceApplications.size() == 1) {
			if (application == null) {
				this.sourceApplications.set(0, "Default Application");
			} else {
				this.sourceApplications.set(0, application);
			}
		} else {
			this.sourceApplications.clear();
			if (application == null) {
				this.sourceApplications.add("Default Application");
			} else {
				this.sourceApplications.add(application);
			}
		}
		assert this.sourceApplications.size() == 1 : "source applications size != 1";
	}

	/**
	 * set a new first source group id
	 *
	 * @param id the new first source group id
	 */
	public void setFirstSourceGroupId(final AgentGroupReference id) {
		this.groupLock.writeLock().lock(); // needs lock for sync mode
		try {
			this.setFirstSourceGroupIdUnSynced(id);
		} finally {
			this.groupLock.writeLock().unlock();
		}
	}

	/**
	 * set a new first source group id
	 *
	 * @param id the new first source group id
	 */
	public void setFirstSourceGroupIdUnSynced(final AgentGroupReference id) {
		if (this.sourceGroupIds == null) {
			this.sourceGroupIds = new ArrayList<AgentGroupReference>(1);
		}
		// This follows the same single-entry rule as for applications, but null is stored as it
		// is.
		if (this.sourceGroupIds.size() == 1) {
			this.sourceGroupIds.set(0, id);
		} else {
			this.sourceGroupIds.clear();
			this.sourceGroupIds.add(id);
		}
		assert this.sourceGroupIds.size() == 1 : "source groups size != 1";
	}

	/**
	 * get a set of all source group ids. The returned <code>Collection</code>
	 * is a copy of the internal <code>Collection</code>.
	 * <p>
	 * Note: The returned <code>Collection</code> may still contain old agent
	 * group ids.
	 * <p>
	 *
	 * @return the source group ids
	 */
	public Set<AgentGroupReference> getSourceGroupReferences() {
		this.groupLock.readLock().lock(); // needs lock for sync mode
		try {
			// Copying into a HashSet drops order and duplicates, so the first entry cannot be
			// recovered from the result.
			return this.sourceGroupIds == null ? null : new HashSet<AgentGroupReference>(this.sourceGroupIds);
		} finally {
			this.groupLock.readLock().unlock();
		}
	}

	/**
	 * set source group ids for this measure
	 *
	 * @param groupIds the source group ids for this measure
	 */
	public void setSourceGroupIds(final Collection<AgentGroupReference> groupIds) {
		this.groupLock.writeLock().lock(); // needs lock for sync mode
		try {
			// This replaces the list rather than merging. Null and duplicate ids are dropped and
			// input order is kept, so the first element becomes the primary. An empty collection
			// leaves the list empty, and getFirstSourceGroupIdUnSynced then has no element to
			// return.
			this.sourceGroupIds.clear();
			for (AgentGroupReference id : groupIds) {
				if (id != null && !this.sourceGroupIds.contains(id)) {
					this.sourceGroupIds.add(id);
				}
			}
		} finally {
			this.groupLock.writeLock().unlock();
		}
	}

	/**
	 * get a set of all source applications. The returned <code>Collection</code>
	 * is a copy of the internal <code>Collection</code>.
	 * <p>
	 * Note: The returned <code>Collection</code> may still contain old agent
	 * application settings.
	 * <p>
	 *
	 * @return the source applications
	 */
	public Set<String> getSourceApplications() {
		this.applicationLock.readLock().lock(); // needs lock for sync mode
		try {
			// A HashSet copy likewise loses which application is first.
			return this.sourceApplications == null ? null : new HashSet<String>(this.sourceApplications);
		} finally {
			this.applicationLock.readLock().unlock();
		}
	}

	/**
	 * set source applications for this measure
	 *
	 * @param applications the source applications for this measure
	 */
	public void setSourceApplications(final Set<String> applications) {
		this.applicationLock.writeLock().lock(); // needs lock for sync mode
		try {
			// As for groups, an empty set empties the list. The set's iteration order decides
			// which application becomes first.
			this.sourceApplications.clear();
			for (String application : applications) {
				if (application != null && !this.sourceApplications.contains(application)) {
					this.sourceApplications.add(application);
				}
			}
		} finally {
			this.applicationLock.writeLock().unlock();
		}
	}

	/**
	 * test if one of the given group ids or deprecated agent ids is contained in the list of source group ids
	 *
	 * @param referenceA the first source agent reference to check, must not be <code>null</code>
	 * @return <code>true</code> if one of the given .. was found, otherwise <code>false</code>
	 */
	public boolean containsSourceGroupReferences(final AgentGroupReference referenceA) {
		return this.containsSourceGroupReferences(referenceA, null);
	}

	/**
	 * test if one of the given group ids or deprecated agent ids is contained in the list of source group ids
	 *
	 * @param referenceA the first source agent reference to check, must not be <code>null</code>
	 * @param referenceB the second source agent reference to check, may be <code>null</code>
	 * @return <code>true</code> if one of the given .. was found, otherwise <code>false</code>
	 */
	public boolean containsSourceGroupReferences(final AgentGroupReference referenceA,
			final AgentGroupReference referenceB) {
		try {
			// The list is read without taking groupLock. Any exception, such as one from a null
			// list, gives false. The single-entry branch gives the same result as the loop, and
			// null entries never match.
			final int len = this.sourceGroupIds.size();
			if (len == 1) {
				final AgentGroupReference single = this.sourceGroupIds.get(0);
				if (single == null) {
					return false;
				} else if (referenceA != null && single.equals(referenceA) || referenceB != null
						&& single.equals(referenceB)) {
					return true;
				} else {
					return false;
				}
			} else {
				for (int i = 0; i < len; i++) {
					AgentGroupReference sourceGroup = this.sourceGroupIds.get(i);
					if (sourceGroup == null) {
						continue;
					} else if (referenceA != null && sourceGroup.equals(referenceA) || referenceB != null
							&& sourceGroup.equals(referenceB)) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception ignore) {
			return false;
		}
	}

	/**
	 * test if the given application is contained in the list of source applications
	 *
	 * @param applicationA the first source application to check, must not be <code>null</code>
	 * @return <code>true</code> if one of the given .. was found, otherwise <code>false</code>
	 */
	public boolean containsSourceApplications(final String applicationA) {
		return this.containsSourceApplications(applicationA, null);
	}

	/**
	 * test if one of the given applications is contained in the list of source applications
	 *
	 * @param applicationA the first source application to check, must not be <code>null</code>
	 * @param applicationB the second source application to check, may be <code>null</code>
	 * @return <code>true</code> if one of the given .. was found, otherwise <code>false</code>
	 */
	public boolean containsSourceApplications(final String applicationA, final String applicationB) {
		try {
			// An entry matches when it equals applicationA or applicationB. A null argument
			// matches nothing, so two nulls give false.
			final int len = this.sourceApplications.size();
			if (len == 1) {
				final String single = this.sourceApplications.get(0);
				if (single == null) {
					return false;
				} else if ((applicationA == null || !single.equals(applicationA))
						&& (applicationB == null || !single.equals(applicationB))) {
					return false;
				} else {
					return true;
				}
			} else {
				for (int i = 0; i < len; i++) {
					String sourceGroup = this.sourceApplications.get(i);
					if (sourceGroup == null) {
						continue;
					} else if ((applicationA == null || !sourceGroup.equals(applicationA))
							&& (applicationB == null || !sourceGroup.equals(applicationB))) {
						continue;
					} else {
						return true;
					}
				}
				return false;
			}
		} catch (Exception ignore) {
			return false;
		}
	}

	@Override
	public String getMementoTypeId() {
		return "measure";
	}

	@Override
	public void restoreState(final MementoInterface memento, final StatefulObjectCacheInterface cache) throws
			IllegalArgumentException {
		// restore configuration
		final String oldAgentId = memento.getString(CoreMeasure.agentIdKey, "");
		// The agent and host ids are used only by the pre-3 migration below; saveState does not
		// write them.
		final String oldHostId = memento.getString(CoreMeasure.hostIdKey, "");
		this.applicationAggregated = memento.getBoolean(CoreMeasure.applicationAggregatedKey, false);
		// These defaults apply only when a key is absent, and they differ from the field
		// initialisers. aggregated and calculatePercentiles restore as true, although a new
		// instance starts with both false.
		this.aggregated = memento.getBoolean(CoreMeasure.aggregatedKey, true);
		this.calculatePercentiles = memento.getBoolean(CoreMeasure.calculatePercentilesKey, true);
		this.calculateBaselines = memento.getBoolean(CoreMeasure.calculateBaselineKey, false);
		this.chartable = memento.getBoolean(CoreMeasure.chartableKey, true);

		// The cache may hold no AgentGroupProvider; findAgentGroup then returns ALL_AGENT_GROUPS
		// for every id. saveState never writes the group id key at the top level, so for its own
		// mementos the primary comes from the current first group's key.
		AgentGroupProvider groupProvider = cache.getAttribute(AgentGroupProvider.class);

		// restore primary
		final AgentGroupReference idA =
				this.findAgentGroup(groupProvider, memento.getString(CoreMeasure.sourceGroupIdKey,
						this.getFirstSourceGroupId().getKeyId()));
		if (idA != null) {
			// if null would be unchanged!
			this.setFirstSourceGroupId(idA);
		}

		// if there is groups rebuild list - replace primary - otherwise single group agent is configured intentionally
		MementoInterface[] sourceGroupMementos = memento.getChildren(CoreMeasure.sourceGroupKey);
		// A memento from saveState has no group children when the only group is ALL_AGENT_GROUPS,
		// because those entries are skipped on save. In that case the primary set above is kept.
		// Otherwise the list is rebuilt in memento order and duplicates are dropped. Unknown ids
		// resolve to ALL_AGENT_GROUPS, so several unknown ids collapse into one entry.
		if (sourceGroupMementos != null && sourceGroupMementos.length > 0) {
			this.groupLock.writeLock().lock(); // needs lock for sync mode
			try {
				this.sourceGroupIds.clear();
				for (MementoInterface sourceGroupMemento : sourceGroupMementos) {
					final String id = sourceGroupMemento.getString(CoreMeasure.sourceGroupIdKey, null);
					if (id != null) {
						AgentGroupReference referenceB = this.findAgentGroup(groupProvider, id);
						if (referenceB != null && !this.sourceGroupIds.contains(referenceB)) {
							this.sourceGroupIds.add(referenceB);
						}
					}
				}
			} finally {
				this.groupLock.writeLock().unlock();
			}
		}

		// if there is applications rebuild list - replace primary - otherwise default application is configured intentionally
		MementoInterface[] applicationMementos = memento.getChildren(CoreMeasure.sourceApplicationKey);
		// "<all-applications>" is never saved, so a memento without application children leaves
		// the list unchanged. For a new instance that list is ["<all-applications>"].
		if (applicationMementos != null && applicationMementos.length > 0) {
			this.applicationLock.writeLock().lock(); // needs lock for sync mode
			try {
				this.sourceApplications.clear();
				for (MementoInterface applicationMemento : applicationMementos) {
					final String id = applicationMemento.getAttributes().get(CoreMeasure.sourceApplicationIdKey);
					if (id != null && !this.sourceApplications.contains(id)) {
						this.sourceApplications.add(id);
					}
				}
			} finally {
				this.applicationLock.writeLock().unlock();
			}
		}

		// if older than version 3.x - restore matching
		if (groupProvider != null && memento.getVersion() != null && memento.getVersion().getMajor() < 3) {
			// restore primary or fallback
			this.restoreMatchingAgentGroup(cache.getAttribute(AgentGroupProvider.class), oldAgentId, oldHostId);
		}

		// don't allow to be null
		try {
			this.groupLock.writeLock().lock();
			// Only an empty list is replaced. setFirstSourceGroupId(null) then stores one null
			// entry, so the size becomes 1. ReentrantReadWriteLock lets this thread take the write
			// lock again inside setFirstSourceGroupId.
			if (this.sourceGroupIds == null || this.sourceGroupIds.size() == 0) {
				this.setFirstSourceGroupId(null);
			}
		} finally {
			this.groupLock.writeLock().unlock();
		}

		// The config type is chosen by getMeasureType. The measuretype entry written by saveState
		// is not read back, so the type comes from getInitialMeasureType or an earlier
		// setMeasureType.
		this.setConfig(this.restoreMeasureConfig(memento, cache));

		this.setErrorDetectType(memento.getEnum(CoreMeasure.errorTypeKey, ErrorTransactionType.none));
	}

	/**
	 * finds an agent group reference based on the global agent group provider - if none found
	 * returns <code>{@link ClientServerConstants#ALL_AGENT_GROUPS}</code> as default - this method
	 * never returns <code>null</code>!
	 *
	 * @param groupProvider the agent group provider
	 * @param id the group id
	 * @return the agent group reference - never <code>null</code>!
	 */
	private AgentGroupReference findAgentGroup(final AgentGroupProvider groupProvider, final String id) {
		// Every fallback yields ALL_AGENT_GROUPS: no provider, the all-groups key itself, an
		// unknown id, or a reference whose data object is null. id must be non-null whenever a
		// provider is given.
		if (groupProvider == null) {
			return ClientServerConstants.ALL_AGENT_GROUPS;
		} else {
			if (id.equals(ClientServerConstants.ALL_AGENT_GROUPS.getKeyId())) {
				return ClientServerConstants.ALL_AGENT_GROUPS;
			} else {
				AgentGroupReference groupReference = groupProvider.getAgentGroup(id);
				if (groupReference == null) {
					return ClientServerConstants.ALL_AGENT_GROUPS;
				} else {
					if (groupReference.getDataObjectReadOnly() == null) {
						return ClientServerConstants.ALL_AGENT_GROUPS;
					} else {
						return groupReference;
					}
				}
			}
		}
	}

	/**
	 * used exclusively for versions prior to 3.0.x
	 * tries to restore agent group references based on old agent and host ids
	 *
	 * @param groupProvider the group provider to search in
	 * @param oldAgentId the agent id previously used
	 * @param oldHostId the host id prev. used
	 */
	private void restoreMatchingAgentGroup(final AgentGroupProvider groupProvider, final String oldAgentId,
			final String oldHostId) {
		// The match replaces whatever first group was restored above, and a null result is stored
		// as the single entry. The info message is logged only when at least one old id is
		// non-empty. groupProvider must not be null here, unlike in findAgentGroup.
		AgentGroupReference group = groupProvider.getMatchingAgentGroup(oldAgentId, oldHostId);
		if (group == null && (oldAgentId != null && oldAgentId.length() > 0 || oldHostId != null
				&& oldHostId.length() > 0) && CoreMeasure.logger.isLoggable(Level.INFO)) {
			CoreMeasure.logger.info("no agent group found for measure - using defaults.");
		}
		this.setFirstSourceGroupId(group);
	}

	/**
	 * restore measure type specific configuration
	 *
	 * @param memento saved data containing measure type specific configuration
	 * @param cache state cache containing restored configuration
	 *
	 * @return the specific measure configuration or <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	protected T restoreMeasureConfig(final MementoInterface memento, final StatefulObjectCacheInterface cache) throws
			IllegalArgumentException {
		MeasureType measType = this.getMeasureType();
		if (measType == null) {
			if (CoreMeasure.logger.isLoggable(Level.WARNING)) {
				CoreMeasure.logger.log(Level.WARNING,
						"Measures " + this.toString() + " does not deliver a valid MeasureType.");
			}
			return null;
		}
		// Each type reads its configuration from a differently named child. A missing child or an
		// unlisted type yields a null config.
		switch (measType) {
			case JmxMeasure:
				MementoInterface measureConfigurationMementoA = memento.getChild("mbean");
				if (measureConfigurationMementoA == null) {
					return null;
				}
				else
				{
					return (T) cache.restoreObjectState(measureConfigurationMementoA, new JmxMeasureConfig());
				}
			case PerfMonMeasure:
				MementoInterface measureConfigurationMementoB = memento.getChild("perfmonperformancecounter");
				if (measureConfigurationMementoB == null) {
					return null;
				}
				else {
					return (T) cache.restoreObjectState(measureConfigurationMementoB, new PerfMonMeasureConfig());
				}
			case PmiMeasure:
				MementoInterface measureConfigurationMementoC = memento.getChild("pmimodule");
				if (measureConfigurationMementoC == null) {
					return null;
				}
				else {
					return (T) cache.restoreObjectState(measureConfigurationMementoC, new PmiMeasureConfig());
				}
			case MonitorMeasure:
				MementoInterface measureConfigurationMementoD = memento.getChild("configuration");
				if (measureConfigurationMementoD == null) {
					return null;
				}
				else {
					return (T) cache.restoreObjectState(measureConfigurationMementoD, new MonitorMeasureConfig());
				}
			case ProcessPerformanceMeasure:
				MementoInterface measureConfigurationMementoE = memento.getChild(ProcessPerformanceMeasureConfig.class
						.getName());
				if (measureConfigurationMementoE == null) {
					return null;
				}
				else {
					return (T) cache.restoreObjectState(measureConfigurationMementoE, new ProcessPerformanceMeasureConfig());
				}
			default:
				// unknown type
				return null;
		}
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
		// save configuration
		memento.putBoolean(CoreMeasure.applicationAggregatedKey, this.applicationAggregated);
		memento.putBoolean(CoreMeasure.aggregatedKey, this.aggregated);
		memento.putBoolean(CoreMeasure.calculatePercentilesKey, this.calculatePercentiles);
		memento.putBoolean(CoreMeasure.calculateBaselineKey, this.calculateBaselines);
		memento.putBoolean(CoreMeasure.chartableKey, this.chartable);
		this.groupLock.readLock().lock(); // needs lock for sync mode
		try {
			// ALL_AGENT_GROUPS and null entries are not written; restoreState relies on the
			// missing children to keep its default.
			if (this.sourceGroupIds != null && this.sourceGroupIds.size() > 0) {
				for (AgentGroupReference id : this.sourceGroupIds) {
					if (id != null && !ClientServerConstants.ALL_AGENT_GROUPS.equals(id)) {
						GenericMemento child = new GenericMemento(CoreMeasure.sourceGroupKey);
						child.putString(CoreMeasure.sourceGroupIdKey, id.getKeyId());
						memento.addChild(child);
					}
				}
			}
		} finally {
			this.groupLock.readLock().unlock();
		}
		this.applicationLock.readLock().lock(); // needs lock for sync mode
		try {
			if (this.sourceApplications != null && this.sourceApplications.size() > 0) {
				for (String application : this.sourceApplications) {
					// "<all-applications>" is left out for the same reason.
					if (application != null && !application.equals("<all-applications>")) {
						GenericMemento child = new GenericMemento(CoreMeasure.sourceApplicationKey);
						child.putString(CoreMeasure.sourceApplicationIdKey, application);
						memento.addChild(child);
					}
				}
			}
		} finally {
			this.applicationLock.readLock().unlock();
		}

		// The type is written under the lowercase key only, and restoreState does not consult it.
		memento.putEnum(CoreMeasure.MEASURE_TYPE, this.getMeasureType());

		if (this.config != null) {
			// Only a non-null config is saved. For a measure without one, restoreMeasureConfig
			// finds no child and returns null.
			cache.addMementoChild(memento, this.config);
		}
		memento.putEnum(CoreMeasure.errorTypeKey, this.getErrorType());
	}

	/**
	 * Gets whether the measure can be visualized by a chart viewer.
	 *
	 * @return <code>true</code> if this measure is available by the chart
	 *         viewer
	 */
	public boolean isChartable() {
		return this.chartable;
	}

	/**
	 * Sets whether the measure is visualized in a chart viewer.
	 *
	 * @param chartable
	 *            Set <code>true</code> if the measure can be visualized by a
	 *            chart viewer or visualize the measure in a chart viewer.
	 */
	public void setChartable(final boolean chartable) {
		this.chartable = chartable;
	}

	/**
	 * set the MeasureType of this instance
	 *
	 * @param measureType the new Measure Type
	 */
	public void setMeasureType(final MeasureType measureType) {
		this.measureType = measureType;
	}

	/**
	 * returns if the measure id intended for error detection
	 *
	 * @return <code>true</code> when the measure is intended for ErrorDetection
	 */
	public boolean isErrorDetectMeasure() {
		// Both null and none count as not intended for error detection.
		return this.errorDetectType != null && this.errorDetectType != ErrorTransactionType.none;
	}

	/**
	 * get the error type the measure is intended for
	 *
	 * @return the error type ErrorTransactionType
	 */
	public ErrorTransactionType getErrorType() {
		return this.errorDetectType;
	}

	/**
	 * set the error detect type for this measure
	 *
	 * @param aErrorDetectType the new error type
	 */
	public void setErrorDetectType(final ErrorTransactionType aErrorDetectType) {
		this.errorDetectType = aErrorDetectType;
	}

	@Override
	public Copyable deepCopy() throws ObjectCopyException {
		return this.clone();
	}

	@Override
	public Copyable shallowCopy() throws ObjectCopyException {
		// This always throws; deepCopy is the only copy that works.
		throw new ObjectCopyException(new UnsupportedOperationException(),
				"shallow copy not supported for core measures");
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public CoreMeasure<T> clone() {
		try {
			// super.clone copies field references. The config and both lists are copied below so
			// the clone can change them without touching this measure.
			CoreMeasure<T> clone = (CoreMeasure<T>) super.clone();

			if (this.config != null) {
				clone.config = (T) this.config.clone();
			}

			this.groupLock.readLock().lock(); // needs lock for sync mode
			try {
				if (this.sourceGroupIds != null) {
					clone.sourceGroupIds = new ArrayList<AgentGroupReference>(this.sourceGroupIds);
				}
			} finally {
				this.groupLock.readLock().unlock();
			}

			this.applicationLock.readLock().lock(); // needs lock for sync mode
			try {
				if (this.sourceApplications != null) {
					clone.sourceApplications = new ArrayList<String>(this.sourceApplications);
				}
			} finally {
				this.applicationLock.readLock().unlock();
			}

			return clone;
		} catch (CloneNotSupportedException e) {
			// should not happen
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * Is this measure like aggregate over all agent groups?
	 * @return true when like aggregation over groups has same results like aggregate over all groups
	 */
	public boolean isAggregateGroups()
	{
		return false;
	}


	/**
	 * Additional key to differentiate the measures.
	 * @return for normal measure null
	 */
	public Object getAdditionalMeasureKey()
	{
		return null;
	}

}
