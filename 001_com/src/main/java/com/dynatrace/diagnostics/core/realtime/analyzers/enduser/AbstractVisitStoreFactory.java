/*
 * Hands out one VisitStore per application config, creating it on demand through createVisitStore.
 * The stores are cached weakly, so the cache keeps neither the config nor the store alive. All
 * three methods synchronize on the factory, so lookup, creation and reset do not interleave.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base class for VisitStoreFactoryInterface implementations
 */
public abstract class AbstractVisitStoreFactory implements VisitStoreFactoryInterface {

	/**
	 * A weak key drops its entry once the config is unreachable elsewhere, and a weak value lets a
	 * store be collected while its config lives on; lookups compare configs by equals and
	 * hashCode.
	 */
	private final Map<ApplicationConfig, WeakReference<VisitStore>> visitStoreCache = new WeakHashMap<ApplicationConfig, WeakReference<VisitStore>>();

	/**
	 * Because this method is synchronized, two callers asking for the same application at once
	 * receive one shared store, not two.
	 */
	@Override
	public synchronized VisitStore getOrCreateVisitStore(Aggregator aggregator, TimeSeriesRecordProvider timeSeriesRecordProvider,
			SystemIdAware systemIdAware, MetricGroupFactory metricGroupFactory,
			MeasureCenterInterface measureCenter, ApplicationConfig application, long nowUtc,
			AutoDetectedApplicationCacheInterface autoDetectedApplicationCache, IncidentRuleEngineInterface irEngine) {

		WeakReference<VisitStore> visitStoreReference = visitStoreCache.get(application);
		VisitStore visitStore = null;
		if (visitStoreReference != null)
			visitStore = visitStoreReference.get();

		// A collected store is rebuilt and its cleared reference replaced, so this method never
		// returns null unless createVisitStore does.
		if (visitStore == null) { // null or GCed

			visitStore = createVisitStore(aggregator, timeSeriesRecordProvider, systemIdAware, metricGroupFactory,
					measureCenter, application, nowUtc, autoDetectedApplicationCache, irEngine);

			visitStoreCache.put(application, new WeakReference<VisitStore>(visitStore));

			if (VisitStore.LOG_VISITSTORE)
				VisitStore.logMessage("VisitStore created for system profile '" + application.getName() + "'");
		}

		return visitStore;
	}

	/**
	 * Returns the {@link VisitStore} instance but only if existing and not GC'ed.
	 */
	@Override
	public synchronized VisitStore getExistingVisitStore(ApplicationConfig application) {
		VisitStore visitStore = null;

		WeakReference<VisitStore> visitStoreReference = visitStoreCache.get(application);
		if (visitStoreReference != null)
			visitStore = visitStoreReference.get();

		return visitStore;
	}

	/**
	 * Resets the internal state by dropping all cached visit stores.
	 */
	@Override
	public synchronized void reset() {
		visitStoreCache.clear();
	}

}
