/*
 * Binds the analytics data model to transaction records.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

public class TransactionDataModel extends AnalyticsDataModel<TransactionRecord> {
}
