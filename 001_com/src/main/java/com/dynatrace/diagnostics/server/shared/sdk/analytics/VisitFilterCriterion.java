/*
 * Filters execution paths by whether their visit id is in a configured set, and also carries a
 * flag for filtering on visit end time. Initializing the class registers a visit-index matcher
 * factory and the external filter handler for the "vi" prefix. setVisitIdSet replaces the id set
 * and fires a property change, while merge adds ids into the existing set. The ids are saved to
 * and restored from a memento, and mementos older than FORMAT_VERSION_6 use an indexed layout.
 * isActive, matches and getSummary all read the same id set and flag.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter criterion to select visits.
 */
public class VisitFilterCriterion extends ExecPathMetaInfoFilterCriterion {
	/**
	 * Upper bound on the entries read from an indexed legacy memento, whatever size that memento
	 * records.
	 */
	private static final int MAX_VISIT_ID_COUNT = 9999;

	private static final String ID_KEY = "id";

	private static final Version FORMAT_VERSION_6 = new Version(6, 0, 0, 6682);

	private static final String TYPE_ID = "visits";

	private static final String VISIT_ID_SET_KEY = "visitIdSet";
	private static final String VISIT_ID_SET_SIZE_KEY = "visitsIdSetSize";
	private static final String VISIT_ID_KEY = "visitId";
	private static final String USE_END_TIME_KEY = "useEndTimeForTimeframeFilter";
	
	static final String EXTERNAL_FILTER_PREFIX = "vi";
	static final String ID_PARAM_KEY = "id";

	/**
	 * Held directly, not copied: the constructor and setVisitIdSet keep the caller's set, and
	 * merge adds into it.
	 */
	private Set<Long> visitIds = new HashSet<Long>();
	private boolean useEndTimeForTimeframe = false;

	static {
		// Runs once when the class is initialized, so the matcher factory and the translator for
		// external "vi" filter strings are in place before any instance is used.
		VisitIndexMatcherImpl.register(new VisitIdVisitMetaIndexFilterMatcherFactory());
		FilterTranslatorIndex.registerExternalFilterHandler(EXTERNAL_FILTER_PREFIX,
				new VisitFilterTranslator());
	}

	/**
	 * Default constructor that creates an empty list of visits.
	 */
	public VisitFilterCriterion() {
		this(new HashSet<Long>());
	}

	/**
	 * Constructor allowing to pass in the list of visit IDs.
	 * 
	 * @param visitIds list of the visit IDs
	 */
	public VisitFilterCriterion(Set<Long> visitIds) {
		// Stores the given set itself, so later changes by the caller show through; unlike
		// setVisitIdSet, a null here is not rejected.
		this.visitIds = visitIds;
	}

	/**
	 * Set the list of visit IDs for this filter.
	 * 
	 * @param visitIds list of visit IDs
	 */
	public void setVisitIdSet(Set<Long> visitIds) {
		if (visitIds == null) {
			throw new IllegalArgumentException(
					"The list of visit IDs for the visits fileter criterion must not be null!"); //$NON-NLS-1$
		}

		Set<Long> oldVisitIds = this.visitIds;
		this.visitIds = visitIds;

		// Listeners receive the old and new set objects, while changesState and changesSummary
		// return false for any event.
		firePropertyChange(VISIT_ID_SET_KEY, oldVisitIds, visitIds);
	}

	/**
	 * Returns the list of visit IDs. This returned set is unmodifiable!
	 * 
	 * @return an unmodifiable set of visit IDs
	 */
	public Set<Long> getVisitIdSet() {
		// A read-only view of the live set, so later changes to the ids show through it; a caller
		// that needs to modify the ids must copy them first, as the translator does.
		return Collections.unmodifiableSet(this.visitIds);
	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(ExecPathMetaInfo metaInfo,
			SessionBasedPurePathMetadataDataProvider dataProvider) throws SerializationException {

		// With no ids, whatever the end-time flag, the criterion lets every path through.
		if (!isActive() || this.visitIds.isEmpty()) {
			return true;
		}

		// Example: ids {7, 9} accept a path with visit id 9 and reject one with visit id 8.
		return (this.visitIds.contains(metaInfo.getVisitId()));
	}

	/** {@inheritDoc} */
	@Override
	public int getPriority() {
		return 1;
	}

	/** {@inheritDoc} */
	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy gets its own set, so merging into either instance leaves the other's ids
		// unchanged.
		return new VisitFilterCriterion(new HashSet<Long>(this.visitIds));
	}

	/** {@inheritDoc} */
	@Override
	public String getSummary() {
		StringBuilder summary = new StringBuilder();

		int visitCount = this.visitIds.size();
		// Example: three ids with the end-time flag on give the plural text merged with 3, then ",
		// " and the end-time text; no ids and no flag give an empty string.
		if (visitCount == 1) {
			summary.append(Messages.VisitFilterCriterion_ONE_VISIT_SUMMARY_TEXT);
		} else if (visitCount > 0) {
			summary.append(TextUtils.merge(Messages.VisitFilterCriterion_X_VISITS_SUMMARY_TEXT,
					new Object[] { visitCount }));
		}

		if (this.useEndTimeForTimeframe) {
			if (summary.length() > 0) {
				summary.append(", "); //$NON-NLS-1$
			}
			summary.append(Messages.VisitFilterCriterion_SUMMARY_VISIT_END_TIME);
		}
		return summary.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getSummary();
	}

