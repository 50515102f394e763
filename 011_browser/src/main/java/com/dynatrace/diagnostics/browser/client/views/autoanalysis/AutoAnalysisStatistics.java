/*
 * Sorts the network requests and script or render activities of one page, or of every page in a
 * session, into buckets for cache headers, HTTP status classes, content kinds, per-host and
 * per-MIME totals, app-server calls and script hotspots. The constructor runs the three calculate
 * methods at once, and each one fills the protected lists and maps that the getters later return.
 * The network calculations share one lazily built activity list, and the script calculation uses a
 * second one. Cache classification goes from the response headers through parseHTTPDate and
 * getCacheControl to one of four CacheSetting buckets.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisCacheControl.CacheSetting;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest.ContentTypeGroup;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.RenderActivity;
import com.dynatrace.diagnostics.browser.server.model.RootActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptExecution;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.NanoTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collect auto analysis results and calculate statistics.<br>
 * This is a default implementation, which is to be extended or overriden to provide custom statistics
 */
public class AutoAnalysisStatistics {

	/**
	 * The far-future limit in hours, read by getFarFutureDate on every call; because it is a
	 * public non-final static, changing it alters every later cache classification.
	 */
	public static int FAR_FUTURE_HOURS = 48;
	private static final String EXPIRES_HEADER = "expires";
	private static final String CACHE_CONTROL_HEADER = "cache-control";
	private static final String MAX_AGE_DIRECTIVE = "max-age=";
	private static final String NO_CACHE_DIRECTIVE = "no-cache";

	private Session session;
	private Page page;
	private SummaryPageStatisticsRecord pageRecord;

	/**
	 * The four cache buckets are filled only by calculateBrowserCacheStatistics, and only with 2xx
	 * responses whose content type does not contain "html".
	 */
	protected ArrayList<NetworkActivity> noExpiresHeaderActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> shortExpiresActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> farFutureActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> pastExpiresActivities = new ArrayList<NetworkActivity>();

	/**
	 * Status buckets follow getResponseStatusCode, so each activity lands in at most one of the
	 * three.
	 */
	protected ArrayList<NetworkActivity> threehundredActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> fourhundredActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> fivehundredActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> javascriptActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> cssActivities = new ArrayList<NetworkActivity>();
	protected ArrayList<NetworkActivity> imageActivities = new ArrayList<NetworkActivity>();
	/**
	 * Slow app-server requests whose host had no domain entry yet when they were seen, and which
	 * are XHR or HTML.
	 */
	protected ArrayList<NetworkActivity> blockingAppServerActivities = new ArrayList<NetworkActivity>();
	/**
	 * App-server requests whose response duration divided by 1000 is greater than 200.
	 */
	protected ArrayList<NetworkActivity> slowAppServerActivities = new ArrayList<NetworkActivity>();
	/**
	 * Requests that returned 2xx and are XHR, HTML, or have ".aspx", ".jsp", ".php" or "?" in the
	 * lower-cased URL.
	 */
	protected ArrayList<NetworkActivity> allAppServerActivities = new ArrayList<NetworkActivity>();
	/** only considers those appserver requests that start before the page has fully loaded */
	protected ArrayList<NetworkActivity> allAppServerTillFullyLoadedActivities = new ArrayList<NetworkActivity>();

	/**
	 * Filled by both checkEventHandlers and checkJQueryFunctions, and each addition also adds to
	 * hotspotTotalDuration.
	 */
	protected ArrayList<Contributor> hotspotContributors = new ArrayList<Contributor>();

	/**
	 * Script activities triggered by CLICK or KEYBOARD.
	 */
	protected ArrayList<ScriptActivity> interactiveActivities = new ArrayList<ScriptActivity>();
	/**
	 * Any script activity, whatever its trigger, that ends before the page record's
	 * lastImpressionTime measured from the page start; filled only in page mode.
	 */
	protected ArrayList<ScriptActivity> interactiveUntilLoadActivities = new ArrayList<ScriptActivity>();
	/**
	 * The sum of getTotalDuration over hotspotContributors; for event handlers it sums duration
	 * even though the 20000 cut is applied to execution time.
	 */
	protected long hotspotTotalDuration = 0;

