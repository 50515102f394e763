/*
 * Holds the analysis cache settings for one analyzer type and decides whether a given analyzer
 * request can be served from the cache. The fields are filled either by a constructor or by
 * restoreValidatedState. saveState writes them back under the same memento keys and leaves out
 * size limits that are 0, so that the getters fall back to the debug-property defaults.
 * createKeyForRequest is the gate: it checks the analyzer type, the selection mode, how cacheable
 * the parameters are and the active filter criteria, then builds the key through createKey or
 * createKeyWithApplication. Those two builders throw IllegalStateException when the configured
 * splitBy does not match the kind of key being asked for.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AnalysisCacheFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration for an analysis cache masterinstance / controls the amount of disk space 
 * the analysis cache uses
 * - enabled indicates if the analysis cache is in use for this analyzer
 * - maxSizePerKey configures disk usage per objectKey object and analyzer in byte
 * - maxSizeTotal configures cumulative disk usage per analyzer in byte 
 */
public class AnalyzerConfiguration extends AbstractStatefulObject {
	
	private static final Logger LOG = LoggerFactory.make();

	public static final String MEMENTO_TYPE_ID = "analyzerconfiguration";
	/**
	 * Attribute names shared by saveState and restoreValidatedState; changing one makes stored
	 * configurations unreadable under the old name.
	 */
	private static final String ENABLED_KEY = "enabled";
	private static final String ANALYZER_TYPE_KEY = "analyzertype";
	private static final String SPLIT_BY_KEY = "splitby";
	private static final String REQUIRE_DRILL_DOWN_DATA_KEY = "requiredrilldowndata";
	private static final String MAX_SIZE_PER_KEY_KEY = "maxsizeperkey";
	private static final String MAX_SIZE_TOTAL_KEY = "maxsizetotal";

	/**
	 * Fallbacks used whenever the matching field is 0: 1000000000 bytes per key and 20000000000
	 * bytes in total, unless the debug property overrides them.
	 */
	private static final LongDebugProperty MAX_SIZE_PER_KEY_PROPERTY = 
			DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.server.analysiscache.maxSizePerKey", 1000000000L);
	private static final LongDebugProperty MAX_SIZE_TOTAL_PROPERTY = 
			DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.server.analysiscache.maxSizeTotal", 20000000000L);

	/**
	 * flag indicating if the cache is enabled for this analyzer / dashboard
	 */
	private boolean enabled = true;
	
	/**
	 * configured analyzerType
	 */
	private AnalyzerType analyzerType;
	
	/**
	 * how to split the result by, null means data is not split / ie stored in one record
	 * otherwise data is split according to the parameters, e.g. by application
	 */
	private SplitBy splitBy;
	
	/**
	 * flag indicating if the analyzer requires drilldown data
	 */
	private boolean requireDrillDownData;
	
	/**
	 * the time slot configuration describing how to convert a analyzer result for the parameter
	 * into records
	 */
	private AnalysisCacheTimeSlotConfiguration timeSlotConfiguration;
	
	/**
	 * maximum amount of disk that this particular cached object key can use on disk
	 * for the given analyzer type in bytes; 0 means the debug property default is used.
	 */
	private long maxSizePerKey;

	/**
	 * maximum amount of disk that all cache for cachable results for this type of analyzer  
	 * can use in bytes; 0 means the debug property default is used.
	 */
	private long maxSizeTotal;

	/**
	 * Leaves analyzerType and timeSlotConfiguration null; restoreValidatedState has to fill them
	 * before saveState, equals or hashCode run, because those dereference both.
	 */
	public AnalyzerConfiguration() {
	}

	public AnalyzerConfiguration(AnalyzerType analyzerType) {
		this(analyzerType, null);
	}
	
	public AnalyzerConfiguration(AnalyzerType analyzerType, SplitBy splitBy) {
		this(analyzerType, splitBy, false);
	}
	
