/*
 * Drives a transaction analytics portlet by building analyzer requests from the transaction
 * parameters kept in its TransactionPortletConfig. Initial parameters put a transaction name and
 * re-analyse flag into that config. Ordinary refreshes reuse analyzed data, and completeRefresh
 * forces a re-analysis. Editing posts a TransactionRequest for a single business transaction.
 * Every method that casts getPortletConfig() depends on it being a TransactionPortletConfig.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;

public class TransactionDataProvider extends AnalyticsPortletDataProvider<TransactionRecord, TransactionDataModelConfig, TransactionDataModel> {

	public TransactionDataProvider(PortletConfig<TransactionDataModelConfig> portletConfig) {
		super(portletConfig);
	}

	@Override
	public void setInitialParameters(Object[] parameters) {
		super.setInitialParameters(parameters);
		// Any other array length keeps only what the superclass set, and elements of other types
		// throw ClassCastException in the casts below.
		if ((parameters != null) && (parameters.length == 2)) { // transaction name and re-analyse flag
			TransactionPortletConfig dataModel = (TransactionPortletConfig) getPortletConfig();
			TransactionAnalyzerParameters transactionAnalyzerParameters = new TransactionAnalyzerParameters();
			transactionAnalyzerParameters.setName((String) parameters[0]);
			transactionAnalyzerParameters.setReAnalyse((Boolean) parameters[1]);
			// Fresh parameters replace any stored ones, so earlier settings are not merged in.
			dataModel.setAnalyzerParameters(transactionAnalyzerParameters);
		}
	}

	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		// Returning early leaves refreshEvent without a portlet request.
		if (getDataModel().isReanalysisRequired())
			return;
		String portletName = getPortletConfig().getName();
		refreshEvent.setEventDescription("Refreshing " + portletName);
		TransactionPortletConfig config = (TransactionPortletConfig) getPortletConfig();
		TransactionAnalyzerParameters params = new TransactionAnalyzerParameters();
		// With no stored parameters the request keeps a default, unnamed
		// TransactionAnalyzerParameters.
		if (config.getTransactionAnalyzerParameters() != null) {
			// keep the name of the transaction, but...
			params.setName(config.getTransactionAnalyzerParameters().getName()); // TODO insert def transaction? if portlet was empty initially?
		}
		// re-use the analyzed data, no CPU-extensive re-analysis!
		params.setReAnalyse(false);
		// The base request targets this portlet's own session and is only attached to refreshEvent
		// here, not posted.
		AnalyzerRequest analyzerRequest = createAnalyzerRequest(AnalyticsPortletConfig.DisplayMode.Base, getSessionReference(), getAnalyzerType(), params);
		refreshEvent.setPortletRequest(analyzerRequest);
		// Comparison data gets its own event with the comparison source and session. That event is
		// posted directly and reuses the same params object, so both requests skip re-analysis.
		if (getAnalyticsPortletConfig().isComparable() && getAnalyticsPortletConfig().hasComparisonData()) {
			PortletRequestEvent compareRequestEvent = createPortletRequestEvent();
			compareRequestEvent.setSourceReference(getCompareSourceReference());
			compareRequestEvent.setSessionReference(getCompareSessionReference());
			compareRequestEvent.setEventDescription("Refreshing " + portletName);
			analyzerRequest = createAnalyzerRequest(AnalyticsPortletConfig.DisplayMode.Compare, getCompareSessionReference(), getAnalyzerType(), params);
			compareRequestEvent.setPortletRequest(analyzerRequest);
			postEvent(compareRequestEvent);
		}
	}

	@Override
	protected AnalyzerParameters getAnalyzerParameters() {
		// Returns null when the config holds no parameters.
		return ((TransactionPortletConfig) getPortletConfig()).getTransactionAnalyzerParameters();
	}

	@Override
	protected TransactionDataModel createDefaultDataModel(String initialWarning) {
		// The initial warning is not used here.
		return new TransactionDataModel();
	}

	@Override
	protected TransactionDataModelConfig createDefaultDataModelConfig() {
		// Each call builds a fresh table configuration.
		return new TransactionDataModelConfig(new TransactionTableConfig());
	}

	/**
	 * Fire edit event.
	 * 
	 * @param record the record for which the transaction is requested to edit
	 */
	public void editTransaction(TransactionRecord record) {
		// The request is keyed by the portlet id and bound to the portlet's session.
		TransactionRequest request = new TransactionRequest(getPortletConfig().getId());
		request.setSessionReference(getPortletConfig().getSessionReference());
		request.setSingleTransaction(record.getBttName());
		request.setMode((byte) 3);
		postRequest(request, null);
	}

	/**
	 * Unlike createRefreshRequest, this does not check isReanalysisRequired, sends no comparison
	 * request and posts the request itself instead of attaching it to an event.
	 */
	public void completeRefresh() {
		TransactionPortletConfig config = (TransactionPortletConfig) getPortletConfig();
		TransactionAnalyzerParameters params = new TransactionAnalyzerParameters();
		if (config.getTransactionAnalyzerParameters() != null) {
			// keep the name of the transaction, but...
			params.setName(config.getTransactionAnalyzerParameters().getName()); // TODO insert def transaction? if portlet was empty initially?
		}
		// force the re-analysing of the data!
		params.setReAnalyse(true);
		AnalyzerRequest analyzerRequest = createAnalyzerRequest(AnalyticsPortletConfig.DisplayMode.Base, getSessionReference(), getAnalyzerType(), params);
		postRequest(analyzerRequest, null);
	}
}