	protected ArrayList<NetworkActivity> xhrActivities = new ArrayList<NetworkActivity>();
	/**
	 * Keyed by request host; only requests with a content type other than "-" are counted.
	 */
	protected HashMap<String, AutoAnalysisNetworkActivity> domainActivities = new HashMap<String, AutoAnalysisNetworkActivity>();
	/**
	 * Keyed by the raw content type string, so values that differ only in parameters or case get
	 * separate entries.
	 */
	protected HashMap<String, AutoAnalysisNetworkActivity> mimeActivities = new HashMap<String, AutoAnalysisNetworkActivity>();

	/**
	 * Render activities grouped by their getDetails string.
	 */
	protected HashMap<String, ArrayList<RenderActivity>> renderActivities = new HashMap<String, ArrayList<RenderActivity>>();

	/**
	 * Keeps static resources only: XHRs, requests without a URL and URLs with a query string are
	 * dropped, so "/app.js" stays and "/app.js?v=2" goes. The result is a new list, and the source
	 * list is not changed.
	 */
	protected List<NetworkActivity> filterDynamicNetworkRequests(List<NetworkActivity> activities) {
		ArrayList<NetworkActivity> filtered = new ArrayList<NetworkActivity>();
		for (NetworkActivity activity : activities) {
			NetworkRequest request = activity.getRequest();
			if (request.isXHR())
				continue;
			if (request.url == null)
				continue;
			if (request.url.contains("?"))
				continue;
			filtered.add(activity);
		}
		return filtered;
	}

	/**
	 * The unfiltered branch returns the internal list itself, so callers that change it also
	 * change this object's state; the other three cache getters work the same way.
	 */
	public List<NetworkActivity> getNoExpiresHeaderActivities(boolean excludeDynamics) {
		if (excludeDynamics)
			return filterDynamicNetworkRequests(noExpiresHeaderActivities);
		else
			return noExpiresHeaderActivities;
	}

	public List<NetworkActivity> getShortExpiresActivities(boolean excludeDynamics) {
		if (excludeDynamics)
			return filterDynamicNetworkRequests(shortExpiresActivities);
		else
			return shortExpiresActivities;
	}

	public List<NetworkActivity> getFarFutureActivities(boolean excludeDynamics) {
		if (excludeDynamics)
			return filterDynamicNetworkRequests(farFutureActivities);
		else
			return farFutureActivities;
	}

	public List<NetworkActivity> getPastExpiresActivities(boolean excludeDynamics) {
		if (excludeDynamics)
			return filterDynamicNetworkRequests(pastExpiresActivities);
		else
			return pastExpiresActivities;
	}

	public List<NetworkActivity> getThreeHundredActivities() {
		return threehundredActivities;
	}

	public List<NetworkActivity> getFourHundredActivities() {
		return fourhundredActivities;
	}

	public List<NetworkActivity> getFiveHundredActivities() {
		return fivehundredActivities;
	}

	public List<NetworkActivity> getXhrActivities() {
		return xhrActivities;
	}

	public Map<String, ArrayList<RenderActivity>> getRenderingActivities() {
		return renderActivities;
	}

	/**
	 * Map values come in HashMap order, which is unspecified; when addTotal is set, a "TOTAL"
	 * entry built over the same per-host children is appended last.
	 */
	public List<AutoAnalysisNetworkActivity> getDomainActivities(boolean addTotal) {
		ArrayList<AutoAnalysisNetworkActivity> activities = new ArrayList<AutoAnalysisNetworkActivity>();
		activities.addAll(domainActivities.values());
		if (addTotal) {
			AutoAnalysisNetworkActivity totalActivity = new AutoAnalysisNetworkActivity("TOTAL");
			totalActivity.setChildActivities(domainActivities.values());
			activities.add(totalActivity);
		}
		return activities;
	}

	public List<AutoAnalysisNetworkActivity> getMimeActivities(boolean addTotal) {
		ArrayList<AutoAnalysisNetworkActivity> activities = new ArrayList<AutoAnalysisNetworkActivity>();
		activities.addAll(mimeActivities.values());
		if (addTotal) {
			AutoAnalysisNetworkActivity totalActivity = new AutoAnalysisNetworkActivity("TOTAL");
			totalActivity.setChildActivities(mimeActivities.values());
			activities.add(totalActivity);
		}
		return activities;
	}

	private AutoAnalysisNetworkActivity _totalNetworkActivity = null;

