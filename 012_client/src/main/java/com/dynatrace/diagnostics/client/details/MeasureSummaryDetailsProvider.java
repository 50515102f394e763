/*
 * Builds the summary panel for a measure reference as up to three tables separated by spacers:
 * measure name, attributes and agent, then metric name, group and description, then the four
 * thresholds. Name and attributes are taken from a shared SubscriptionTreeTableConfig by matching
 * column header text, so they show the same formatted values as that table's columns. Metric
 * description and the thresholds table need a resolved measure and are left out without one.
 */
package com.dynatrace.diagnostics.client.details;

import com.dynatrace.diagnostics.client.domain.configuration.application.SubscriptionTreeTableConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;

import org.eclipse.swt.widgets.Composite;

public class MeasureSummaryDetailsProvider extends SummaryDetailsProvider<MeasureReference<?>> {

	/**
	 * One static config shared by every instance; used here only to look up column values and
	 * formatters.
	 */
	static SubscriptionTreeTableConfig tableConfig = new SubscriptionTreeTableConfig();

	@Override
	protected boolean createMainDetails(MeasureReference<?> record) {
		// Returns false and builds nothing here; the measure's own main table comes from the
		// overload called in createAdditionalDetails.
		return false;
	}

	@Override
	protected void createAdditionalDetails(MeasureReference<?> record, Composite parent) {

		// create the main measure details
		createMainDetails(parent, record);
		createHorizontalSpacer(parent);

		// create metric details
		createMetricDetails(parent, record);
		createHorizontalSpacer(parent);

		// create measure threshold details
		createMeasureThreholdDetails(parent, record);
	}

	/**
	 * Scans every column, comparing header text exactly; the column's formatter is used when set,
	 * else toString. If several headers match the last one wins, and with no match the result is
	 * "-".
	 */
	private String getValueForColumn(String col, MeasureReference<?> measure) {

		String retval = "-";

		if (tableConfig != null) {
			for (TableColumnComponent column : tableConfig.getColumns()) {
				if (column.getHeaderText().equals(col)) {
					Object val = tableConfig.getValueForColumn(measure, column);
					if (column.getFormatter() != null) {
						retval = column.getFormatter().format(val);
					} else {
						retval = val.toString();
					}
				}
			}
		}

		return retval;
	}

	private void createMainDetails(Composite parent, MeasureReference<?> measure) {
		Composite table = createTable(parent, 2);

		createHeadline(table, "Measure Details", 2);

		createTableRowHeaderCell(table, "Measure Name");
		createTableDataCell(table, getValueForColumn("Measure Name", measure));

		createTableRowHeaderCell(table, "Attributes");
		createTableDataCell(table, getValueForColumn("Attributes", measure));

		createTableRowHeaderCell(table, "Agent/Host");

		// create agent column
		String agentAndHost = measure.getAgentName() + "@" + measure.getAgentHost();
		// The "@" makes the result at least one char long, so this only holds when name and host
		// are both empty: "" and "" give "@", shown as "<all-agents>".
		if (agentAndHost.length() < 2) {
			agentAndHost = "<all-agents>";
		}
		createTableDataCell(table, agentAndHost);
	}

	private void createMetricDetails(Composite parent, MeasureReference<?> measureReference) {

		// Stays null when the reference has no resolved measure; name and group ids still show,
		// but the description row is skipped.
		Metric metric = null;
		if (measureReference.getMeasure() != null) {
			metric = measureReference.getMeasure().getMetric();
		}

		Composite table = createTable(parent, 2);

		createHeadline(table, "Metric", 2);

		createTableRowHeaderCell(table, "Name");
		createTableDataCell(table, measureReference.getMetricKeyId());

		createTableRowHeaderCell(table, "Group");
		createTableDataCell(table, measureReference.getMetricGroupKeyId());

		if (metric != null) {
			createTableRowHeaderCell(table, "Description");
			createTableDataCell(table, metric.getDescription());
		}

	}

	private void createMeasureThreholdDetails(Composite parent, MeasureReference<?> measureReference) {

		Measure<?> measure = measureReference.getMeasure();

		// Without a measure there are no thresholds, so the whole table is left out.
		if (measure == null) {
			return;
		}

		// count of columns and lines must match with the table content
		Composite table = createTable(parent, 4);
		createHeadline(table, "Measure Thresholds", 4);

		// The unit's short name is wrapped as a suffix; a short name "ms" gives " [ms]", so a
		// header reads "Lower Severe [ms]".
		DisplayableUnit unit = DisplayableUnits.getDisplayableUnit(measure.getDisplayUnit());
		StringBuilder sb = new StringBuilder();
		sb.append(" [");
		sb.append(unit.getShortName());
		sb.append("]");

		String unitStr = sb.toString();

		// Each threshold adds a header cell and a right-aligned value cell; with four columns that
		// puts two thresholds on each line.
		createTableRowHeaderCell(table, "Lower Severe" + unitStr);
		createTableDataCellWithAlign(table, VirtualTableComponent.FORMAT_DECIMAL.format(measure.getThresholdLowerSevere()),
				TableColumnComponent.ColumnAlign.Right);

		createTableRowHeaderCell(table, "Lower Warning" + unitStr);
		createTableDataCellWithAlign(table, VirtualTableComponent.FORMAT_DECIMAL.format(measure.getThresholdLowerWarning()),
				TableColumnComponent.ColumnAlign.Right);

		createTableRowHeaderCell(table, "Upper Severe" + unitStr);
		createTableDataCellWithAlign(table, VirtualTableComponent.FORMAT_DECIMAL.format(measure.getThresholdUpperSevere()),
				TableColumnComponent.ColumnAlign.Right);

		createTableRowHeaderCell(table, "Upper Warning" + unitStr);
		createTableDataCellWithAlign(table, VirtualTableComponent.FORMAT_DECIMAL.format(measure.getThresholdUpperWarning()),
				TableColumnComponent.ColumnAlign.Right);

	}

}
