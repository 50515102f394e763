/*
 * Defines the incidents table: its columns, and how rows are compared, read and formatted per
 * column. The eight COLUMN_ constants index the columns in the order initializeColumns registers
 * them. compare, getValueForColumn and formatValueForColumn switch on those same indices, so the
 * constants and all three methods must change together. A tree node state handler keyed by each
 * row's identifier is installed at construction.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.portlets.chart.TreeNodeStateHandler;
import com.dynatrace.diagnostics.portlets.chart.TreeStateAwareTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateComparator;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;

public class IncidentChartTableConfiguration extends TreeStateAwareTableConfiguration<IncidentTableRow> {
	private static final String TABLE_NAME = "The Incidents table";
	
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_SEVERITY = 1;
	public static final int COLUMN_START_TIME = 2;
	public static final int COLUMN_END_TIME = 3;
	public static final int COLUMN_DURATION = 4;
	public static final int COLUMN_SYSTEM_PROFILE = 5;
	public static final int COLUMN_MESSAGE = 6;
	public static final int COLUMN_DESCRIPTION = 7;
	
	public IncidentChartTableConfiguration() {
		// Tree state is tracked by IncidentTableRow.getIdentifier(). Nodes carrying other data get
		// a null identifier.
		setTreeNodeStateHandler(new TreeNodeStateHandler() {
			
			@Override
			protected String getNodeIdentifier(TreeNodeInterface node) {
				Object data = node.getData();
				if(data instanceof IncidentTableRow) {
					return ((IncidentTableRow)data).getIdentifier();
				}
				
				return null;
			}
		});
	}
	
	@Override
	protected void initializeTable() {
		// SWT.MULTI lets several rows be selected at once.
		setTableParameters(TABLE_NAME, SWT.MULTI);
	}

	@Override
	protected void initializeColumns() {
		// Registration order must match the COLUMN_ constants. For example, Duration is the fifth
		// setColumn call and COLUMN_DURATION is 4.
		setColumn("IncidentRule/Incidents", 150, ColumnFormat.None, SortDirection.None);
		// The severity column has an empty header 20 wide. It carries "Severity" as alternative
		// header text.
		TableColumnComponent column = setColumn("", 20, ColumnFormat.None);
		column.setAlternativeHeaderText("Severity");
		// Start Time is the only column given an active sort direction (Up).
		setColumn("Start Time", 120, ColumnFormat.Date, SortDirection.Up);
		setColumn("End Time", 120, ColumnFormat.Date);
		setColumn("Duration", 60, ColumnAlign.Right, ColumnFormat.None);
		setColumn("System Profile", 100, ColumnFormat.None);
		setColumn("Message", 120, ColumnFormat.None);
		setColumn("Description", 120, ColumnFormat.None);
	}
	
	@Override
	public int compare(IncidentTableRow e1, IncidentTableRow e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return CompareUtils.compareString(e1.getName(), e2.getName());
		case COLUMN_SEVERITY:
			return ThresholdStateComparator.compareState(e1.getState(), e2.getState());
		case COLUMN_START_TIME:
			return CompareUtils.compareLong(e1.getStartTime(), e2.getStartTime());
		case COLUMN_END_TIME:
			return CompareUtils.compareLong(e1.getEndTime(), e2.getEndTime());
		case COLUMN_DURATION:
			return CompareUtils.compareLong(e1.getDuration(), e2.getDuration());
		case COLUMN_SYSTEM_PROFILE:
			return CompareUtils.compareString(e1.getSystemProfile(), e2.getSystemProfile());
		case COLUMN_MESSAGE:
			return CompareUtils.compareString(e1.getMessage(), e2.getMessage());
		case COLUMN_DESCRIPTION:
			return CompareUtils.compareString(e1.getDescription(), e2.getDescription());
		default:
			break;
		}
		
		// Unknown column indices compare as equal.
		return 0;
	}

	@Override
	public Object getValueForColumn(IncidentTableRow obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return obj.getName();
		case COLUMN_SEVERITY:
			return obj.getState();
		case COLUMN_START_TIME:
			return obj.getStartTime();
		case COLUMN_END_TIME:
			return obj.getEndTime();
		case COLUMN_DURATION:
			return obj.getDuration();
		case COLUMN_SYSTEM_PROFILE:
			return obj.getSystemProfile();
		case COLUMN_MESSAGE:
			return obj.getMessage();
		case COLUMN_DESCRIPTION:
			return obj.getDescription();
		default:
			break;
		}
		
		// Unknown column indices yield an empty string.
		return "";
	}
	
	@Override
	public String formatValueForColumn(Object value, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_END_TIME:
			// An end time of -1 marks an incident that is still open and is shown as "Open". The
			// value must be a Long, or the cast throws.
			if(-1l == (Long)value) {
				return "Open";
			}
			break;

		case COLUMN_DURATION:
			// A duration of -1 is shown blank. Other values are divided by 1000 with integer
			// division before formatting, so 90000 becomes 90 and 1999 becomes 1.
			if(-1l == (Long)value) {
				return "";
			} 
			return UiUtils.formatDuration(((Long) value)/1000);
		default:
			break;
		}
		// All other columns, and end times other than -1, use the base class formatting.
		return super.formatValueForColumn(value, columnIndex);
	}

}
