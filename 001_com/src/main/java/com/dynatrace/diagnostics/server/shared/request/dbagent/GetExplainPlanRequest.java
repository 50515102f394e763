package com.dynatrace.diagnostics.server.shared.request.dbagent;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;

import java.util.UUID;

/**
 * Request for an explain plan, sent to the collector given by its UUID. It always carries the
 * GetExplainPlan identifier.
 */
public class GetExplainPlanRequest extends InteractivePortletRequest {

	/**
	 * dbAgentName starts as null but dbName starts as an empty string, so a caller that sets
	 * neither sees different defaults.
	 */
	private String dbAgentName = null;
	private String query;
	private String[] queryParams;
	private String dbName = "";

	public GetExplainPlanRequest(UUID collectorID) {
		super(collectorID, InteractiveRequestResponseIdentifier.GetExplainPlan);
	}

	/**
	 * @return the dbAgentName
	 */
	public String getDbAgentName() {
		return dbAgentName;
	}

	/**
	 * @param dbAgentName the dbAgentName to set
	 */
	public void setDbAgentName(String dbAgentName) {
		this.dbAgentName = dbAgentName;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * @return the queryParams
	 */
	public String[] getQueryParams() {
		return queryParams;
	}

	/**
	 * @param replaceParams the queryParams to set
	 */
	public void setQueryParams(String[] replaceParams) {
		// The array reference is stored as given, not copied, so later changes by the caller show
		// up here.
		this.queryParams = replaceParams;
	}

	/**
	 * @return the dbName
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * @param ingrDBName the dbName to set
	 */
	public void setDbName(String ingrDBName) {
		this.dbName = ingrDBName;
	}
}
