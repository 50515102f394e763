/*
 * Holds the chart portlet's settings: on top of the inherited configuration it adds a per-source
 * color configuration and a flag for showing absolute values, and it saves and restores both
 * through mementos. It proposes an automatic timeframe from the stored sessions behind the chart's
 * sources. It also rewrites those sources when a system profile or a measure is renamed, so that
 * their measure identifiers keep matching. Each rename method calls the superclass first and ORs
 * its own changes into that result.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.portlets.chart.core.ChartConstants;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RefreshUnit;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.AutoRefreshConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This is the configuration class for the chart portlet.
 * 
 */
public class ChartPortletConfig extends AbstractChartPortletConfig<ChartDataModelConfig> {

	/**
	 * Memento attribute key under which saveState writes showAbsoluteValues and
	 * restoreValidatedState reads it back.
	 */
	private static final String ATTRIBUTE_SHOW_ABSOLUTE_VALUES = "showabsolutevalues";

	/** ColorConfig for this chart. Contains ref to every source with it's color */
	private final ChartColorsConfig colorConfig = new ChartColorsConfig();

	private boolean showAbsoluteValues = false;

	/**
	 * Unmodifiable list of the twelve chart types this portlet offers; callers get this same
	 * instance from getSupportedChartTypes.
	 */
	private static final Collection<ChartType> supportedChartTypes = Collections.unmodifiableList(Arrays
			.asList(new ChartType[] {
			// NON-Stacked chart
					ChartTypes.LINE_CHART,
					ChartTypes.PERCENTILE_CHART,
					ChartTypes.AREA_CHART,
					ChartTypes.STEP_CHART,
					ChartTypes.STACKED_AREA_CHART,
					// Bars
					ChartTypes.CLUSTERED_BAR_CHART, ChartTypes.STACKED_PCT_BAR_CHART, ChartTypes.STACKED_BAR_CHART,
					// Pies
					ChartTypes.PIE_CHART, ChartTypes.PIE_CHART_3D,
					// Traffic light chart
					ChartTypes.METER_CHART, ChartTypes.TRAFFIC_LIGHT_CHART }));

	public static Collection<ChartType> getSupportedChartTypes() {
		return supportedChartTypes;
	}

	public boolean isShowAbsoluteValues() {
		return showAbsoluteValues;
	}

	public void setShowAbsoluteValues(boolean showAbsoluteValues) {
		this.showAbsoluteValues = showAbsoluteValues;
	}

	/**
	 * Sets defaults that a later restore may override: auto refresh every 1 minute, and a sash
	 * that shows the chart view.
	 */
	public ChartPortletConfig(PortletTypeInterface type) {
		super(type);

		AutoRefreshConfigInterface specificRefreshConfig = getAutoRefreshConfig();
		specificRefreshConfig.setRefreshTime(1);
		specificRefreshConfig.setUnit(RefreshUnit.MINUTES);

		// The chart portlet is displayed as 'Chart' by default
		getSashConfig().setDisplayOption(SashSettingsConfig.DisplayOption.CHART);

		// Registers the color configuration as a sub-configuration of this config.
		addSubConfig(colorConfig);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// The color configuration is stored as a child memento. restoreValidatedState reads it
		// back from the child named "chartcolors".
		mementoCache.addMementoChild(memento, colorConfig);
		memento.putBoolean(ATTRIBUTE_SHOW_ABSOLUTE_VALUES, showAbsoluteValues);
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
		// If the memento has no "chartcolors" child, colorConfig is left in its current state
		// rather than reset.
		MementoInterface child = memento.getChild("chartcolors");
		if (child != null) {
			StatefulObjectBuilder.restoreState(child, colorConfig);
		}
		// The current field value is the fallback, so a memento without the attribute leaves the
		// flag as it was, which is false on a fresh instance.
		showAbsoluteValues = memento.getBoolean(ATTRIBUTE_SHOW_ABSOLUTE_VALUES, showAbsoluteValues);
	}

	public ChartColorsConfig getColorConfig() {
		return colorConfig;
	}