	/**
	 * Chains down to the full constructor with no split, no drill-down requirement and a fresh
	 * default time slot configuration; the size limits stay 0 and so resolve to the debug
	 * defaults.
	 */
	public AnalyzerConfiguration(AnalyzerType analyzerType, SplitBy splitBy,
			boolean requireDrillDownData) {
		this(analyzerType, splitBy, requireDrillDownData, new AnalysisCacheTimeSlotConfiguration());
	}
	
	public AnalyzerConfiguration(AnalyzerType analyzerType, SplitBy splitBy,
			boolean requireDrillDownData,
			AnalysisCacheTimeSlotConfiguration timeSlotConfiguration) {
		this.analyzerType = analyzerType;
		this.splitBy = splitBy;
		this.requireDrillDownData = requireDrillDownData;
		this.timeSlotConfiguration = timeSlotConfiguration;
	}

	public AnalyzerConfiguration(AnalyzerType analyzerType, SplitBy splitBy,
			boolean requireDrillDownData,
			AnalysisCacheTimeSlotConfiguration timeSlotConfiguration,
			long maxSizePerKey, long maxSizeTotal) {
		this.analyzerType = analyzerType;
		this.splitBy = splitBy;
		this.requireDrillDownData = requireDrillDownData;
		this.timeSlotConfiguration = timeSlotConfiguration;
		this.maxSizePerKey = maxSizePerKey;
		this.maxSizeTotal = maxSizeTotal;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}

	/**
	 * A null splitBy (unsplit data) also gives false.
	 */
	public boolean isSplitByApplication() {
		return splitBy == SplitBy.application;
	}
	
	public SplitBy getSplitBy() {
		return splitBy;
	}
	
	public boolean isRequireDrillDownData() {
		return requireDrillDownData;
	}

	public AnalysisCacheTimeSlotConfiguration getTimeSlotConfiguration() {
		return timeSlotConfiguration;
	}

	void setTimeSlotConfiguration(
			AnalysisCacheTimeSlotConfiguration timeSlotConfiguration) {
		this.timeSlotConfiguration = timeSlotConfiguration;
	}

	
	/**
	 * 0 is the sentinel for "use the default"; for example, a stored 0 returns the debug property
	 * value at the time of the call, while 5000 returns 5000.
	 */
	public long getMaxSizePerKey() {
		return maxSizePerKey == 0 ? MAX_SIZE_PER_KEY_PROPERTY.getValue() : maxSizePerKey;
	}

	public long getMaxSizeTotal() {
		return maxSizeTotal == 0 ? MAX_SIZE_TOTAL_PROPERTY.getValue() : maxSizeTotal;
	}

	/**
	 * Only valid for unsplit configurations; any non-null splitBy throws IllegalStateException.
	 */
	public AnalysisCacheKey createKey(String profileId) {
		if (this.splitBy != null) {
			throw new IllegalStateException();
		}
		return new AnalysisCacheKey(profileId, analyzerType);
	}

	/**
	 * Only valid when the configuration splits by application; the key then carries the
	 * application name alongside the profile and the analyzer type.
	 */
	public AnalysisCacheKey createKeyWithApplication(String profileId, String applicationName) {
		if (this.splitBy != SplitBy.application) {
			throw new IllegalStateException();
		}
		return new AnalysisCacheKey(profileId, analyzerType, SplitBy.application, applicationName);
	}

