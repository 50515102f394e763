/*
 * Builds the summary statistics for a recorded browser session. It produces one timing record per
 * top-level page and chart data models that break down JavaScript time by trigger, time by API,
 * network time by phase, and request counts by content-type group for non-cached and cached
 * requests. create runs each calculation over the session's top-level pages, skipping about:blank,
 * and bundles the results into one instance. Page timings are offsets from the page start, in the
 * units of activity start and end values, while chart values are those units divided by 1000. The
 * API breakdown reparents each page's top-level activities under a new root, so it alters the
 * session's activity tree.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import com.dynatrace.diagnostics.browser.client.ColorConstants;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.MarkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.RootActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity.JavaScriptTrigger;
import com.dynatrace.diagnostics.browser.server.model.ScriptExecution;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.statistics.ApiStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.ApiStatistics.ApiStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.ColorPaletteGenerator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SummaryStatistics {
	/**
	 * Fallback first-impression threshold, as an offset from the page start, used when no network
	 * request of the page has a response code starting with "2".
	 */
	private static final int FIRST_IMPRESSION_THRESHOLD = 50000;

	private static final Logger log = Logger.getLogger(SummaryStatistics.class
			.getName());

	/**
	 * Public fields hold the computed results; session and overview are not final and can be
	 * replaced after construction.
	 */
	public Session session;
	public SummaryPageStatistics overview;
	public final SummaryChartDataModel triggers;
	public final SummaryChartDataModel apis;
	public final SummaryChartDataModel network;
	public final SummaryChartDataModel networkNonCached;
	public final SummaryChartDataModel networkCached;

	public SummaryStatistics(Session session,
			SummaryPageStatistics overview,
			SummaryChartDataModel triggers,
			SummaryChartDataModel apis,
			SummaryChartDataModel network,
			SummaryChartDataModel networkNonCached,
			SummaryChartDataModel networkCached) {
		this.session = session;
		this.overview = overview;
		this.triggers = triggers;
		this.apis = apis;
		this.network = network;
		this.networkNonCached = networkNonCached;
		this.networkCached = networkCached;
	}

	/**
	 * The API breakdown runs after the page overview and trigger breakdown, which read page
	 * children before they are reparented. The content-type argument 0 counts requests not served
	 * from cache, and 1 counts cached ones.
	 */
	public static SummaryStatistics create(Session session) {
		SummaryPageStatistics overview = calculatePageOverview(session);
		SummaryChartDataModel triggers = calculateTriggerBreakdown(session);
		SummaryChartDataModel apis = calculateApiBreakdown(session);
		SummaryChartDataModel network = calculateNetworkBreakdown(session);
		SummaryChartDataModel networkNonCached = calculateNetworkBreakdownByContentType(session, 0);
		SummaryChartDataModel networkCached = calculateNetworkBreakdownByContentType(session, 1);

		return new SummaryStatistics(session, overview, triggers,
				apis, network, networkNonCached, networkCached);
	}

	/**
	 * A new list is built on each call, so every calculation iterates the same page order; a page
	 * with a null URL is kept because equals is called on the literal.
	 */
	private static List<Page> getPages(Session session) {
		List<Page> res = new ArrayList<Page>();

		// collect pages except about:blank pages
		for (Page page : session.getToplevelPages()) {
			if (!"about:blank".equals(page.getUrl())) {
				res.add(page);
			}
		}

		return res;
	}

	/**
	 * Merges the page's child and network activities and walks them in sorted order, tracking
	 * offsets from page.getStart(). Activities that start before the page or still have an end of
	 * -1 are ignored. The result feeds the per-page record and the session totals in
	 * calculatePageOverview.
	 */
	public static SummaryPageStatisticsRecord calculatePageStatistics(Page page, Session session) {
		long networkTime = page.getNetworkTime();
		long javaScriptTime = 0;
		long renderingTime = 0;
		long firstImpressionTime = 0;
		long documentLoadTime = page.getDocumentCompleteOffset();
		long lastImpressionTime = 0;
		// Starts at the document-complete offset and is pushed later by each counted activity's
		// end, so it ends up as the latest visible activity.
		long currentLastImpression =  documentLoadTime;

		long firstLoadEventHandler = 0;
		long endOfLastLoadEventHandler = 0;
		long clutchTime = 0;
		long endOfLastScriptBlockExecution = 0;

		ArrayList<Activity> allActivities = new ArrayList<Activity>();

		allActivities.addAll(page.getChildren());
		allActivities.addAll(page.getNetworkActivity());
		Collections.sort(allActivities);

		ArrayList<Activity> drawingEvents = new ArrayList<Activity>();
		ArrayList<Activity> schedulingEvents = new ArrayList<Activity>();

		for (Activity a: allActivities) {
			if (a.getStart() < page.getStart() || a.getEnd() == -1){
				continue;
			}

			// Only parsing blocks that finish before document complete count; the latest end is
			// later compared with the end of the window load handlers in the clutch time
			// calculation.
			if (a.getKind() == ActivityKind.JAVASCRIPT_PARSING &&
					a.getEnd()-page.getStart() < documentLoadTime){
				endOfLastScriptBlockExecution = Math.max(a.getEnd()-page.getStart(), endOfLastScriptBlockExecution);
			}

			if (a.getKind() == ActivityKind.JAVASCRIPT_PARSING || a.getKind() == ActivityKind.JAVASCRIPT_EXECUTION) {
				// Negative durations are skipped so they cannot reduce the total.
				long d = a.getTotalExecutionDuration();
				if (d > 0) {
					javaScriptTime += d;
				}

				if (a instanceof ScriptExecution) {
					ScriptExecution scriptExecution = (ScriptExecution) a;
					JavaScriptTrigger trigger = scriptExecution.getJavaScriptTrigger();
					HtmlEventObject event = scriptExecution.getEvent();

					// Load-triggered handlers count unless they are unload or error events; a
					// value of 0 marks that no handler start has been seen yet.
					if (trigger.equals(JavaScriptTrigger.LOAD) && !event.eventType.contains("unload") && !event.eventType.contains("error")) {
						if (firstLoadEventHandler == 0){
							firstLoadEventHandler = a.getStart() - page.getStart();
						}else{
							firstLoadEventHandler = Math.min(a.getStart() - page.getStart(), firstLoadEventHandler);
						}

						// Only handlers on the window element extend the end of the load phase.
						if (event.elementTagName.toLowerCase().contains("window")){
							endOfLastLoadEventHandler = Math.max(a.getEnd() - page.getStart(), endOfLastLoadEventHandler);
						}
					}

					// The first qualifying user interaction freezes the last impression at the
					// latest activity end reached so far; the check on lastImpressionTime keeps
					// later interactions from moving it.
					if (lastImpressionTime == 0 && (trigger == JavaScriptTrigger.CLICK || trigger == JavaScriptTrigger.KEYBOARD
							|| trigger == JavaScriptTrigger.FORM || trigger == JavaScriptTrigger.MOVE)) {

						boolean isUserInteraction = true;
						if (event != null) {
							log.fine(page.getUrl() + " - First user interaction: " + event.eventType + " on " + event.elementTagName);
						}

						// a focus on the window is not a user interaction
						if (event != null
								&& event.eventType.equalsIgnoreCase("focus")
								&& event.elementTagName
										.equalsIgnoreCase("window")) {
							isUserInteraction = false;
						}

						if (isUserInteraction && (documentLoadTime <= currentLastImpression)) {
							lastImpressionTime = currentLastImpression;
						}
					}
				}
			}
			// Drawing descendants are gathered only from rendering activities with a positive
			// duration, but scheduling descendants are gathered from every rendering activity.
			if (a.getKind() == ActivityKind.RENDERING) {
				long d = a.getTotalExecutionDuration();
				if (d > 0) {
					renderingTime += d;
					getDrawingActivities(a, drawingEvents);
				}
				getSchedulingActivities(a, schedulingEvents);
			}

			// Rendering activities are ignored for the last impression time
			if (a.getKind() == ActivityKind.RENDERING){
				continue;
			}

			// Marks never extend the last impression.
			if (a.getKind() == ActivityKind.MARK){
				MarkActivity mark = (MarkActivity) a;
				if (mark.getName().equalsIgnoreCase("dt_complete")) {
					clutchTime = a.getStart() - page.getStart();
				}
				continue;
			}

			// unload events do not count towards the last impression time
			if (a.getKind() == ActivityKind.JAVASCRIPT_EXECUTION){
				// Script executions without details are skipped and do not extend the last
				// impression.
				if (a.getDetails() == null)
					continue;
				// Without a document-complete offset, the first unload handler caps the last
				// impression at its start and ends the scan, so later activities are not counted.
				if (a.getDetails().indexOf("unload event") >= 0 &&  documentLoadTime < 0){
					currentLastImpression = Math.min(a.getStart() - page.getStart(), currentLastImpression);
					break;
				}
			};

			if (a.getDetails() != null && a.getDetails().indexOf("unload event") >= 0) {
				continue;
			}


			// Every activity that got this far pushes the latest end offset forward.
			currentLastImpression = Math.max(a.getEnd() - page.getStart(), currentLastImpression);
		}


		// With no user interaction found, the last impression is the latest activity end.
		if (lastImpressionTime <= 0) {
			lastImpressionTime = currentLastImpression;
		}

		// Load time falls back to the first load handler's start, then to the last impression.
		// Example: offset -1, no load handlers and a last impression of 3200 give a load time of
		// 3200.
		if (documentLoadTime <= 0 ){
			documentLoadTime = firstLoadEventHandler;
		}

		if (documentLoadTime <= 0) {
			documentLoadTime = lastImpressionTime;
		}


		List<Activity> eventsForFirstImpression  = new ArrayList<Activity>();
		eventsForFirstImpression.addAll(drawingEvents);
		eventsForFirstImpression.addAll(page.getMozAfterPaintActivities());

		if (eventsForFirstImpression.size() != 0) {

			Collections.sort(eventsForFirstImpression);
			// first drawing that ends after the threshold, or the last drawing if none does

			long firstImpressionThreshold = getFirstImpressionThreshold(page);

			// Keeps the first end offset beyond the threshold, or the last one if none exceeds it.
			// Example: threshold 800 and paints ending at 500, 900 and 1200 give 900.
			for (Activity drawing : eventsForFirstImpression) {
				firstImpressionTime = drawing.getEnd() - page.getStart();
				if (firstImpressionTime <= firstImpressionThreshold) continue;
				break;
			}
		}else{
			log.fine("negative first impression time on: "+page.getUrl());
			// Without drawing or paint events the first impression equals the load time.
			firstImpressionTime = documentLoadTime;
		}

		// Replaces any value taken from a dt_complete mark; agents other than Internet Explorer
		// get -1.
		clutchTime = experimentalClutchTimeCalculation(page, firstImpressionTime, firstLoadEventHandler, endOfLastLoadEventHandler, endOfLastScriptBlockExecution, drawingEvents, schedulingEvents, session.getAgentType());


		SummaryPageStatisticsRecord statistics = new SummaryPageStatisticsRecord(
            page, networkTime, javaScriptTime, renderingTime, documentLoadTime, page.getServerSidePurePaths().size(),
            firstImpressionTime, lastImpressionTime, page.getXHRRequests().size(), clutchTime);

		return statistics;

	}

	/**
	 * Finds the latest scheduling activity that starts strictly between the first load handler
	 * start and the end of the last window load handler, then the first drawing in list order that
	 * ends after it. Example: handlers from 1000 to 1500, scheduling at 1200 and 1400, drawings
	 * ending at 1300 and 1600, and script blocks ending at 900 give 1600. If the script blocks had
	 * ended at 1700, the result would be 1700. With no such scheduling, or a result of 0, the
	 * first impression is used.
	 */
	private static long experimentalClutchTimeCalculation(Page page, long firstImpressionTime, long firstLoadEventHandler, long endOfLastLoadEventHandler, long endOfLastScriptBlockExecution, ArrayList<Activity> drawingEvents, ArrayList<Activity> schedulingEvents, SessionInfo.AgentType agentType){

		if(SessionInfo.AgentType.InternetExplorer != agentType)
			return -1;

		long clutchTime = 0;
		long lastSchedulingWhileInOnLoad = 0;
		long firstDrawingAfterLastSchedulingWhileInOnLoadEventHandlers = 0;

		Collections.sort(schedulingEvents);

		if (schedulingEvents.size()==0){
			log.fine("no scheduling events on : "+page.getUrl());
		}else {


			for (Activity scheduling : schedulingEvents) {
				long schedulingTime = scheduling.getStart() - page.getStart();
				if ((schedulingTime > firstLoadEventHandler) && (schedulingTime < endOfLastLoadEventHandler)) {
					lastSchedulingWhileInOnLoad = Math.max(schedulingTime, lastSchedulingWhileInOnLoad);
				}
			}
			if (lastSchedulingWhileInOnLoad > 0) {
				for (Activity drawing : drawingEvents) {
					long drawingTime = drawing.getEnd() - page.getStart();
					if (drawingTime > lastSchedulingWhileInOnLoad) {
						firstDrawingAfterLastSchedulingWhileInOnLoadEventHandlers = drawingTime;
						break;
					}
				}
			}
		}

		if (lastSchedulingWhileInOnLoad == 0){
			clutchTime = firstImpressionTime;
		}else{

			if (endOfLastScriptBlockExecution < endOfLastLoadEventHandler){
				clutchTime = firstDrawingAfterLastSchedulingWhileInOnLoadEventHandlers;
			}else{
				clutchTime = endOfLastScriptBlockExecution;
			}

		}

		if (clutchTime==0) clutchTime = firstImpressionTime;

		return clutchTime;

	}

	/**
	 * Uses the first request in network-activity order with a 2xx-style code and estimates when
	 * its response arrives: start offset plus wait, connect and response durations, with -1 read
	 * as 0. Example: start offset 100, wait 20, connect -1 and response 300 give 420.
	 */
	private static long getFirstImpressionThreshold(Page page) {
		List<NetworkActivity> networkActivities = page.getNetworkActivity();
		for (NetworkActivity networkActivity : networkActivities) {
			NetworkRequest request = networkActivity.getRequest();
			if (request != null && request.getResponseCode() != null && request.getResponseCode().startsWith("2")) {
				long waitDuration = request.getWaitDuration() == -1 ? 0 : request.getWaitDuration();
				long connectDuration = request.getConnectDuration() == -1 ? 0 : request.getConnectDuration();
				long serverTime = request.getResponseDuration() == -1 ? 0 : request.getResponseDuration();
				long start = request.getStart() - page.getStart();
				return start + waitDuration + connectDuration + serverTime;
			}
		}
		return FIRST_IMPRESSION_THRESHOLD;
	}

    /**
     * Depth-first, parent before children; the match on "Drawing" in the details is
     * case-sensitive.
     */
    private static void getDrawingActivities(Activity a, ArrayList<Activity> drawings) {
        String details = a.getDetails();
        if (details != null && details.contains("Drawing")) {
            drawings.add(a);
        }

        for (Activity child : a.getChildren()) {
            getDrawingActivities(child, drawings);
        }
    }

	/**
	 * Same traversal as getDrawingActivities, matching "Scheduling" in the details.
	 */
	private static void getSchedulingActivities(Activity a, ArrayList<Activity> scheduling) {
		String details = a.getDetails();
		if (details != null && details.contains("Scheduling")) {
			scheduling.add(a);
		}

		for (Activity child : a.getChildren()) {
			getSchedulingActivities(child, scheduling);
		}
	}

	/**
	 * Session totals are sums of the per-page values, and records keep page order.
	 */
	private static SummaryPageStatistics calculatePageOverview(
			Session session) {
		List<SummaryPageStatisticsRecord> records = new ArrayList<SummaryPageStatisticsRecord>();
		long sessionNetworkTime = 0;
		long sessionJavaScriptTime = 0;
		long sessionDocumentLoadTime = 0;
		long sessionRenderingTime = 0;

		for (Page page : getPages(session)) {
			SummaryPageStatisticsRecord pageStats = calculatePageStatistics(page, session);

			sessionNetworkTime += pageStats.networkTime;
			sessionJavaScriptTime += pageStats.javaScriptTime;
			sessionRenderingTime += pageStats.renderingTime;
			sessionDocumentLoadTime += pageStats.loadTime;

			records.add(pageStats);
		}

		return new SummaryPageStatistics(sessionNetworkTime, sessionJavaScriptTime, sessionDocumentLoadTime, sessionRenderingTime, records);
	}

	/**
	 * Only direct children of each page are counted, and durations are summed unclamped, then
	 * converted to seconds. Event types are checked against the sets in order, so a type found in
	 * several sets goes to the first match.
	 */
	private static SummaryChartDataModel calculateTriggerBreakdown(Session session) {
		List<SummaryChartDataModelRecord> overviewRecords = new ArrayList<SummaryChartDataModelRecord>();
		for (Page page : getPages(session)) {
			long script = 0;
			long load = 0;
			long click = 0;
			long mouse = 0;
			long keyboard = 0;
			long form = 0;
			long other = 0;
			for (Activity a : page.getChildren()) {
				if (a.getKind() == ActivityKind.JAVASCRIPT_PARSING) {
					script += a.getTotalExecutionDuration();
				}
				if (a.getKind() == ActivityKind.JAVASCRIPT_EXECUTION) {
					// The cast requires each JAVASCRIPT_EXECUTION child to be a ScriptExecution.
					ScriptExecution e = (ScriptExecution) a;
					HtmlEventObject event = e.getEvent();
					if (event == null) {
						other += a.getTotalExecutionDuration();
					} else if (HtmlEventObject.LOAD_EVENTS.contains(event.eventType)) {
						load += a.getTotalExecutionDuration();
					} else if (HtmlEventObject.CLICK_EVENTS.contains(event.eventType)) {
						click += a.getTotalExecutionDuration();
					} else if (HtmlEventObject.MOUSE_EVENTS.contains(event.eventType)) {
						mouse += a.getTotalExecutionDuration();
					} else if (HtmlEventObject.KEYBOARD_EVENTS.contains(event.eventType)) {
						keyboard += a.getTotalExecutionDuration();
					} else if (HtmlEventObject.FORM_EVENTS.contains(event.eventType)) {
						form += a.getTotalExecutionDuration();
					} else {
						log.warning("Unexpected event type: " + event.eventType);
						other += a.getTotalExecutionDuration();
					}
				}
			}
			overviewRecords.add(new SummaryChartDataModelRecord(page, new double[] { script/1000.0, load/1000.0, click/1000.0, mouse/1000.0, keyboard/1000.0, form/1000.0, other/1000.0 }));
		}

		// Series colors are drawn in order, so the seven series line up with the seven values of
		// each record.
		ColorPaletteGenerator colors = new ColorPaletteGenerator(8);
		return new SummaryChartDataModel(Arrays.asList(
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_SCRIPTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_SCRIPTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_LOAD_EVENTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_LOAD_EVENTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_CLICK_EVENTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_CLICK_EVENTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_MOUSE_EVENTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_MOUSE_EVENTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_KEYBOARD_EVENTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_KEYBOARD_EVENTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_FORM_EVENTS, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_FORM_EVENTS, colors.next()),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_TRIGGER_OTHER, MessageConstants.STATISTICS_TOOLTIP_TRIGGER_OTHER, colors.next())
		), overviewRecords);
	}

	/**
	 * Calculates the API statistics for each page in the given session.
	 * <p>
	 * The top level activities of each page are moved below a new root
	 * activity, so the activity tree of the session is altered.
	 *
	 * @param session the session whose pages are analyzed
	 * @return one series per API with the durations of each page
	 */
	private static SummaryChartDataModel calculateApiBreakdown(Session session) {
		List<Page> pages = getPages(session);

		List<List<ApiStatisticsRecord>> apiBreakdowns = new ArrayList<List<ApiStatisticsRecord>>();

		// Indices 0 and 1 are reserved for the none and DOM APIs; the LinkedHashMap keeps
		// insertion order, which equals index order, so the series built from its keys match the
		// data columns.
		int curIndex = 2;
		Map<Api, Integer> indexMap = new LinkedHashMap<Api, Integer>();
		ApiHost apiHost = session.getApiHost();
		indexMap.put(apiHost.get(MessageConstants.STATISTICS_API_NONE), 0);
		indexMap.put(apiHost.get(MessageConstants.STATISTICS_API_DOM), 1);

		for (Page page : pages) {

			RootActivity root = new RootActivity();

			// Clearing the parent moves each activity fully under the new root so the analysis
			// sees one tree per page.
			for (Activity activity : page.getChildren()) {
				root.addChild(activity);
				activity.setParent(null);
			}

			List<ApiStatisticsRecord> apis = ApiStatistics.analyzeByInternalDuration(Arrays.<Activity>asList(root),true).getData();
			apiBreakdowns.add(apis);

			// APIs not seen before get the next free column in first-seen order across all pages.
			for (ApiStatisticsRecord api : apis) {
				Integer index = indexMap.get(api.getApi());
				if (index == null) {
					index = curIndex++;
					indexMap.put(api.getApi(), index);
				}
			}
		}

		List<SummaryChartDataModelRecord> overviewRecords = new ArrayList<SummaryChartDataModelRecord>();
		for (int i = 0; i < pages.size(); i++) {
			// Sized after all pages are analyzed, so a page lacks values only for APIs it never
			// used, which stay 0.
			double data[] = new double[indexMap.size()];
			List<ApiStatisticsRecord> apis = apiBreakdowns.get(i);
			for (ApiStatisticsRecord api : apis) {
				int index = indexMap.get(api.getApi());
				// Converts the API's duration to seconds.
				data[index] = api.getDuration() / 1000.0;
			}
			Page page = pages.get(i);
			overviewRecords.add(new SummaryChartDataModelRecord(page, data));
		}

		List<String> cols = new ArrayList<String>();
		List<RgbColor> colors = new ArrayList<RgbColor>();
		List<String> tooltips = new ArrayList<String>();
		cols.add(MessageConstants.COMMON_URL);
		colors.add(RgbColors.GREY);
		tooltips.add(MessageConstants.STATISTICS_TOOLTIP_URL);
		List<SummaryChartDataModelSeries> series = new ArrayList<SummaryChartDataModelSeries>();


		// create one series per API in index order

		for (Api api : indexMap.keySet()) {
			series.add(SummaryChartDataModelSeries.create(
					api.getName(), TextUtils.merge(MessageConstants.STATISTICS_TOOLTIP_API, api),
					api.getColor())
			);
		}

		return new SummaryChartDataModel(series, overviewRecords);
	}

	/**
	 * Each request's durations are recomputed before reading, and only positive phase durations
	 * are summed, then converted to seconds.
	 */
	private static SummaryChartDataModel calculateNetworkBreakdown(Session session) {
		List<SummaryChartDataModelRecord> overviewRecords = new ArrayList<SummaryChartDataModelRecord>();
		for (Page page : getPages(session)) {
			long dns = 0;
			long connect = 0;
			long response = 0;
			long transfer = 0;
			for (NetworkActivity a : page.getNetworkActivity()) {
				NetworkRequest r = a.getRequest();
				r.calculateDurations();
				if (r.getDnsDuration() > 0) {
					dns += r.getDnsDuration();
				}
				if (r.getConnectDuration() > 0) {
					connect += r.getConnectDuration();
				}
				if (r.getResponseDuration() > 0) {
					response += r.getResponseDuration();
				}
				if (r.getTransferDuration() > 0) {
					transfer += r.getTransferDuration();
				}
			}
			overviewRecords.add(new SummaryChartDataModelRecord(page, new double[] { dns/1000.0, connect/1000.0, response/1000.0, transfer/1000.0 }));
		}

		return new SummaryChartDataModel(Arrays.asList(
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_NETWORK_DNS, MessageConstants.STATISTICS_TOOLTIP_NETWORK_DNS, ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_DNS)),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_NETWORK_CONNECT, MessageConstants.STATISTICS_TOOLTIP_NETWORK_CONNECT, ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_CONNECT)),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_NETWORK_SERVER, MessageConstants.STATISTICS_TOOLTIP_NETWORK_SERVER, ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_SERVER)),
				SummaryChartDataModelSeries.create(MessageConstants.STATISTICS_NETWORK_TRANSFER, MessageConstants.STATISTICS_TOOLTIP_NETWORK_TRANSFER, ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_TRANSFER))
		), overviewRecords);
	}

	/**
	 * An absent key counts as 0 before incrementing.
	 */
	private static <T> void incr(Map<T, Integer> map, T value) {
		Integer cnt = map.get(value);
		if (cnt==null) {
			cnt = 0;
		}
		map.put(value, cnt+1);
	}

	/**
	 * Returns one value per entry in types, in the same order; groups with no count stay 0.
	 */
	private static double[] getContentTypeCounts(List<String> types, Map<String, Integer> counts) {
		double[] res = new double[types.size()];
		for (String t : types) {
			if (counts.containsKey(t)) {
				res[types.indexOf(t)] = counts.get(t);
			}
		}
		return res;
	}

	/**
	 * A cached value of 1 selects cached requests, 0 selects non-cached requests, and -1 selects
	 * all. The first pass collects every group name across all pages in first-seen order, whatever
	 * the cache filter, so every page's record has the same columns. Example: with cached 0, a
	 * page with a cached image and an uncached script gets 1 for script and 0 for image.
	 */
	private static SummaryChartDataModel calculateNetworkBreakdownByContentType(Session session, int cached) {
		boolean getCached = (1==cached);
		List<SummaryChartDataModelRecord> overviewRecords = new ArrayList<SummaryChartDataModelRecord>();

		Map<String, Integer> typesAllPages = new HashMap<String, Integer>();
		List<String> contentTypes = new ArrayList<String>();

		for (Page page : getPages(session)) {
			for (NetworkActivity a : page.getNetworkActivity()) {
				NetworkRequest request = a.getRequest();

				String type = request.getContentType();
				String group = NetworkRequest.ContentTypeGroup.getGroupName(type);
				// Requests whose content type maps to no group are left out of the columns and the
				// counts.
				if ((group != null) && !contentTypes.contains(group)) {
					contentTypes.add(group);
				}

				if ((cached == -1 || request.isFromCache() == getCached) && (group != null)) {
					incr(typesAllPages, group);
				}
			}
		}

		for (Page page : getPages(session)) {
			Map<String, Integer> types = new HashMap<String, Integer>();
			for (NetworkActivity a : page.getNetworkActivity()) {
				NetworkRequest request = a.getRequest();

				if (cached == -1 || request.isFromCache() == getCached) {
					String type = request.getContentType();

					String group = NetworkRequest.ContentTypeGroup.getGroupName(type);
					if (group != null) {
						incr(types, group);
					}
				}
			}
			overviewRecords.add(new SummaryChartDataModelRecord(page, getContentTypeCounts(contentTypes, types)));
		}

		List<String> cols = new ArrayList<String>();
		List<RgbColor> colors = new ArrayList<RgbColor>();
		List<String> tooltips = new ArrayList<String>();
		cols.add(MessageConstants.COMMON_URL);
		colors.add(RgbColors.GREY);
		tooltips.add(MessageConstants.STATISTICS_TOOLTIP_URL);

		// create one series per content type group
		ColorPaletteGenerator generator = new ColorPaletteGenerator(contentTypes.size());
		List<SummaryChartDataModelSeries> series = new ArrayList<SummaryChartDataModelSeries>();
		for (String t : contentTypes) {
			series.add(SummaryChartDataModelSeries.create(
					t, TextUtils.merge(MessageConstants.STATISTICS_TOOLTIP_API, t),
					generator.next()));
		}

		return new SummaryChartDataModel(series, overviewRecords);
	}
}
