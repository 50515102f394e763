package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartPlotter;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ThemeProvider;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Can be used to create reassemble tooltip parts.
 * 
 */
public final class TooltipPartFactory {
	/**
	 * Static helpers only; not meant to be instantiated.
	 */
	private TooltipPartFactory(){
		// NOP
	}
	
	/**
	 * Adds tooltip parts to the given composite.
	 * 
	 * @param main
	 *      The parent
	 * @param component
	 *      The used adapter
	 * @param dataset
	 *      The used dataset
	 */
	public static void addThresholdPart(Composite main, SummaryDetailsProvider<?> component, ChartSeriesDataset dataset) {
		// threshold
		List<ChartThresholdRecord> threshold = dataset.getThreshold(0);
		// Uses only series 0 and only its last threshold record.
		if (!threshold.isEmpty()) {
			ChartThresholdRecord record = threshold.get(threshold.size()-1);
			TooltipPartFactory.addThresholdInfo(main, component, record, dataset);			
		}else {
			component.createTableRowHeaderCell(main, "No threshold set");
		}
	}
	
	/**
	 * Adds a SeverityString to the given composite.
	 * 
	 * @param main
	 *     The parent
	 * @param component
	 *     The used adapter
	 * @param thresholdState
	 *     The ThresholdState
	 */
	public static void addSeverityString(Composite main, SummaryDetailsProvider<?> component, ThresholdStateAware.ThresholdState thresholdState){
		// Severity
		Composite severity = component.createTable(main, 1);
		String thresholdSeverity = "";
		switch (thresholdState) {
			case warning:
				thresholdSeverity = "Violation (Warning)";
				break;
			case severe:
				thresholdSeverity = "Violation (Severe)";
				break;
			default:
				thresholdSeverity = "No violation";
				break;
		}
		// Produces e.g. "- Violation (Warning)".
		String text = "-" + " " + thresholdSeverity;
		component.createTableRowHeaderCell(severity, text);
	}
	
	/**
	 * Adds a Chart to the given Composite.
	 * 
	 * @param main
	 *      The Composite
	 * @param dataset
	 *      The ChartSeriesDataset
	 */
	public static void addChart(Composite main, ChartSeriesDataset dataset){
		ThemeProvider themeProvider = ClientUtils.getThemeProvider();	
		java.awt.Color text;
    	java.awt.Color background;
    	
    	// Falls back to black text on white when the theme supplies no colors.
    	if (themeProvider.getForegroundColor() != null) {
    		text = convertToAWT(themeProvider.getForegroundColor());
    	}else {
    		text = java.awt.Color.black;
    	}
    	if (themeProvider.getBackgroundColor() != null) {
    		background = convertToAWT(themeProvider.getBackgroundColor());
    	}else {
    		background = java.awt.Color.white;
    	}    	
    	// The private overload takes (background, foreground), while this public overload names
    	// them (foreground, background). Keep argument order in step with the signature actually
    	// reached.
    	addChart(main, dataset, background, text);
	}
	
    /**
     * Convert RGB colors to a Java AWT color.
     * @param swtColor
     *     A color to convert
     */
	private static java.awt.Color convertToAWT(org.eclipse.swt.graphics.Color swtColor) {
		if(swtColor == null){
			throw new IllegalArgumentException("'swtColor' is null.");
		}
        return new java.awt.Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
    }
	
	/**
	 * Adds a Chart to the given Composite.
	 * 
     * @param main
	 *      The Composite
     * @param dataset
	 *      The ChartSeriesDataset
     * @param foreground
     *       Color of chart foreground, axis, ticks
     * @param background
	 *       Color of the chart background
	 */
	public static void addChart(Composite main, ChartSeriesDataset dataset, final Color foreground, final Color background) {
		addChart(main, dataset, foreground, background, null);
	}
	
	/**
	 * Adds a Chart to the given Composite.
	 * 
     * @param main
	 *      The Composite
     * @param dataset
	 *      The ChartSeriesDataset
     * @param colorsConfig
     *      ChartColorConfig to use if color of all components is needed
	 */
	public static void addChart(Composite main, ChartSeriesDataset dataset, ChartColorsConfig colorsConfig) {
		addChart(main, dataset, null, null, colorsConfig);
	}
	
