/*
 * Builds a VisitStore from the aggregator given at construction and a list of four metric groups
 * created by the supplied factory.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfigManager;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.util.ArrayList;
import java.util.Objects;

public class VisitStoreFactoryImpl implements VisitStoreFactoryInterface {

	private final Aggregator aggregator;

	public VisitStoreFactoryImpl(Aggregator aggregator) {
		// A null aggregator fails here instead of when a store is built.
		this.aggregator = Objects.requireNonNull(aggregator);
	}

	@Override
	public VisitStore createVisitStore(LimitedTimeSeriesRecordProvider lstsrProvider, SystemIdAware systemIdAware, MetricGroupFactory metricGroupFactory, MeasureCenterInterface measureCenter, ApplicationConfig applicationConfig,
			long startTime, AutoDetectedApplicationCacheInterface autoDetectedApplicationCache, IncidentRuleEngineInterface incidentRuleEngine, RTAConfigManager profile) {

		// Raw list filled in a fixed order, transaction group, end-user visits, transaction, then
		// violation, with a new list for each store.
		ArrayList metricGroups = new ArrayList<>();
		metricGroups.add(metricGroupFactory.createTransactionGroupMetricGroup());
		metricGroups.add(metricGroupFactory.createEndUserVisitsMetricGroup());
		metricGroups.add(metricGroupFactory.createTransactionMetricGroup());
		metricGroups.add(metricGroupFactory.createViolationMetricGroup());

		// The profile is used only to create a fresh dynamic config for this store.
		return new VisitStore(aggregator, lstsrProvider, systemIdAware, metricGroups, measureCenter, applicationConfig, startTime, autoDetectedApplicationCache, profile.createDynamicConfig());
	}

}