	/**
	 * Built once on first call and then cached, so it must not be called before
	 * calculateTrafficStatistics has filled domainActivities; the constructor makes sure of this
	 * for normal use.
	 */
	public AutoAnalysisNetworkActivity getTotalNetworkActivity() {
		if (_totalNetworkActivity == null) {
			_totalNetworkActivity = new AutoAnalysisNetworkActivity("TOTAL");
			_totalNetworkActivity.setChildActivities(domainActivities.values());
		}
		return _totalNetworkActivity;
	}

	private AutoAnalysisNetworkActivity _totalMimeActivity = null;

	public AutoAnalysisNetworkActivity getTotalMimeActivity() {
		if (_totalMimeActivity == null) {
			_totalMimeActivity = new AutoAnalysisNetworkActivity("TOTAL");
			_totalMimeActivity.setChildActivities(mimeActivities.values());
		}
		return _totalMimeActivity;
	}

	/**
	 * Concatenates the 3xx, 4xx and 5xx buckets in that order into a fresh list.
	 */
	public List<NetworkActivity> getUnnecessaryNetworkActivities() {
		ArrayList<NetworkActivity> unnecessaryActivities = new ArrayList<NetworkActivity>();
		unnecessaryActivities.addAll(threehundredActivities);
		unnecessaryActivities.addAll(fourhundredActivities);
		unnecessaryActivities.addAll(fivehundredActivities);
		return unnecessaryActivities;
	}

	public List<NetworkActivity> getJavaScriptActivities() {
		return javascriptActivities;
	}

	public List<NetworkActivity> getCSSActivities() {
		return cssActivities;
	}

	public List<NetworkActivity> getImageActivities() {
		return imageActivities;
	}

	public List<NetworkActivity> getBlockingAppServerActivities() {
		return blockingAppServerActivities;
	}

	public List<NetworkActivity> getSlowAppServerActivities() {
		return slowAppServerActivities;
	}

	public List<NetworkActivity> getAllAppServerActivities() {
		return allAppServerActivities;
	}

	public List<NetworkActivity> getAllAppServerTillFullyLoadedActivities() {
		return allAppServerTillFullyLoadedActivities;
	}

	public List<Contributor> getHotSpotContributors() {
		return hotspotContributors;
	}

	public List<ScriptActivity> getInteractiveActivities() {
		return interactiveActivities;
	}

	public List<ScriptActivity> getInteractiveUntilLoadActivities() {
		return interactiveUntilLoadActivities;
	}

	public long getHotSpotTotalDuration() {
		return hotspotTotalDuration;
	}

	public Session getSession() {
		return session;
	}

	public Page getPage() {
		return page;
	}

	public SummaryPageStatisticsRecord getPageStatsRecord() {
		return pageRecord;
	}

	/**
	 * The session date plus the page offset divided by 1000, or just the session date in session
	 * mode; getCacheControl uses it as the page start.
	 */
	public Date getReferenceDate() {
		return new Date(session.getDate() + (page != null ? page.getOffset() / 1000L : 0L));
	}

	// ----------------------------------------------------------------------
	// Calculations

	/**
	 * Quick and dirty construction -- calculates all the statistics immediately!
	 * @param session the session to analyze
	 * @param pageRecord the page to analyze, or null to analyze all pages of the session
	 */
	protected AutoAnalysisStatistics(Session session, SummaryPageStatisticsRecord pageRecord) {
		this.session = session;
		this.pageRecord = pageRecord;
		this.page = pageRecord != null ? pageRecord.page : null;
		new NanoTimer().start();
		// The order matters only in that both network calculations share the cached list from
		// getNetworkActivitiesToAnalyze. Because these public methods run inside the constructor,
		// an override in a subclass runs before that subclass's own field initializers.
		calculateBrowserCacheStatistics();
		calculateTrafficStatistics();
		calculateJSAndRenderingStatistics();
	}

	private List<NetworkActivity> networkActivitiesToAnalyze;

