/*
 * Table configuration for rows of monitor measures, with eight columns addressed by the index
 * constants. Each row is a measure reference whose read-only data object is treated as a
 * MonitorMeasure. Threshold cells are converted from the metric's unit to the measure's display
 * unit and formatted according to that display unit; an inactive or undefined threshold shows as
 * "-". The subscribe column uses a checkbox editor that commits changes through the reference's
 * modify-and-commit pair. Test mode hides the color and threshold columns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

/**
 * TableConfiguration for the measures of monitor schedules.
 */
public class MonitorMeasuresTableConfig extends ControlableTableConfiguration<MeasureReference<MonitorMeasureConfig>> {
	/**
	 * These indexes must match the order of the setColumn calls in initializeColumns. The paint
	 * listener also uses COLUMN_MEASURE_COLOR.
	 */
	public static final int COLUMN_MEASURE_NAME = 0;
	public static final int COLUMN_MEASURE_COLOR = 1;
	public static final int COLUMN_UNIT = 2;
	public static final int COLUMN_THRESHOLD_US = 3;
	public static final int COLUMN_THRESHOLD_UW = 4;
	public static final int COLUMN_THRESHOLD_LW = 5;
	public static final int COLUMN_THRESHOLD_LS = 6;
	public static final int COLUMN_SUBSCRIBED = 7;


	/**
	 * standard constructor
	 */
	public MonitorMeasuresTableConfig(boolean testMode) {
		// Indexing into columns requires the column list to be filled before this constructor body
		// runs.
		if(testMode) {
			columns.get(COLUMN_THRESHOLD_US).setHidden(true);
			columns.get(COLUMN_THRESHOLD_UW).setHidden(true);
			columns.get(COLUMN_THRESHOLD_LW).setHidden(true);
			columns.get(COLUMN_THRESHOLD_LS).setHidden(true);
			columns.get(COLUMN_MEASURE_COLOR).setHidden(true);
			columns.get(COLUMN_MEASURE_COLOR).setHidden(true);
		}
	}
	/**
	 * initialize the table specifics
	 */
	protected void initializeTable() {
		//no flags
		setTableParameters("MonitorMeasures", 0);
	}

