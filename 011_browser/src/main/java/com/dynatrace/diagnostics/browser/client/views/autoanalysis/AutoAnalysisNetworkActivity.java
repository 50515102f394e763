/*
 * Builds a tree of network-request groups and computes traffic statistics for each group on
 * demand. Each instance holds its own list of requests and may also have child activities; request
 * counts come from the children when they are set, while the statistics add up both the children
 * and the instance's own requests. The statistics are computed once by calculateStatistics and
 * kept in fields: every getter triggers that computation while its field is still negative, then
 * returns the stored value. Requests are sorted into not-cachable, short-time cachable and
 * cachable buckets by the cache setting that AutoAnalysisStatistics.getCacheControl reports
 * relative to the page start date.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AutoAnalysisNetworkActivity {
	
	public static final String TYPE_TOTAL = "TOTAL"; //$NON-NLS-1$
	protected String activityType; 		
	protected ArrayList<NetworkRequest> requests;	
	/**
	 * Null means the activity is a leaf. Once set, getRequestCount and calculateStatistics recurse
	 * into these children.
	 */
	private Collection<AutoAnalysisNetworkActivity> childActivities;

	public AutoAnalysisNetworkActivity(String typeName) {
		activityType = typeName;
		requests = new ArrayList<NetworkRequest>();
	}

	
	public List<NetworkRequest> getRequests() {
		return requests;
	}

	public void addRequest(NetworkRequest request) {
		requests.add(request);		
	}
	
	public void setChildActivities(
			Collection<AutoAnalysisNetworkActivity> childActivities) {
		this.childActivities = childActivities;
	}
	
	public String getActivityType() {
		return activityType;
	}
	
	/**
	 * When children are set, only their counts are summed recursively and this instance's own
	 * request list is not counted. Without children, the size of the own list is returned.
	 */
	public int getRequestCount() {
		if(childActivities != null){
			int result = 0;
			for (AutoAnalysisNetworkActivity childActivity : childActivities) {
				result += childActivity.getRequestCount();
			}
			return result;
		}
		return requests.size();
		
	}
	
	// Data Statistic fields
	private long requestsDuration = -1;
	/**
	 * Every statistic starts at -1 as a "not yet computed" marker. Because all of them are filled
	 * in by one calculateStatistics call, the first getter called computes the values for all the
	 * others. addRequest and setChildActivities never reset these fields, so a later change to the
	 * requests or children does not alter values that have already been computed.
	 */
	private long requestsContentLength = -1;
	private long requestsCachable = -1;
	private long requestsShortCachable = -1;
	private long requestsNotCachable = -1;
	private long requestsCachableDuration = -1;
	private long requestsShortCachableDuration = -1;
	private long requestsNotCachableDuration = -1;
	private long requestsCachableContentLength = -1;
	private long requestsShortCachableContentLength = -1;
	private long requestsNotCachableContentLength = -1;
	private long requestsConnectDuration = -1;
	private long requestsDNSDuration = -1;
	private long requestsTransferDuration = -1;
	private long requestsServerDuration = -1;
	private long requestsWaitDuration = -1;

	/**
	 * Produces all sixteen totals in one pass: each is reset, the children's totals are added, and
	 * then this activity's own requests are added. The page start date is used only by the cache
	 * classification, and the result is stored for it. Later getter calls with a different date
	 * return the stored values without recomputing them.
	 */
	protected void calculateStatistics(Date pageStartDate) {
		// Zeroing first is required because every value below is accumulated with +=. It also
		// replaces the -1 markers, so the getters stop recomputing.
		requestsCachableDuration = 0;
		requestsCachableContentLength = 0;
		requestsCachable = 0;
		requestsShortCachableDuration = 0;
		requestsShortCachableContentLength = 0;
		requestsShortCachable = 0;
		requestsDuration = 0;
		requestsNotCachableDuration = 0;
		requestsNotCachableContentLength = 0;
		requestsNotCachable = 0;
		requestsContentLength = 0;
		requestsWaitDuration = 0;
		requestsServerDuration = 0;
		requestsTransferDuration = 0;
		requestsDNSDuration = 0;
		requestsConnectDuration = 0;
		
		if (childActivities != null) {
			for (AutoAnalysisNetworkActivity activity : childActivities) {
				// Each child getter computes that child's statistics lazily on its first call, so
				// the whole subtree is computed with the same page start date.
				requestsCachable += activity.getRequestsCachableCount(pageStartDate);
				requestsDuration += activity.getRequestsDuration(pageStartDate);
				requestsCachableContentLength += activity.getRequestsCachableContentLength(pageStartDate);
				requestsCachableDuration += activity.getRequestsCachableDuration(pageStartDate);
				requestsContentLength += activity.getRequestsContentLength(pageStartDate);
				requestsShortCachable += activity.getRequestsShortCachableCount(pageStartDate);
				requestsShortCachableContentLength += activity.getRequestsShortCachableContentLength(pageStartDate);
				requestsShortCachableDuration += activity.getRequestsShortCachableDuration(pageStartDate);
				requestsNotCachable += activity.getRequestsNotCachableCount(pageStartDate);
				requestsNotCachableContentLength += activity.getRequestsNotCachableContentLength(pageStartDate);
				requestsNotCachableDuration += activity.getRequestsNotCachableDuration(pageStartDate);
				requestsConnectDuration += activity.getRequestsConnectDuration(pageStartDate);
				requestsDNSDuration += activity.getRequestsDNSDuration(pageStartDate);
				requestsWaitDuration += activity.getRequestsWaitDuration(pageStartDate);
				requestsTransferDuration += activity.getRequestsTransferDuration(pageStartDate);
				requestsServerDuration += activity.getRequestsServerDuration(pageStartDate);
				
			}
			
		}
				
		// Own requests are added even when children exist, unlike in getRequestCount.
		for (NetworkRequest request : requests) {
			AutoAnalysisCacheControl cacheControl = AutoAnalysisStatistics.getCacheControl(request, pageStartDate);
			
			// Negative durations and lengths are treated as 0, so a request with unknown values
			// adds nothing and the totals never drop below zero.
			requestsDuration += (request.getDuration() > 0 ? request.getDuration() : 0);
			requestsContentLength += (request.getContentLength() > 0 ? request.getContentLength() : 0);
			requestsConnectDuration += (request.getConnectDuration() > 0 ? request.getConnectDuration() : 0);
			requestsDNSDuration += (request.getDnsDuration() > 0 ? request.getDnsDuration() : 0);
			requestsTransferDuration += (request.getTransferDuration() > 0 ? request.getTransferDuration() : 0);
			requestsWaitDuration += (request.getWaitDuration() > 0 ? request.getWaitDuration() : 0);
			requestsServerDuration += (request.getResponseDuration() > 0 ? request.getResponseDuration() : 0);
			
			
			// Worked example: three requests, one with no expires header (100 bytes), one with a
			// short-time header (200 bytes) and one with any other setting (300 bytes). This gives
			// not-cachable 1/100, short-cachable 1/200, cachable 2/500 and a total content length
			// of 600.
			switch (cacheControl.cacheSetting) {
			case NoExpiresHeader: 
			case PastExpiresHeader:
				requestsNotCachable ++;
				requestsNotCachableContentLength += (request.getContentLength() > 0 ? request.getContentLength() : 0);
				requestsNotCachableDuration += (request.getDuration() > 0 ? request.getDuration() : 0);
				break;
			case ShortTimeExpiresHeader:
				requestsShortCachable ++; 
				requestsShortCachableContentLength += (request.getContentLength() > 0 ? request.getContentLength() : 0);
				requestsShortCachableDuration += (request.getDuration() > 0 ? request.getDuration() : 0);
				// short-time cachable requests are counted as cachable too
			default:
				// Any setting not listed above, including short-time requests that reach here
				// through the fall-through, is counted as cachable. So the cachable count is never
				// less than the short-cachable count.
				requestsCachable ++; 
				requestsCachableContentLength += (request.getContentLength() > 0 ? request.getContentLength() : 0);
				requestsCachableDuration += (request.getDuration() > 0 ? request.getDuration() : 0);
				break;
			}			
			
		}
	}

	/**
	 * Like every getter below, this computes all statistics on the first call and then returns the
	 * stored field. Values are never negative after computation.
	 */
	public long getRequestsContentLength(Date pageStartDate) {
		if(requestsContentLength < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsContentLength;
	}
	public long getRequestsDuration(Date pageStartDate) {
		if(requestsDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsDuration;
	}
	public long getRequestsWaitDuration(Date pageStartDate) {
		if(requestsWaitDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsWaitDuration;
	}
	public long getRequestsConnectDuration(Date pageStartDate) {
		if(requestsConnectDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsConnectDuration;
	}
	public long getRequestsDNSDuration(Date pageStartDate) {
		if(requestsDNSDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsDNSDuration;
	}
	public long getRequestsServerDuration(Date pageStartDate) {
		if(requestsServerDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsServerDuration;
	}

	public long getRequestsTransferDuration(Date pageStartDate) {
		if(requestsTransferDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsTransferDuration;
	}

	/**
	 * This count includes the short-time cachable requests, so cachable plus not-cachable equals
	 * the number of requests classified in the subtree.
	 */
	public long getRequestsCachableCount(Date pageStartDate) {
		if(requestsCachable < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsCachable;
	}
	public long getRequestsShortCachableCount(Date pageStartDate) {
		if(requestsShortCachable < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsShortCachable;
	}	
	public long getRequestsNotCachableCount(Date pageStartDate) {
		if(requestsNotCachable < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsNotCachable;
	}			
	public long getRequestsCachableContentLength(Date pageStartDate) {
		if(requestsCachableContentLength < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsCachableContentLength;
	}
	public long getRequestsShortCachableContentLength(Date pageStartDate) {
		if(requestsShortCachableContentLength < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsShortCachableContentLength;
	}		
	public long getRequestsNotCachableContentLength(Date pageStartDate) {
		if(requestsNotCachableContentLength < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsNotCachableContentLength;
	}			
	
	public long getRequestsCachableDuration(Date pageStartDate) {
		if(requestsCachableDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsCachableDuration;
	}
	public long getRequestsShortCachableDuration(Date pageStartDate) {
		if(requestsShortCachableDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsShortCachableDuration;
	}		
	public long getRequestsNotCachableDuration(Date pageStartDate) {
		if(requestsNotCachableDuration < 0 ){
			calculateStatistics(pageStartDate);
		}
		return requestsNotCachableDuration;
	}			
	
}
