/*
 * Wraps a NetworkRequest as a network activity. Start, end, details (the URL) and API are all read
 * from the request. Execution duration and size always report -1.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class NetworkActivity extends Activity {

	private final long pageStart;
	private final NetworkRequest request;

	public NetworkActivity(NetworkRequest request) {
		this(-1, request);
	}

	public NetworkActivity(long pageStart, NetworkRequest request) {
		super(ActivityKind.NETWORK);
		this.pageStart = pageStart;
		this.request = request;
	}

	@Override
	public String getDetails() {
		return request.url;
	}
	
	public NetworkRequest getRequest() {
		return request;
	}

	@Override
	public long getStart() {
		return request.getStart();
	}

	@Override
	public long getEnd() {
		return request.getEnd();
	}

	@Override
	public long getTotalExecutionDuration() {
		return -1;
	}

	@Override
	public long getSize() {
		return -1;
	}

	@Override
	public Api getAPI() {
		return request.getApi();
	}
	
	/**
	 * Request start relative to the page start given to the constructor, e.g. request start 1500
	 * and page start 1000 give 500.
	 */
	public long getOffset() {
		return request.getStart() - pageStart;
	}

}