	/**
	 * Built on first call and then reused, so both network calculations see the same list. In page
	 * mode, CSS and JavaScript requests are deduplicated by URL and the first one is kept: two
	 * script requests for "/a.js" give one entry. Session mode adds every page's requests without
	 * deduplication, and with neither page nor session the list is empty.
	 */
	protected List<NetworkActivity> getNetworkActivitiesToAnalyze() {
		if (networkActivitiesToAnalyze != null)
			return networkActivitiesToAnalyze;

		networkActivitiesToAnalyze = new ArrayList<NetworkActivity>();
		if (page != null) {
			List<NetworkActivity> activities = page.getNetworkActivity();
			List<String> currentUrls = new ArrayList<String>();

			// Remove duplicates for CSS and JavaScript
			for (NetworkActivity act : activities) {
				ContentTypeGroup contentGroup = ContentTypeGroup.forName(act.getRequest().getContentType());
				if (contentGroup.equals(ContentTypeGroup.CSS) || contentGroup.equals(ContentTypeGroup.JAVASCRIPT)) {
					String url = act.getRequest().url;
					// List.contains is a linear scan, so this dedup costs time in proportion to
					// the number of distinct CSS and JS URLs per request.
					if (!currentUrls.contains(url)) {
						currentUrls.add(url);
						networkActivitiesToAnalyze.add(act);
					}
				} else
					networkActivitiesToAnalyze.add(act);
			}
		} else if (session != null) {
			for (Page sessionPage : session.getPages()) {
				networkActivitiesToAnalyze.addAll(sessionPage.getNetworkActivity());
			}
		}
		return networkActivitiesToAnalyze;
	}

	private List<Activity> hotspotActivitiesToAnalyze;

	/**
	 * Cached like the network list; it holds the direct children of the page, or of every session
	 * page, and not deeper descendants.
	 */
	protected List<Activity> getHotspotActivitiesToAnalyze() {
		if (hotspotActivitiesToAnalyze != null)
			return hotspotActivitiesToAnalyze;
		hotspotActivitiesToAnalyze = new ArrayList<Activity>();
		if (page != null) {
			hotspotActivitiesToAnalyze.addAll(page.getChildren());
		} else if (session != null) {
			for (Page sessionPage : session.getPages()) {
				hotspotActivitiesToAnalyze.addAll(sessionPage.getChildren());
			}
		}
		return hotspotActivitiesToAnalyze;
	}

	public static AutoAnalysisStatistics create(Session session, SummaryPageStatisticsRecord pageRecord) {
		assert (session != null);
		return new AutoAnalysisStatistics(session, pageRecord);
	}

	/**
	 * Calendar.HOUR added to a time moves it by that many hours in the default time zone; with 48,
	 * a reference of noon Monday gives noon Wednesday.
	 */
	public static Date getFarFutureDate(Date referenceDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(referenceDate);
		calendar.add(Calendar.HOUR, AutoAnalysisStatistics.FAR_FUTURE_HOURS);
		return calendar.getTime();
	}

	/**
	 * Returns true if the request has a cacheable MIME type.<br>
	 * Checks that the content type of the request does not contain or equal "html" (case irrelevant)
	 */
	public static boolean isCacheableMimeType(NetworkRequest request) {
		String contentType = request.getContentType();
		if (contentType.toLowerCase().contains("html"))
			return false;
		return true;
	}

