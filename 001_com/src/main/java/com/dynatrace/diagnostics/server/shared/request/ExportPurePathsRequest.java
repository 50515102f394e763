/*
 * Session-based interactive request, tagged ExportPurePaths, that describes what to export. It
 * holds an export mode fixed at construction, path identifiers for path exports, visit ids for
 * visit exports, a path selector and a store-only flag.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class ExportPurePathsRequest extends InteractiveSessionBasedRequest {

	private Collection<PathIdentifier> pathIdentifiers;
	private Collection<Long> visitIds;
	private DefaultExecPathSelector execPathSelector;
	private boolean storeOnly = false;
	/**
	 * The constructor replaces this default with its argument, which is not checked and so may be
	 * null.
	 */
	private ExportMode exportMode = ExportMode.Paths;
	
	public enum ExportMode {
		Paths,
		PathsAndTimeseries,
		VisitsAndRelatedPaths,
	}
	
	public ExportPurePathsRequest(UUID requestID, ExportMode exportMode) {
		super(requestID, InteractiveRequestResponseIdentifier.ExportPurePaths);
		
		this.exportMode = exportMode;
	}

	public ExportMode getExportMode() {
		return exportMode;
	}

	public Collection<PathIdentifier> getPathIdentifiers() {
		return this.pathIdentifiers;
	}
	
	public void setPathIdentifiers(Collection<PathIdentifier> pathIdentifiers) {
		// A null argument is ignored and leaves any earlier identifiers in place, so a caller
		// cannot clear them this way.
		if (pathIdentifiers == null) {
			return;
		}
		// Copies into a new ArrayList, so later changes to the caller's collection do not reach
		// the request. Visit ids, by contrast, are stored as given.
		this.pathIdentifiers = new ArrayList<PathIdentifier>(pathIdentifiers);
	}

	/**
	 * visit ids are only needed for exports of visits, exports of paths only use <code>pathIdentifiers</code>
	 */
	public void setVisitIds(Collection<Long> visitIds) {
		this.visitIds = visitIds;
	}

	/**
	 * visit ids are only needed for exports of visits, exports of paths only use <code>pathIdentifiers</code>
	 */
	public Collection<Long> getVisitIds() {
		return visitIds;
	}

	public DefaultExecPathSelector getExecPathSelector() {
		return this.execPathSelector;
	}

	public void setExecPathSelector(DefaultExecPathSelector execPathSelector) {
		this.execPathSelector = execPathSelector;
	}
	
	public void setStoreOnly(boolean storeOnly) {
		this.storeOnly = storeOnly;
	}

	public boolean isStoreOnly() {
		return storeOnly;
	}
	
}
