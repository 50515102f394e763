/*
 * Gathers what was recorded for one browser session: pages, network requests, metadata and
 * performance counters, with times converted from raw ticks to offsets from the session start.
 * Requests with a matching response header are also kept in a second list of server-side paths.
 * The API and MIME type lists are computed on their first request and cached, so pages or requests
 * added after that are not reflected in them. The timing methods return -1 when the underlying
 * tick value is -1.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.Version;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

	private final SessionInfo sessionInfo;

	private SessionMetadata metadata;
	private final PerformanceCounter metrics;
	private final List<Page> pages = new ArrayList<Page>();
	private final List<NetworkRequest> requests = new ArrayList<>();
	private final List<NetworkRequest> serverSidePurePaths = new ArrayList<NetworkRequest>();
	private List<Api> apis;
	private List<String> mimeTypes;
	private String warning;

	public Session(SessionInfo sessionInfo, SessionMetadata metadata, PerformanceCounter metrics) {
		this.sessionInfo = sessionInfo;
		this.metadata = metadata;
		this.metrics = metrics;
	}

	public long getOffset(long ticks) {
		return ticks - sessionInfo.getStartTicks();
	}

	public long getDate() {
		return sessionInfo.getDate();
	}

	public long getStart() {
		// The offset is taken from the start itself, so this returns 0 whenever a start tick is
		// set.
		return sessionInfo.getStartTicks() == -1 ? -1 : getNanos(sessionInfo.getStartTicks());
	}

	public long getEnd() {
		return sessionInfo.getEndTicks() == -1 ? -1 : getNanos(sessionInfo.getEndTicks());
	}

	// converts ticks to time relative to the session start
	private long getNanos(long ticks) {
		long durationInTicks = ticks - sessionInfo.getStartTicks();
		// Multiplying before dividing keeps precision: 2000 ticks at frequency 2000 give 2000 *
		// 1000000 / 2000 = 1000000. The product overflows long once the tick difference passes
		// about 9.2 trillion, and a zero frequency throws ArithmeticException.
		return durationInTicks * 1000000l / sessionInfo.getTickFrequency();
	}

	public long getDuration() {
		if (sessionInfo.getStartTicks() == -1 || sessionInfo.getEndTicks() == -1) {
			return -1;
		}
		// This is the same value as getEnd, since the time is already relative to the start.
		return getNanos(sessionInfo.getEndTicks());
	}

	public SessionInfo.AgentType getAgentType() {
		return sessionInfo.getAgentType();
	}

	public SessionMetadata getMetadata() {
		return metadata;
	}

	public PerformanceCounter getPerformanceCounter() {
		return metrics;
	}

	public void addPage(Page page) {
		pages.add(page);
	}

	public List<Page> getToplevelPages() {
		return pages;
	}

	public List<Page> getPages() {
		// A new list is returned on each call, holding a flat copy of the top-level pages.
		List<Page> res = new ArrayList<Page>();
		getAllPages(res, pages);
		return res;
	}

	private static void getAllPages(List<Page> res, List<Page> pages) {
		for (Page page : pages) {
			res.add(page);
		}
	}

	public void addNetworkRequest(NetworkRequest request) {
		requests.add(request);
		// Such requests appear in both lists.
		if (request.hasDynatraceResponseHeader()) {
			serverSidePurePaths.add(request);
		}
	}

	public List<NetworkRequest> getNetworkRequests() {
		return Collections.unmodifiableList(requests);
	}

	public List<NetworkRequest> getServerSidePurePaths() {
		return Collections.unmodifiableList(serverSidePurePaths);
	}

	public List<Api> getAPIs() {
		if (apis == null) {
			// The LinkedHashSet drops duplicates and keeps order: the three fixed APIs come first,
			// then the APIs of JAVASCRIPT_CALL activities in depth-first order.
			Set<Api> apiSet = new LinkedHashSet<Api>();
			apiSet.add(getApiHost().get(MessageConstants.STATISTICS_API_NONE));
			apiSet.add(getApiHost().get(MessageConstants.STATISTICS_API_JAVASCRIPT));
			apiSet.add(getApiHost().get(MessageConstants.STATISTICS_API_DOM));
			for (Page page : getPages()) {
				getApis(apiSet, page.getChildren());
			}
			apis = new ArrayList<Api>(apiSet);
		}
		return apis;
	}

	private void getApis(Set<Api> apis, List<Activity> children) {
		int numChildren = children.size();
		for (int i=0; i<numChildren; i++) {
			Activity child = children.get(i);
			if (child.getKind() == ActivityKind.JAVASCRIPT_CALL) {
				apis.add(child.getAPI());
			}
			// The method recurses into every child, not only into calls, so calls nested anywhere
			// below a page are found.
			getApis(apis, child.getChildrenInternal());
		}
	}

	public ApiHost getApiHost() {
		return metadata.getApiHost();
	}

	public List<String> getMimeTypes() {
		if (mimeTypes == null) {
			// Each distinct content type is listed once in first-seen order, and a null content
			// type would appear as a single entry.
			Set<String> mimeTypeSet = new LinkedHashSet<String>();
			for (NetworkRequest request : getNetworkRequests()) {
				mimeTypeSet.add(request.getContentType());
			}
			mimeTypes = new ArrayList<String>(mimeTypeSet);
		}
		return mimeTypes;
	}

	public Version getVersionBrowser() {
		return sessionInfo.getVersionBrowser();
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getWarning() {
		return warning;
	}
}