	/**
	 * splitBy may be written as null. timeSlotConfiguration must be non-null here. The size limits
	 * are written only when non-zero, so an absent key means the default again on restore.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putBoolean(ENABLED_KEY, enabled);
		memento.putString(ANALYZER_TYPE_KEY, analyzerType.getAnalyzerID());
		memento.putEnum(SPLIT_BY_KEY, splitBy);
		memento.putBoolean(REQUIRE_DRILL_DOWN_DATA_KEY, requireDrillDownData);
		memento.addChild(timeSlotConfiguration.saveState());
		if (maxSizePerKey != 0) {
			memento.putLong(MAX_SIZE_PER_KEY_KEY, maxSizePerKey);
		}
		if (maxSizeTotal != 0) {
			memento.putLong(MAX_SIZE_TOTAL_KEY, maxSizeTotal);
		}
	}

	/**
	 * The analyzer type is resolved and checked first; a missing or unknown ID aborts the restore
	 * with IllegalStateException. Missing boolean and long keys keep the current field values,
	 * while a missing splitBy becomes null (unsplit).
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		enabled = memento.getBoolean(ENABLED_KEY, enabled);
		analyzerType = AnalyzerType.fromAnalyzerID(memento.getString(ANALYZER_TYPE_KEY, null));
		if (analyzerType == null) {
			throw new IllegalStateException("No analyzertype specified");
		}

		AbstractAnalyzer analyzer;
		try {
			// The analyzer is created only to prove that the type is supported and is then
			// discarded; any failure is wrapped in IllegalStateException.
			analyzer = AnalyzerFactory.getInstance().getAnalyzer(analyzerType, null);
		} catch (Exception e) {
			throw new IllegalStateException("Could not instantiate analyzer with type id " + analyzerType, e);
		}
		
		if (analyzer == null) {
			throw new IllegalStateException("Unsupported analyzer type: " + analyzerType);
		}
		splitBy = memento.getEnum(SPLIT_BY_KEY, null, SplitBy.class);
		
		requireDrillDownData = memento.getBoolean(REQUIRE_DRILL_DOWN_DATA_KEY, requireDrillDownData);

		// A fresh instance is always created, so a memento without the child keeps that instance's
		// defaults instead of a previous configuration.
		timeSlotConfiguration = new AnalysisCacheTimeSlotConfiguration();
		MementoInterface timeSlotConfigurationMemento = memento.getChild(timeSlotConfiguration.getMementoTypeId());
		if (timeSlotConfigurationMemento != null) {
			timeSlotConfiguration.restoreState(timeSlotConfigurationMemento, statefulObjectCache);
		}
		
		// On a freshly constructed object, absent keys leave these at 0, which the getters turn
		// into the debug defaults.
		maxSizePerKey = memento.getLong(MAX_SIZE_PER_KEY_KEY, maxSizePerKey);
		maxSizeTotal = memento.getLong(MAX_SIZE_TOTAL_KEY, maxSizeTotal);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	/**
	 * Returns null, rather than throwing, whenever the request cannot be cached: the analyzer type
	 * differs, the selector is not in time-selection mode, or the parameters or filters rule it
	 * out.
	 */
	public AnalysisCacheKey createKeyForRequest(String profileId, AnalyzerType analyzerType, DefaultExecPathSelector dataSelector, AnalyzerParameters parameters, FilterConfigInterface filterConfig) {
		if (!this.getAnalyzerType().equals(analyzerType)) {
			return null;
		}
		if (dataSelector.getMode() != ExecPathSelector.Mode.timeSelection) {
			return null;
		}
		if (!isCacheableFor(parameters)) {
			return null;
		}
		
		// A timeframe criterion always passes. An analysis cache criterion passes only when its
		// use flag is on. An application criterion needs a split by application and exactly one
		// selected application. Anything else returns null. For example, {Timeframe,
		// Application[A]} with application split gives a key for A, while Application[A, B] gives
		// null.
		Collection<AbstractFilterCriterion> activeCriteria = filterConfig.getActiveCriteria();
		ApplicationFilterCriterion applicationFilterCriterion = null;
		for (AbstractFilterCriterion abstractFilterCriterion : activeCriteria) {
			if (abstractFilterCriterion instanceof ApplicationFilterCriterion) {
				if (!isSplitByApplication()) {
					return null;
				}
				applicationFilterCriterion = (ApplicationFilterCriterion) abstractFilterCriterion;
				if (applicationFilterCriterion.getSelectedApplications().length != 1) {
					return null;
				}
			} else if (abstractFilterCriterion instanceof AnalysisCacheFilterCriterion 
					&& ((AnalysisCacheFilterCriterion) abstractFilterCriterion).isUseAnalysisCache()) {
				continue;
			} else if (abstractFilterCriterion instanceof TimeframeFilterCriterion) {
				continue;
			} else {
				return null;
			}
		}
		
		// If several application criteria are active, the last one checked supplies the name.
		if (applicationFilterCriterion != null) {
			return createKeyWithApplication(profileId, applicationFilterCriterion.getSelectedApplications()[0].getName());
		} else {
			return createKey(profileId);
		}
	}

