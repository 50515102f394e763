/*
 * Forwards every RTAConfig query to whichever config the RTAConfigManager last supplied, so
 * holders of this object see new configurations without replacing their reference. update() pulls
 * the latest config, and each query method reads the volatile field once and delegates to it.
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.server.shared.rta.DynamicRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfigManager;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to a dynamically replaceable RTAConfig.
 */
public final class RTAConfigDelegator implements DynamicRTAConfig {
	
	private final RTAConfigManager configManager;	
	
	/**
	 * Volatile so that a config swapped in by update() on one thread is seen by queries on other
	 * threads. Two consecutive queries can be answered by different revisions if update() runs
	 * between them, so callers cannot pin one revision across several calls through this object.
	 */
	private volatile RTAConfig config;	
	
	public RTAConfigDelegator(RTAConfigManager configManager) {
		this.configManager = configManager;
		// also initializes 'config'
		update();
	}

	public Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> getResultMeasuresFor(String keyId) {
		return config.getResultMeasuresFor(keyId);
	}

	/**
	 * Replaces the whole config in one write. If getLatestConfig() returns null, every query
	 * throws NullPointerException until a later update supplies a config.
	 */
	public final void update() {
		this.config = configManager.getLatestConfig();
	}

	public Set<UniqueMeasureIdentifierInterface> findMatchingVisitActionMeasures(String applicationName, String actionName, String actionType) {
		return config.findMatchingVisitActionMeasures(applicationName, actionName, actionType);
	}

	/**
	 * Reports the revision of the config held at the moment of the call, which can change between
	 * calls.
	 */
	public int getRevision() {
		return config.getRevision();
	}

	public Set<UniqueMeasureIdentifierInterface> getVisitBTGroupingMeasures() {
		return config.getVisitBTGroupingMeasures();
	}

	public Set<UniqueMeasureIdentifierInterface> findConcurrentVisitMeasures(String applicationName) {
		return config.findConcurrentVisitMeasures(applicationName);
	}

	public Set<UniqueMeasureIdentifierInterface> findVisitMeasures(String applicationName) {
		return config.findVisitMeasures(applicationName);
	}

	public Map<String, Integer> getCustomBTSplittingLimits() {
		return config.getCustomBTSplittingLimits();
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingJdbcMeasures(String connectionString) {
		return config.findMatchingJdbcMeasures(connectionString);
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingApiMeasures(String name) {
		return config.findMatchingApiMeasures(name);
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingWebRequestMeasures(WebrequestMeasure webRequestMeasure) {
		return config.findMatchingWebRequestMeasures(webRequestMeasure);
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingMethodMeasures(MethodMeasure methodMeasure) {
		return config.findMatchingMethodMeasures(methodMeasure);
	}
	
}
