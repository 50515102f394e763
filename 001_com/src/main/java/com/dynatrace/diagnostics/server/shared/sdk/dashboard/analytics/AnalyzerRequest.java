/*
 * Carries what an analyzer run needs. The portlet id and custom request id go to the superclass at
 * construction. Everything else is set afterwards through setters and stays null until then, or 0
 * for the data model id. No setter checks its value.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.SessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

/**
 * Asks the server to run an analyzer on a session, with its parameters and filters. The data model
 * id names the model of the dashlet the result goes to.
 */
public class AnalyzerRequest extends CustomPortletRequest implements SessionBasedRequest {

	private AnalyzerType analyzerType;
	/**
	 * Defaults to 0 when never set; the request keeps it unchanged.
	 */
	private int dataModelId;
	private SessionReference sessionReference;
	private AnalyzerParameters analyzerParameters;
	/**
	 * Stored independently of filterConfig; setting one leaves the other as it was.
	 */
	private DefaultExecPathSelector filter;
	private GenericFilterConfig filterConfig;

	/**
	 * Only the ids are fixed here; the analyzer type, session and filters must be set before the
	 * request is useful.
	 */
	public AnalyzerRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}

	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}

	public void setAnalyzerType(AnalyzerType analyzerType) {
		this.analyzerType = analyzerType;
	}

	public int getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(int dataModelId) {
		this.dataModelId = dataModelId;
	}

	/**
	 * Part of SessionBasedRequest; returns whatever setSessionReference last stored, or null.
	 */
	@Override
	public SessionReference getSessionReference() {
		return sessionReference;
	}

	@Override
	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public AnalyzerParameters getAnalyzerParameters() {
		return analyzerParameters;
	}

	/**
	 * The parameters object is kept by reference, not copied.
	 */
	public void setAnalyzerParameters(AnalyzerParameters analyzerParameters) {
		this.analyzerParameters = analyzerParameters;
	}

	/** The selector the server filters the exec paths with. */
	public DefaultExecPathSelector getFilter() {
		return filter;
	}

	public void setFilter(DefaultExecPathSelector filter) {
		this.filter = filter;
	}

	/**
	 * The filter in configuration form, kept alongside the exec path selector and not derived from
	 * it.
	 */
	public GenericFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(GenericFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}
}
