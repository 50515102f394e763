package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Says how an analysis may use the analysis cache of the server: use it (the default), force it
 * (fail where it cannot be used), or not use it, then optionally analyzing every path.
 */
public class AnalysisCacheFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "analysiscache"; //$NON-NLS-1$
	public static final String PROPERTY_USE_ANALYSIS_CACHE = "useAnalysisCache"; //$NON-NLS-1$
	public static final String PROPERTY_FORCE_ANALYSIS_CACHE = "forceAnalysisCache"; //$NON-NLS-1$
	public static final String PROPERTY_USE_FULL_ANALYSIS = "useFullAnalysis"; //$NON-NLS-1$

	private boolean useAnalysisCache = true;
	private boolean forceAnalysisCache;
	private boolean useFullAnalysis;

	public boolean isUseAnalysisCache() {
		return useAnalysisCache;
	}

	public void setUseAnalysisCache(boolean useAnalysisCache) {
		boolean old = this.useAnalysisCache;
		this.useAnalysisCache = useAnalysisCache;
		firePropertyChange(PROPERTY_USE_ANALYSIS_CACHE, old, useAnalysisCache);
	}

	public boolean isForceAnalysisCache() {
		return forceAnalysisCache;
	}

	public void setForceAnalysisCache(boolean forceAnalysisCache) {
		boolean old = this.forceAnalysisCache;
		this.forceAnalysisCache = forceAnalysisCache;
		firePropertyChange(PROPERTY_FORCE_ANALYSIS_CACHE, old, forceAnalysisCache);
	}

	/** Whether every path is analyzed (not a sample) while the cache is not used. */
	public boolean isUseFullAnalysis() {
		return useFullAnalysis;
	}

	public void setUseFullAnalysis(boolean useFullAnalysis) {
		boolean old = this.useFullAnalysis;
		this.useFullAnalysis = useFullAnalysis;
		firePropertyChange(PROPERTY_USE_FULL_ANALYSIS, old, useFullAnalysis);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	/** Active unless the cache is used as by default. */
	@Override
	public boolean isActive() {
		return !useAnalysisCache || forceAnalysisCache;
	}

	@Override
	public String getSummary() {
		if (forceAnalysisCache) {
			return "Analysis cache forced"; //$NON-NLS-1$
		}
		if (!useAnalysisCache) {
			return useFullAnalysis ? "No analysis cache, full analysis" : "No analysis cache"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "Analysis cache used"; //$NON-NLS-1$
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(PROPERTY_USE_ANALYSIS_CACHE, useAnalysisCache);
		memento.putBoolean(PROPERTY_FORCE_ANALYSIS_CACHE, forceAnalysisCache);
		memento.putBoolean(PROPERTY_USE_FULL_ANALYSIS, useFullAnalysis);
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		useAnalysisCache = memento.getBoolean(PROPERTY_USE_ANALYSIS_CACHE, true);
		forceAnalysisCache = memento.getBoolean(PROPERTY_FORCE_ANALYSIS_CACHE, false);
		useFullAnalysis = memento.getBoolean(PROPERTY_USE_FULL_ANALYSIS, false);
	}
}
