/*
 * Declares how a VisitStore is created from a time-series record provider, system id, metric group
 * factory, measure center, application config, start time, auto-detected application cache,
 * incident rule engine and RTA configuration manager.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfigManager;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

public interface VisitStoreFactoryInterface {

	/**
	 * The only operation; every dependency of the store arrives as an argument.
	 */
	VisitStore createVisitStore(LimitedTimeSeriesRecordProvider lstsrProvider, SystemIdAware systemIdAware, MetricGroupFactory metricGroupFactory,
			MeasureCenterInterface measureCenter, ApplicationConfig applicationConfig, long startTime, AutoDetectedApplicationCacheInterface autoDetectedApplicationCache, IncidentRuleEngineInterface incidentRuleEngine,
			RTAConfigManager profileDyn);

}
