/*
 * Answers a chart request by splitting its sources by session type: live and server sources go to
 * the light processor passed in, and stored sources go to a StoredSessionChartProcessor built in
 * the constructor from the same timestamp provider. Each sub-request copies filter, resolution,
 * timeframe, time zone, incident override and expand flag from the original. The two responses are
 * merged with live series first, and every requested source that got no series is given a
 * placeholder. The reported resolution prefers live over stored over requested, restriction flags
 * are OR-ed and warnings are joined.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class DelegatingChartProcessor extends AbstractChartProcessor {

	private static final Logger LOGGER = Logger.getLogger(DelegatingChartProcessor.class.getName());

	private LightChartProcessorInterface lightChartProcessor;
	private ChartProcessorInterface chartProcessor;
	private TimestampProvider timestampProvider;

	/**
	 * @param stored
	 *            source accessor for stored sessions
	 */
	public DelegatingChartProcessor(TimestampProvider timestampProvider, LightChartProcessorInterface lightChartProcessor, StoredSessionAccessor stored) {
		this.lightChartProcessor = lightChartProcessor;
		this.chartProcessor = new StoredSessionChartProcessor(timestampProvider, stored);
		this.timestampProvider = timestampProvider;
	}

	/**
	 * Delegates to either chartprocessor by using the chartsource's sessiontype to either use a charting backend or the
	 * session storage
	 */
	@Override
	public ServerChartResponse getChartResponse(ServerChartRequest request, ProgressInfoInterface pii) {

		List<ChartSource> storedSources = new ArrayList<>();
		List<ChartSource> liveSources = new ArrayList<>();
		List<ChartSource> chartSources = request.getSources();

		for (ChartSource source : chartSources) {
			// A source with a null session reference throws here. Sources of any other type are
			// logged and sent to neither processor, but they still get a placeholder later because
			// the placeholder step checks the original source list.
			switch (source.getSessionReference().getType()) {
			case live:
			case server:
				liveSources.add(source);
				break;
			case stored:
				storedSources.add(source);
				break;
			default:
				LOGGER.severe("Unknown session type for chartsource " + source);
				break;
			}
		}

		ServerChartRequest liveChartRequest = new DefaultChartRequest();
		liveChartRequest.setFilter(request.getFilter());
		liveChartRequest.setChartResolution(request.getChartResolution());
		liveChartRequest.setTimeframe(request.getTimeframe());
		liveChartRequest.setSources(liveSources);
		liveChartRequest.setTimeZone(request.getTimeZone());
		liveChartRequest.setOverrideIncidentTimeframe(request.getOverrideIncidentTimeframe());
		liveChartRequest.setExpandTimeframe(request.isExpandTimeframe());

		ServerChartRequest storedChartRequest = new DefaultChartRequest();
		storedChartRequest.setFilter(request.getFilter());
		storedChartRequest.setChartResolution(request.getChartResolution());
		storedChartRequest.setTimeframe(request.getTimeframe());
		storedChartRequest.setSources(storedSources);
		storedChartRequest.setTimeZone(request.getTimeZone());
		storedChartRequest.setOverrideIncidentTimeframe(request.getOverrideIncidentTimeframe());
		storedChartRequest.setExpandTimeframe(request.isExpandTimeframe());

		// The stored processor runs before the live one, and both are called even when their
		// source list is empty.
		ServerChartResponse storedChartResponse = chartProcessor.getChartResponse(storedChartRequest, pii);
		ServerChartResponse liveChartResponse = lightChartProcessor.getChartResponse(liveChartRequest, pii);

		List<ChartSeries<?>> liveSeries = liveChartResponse.getChartSeries();
		List<ChartSeries<?>> storedSeries = storedChartResponse.getChartSeries();

		// Live series go first, then stored ones; placeholders are appended after both.
		List<ChartSeries<?>> mergedSeries = new ArrayList<ChartSeries<?>>(liveSeries.size() + storedSeries.size());
		mergedSeries.addAll(liveSeries);
		mergedSeries.addAll(storedSeries);

		// Must run after both lists are merged, since a source counts as covered if a series for
		// it came from either processor.
		addRemovedEmptySeries(chartSources, mergedSeries);

		ChartResolution resolution = request.getChartResolution();

		// Example: a request for 1h where the stored side answers 1d and the live side 6h yields
		// 6h; if only stored sources produced series the result is 1d, and if neither produced any
		// it stays 1h.
		if (!storedSeries.isEmpty()) {
			resolution = storedChartResponse.getChartResolution();
		}
		// live series should be dominant in the response
		if (!liveSeries.isEmpty()) {
			resolution = liveChartResponse.getChartResolution();
		}

		boolean restriction = storedChartResponse.getRestrictResolutionOnClient() || liveChartResponse.getRestrictResolutionOnClient();
		// When both warnings are empty the result is a single space.
		String messages = storedChartResponse.getAdditionalWarningForClient() + " " + liveChartResponse.getAdditionalWarningForClient();
		
		// The key is null, the timestamp is taken now from the provider, and the timeframe is the
		// original request's, not one from either sub-response.
		return new DefaultChartResponse(mergedSeries, null, timestampProvider.getCurrentTimestamp(), resolution, request.getTimeframe(), restriction, messages);
	}

	@Override
	public ServerChartResponse getChartResponse(ServerChartRequest request) {

		// Supplies a ProgressInfoAdapter so callers without progress tracking can use the same
		// path.
		return getChartResponse(request, new ProgressInfoAdapter());
	}

	private void addRemovedEmptySeries(List<ChartSource> chartSources, List<ChartSeries<?>> mergedSeries) {
		// Matching uses the sources' equals and hashCode, so a series counts for a requested
		// source when their sources are equal, even if they are different instances. Example:
		// sources A and B requested, only A returned a series, so one placeholder for B is
		// appended.
		Set<ChartSource> seriesSources = new HashSet<ChartSource>(mergedSeries.size());
		for (ChartSeries<?> series : mergedSeries) {
			seriesSources.add(series.getSource());
		}

		for (ChartSource chartSource : chartSources) {
			if (!seriesSources.contains(chartSource)) {
				ChartSeries<?> removedEmptySeries = ChartProcessorUtil.createRemovedEmptySeries(chartSource);
				mergedSeries.add(removedEmptySeries);
			}
		}
	}
}