	/**
	 * A request is cacheable only if its drill-down flag equals this configuration's flag, and it
	 * is either the default request or differs from it only in that flag. Example: with
	 * requireDrillDownData true and parameters that are default except drill-down set to true, the
	 * first check passes, isDefault is false, and flipping the flag on the copy makes it default,
	 * so the result is true.
	 */
	private boolean isCacheableFor(AnalyzerParameters parameters) {
		// the drilldown requirement of the request must match this configuration
		if (parameters.isRequireDrilldownData() != requireDrillDownData) {
			return false;
		}
		// is the request the default request for settings of this configuration instance?
		// we cache it completely for the default values
		if (parameters.isDefault()) {
			return true;
		}
		try {
			// The flag is flipped on a copy so that the caller's parameters stay unchanged; a
			// failed copy is logged and treated as not cacheable.
			AnalyzerParameters decloned = (AnalyzerParameters) parameters.copy();
			// toggling one parameter makes the parameters the default parameters 
			// if (this is so, if and only if) this parameter type is cachable
			decloned.setRequireDrilldownData(!parameters.isRequireDrilldownData());
			return decloned.isDefault();
		} catch (ObjectCopyException e) {
			LOG.log(Level.WARNING, "Unable to create key for analysis cache for " + parameters.getClass(), e);
			return false;
		}
	}
	
	@Override
	public String toString() {
		// Prints the raw size fields, so 0 appears as 0 and not as the resolved default.
		return "AnalyzerConfiguration [enabled=" + enabled + ", analyzerType="
				+ analyzerType + ", splitBy=" + splitBy
				+ ", isRequireDrillDownData=" + requireDrillDownData
				+ ", timeSlotConfiguration=" + timeSlotConfiguration
				+ ", maxSizePerKey=" + maxSizePerKey + ", maxSizeTotal="
				+ maxSizeTotal + "]";
	}

	@Override
	public boolean equals(Object other) {
		// Demands the exact class, so no subclass instance ever compares equal. The analyzer type
		// is compared by ID, and the sizes are compared raw, so 0 and an explicit value equal to
		// the default differ.
		if (other == null || other.getClass() != AnalyzerConfiguration.class) {
			return false;
		}
		AnalyzerConfiguration that = (AnalyzerConfiguration) other;
		return new EqualsBuilder()
				.append(this.enabled, that.enabled)
				.append(this.analyzerType.getAnalyzerID(), that.analyzerType.getAnalyzerID())
				.append(this.splitBy, that.splitBy)
				.append(this.requireDrillDownData, that.requireDrillDownData)
				.append(this.timeSlotConfiguration, that.timeSlotConfiguration)
				.append(this.maxSizePerKey, that.maxSizePerKey)
				.append(this.maxSizeTotal, that.maxSizeTotal)
				.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals, including the analyzer ID instead of the type object, so
		// equal configurations hash alike.
		return new HashCodeBuilder()
				.append(this.enabled)
				.append(this.analyzerType.getAnalyzerID())
				.append(this.splitBy)
				.append(this.requireDrillDownData)
				.append(this.timeSlotConfiguration)
				.append(this.maxSizePerKey)
				.append(this.maxSizeTotal)
				.toHashCode();
	}
	
}
