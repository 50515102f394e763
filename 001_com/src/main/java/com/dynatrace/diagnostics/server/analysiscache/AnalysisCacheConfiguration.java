/*
 * Keeps the editable settings of the analysis cache: an on/off switch, whether to build the cache
 * on startup, a timer interval, a worker count and a list of per-analyzer configurations. Each
 * setter fires a property change only when the value actually differs. saveState writes these
 * fields to a memento. restoreValidatedState reads them back through the setters and then tops up
 * the analyzer list with built-in defaults. The memento's version decides whether the stored ADM
 * analyzer time slots are replaced by the new ones.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Analysis cache configuration
 */
public class AnalysisCacheConfiguration extends AbstractEditableConfig {
	
	private static final Logger logger = LoggerFactory.make();
	
	public static final String MEMENTO_TYPE_ID = "analysiscacheconfiguration";
	/**
	 * These keys serve both as memento attribute names and as the property names in change events.
	 */
	static final String ENABLED_KEY = "enabled";
	static final String ANALYZER_CONFIGURATIONS_KEY = "analyzerconfigurations";
	static final String BUILD_CACHE_ON_STARTUP_KEY = "buildcacheonstartup";
	static final String TIMER_INTERVAL_KEY = "timerinterval";
	static final String NUM_WORKERS_KEY = "numworkers";
	
	private boolean enabled = true;
	private boolean buildCacheOnStartup = false;
	/**
	 * Defaults to 60000 ms.
	 */
	private long timerIntervalMs = TimeUnit.MINUTES.toMillis(1);
	/**
	 * Every addition made in this class goes through addOrMergeAnalyzerConfiguration, which keeps
	 * at most one entry per pair of analyzer type and splitBy.
	 */
	private List<AnalyzerConfiguration> analyzerConfigurations =	
		new ArrayList<AnalyzerConfiguration>();
	private int numWorkers = 1;
	
	/* previous default time slot configuration, compared against when updating configurations older than 6.3.0.1210 */
	private final AnalysisCacheTimeSlotConfiguration defaultTimeSlotConfiguration = new AnalysisCacheTimeSlotConfiguration.Builder()
		.addResolution(TimeUnit.MINUTES.toMillis(5), TimeUnit.HOURS.toMillis(1))
		.addResolution(TimeUnit.MINUTES.toMillis(30), TimeUnit.HOURS.toMillis(6))
		.addResolution(TimeUnit.HOURS.toMillis(3), TimeUnit.DAYS.toMillis(2))
		.addResolution(TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(14))
		.addResolution(TimeUnit.DAYS.toMillis(7), TimeUnit.DAYS.toMillis(570))
		.build();
	
	/* another previous time slot configuration, compared against when updating configurations older than 6.3.0.1218 */
	private final AnalysisCacheTimeSlotConfiguration alternateTimeSlotConfiguration = new AnalysisCacheTimeSlotConfiguration.Builder()
		.addResolution("5m", "1h")
		.addResolution("30m", "6h")
		.addResolution("3h", "3d")
		.build();
	
