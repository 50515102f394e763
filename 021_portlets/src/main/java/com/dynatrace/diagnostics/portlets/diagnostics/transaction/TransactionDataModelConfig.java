/*
 * Binds the analytics data model configuration to transaction records, using a table configuration
 * supplied by the caller.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

public class TransactionDataModelConfig extends AnalyticsDataModelConfig<TransactionRecord> {

	public TransactionDataModelConfig(TableConfiguration<TransactionRecord> tableConfig) {
		// The table configuration is passed unchanged to the superclass, which stores it.
		super(tableConfig);
	}
}