	/**
	 * Initialize columns
	 */
	@Override
	protected void initializeColumns() {
		//display name, width, align, format
		setColumn("Measure Name", 160, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		// The color column shows no text. Its cell is filled by the cell paint listener.
		setColumn("Color", 10, TableColumnComponent.ColumnFormat.Color);
		setColumn("Unit", 80, TableColumnComponent.ColumnFormat.None);
		// The four threshold columns have empty header text and are told apart by their tooltips
		// and by the header images set in styleTableColumnComponents.
		setColumn("", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal).
			setTooltipText("Upper Severe");
		setColumn("", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal).
			setTooltipText("Upper Warning");
		setColumn("", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal).
			setTooltipText("Lower Warning");
		setColumn("", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal).
			setTooltipText("Lower Severe");
		setColumn("Subscribe", 100, TableColumnComponent.ColumnFormat.None);

	}

	protected void styleTableColumnComponents() {
		columns.get(COLUMN_SUBSCRIBED).setHeaderImage("edit.gif");

		columns.get(COLUMN_THRESHOLD_US).setHeaderImage("threshold_upper_severe.gif");
		columns.get(COLUMN_THRESHOLD_UW).setHeaderImage("threshold_upper_warning.gif");
		columns.get(COLUMN_THRESHOLD_LW).setHeaderImage("threshold_lower_warning.gif");
		columns.get(COLUMN_THRESHOLD_LS).setHeaderImage("threshold_lower_severe.gif");

		// The color column is kept at a fixed width and gets "Color" as its alternative header
		// text.
		columns.get(COLUMN_MEASURE_COLOR).setResizeable(false);
		columns.get(COLUMN_MEASURE_COLOR).setAlternativeHeaderText("Color");

	}
	
	@Override
	public int compare(MeasureReference<MonitorMeasureConfig> o1, MeasureReference<MonitorMeasureConfig> o2, int columnIndex) {
		// The color column, and any index not listed, returns 0, so sorting on it leaves the order
		// unchanged.
		switch(columnIndex) {
		case COLUMN_MEASURE_NAME:
			return CompareUtils.compareString(o1.getKeyId(), o2.getKeyId());
		case COLUMN_UNIT:
			return CompareUtils.compareEnum(monitorMeasure(o1).getDisplayUnit(), monitorMeasure(o2).getDisplayUnit());

		case COLUMN_THRESHOLD_US:
			// Threshold sorting compares the stored values before unit conversion, whether or not
			// thresholds are active.
			return CompareUtils.compareDouble(monitorMeasure(o1).getThresholds().getUpperSevere(), monitorMeasure(o2).getThresholds().getUpperSevere());
		case COLUMN_THRESHOLD_UW:
			return CompareUtils.compareDouble(monitorMeasure(o1).getThresholds().getUpperWarning(), monitorMeasure(o2).getThresholds().getUpperWarning());
		case COLUMN_THRESHOLD_LW:
			return CompareUtils.compareDouble(monitorMeasure(o1).getThresholds().getLowerWarning(), monitorMeasure(o2).getThresholds().getLowerWarning());
		case COLUMN_THRESHOLD_LS:
			return CompareUtils.compareDouble(monitorMeasure(o1).getThresholds().getLowerSevere(), monitorMeasure(o2).getThresholds().getLowerSevere());

		case COLUMN_SUBSCRIBED:
			return CompareUtils.compareBoolean(monitorMeasure(o1).getConfig().isSubscribed(), monitorMeasure(o2).getConfig().isSubscribed());
		default:
			return 0;
		}
	}

	/**
	 * Returns the name of this table configuration.
	 * @return String
	 */
	@Override
	public String getTableName() {
		return "MonitorScheduler";
	}

	@Override
	public Object getValueForColumn(MeasureReference<MonitorMeasureConfig> obj, int columnIndex) {
		switch(columnIndex) {
		case COLUMN_MEASURE_NAME:
			return obj.getKeyId();
		case COLUMN_MEASURE_COLOR:
			// The empty string leaves the cell text blank for the painted color.
			return "";
		case COLUMN_UNIT:
			return monitorMeasure(obj).getDisplayUnit().getDisplayString();
		case COLUMN_THRESHOLD_US:
			// formatThreshold returns null for an inactive or undefined threshold, and
			// getFormattedValueForColumn turns that null into "-".
			return formatThreshold(monitorMeasure(obj).getThresholds().getUpperSevere(), monitorMeasure(obj));
		case COLUMN_THRESHOLD_UW:
			return formatThreshold(monitorMeasure(obj).getThresholds().getUpperWarning(), monitorMeasure(obj));
		case COLUMN_THRESHOLD_LW:
			return formatThreshold(monitorMeasure(obj).getThresholds().getLowerWarning(), monitorMeasure(obj));
		case COLUMN_THRESHOLD_LS:
			return formatThreshold(monitorMeasure(obj).getThresholds().getLowerSevere(), monitorMeasure(obj));
		case COLUMN_SUBSCRIBED:
			// The Boolean result feeds both sorting and the subscribe checkbox.
			return monitorMeasure(obj).getConfig().isSubscribed();
		default:
			return "unknown column";
		}
	}


	/** The measure of a row; the rows of the table are monitor measures. */
	private static MonitorMeasure monitorMeasure(MeasureReference<?> reference) {
		return (MonitorMeasure) reference.getDataObjectReadOnly();
	}

	private Double formatThreshold(double threshold, MonitorMeasure obj) {
		// A value is returned only when thresholds are active on the measure and the value is not
		// undefined according to Thresholds.
		if(obj.isThresholdActive() && !Thresholds.isThresholdUndef(threshold))
			return valuePersistence2Display(obj, threshold);
		return null;
	}

	protected String formatUnitDependent(MonitorMeasure obj, double value) {
		// The number, bytes, ns and occurrences units use FORMAT_INTEGER. Percent, kilobytes, ms
		// and any unit not listed use Double.toString, so 1234.0 in ms gives "1234.0".
		switch(obj.getDisplayUnit()) {
			case number:
				return VirtualTableComponent.FORMAT_INTEGER.format(value);
			case percent:
				return Double.toString(value);
			case bytes: case ns: case occurrences:
				return VirtualTableComponent.FORMAT_INTEGER.format(value);
			case kilobytes: case ms:
				return Double.toString(value);
		}
		return Double.toString(value);
	}

	private double valuePersistence2Display(MonitorMeasure measure, Double persistenceValue) {
		double retVal = 0;
		Unit unit = measure.getMetric().getUnit();
		// The stored value is in the metric's unit and is converted to the unit the measure
		// displays.
		retVal = UnitConverter.convertUnitToDisplayUnit(unit, measure.getDisplayUnit(), persistenceValue);
		return retVal;
	}

	@Override
	public String getFormattedValueForColumn(MeasureReference<MonitorMeasureConfig> obj, int columnIndex) {
		Object value = getValueForColumn(obj, columnIndex);
		switch(columnIndex) {
		case COLUMN_THRESHOLD_US: case COLUMN_THRESHOLD_UW: 
		case COLUMN_THRESHOLD_LW: case COLUMN_THRESHOLD_LS:
			if (value == null) return "-";
			// Threshold values reach this point already converted, so only the unit-dependent
			// formatting is left.
			return formatUnitDependent(monitorMeasure(obj),( (Double) value).doubleValue());
		default:
			// The other columns use the base class's untyped formatting.
			return super.getFormattedValueForColumnUntyped(obj, columnIndex);
		}
	}

	@Override
	public ImageReference getImageReferenceForColumn(MeasureReference<MonitorMeasureConfig> obj, int columnIndex) {
		return null;
	}
	
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// This is an unchecked cast; any other object type fails here with a ClassCastException.
		return getValueForColumn((MeasureReference<MonitorMeasureConfig>) obj, columnIndex);
	}
	