	/**
	 * Returns the parsed caching information for this request
	 */
	public static AutoAnalysisCacheControl getCacheControl(NetworkRequest request, Date pageStartDate) {
		// The reference is the request's own time, its offset added to the page start, so both the
		// past and far-future tests are measured from when this request was made.
		Date referenceDate = new Date(request.getRequestOffset() + pageStartDate.getTime());
		Date farFutureDate = getFarFutureDate(referenceDate);
		AutoAnalysisCacheControl cacheControlReturn = new AutoAnalysisCacheControl();

		String expires = request.getResponseHeader(EXPIRES_HEADER);
		String cacheControl = request.getResponseHeader(CACHE_CONTROL_HEADER);
		if (expires != null) {
			cacheControlReturn.expiresDate = parseHTTPDate(expires);
		}
		if (cacheControl != null) {
			int maxAgeIx = cacheControl.indexOf(MAX_AGE_DIRECTIVE);
			boolean noCache = cacheControl.indexOf(NO_CACHE_DIRECTIVE) >= 0;
			// A "no-cache" anywhere in the header stops max-age from being used, so the Expires
			// value, if any, decides the bucket.
			if (maxAgeIx >= 0 && !noCache) {
				try {
					int endMaxAgeIx = cacheControl.indexOf(',', maxAgeIx);
					// The value runs from after "max-age=" to the next comma or the end:
					// "max-age=3600, public" gives "3600". A space before the comma, as in
					// "max-age=3600 ,x", makes parseInt fail, and the catch below leaves the
					// Expires result in place.
					cacheControl = cacheControl.substring(maxAgeIx + MAX_AGE_DIRECTIVE.length(), endMaxAgeIx > 0 ? endMaxAgeIx
							: cacheControl.length());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(referenceDate);
					int maxAgeInSeconds = Integer.parseInt(cacheControl);
					// Zero or negative max-age is not applied, so an Expires header still decides;
					// a positive one replaces it and clears usesExpiresHeader.
					if (maxAgeInSeconds > 0) {
						calendar.add(Calendar.SECOND, maxAgeInSeconds);
						cacheControlReturn.expiresDate = calendar.getTime();
						cacheControlReturn.usesExpiresHeader = false;
					}
				} catch (NumberFormatException nfe) {
					/** ignore a malformed max-age value */
				}
			}
		}

		// Classification order: no date, then before the reference, then after reference plus
		// FAR_FUTURE_HOURS, else short. With max-age=3600, the expiry is one hour after the
		// reference, which is not after the 48-hour limit, so it is ShortTimeExpiresHeader. A date
		// exactly equal to either bound also falls to short.
		if (cacheControlReturn.expiresDate == null)
			cacheControlReturn.cacheSetting = CacheSetting.NoExpiresHeader;
		else if (cacheControlReturn.expiresDate.before(referenceDate))
			cacheControlReturn.cacheSetting = CacheSetting.PastExpiresHeader;
		else if (cacheControlReturn.expiresDate.after(farFutureDate))
			cacheControlReturn.cacheSetting = CacheSetting.FarFutureExpiresHeader;
		else
			cacheControlReturn.cacheSetting = CacheSetting.ShortTimeExpiresHeader;
		return cacheControlReturn;
	}

	/**
	 * Returns the HTTP status code of a request as integer<br>
	 * This method should be extended if the HTTP status code information needs to contain more information
	 * @param request
	 * @return 200 for status 2xx, 300 for 3xx, 400 for 4xx and 500 for 5xx, 0 otherwise
	 */
	public int getResponseStatusCode(NetworkRequest request) {
		// Matches a space followed by the first digit, testing 2, 3, 4, 5 in that order and
		// returning the first hit. "HTTP/1.1 304 Not Modified" gives 300, and a status with no
		// space before its code, such as "304", gives 0.
		String httpStatus = request.getResponseStatus();
		if (httpStatus == null)
			return 0;
		if (httpStatus.contains(" 2"))
			return 200;
		if (httpStatus.contains(" 3"))
			return 300;
		if (httpStatus.contains(" 4"))
			return 400;
		if (httpStatus.contains(" 5"))
			return 500;
		return 0;
	}

	/**
	 * Collects statistics from all network activities.<br>
	 * Uses the {@link #getNetworkActivitiesToAnalyze()} method to get the activities to analyze
	 */
	public void calculateBrowserCacheStatistics() {
		List<NetworkActivity> activities = getNetworkActivitiesToAnalyze();
		for (NetworkActivity activity : activities) {
			NetworkRequest request = activity.getRequest();
			// Only responses mapped to 200 are looked at, so redirects and errors never reach a
			// cache bucket.
			if (getResponseStatusCode(request) != 200 || !isCacheableMimeType(request))
				continue;
			// getReferenceDate does not change during the loop, so each request is measured
			// against the same page start.
			AutoAnalysisCacheControl cacheSetting = getCacheControl(request, getReferenceDate());
			switch (cacheSetting.cacheSetting) {
			case NoExpiresHeader:
				noExpiresHeaderActivities.add(activity);
				break;
			case PastExpiresHeader:
				pastExpiresActivities.add(activity);
				break;
			case ShortTimeExpiresHeader:
				shortExpiresActivities.add(activity);
				break;
			case FarFutureExpiresHeader:
				farFutureActivities.add(activity);
				break;
			}
		}
	}