	/**
	 * Seeds the list with defaults. The list starts empty, so every default is simply added and
	 * the version argument makes no difference to what is seeded here.
	 */
	public AnalysisCacheConfiguration() {
		addDefaultAnalyzerConfigurations(Version.current);
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Compares with the previous value so that listeners hear only of real changes; the other
	 * setters follow the same pattern.
	 */
	public void setEnabled(boolean enabled) {
		final boolean oldEnabled = this.enabled;
		this.enabled = enabled;
		if(oldEnabled != enabled)
			firePropertyChange(ENABLED_KEY, oldEnabled, enabled);
	}
	
	/**
	 * @return all enabled analyzer configurations
	 */
	public Collection<AnalyzerConfiguration> getEnabledAnalyzerConfigurations() {
		// Returns a live filtered view rather than a copy, so later changes to the list, or to an
		// entry's enabled flag, show up in it.
		return Collections2.filter(analyzerConfigurations, new Predicate<AnalyzerConfiguration>() {
			@Override
			public boolean apply(AnalyzerConfiguration input) {
				return input.isEnabled();
			}
		});
	}
	
	/**
	 * Rebuilds the list in place from the argument and drops later duplicates of a type and
	 * splitBy pair, so the first one wins. The old contents are copied first because the list
	 * object itself is cleared and refilled. The comparison ignores order, so a reordering alone
	 * fires no event. The event's new value is the live list.
	 */
	public void setAnalyzerConfigurations(List<AnalyzerConfiguration> analyzerConfigurations) {
		final List<AnalyzerConfiguration> oldAnalyzerConfigurations = new ArrayList<AnalyzerConfiguration>(this.analyzerConfigurations);
		this.analyzerConfigurations.clear();
		
		for(AnalyzerConfiguration analyzerConfig : analyzerConfigurations) {
			addAnalyzerConfiguration(analyzerConfig);
		}
		
		// only notify if the configurations have changed
		if(!CollectionUtils.isEqualCollection(oldAnalyzerConfigurations, this.analyzerConfigurations)) {
			firePropertyChange(ANALYZER_CONFIGURATIONS_KEY, oldAnalyzerConfigurations, this.analyzerConfigurations);
		}
	}
	
	private void addAnalyzerConfiguration(AnalyzerConfiguration analyzerConfiguration) {
		addOrMergeAnalyzerConfiguration(analyzerConfiguration, null); 
	}
	
	/* will add the analyzer configuration if it doesn't exist yet
	 * if parameter compareTimeSlotConfig is set to null, an existing configuration is left unchanged
	 * if parameter compareTimeSlotConfig is different from null, the existing time slot configuration
	 * is replaced by the incoming one only if it equals compareTimeSlotConfig
	 */ 
	private void addOrMergeAnalyzerConfiguration(final AnalyzerConfiguration analyzerConfiguration, AnalysisCacheTimeSlotConfiguration compareTimeSlotConfig) {
		// search for this analyzer 
		final int i = Iterables.indexOf(analyzerConfigurations, new Predicate<AnalyzerConfiguration>() {

			@Override
			public boolean apply(AnalyzerConfiguration input) {
				// Matches on equal analyzer types and the identical splitBy reference, so a null
				// splitBy matches only another null.
				return input.getAnalyzerType().equals(analyzerConfiguration.getAnalyzerType()) && input.getSplitBy() == analyzerConfiguration.getSplitBy();
			}
		});
		
		// With compareTimeSlotConfig null, an existing entry is left as it is. With
		// compareTimeSlotConfig set to the old default, the entry's time slots are replaced by the
		// incoming ones only if they still equal that default, so slots that were changed survive.
		// When a match exists, the incoming object itself is never inserted.
		if(i < 0)
			analyzerConfigurations.add(analyzerConfiguration);
		else if(compareTimeSlotConfig != null && analyzerConfigurations.get(i).getTimeSlotConfiguration().equals(compareTimeSlotConfig))
			analyzerConfigurations.get(i).setTimeSlotConfiguration(analyzerConfiguration.getTimeSlotConfiguration());
		
	}
	
	// should only be called by unit tests
	public void testOnly_addAnalyzerConfiguration(AnalyzerConfiguration analyzerConfiguration) {
		addAnalyzerConfiguration(analyzerConfiguration);		
	}
	
	public boolean isBuildCacheOnStartup() {
		return buildCacheOnStartup;
	}

	public void setBuildCacheOnStartup(boolean buildCacheOnStartup) {
		final boolean oldBuildCacheOnStartup = this.buildCacheOnStartup;
		this.buildCacheOnStartup = buildCacheOnStartup;
		
		if(oldBuildCacheOnStartup != buildCacheOnStartup) {
			firePropertyChange(BUILD_CACHE_ON_STARTUP_KEY, oldBuildCacheOnStartup, buildCacheOnStartup);
		}
	}

	public long getTimerIntervalMs() {
		return timerIntervalMs;
	}

	/**
	 * Boxes the values with Long.valueOf for the event; no range check is made here.
	 */
	public void setTimerIntervalMs(long timerIntervalMs) {
		long oldTimerInterval = this.timerIntervalMs;
		this.timerIntervalMs = timerIntervalMs;
		
		if(oldTimerInterval != timerIntervalMs) {
			firePropertyChange(TIMER_INTERVAL_KEY, Long.valueOf(oldTimerInterval), Long.valueOf(timerIntervalMs));
		}
	}
	
	public int getNumWorkers() {
		return numWorkers;
	}
	
	/**
	 * No range check is made here, so zero or negative counts are stored and reported as given.
	 */
	public void setNumWorkers(int numWorkers) {
		final int oldNumWorkers = this.numWorkers;
		
		this.numWorkers = numWorkers;

		if(oldNumWorkers != numWorkers) {
			firePropertyChange(NUM_WORKERS_KEY, oldNumWorkers, numWorkers);
		}
	}
	
	/**
	 * Writes each analyzer configuration as a child named analyzerconfiguration under a single
	 * analyzerconfigurations child; restoreValidatedState reads back the same child names.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
		memento.putBoolean(ENABLED_KEY, enabled);
		memento.putBoolean(BUILD_CACHE_ON_STARTUP_KEY, buildCacheOnStartup);
		memento.putLong(TIMER_INTERVAL_KEY, timerIntervalMs);
		MementoInterface analyzerConfigurations = memento.createChild(ANALYZER_CONFIGURATIONS_KEY);
		for(AnalyzerConfiguration analyzerConfig : this.analyzerConfigurations) {
			analyzerConfig.saveState(analyzerConfigurations.createChild("analyzerconfiguration"), objectCache);
		}
		memento.putInteger(NUM_WORKERS_KEY, numWorkers);
	}

	/**
	 * For mementos at or below version 6.2.0.1125, the stored values are ignored: only missing
	 * defaults are added and the current fields stay as they are. For newer mementos, each value
	 * is read with the current field as fallback and applied through its setter, so listeners see
	 * any change.
	 */
	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
		if(memento.getVersion().isVersionLessOrEqual(new Version(6, 2, 0, 1125))) {
			addDefaultAnalyzerConfigurations(memento.getVersion());
			return;
		}
		
		setEnabled(memento.getBoolean(ENABLED_KEY, enabled));
		setBuildCacheOnStartup(memento.getBoolean(BUILD_CACHE_ON_STARTUP_KEY, buildCacheOnStartup));
		setTimerIntervalMs(memento.getLong(TIMER_INTERVAL_KEY, timerIntervalMs));
		
		// If this child is absent, the existing analyzer list is kept and only the defaults are
		// added below.
		MementoInterface analyzerConfigurationsRoot = memento.getChild(ANALYZER_CONFIGURATIONS_KEY);
		if(analyzerConfigurationsRoot != null) {
			List<AnalyzerConfiguration> analyzerConfigurations = new ArrayList<AnalyzerConfiguration>();
			for(MementoInterface analyzerConfigurationMemento : analyzerConfigurationsRoot.getChildren("analyzerconfiguration")) {
				// An entry whose restore throws IllegalStateException is logged and skipped, so
				// one bad entry does not stop the others from loading.
				try {
					AnalyzerConfiguration analyzerConfig = new AnalyzerConfiguration();
					analyzerConfig.restoreState(analyzerConfigurationMemento, objectCache);
					analyzerConfigurations.add(analyzerConfig);
				}
				catch(IllegalStateException ex) {
					logger.log(Level.WARNING, "Failed to restore analyzer configuration", ex);
					continue;
				}
			}
			
			// Duplicates among the stored entries are collapsed here, and the first one wins.
			setAnalyzerConfigurations(analyzerConfigurations);
			
		}
		
		// add defaults that are missing in the stored configuration
		addDefaultAnalyzerConfigurations(memento.getVersion());
		
		setNumWorkers(memento.getInteger(NUM_WORKERS_KEY, numWorkers));
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	/**
	 * Adds the built-in entries by editing the list directly, so no property change fires.
	 * Existing entries for the same type and splitBy are left alone, except the ADM entry, whose
	 * time slots may be replaced depending on the version. All entries except the end user error
	 * one are created disabled, and they share the single timeSlotConfig instance.
	 */
	private void addDefaultAnalyzerConfigurations(Version version) {
		final AnalysisCacheTimeSlotConfiguration timeSlotConfig = new AnalysisCacheTimeSlotConfiguration();
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.visitSummary, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.visitSummary, SplitBy.application, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.userActionSummary, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.userActionSummary, SplitBy.application, false, timeSlotConfig));
		