	protected void initEditorControllers() {
		// Only the subscribe column gets an editor controller.
		setDefaultEditorController(COLUMN_SUBSCRIBED, new CheckBoxController());
	}

	@Override
	public void refreshEditorController(MeasureReference<MonitorMeasureConfig> obj, Item item, Control control, int itemContolState, int columnIndex) {
		if(columnIndex != COLUMN_SUBSCRIBED)
			return;
		Button checkBox = (Button)control;
		Boolean value = (Boolean)getValueForColumn(obj, columnIndex);

		// A null value is shown as an unchecked box.
		if (value == null) value = Boolean.FALSE;
		checkBox.setSelection(value == Boolean.TRUE);
		checkBox.setVisible(true);
	}
	
	protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
		final Button checkBox = (Button)control;
		// The listener is attached only for the subscribe column, but the cast to Button and the
		// styling below apply to every column that reaches this method.
		if(columnIndex == COLUMN_SUBSCRIBED)
			checkBox.addSelectionListener(new SelectionListener() {
				// Default selection is handled the same way as a normal selection.
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked")
					MeasureReference<MonitorMeasureConfig> measure = (MeasureReference<MonitorMeasureConfig>)checkBox.getData();
					// The change is made on a new data object and then committed; the read-only
					// object is not edited in place.
					MonitorMeasure newMeasure = (MonitorMeasure) measure.getNewDataObjectForModification();
					newMeasure.getConfig().setSubscribed(checkBox.getSelection());
					measure.commitNewDataObject((CoreMeasureInterface) newMeasure);
				}

			});

		controlEditor.horizontalAlignment = SWT.CENTER;
		// The checkbox takes the row's background; the item must be a TableItem.
		checkBox.setBackground(((TableItem)item).getBackground());
	}

}
