/*
 * Appends a "Description" header cell and the transaction record's description to the end of its
 * main summary details.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import org.eclipse.swt.widgets.Composite;

public class BusinessTransactionsSummaryDetailsProvider extends SummaryDetailsProvider<TransactionRecord>{
	
	@Override
	protected void addToEndOfMainDetails(final TransactionRecord transactionRecord, final Composite rootComposite) {
		createTableRowHeaderCell(rootComposite, "Description");
		createTableDataCell(rootComposite, transactionRecord.getBttDescription(), 7);
	}
}
