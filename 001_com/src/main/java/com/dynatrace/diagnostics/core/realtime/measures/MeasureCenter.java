package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.aggregators.AggregatorManager;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.OverruleMaxSplittingsHelper;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterListener;
import com.dynatrace.diagnostics.server.shared.InfrastructureProfileMetricUtils;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.RateOfflineProcessingHandler;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeasureCenter implements MeasureCenterInterface {
	
	private static final Logger logger = Logger.getLogger(MeasureCenter.class.getName());
	
	/**
	 * When false, business transaction dynamics are never checked against splitting limits.
	 */
	private final boolean observerBtSplittingLimits;
	private MeasureVolumeRecordProvider volumeRecordProvider;
	private AvailabilityCenterInterface availabilityCenter;
	private InfrastructureConfigCenter infrastructureConfigCenter;

	/** count all active dynamic subscriptions in order to provide a quick getter to avoid iterating through all subscriptions */
	private AtomicInteger dynamicMeasureCount = new AtomicInteger(0);
	
	/** map of all currently active subscriptions */
	// we basically map an umi to an umi map (a keyset of a map) but that means that we cant retrieve the umi again.
	// therefore we have a type of umi map that maps an umi to itself.
	private final ConcurrentHashMap<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> subscriptions;

	/**
	 * Copy-on-write, so each notification loop iterates a snapshot. Listeners added or removed
	 * during a notification take effect on the next one.
	 */
	private List<MeasureCenterListener> listeners = new CopyOnWriteArrayList<>();
	
	private final MeasureCenterDump  dump;
	/** 
	 * @see {@link MeasureCenterInterface#isObserverBtSplittingLimits()}
	 * @return flag denoting whether this is active
	 */
	@Override
	public boolean isObserverBtSplittingLimits() {
		return observerBtSplittingLimits;
	}
	
	/** default initial capacity for the long-running core ConcurrentHashMap that holds <em>all</em> {config measures -> map of concrete measures} */
	static final int DEFAULT_CONFIG_INITIAL_CAPACITY = 500;
	/** default concurrency level for the long-running core ConcurrentHashMap that holds <em>all</em> {config measures -> map of concrete measures} */
	static final int DEFAULT_CONFIG_CONCURRENCY_LEVEL = 16;
	/** default load factor for the subscription maps */
	static final float DEFAULT_LOAD_FACTOR = 0.75f;
	/** default concurrency level for the relatively short lived and private ConcurrentHashMap per config measure that holds a map of <em>all</em> concrete dynamic measures subscribed for that one config measure */
	static final int DEFAULT_DYNAMIC_CONCURRENCY_LEVEL = 16;
	/** default initial capacity for the relatively short lived and private ConcurrentHashMap per config measure that holds a map of <em>all</em> concrete dynamic measures subscribed for that one config measure */
	static final int DEFAULT_DYNAMIC_INITIAL_CAPACITY = 16;

	private static final String CONFIGS_CONCURRENCY_LEVEL_PROPERTY = "com.dynatrace.diagnostics.measurecenter.configs.override.concurrencylevel";
	private static final String DYNAMICS_CONCURRENCY_LEVEL_PROPERTY = "com.dynatrace.diagnostics.measurecenter.dynamics.override.concurrencylevel";
	private static final String CONFIGS_INITIAL_CAPACITY_PROPERTY = "com.dynatrace.diagnostics.measurecenter.configs.override.initialcapacity";
	private static final String DYNAMICS_INITIAL_CAPACITY_PROPERTY = "com.dynatrace.diagnostics.measurecenter.dynamics.override.initialcapacity";

	/** a variable dubug property to control the concurrency level for the core subscriptions ConcurrentHashMap */
	static final IntegerDebugProperty CONFIGS_CONCURRENCY_LEVEL = DebugFlagUtils.getIntegerProperty(CONFIGS_CONCURRENCY_LEVEL_PROPERTY, DEFAULT_CONFIG_CONCURRENCY_LEVEL);
	/** a variable dubug property to control the concurrency level for the private configuration ConcurrentHashMap that holds the dynamic external measures */
	static final IntegerDebugProperty DYNAMICS_CONCURRENCY_LEVEL = DebugFlagUtils.getIntegerProperty(DYNAMICS_CONCURRENCY_LEVEL_PROPERTY, DEFAULT_DYNAMIC_CONCURRENCY_LEVEL);
	/** a variable dubug property to control the initial capacity for the core subscriptions ConcurrentHashMap */
	static final IntegerDebugProperty CONFIGS_INITIAL_CAPACITY = DebugFlagUtils.getIntegerProperty(CONFIGS_INITIAL_CAPACITY_PROPERTY, DEFAULT_CONFIG_INITIAL_CAPACITY);
	/** a variable dubug property to control the initial capacity for the private configuration ConcurrentHashMap that holds the dynamic external measures */
	static final IntegerDebugProperty DYNAMICS_INITIAL_CAPACITY = DebugFlagUtils.getIntegerProperty(DYNAMICS_INITIAL_CAPACITY_PROPERTY, DEFAULT_DYNAMIC_INITIAL_CAPACITY);
	
	/** debug flag to trigger the creation of parents for dynamic measures in lookup indifferent whether the given measure is unique or concrete */
	private static final String ALWAYS_CREATE_PARENT_PROPERTY = "com.dynatrace.diagnostics.measurecenter.alwayscreateparentfordynamiclookup";
	static final DebugFlag ALWAYS_CREATE_PARENT_FOR_DYNAMIC_LOOKUP = DebugFlagUtils.getBooleanFlag(ALWAYS_CREATE_PARENT_PROPERTY, false);
	
	/**
	 * Constructs a new measure center
	 * @param observerBtSplittingLimits flag denoting whether the maximum splitting count of dynamic measures should be observed 
	 * */
	public MeasureCenter(boolean observerBtSplittingLimits) {
		// The config map settings are read once here. The dynamic map settings are read again for
		// every new config map.
		subscriptions = new ConcurrentHashMap<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>>(CONFIGS_INITIAL_CAPACITY.getValue(), DEFAULT_LOAD_FACTOR, CONFIGS_CONCURRENCY_LEVEL.getValue());
		this.observerBtSplittingLimits = observerBtSplittingLimits;
		dump = new MeasureCenterDump(this);
	}

	/// @see {@link MeasureCenterInterface#getOrSubscribe(UniqueMeasureIdentifierInterface)}
	@Override
	public UniqueMeasureIdentifierInterface getOrSubscribe(UniqueMeasureIdentifierInterface umii) {
		// This returns the stored instance rather than the argument, so callers continue with the
		// canonical umi held in the map.
		UniqueMeasureIdentifierInterface existingUmi = getSubscribedMeasure(umii);
		// if it's already there, return it
		if (existingUmi != null) {
			return existingUmi;
			
		}
		
		// see subscribeInternal()
		UniqueMeasureIdentifierInterface parentUmi = umii.createParent();
		return subscribeInternal(umii, parentUmi); 
	}
	
	/// @see {@link MeasureCenterInterface#subscribeMeasure(UniqueMeasureIdentifierInterface)}
	@Override
	public void subscribeMeasure(UniqueMeasureIdentifierInterface umii) {
		if (umii.getMeasure() == null) {
			// Only logged. The umi is still subscribed without a data object.
			logger.severe("measure reference does not contain a data object: " + umii);
		}
		// we assume that the caller retrieved the umi from the measure center, 
		// so the parent is already there.
		UniqueMeasureIdentifierInterface parentUmii = umii.createParent();
		subscribeInternal(umii, parentUmii);
	}
	
	/// @see {@link MeasureCenterInterface#subscribeDynamicBTResultMeasure(String, UniqueMeasureIdentifierInterface, Integer, BTSplitLimitHandler)}
	@Override
	public boolean subscribeDynamicBTResultMeasure(String systemId, UniqueMeasureIdentifierInterface umi, Integer measureThreshold, BTSplitLimitHandler handler) {
		UniqueMeasureIdentifierInterface checkParent = umi.createParent();
		// The parent receives the dynamic measure's data object. The limit check reads the
		// transaction name through the parent's measure.
		checkParent.getMeasureReference().commitNewDataObjectUntyped(umi.getMeasure());

		// Only a null result means the limit is exceeded. FALSE, meaning not yet subscribed, still
		// lets the subscription proceed.
		if (observerBtSplittingLimits && isDynamicBtMeasureSubscribedAndSubscriptionAllowed(umi, checkParent, measureThreshold, true) == null) {
			handler.handleSplitLimitExceeded(umi.getSystemId(), systemId);
			return false;
		}

		// A fresh parent is created for the subscription itself. subscribeInternal finds the map
		// by equality with the parent key, not by instance.
		UniqueMeasureIdentifierInterface parentUmi = umi.createParent();
		if (subscribeInternal(umi, parentUmi) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Internal method that performs the actual subscription
	 * @param umi measure to subscribe to
	 * @param parentUmi the measure's parent (created for the first time or already existing for sure)
	 * @return the subscribed measure as passed in, null if it wasn't supported
	 */
	private UniqueMeasureIdentifierInterface subscribeInternal(UniqueMeasureIdentifierInterface umi, UniqueMeasureIdentifierInterface parentUmi) {
		if (umi == null || umi.getMeasureReference() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to subscribe null umi/measure");
			}
			return null;
		}
		
		if (umi.getMeasureReference().isDynamic()) {
			// we only support the measure types that are chartable or would be chartable of we could apply an agent type
			if (umi.isTimeSeriesOrChartable()) {
				// we need the parents, so we can links a dynamic to its configuration. they should already be there
				Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicUmis = subscriptions.get(parentUmi);
				// A dynamic measure is only accepted when its config is already subscribed.
				// Otherwise the call returns null and nothing is counted or notified.
				if (dynamicUmis == null) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("Got subscription for dynamic measure with missing parent. Ignoring subscription. Dynamic measure:" + umi + " expected but missing parent:" + parentUmi);
					}
					return null;
				}
				// Re-subscribing an existing dynamic replaces the stored instance but neither
				// counts it again nor notifies listeners. propagateMeasureProperties relies on
				// this to commit changes.
				UniqueMeasureIdentifierInterface old = dynamicUmis.put(umi, umi);
				if (old == null) {
					dynamicMeasureCount.incrementAndGet();
					notifyListenersSubscribed(umi);
				}
				return umi;
			} else {
				// Non-chartable dynamic measures are rejected silently, without a log entry.
				return null;
			}
		}
		
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicUmis = subscriptions.get(umi);
		if (dynamicUmis == null) {
			// dynamic measure configs usually have more than one dynamic measure (one for each db server for example)
			dynamicUmis = new ConcurrentHashMap<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>(DYNAMICS_INITIAL_CAPACITY.getValue(), DEFAULT_LOAD_FACTOR, DYNAMICS_CONCURRENCY_LEVEL.getValue()); 
			dynamicUmis.put(umi, umi); // self reference
			// Another thread may have registered the same config in the meantime. Only the thread
			// whose map wins notifies listeners, so each config is announced once.
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> existingDynamicUmis = subscriptions.putIfAbsent(umi, dynamicUmis);
			if (existingDynamicUmis == null) {
				notifyListenersSubscribed(umi);
			}
		}
		
		// Every config map holds its own key as a self reference, so a size above 1 means at least
		// one dynamic child exists to sync with.
		if (dynamicUmis.size() > 1) {
			// there is at least one other dynamic measure, so we want to sync dynamic measure properties with the static measure
			propagateMeasureProperties(umi, dynamicUmis);
		}
		
		return umi;
	}

	/**
	 * Inspects the splitting count in the performance warehouse for this measure and the current number of subscriptions
	 * @param umi
	 * @param limit the maximum number of splittings
	 * @param logIfExceeded
	 * @return true if the limit is exceeded
	 */
	private boolean isSplittingLimitExceeded(UniqueMeasureIdentifierInterface umi, Integer limit, boolean logIfExceeded) {
		if (umi == null || (umi.getMeasureReference() == null && MeasureType.TransactionMeasure.equals(umi.getMeasureReference().getMeasureType()))) {
			return true;
		}
		String systemId = umi.getSystemId();
		String transactionName = ((TransactionMeasure)umi.getMeasure()).getTransactionName();
		
		Integer overruledLimit = OverruleMaxSplittingsHelper.getOverruledLimit(systemId, transactionName);
		// An overruled limit of -1 means no limit for this business transaction. It takes
		// precedence even over an explicit limit argument.
		if (overruledLimit != null && overruledLimit == -1) {
			// unlimited splittings allowed for this BT
			return false;
		}
		
		int splittingLimit = (overruledLimit == null ? OverruleMaxSplittingsHelper.MAX_SPLITTINGS_PER_BT : overruledLimit);
		// An explicit limit from the caller replaces both the overruled and the default limit.
		if (limit != null) {
			splittingLimit = limit;
		}
		
		// check accumulated splitting count from db
		if (volumeRecordProvider != null) {
			Map<String, Map<String,Integer>> moreVolumeRecords = volumeRecordProvider.getLimitExceededMeasureVolumeRecords();
			Map<String, Integer> systemRecords = null;
			if (moreVolumeRecords != null && (systemRecords = moreVolumeRecords.get(systemId)) != null ) {
				Integer value;
				// The warehouse count must be strictly above the limit, whereas the in-memory
				// count below trips when it reaches the limit.
				if ((value = systemRecords.get(transactionName)) != null && value > splittingLimit) {
					if (logIfExceeded && logger.isLoggable(Level.WARNING)) {
						logger.warning("Maximum allowed splittings in performance warehouse exceeded for measure " + umi.getMeasureReference().getKeyId() 
								+ " of business transaction " + transactionName + " in profile " + systemId + ". Current splitting count: " + value);
					}
					return true;
				}
			}
		}
		
		// check current splitting count
		return isTransactionSplittingLimitExceeded(umi, transactionName, splittingLimit, logIfExceeded);
	}

	/**
	 * inspects the current splitting count for this transaction as seen by the measure center
	 * @param umi to check
	 * @param transactionName
	 * @param limit 
	 * @param logIfExceeded
	 * @return true if the limit is exceeded for the system and transaction name this umi denotes
	 */
	private boolean isTransactionSplittingLimitExceeded(UniqueMeasureIdentifierInterface umi, String transactionName, int limit, boolean logIfExceeded) {
		if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().isDynamic()) {
			return false;
		}
		
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamics = subscriptions.get(umi);
		if (dynamics == null) {
			return false;
		}
		
		// The size includes the config's self reference. With a limit of 10, a config holding 9
		// dynamics already counts as at the limit.
		int splittingCount = dynamics.size();
		if (splittingCount >= limit) {
			if (logIfExceeded && logger.isLoggable(Level.WARNING)) {
				logger.warning("Maximum allowed splittings exceeded for measure " + umi.getMeasureReference().getKeyId() 
						+ " of business transaction " + transactionName + " in profile " + umi.getSystemId() + ". Current splitting count: " + splittingCount);
			}
			return true;
		}
		
		return false;
	}
	
	private void propagateMeasureProperties(UniqueMeasureIdentifierInterface src, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMeasures) {
		MeasureInterface srcMeas = src.getMeasure();
		if (srcMeas == null) {
			// dont act on measure overviews
			return;
		}
		
		for (UniqueMeasureIdentifierInterface umi : dynamicMeasures.keySet()) {
			// propagate measure properties to dynamic measure
			MeasureInterface measure = umi.getMeasure(); 
			if (measure == null || umi.getMeasureReference() == null || !umi.getMeasureReference().isDynamic()) {
				continue;
			}
			measure.setDescription(srcMeas.getDescription());
			measure.setUserdefined(srcMeas.isUserdefined());
			measure.getThreshold().setLowerSevere(srcMeas.getThresholdLowerSevere());
			measure.getThreshold().setLowerWarning(srcMeas.getThresholdLowerWarning());
			measure.getThreshold().setUpperSevere(srcMeas.getThresholdUpperSevere());
			measure.getThreshold().setUpperWarning(srcMeas.getThresholdUpperWarning());
			measure.setRgbColor(srcMeas.getRgbColor());
			measure.setDisplayUnit(srcMeas.getDisplayUnit());
			measure.setRate(srcMeas.getRate());
			measure.setDisplayAggregations(srcMeas.getDisplayAggregations());
			measure.setChartable(srcMeas.isChartable());
			measure.setCalculatePercentiles(srcMeas.isCalculatePercentiles());
			measure.setPathAggregatePercentiles(srcMeas.isPathAggregatePercentiles());
			measure.setCalculateBaselines(srcMeas.isCalculateBaselines());
			
			// commit changes
			subscribeMeasure(umi);
		}
	}
	
	
	/// @see {@link MeasureCenterInterface#unsubscribeMeasures(List)}
	@Override
	public void unsubscribeMeasures(List<UniqueMeasureIdentifierInterface> dynamicUmis) {
		for (UniqueMeasureIdentifierInterface msr : dynamicUmis) {
			unsubscribeMeasure(msr);
		}
	}
	
	/// @see {@link MeasureCenterInterface#unsubscribeMeasure(UniqueMeasureIdentifierInterface)}
	@Override
	public void unsubscribeMeasure(UniqueMeasureIdentifierInterface umii) {
		if (umii == null || umii.getMeasureReference() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to unsubscribe null umi/measure");
			}
			return;
		}
		
		if (umii.getMeasureReference().isDynamic()) {
			// look up the subscriptions of the parent and remove the dynamic umi from them
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamics = subscriptions.get(umii.createParent());
			if (dynamics != null) {
				UniqueMeasureIdentifierInterface prev = dynamics.remove(umii);
				// Only an entry that was actually present changes the count and triggers a
				// notification, so unsubscribing twice is harmless.
				if (prev != null) {
					notifyListenersUnsubscribed(umii);
					dynamicMeasureCount.decrementAndGet();
				}
			}
		} else {
			// remove the entire subscription
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicUmis = subscriptions.remove(umii);
			// Dynamic children are announced before the config itself. The self-reference entry is
			// skipped by the isDynamic check, so the config is announced once, below.
			if (dynamicUmis != null) {
				for (UniqueMeasureIdentifierInterface dyn : dynamicUmis.values()) {
					if (dyn == null || dyn.getMeasureReference() == null || !dyn.getMeasureReference().isDynamic()) {
						continue;
					}
					notifyListenersUnsubscribed(dyn);
					dynamicMeasureCount.decrementAndGet();
				}
				notifyListenersUnsubscribed(umii);
			}
		}
	}
	
	/// @see {@link MeasureCenterInterface#getMeasures(Predicate)}
	@Override
	public List<UniqueMeasureIdentifierInterface> getMeasures(Predicate<UniqueMeasureIdentifierInterface> matcher) {
		ArrayList<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		
		// Iterates map values, so each config is listed once via its self reference, together with
		// all its dynamics.
		for (Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> msrs : subscriptions.values()) {
			for (UniqueMeasureIdentifierInterface umi : msrs.values()) {
				addIfMatching(matcher, ret, umi);
			}
		}
		
		return ret;
	}
	
	private List<UniqueMeasureIdentifierInterface> getMeasuresMatchingTuples(Predicate<Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> matcher) {
		ArrayList<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		
		// Each config is paired with every member of its map, itself included, so tuple matchers
		// can judge a member by its owning config.
		for (Entry<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> subs : subscriptions.entrySet()) {
			addMatchingFromEntry(matcher, ret, subs);
		}
		
		return ret;
	}
	
	/**
	 * Scans only config keys, not the dynamic children in their maps.
	 */
	private List<UniqueMeasureIdentifierInterface> getMeasuresMatching(Predicate<UniqueMeasureIdentifierInterface> matcher) {
		ArrayList<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		
		if (subscriptions.keySet() != null) {
			for (UniqueMeasureIdentifierInterface umi : subscriptions.keySet()) {
				addIfMatching(matcher, ret, umi);
			}
		}
		
		return ret;
	}

	private void addIfMatching(Predicate<UniqueMeasureIdentifierInterface> matcher, List<UniqueMeasureIdentifierInterface> ret, UniqueMeasureIdentifierInterface umi) {
		if (umi == null) {
			return;
		}
		
		// umi matches if matcher is null or evaluates true
		if ( matcher == null || matcher.eval(umi)) {
			ret.add(umi);
		}
	}

	/**
	 * Collects measures from a subscription entrys that match the predicate and adds it to the given list
	 * @param matcher
	 * @param ret collector
	 * @param subs map entry containing the measures
	 */
	private void addMatchingFromEntry(Predicate<Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> matcher, List<UniqueMeasureIdentifierInterface> ret, Entry<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> subs) {
		
		for (UniqueMeasureIdentifierInterface msr : subs.getValue().keySet()) {
			Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> matchable = new Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>(subs.getKey(), msr);
			// A null matcher accepts every member.
			if (matcher != null && !matcher.eval(matchable)) {
				continue;
			}
			
			ret.add(msr);
		}
	}
	
	/// @see {@link MeasureCenterInterface#shutdown()}
	@Override
	public void shutdown() {
		// Listeners are not told about measures dropped here.
		subscriptions.clear();
		dynamicMeasureCount.getAndSet(0);
	}
	
	/// @see {@link MeasureCenterInterface#clear(String)}
	@Override
	public void clear(final String systemProfileName) {
		if (subscriptions.keySet() != null) {
			Iterator<Entry<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>>> it = subscriptions.entrySet().iterator();
			while (it.hasNext()) {
				Entry<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> next = it.next();
				if (next.getKey().getSystemId().equals(systemProfileName)) {
					// Assumes the value map holds its self reference: a config with 3 dynamics has
					// size 4 and lowers the count by 3. No listener is notified for measures
					// removed here.
					dynamicMeasureCount.addAndGet(- (next.getValue().size() - 1) /* the count does not include self reference */);
					it.remove();
				}
			}
		}
	}
	
	@Override
	public List<UniqueMeasureIdentifierInterface> getAvailableMeasures() {
		return getMeasuresForSystemId(null);
	}
	
	
	/// @see {@link MeasureCenterInterface#subscribeMeasure(String, MeasureReferenceInterface)}
	@Override
	public void subscribeMeasure(String systemProfile, MeasureReferenceInterface<?> measure) {
		subscribeMeasure(new UniqueMeasureIdentifier(systemProfile, measure));
	}
	
	/// @see {@link MeasureCenterInterface#unsubscribeMeasure(String, MeasureReferenceInterface)}
	@Override
	public void unsubscribeMeasure(String systemProfile, MeasureReferenceInterface<?> measure) {
		unsubscribeMeasure(new UniqueMeasureIdentifier(systemProfile, measure));
	}
	
	/// @see {@link MeasureCenterInterface#dumpToLog()}
	@Override
	public void dumpToLog() {
		// Sorted by "system:group:metric", so profiles and groups print as contiguous blocks.
		// Measures sharing that key collapse into one line.
		TreeMap<String, UniqueMeasureIdentifierInterface> ordered = new TreeMap<String, UniqueMeasureIdentifierInterface>();
		for (UniqueMeasureIdentifierInterface m : getMeasuresForSystemId(null)) {
			StringBuilder sb = new StringBuilder();
			sb.append(m.getSystemId())
				.append(":")
				.append(m.getMeasureReference().getMetricGroupKeyId())
				.append(":")
				.append(m.getMeasureReference().getMetricKeyId());
			ordered.put(sb.toString(), m);
		}

		String profile = "";
		String group = "";
		for (Entry<String, UniqueMeasureIdentifierInterface> sorted : ordered.entrySet()) {
			UniqueMeasureIdentifierInterface m = sorted.getValue();
			// A profile or group header is printed only when it differs from the previous entry's.
			if (!m.getSystemId().equals(profile)) {
				profile = m.getSystemId();
				logger.info(profile);
			}
			if (!m.getMeasureReference().getMetricGroupKeyId().equals(group)) {
				group = m.getMeasureReference().getMetricGroupKeyId();
				logger.info(" " + group);
			}
			logger.info("    " + m.getMeasureReference().getKeyId());
		}
	}
	
	/// @see {@link MeasureCenterInterface#addMeasureCenterListener(MeasureCenterListener)}
	@Override
	public void addMeasureCenterListener(MeasureCenterListener l) {
		// Null and duplicate listeners are ignored.
		if (l != null && !listeners.contains(l)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("add listener: " + l.getClass().getSimpleName());
			}
			listeners.add(l);
		}
	}
	
	/// @see {@link MeasureCenterInterface#removeMeasureCenterListener(MeasureCenterListener)}
	@Override
	public void removeMeasureCenterListener(MeasureCenterListener l) {
		if (l != null && listeners.contains(l)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("remove listener: " + l.getClass().getSimpleName());
			}
			listeners.remove(l);
		}
	}
	
	/** notifies all listeners that the given measure has been subscribed */
	private void notifyListenersSubscribed(UniqueMeasureIdentifierInterface umi) {
		for (MeasureCenterListener l : listeners) {
			if (l == null) {
				continue;
			}
			l.notifyMeasureSubscribed(umi);
		}
	}
	/** notifies all listeners that the given measure has been unsubscribed */
	private void notifyListenersUnsubscribed(UniqueMeasureIdentifierInterface umi) {
		for (MeasureCenterListener l : listeners) {
			if (l == null) {
				continue;
			}
			l.notifyMeasureUnsubscribed(umi);
		}
	}
	
	/// @see {@link MeasureCenterInterface#getDynamicMeasures()} 
	@Override
	public List<UniqueMeasureIdentifierInterface> getDynamicMeasures() {
		// Presized with the current dynamic count. This affects capacity only; the result is still
		// built by scanning every map.
		ArrayList<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>(dynamicMeasureCount.get());
		
		if (subscriptions.values() != null) {
			for (Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> c : subscriptions.values()) {
				for (UniqueMeasureIdentifierInterface dyn : c.values()) {
					if (dyn != null && dyn.getMeasureReference().getMeasure() != null && dyn.getMeasureReference() != null && dyn.getMeasureReference().isDynamic()) {
						ret.add(dyn);
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * @param measure the measure that is compared
	 * @return true if the given measure is a RateMeasure
	 */
	private boolean isRateMeasure(UniqueMeasureIdentifierInterface measure) {
		assert measure != null : "umi must not be null";
		return measure.getMeasureReference().getDataObjectReadOnly() instanceof RateMeasure; 
	}
	
	/**
	 * @param measure the measure
	 * @return the RateMeasure, never null
	 */
	private RateMeasure getRateMeasure(UniqueMeasureIdentifierInterface measure) {
		assert measure != null : "umi must not be null";
		assert isRateMeasure(measure) : "umi is no RateMeasure: " + measure;
		RateMeasure ret = (RateMeasure) measure.getMeasureReference().getDataObjectReadOnly();
		assert ret != null;
		return ret;
	}
	
	/// @see {@link MeasureCenterInterface#getDynamicMeasuresForMeasure(UniqueMeasureIdentifierInterface)}
	@Override
	public Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForMeasure(UniqueMeasureIdentifierInterface measure) {
		final Collection<UniqueMeasureIdentifierInterface> ret;
		// Only dynamic configs and dynamic monitor configs have dynamic measures. Everything else,
		// including null, yields an empty list.
		if (measure == null || measure.getMeasureReference() == null || !(measure.getMeasureReference().isDynamicConfig() || measure.getMeasureReference().isDynamicMonitorConfig())) {
			ret = Collections.emptyList();
		} else 
		if (isRateMeasure(measure)) {
			final String systemId = measure.getSystemId();
			ret = getDynamicMeasuresForRate(getRateMeasure(measure), systemId);
		} else {
			ret = getDynamicMeasuresForQuery(measure);
		}
		assert ret != null;
		return ret;
	}
	
	/**
	 * Returns instances of all dynamic designed measures assigned to the given rate measure
	 * @param rate the rate
	 * @param systemId id of the profile of the rate measure
	 * @return the collection of dynamic designed measures, never null
	 */
	private Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForRate(RateMeasure rate, String systemId) {
		assert rate != null;

		MeasureReference dividend = rate.getDividend();
		assert dividend != null: "dividend must not be null for rate measure: " + rate;
		MeasureReference divisor = rate.getDivisor();
		assert divisor != null : "divisor must not be null for rate measure: " + rate;
		
		Collection<UniqueMeasureIdentifierInterface> dividends = getDynamicMeasuresForReference(dividend, systemId);
		Collection<UniqueMeasureIdentifierInterface> divisors = getDynamicMeasuresForReference(divisor, systemId);
		
		// for each dividend, find its matching divisor
		Collection<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		
		for (final UniqueMeasureIdentifierInterface divd : dividends) {
			UniqueMeasureIdentifierInterface matchingDivr = RateOfflineProcessingHandler.findMatch(divd, divisors );
			if (matchingDivr != null) {
				ret.add(matchingDivr);
			}
		}
		assert ret != null;
		return ret;
	}
	
	/**
	 *  @param reference the reference to find the dynamic measures for
	 *  @param systemId system id to which the reference points to
	 *  @return collection of dynamic measure for the given reference. never null.
	 */
	private Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForReference(MeasureReference<?> reference, String systemId) {
		Collection<UniqueMeasureIdentifierInterface> ret = Collections.emptyList();
		if (reference != null) {
			ret = getDynamicMeasuresForQuery(new UniqueMeasureIdentifier(systemId, reference));
		}
		assert ret != null;
		return ret;
	}
	
	/**
	 *  @param query to execute, never null
	 *  @return related dynamic measure for the given query. Is expected to never return null 
	 */
	private Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForQuery(UniqueMeasureIdentifierInterface query) {
		// The empty default list is immutable, so callers must not add to the result.
		List<UniqueMeasureIdentifierInterface> rets = Collections.emptyList();
		if (query != null && query.getMeasureReference() != null && (query.getMeasureReference().isDynamicConfig() || query.getMeasureReference().isDynamicMonitorConfig())) {
			//create query umi
			UniqueMeasureIdentifierInterface parentUmi = InfrastructureProfileMetricUtils.getQueryUmi(query);
			// The lookup key comes from getQueryUmi, not from the query itself. The result list
			// skips the non-dynamic self reference.
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMsrs = subscriptions.get(parentUmi);
			if (dynamicMsrs != null && !dynamicMsrs.isEmpty()) {
				// there are already dynamic measures for this measure, copy them so they aren't affected if later the subscription is unsubscribed 
				rets = new ArrayList<UniqueMeasureIdentifierInterface>(dynamicMsrs.size());
				for (UniqueMeasureIdentifierInterface s : dynamicMsrs.keySet()) {
					if (!s.getMeasureReference().isDynamic()) {
						continue;
					}
					if (InfrastructureProfileMetricUtils.shouldUmiAdded(query.getSystemId(), query, s, availabilityCenter, infrastructureConfigCenter)) rets.add(s);
				}
			}
		}
		return rets;
	}
	
	/** @see {@link MeasureCenterInterface#isMeasureSubscribed(UniqueMeasureIdentifierInterface)} */
	@Override
	public boolean isMeasureSubscribed(UniqueMeasureIdentifierInterface mri) {
		return findSubscribedMeasure(mri) != null;
	}

	/**
	 * looks up the umi as measure from the subscriptions and returns it if it is exisiting
	 * @param mri
	 * @return the found umi or null
	 */
	private UniqueMeasureIdentifierInterface findSubscribedMeasure(UniqueMeasureIdentifierInterface mri) {
		if (mri == null || mri.getMeasureReference() == null) {
			return null;
		}

		UniqueMeasureIdentifierInterface found = null;
		if ( mri.getMeasureReference().isDynamic() ) {
			// for a dynamic query, the subscriptions are looked up under the parent key
			UniqueMeasureIdentifierInterface parent = new UniqueMeasureIdentifier(mri.getSystemId(), mri.getMeasureReference().createParentForLookup());
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMsrs = subscriptions.get(parent);
			
			if (dynamicMsrs != null)
				found = dynamicMsrs.get(mri);
		} else {
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMsrs = subscriptions.get(mri);
			
			if (dynamicMsrs != null) {
				found = dynamicMsrs.get(mri);
			}
		}
		
		return found;
	}
	
	/** @see {@link MeasureCenterInterface#isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface)} */
	@Override
	public UniqueMeasureIdentifierInterface isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface dynamicUmi) {
		return isDynamicMeasureSubscribed(null, dynamicUmi);
	}
	
	/** @see {@link MeasureCenterInterface#isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface)} */
	@Override
	public UniqueMeasureIdentifierInterface isDynamicMeasureSubscribed(UniqueMeasureIdentifierInterface measureReference, final UniqueMeasureIdentifierInterface dynamicUmi) {
		UniqueMeasureIdentifierInterface checkUmi = measureReference;
		UniqueMeasureIdentifierInterface actualDynamic = null;
		
		// The given reference is used directly as the map key only when it is a non-dynamic config
		// and the debug flag is off. Otherwise the key is derived from the dynamic umi via
		// createParentForLookup.
		if (ALWAYS_CREATE_PARENT_FOR_DYNAMIC_LOOKUP.getValue() || measureReference == null || measureReference.getMeasureReference() == null || measureReference.getMeasureReference().isDynamic()) {
			// create the parent of the dynamic umi to look up its subscriptions
			checkUmi = new UniqueMeasureIdentifier(dynamicUmi.getSystemId(), dynamicUmi.getMeasureReference().createParentForLookup());
		}
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMsrs = subscriptions.get(checkUmi);
		if (dynamicMsrs != null ) {
			actualDynamic = dynamicMsrs.get(dynamicUmi);
		}
		// An entry without a measure reference is treated as not subscribed.
		if (actualDynamic != null &&  actualDynamic.getMeasureReference() != null) {
			return actualDynamic;
		}
		return null;
	}
	
	@Override
	public Boolean isDynamicBtMeasureSubscribedAndSubscriptionAllowed(UniqueMeasureIdentifierInterface measureReference, final UniqueMeasureIdentifierInterface dynamicUmi, Integer splittingLimit, boolean logIfExceeded) {
		// Returns a tri-state result. TRUE means already subscribed, or limits are not observed.
		// null means a transaction measure exceeded its splitting limit. FALSE means not
		// subscribed but subscription allowed. Callers must tell null from FALSE.
		if (measureReference != null && isDynamicMeasureSubscribed(measureReference) != null) {
			return true;
		} else if (observerBtSplittingLimits) {
			if ((MeasureType.TransactionMeasure.equals(dynamicUmi.getMeasureReference().getMeasureType())) && isSplittingLimitExceeded(dynamicUmi, splittingLimit, logIfExceeded)) {
				// limit exceeded
				return null;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/** @see {@link MeasureCenterInterface#isDynamicConfigMeasureSubscribed(UniqueMeasureIdentifierInterface)} */
	@Override
	public boolean isDynamicConfigMeasureSubscribed(UniqueMeasureIdentifierInterface configUmi) {
		return subscriptions.containsKey(configUmi);
	}
	
	/** @see {@link MeasureCenterInterface#getDynamicMeasuresForSystemId(String)} */
	@Override
	public List<UniqueMeasureIdentifierInterface> getDynamicMeasuresForSystemId(String systemId) {
		List<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		for (Entry<UniqueMeasureIdentifierInterface, Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> ents : subscriptions.entrySet()) {
			if (ents == null) {
				continue;
			}
			// Dynamics stored under infrastructure configs are offered to every system id and
			// filtered by shouldUmiAdded. The loop visits the whole member set, including the
			// config's self reference.
			if (ents.getKey().getSystemId().equals(systemId) || ents.getKey().getSystemId().equals(".*Infrastructure")) {
				for (UniqueMeasureIdentifierInterface dyn : ents.getValue().keySet()) {
					if (InfrastructureProfileMetricUtils.shouldUmiAdded(dyn.getSystemId(), ents.getKey(), dyn, availabilityCenter, infrastructureConfigCenter)) ret.add(dyn);
				}
			}
		}
		return ret;
	}
	
	/// @see {@link MeasureCenterInterface#getMeasuresForSystemId(String)}
	@Override
	public List<UniqueMeasureIdentifierInterface> getMeasuresForSystemId(final String sysid) {		
		PureStackSystemIdMatcher matcher = new PureStackSystemIdMatcher(sysid);
		return getMeasuresMatchingTuples(matcher);
	}
	
	/** @see {@link MeasureCenterInterface#getSubscribedMeasure(UniqueMeasureIdentifierInterface)} */
	@Override
	public UniqueMeasureIdentifierInterface getSubscribedMeasure(UniqueMeasureIdentifierInterface umi) {
		UniqueMeasureIdentifierInterface found = null;  
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> first = null, second = null;
		if (umi == null || umi.getMeasureReference() == null) {
			return null;
		}
		boolean hasDataObject = umi.getMeasureReference().getDataObjectReadOnly() != null;
		if ( umi.getMeasureReference().isDynamic() ) {
			// for a dynamic query, the subscriptions are looked up under the parent key
			UniqueMeasureIdentifierInterface parent = new UniqueMeasureIdentifier(umi.getSystemId(), umi.getMeasureReference().createParentForLookup());
			first = subscriptions.get(parent);
			// Only umis without a data object get a second candidate map. The second map is
			// consulted only when the first map is missing or does not contain the umi.
			if ( !hasDataObject) {
				second = subscriptions.get(umi);
			}
		} else {
			// without a data object, fall back to a lookup under the parent umi if the umi isn't found directly
			first = subscriptions.get(umi);
			if ( !hasDataObject) {
				UniqueMeasureIdentifierInterface parent = new UniqueMeasureIdentifier(umi.getSystemId(), umi.getMeasureReference().createParentForLookup());
				second = subscriptions.get(parent);
			}
		}
		if ( first != null ) {
			found = first.get(umi);
		}
		if ( found == null && second != null ) {
			found = second.get(umi);
		}
		if ( found != null ) {
			return found;
		}
		return null;
	}
	
	
	/**
	 * matches subscriptions that have the same system id as the given one
	 *
	 */
	static public class SystemIdMatcher implements Predicate<UniqueMeasureIdentifierInterface> {
		protected String systemId;
		
		/**
		 * Constructs the privately used class for matching subscribed measures
		 * If the passed systemId is null, it behaves like matching everything 
		 * @param systemId
		 */
		public SystemIdMatcher(String systemId) {
			this.systemId = systemId;
		}
		
		@Override
		public boolean eval(UniqueMeasureIdentifierInterface toMatch) {
			if (toMatch == null || toMatch.getSystemId() == null) {
				return false;
			}
			return systemId == null ? true : toMatch.getSystemId().equals(systemId);
		}

		public void setAppId(String systemId) {
			this.systemId = systemId;
		}
	}
	
	/**
	 * Matches all measures of a given system id but optionally retuns all pure stack measures if a null system id is passed
	 *
	 */
	public class PureStackSystemIdMatcher implements Predicate<Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>> {
		protected String systemId;
		
		/**
		 * Constructs the privately used class for matching subscribed measures
		 * If the passed <code>systemId</code> is null, it behaves like matching everything 
		 * @param systemId
		 */
		public PureStackSystemIdMatcher(String systemId) {
			this.systemId = systemId;
		}
		
		@Override
		public boolean eval(final Tuple<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> tuple) {
			// Value1 is the owning config and value2 is one member of its map. A null system id
			// matches every tuple.
			if (tuple.getValue1() == null || tuple.getValue1().getSystemId() == null) {
				return false;
			}
			if (systemId == null) return true;
			// The system id is compared literally, not as a pattern. Infrastructure configs match
			// every system when no member is given. Otherwise the member is accepted only if
			// shouldUmiAdded approves it for the requested system.
			if (".*Infrastructure".equals(tuple.getValue1().getSystemId()) && InfrastructureProfileMetricUtils.isInfrastructureProfileMeasureType(tuple.getValue1().getMeasureReference().getMeasureType()))
				if (tuple.getValue2() == null )
					return true;
				else if (InfrastructureProfileMetricUtils.shouldUmiAdded(systemId, tuple.getValue1(), tuple.getValue2(), availabilityCenter, infrastructureConfigCenter)) return true; else return false;
			else 
				return tuple.getValue1().getSystemId().equals(systemId);
		}

		public void setAppId(String systemId) {
			this.systemId = systemId;
		}
	}
	
	
	
	/// @see {@link MeasureCenterInterface#getMeasure(LightweightUniqueMeasureIdentifier)}
	@Override
	public UniqueMeasureIdentifierInterface getMeasure(LightweightUniqueMeasureIdentifier mri) {
		return getSubscribedMeasure(toUniqueMeasureIdentifier(mri));
	}

	/**
	 * Creates a unique measure identifier from the given lightweight identifier
	 * @param mri the lightweight identifier
	 * @return the unique measure identifier
	 */
	private UniqueMeasureIdentifierInterface toUniqueMeasureIdentifier(LightweightUniqueMeasureIdentifier mri) {
		MeasureReference<?> mr = new MeasureReference<>(mri.getKeyId(), mri.getParentKeyId(), mri.getMetricKeyId(), mri.getMetricGroupKeyId(), mri.getAgentHost(), mri.getAgentName(), mri.getCollectorId(), mri.getApplication(), mri.getTags());
		return new UniqueMeasureIdentifier(mri.getSystemId(), mr);
	}
	
	/** @see {@link MeasureCenterInterface#getParentMeasure(UniqueMeasureIdentifierInterface)} */
	@Override
	public UniqueMeasureIdentifierInterface getParentMeasure(UniqueMeasureIdentifierInterface childMeasureUmi) {
		if (childMeasureUmi == null) {
			return null;
		}
		
		UniqueMeasureIdentifierInterface parentUmi = childMeasureUmi.createParent();
		// Returns the stored self-reference instance of the parent config, or null when that
		// config is not subscribed.
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> dynamicMsrs = subscriptions.get(parentUmi);
		if (dynamicMsrs != null) {
			return dynamicMsrs.get(parentUmi);
		}
		
		return null;
	}
	
	/** @see {@link MeasureCenterInterface#getSize()} */
	@Override
	public long getSize() {
		// Counts configs plus dynamics, which equals the total number of map entries. For example,
		// 2 configs, one with 3 dynamics, give 5.
		return subscriptions.size() + dynamicMeasureCount.get();
	}
	
	/**
	 * See {@link MeasureCenterInterface#getApiMeasures(String, APIMeasureType)}
	 */
	@Override
	public Set<UniqueMeasureIdentifierInterface> getApiMeasures(String systemId, APIMeasureType type) {
		Set<UniqueMeasureIdentifierInterface> ret = new HashSet<UniqueMeasureIdentifierInterface>();
		// The list contains configs and their dynamics. The set drops a umi seen twice.
		for (UniqueMeasureIdentifierInterface umi : getMeasuresForSystemId(systemId)) {
			MeasureInterface measure = umi.getMeasureReference().getMeasure();
			if (measure == null || measure.getMeasureType() != MeasureType.ApiMeasure) {
				continue;
			}
			// just keep the ApiMeasures of correct type
			if (!((ApiMeasure) measure).isOfType(type)) {
				continue;
			}
			ret.add(umi);
		}
		return ret;
	}

	/**
	 * See {@link MeasureCenterInterface#convertDynamicToConreteMeasure(UniqueMeasureIdentifierInterface)}
	 */
	@Override
	public UniqueMeasureIdentifierInterface convertDynamicToConreteMeasure(UniqueMeasureIdentifierInterface umi) {
		if (umi == null || umi.getMeasureReference() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to subscribe null umi/measure");
			}
			return null;
		}
		
		MeasureReferenceInterface<?> measureReference = umi.getMeasureReference();
		if (measureReference.isDynamic() == false) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to convert non-dynamic measure");
			}
			return null;
		}
		
		// we need to unsubscribe from overview measure bean, set unique measure reference as concrete reference, and subscribe again.
		unsubscribeMeasure(umi);
		measureReference.makeConcrete();
		subscribeMeasure(umi);
		return umi;
	}

	/**
	 * See {@link MeasureCenterInterface#getMeasuresForMetricGroup(String, String, boolean)}
	 */
	@Override
	public List<UniqueMeasureIdentifierInterface> getMeasuresForMetricGroup(final String systemId, final String groupKeyId, boolean includeDynamic) {
		List<UniqueMeasureIdentifierInterface> ret = new ArrayList<UniqueMeasureIdentifierInterface>();
		if (subscriptions.keySet() != null) {
			for (UniqueMeasureIdentifierInterface umi : subscriptions.keySet()) {
				addIfMatchingMetricGroup(systemId, groupKeyId, ret, umi);
			}
		}
		// Only children of configs that already matched are considered. They are collected in a
		// separate list because ret is being iterated.
		if (includeDynamic) {
			List<UniqueMeasureIdentifierInterface> extension = new ArrayList<UniqueMeasureIdentifierInterface>();
			for (UniqueMeasureIdentifierInterface umi : ret) {
				Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> children = subscriptions.get(umi);
				if (children == null) {
					continue;
				}
				for (UniqueMeasureIdentifierInterface child : children.values()) {
					if (child.getMeasureReference() == null) {
						continue;
					}
					// just keep dynamics
					if (!child.getMeasureReference().isDynamic()) {
						continue;
					}
					addIfMatchingMetricGroup(systemId, groupKeyId, extension, child);
				}
			}
			ret.addAll(extension);
		}
		return ret;
	}

	/**
	 * submethod of {@link #getMeasuresForMetricGroup(String, String, boolean)} to reduce duplicate code
	 * @param systemId
	 * @param groupKeyId
	 * @param ret
	 * @param umi
	 */
	private void addIfMatchingMetricGroup(String systemId, String groupKeyId, List<UniqueMeasureIdentifierInterface> ret, UniqueMeasureIdentifierInterface umi) {
		if (umi == null || umi.getMeasureReference() == null) {
			return;
		}
		String metricGroupKeyId = umi.getMeasureReference().getMetricGroupKeyId();
		if (metricGroupKeyId == null) {
			return;
		}
		// Host Performance is exempt from this system filter and handled separately below, because
		// its dynamic measures may belong to other systems.
		if (systemId != null && !"Host Performance".equals(groupKeyId)) {
			// filter by given system id
			if (!umi.getSystemId().equals(systemId)) {
				return;
			}
		}
		if (groupKeyId != null) {
			// filter by given group id
			if (!metricGroupKeyId.equals(groupKeyId)) {
				return;
			}
		}
		
		// In Host Performance, dynamic measures are accepted per shouldUmiAdded, while non-dynamic
		// measures must match the system id exactly. A null system id there accepts no non-dynamic
		// measure.
		if ("Host Performance".equals(groupKeyId)) {
			if (umi.getMeasureReference().isDynamic()) {
				if ( ! InfrastructureProfileMetricUtils.shouldUmiAdded(systemId, null, umi, availabilityCenter, infrastructureConfigCenter)) {
					return;
				}
			} else {
				if (!umi.getSystemId().equals(systemId)) {
					// filter by given system id
					return;
				}
			}
		}
		ret.add(umi);
	}
	
	/**
	 * See {@link MeasureCenterInterface#doRename(UniqueMeasureIdentifierInterface, String, String, AggregatorManager)}
	 */
	@Override
	public void doRename(UniqueMeasureIdentifierInterface umi, String newKeyId, String newTransactionName, AggregatorManager aggregatorManager) {
		if (umi == null || umi.getMeasureReference() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to rename null umi/measure");
			}
			return;
		}
		
		if (umi.getMeasureReference().isDynamic()) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("tried to rename dynamic umi/measure " + umi);
			}
			return;
		}

		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> children;
		List<UniqueMeasureIdentifierInterface> groups = new ArrayList<UniqueMeasureIdentifierInterface>();
		groups.add(umi);
		// The config must leave the subscriptions map before its key id changes. Once the hash
		// changes, the old entry could no longer be found or removed.
		children = subscriptions.remove(umi);
		if (children != null) {
			// The values include the config's own self reference, so the config appears twice in
			// groups. The same list is passed to prepareRename and to finalizeRename.
			groups.addAll(children.values());
		}
		if (aggregatorManager != null) {
			// prepare the aggregators for the renamed measures
			aggregatorManager.prepareRename(groups);
		}

		if (children != null) {
			// The child map is keyed by the same umis whose key ids change below. Entries are
			// copied out, the map is cleared, and each entry is re-put after its mutation, so
			// nothing stays filed under a stale hash.
			Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> tempChildren = new HashMap<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface>();
			tempChildren.putAll(children);
			children.clear();
			
			// we need to do this the dirty way because the hashcode gets changed with the rename process
			for (UniqueMeasureIdentifierInterface entry : tempChildren.values()) {
				// change parent and children
				MeasureReferenceInterface<?> measureReference = entry.getMeasureReference();
				measureReference.setKeyId(newKeyId);
				measureReference.setParentKeyId(newKeyId);
				if (newTransactionName != null && measureReference.getMeasureType() == MeasureType.TransactionMeasure && measureReference.getMeasure() != null) {
					TransactionMeasure newDataObjectForModification = (TransactionMeasure) measureReference.getNewDataObjectForModification();
					newDataObjectForModification.setTransactionName(newTransactionName);
					measureReference.commitNewDataObjectUntyped(newDataObjectForModification);
				}
				children.put(entry, entry);
			}
		}
		
		// key values we used for hashcodes changed so we need to readd the umi so we get the new hashcode - commit new data objects for the metric overviews
		umi.getMeasureReference().setKeyId(newKeyId);
		umi.getMeasureReference().setParentKeyId(newKeyId);
		if (newTransactionName != null && umi.getMeasureReference().getMeasureType() == MeasureType.TransactionMeasure && umi.getMeasureReference().getMeasure() != null) {
			TransactionMeasure newDataObjectForModification = (TransactionMeasure) umi.getMeasureReference().getNewDataObjectForModification();
			newDataObjectForModification.setTransactionName(newTransactionName);
			umi.getMeasureReference().commitNewDataObjectUntyped(newDataObjectForModification);
		}
		// Reinserted only after every key field has been changed, so the config lands in the
		// bucket for its new hash. The children map was refilled above, so the self reference and
		// the dynamics are also stored under their new hashes.
		if (children != null) {
			subscriptions.put(umi, children);
		}

		if (aggregatorManager != null) {
			// finish the rename for the aggregators of the renamed measures
			aggregatorManager.finalizeRename(groups);
		}
	}

	/**
	 * See {@link MeasureCenterInterface#getDynamicMeasuresForMeasure(Collection, LocationIndependentTimeframe)}
	 */
	@Override
	public Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForMeasure(Collection<UniqueMeasureIdentifierInterface> srcUmis, LocationIndependentTimeframe timeframe) {
		Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> ret = new HashMap<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>>();
		for (UniqueMeasureIdentifierInterface srcUmi : srcUmis) {
			Collection<UniqueMeasureIdentifierInterface> dynamicMeasures = getDynamicMeasuresForMeasure(srcUmi);
			if (dynamicMeasures != null) {
				ret.put(srcUmi, dynamicMeasures);
			}
		}
		return ret;
	}
		
	@Override
	public Set<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> srcUmis, LocationIndependentTimeframe timeframe) {
		Set<UniqueMeasureIdentifierInterface> ret = new HashSet<UniqueMeasureIdentifierInterface>();
		
		for (UniqueMeasureIdentifierInterface umii : srcUmis) {
			if (umii == null || umii.getMeasureReference().getMeasureType() != MeasureType.TransactionMeasure) {
				continue;
			}
			// getMeasuresMatching tests only config keys, so dynamic children are never offered to
			// this matcher. It also requires isDynamicConfig.
			Predicate<UniqueMeasureIdentifierInterface> matcher = new ViolationMeasureMatcher(umii);
			List<UniqueMeasureIdentifierInterface> matches = getMeasuresMatching(matcher);
			ret.addAll(matches);
		}
		
		return ret;
	}
	@Override
	public Set<UniqueMeasureIdentifierInterface> getErrorDetectionPercentageUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> srcUmis, LocationIndependentTimeframe timeframe) {
		Set<UniqueMeasureIdentifierInterface> ret = new HashSet<UniqueMeasureIdentifierInterface>();
		
		for (UniqueMeasureIdentifierInterface umii : srcUmis) {
			if (umii == null) {
				continue;
			}
			MeasureReferenceInterface<?> ref = umii.getMeasureReference();
			if (ref.getMeasureType() != MeasureType.TransactionMeasure) {
				continue;
			}
			Measure abstractMsr = (Measure) ref.getDataObjectReadOnly();
			if (abstractMsr == null) {
				continue;
			}
			
			String systemId = umii.getSystemId();
			TransactionMeasure transactionMeasure = (TransactionMeasure)abstractMsr;
			
			Predicate<UniqueMeasureIdentifierInterface> matcher = new ErrorDetectionMeasureMatcher(systemId, transactionMeasure);
			List<UniqueMeasureIdentifierInterface> matches = getMeasuresMatching(matcher);
			ret.addAll(matches);
		}
		
		return ret;
	}
	
	/**
	 * Like {@link #getErrorDetectionPercentageUmisForTransactionUmis(Collection, LocationIndependentTimeframe)}, but also matches error detection count measures.<br>
	 * There is no timeframe argument.
	 */
	public Set<UniqueMeasureIdentifierInterface> getAllErrorDetectionPercentageUmisForTransactionUmis(List<UniqueMeasureIdentifierInterface> srcUmis) {
		Set<UniqueMeasureIdentifierInterface> ret = new HashSet<UniqueMeasureIdentifierInterface>();
		
		for (UniqueMeasureIdentifierInterface umii : srcUmis) {
			if (umii == null) {
				continue;
			}
			MeasureReferenceInterface<?> ref = umii.getMeasureReference();
			if (ref.getMeasureType() != MeasureType.TransactionMeasure) {
				continue;
			}
			Measure abstractMsr = (Measure) ref.getDataObjectReadOnly();
			if (abstractMsr == null) {
				continue;
			}
			
			String systemId = umii.getSystemId();
			TransactionMeasure transactionMeasure = (TransactionMeasure)abstractMsr;
			
			Predicate<UniqueMeasureIdentifierInterface> matcher = new ErrorDetectionCountMeasureMatcher(systemId, transactionMeasure);
			List<UniqueMeasureIdentifierInterface> matches = getMeasuresMatching(matcher);
			ret.addAll(matches);
		}
		
		return ret;
	}
	
	/**
	 * 	Matches all Error Detection Measures related to a transaction Measure 
	 *
	 */
	public static class ErrorDetectionMeasureMatcher implements Predicate<UniqueMeasureIdentifierInterface> {

		private final static String TRANSACTION_PERCENTAGE_PREFIX = "Failed Transaction Percentage of ";
		private final static int TRANSACTION_PERCENTAGE_PREFIX_LENGTH = TRANSACTION_PERCENTAGE_PREFIX.length();
		private final static String PAGE_ACTION_PERCENTAGE_PREFIX = "Failed Page Action Percentage of ";
		private final static int PAGE_ACTION_PERCENTAGE_PREFIX_LENGTH = PAGE_ACTION_PERCENTAGE_PREFIX.length();
		
		private String systemId;
		private TransactionMeasure transactionMeasure;
		
		public ErrorDetectionMeasureMatcher(String systemId, TransactionMeasure srcMeasure) {
			this.systemId = systemId;
			this.transactionMeasure = srcMeasure;
		}
		
		@Override
		public boolean eval(UniqueMeasureIdentifierInterface umi) {
			if (umi == null) {
				return false;
			}
			// A umi without a system id passes this filter.
			if (umi.getSystemId() != null && !umi.getSystemId().equals(systemId)) {
				return false;
			}
			if (umi.getMeasureReference() != null && umi.getMeasureReference().getMeasureType() == MeasureType.ErrorDetectionMeasure && umi.getMeasureReference().getMeasure() != null) {
				String parentKeyId = umi.getMeasureReference().getParentKeyId();
				String transactionName = transactionMeasure.getTransactionName();
				if (evalSpecialerrorDetection (parentKeyId, transactionName, transactionName.length())) {
					return true;
				}
			}
			return false;
		}
		
		protected boolean evalSpecialerrorDetection(String parentKeyId, String transactionName, int transactionNameLength) {
			// Together, the length check and the prefix and suffix checks mean the parent key id
			// equals prefix plus transaction name, without building the string. Example:
			// "Checkout" has 8 characters and both percentage prefixes 33, so only a 41-character
			// key passes.
			if ((parentKeyId.length() == PAGE_ACTION_PERCENTAGE_PREFIX_LENGTH + transactionNameLength && parentKeyId.startsWith(PAGE_ACTION_PERCENTAGE_PREFIX ) && parentKeyId.endsWith(transactionName)) ||
					(parentKeyId.length() == TRANSACTION_PERCENTAGE_PREFIX_LENGTH + transactionNameLength && parentKeyId.startsWith(TRANSACTION_PERCENTAGE_PREFIX) && parentKeyId.endsWith(transactionName))) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Like {@link MeasureCenter.ErrorDetectionMeasureMatcher}, but additionally matches error detection count measures.
	 */
	public static class ErrorDetectionCountMeasureMatcher extends ErrorDetectionMeasureMatcher {
		private final static String TRANSACTION_COUNT_PREFIX = "Failed Transaction Count of ";
		private final static int TRANSACTION_COUNT_PREFIX_LENGTH = TRANSACTION_COUNT_PREFIX.length();
		private final static String PAGE_ACTION_COUNT_PREFIX = "Failed Page Action Count of ";
		private final static int PAGE_ACTION_COUNT_PREFIX_LENGTH = PAGE_ACTION_COUNT_PREFIX.length();
		
		public ErrorDetectionCountMeasureMatcher(String systemId, TransactionMeasure srcMeasure) {
			super(systemId, srcMeasure);
		}
		
		@Override
		protected boolean evalSpecialerrorDetection(String parentKeyId, String transactionName, int transactionNameLength) {
			boolean eval = super.evalSpecialerrorDetection(parentKeyId, transactionName, transactionNameLength);
			if (eval) return eval;
			// Same exact-match test with the count prefixes, which are 28 characters each. This
			// check runs only when the percentage prefixes did not match.
			if ((parentKeyId.length() == PAGE_ACTION_COUNT_PREFIX_LENGTH + transactionNameLength && parentKeyId.startsWith(PAGE_ACTION_COUNT_PREFIX) && parentKeyId.endsWith(transactionName)) ||
					(parentKeyId.length() == TRANSACTION_COUNT_PREFIX_LENGTH + transactionNameLength && parentKeyId.startsWith(TRANSACTION_COUNT_PREFIX) && parentKeyId.endsWith(transactionName))) {
				return true;
			}
			return false;
		}
	}
		
	/**
	 * Matches all Violation Measures with related to a transactionMeasure
	 */
	public static class ViolationMeasureMatcher implements Predicate<UniqueMeasureIdentifierInterface> {
		
		private UniqueMeasureIdentifierInterface sourceUmi;
		
		public ViolationMeasureMatcher(UniqueMeasureIdentifierInterface srcUmi) {
			this.sourceUmi = srcUmi;
		}
		
		@Override
		public boolean eval(UniqueMeasureIdentifierInterface umi) {
			
			if (umi == null || umi.getMeasureReference() == null || !umi.getMeasureReference().isDynamicConfig()) {
				return false;
			}
			if (umi.getMeasureReference().getMeasureType() == MeasureType.ViolationMeasure && umi.getMeasureReference().getMeasure() != null ) {
				ViolationMeasure violationMeasure = (ViolationMeasure) umi.getMeasureReference().getMeasure();
				Object sourceMeasureReference = violationMeasure.getSourceMeasureReference();
				if (sourceMeasureReference != null) {
					// With no source umi, any violation config that names a source measure
					// matches.
					if (sourceUmi == null) {
						// We only care whether the measure is a violation measure. We do not match selection criteria
						return true;
					} else {
						// A violation measure without a system id is not filtered by system.
						if (umi.getSystemId() != null && !umi.getSystemId().equals(sourceUmi.getSystemId())) {
							return false;
						}
						if (sourceMeasureReference.equals(sourceUmi.getMeasureReference())) {
							return true;
						}
					}
				}
			}
			
			return false;
		}
	}

	/** @see {@link MeasureCenterInterface#setMeasureVolumeRecordProvider(MeasureVolumeRecordProvider)} */
	@Override
	public void setMeasureVolumeRecordProvider(MeasureVolumeRecordProvider measureVolumeRecordProvider) {
		this.volumeRecordProvider = measureVolumeRecordProvider;
	}

	/** @see {@link MeasureCenterInterface#setAvailabilityCenter(AvailabilityCenterInterface)} */
	@Override
	public void setAvailabilityCenter(AvailabilityCenterInterface availabilityCenter) {
		this.availabilityCenter = availabilityCenter;
	}

	/** @see {@link MeasureCenterInterface#setInfrastructureConfigCenter(InfrastructureConfigCenter)} */
	@Override
	public void setInfrastructureConfigCenter(InfrastructureConfigCenter infrastructureConfigCenter) {
		this.infrastructureConfigCenter = infrastructureConfigCenter;
	}
	
	@Override
	public UniqueMeasureIdentifierInterface getOrSubscribeMeasure(UniqueMeasureIdentifierInterface umi) {
		// Unlike getOrSubscribe, this lookup has no fallback for umis without a data object.
		UniqueMeasureIdentifierInterface existingUmi = findSubscribedMeasure(umi);
		// if it's already there, return it
		if (existingUmi != null) {
			return existingUmi;
		}
		return subscribeInternal(umi, umi.createParent());
	}

	/**
	 * see {@link MeasureCenterInterface#requiresAutoSubscription(UniqueMeasureIdentifierInterface)}
	 */
	@Override
	public boolean requiresAutoSubscription(UniqueMeasureIdentifierInterface umi) {
		return MeasureAutoSubscription.requiresAutoSubscription(umi);
	}

	/**
	 * see {@link MeasureCenterInterface#isAutoSubscriptionEnabled()}
	 */
	@Override
	public boolean isAutoSubscriptionEnabled() {
		return MeasureAutoSubscription.isAutoSubscriptionEnabled();
	}
	
}
