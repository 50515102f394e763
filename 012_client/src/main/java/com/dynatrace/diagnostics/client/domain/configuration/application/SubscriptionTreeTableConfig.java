/*
 * Defines the four columns of the measure subscription table and, for each column, the value shown
 * for a measure reference and the order used when sorting by it. The public index constants 0 to 3
 * are what getValueForColumn and compare switch on; any other index yields "unknown column" and
 * compares as equal. The host column prefers a monitor measure's schedule id, then "agent@host",
 * then the bare agent name, and sorting on that column reuses the same text. The editor controller
 * hooks are empty, so no cell gets an editing control.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class SubscriptionTreeTableConfig extends ControlableTableConfiguration<MeasureReference<?>> {

	/**
	 * Column indices switched on by getValueForColumn and compare, in the same order as the
	 * setColumn calls in initializeColumns.
	 */
	public static final int COLUMN_GROUP_MEASURE = 0;

	public static final int COLUMN_MEASURE_NAME = 1;

	public static final int COLUMN_ATTRIBUTES = 2;

	public static final int COLUMN_HOST = 3;


	protected void initializeTable() {
		setTableParameters("Measure Subscription", 0);
	}


	@Override
	protected void initializeColumns() {
		setColumn("Group/Measure", 175, TableColumnComponent.ColumnFormat.None).setTooltipText("Name of the Measure Group.");
		setColumn("Measure Name", 160, TableColumnComponent.ColumnFormat.None).setTooltipText("Name of the Measure.");
		setColumn("Attributes", 130, TableColumnComponent.ColumnFormat.None).setTooltipText("Identifiers for the Attributes.");
		setColumn("Agent/Host", 130, TableColumnComponent.ColumnFormat.None).setTooltipText("Name of the Agent/Host of the Measure.");
	}

	@Override
	public Object getValueForColumn(MeasureReference<?> measureReference, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_GROUP_MEASURE:
			// Displays only the metric key, while sorting on this column also prefixes the group
			// key.
			return measureReference.getMetricKeyId();
		case COLUMN_MEASURE_NAME:
			return measureReference.getDisplayName(1);
		case COLUMN_ATTRIBUTES:
			Measure<?> measure = measureReference.getDataObjectReadOnly();
			// Without a data object the attributes cell is blank rather than failing on the null
			// measure.
			if (measure == null) {
				return "";
			}
			return measure.getDisplayAttributes();
		case COLUMN_HOST:

			// A monitor measure with a schedule id shows that id in place of any agent.
			if ((measureReference.getMeasure() != null) && MeasureType.MonitorMeasure.equals(measureReference.getMeasure().getMeasureType())) {
				Object config = measureReference.getMeasure().getConfig();

				if (config != null) {
					MonitorMeasureConfig monitorMeasureConfig = (MonitorMeasureConfig) config;

					if (monitorMeasureConfig.getMonitorScheduleId() != null) {
						return monitorMeasureConfig.getMonitorScheduleId();
					}
				}
			}


			// A null or blank host shows the agent name alone; for example, agent A on host h
			// gives "A@h", while a host of only spaces gives "A".
			if ((measureReference.getAgentHost() != null) && (measureReference.getAgentHost().trim().length() > 0)) {
				return measureReference.getAgentName() + "@" + measureReference.getAgentHost();
			}

			return measureReference.getAgentName();
		default:
			// Any index outside 0 to 3 lands here.
			return "unknown column";
		}
	}

	/**
	 * @throws ClassCastException if {@code obj} can not be casted into {@link MeasureReference}
	 */
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// The raw cast lets callers holding untyped rows reuse the typed lookup.
		return getValueForColumn((MeasureReference) obj, columnIndex);
	}

	@Override
	public int compare(MeasureReference<?> e1, MeasureReference<?> e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_GROUP_MEASURE:
			// Sorting on "group - metric" keeps the measures of one group together; for example,
			// "G - M1" comes before "G - M2".
			return CompareUtils.compareString(e1.getMetricGroupKeyId() + " - " + e1.getMetricKeyId(), e2.getMetricGroupKeyId() + " - " + e2.getMetricKeyId());
		case COLUMN_MEASURE_NAME:
			return CompareUtils.compareString(e1.getDisplayName(), e2.getDisplayName());
		case COLUMN_ATTRIBUTES:
			return CompareUtils.compareString(e1.getDisplayAttributesDelegate(), e2.getDisplayAttributesDelegate());
		case COLUMN_HOST:
			// Sorts by the same text the host column displays, schedule ids included.
			return CompareUtils.compareString((String) getValueForColumn(e1, COLUMN_HOST),(String) getValueForColumn(e2, COLUMN_HOST));
		default:
			// Unknown columns compare as equal, which leaves the row order unchanged.
			return 0;
		}
	}

	/**
	 * No editor controls are created, refreshed or styled for this table.
	 */
	protected void initEditorControllers() {
	}
	
	@Override
	public void refreshEditorController(MeasureReference<?> obj, Item item,	Control control, int itemContolState, int columnIndex) {
	}
	
	protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
	}

}// class
