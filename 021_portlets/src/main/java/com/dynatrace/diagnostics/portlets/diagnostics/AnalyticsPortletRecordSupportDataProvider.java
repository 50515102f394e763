package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.server.shared.request.SubscribeMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;

/**
 * Extention of generic data provider, which implements various methods for handling records.
 * 
 * @param <TDMT>
 *            the data model record type
 * @param <ADMC>
 *            the analytics data model config to use
 * @param <ADM>
 *            the analytics data model to use
 */
public class AnalyticsPortletRecordSupportDataProvider<TDMT extends Record, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModel<TDMT>>
		extends AnalyticsPortletDataProvider<TDMT, ADMC, ADM> {

	/**
	 * Create the analytics portlet data provider.
	 * 
	 * @param portletConfig
	 *            the portlet configuration
	 */
	public AnalyticsPortletRecordSupportDataProvider(PortletConfig<ADMC> portletConfig) {
		super(portletConfig);
	}

	/**
	 * Posts a subscribe measure request for the given record (measure).
	 * 
	 * @param record
	 *            the record that represents the measure.
	 */
	public void subscribeMeasureForRecord(TDMT record) {

		// Both request kinds carry the portlet id and session reference, and the record is passed
		// on as given.
		SubscribeMeasureRequest request = new SubscribeMeasureRequest(getPortletConfig().getId());
		request.setRecord(record);
		request.setMode((byte) 0);
		request.setSessionReference(getPortletConfig().getSessionReference());

		// The record may be null if the selection is null. The viewer enables the calling actions
		// only when exactly one record is selected.
		postRequest(request, null);
	}

	/**
	 * Posts a transaction request for the given record (measure/method or whatever).
	 * 
	 * @param record
	 *            the record that is used for the request.
	 */
	public void createTransactionForRecord(TDMT record) {

		TransactionRequest request = new TransactionRequest(getPortletConfig().getId());
		request.setRecord(record);
		request.setMode((byte) 0);
		request.setSessionReference(getPortletConfig().getSessionReference());

		postRequest(request, null);
	}
}