	/** {@inheritDoc} */
	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isActive() {
		// Active when only the end-time flag is set, even with no ids held.
		return !this.visitIds.isEmpty() || this.useEndTimeForTimeframe;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	protected void restoreConfiguration(MementoInterface memento,
			StatefulObjectCacheInterface objectCache) {
		// Mementos written before FORMAT_VERSION_6 store the ids under indexed keys, and newer
		// ones store one child per id.
		if (memento.getVersion().isVersionLess(FORMAT_VERSION_6)) {
			restoreLegacyConfiguration(memento);
		} else {
			restoreCurrentConfiguration(memento);
		}
	}
	
	/**
	 * Reads the recorded size and then the keys built from VISIT_ID_KEY plus an index. A missing
	 * size gives -1, so the loop runs zero times and the set becomes empty. A missing id defaults
	 * to -1. The end-time flag is not read here and keeps its current value.
	 */
	private void restoreLegacyConfiguration(MementoInterface memento) {
		Set<Long> visitIdList = new HashSet<Long>();

		MementoInterface visitIdSet = memento.getChild(VISIT_ID_SET_KEY);
		Integer visitSetSize = visitIdSet.getInteger(VISIT_ID_SET_SIZE_KEY, -1);

		// Caps the loop, so a recorded size of 20000 reads only 9999 keys.
		int numVisits = Math.min(visitSetSize, MAX_VISIT_ID_COUNT);
		for (int idx = 0; idx < numVisits; idx++) {
			Long visitId = visitIdSet.getLong(VISIT_ID_KEY + idx, -1L);

			visitIdList.add(visitId);
		}
		setVisitIdSet(visitIdList);
	}
	
	private void restoreCurrentConfiguration(MementoInterface memento) {
		Set<Long> visitIdList = new HashSet<Long>();
		
		// Every child of the set node is read, whatever its name, taking the id under ID_KEY with
		// -1 as the default; duplicate ids collapse in the set.
		for (MementoInterface visitIdSet : memento.getChild(VISIT_ID_SET_KEY).getChildren()) {
			Long visitId = visitIdSet.getLong(ID_KEY, -1L);
			visitIdList.add(visitId);
		}
		
		this.setVisitIdSet(visitIdList);
		// Defaults to false when the key is absent, and is assigned directly, so no property
		// change is fired for it.
		this.useEndTimeForTimeframe = memento.getBoolean(USE_END_TIME_KEY, false);
	}

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface objectCache) {
		MementoInterface visitIdSet = memento.createChild(VISIT_ID_SET_KEY);

		for (Long visitId : this.visitIds) {
			// Each id gets its own child, all with the same name, and restoreCurrentConfiguration
			// reads them back by iterating the children rather than by key.
			visitIdSet.createChild(VISIT_ID_KEY).putLong(ID_KEY, visitId);
		}

		// Always written, so a restore from this format reads the stored value rather than the
		// default.
		memento.putBoolean(USE_END_TIME_KEY, this.useEndTimeForTimeframe);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExternalFilterStringTranslation<VisitFilterCriterion, VisitFilterTranslator> createExternalFilterStringTranslation() {
		return new ExternalFilterStringTranslation<VisitFilterCriterion, VisitFilterTranslator>(
				new VisitFilterTranslator(), this);
	}

	/**
	 * Returns whether or not the filter is on the end time of a visit.
	 * 
	 * @return true, if the filter is on the visit end time
	 */
	public boolean isUseEndTimeForTimeframeFilter() {
		return this.useEndTimeForTimeframe;
	}

	/**
	 * Sets whether the filter is on the end time of a visit.
	 * 
	 * @param useEndTimeForTimeframe if set to true, the visit end time will be filtered
	 */
	public void useEndTimeForTimeframeFilter(boolean useEndTimeForTimeframe) {
		// Assigns without firing a property change, unlike setVisitIdSet.
		this.useEndTimeForTimeframe = useEndTimeForTimeframe;
	}

	/** {@inheritDoc} */
	@Override
	public boolean merge(AbstractFilterCriterion criterion) {
		// Folds another visit criterion into this one: the flag ends up on if either had it, and
		// the other's ids are added into this instance's own set, so that set must be modifiable.
		// A criterion of any other type returns false and changes nothing.
		if (criterion instanceof VisitFilterCriterion) {
			VisitFilterCriterion other = (VisitFilterCriterion) criterion;
			this.useEndTimeForTimeframe |= other.useEndTimeForTimeframe;
			if (other.visitIds != null) {
				this.visitIds.addAll(other.visitIds);
			}
			return true;
		}

		return false;
	}
	

}
