/*
 * Keeps a registry of realtime analyzers keyed by metric group key id and routes measure
 * subscriptions, unsubscriptions, renames and timeouts to them. Subclasses fill the registry
 * through register; subscribeMeasures then looks up the analyzers for each measure's group key and
 * hands the measure to them. An analyzer joins subscribedAnalyzers the first time it receives a
 * measure. The rename, reference-update and outdated-measure callbacks reach only analyzers in
 * subscribedAnalyzers, while clear and getSupportedMetrics cover every registered analyzer. When a
 * group key has no registered analyzers, the multi-group analyzers in multiMetricGroupAnalyzers
 * are checked for one that lists the measure's group.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractMeasureAnalyzerRegistry implements RealtimeMetricAnalyzerInterface {
	private final static Logger LOGGER = Logger.getLogger(AbstractMeasureAnalyzerRegistry.class.getName());
	
	/**
	 * When null, matchesServiceContext accepts every measure; otherwise only measures whose
	 * context is this same instance are accepted.
	 */
	private final ServiceContext serviceContext;
	/**
	 * One key may map to several analyzers, and one analyzer may appear under several keys.
	 */
	private final Map<String/*metricgroup key*/,List<RealtimeAbstractAnalyzer>> analyzersByGroupKey;
	/**
	 * Each registered analyzer appears here once, no matter how many keys it was registered under;
	 * clear, getSupportedMetrics and setApplicationProfileData iterate this list.
	 */
	private final List<RealtimeAnalyzerInterface> availableAnalyzers;
	/**
	 * Subset of the registered analyzers that have received at least one measure;
	 * subscribeAnalyzers appends to it while holding its monitor.
	 */
	protected final List<RealtimeAbstractAnalyzer> subscribedAnalyzers;
	/**
	 * Consulted only when analyzersByGroupKey has no analyzers for a key; the first analyzer whose
	 * supported groups contain the measure's group is used alone.
	 */
	protected final List<AbstractMultiGroupAnalyzer<?, ?>> multiMetricGroupAnalyzers;

	public AbstractMeasureAnalyzerRegistry (final ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
		analyzersByGroupKey = new HashMap<String,List<RealtimeAbstractAnalyzer>>();
		availableAnalyzers = new ArrayList<RealtimeAnalyzerInterface>();
		subscribedAnalyzers = new ArrayList<RealtimeAbstractAnalyzer>();
		multiMetricGroupAnalyzers = new ArrayList<AbstractMultiGroupAnalyzer<?, ?>>();
	}

	/**
	 * register an analyzer
	 */
	protected void register (String keyId, RealtimeAbstractAnalyzer analyzer) {
		// List.contains relies on equals, so one analyzer registered under two keys is still
		// listed once.
		if (!availableAnalyzers.contains(analyzer)) {
			availableAnalyzers.add(analyzer);
		}
		
		List<RealtimeAbstractAnalyzer> list = analyzersByGroupKey.get(keyId);
		if (list == null) {
			list = new ArrayList<RealtimeAbstractAnalyzer>();
			analyzersByGroupKey.put(keyId, list);
		}

		// The per-key list keeps duplicates, so registering the same analyzer twice under one key
		// makes it receive each subscription twice.
		list.add(analyzer);
	}

	public List<RealtimeAnalyzerInterface> getAvailableAnalyzers() {
		return availableAnalyzers;
	}

	/**
	 * Each RealtimeAnalyzer supports one metric/measure type and this mehtod returns
	 * the metric that is supported.
	 * @return the supported MetricReference of the RealtimeAnalyzer
	 */
	public MetricGroupReferenceInterface getSupportedMetric(String keyId){
		// Answers from the first analyzer registered for the key; otherwise it returns the first
		// multi-group analyzer's group whose key id equals keyId, or null when none matches.
		List<RealtimeAbstractAnalyzer> list = analyzersByGroupKey.get(keyId);
		if (list==null || list.size()==0) {
			// try multigroup
			for (AbstractMultiGroupAnalyzer<?, ?> analyzer : multiMetricGroupAnalyzers) {
				List<? extends MetricGroupReferenceInterface> supportedGroups = analyzer.getSupportedMetricGroups();
				for (MetricGroupReferenceInterface dppgri : supportedGroups) {
					if (dppgri.getKeyId().equals(keyId)) {
						return dppgri;
					}
				}
			}

			return null;
		}

		return list.get(0).getSupportedMetrics();
	}

	/**
	 * Each RealtimeAnalyzer supports one metric/measure type and this method returns
	 * a list of metrics that are supported by all registered RealtimeAnalyzers.
	 * @return a list of the supported MetricReferenceInterfaces of the active RealtimeAnalyzers
	 */
	public Collection<MetricGroupReferenceInterface> getSupportedMetrics() {
		if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("getting supported metrics");

		// Builds a fresh list on each call; a multi-group analyzer contributes all of its groups,
		// and analyzers sharing a group make that group appear more than once.
		List<MetricGroupReferenceInterface> supportedMetricReferences = new ArrayList<MetricGroupReferenceInterface>();
		for (RealtimeAnalyzerInterface analyzer : availableAnalyzers) {
			if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("getting supported metrics for " + analyzer.getAnalyzerId());
			if (analyzer.isMultiMetricGroupAnalyzer()) {
				supportedMetricReferences.addAll(analyzer.getSupportedMetricGroups());
			} else {
				supportedMetricReferences.add(analyzer.getSupportedMetrics());
			}
		}

		return supportedMetricReferences;
	}	
	
	/**
	 * keep only the subscribed analyzers of the specified classes, the rest is removed
	 * from the subscribed analyzers
	 * @param analyzerClasses the classes of the analyzers to keep
	 */
	public void keepSubscribedAnalyzersByClasses(List<Class<?>> analyzerClasses) {
		for (Iterator<RealtimeAbstractAnalyzer> iterator = subscribedAnalyzers.iterator(); iterator.hasNext();) {
			RealtimeAnalyzerInterface analyzer = iterator.next();
			// Compares exact runtime classes, so an instance of a subclass of a listed class is
			// removed.
			if (!analyzerClasses.contains(analyzer.getClass())) {
				iterator.remove();
			}
		}
	}

	public void keepSubscribedAnalyzersByAnalyzerIds(Set<String> analyzerIds) {
		for (Iterator<RealtimeAbstractAnalyzer> iterator = subscribedAnalyzers.iterator(); iterator.hasNext();) {
			RealtimeAnalyzerInterface analyzer = iterator.next();
			// Null entries are skipped and therefore stay in the list.
			if (analyzer == null) {
				continue;
			}
			if (!analyzerIds.contains(analyzer.getAnalyzerId())) {
				iterator.remove();
			}
		}
	}

	public void setApplicationProfileData(ApplicationConfig profile, Iterable<AgentGroupReference> agentGroups) {
		for (RealtimeAnalyzerInterface analyzer : availableAnalyzers) {
			// Only analyzers that report themselves as cyclic get the profile, and each of them is
			// treated as a StatisticalMeasureAnalyzer.
			if (analyzer.isAbstractCyclicAnalyzer()) {
				((StatisticalMeasureAnalyzer) analyzer).applyApplicationConfig(profile);
			}
		}
	}
	
	protected boolean matchesServiceContext(MeasureInterface<?> dataObjectReadOnly) {
		// Contexts are compared by reference, not with equals.
		return serviceContext == null || serviceContext==dataObjectReadOnly.getServiceContext();
	}

	public void subscribeMeasures(Collection<MeasureReferenceInterface<?>> measureReferences, boolean forHighFrequency) {
		// A null collection is a no-op; measures without a data object or with a different service
		// context are skipped one by one.
		if (measureReferences == null) {
			return;
		}
		
		for (MeasureReferenceInterface<?> measureReference : measureReferences) {

			MeasureInterface<?> m = (MeasureInterface<?>) measureReference.getDataObjectReadOnly();
			if (m==null || !matchesServiceContext(m)) {
				continue;
			}
			
			subscribeAnalyzers(measureReference, forHighFrequency);
		}
	}
	
	private void subscribeAnalyzers (MeasureReferenceInterface<?> subscribeM, boolean forHighFrequency) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.finer("subscribe measure: " + subscribeM);
		}
		
		// Every required field is checked before use; the warning names the reference when it
		// exists and "-" when it is null.
		if (subscribeM == null || subscribeM.getDataObjectReadOnly() == null || subscribeM.getMetricGroupKeyId() == null) {
			if (LOGGER.isLoggable(Level.WARNING)) {
				String mToString = subscribeM == null ? "-" : subscribeM.stringify();
				LOGGER.warning("cannot subscribe incomplete measure: " + mToString);
			}
			return; // ignore incomplete measures
		}
		
		String keyId = subscribeM.getMetricGroupKeyId();
		
		// Measures in the "-" group are never routed to analyzers.
		if ("-".equals(keyId)) {
			return; // skip the "-" group key
		}
		
		List<RealtimeAbstractAnalyzer> analyzers = getAnalyzers(subscribeM, keyId);
		if (analyzers == null) {
			return;
		}
		
		for (RealtimeAbstractAnalyzer analyzer : analyzers) {
			// Each matching analyzer receives the measure on every call, even when it is already
			// in subscribedAnalyzers; only the add to that list happens once.
			analyzer.subscribeMeasure(subscribeM, forHighFrequency);
			
			if (subscribedAnalyzers.contains(analyzer)) {
				continue; // already active
			}
			
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.finer("adding analyzer " + analyzer.getAnalyzerId());
			}
			
			synchronized (subscribedAnalyzers) {
				subscribedAnalyzers.add(analyzer);
			}
		}
	}
	
	@Override
	public void muteMeasureBeforeRename (final MeasureReferenceInterface<?> oldMeasure) {
		// The size is read once, so each of these broadcasts reaches the analyzers subscribed when
		// it starts.
		for (int i = 0, l = subscribedAnalyzers.size(); i < l; i++) {
			subscribedAnalyzers.get(i).muteMeasureBeforeRename(oldMeasure);
		}
	}
	
	@Override
	public void renameDynamicMeasuresForMeasure (final String oldGroupName, final MeasureReferenceInterface<?> availableMeasure, final String oldName, final String newName) {
		for (int i = 0, l = subscribedAnalyzers.size(); i < l; i++) {
			subscribedAnalyzers.get(i).renameDynamicMeasureForMeasure(oldGroupName, availableMeasure, oldName, newName);
		}
	}
	
	@Override
	public void unmuteMeasureAfterRename (final MeasureReferenceInterface<?> newMeasure) {
		for (int i = 0, l = subscribedAnalyzers.size(); i < l; i++) {
			subscribedAnalyzers.get(i).unmuteMeasureAfterRename(newMeasure);
		}
	}

	@Override
	public void handleUpdatedMeasureReferences(final Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> refMap) {
		for (int i = 0, l = subscribedAnalyzers.size(); i < l; i++) {
			subscribedAnalyzers.get(i).handleUpdatedMeasureReferences(refMap);
		}
	}

	public void unsubscribeMeasures(Collection<MeasureReferenceInterface<?>> measures) {
		if (measures == null) {
			return;
		}
		
		for (MeasureReferenceInterface<?> measure : measures) {
			// Unlike subscribeMeasures, a data object that is not a MeasureInterface skips the
			// context check here and is passed on; unsubscribeAnalyzers then drops it after a
			// warning.
			CoreMeasureInterface<?> m = measure.getDataObjectReadOnly();
			if (m==null || m instanceof MeasureInterface<?> && !matchesServiceContext((MeasureInterface<?>) m)) {
				continue;
			}
			
			unsubscribeAnalyzers(measure);
		}
	}
	
	private void unsubscribeAnalyzers (MeasureReferenceInterface<?> unsubscribeM) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("unsubscribe measure: " + unsubscribeM);
		}

		// Also requires a metric reference because the group key is taken from the measure's own
		// metric reference, not from getMetricGroupKeyId as in subscribeAnalyzers.
		if (unsubscribeM == null || unsubscribeM.getDataObjectReadOnly() == null || unsubscribeM.getMetricGroupKeyId() == null || unsubscribeM.getMeasure().getMetricReference() == null) {
			if (LOGGER.isLoggable(Level.FINE)) {
                String mToString = unsubscribeM == null ? "-" : unsubscribeM.stringify();
                LOGGER.fine("cannot unsubscribe incomplete measure: " + mToString);
            }
			return; // ignore incomplete measures
		}
		
		CoreMeasureInterface<?> det = (CoreMeasureInterface<?>) unsubscribeM.getDataObjectReadOnly();
		if (!(det instanceof Measure<?>)) {
			if (LOGGER.isLoggable(Level.WARNING)) {
				LOGGER.warning("expected a measure object, but received a core measure. Id of respective reference:" + unsubscribeM.toString());
			}
			return;
		}
		Measure<?> measure = (Measure<?>) det;
		
		String keyId = measure.getMetricReference().getMetricGroupReference().getKeyId();
		if ("-".equals(keyId)) {
			return; // skip the "-" group key
		}
		
		// The analyzers are only told to unsubscribe the measure; they stay in
		// subscribedAnalyzers.
		List<? extends RealtimeAnalyzerInterface> analyzers = getAnalyzers(measure, keyId);
		if (analyzers == null) {
			return;
		}
		
		for (RealtimeAnalyzerInterface analyzer : analyzers) {
			analyzer.unsubscribeMeasure(unsubscribeM);
		}
	}
	
	@Override
	public void unsubscribeOutdatedDynamicMeasures(UniqueMeasureIdentifierInterface identifier) {
		for (int i = 0, l = subscribedAnalyzers.size(); i < l; i++) {
			subscribedAnalyzers.get(i).unsubscribeOutdatedDynamicMeasures(identifier);
		}
	}

	/**
	 * unsubscribes the measures of all available analyzers
	 */
	public void clear() {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("unsubscribe measures");
		}
		
		// Passes true to every registered analyzer, including ones never subscribed;
		// subscribedAnalyzers itself is left unchanged.
		for (RealtimeAnalyzerInterface analyzer : availableAnalyzers) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("unsubscribe measure for analyzer: " + analyzer.getAnalyzerId());
			}
			analyzer.unsubscribeMeasures(true);
		}
	}
	
	protected List<RealtimeAbstractAnalyzer> getAnalyzers(MeasureReferenceInterface<?> measure, final String keyId) {
		// A key with registered analyzers returns that stored list itself; otherwise the result is
		// a new one-element list holding the first multi-group analyzer that supports the
		// measure's group, or null when none does.
		List<RealtimeAbstractAnalyzer> analyzers = analyzersByGroupKey.get(keyId);
		if (analyzers == null || analyzers.size() == 0) {
			for (AbstractMultiGroupAnalyzer<?, ?> multiGroupAnalyzer : multiMetricGroupAnalyzers) {
				// Candidates whose data object is null, is not a Measure, or has no metric group
				// reference are skipped rather than ending the search.
				CoreMeasureInterface<?> coreMeasure = (CoreMeasureInterface<?>) measure.getDataObjectReadOnly();
				if (coreMeasure == null) {
					continue;
				}
				
				if (!(coreMeasure instanceof Measure<?>)) {
					if (LOGGER.isLoggable(Level.WARNING)) {
						LOGGER.warning("expected a measure object, but received a core measure. Id of respective reference:" + measure.toString());
					}
					continue;
				}
				Measure<?> m = (Measure<?>) coreMeasure;
				if (m.getMetricReference() == null || m.getMetricReference().getMetricGroupReference() == null) {
					continue;
				}
				
				List<? extends MetricGroupReferenceInterface> supportedGroups = multiGroupAnalyzer.getSupportedMetricGroups();
				if (!supportedGroups.contains(m.getMetricReference().getMetricGroupReference())) {
					continue;
				}

				analyzers = new ArrayList<RealtimeAbstractAnalyzer>();
				analyzers.add(multiGroupAnalyzer);
				
				return analyzers;
			}
		}
		
		return analyzers;
	}
	
	protected List<RealtimeAbstractAnalyzer> getAnalyzers(Measure<?> measure, String keyId) {
		// Same lookup for a Measure already unwrapped and checked by unsubscribeAnalyzers; its
		// metric reference is assumed non-null here.
		List<RealtimeAbstractAnalyzer> analyzers = analyzersByGroupKey.get(keyId);
		if (analyzers == null || analyzers.size() == 0) {
			for (AbstractMultiGroupAnalyzer<?, ?> multiGroupAnalyzer : multiMetricGroupAnalyzers) {
				List<? extends MetricGroupReferenceInterface> supportedGroups = multiGroupAnalyzer.getSupportedMetricGroups();
				if (!supportedGroups.contains(measure.getMetricReference().getMetricGroupReference())) {
					continue;
				}

				analyzers = new ArrayList<RealtimeAbstractAnalyzer>();
				analyzers.add(multiGroupAnalyzer);
				
				return analyzers;
			}
		}
		
		return analyzers;
	}
	
	public List<AbstractMultiGroupAnalyzer<?,?>> getPluginAwareMetricEventAnalyzers() {
		return multiMetricGroupAnalyzers;
	}
	
	public void measureTimedOut(UniqueMeasureIdentifierInterface identifier) {
		if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("checking outdated dynamic measures for " + identifier.getSystemId());
		// Goes through the overridable unsubscribeOutdatedDynamicMeasures, so every subscribed
		// analyzer drops measures outdated for this identifier.
		unsubscribeOutdatedDynamicMeasures(identifier);
	}
}
