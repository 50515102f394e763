/*
 * Adds an "Exception StackTrace" table to an exception record's details. A header row of method,
 * class, line and file is followed by one row per stack-trace element. Missing values are shown as
 * "-", and non-null strings pass through replaceEmpty.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

public class ExceptionsSummaryDetailsComponent extends
		SummaryDetailsProvider<ExceptionRecord> {

	@Override
	protected void createAdditionalDetails(final ExceptionRecord dataRecord,
			final Composite rootComposite) {
		createHorizontalSpacer(rootComposite);
		// Four columns, so the four cells written per element, in header order, fill exactly one
		// row.
		Composite tableContainer = createTable(rootComposite, 4);
		createHeadline(tableContainer, "Exception StackTrace", 4);
		createTableHeaderCell(tableContainer, "Method"); //$NON-NLS-1$
		createTableHeaderCell(tableContainer, "Class"); //$NON-NLS-1$
		createTableHeaderCell(tableContainer, "Line"); //$NON-NLS-1$
		createTableHeaderCell(tableContainer, "FileName"); //$NON-NLS-1$
		
		// The stack trace must not be null. An empty one leaves only the header row.
		Collection<StackTraceInfo> stackTraceInfos = Arrays.asList(dataRecord.getStackTrace());
		
		for (StackTraceInfo stackTraceInfo : stackTraceInfos) {
			if (stackTraceInfo.getMethodName() != null) {
				createTableDataCell(tableContainer,
						UiUtils.replaceEmpty(stackTraceInfo.getMethodName()));
			} else {
				createTableDataCell(tableContainer, "-");				
			}
			if (stackTraceInfo.getClassName() != null) {
				createTableDataCell(tableContainer,
						UiUtils.replaceEmpty(stackTraceInfo.getClassName()));
			} else {
				createTableDataCell(tableContainer, "-");
			}
			// Only positive line numbers are printed. A value of 0 or -1 shows "-".
			if (stackTraceInfo.getLineNumber() > 0) {
				createTableDataCell(tableContainer,
						Integer.toString(stackTraceInfo.getLineNumber()));
			} else {
				createTableDataCell(tableContainer, "-");
			}
			if (stackTraceInfo.getFileName() != null) {
				createTableDataCell(tableContainer,
						UiUtils.replaceEmpty(stackTraceInfo.getFileName()));
			} else {
				createTableDataCell(tableContainer, "-");
			}
		}
	}
}
