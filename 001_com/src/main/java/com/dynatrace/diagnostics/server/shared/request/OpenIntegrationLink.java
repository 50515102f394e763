/*
 * Interactive session-based request tagged with the OpenIntegrationLink identifier and carrying a
 * list of path infos. The list is stored as passed, with no null check, and is returned by
 * getPathids.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.List;
import java.util.UUID;

public class OpenIntegrationLink extends InteractiveSessionBasedRequest {

	/**
	 * Package-visible, so other classes in this package can read or replace the list directly.
	 */
	List<PathInfo> pathInfos = null;

	public OpenIntegrationLink(UUID dashboardInstanceId, List<PathInfo> pathinfos) {
			super(dashboardInstanceId, InteractiveRequestResponseIdentifier.OpenIntegrationLink);
			this.pathInfos=pathinfos;
	}

	public List<PathInfo> getPathids() {
		return this.pathInfos;
	}
}
