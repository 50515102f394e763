/*
 * Extends a task's summary table with the task's result status and, when the result is an
 * InternalStatus or a list whose first element is one, with rows that describe the last polling
 * execution. addToEndOfMainDetails writes the Result Status row and then hands any such status to
 * createMonitorStatus. That method turns the status's base code into a success or failure
 * description and adds optional message and measurement rows. Each data cell is created with a
 * span of 7 and follows a row header cell.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.InternalMonitorStatus;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TaskSummaryDetailsProvider extends SummaryDetailsProvider<TaskRecord> {

	@Override
	protected void addToEndOfMainDetails(final TaskRecord record, final Composite table) {
		final Object result = record.getResult();
		createTableRowHeaderCell(table, "Result Status");
		createTableDataCell(table, record.getResultStatus().toString(), 7);

		// A null result, or a result of any other type, leaves Result Status as the only added
		// row.
		if (result != null) {
			if (result instanceof InternalStatus) {
				createMonitorStatus((InternalStatus) result, table);
			} else if (result instanceof List<?>) {
				// only the first entry of a list result is shown
				@SuppressWarnings("unchecked")
				final List<Object> listResult = (List<Object>) result;
				// An empty list, or a first element that is not an InternalStatus, adds nothing
				// more.
				if (!listResult.isEmpty()) {
					final Object firstResult = listResult.get(0);
					if ((firstResult != null) &&
						(firstResult instanceof InternalStatus)) {
						createMonitorStatus((InternalStatus) firstResult, table);
					}
				}
			}
		}
	}

	/**
	 * Writes the Result header cell first, so every branch below must supply exactly one data cell
	 * for it.
	 */
	private void createMonitorStatus(final InternalStatus status, final Composite table) {
		createTableRowHeaderCell(table, "Result");
		InternalMonitorStatus internalMonitorStatus;
		if (status instanceof InternalMonitorStatus) {
			internalMonitorStatus = (InternalMonitorStatus) status;
		} else {
			internalMonitorStatus = new InternalMonitorStatus(status);
		}

		if (status == null) {
			createTableDataCell(table, "No detail data available", 7);
		} else {
			int baseCode = internalMonitorStatus.getBaseStatus();
			// Any base code other than Success is reported as a failure. Infrastructure and
			// target-service errors share one reason text, and codes not listed here read
			// "unknown".
			if (baseCode != Status.StatusCode.Success.getBaseCode()) {
				createTableDataCell(table, "Last polling execution failed", 7);
				createTableRowHeaderCell(table, "Reason for failure");
				if ((baseCode == Status.StatusCode.ErrorInfrastructure.getBaseCode()) ||
					(baseCode == Status.StatusCode.ErrorTargetService.getBaseCode())) {
					createTableDataCell(table, "External error occurred", 7);
				} else if (baseCode == Status.StatusCode.ErrorInternal.getBaseCode()) {
					createTableDataCell(table, "Error during execution of Plugin occurred", 7);
				} else if (baseCode == Status.StatusCode.ErrorDynatraceServer.getBaseCode()) {
					createTableDataCell(table, "Internal Server error occurred", 7);
				} else {
					createTableDataCell(table, "unknown", 7);
				}

				// On failure the detailed message is shown only when a non-empty short message
				// exists. On success the two messages are checked independently.
				if ((internalMonitorStatus.getShortMessage() != null) &&
						(internalMonitorStatus.getShortMessage().length() > 0)) {
							createTableRowHeaderCell(table, "Error message");
							createTableDataCell(table, internalMonitorStatus.getShortMessage(), 7);
							if ((internalMonitorStatus.getMessage() != null) &&
									(internalMonitorStatus.getMessage().length() > 0)) {
								createTableRowHeaderCell(table, "Detailed error message");
								createTableDataCell(table, internalMonitorStatus.getMessage(), 7);
							}
						}
			} else {
				createTableDataCell(table, "Last polling execution terminated successfully", 7);
				if ((internalMonitorStatus.getShortMessage() != null) &&
					(internalMonitorStatus.getShortMessage().length() > 0)) {
					createTableRowHeaderCell(table, "Message");
					createTableDataCell(table, internalMonitorStatus.getShortMessage(), 7);
				}
				if ((internalMonitorStatus.getMessage() != null) &&
					(internalMonitorStatus.getMessage().length() > 0)) {
					createTableRowHeaderCell(table, "Detailed message");
					createTableDataCell(table, internalMonitorStatus.getMessage(), 7);
				}
				if ((internalMonitorStatus.getMeasurements() != null) &&
					(internalMonitorStatus.getMeasurements().size() > 0)) {
					createTableRowHeaderCell(table, "Retrieved measurements");
					final StringBuilder measurementsStringBuilder = new StringBuilder();
					boolean first = true;
					// Joins the entries one per line as "id: value", with the separator only
					// between entries. For example, a=1 and b=2 give "a: 1", then "b: 2". The
					// order follows the map's key iteration.
					for (String measureId : internalMonitorStatus.getMeasurements().keySet()) {
						if (!first) {
							measurementsStringBuilder.append(BaseConstants.CRLF_OS_INDEPENDENT);
						}
						measurementsStringBuilder.append(measureId);
						measurementsStringBuilder.append(": ").append((Object) internalMonitorStatus.getMeasurements().get(measureId));
						first = false;
					}
					createTableDataCell(table, measurementsStringBuilder.toString(), 7);
				}
			}
		}
	}

}