	@Override
	protected LocationIndependentTimeframe getProposedAutoTimeframe() {

		// loop through all non-dynamic sources

		// Calculate min/max times of stored sources
		// modify timeframe by resolution

		ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();

		// With no sources there is nothing to measure, so the default chart timeframe is used.
		List<ChartSourceConfiguration> sourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();

		if (sourceConfigurations.isEmpty()) {
			return Timeframes.getDefaultChartTimeframe();
		}

		// hasStored records that at least one stored session gave metadata. allStored stays true
		// only while no non-dynamic source uses a non-stored session. start and end begin at the
		// extreme long values so that the first stored session replaces both.
		boolean hasStored = false;
		boolean allStored = true;
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;

		// Calculate start/end of stored measures
		for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {

			// Dynamic sources are skipped entirely and affect neither flag.
			if (chartSourceConfiguration.isDynamic()) {
				continue;
			}

			ChartSource chartSource = chartSourceConfiguration.getChartSource();
			SessionReference sessionReference = chartSource.getSessionReference();
			if (SessionType.stored == sessionReference.getType()) {

				StoredSessionReference storedRef = (StoredSessionReference) sessionReference;
				// The metadata is requested through a receiver and then read from it, so
				// receiveSessionMetaData must run before getReceivedSessionMetaData.
				BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
				storedRef.receiveSessionMetaData(sessionInfoReceiver);
				StoredSessionMetaData sessionMetaData = sessionInfoReceiver.getReceivedSessionMetaData();
				// A stored session without metadata is skipped without setting hasStored, and it
				// still leaves allStored unchanged.
				if (sessionMetaData == null) {
					continue;
				}

				long dataStartTime = 0;
				long dataEndTime = 0;

				// PurePath sessions use their data start and end times. Other stored sessions use
				// their begin and end timestamps.
				if (sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
					PurePathSessionInfo sessionInfo = (PurePathSessionInfo) sessionMetaData;
					dataStartTime = sessionInfo.getDataStartTime();
					dataEndTime = sessionInfo.getDataEndTime();
				} else {
					dataStartTime = sessionMetaData.getBeginTimestamp();
					dataEndTime = sessionMetaData.getEndTimestamp();
				}

				start = Math.min(dataStartTime, start);
				end = Math.max(dataEndTime, end);

				hasStored = true;
			} else {
				allStored = false;
			}

		}

		// Both extremes stay untouched only when no stored session contributed.
		if (start == Long.MAX_VALUE || end == Long.MIN_VALUE) {
			// no stored session present

			return Timeframes.getDefaultChartTimeframe();

		}

		LocationIndependentTimeframe timeframe = null;
		// A mix of stored and live sources gives an offset timeframe that reaches back from now to
		// the earliest stored start. Example: a start 5 hours ago gives 18,000,000 ms. With a
		// resolution under an hour, one hour is added, giving 21,600,000 ms, which is then capped
		// at STORED_SESSION_AUTO_FETCH_MAX.
		if (hasStored && !allStored) {
			// Calculate how much should be fetched if history data is present
			long duration = System.currentTimeMillis() - start;

			// Extend the time frame by the chart resolution, but at least by one hour
			ChartResolution resolution = DatasetUtils.getResolution(chartConfiguration, new OffsetTimeframe(duration));
			// The resolution is computed for the unextended duration. Only its interval length is
			// used, and never less than one hour.
			long resolutionMillis = resolution.getIntervalDurationInMillis();
			long extension = Math.max(resolutionMillis, 3600000L);
			// Add extension to offset timeframe
			duration += extension;

			// Limit the time range
			duration = Math.min(duration, ChartConstants.STORED_SESSION_AUTO_FETCH_MAX);

			timeframe = new OffsetTimeframe(duration);

		} else {
			// Calculate how much should be fetched for historic data background
			long duration = end - start;
			// 15% or at least 15 minute
			long enlargeBy = Math.max(900000L, (long) (duration * 0.15));

			// Only stored sessions contributed here, so the result spans their earliest start to
			// their latest end, enlarged via enlargeTimeFrame with 0 and enlargeBy. Example: a
			// 10-hour span gives 5,400,000 ms (15%), while a 1-hour span gives 540,000 ms, which
			// is raised to the 900,000 ms minimum.
			timeframe = Timeframes.enlargeTimeFrame(Timeframes.createCustom(start, end), 0, enlargeBy);
		}

		return timeframe;

	}