	/**
	 * Collects statistics from all network activities.<br>
	 * Uses the {@link #getNetworkActivitiesToAnalyze()} method to get the activities to analyze
	 */
	public void calculateTrafficStatistics() {
		List<NetworkActivity> activities = getNetworkActivitiesToAnalyze();
		for (NetworkActivity activity : activities) {
			NetworkRequest request = activity.getRequest();

			// Get all 4XX, 5XX, 3XX status codes
			int httpStatusCode = getResponseStatusCode(request);
			switch (httpStatusCode) {
			case 300:
				threehundredActivities.add(activity);
				break;
			case 400:
				fourhundredActivities.add(activity);
				break;
			case 500:
				fivehundredActivities.add(activity);
				break;
			}

			// Get XHRs
			if (request.isXHR())
				xhrActivities.add(activity);

			// Determine the host and the content type of the request
			String contentType = request.getContentType();
			ContentTypeGroup contentGroup = ContentTypeGroup.forName(contentType);
			String domainHost;

			// Get all JavaScript, Style Sheets, and Images
			if (contentType != null) {
				if (contentGroup.equals(ContentTypeGroup.JAVASCRIPT))
					javascriptActivities.add(activity);
				else if (contentGroup.equals(ContentTypeGroup.CSS))
					cssActivities.add(activity);
				else if (contentGroup.equals(ContentTypeGroup.IMAGE))
					imageActivities.add(activity);

				// Add the request to the mimeActivities
				AutoAnalysisNetworkActivity mimeActivity = mimeActivities.get(contentType);
				if (mimeActivity == null) {
					mimeActivity = new AutoAnalysisNetworkActivity(contentType);
					mimeActivities.put(contentType, mimeActivity);
				}
				mimeActivity.addRequest(request);
			}

			domainHost = request.getHost();
			AutoAnalysisNetworkActivity domainActivity = null;
			// Looked up before this request is added further down, so a null result here means no
			// earlier request to this host has been recorded.
			if (domainHost != null)
				domainActivity = domainActivities.get(domainHost);

			// Determine the application server requests and the slow requests
			if (request.url != null) {
				String url = request.url.toLowerCase();
				if (httpStatusCode == 200
						&& (request.isXHR() || contentGroup.equals(ContentTypeGroup.HTML) || url.contains(".aspx")
								|| url.contains(".jsp") || url.contains(".php") || url.contains("?"))) {
					allAppServerActivities.add(activity);

					// Only in page mode: the request start relative to the page start must be
					// below lastImpressionTime, so with a lastImpressionTime of 3000 in the same
					// units, a request starting 2500 after the page counts and one at 3000 does
					// not.
					if (page != null && request.getStart() - page.getStart() < getPageStatsRecord().lastImpressionTime)
						allAppServerTillFullyLoadedActivities.add(activity);

					// Dividing by the floating-point 1000. avoids integer truncation; a duration
					// of 250000 gives 250.0 and is slow, while exactly 200000 gives 200.0 and is
					// not.
					if (request.getResponseDuration() / 1000. > 200.) {
						slowAppServerActivities.add(activity);

						// ignore requests to a domain that has already been recorded
						if (domainActivity == null && (request.isXHR() || ContentTypeGroup.forName(contentType).equals(ContentTypeGroup.HTML)))
							blockingAppServerActivities.add(activity);
					}
				}
			}

			// Add network request if applicable to domain activity
			if (domainHost != null && contentType != null && !contentType.equals("-")) {
				if (domainActivity == null) {
					domainActivity = new AutoAnalysisNetworkActivity(domainHost);
					domainActivities.put(domainHost, domainActivity);
				}
				domainActivity.addRequest(request);
			}
		}
	}

	/**
	 * Collects statistics from all script and render activities.<br>
	 * Uses the {@link #getHotspotActivitiesToAnalyze()} method to get the activities to analyze
	 */
	public void calculateJSAndRenderingStatistics() {
		// Reset so the total reflects only this run; the lists themselves are not cleared, so a
		// second call appends duplicates.
		hotspotTotalDuration = 0;
		// A fresh root collects every analyzed activity so that checkJQueryFunctions can gather
		// contributors across all of them in one pass.
		RootActivity root = new RootActivity();
		List<Activity> hotspotActivities = getHotspotActivitiesToAnalyze();
		for (Activity activity : hotspotActivities) {
			root.addChild(activity);
			// Clears the parent link right after adding the activity to the root, so the activity
			// keeps a null parent whatever addChild set.
			activity.setParent(null);
			if (activity instanceof ScriptActivity) {
				ScriptActivity scriptExec = (ScriptActivity) activity;

				switch (scriptExec.getJavaScriptTrigger()) {
				case CLICK:
				case KEYBOARD:
					interactiveActivities.add(scriptExec);
					break;
				default:
					break;
				}

				if (page != null && scriptExec.getEnd() - page.getStart() < getPageStatsRecord().lastImpressionTime)
					interactiveUntilLoadActivities.add(scriptExec);

				// Event-handler hotspots are looked for only under script activities, while render
				// activities are only grouped.
				checkEventHandlers(activity);
			} else if (activity instanceof RenderActivity) {
				RenderActivity renderAct = (RenderActivity) activity;
				ArrayList<RenderActivity> actList = renderActivities.get(renderAct.getDetails());
				if (actList == null) {
					actList = new ArrayList<RenderActivity>();
				}
				actList.add(renderAct);
				// Putting the list back on every pass is needed only the first time, when the list
				// is new; on later passes it stores the same list again.
				renderActivities.put(renderAct.getDetails(), actList);
			}
		}

		checkJQueryFunctions(root);
	}