		// coarse-grained cache for the end user error analyzer, enabled by default
		final AnalysisCacheTimeSlotConfiguration eueTimeSlotConfig = new AnalysisCacheTimeSlotConfiguration.Builder()
			.addResolution("10m", "1d")
			.addResolution("1h", "14d")
			.build();
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.error.analyzer.EndUserErrorAnalyzer"), null, true, eueTimeSlotConfig));
		
		// the ADM configuration depends on the version the configuration was stored with
		final AnalysisCacheTimeSlotConfiguration admTimeSlotConfig = new AnalysisCacheTimeSlotConfiguration.Builder()
				.addResolution("5m", "1h")
				.addResolution("30m", "6h")
				.addResolution("3h", "78h")
				.build();
		// A memento of version 6.3.0.1200 takes this branch: if its stored ADM entry still has the
		// five old default resolutions, they become 5m/1h, 30m/6h and 3h/78h, and otherwise they
		// stay. Version 6.3.0.1215 takes the next branch and compares against the three alternate
		// resolutions. Version 6.3.0.1218 or later only adds a missing entry.
		if(version.isVersionLess(new Version(6, 3, 0, 1210))) {
			// replace the existing time slot configuration only if it matches the old default
			addOrMergeAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer"), null, false, admTimeSlotConfig), defaultTimeSlotConfiguration);
		}
		else if(version.isVersionLess(new Version(6, 3, 0, 1218))) {
			// same, but compare with the alternate previous configuration
			addOrMergeAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer"), null, false, admTimeSlotConfig), alternateTimeSlotConfiguration);
		}
		else {
			// recent versions: only add the configuration if it is missing
			addOrMergeAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer"), null, false, admTimeSlotConfig), null);
		}
		
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.landingPages, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.landingPages, SplitBy.application, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.exitPages, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.exitPages, SplitBy.application, false, timeSlotConfig));
		
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.visitSummaryLight, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.visitSummaryLight, SplitBy.application, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.pureModel, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.pureModel, SplitBy.application, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.categorization, null, false, timeSlotConfig));
		addAnalyzerConfiguration(new AnalyzerConfiguration(AnalyzerType.categorization, SplitBy.application, false, timeSlotConfig));
	}
	
}