	@Override
	public boolean renameSystemProfile(String oldName, String newName) {

		boolean renamed = super.renameSystemProfile(oldName, newName);
		// Null names or a missing data model or chart configuration return only the superclass's
		// result.
		if ((oldName == null) || (newName == null)) {
			return renamed;
		}

		ChartDataModelConfig config = getDataModelConfig();
		if (config == null) {
			return renamed;
		}

		ChartConfiguration chartConfiguration = config.getChartConfiguration();

		if (chartConfiguration == null) {
			return renamed;
		}

		List<ChartSourceConfiguration> sourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();

		for (ChartSourceConfiguration sourceConfiguration : sourceConfigurations) {

			if (sourceConfiguration == null) {
				continue;
			}

			SessionReference reference = sourceConfiguration.getChartSource().getSessionReference();

			// Only sources on a live session whose unique session id matches oldName are
			// rewritten. Stored-session sources keep their old system.
			if (!(reference instanceof LiveSessionReference) || !reference.matchUniqueSessionId(oldName)) {
				continue;
			}

			((LiveSessionReference) reference).setSystemId(newName);

			// The measure identifier is rebuilt with newName as system id, copying every other
			// field, so it stays consistent with the renamed session reference.
			UmiChartSource source = (UmiChartSource) sourceConfiguration.getChartSource();
			LightweightUniqueMeasureIdentifier lumi = source.getLightweightUniqueMeasureIdentifier();
			LightweightUniqueMeasureIdentifier renamedLumi = new LightweightUniqueMeasureIdentifier(newName,
					lumi.getKeyId(), lumi.getAgentName(), lumi.getAgentHost(), lumi.getMetricKeyId(),
					lumi.getMetricGroupKeyId(), lumi.getParentKeyId(), lumi.getCollectorId());
			source.setLightweightUniqueMeasureIdentifier(renamedLumi);

			// The result becomes true once any source was changed, even if the superclass renamed
			// nothing.
			renamed = true;
		}

		return renamed;
	}

	@Override
	public boolean renameMeasure(AbstractSourceReference sourceReference, SessionReference sessionReference,
			CoreMeasureReference<?> reference, String newName, String oldName) {

		boolean renamed = super.renameMeasure(sourceReference, sessionReference, reference, newName, oldName);
		// As in renameSystemProfile, missing names, reference or configuration return only the
		// superclass's result.
		if ((oldName == null) || (newName == null) || (reference == null)) {
			return renamed;
		}

		ChartDataModelConfig config = getDataModelConfig();
		if (config == null) {
			return renamed;
		}

		ChartConfiguration chartConfiguration = config.getChartConfiguration();

		if (chartConfiguration == null) {
			return renamed;
		}

		// Builds the identifier that the renamed measure would carry in this session. Chart
		// sources are matched against it by equals.
		LightweightUniqueMeasureIdentifier lumi = createLumiFromMeasureRef(sessionReference, reference);
		List<ChartSourceConfiguration> sourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();

		for (ChartSourceConfiguration sourceConfiguration : sourceConfigurations) {

			if (sourceConfiguration == null) {
				continue;
			}

			ChartSource chartSource = sourceConfiguration.getChartSource();

			// Only MEASURE sources are cast to UmiChartSource and compared. Null and other source
			// types are skipped.
			if ((chartSource == null) || (ChartSourceType.MEASURE != chartSource.getChartSourceType())) {
				continue;
			}

			UmiChartSource umiSource = (UmiChartSource) chartSource;
			LightweightUniqueMeasureIdentifier chartSourceLumi = umiSource.getLightweightUniqueMeasureIdentifier();

			if (!lumi.equals(chartSourceLumi)) {
				continue;
			}

			// The matching source gets a fresh identifier with newName put into its key fields.
			// System, agent, host, metric, metric group and collector are copied from the source's
			// current identifier.
			LightweightUniqueMeasureIdentifier renamedLumi = new LightweightUniqueMeasureIdentifier(
					chartSourceLumi.getSystemId(), newName, chartSourceLumi.getAgentName(),
					chartSourceLumi.getAgentHost(), chartSourceLumi.getMetricKeyId(),
					chartSourceLumi.getMetricGroupKeyId(), newName, chartSourceLumi.getCollectorId());
			umiSource.setLightweightUniqueMeasureIdentifier(renamedLumi);
			// The display name is updated together with the identifier so both reflect the new
			// measure name.
			umiSource.setName(newName);

			renamed = true;
		}

		return renamed;
	}

	private static LightweightUniqueMeasureIdentifier createLumiFromMeasureRef(SessionReference session,
			CoreMeasureReference<?> reference) {

		// Uses the session's unique session id as the system id, the same value that
		// renameSystemProfile matches with matchUniqueSessionId.
		return new LightweightUniqueMeasureIdentifier(session.getUniqueSessionId(), reference.getKeyId(),
				reference.getAgentName(), reference.getAgentHost(), reference.getMetricKeyId(),
				reference.getMetricGroupKeyId(), reference.getParentKeyId(), reference.getCollectorId());

	}
}