	/**
	 * Counts a contributor only when its prototype sits directly under a ScriptExecution that is
	 * top-level or sits under JavaScript parsing or execution, and the prototype is not a timer
	 * callback. For example, an execution time of 15000 is skipped, and 25000 is kept and adds its
	 * total duration.
	 */
	private void checkEventHandlers(Activity activity) {
		List<Contributor> contribs = Contributor.getContributors(activity);
		for (Contributor c : contribs) {
			Activity contribActivity = c.getPrototype();
			Activity parentActivity = contribActivity.getParent();
			if (parentActivity instanceof ScriptExecution) {
				if (parentActivity.getParent() == null || parentActivity.getParent().getKind().equals(ActivityKind.JAVASCRIPT_PARSING)
						|| parentActivity.getParent().getKind().equals(ActivityKind.JAVASCRIPT_EXECUTION)) {
					if (!excludeActivity(contribActivity)) {
						long totalExecTime = c.getTotalExecutionTime();
						if (totalExecTime < 20000) // don't consider less than 20 ms
							continue;
						hotspotContributors.add(c);
						hotspotTotalDuration += c.getTotalDuration();
					}
				}
			}
		}
	}

	/**
	 * Returns true if this activity name should be excluded (timer callbacks).
	 */
	private boolean excludeActivity(Activity activity) {
		// Matching is by prefix, so "setTimeoutHandler" is also excluded.
		String name = activity.getName();
		if (name.startsWith("setTimeout") || name.startsWith("setInterval")) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the 20000 cut to total duration rather than execution time, then keeps only names
	 * that look like jQuery-style selector or helper calls.
	 */
	private void checkJQueryFunctions(RootActivity root) {
		List<Contributor> contribs = Contributor.getContributors(root);
		for (Contributor c : contribs) {
			if (c.getTotalDuration() < 20000) // don't consider less than 20 ms
				continue;
			String cName = c.getName();
			if (isjQueryMethod(cName)) {
				hotspotContributors.add(c);
				hotspotTotalDuration += c.getTotalDuration();
			}
		}
	}

	/**
	 * Prefixes, including the native getElementsByClassName: "$.ajax" matches "$." and
	 * "$(\"#id\")" matches "$(".
	 */
	private static String[] jQueryLikeNamesStartsWith = { "$(", "jQuery(", "query(", "l.$(", "l.$(", "$$(", "$.", "getElementsByClassName" };

	/**
	 * Bare names must match exactly, so "jQuery" counts but "jQueryUI" does not, since no prefix
	 * above fits it either.
	 */
	private static String[] jQueryLikeNamesEquals = { "$", "query", "jQuery" };

	/**
	 * Prefixes are tried before exact names, and it returns true on the first match.
	 */
	public static boolean isjQueryMethod(String method) {
		for (String startsWith : jQueryLikeNamesStartsWith) {
			if (method.startsWith(startsWith))
				return true;
		}
		for (String equals : jQueryLikeNamesEquals) {
			if (method.equals(equals))
				return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------
	// Date format parsing

	protected static SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[] { new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US),
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US), new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'UTC'", Locale.US) };

	/**
	 * Tries each pattern in order and returns the first date that parses, or null when none does,
	 * which getCacheControl treats as having no Expires date.
	 */
	public static Date parseHTTPDate(String dateString) {
		for (int i = 0; i < DATE_FORMATS.length; i++) {
			try {
				return DATE_FORMATS[i].parse(dateString);
			} catch (ParseException pe) {
				// try the next format
			}
		}
		return null;
	}
}
