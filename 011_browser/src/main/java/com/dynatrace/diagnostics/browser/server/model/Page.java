/*
 * Models one page load: its timing values (session start, start, end, document complete, CPU
 * start/end, with -1 meaning unknown) and what happened during it, namely top-level activities,
 * sub paths, network activity and paint events. Requests added through addRequest also go into a
 * server-side list and an XHR list, chosen by flags on the request. Offsets, durations, CPU,
 * network and JavaScript time are computed on demand from these values. The start and end of page
 * activity are cached in fields after the first call, so activities added later do not change the
 * cached results.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.util.IntervalSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Page {

	/**
	 * Shared labelled pages with unknown times; their activity lists are mutable, so anything
	 * added to them is seen by every user of the constant.
	 */
	public static final Page FRAME = new Page("<Frame>", -1, -1);
	public static final Page WINDOW = new Page("Window / Tab", -1, -1);
	
	private final List<Activity> children = new ArrayList<Activity>();
	private final List<Activity> subPaths = new ArrayList<Activity>();
	private final List<NetworkActivity> networkActivity = new ArrayList<NetworkActivity>();
	private final List<NetworkRequest> serverSidePurePaths = new ArrayList<NetworkRequest>();
	private final List<NetworkRequest> xhrRequests = new ArrayList<NetworkRequest>();
	private final List<MozAfterPaintActivity> mozAfterPaintActivities = new ArrayList<MozAfterPaintActivity>();

	private final String url;
	private final long sessionStart;
	private final long start;
	private final long end;
	private final long documentComplete;
	private final long cpuTimeStart;
	private final long cpuTimeEnd;
	private final boolean isNavigateError;
	private long startOfPageActivity;
	private long endOfPageActivity;
	private String id;
    private String navigateCompleteUrl;
	
    public Page(String url, long start, long end) {
    	this.url = url;
    	this.sessionStart = -1;
    	this.start = start;
    	this.end = end;
    	this.documentComplete = -1;
    	this.cpuTimeStart = -1;
    	this.cpuTimeEnd = -1;
    	isNavigateError = false;
    	startOfPageActivity = -1;
    	endOfPageActivity = -1;
    }
    
    /**
     * Copies only the scalar timing values and the error flag; all lists start empty,
     * navigateCompleteUrl stays null and the activity caches are reset.
     */
    public Page(Page page) {
    	this.url = page.url;
    	this.sessionStart = page.sessionStart;
    	this.start = page.start;
    	this.end = page.end;
    	this.documentComplete = page.documentComplete;
    	this.cpuTimeStart = page.cpuTimeStart;
    	this.cpuTimeEnd = page.cpuTimeEnd;
    	isNavigateError = page.isNavigateError;
    	startOfPageActivity = -1;
    	endOfPageActivity = -1;
    }
    
    public Page(String url, String navigateCompleteUrl, long sessionStart, long start, long end, long documentComplete, 
    		long cpuTimeStart, long cpuTimeEnd, boolean isNavigateError) {
    	this.url = url;
    	this.navigateCompleteUrl = navigateCompleteUrl;
    	this.sessionStart = sessionStart;
    	this.start = start;
    	this.end = end;
    	this.documentComplete = documentComplete;
    	this.cpuTimeStart = cpuTimeStart;
    	this.cpuTimeEnd = cpuTimeEnd;
    	this.isNavigateError = isNavigateError;
    	startOfPageActivity = -1;
    	endOfPageActivity = -1;
    }
    
    public void addActivity(Activity a) {
		children.add(a);
    }
    
    public void addSubPath(Activity a) {
    	subPaths.add(a);	
    }
    
    public List<Activity> getChildren() {
		return children;
	}
    
    public List<Activity> getSubPaths() {
    	return subPaths;
    }
    
    public long getStart() {
    	return start;
    }
    
    public long getEnd() {
    	return end;
    }
    
    public boolean isNavigateError() {
    	return isNavigateError;
    }
    
    /**
     * Offset of the page start from the session start, e.g. sessionStart 1000, start 1500 gives
     * 500; -1 when start is unknown, while an unknown sessionStart is not checked.
     */
    public long getOffset()
    {
    	if (start == -1)
    		return -1;
    	return start - sessionStart;
    }

    public long getDocumentComplete() {
    	return documentComplete;
    }
    
    /**
     * Relative to the page start: start 1500, documentComplete 2300 gives 800.
     */
    public long getDocumentCompleteOffset() {
    	return documentComplete == -1 ? -1 : documentComplete - getStart();
    }
    
    public long getDuration() {
    	if ((getStart() == -1) || (getEnd() == -1))
    		return -1;
    	else
    		return getEnd() - getStart();
    }
    
    @Override
    public String toString() {
    	// The "beforeNavigate" label holds the session-relative offset from getOffset.
    	StringBuilder sb = new StringBuilder();
    	sb.append("Page { url = ");
    	sb.append(url);
    	sb.append(", beforeNavigate = ");
    	sb.append(getOffset());
    	sb.append(", documentComplete = ");
    	sb.append(getDocumentCompleteOffset());
    	sb.append(" }");
    	return sb.toString();
    }

	public String getUrl() {
		return url;
	}
	
	/**
	 * Sums getSize of each top-level activity rather than counting the list entries.
	 */
	public long getTotalNumActivities() {
		long res = 0;
		for (Activity a : children)
			res += a.getSize();
		return res;
	}
	
	/**
	 * Wraps the request in a NetworkActivity anchored at this page's start time.
	 */
	public void addRequest(NetworkRequest request) {
		addRequest(new NetworkActivity(start, request));
	}
	
	/**
	 * A request can land in both derived lists when it carries the response header and is also
	 * XHR.
	 */
	public void addRequest(NetworkActivity request) {
		networkActivity.add(request);
		if (request.getRequest().hasDynatraceResponseHeader())
			serverSidePurePaths.add(request.getRequest());
		if (request.getRequest().isXHR())
			xhrRequests.add(request.getRequest());
	}
	
	public List<NetworkActivity> getNetworkActivity() {
		return Collections.unmodifiableList(networkActivity);
	}
	
	/**
	 * Merges top-level network activity with network activity found directly under script
	 * activities, keyed by request, so a script's entry replaces a top-level entry for the same
	 * request; the order of the returned values is not defined.
	 */
	public Collection<NetworkActivity> getNetworkActivityJS() {
		Map<NetworkRequest, NetworkActivity> activities = new HashMap<>();
		for (NetworkActivity activity : networkActivity)
			activities.put(activity.getRequest(), activity);
		for (Activity activity : children) {
			if (activity instanceof ScriptActivity)
				for (Activity child : activity.getPaths()) 
					if (child instanceof NetworkActivity) {
						NetworkActivity childNetwork = (NetworkActivity) child;
						activities.put(childNetwork.getRequest(), childNetwork);
					}
		}
		
		return activities.values();
	}

	public List<NetworkRequest> getServerSidePurePaths() {
		return Collections.unmodifiableList(serverSidePurePaths);
	}
	
	public List<NetworkRequest> getXHRRequests() {
		return Collections.unmodifiableList(xhrRequests);
	}
	
	/**
	 * With redirects excluded, the value is recomputed on every call; otherwise it is computed
	 * once and stored, with -1 meaning not yet computed. When there is no activity at all the
	 * result is Long.MAX_VALUE, and that value is cached too.
	 */
	public long getStartOfPageActivity(boolean excludeRedirects) {
		if (excludeRedirects) {
			return Math.min(getStartOfJavaScriptActivity(), getStartOfNetworkActivity(excludeRedirects));
		} else {
			if (startOfPageActivity == -1)
				startOfPageActivity = Math.min(getStartOfJavaScriptActivity(), getStartOfNetworkActivity(excludeRedirects));
			return startOfPageActivity;
		}
	}
	
	public long getStartOfNetworkActivity(boolean excludeRedirects) {
		long min = Long.MAX_VALUE;
		for (NetworkActivity request : networkActivity) {
			String responseCode = request.getRequest().getResponseCode();
			// Any response code starting with "3" counts as a redirect; a request with a null code
			// is always kept.
			if (excludeRedirects && (responseCode != null) && responseCode.startsWith("3"))
				continue;
			min = Math.min(min, request.getRequest().getStart());
		}
		return min;	
	}
	
	public long getStartOfJavaScriptActivity() {
		long min = Long.MAX_VALUE;
		for (Activity activity : children)
			min = Math.min(min, activity.getStart());
		return min;
	}

	public long getEndOfPageActivity() {
		if (endOfPageActivity == -1)
			endOfPageActivity = Math.max(getEndOfJavaScriptActivity(), getEndOfNetworkActivity());
		return endOfPageActivity;
	}
	
	/**
	 * Unlike the start methods, this returns a value relative to the page start: start 1000 and
	 * request ends 1200 and 1500 give 500. With no requests it returns -start.
	 */
	public long getEndOfNetworkActivity() {
		long max = 0;
		for (NetworkActivity request : networkActivity)
			max = Math.max(max, request.getRequest().getEnd());
		return max - getStart();
	}
	
	public long getEndOfJavaScriptActivity() {
		long max = 0;
		for (Activity activity : children)
			max = Math.max(max, activity.getEnd());
		// Same relative form as the network end; getEndOfPageActivity takes the larger of the two.
		return max - getStart();
	}

	public long getCpuTimeEnd() {
		return cpuTimeEnd;
	}

	public long getCpuTime() {
		if ((cpuTimeStart == -1) || (cpuTimeEnd == -1))
			return -1;
		return cpuTimeEnd - cpuTimeStart;
	}

	public long getCpuTimeStart() {
		return cpuTimeStart;
	}
	
	public long getNetworkTime()
	{
		// Each request's active period is taken as the span ending at its end time, [end -
		// activeDuration, end]; requests with no positive active duration add nothing, and the
		// result is the IntervalSet's size.
		List<NetworkActivity> requests = getNetworkActivity();
		IntervalSet inv = new IntervalSet();
		for (NetworkActivity a : requests)
		{
			NetworkRequest r = a.getRequest();
			// Durations are computed before reading getActiveDuration.
			r.calculateDurations();
			long d = r.getActiveDuration();
			if (d > 0)
				inv.add(r.getEnd()-d, r.getEnd());
		}
		return inv.getSize();
	}

	public long getJavaScriptTime()
	{
		long total = 0;
		for (Activity a : getChildren())
		{
			// Only execution and parsing kinds count; a non-positive total, such as an unknown
			// duration, is skipped.
			if ((a.getKind() == ActivityKind.JAVASCRIPT_EXECUTION) || (a.getKind() == ActivityKind.JAVASCRIPT_PARSING))
			{
				long d = a.getTotalExecutionDuration();
				if (d > 0)
					total += d;
			}
		}
		return total;
	}
	
	public void addMozAfterPaintActivity(MozAfterPaintActivity activity) {
		mozAfterPaintActivities.add(activity);
	}

	public List<MozAfterPaintActivity> getMozAfterPaintActivities() {
		return mozAfterPaintActivities;
	}

	/**
	 * The time from {@link #getStart()} until the first page activity
	 * (JavaScript or network, redirects included).
	 * @return time until the first page activity.
	 */
	public long getFirstRequestTime() {
		// Uses the cached, redirect-including start, so with no activity the result is
		// Long.MAX_VALUE minus the start.
		return getStartOfPageActivity(false) - getStart();
	}
	
	/**
	 * This and getUncachedNetworkRequests split the network activity by isFromCache, and each
	 * returns a new list.
	 */
	public List<NetworkRequest> getCachedNetworkRequests() {
		List<NetworkRequest> cachedRequests = new ArrayList<>();
		for (NetworkActivity activity : getNetworkActivity()) {
			NetworkRequest request = activity.getRequest();
			if (request.isFromCache())
				cachedRequests.add(request);
		}
		return cachedRequests;
	}

	public List<NetworkRequest> getUncachedNetworkRequests() {
		List<NetworkRequest> requests = new ArrayList<>();
		for (NetworkActivity activity : getNetworkActivity()) {
			NetworkRequest request = activity.getRequest();
			if (!request.isFromCache())
				requests.add(request);
		}
		return requests;
	}
	
	public List<ScriptActivity> getJavaScriptActivities() {
		List<ScriptActivity> activities = new ArrayList<>();
		for (Activity activity : children) {
			if (activity instanceof ScriptActivity) {
				ScriptActivity scriptActivity = (ScriptActivity) activity;
				activities.add((ScriptActivity) activity);
			}
		}
		return activities;
	}

	/**
	 * @return The URL at navigate complete, or null if none was set
	 */
	public String getNavigateCompleteUrl()
	{
		return navigateCompleteUrl;
	}
}
