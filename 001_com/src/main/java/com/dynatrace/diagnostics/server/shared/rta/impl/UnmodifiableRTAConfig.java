/*
 * Bundles one application's configuration from six sub-configs. They are built either all at once
 * from an ApplicationConfig, or by reusing a parent config and rebuilding only the API part. Every
 * query method forwards to the one sub-config that owns that kind of measure, and the revision is
 * the number passed in by the caller. All sub-config fields are final, so an instance never
 * changes what it answers from after construction.
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.measurefilter.ApiMeasureConfig;
import com.dynatrace.diagnostics.measurefilter.JdbcMeasureConfig;
import com.dynatrace.diagnostics.measurefilter.MethodMeasureConfig;
import com.dynatrace.diagnostics.measurefilter.WebRequestMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.application.ChangeSetType;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Specific minimal implementation of an unmodifiable RTAConfig.
 */
public final class UnmodifiableRTAConfig implements RTAConfig {
	
	/**
	 * The transaction part comes from the application's transaction configs; the other five are
	 * built from the measure subscription.
	 */
	private final UnmodifiableTransactionRTAConfig transactionConfig;
	private final UnmodifiableEndUserVisitsRTAConfig endUserVisitsConfig;
	private final JdbcMeasureConfig jdbcConfig;
	private final ApiMeasureConfig apiConfig;
	private final WebRequestMatcher webRequestConfig;
	private final MethodMeasureConfig methodConfig;
	
	/**
	 * Taken as given from the caller; nothing here checks that it increases.
	 */
	private final int revision;
	
	public UnmodifiableRTAConfig(ApplicationConfig appConfig, int revisionCount) {
		String appName = appConfig.getName();
		ProcessibleMeasureSubscription measureSubscription = appConfig.getMeasureSubscription();
		// One wrapper is shared by the five subscription-based sub-configs. Each gets its own
		// iterator from it, so their scans do not interfere.
		MeasureSubscriptionWrapper readOnlyMeasureSubscription = new MeasureSubscriptionWrapper(measureSubscription);
		
		transactionConfig = new UnmodifiableTransactionRTAConfig(appName, appConfig.getTransactionConfigs());
		endUserVisitsConfig = new UnmodifiableEndUserVisitsRTAConfig(appName, readOnlyMeasureSubscription);
		jdbcConfig = new JdbcMeasureConfig(appName, readOnlyMeasureSubscription);
		apiConfig = new ApiMeasureConfig(appName, readOnlyMeasureSubscription);
		webRequestConfig = new WebRequestMatcher(appName, readOnlyMeasureSubscription);
		methodConfig = new MethodMeasureConfig(appName, readOnlyMeasureSubscription);
		
		this.revision = revisionCount;
	}
	
	/**
	 * Copy constructor that only creates new data from any available api measure subscription data.
	 * All other configuration data is copied from the parent object.  
	 *
	 *@param	revisionCount	new revision Counter
	 *@param	changeSets	some information about what has changed
	 */
	public UnmodifiableRTAConfig(ApplicationConfig appConfig, int revisionCount, UnmodifiableRTAConfig parent, ChangeSetType changeSets) {
		String appName = appConfig.getName();
		ProcessibleMeasureSubscription measureSubscription = appConfig.getMeasureSubscription();
		MeasureSubscriptionWrapper readOnlyMeasureSubscription = new MeasureSubscriptionWrapper(measureSubscription);
		
		// The copy shares the parent's sub-config instances rather than cloning them, so parent
		// and child answer identically for every part that is not rebuilt.
		this.transactionConfig = parent.transactionConfig;
		this.endUserVisitsConfig = parent.endUserVisitsConfig;
		this.jdbcConfig = parent.jdbcConfig;

		// Objects.equals makes a null changeSets reuse the parent's API config, like any other
		// change type; only ChangeSetType.Api rescans the subscription.
		if (Objects.equals(ChangeSetType.Api, changeSets)) {
			this.apiConfig = new ApiMeasureConfig(appName, readOnlyMeasureSubscription);
		} else {
			this.apiConfig = parent.apiConfig;
		}

		this.webRequestConfig = parent.webRequestConfig;
		this.methodConfig = parent.methodConfig;
		
		// The revision comes from the argument, not from the parent.
		this.revision = revisionCount;
	}

	/**
	 * Returns the revision of this configuration.
	 */
	public int getRevision() { 
		return revision;
	}
	
	/**
	 * Unknown BT key ids yield an empty map from the transaction config.
	 */
	public Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> getResultMeasuresFor(String keyId) {
		return transactionConfig.getResultMeasuresFor(keyId);
	}
	
	public Set<UniqueMeasureIdentifierInterface> findMatchingVisitActionMeasures(String applicationName, String actionName, String actionType) {
		return endUserVisitsConfig.findMatchingVisitActionMeasures(applicationName, actionName, actionType);
	}
	
	public Set<UniqueMeasureIdentifierInterface> getVisitBTGroupingMeasures() {
		return endUserVisitsConfig.getVisitBTGroupingMeasures();
	}
	
	public Set<UniqueMeasureIdentifierInterface> findConcurrentVisitMeasures(String applicationName) {
		return endUserVisitsConfig.findConcurrentVisitMeasures(applicationName);
	}

	public Set<UniqueMeasureIdentifierInterface> findVisitMeasures(String applicationName) {
		return endUserVisitsConfig.findVisitMeasures(applicationName);
	}

	/**
	 * The limits are keyed by BT key id and cover configs with a manual splitting limit, whether
	 * enabled or not.
	 */
	public Map<String, Integer> getCustomBTSplittingLimits() {
		return transactionConfig.getCustomBTSplittingLimits();
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingJdbcMeasures(String connectionString) {
		return jdbcConfig.findMatchingJdbcMeasures(connectionString);
	}

	/**
	 * Answers from the API config rebuilt at the latest Api change, or inherited through the
	 * parent chain.
	 */
	public Collection<UniqueMeasureIdentifierInterface> findMatchingApiMeasures(String name) {
		return apiConfig.findMatchingApiMeasures(name);
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingWebRequestMeasures(WebrequestMeasure webRequestMeasure) {
		return webRequestConfig.findMatchingWebRequestMeasures(webRequestMeasure);
	}

	public Collection<UniqueMeasureIdentifierInterface> findMatchingMethodMeasures(MethodMeasure methodMeasure) {
		return methodConfig.findMatchingMethodMeasures(methodMeasure);
	}
	
}
