/*
 * Filters execution path metadata by business transaction patterns, including conditions on the
 * values of split measures. The static matches does the core test: it groups transaction data by
 * transaction key and group measure key, then checks each pattern against that grouping.
 * setPatterns keeps three source flags that decide which data matchesRootPath and
 * matchesUplinkPath read. Patterns are persisted as memento children. getExecPathFilter converts
 * the criterion into a TransactionFilterCriterion with the same patterns.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class TransactionMetaInfoFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	public static final Logger log = Logger.getLogger(TransactionMetaInfoFilterCriterion.class.getName());

	public static final String PROPERTY_FILTER_RECORDS = "records";

	static {
		// Runs once when the class is initialized, registering a visit index matcher factory and
		// the translator for external "bt" filter strings.
		VisitIndexMatcherImpl.register(new BusinessTransactionVisitMetaIndexFilterMatcherFactory());
		FilterTranslatorIndex.registerExternalFilterHandler("bt", new TransactionMetaInfoFilterTranslator());
	}

	private static final String TYPE_ID = "btm";

	@Override
	public ExternalFilterStringTranslation<TransactionMetaInfoFilterCriterion, TransactionMetaInfoFilterTranslator> createExternalFilterStringTranslation() {
		return new ExternalFilterStringTranslation<>(new TransactionMetaInfoFilterTranslator(), this);
	}

	private final Set<TransactionPattern> patterns = new HashSet<TransactionPattern>();

	@IgnoredBySerializers("ANY")
	private boolean hasEndUserPatterns;

	@IgnoredBySerializers("ANY")
	private boolean hasVisitPatterns;

	@IgnoredBySerializers("ANY")
	private boolean hasServerPatterns;

	/**
	 * Passes the unmodifiable view of this set; TransactionFilterCriterion.setPatterns copies its
	 * contents into its own set.
	 */
	@Override
	public ExecPathFilterCriterion getExecPathFilter() {
		TransactionFilterCriterion tfc = new TransactionFilterCriterion();
		tfc.setPatterns(this.getPatterns());
		return tfc;
	}

	@Override
	public Version getRequiredSessionVersion() {
		return new Version(1, 16, 0, 0);
	}

	private boolean matchesRootPath(ExecPathMetaInfo epi, SessionBasedPurePathMetadataDataProvider sbppdp)
		throws SerializationException {
		// Each source is consulted only if some pattern's context asks for it, and the first
		// source that matches returns true.
		if (hasEndUserPatterns) {
			if (matchesTransactionData(epi.getBusinessTransactions())) {
				return true;
			}
		}

		// A negative visit id, or a visit id with no metadata index, means the visit data is
		// skipped.
		if (hasVisitPatterns && epi.getVisitId() >= 0L) {
			VisitMetadataProvider vindex = epi.getVisitMetaIndex();
			if (vindex != null && matchesTransactionData(vindex.getVisitBusinessTransactionData())) {
				return true;
			}
		}

		if (hasServerPatterns) {
			// Downlink data is read from the provider only when the path has linked paths.
			if (!epi.getLinkedPaths().isEmpty()) {
				if (matchesTransactionData(sbppdp.readDownlinkBusinessTransactionData(epi))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchesUplinkPath(ExecPathMetaInfo epi, SessionBasedPurePathMetadataDataProvider sbppdp)
		throws SerializationException {
		if (hasServerPatterns) {
			if (matchesTransactionData(epi.getBusinessTransactions())) {
				return true;
			}
		}
		// Without an uplink, end-user and visit patterns cannot match a non-root path.
		if (epi.hasUplink()) {
			if (hasEndUserPatterns) {
				if (matchesTransactionData(sbppdp.readUplinkBusinessTransactionData(epi))) {
					return true;
				}
			}
			if (hasVisitPatterns) {
				if (matchesTransactionData(sbppdp.readUplinkBusinessTransactionDataFromVisits(epi))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean matches(ExecPathMetaInfo epi, SessionBasedPurePathMetadataDataProvider sbppdp)
		throws SerializationException {
		// No patterns means no match, checked before any data is read.
		if (this.patterns.isEmpty()) {
			return false;
		}
		if (epi.isEndUserPath() || epi.isRiaPath()) {
			return this.matchesRootPath(epi, sbppdp);
		}
		return this.matchesUplinkPath(epi, sbppdp);
	}

	public boolean matches(VisitInterface vi) {
		return matches(vi.getBusinessTransactionData(), this.patterns);
	}

	/**
	 * Visit data is checked before session data. When the visit data cannot be read, only the
	 * session data is checked.
	 */
	public boolean matches(VisitMetadataProvider visitMetaIndex, Collection<BusinessTransactionData> sessionTransactionData) {
		// Unlike the same method in TransactionFilterCriterion, a failed visit read is not logged
		// here.
		try {
			if (matches(visitMetaIndex.getVisitBusinessTransactionData(), this.patterns)) {
				return true;
			}
		} catch (SerializationException e) {
			// the session data below still decides
		}
		return matches(sessionTransactionData, this.patterns);
	}

	private boolean matchesTransactionData(Collection<BusinessTransactionData> transactions) {
		return matches(transactions, this.patterns);
	}

	/**
	 * Shared with TransactionFilterCriterion. A null collection, or one with no keyed entries,
	 * gives false. Otherwise the result is true when any pattern matches.
	 */
	protected static boolean matches(Collection<BusinessTransactionData> transactions, Set<TransactionPattern> patterns) {
		if (transactions == null) {
			return false;
		}

		// Maps each transaction key id to its group measure key ids, and each measure key id to
		// the splitting values seen for it.
		Map<String, Map<String, List<String>>> splittingsByTransaction = new HashMap<>(transactions.size());
		for (BusinessTransactionData btd : transactions) {
			TransactionConfigInstance tci = btd.getTransactionConfigInstance();

			TransactionConfigInterface tc = tci.getTransactionConfig();
			String tcKeyId = tci.getKeyId();
			// Entries with no key id are skipped, so they can never match a pattern.
			if (tcKeyId == null) {
				continue;
			}

			Map<String, List<String>> tid = splittingsByTransaction.get(tcKeyId);
			if (tid == null) {
				tid = new LinkedHashMap<String, List<String>>();
				splittingsByTransaction.put(tcKeyId, tid);
			}
			// The s-th splitting value is filed under the s-th group data config's measure key,
			// and values beyond the number of group configs are dropped. For example, with group
			// keys m1 and m2 and splittings [x, y, z], this gives m1:[x] and m2:[y], and z is
			// lost. A second entry with the same transaction key and [u] extends m1 to [x, u].
			String[] splittings = btd.getSplittings();
			// collect the splitting values per group measure key of the transaction
			if (splittings != null) {
				List<TransactionDataConfigInterface> tdis = tc.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group);
				for (int s = 0; s < splittings.length; ++s) {
					if (tdis.size() > s) {
						String groupKeyId = tdis.get(s).getMeasureReference().getKeyId();
						List<String> splittingValues = tid.get(groupKeyId);
						if (splittingValues == null) {
							splittingValues = new ArrayList<String>();
							tid.put(groupKeyId, splittingValues);
						}
						splittingValues.add(splittings[s]);
					}
				}
			}
		}

		if (splittingsByTransaction.size() == 0) {
			return false;
		}

		// Patterns are looked up by transaction name against the key ids collected above.
		for (TransactionPattern pattern : patterns) {
			String key = pattern.getTransactionName();
			boolean exists = splittingsByTransaction.containsKey(key);
			Map<String, List<String>> matching = splittingsByTransaction.get(key);
			if (exists && matching == null) {
				return true;
			}

			if (exists) {
				// Legacy patterns see only the value lists, with their measure keys dropped. A
				// non-legacy pattern without split patterns matches on the transaction alone;
				// otherwise it is tested against the full map of measure key to values.
				if (pattern.isLegacyMode()) {
					if (pattern.matchesSplitPatternsLegacy(matching.values())) {
						return true;
					}
				} else {
					if (!pattern.hasPatterns()) {
						return true;
					}
					if (pattern.matchesSplitPatternsMulti(matching)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// Parameter

	public final void setPatterns(Set<TransactionPattern> patterns) {
		// The previous contents are copied so that the change event can report the old set.
		final HashSet<TransactionPattern> oldRecords = new HashSet<TransactionPattern>(this.patterns);
		this.patterns.clear();
		this.patterns.addAll(patterns);

		this.updateFlags();

		this.firePropertyChange(PROPERTY_FILTER_RECORDS, oldRecords, patterns);
	}

	/**
	 * Contexts not listed in the switch set no flag. Such a pattern is never consulted by
	 * matches(ExecPathMetaInfo, ...), though the visit-based overloads still test it.
	 */
	private void updateFlags() {
		this.hasEndUserPatterns = false;
		this.hasVisitPatterns = false;
		this.hasServerPatterns = false;
		for (TransactionPattern pattern : this.patterns) {
			final ServiceContext ctxt = pattern.getContext();
			// a pattern without context applies to all sources
			if (ctxt == null) {
				this.hasEndUserPatterns = true;
				this.hasVisitPatterns = true;
				this.hasServerPatterns = true;
				break;
			} else {

				switch (ctxt) {
				case BROWSER:
				case END_USER:
					this.hasEndUserPatterns = true;
					break;
				case VISIT:
					this.hasVisitPatterns = true;
					break;
				case SERVER:
					this.hasServerPatterns = true;
					break;
				}
			}
		}
	}

	public final Set<TransactionPattern> getPatterns() {
		return Collections.unmodifiableSet(this.patterns);
	}

	// AbstractStatefulObject

	@Override
	public boolean changesState(PropertyChangeEvent ev) {
		final String propName = ev.getPropertyName();
		if (PROPERTY_FILTER_RECORDS.equals(propName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent ev) {
		return this.changesState(ev);
	}

	// Copying

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new TransactionMetaInfoFilterCriterion();
	}

	/**
	 * With one pattern, the summary depends on its split patterns. If the first split has an empty
	 * measure name, a one-splitting text is used; a single split shows its measure name and text,
	 * and an empty text is replaced by a placeholder message. Several splits show the first
	 * measure name and the count. "First" follows the iteration order of getSplitPatterns.
	 */
	@Override
	public String getSummary() {
		if (this.isActive()) {
			int size = this.patterns.size();
			if (size == 1) {
				TransactionPattern pattern = this.patterns.iterator().next();
				String name = Localizer.getLocalizedBusinessTransactionName(pattern.getTransactionName());
				Collection<TransactionSplitPattern> splittings = pattern.getSplitPatterns();
				if (!splittings.isEmpty()) {
					TransactionSplitPattern firstSplitting = splittings.iterator().next();
					int number = splittings.size();
					if ("".equals(firstSplitting.getMeasureName())) {
						return TextUtils
							.merge(
								Messages.TransactionMetaInfoFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_ONE_SPLITTING,
								new Object[] { name, firstSplitting.getTextPattern() });
					}
					if (number == 1) {
						String splittingTextPattern = firstSplitting.getTextPattern();
						if (splittingTextPattern != null && splittingTextPattern.isEmpty()) {
							splittingTextPattern = Messages.TransactionPattern_emptyStringPattern;
						}
						return TextUtils
							.merge(
								Messages.TransactionMetaInfoFilterCriterion_TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME_AND_ONE_SPLITTING,
								new Object[] { name, firstSplitting.getMeasureName(), splittingTextPattern });
					}
					return TextUtils
						.merge(
							Messages.TransactionMetaInfoFilterCriterion_TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME_AND_MULTIPLE_SPLITTINGS,
							new Object[] { name, firstSplitting.getMeasureName(), number });
				} else {
					return TextUtils.merge(Messages.TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME,
							new Object[] { name });
				}
			}
			return TextUtils.merge(Messages.TransactionFilterCriterion_SUMMARY_NUMBER_OF_BUSINESS_TRANSACTIONS, new Object[] { size });
		}
		return "";
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return this.patterns.size() > 0;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	/**
	 * Builds one pattern per memento child, then goes through setPatterns so the flags are
	 * recomputed and the change event fires.
	 */
	protected void restoreConfiguration(MementoInterface criterion, StatefulObjectCacheInterface cache) {
		Set<TransactionPattern> patterns = new HashSet<>();
		for (MementoInterface child : criterion.getChildren()) {
			patterns.add(new TransactionPattern(child));
		}
		this.setPatterns(patterns);
	}

	/**
	 * Each pattern is written as its own child memento, which is the form restoreConfiguration
	 * reads back.
	 */
	protected void saveConfiguration(MementoInterface criterion, MementoCacheInterface cache) {
		for (TransactionPattern pattern : this.patterns) {
			cache.addMementoChild(criterion, pattern);
		}
	}

	/**
	 * Renames matching patterns in place and returns true if any name changed; no property change
	 * event is fired here.
	 */
	@Override
	public boolean renameBusinessTransaction(String newName, String oldName) {
		boolean oldChanged = false;
		for (final TransactionPattern pattern : this.getPatterns()) {
			final String compareNames = pattern.getTransactionName();
			if (compareNames != null && compareNames.equals(oldName)) {
				pattern.setTransactionName(newName);
				oldChanged = true;
			}
		}
		return oldChanged;
	}

	public static boolean isOfType(AbstractFilterCriterion criterion) {
		return TYPE_ID.equals(criterion.getTypeId());
	}

	/**
	 * Merges as a set union, the same way as TransactionFilterCriterion.merge.
	 */
	@Override
	public boolean merge(AbstractFilterCriterion otherCriterion) {
		if (otherCriterion instanceof TransactionMetaInfoFilterCriterion) {
			final TransactionMetaInfoFilterCriterion other = (TransactionMetaInfoFilterCriterion) otherCriterion;
			final Set<TransactionPattern> newPatterns = new HashSet<>(this.getPatterns());
			newPatterns.addAll(other.getPatterns());
			this.setPatterns(newPatterns);
			return true;
		}
		return super.merge(otherCriterion);
	}

	@Override
	public int getPriority() {
		return 3;
	}
}