	/**
	 * Adds a Chart to the given Composite.
	 * 
     * @param main
	 *      The Composite
     * @param dataset
	 *      The ChartSeriesDataset
     * @param background
     *       Color of the chart background
     * @param foreground
     *       Color of chart foreground, axis, ticks
     * @param colorsConfig
     * ChartColorConfig to use if color of all components is needed
	 */
	private static void addChart(Composite main, ChartSeriesDataset dataset, final Color background, final Color foreground, final ChartColorsConfig colorsConfig) {
		
		// At least one color source must be given. If only one of the two colors is set and there
		// is no config, the check passes but no image is ever drawn.
		if(colorsConfig == null && background == null && foreground == null){
			throw new IllegalArgumentException();
		}
		if (main == null) {
			throw new IllegalArgumentException("'main' is null.");	
		}
		if (dataset == null) {
			throw new IllegalArgumentException("'dataset' is null.");
		}
		
		// The chart is painted as this composite's background image and is redrawn at the new size
		// on every resize.
		final Composite imageHolder = new Composite(main, SWT.NONE);
		imageHolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		imageHolder.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Point size = imageHolder.getSize();
				// Border is subtracted on both sides. A 200x100 holder with border 1 renders a
				// 198x98 image.
				int borderWidth = imageHolder.getBorderWidth() * 2;
				int width = size.x - borderWidth;
				int height = size.y - borderWidth;
				BufferedImage bi = null;
				//full ChartColorsConfig specified
				if(colorsConfig != null){
					bi = ChartPlotter.getInstance().createBufferedImage(dataset, colorsConfig, width, height);
				}
				//Only background and foreground color specified, use defaults for all other colors				
				if (foreground != null && background != null) {
					bi = ChartPlotter.getInstance().createBufferedImage(dataset, width, height, foreground, background);
				}
				if (bi != null) {
					ImageData imageData = ImageManager.instance().convertBufferedImage(bi);
					if (imageData != null) {
						Image img = new Image(e.widget.getDisplay(), imageData);
						// The previous image is disposed before the new one is set, so each resize
						// frees its native image. The dispose listener frees the last one.
						disposeBackground(imageHolder);
						imageHolder.setBackgroundImage(img);
					}
				}
			}
		});
		imageHolder.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeBackground(imageHolder);
			}
		});
	}
	
	/**
	 * Add a blank row to the given Composite.
	 * 
	 * @param parent
	 * 		parent The parent
	 * @param colSpan
	 * 		colSpan Number of columns the blank row should span
	 */
	public static void createSpace(Composite parent, int colSpan) {
		// Empty spacer composite spanning colSpan columns, given the parent's background so it
		// stays invisible.
		Composite internalCompo = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 1, 0, 0, GridData.FILL_HORIZONTAL);
		GridData data = new GridData(GridData.CENTER, GridData.BEGINNING, true, false, colSpan, 1);
		internalCompo.setLayoutData(data);
		internalCompo.setBackground(parent.getBackground());
	}
	
	private static void disposeBackground(Composite c) {
		Image img = c.getBackgroundImage();
		if (img != null && !img.isDisposed()) {
			img.dispose();
		}
	}
	
	private static void addThresholdInfo(Composite main, SummaryDetailsProvider<?> component, ChartThresholdRecord record, ChartSeriesDataset dataset) {
		// Three columns: an empty corner cell and the Severe and Warning headers, then one Upper
		// row and one Lower row. Values are formatted with the unit of series 0.
		Composite table = component.createTable(main, 3);
		DisplayableUnit unit = dataset.getUnit(0);
		component.createTableSubHeaderCell(table, "");  // row header column - empty
		component.createTableSubHeaderCell(table, "Severe");
		component.createTableSubHeaderCell(table, "Warning");
		component.createTableRowHeaderCell(table, "Upper");
		component.createTableDataCell(table, unit.formatValue(record.getUpperSevere()));
		component.createTableDataCell(table, unit.formatValue(record.getUpperWarning()));
		component.createTableRowHeaderCell(table, "Lower");
		component.createTableDataCell(table, unit.formatValue(record.getLowerSevere()));
		component.createTableDataCell(table, unit.formatValue(record.getLowerWarning()));
	}
	
	
	
	/**
	 * Add a name Row to the parent.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get Sourceinformation
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */	
	public static void addNameRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		component.createTableRowHeaderCell(parent, "Name");
		component.createTableDataCell(parent, sourceKey.getName());
	}
	
	/**
	 * Add a value row with the value at the specified position to the parent.
	 *
	 * @param parent
	 *      The parent
	 * @param dataset
	 * 		The ChartDataSet
	 * @param seriesIdx
	 *		The index of the series	
	 * @param itemIdx
	 *		The index of the item
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addSingleValueRow(Composite parent, ChartSeriesDataset dataset, int seriesIdx, int itemIdx, SummaryDetailsProvider<?> component) {
		component.createTableRowHeaderCell(parent, "Value");
		StringBuilder sb = new StringBuilder();

		List<ChartSeries<Double>> chartSeriesList = dataset.getDoubleChartSeries();
		// If either index is out of range, the row still gets its header and an empty value cell,
		// which keeps the table's column pairing intact.
		if (chartSeriesList.size() > seriesIdx) {
			ChartSeries<Double> chartSeries = chartSeriesList.get(seriesIdx);
			List<ChartRecord<Double>> records = chartSeries.getRecords().getAll();
			if (records.size() > itemIdx) {
				// Sums every series at the same item index. Series with fewer records are skipped,
				// and the hovered series is included.
				double sum = 0;
				for (int i = 0; i < chartSeriesList.size(); i++) {
					List<ChartRecord<Double>> tempRecords = chartSeriesList.get(i).getRecords().getAll();
					if (tempRecords.size() > itemIdx) {
						sum += tempRecords.get(itemIdx).getY();
					}
				}

				double value = records.get(itemIdx).getY();
				// With values 20, 30 and 50 at this index, hovering the 30 gives 30 / 100 = 30%.
				// The max keeps the ratio at or below 100% when other series are negative and the
				// sum drops below the value.
				double relative = value / Math.max(sum, value);
				sb.append(dataset.getFormattedValue(seriesIdx, itemIdx));

				// The percentage is shown only for stacked charts with more than one series.
				if(dataset.getSeriesCount() > 1 && ChartTypes.isStacked(dataset.getConfig().getChartType())){
					sb.append(" (" + BaseConstants.FORMAT_INTERNAL_PERCENTAGE.format(relative) + ")");
				}
			}			
		}
		component.createTableDataCell(parent, sb.toString());
	}

	/**
	 * Add a value row with the sum of all values of the chart at the specified position to the parent.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param dataset
	 * 		The ChartDataSet
	 * @param seriesIdx
	 *		The index of the series	
	 * @param itemIdx
	 *		The index of the item
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addSumValueRow(Composite parent, ChartSeriesDataset dataset, int seriesIdx, int itemIdx, SummaryDetailsProvider<?> component) { 		
		component.createTableRowHeaderCell(parent, "Sum");
		
		List<ChartSeries<Double>> chartSeriesList = dataset.getDoubleChartSeries();

		double sum = 0;
		DisplayableUnit unit = null;
		AggregationType aggr  = null;
		StringBuilder sb = new StringBuilder();
		// Unit and aggregation start from series 0 and are kept only if every series matches them.
		// Otherwise the sum is formatted without that unit or aggregation.
		if(chartSeriesList.size() > seriesIdx){
			unit = dataset.getUnit(0);
			aggr = dataset.getAggregationType(0);
			for (int i = 0; i < chartSeriesList.size(); i++) {
				ChartSeries<Double> chartSeries = chartSeriesList.get(i);
				List<ChartRecord<Double>> records = chartSeries.getRecords().getAll();
				// Series too short for itemIdx contribute nothing to the sum but are still checked
				// for a matching unit and aggregation.
				if (records.size() > itemIdx) {
					ChartRecord<Double> chartRecord = records.get(itemIdx);
					sum += chartRecord.getY();
				}
				if(unit != null && !unit.equals(dataset.getUnit(i))){
					unit = null;	
				}
				if(aggr != null && !aggr.equals(dataset.getAggregationType(i))){
					aggr = null;
				}
			}
			Aggregation aggregation = (aggr != null)? aggr.getAggregation() : null;
			sb.append(DatasetUtils.format(sum, unit, aggregation, null));
		}
		component.createTableDataCell(parent, sb.toString());
	}
	

	/**
	 * Add a value row to the parent using the specified SourceKey . The value is computed according to its aggregation.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param dataset
	 * 		The ChartDataSet
	 * @param key
	 *		The SourceKey
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addValueRow(Composite parent, ChartSeriesDataset dataset, SourceKey key, SummaryDetailsProvider<?> component) {
		component.createTableRowHeaderCell(parent, "Value");
		StringBuilder sb = new StringBuilder();
		Number value = dataset.getValue(key);
		if (value != null) {
			// The key's chart source must be a MeasureChartSource, or the cast throws
			// ClassCastException.
			AggregationType aggregationType = ((MeasureChartSource)key.getChartSource()).getAggregationType();
			// Averages go through the dataset's own formatting for the key. Other aggregations are
			// formatted from the source configuration's unit and aggregation.
			if (AggregationTypes.AVG.equals(aggregationType)){
				sb.append(dataset.formatValue(key, value.doubleValue()));
			} else {
				sb.append(DatasetUtils.format(value.doubleValue(), key.getChartSourceConfiguration().getUnit(), aggregationType.getAggregation(), null));
			}
		}
		component.createTableDataCell(parent, sb.toString());
	}

	/**
	 * Add a timestamp row of the specified position to the parent.
	 *
	 * @param parent
	 *      The parent
	 * @param dataset
	 * 		The ChartDataSet
	 * @param seriesIdx
	 *		The index of the series	
	 * @param itemIdx
	 *		The index of the item	
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addTimestampRow(Composite parent, ChartSeriesDataset dataset, int seriesIdx, int itemIdx, SummaryDetailsProvider<?> component) {
		component.createTableRowHeaderCell(parent, "Time");
		String timeString = "";
		// Bounds are checked against getChartSeries; out-of-range indexes leave the time cell
		// empty.
		if (dataset.getChartSeries().size() > seriesIdx && dataset.getChartSeries().get(seriesIdx).getRecords().getAll().size() > itemIdx) {
			Number time = dataset.getX(seriesIdx, itemIdx);
			// The X value is read as epoch milliseconds.
			timeString = ClientConstants.FORMAT_INTERNAL_DATE.format(new Date(time.longValue()));
		}
		component.createTableDataCell(parent, timeString);
	}

	/**
	 * Add the color row to the parent using the specified SourceKey.
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get Color information
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addColorRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		component.createTableRowHeaderCell(parent, "Color");
		String colorHexString = ColorUtils.colorToHexString(sourceKey.getChartSource().getRgbColor());
		component.createTableColorCell(parent, colorHexString);
	}

	/**
	 * Add the source row to the parent using the specified SourceKey.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get Sourceinformation
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addSourceRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		MeasureType measureType = sourceKey.getMeasureType();
		DisplaySourceInfo sourceInfo = sourceKey.getDisplaySourceInfo();
		if (sourceInfo != null) {
			// Monitor measures get two rows, Monitor and Host. Other measures get a single Source
			// row, and only when both agent name and host are present. With no source info, no
			// rows are added.
			if (MeasureType.MonitorMeasure == measureType) {
				component.createTableRowHeaderCell(parent, "Monitor");
				component.createTableDataCell(parent, sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails));
				component.createTableRowHeaderCell(parent, "Host");
				component.createTableDataCell(parent, sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost));
			} else {
				if (sourceInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost) && sourceInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName)) {
					StringBuilder sb = new StringBuilder();
					sb.append(sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName));
					sb.append("@");
					sb.append(sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost));

					// If both name and host are empty, sb holds only "@" (length 1), so
					// "<all-agents>" is shown instead.
					String agentHost = sb.length() > 1 ? sb.toString() : "<all-agents>";
					component.createTableRowHeaderCell(parent, "Source");
					component.createTableDataCell(parent, agentHost);
				}
			}
		}
	}

	/**
	 * Add the unit row to the parent using the specified SourceKey.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get unit information
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addUnitRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		StringBuilder sb = new StringBuilder();
		sb.append(sourceKey.getUnitString());
		if (sourceKey.isAutoUnit()){
			sb.append(" ");
			sb.append("(");
			sb.append("Auto");
			sb.append(")");
		}
		component.createTableRowHeaderCell(parent, "Unit");
		component.createTableDataCell(parent, sb.toString());
	}

	/**
	 * Add the aggregation row to the parent using the specified SourceKey. It a SourceKey has no aggregation it won't shown the row.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get aggregation information
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addAggregationRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		// The check uses the short aggregation string, but the displayed text is the long string.
		// When the short one is empty the whole row is omitted.
		if(!"".equals(sourceKey.getAggregationString())){
			component.createTableRowHeaderCell(parent, "Aggregation");
			component.createTableDataCell(parent, sourceKey.getAggregationLongString());
		}
	}

	/**
	 * Add the scale row to the parent using the specified SourceKey.
	 *
	 *
	 * @param parent
	 *      The parent
	 * @param sourceKey
	 * 		SourceKey to get scale information
	 * @param component
	 *      The SummaryDetailsProvider used to compose the tooltip
	 */
	public static void addScaleRow(Composite parent, SourceKey sourceKey, SummaryDetailsProvider<?> component){
		component.createTableRowHeaderCell(parent, "Scale");
		component.createTableDataCell(parent, sourceKey.getScaleString());
	}
}
