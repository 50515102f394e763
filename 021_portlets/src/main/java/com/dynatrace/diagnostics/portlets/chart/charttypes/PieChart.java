/*
 * Builds and maintains a JFreeChart pie plot, flat or 3D, for a ChartSeriesDataset.
 * createJayFreeChart builds the plot through createPlot and wires in one shared label generator.
 * It also adds a label distributor that highlights labels of selected sources.
 * applyChartConfiguration later flips the generator's name, value and percentage flags from the
 * configuration. Before each rechart, beforeRechart copies per-section colors from the dataset and
 * explodes the sections whose source is selected. applyColorsConfig, setBackground and
 * setForeground restyle labels, links and backgrounds, but touch the plot only once a chart
 * exists.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;
import java.util.UUID;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.plot.PieLabelDistributor;
import org.jfree.chart.plot.PieLabelRecord;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

/**
 * creates pie chart
 */
public class PieChart extends Chart<ChartSeriesDataset> {

	/**
	 * One generator instance serves every plot this chart builds, so flag changes made in
	 * applyChartConfiguration apply to the next labels generated without registering the generator
	 * again.
	 */
	private final InternalPieSectionLabelGenerator labelGenerator = new InternalPieSectionLabelGenerator();

	@Override
	protected JayFreeChart createJayFreeChart(ChartConfiguration chartConfiguration, ChartStyle chartStyle, ChartSeriesDataset dataset) {
		PiePlot plot = createPlot(chartConfiguration);

        plot.setDataset(dataset);
		// These override the false values set in createPlot, so zero and null sections end up with
		// no slice and no label.
		plot.setIgnoreZeroValues(true);
		plot.setIgnoreNullValues(true);
		plot.setLabelGenerator(labelGenerator);
		// Labels are laid out by a distributor that also paints the label background of sections
		// whose source is selected.
		plot.setLabelDistributor(new SelectionAwarePieLabelDistributor(plot));

        // create chart
        return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), plot, false);
    }

	@Override
	protected void applyChartConfiguration() {
        super.applyChartConfiguration();

        JayFreeChart jayFreeChart = getJayFreeChart();
        if (jayFreeChart != null) {
            Plot plot = jayFreeChart.getPlot();
            ChartConfiguration configuration = getChartConfiguration();
            if (plot instanceof PiePlot && configuration != null) {
                // The plot takes the chart's background so the pie area matches the surrounding
                // chart.
                plot.setBackgroundPaint(jayFreeChart.getBackgroundPaint());

				// section names are shown in the labels only when the legend is hidden;
				// value style bit 2 enables absolute values, bit 1 relative values
                labelGenerator.setShowName(!configuration.isShowLegend());
                // Example: with values shown and value style 3, both bits are set, so a label
                // shows the absolute value and the percentage. Style 2 drops the percentage, and
                // hiding values clears both flags regardless of style.
                labelGenerator.setShowValue(configuration.isShowValues() && (configuration.getValueStyle() & 2) != 0);
                labelGenerator.setShowPercentage(configuration.isShowValues() && (configuration.getValueStyle() & 1) != 0);
            }
        }
	}

	private PiePlot createPlot(ChartConfiguration config)
	{
		ChartType chartType = config.getChartType();
		PiePlot chartPlot;
		// Identity comparison: only the PIE_CHART_3D constant yields a 3D plot, and any other
		// chart type gets the flat PiePlotEx.
		if (ChartTypes.PIE_CHART_3D == chartType)
		{
			PiePlot3D plot3d = new PiePlot3D();
			// A start angle of 290 degrees, and 0.8 foreground alpha so sections are drawn
			// slightly translucent.
			plot3d.setStartAngle(290);
			plot3d.setForegroundAlpha(0.8F);
			plot3d.setOutlineStroke(null);
			plot3d.setOutlinePaint(Color.WHITE);
			plot3d.setBackgroundPaint(Color.WHITE);
			plot3d.setInsets(new RectangleInsets(0, 5, 5, 5));
			plot3d.setCircular(true);
			chartPlot = plot3d;
		}
		else
		{
			// The flat plot uses PiePlotEx so its legend items carry dataset keys; both branches
			// otherwise share the outline, background, inset and circular settings.
			chartPlot = new PiePlotEx();
			chartPlot.setOutlineStroke(null);
			chartPlot.setOutlinePaint(Color.WHITE);
			chartPlot.setBackgroundPaint(Color.WHITE);
			chartPlot.setInsets(new RectangleInsets(0, 5, 5, 5));
			chartPlot.setCircular(true);
		}
		// set semitransparent shadow color
		chartPlot.setShadowPaint(ColorUtils.makeTransparent(128, (Color) chartPlot.getShadowPaint()));

		chartPlot.setIgnoreZeroValues(false);
		chartPlot.setIgnoreNullValues(false);
		chartPlot.setLabelGenerator(labelGenerator);

		return chartPlot;
	}

	/**
	 * Label distributor that, besides the normal layout, paints a label light yellow when its
	 * section's source belongs to the current selection. It reads the dataset from the plot on
	 * each call, so it follows later dataset changes.
	 */
	private static final class SelectionAwarePieLabelDistributor extends PieLabelDistributor
	{
		private final PiePlot plot;

		private SelectionAwarePieLabelDistributor(PiePlot plot) {
			// Zero is only the initial capacity of the distributor's record list.
			super(0);
			this.plot = plot;
		}

		private static final long serialVersionUID = 1L;
		private final Color SELECTION_COLOR = new Color(0xFD, 0xF2, 0x78); // light yellow

		@Override
		public void addPieLabelRecord(PieLabelRecord record) {
			super.addPieLabelRecord(record);
			if (plot.getDataset() instanceof ChartSeriesDataset)
			{
				ChartSeriesDataset csDataset = (ChartSeriesDataset)plot.getDataset();
				SelectionAware selectionAware = csDataset.getSelectionAware();
				if (selectionAware != null && selectionAware.hasSelection()) {
					// Keys are cast to SourceKey. Selection is tested with the parent
					// configuration id of the key's chart source, against the ids the
					// SelectionAware holds.
					SourceKey key = (SourceKey)record.getKey();
					if (selectionAware.contains(key.getChartSource().getParentConfigurationId()))
						record.getLabel().setBackgroundPaint(SELECTION_COLOR);
				}
			}
		}
	}

	/**
	 * Flat pie plot whose legend items carry the dataset key. Each item's label is compared with
	 * the toString of every dataset key, and a matching key becomes the item's series key. If two
	 * keys print the same text, the last one in the dataset wins.
	 */
	private static class PiePlotEx extends PiePlot
	{
		private static final long serialVersionUID = 1L;

		@Override
		public LegendItemCollection getLegendItems() {			
			LegendItemCollection legendItems = super.getLegendItems();
			for (int i=0; i< legendItems.getItemCount(); i++)
			{
				LegendItem item = legendItems.get(i);
				List<Comparable<?>> keys = getDataset().getKeys();
				for (Comparable<?> key : keys)
					if (key.toString().equals(item.getLabel()))
						item.setSeriesKey(key);
			}
			return legendItems;
		}
	}

	/**
	 * based on dataset fills slice in mandatory color. marks as exploded slices assigned to chartConfiguration selected in viewer
	 */
	@Override
    public void beforeRechart() {
		ChartSeriesDataset dataset = getDataset();
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (dataset == null || jayFreeChart == null) return;

		// The cast holds because createPlot only builds PiePlot or PiePlot3D instances.
		PiePlot piePlot = (PiePlot) jayFreeChart.getPlot();
		for (int i = 0; i < dataset.getItemCount(); ++i)
		{
			SourceKey key = dataset.getSourceKey(i);
			Paint paint = dataset.getPaint(key);

			// in case no color data found, such value has not been specified: then default value is used
			if (paint != null)
				piePlot.setSectionPaint(key, paint);

			SelectionAware selectionAware = dataset.getSelectionAware();
			// A section explodes only when it has a source id that the selection contains. A
			// missing id or a missing SelectionAware resets it to unexploded.
			UUID chartSourceId = dataset.getPCIDForIdx(i);
			if (chartSourceId != null && selectionAware != null && selectionAware.contains(chartSourceId))
			{
				// Example: a selected section at 0 is raised to 0.2, while one already at 0.2 or
				// more is left as it is.
				if (piePlot.getExplodePercent(key) < EXPLOSION_DEFAULT) // modify PiePlot properties only if necessary
					piePlot.setExplodePercent(key, EXPLOSION_DEFAULT);
			}
			else
			{
				if (piePlot.getExplodePercent(key) > EXPLOSION_NONE)
					piePlot.setExplodePercent(key, EXPLOSION_NONE);
			}
		}

	}
	/**
	 * Explode offsets as fractions of the pie radius: 0.2 pulls a selected section out by a fifth
	 * of the radius, and 0 keeps it in place.
	 */
	private static final double EXPLOSION_DEFAULT = 0.2;
	private static final double EXPLOSION_NONE = 0;

	/**
	 * assigns specified colors to plot parts
	 * @param colorsConfig color configuration
	 */
	@Override
    public void applyColorsConfig(ChartColorsConfig colorsConfig) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        if (jayFreeChart == null)
            return;
		PiePlot plot = (PiePlot) jayFreeChart.getPlot();
		if (plot == null) return;

        // set colors to chart
		RgbColor rgbGridColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.GRIDLINE_COLOR);
		if (rgbGridColor != null) {
			Color gridColor = ColorUtils.rgbColorToAwtColor(rgbGridColor);
			plot.setLabelLinkPaint(gridColor);
		}

		RgbColor rgbInnerColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.INNER_BACK_COLOR);
		if (rgbInnerColor != null) {
			Color innerColor = ColorUtils.rgbColorToAwtColor(rgbInnerColor);
			plot.setLabelBackgroundPaint(innerColor);
		}
		RgbColor rgbOuterColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.OUTER_BACK_COLOR);
		if (rgbOuterColor != null) {
			Color outerColor = ColorUtils.rgbColorToAwtColor(rgbOuterColor);
			jayFreeChart.setBackgroundPaint(outerColor);
		}

		RgbColor rgbCaptionColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.CAPTION_COLOR);
		if (rgbCaptionColor != null) {
			Color captionColor = ColorUtils.rgbColorToAwtColor(rgbCaptionColor);
			plot.setLabelPaint(captionColor);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (jayFreeChart != null) {
			PiePlot plot = (PiePlot) jayFreeChart.getPlot();
			if (plot != null) {
				plot.setBackgroundPaint(color);
				// labels always get a white background, independent of the chart background
				plot.setLabelBackgroundPaint(Color.white);
			}
		}
		// the legend frame uses the chart background color
		if (jayFreeChart != null) {
			// The frame color comes from getBackground() rather than the argument, drawn as a
			// 1-pixel line with empty insets.
			LegendTitle legend = jayFreeChart.getLegend();
			if (legend != null)
				legend.setFrame(new LineBorder(getBackground(), new BasicStroke(1), new RectangleInsets()));
		}
	}

	/**
	 * Builds each section label from up to three parts, chosen by its flags: the key's text, the
	 * dataset-formatted value, and the share of the total. The value follows a comma and newline;
	 * the percentage follows a newline inside parentheses.
	 */
	private static class InternalPieSectionLabelGenerator implements PieSectionLabelGenerator
	{
		private static final String FORMAT_PATTERN_PERCENTAGE = "###.## %";
		/**
		 * The % in the pattern makes DecimalFormat multiply by 100, so 0.25 becomes "25 %" and
		 * 0.1234 becomes "12.34 %".
		 */
		private static final Format FORMAT_PERCENT = new DecimalFormat(FORMAT_PATTERN_PERCENTAGE);

		private boolean showName = true;
		private boolean showPercentage = true;
		private boolean showValue = true;

		public boolean isShowValue() {
			return showValue;
		}

		public void setShowValue(boolean showValue) {
			this.showValue = showValue;
		}

		public void setShowName(boolean showName) {
			this.showName = showName;
		}

		public boolean isShowName() {
			return showName;
		}

		public boolean isShowPercentage() {
			return showPercentage;
		}

		public void setShowPercentage(boolean showPercentage) {
			this.showPercentage = showPercentage;
		}

		@SuppressWarnings("deprecation")
		@Override
		public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public String generateSectionLabel(PieDataset dataset, Comparable key) {
			StringBuilder sb = new StringBuilder();
		    SourceKey sourceKey = (SourceKey)key;
			// add section name
			if (showName) {
				sb.append(sourceKey.toString());
			}

			// add section info if dataset is a ChartSeriesDataset
			if (dataset instanceof ChartSeriesDataset) {
				ChartSeriesDataset csDataset = (ChartSeriesDataset) dataset;
				Number value = dataset.getValue(sourceKey);
				if (showValue) {
					if (sb.length() > 0) {
						sb.append(","); //$NON-NLS-1$
						sb.append("\n"); //$NON-NLS-1$
					}
					sb.append(csDataset.formatValue(sourceKey, value.doubleValue()));
				}
				if (showPercentage) {
					double total = DatasetUtilities.calculatePieDatasetTotal(dataset);
					double val = value.doubleValue();
					double rel = 0.0;
					// rel is val divided by total; for example, total 200 and val 50 give 0.25. A
					// non-positive total or value leaves rel at 0, so such sections show "0 %".
					if (total > 0 && val > 0) {
					    rel = (1.0/(total/val));
					}

					// The length before the percentage decides its wrapping: alone it prints as
					// "25 %", and after a name or value it goes on a new line as "(25 %)".
					int length = sb.length();

					if (length > 0) {
						sb.append("\n"); //$NON-NLS-1$
						sb.append("("); //$NON-NLS-1$
					}

					// format and set the percentage value
					String formattedValue = FORMAT_PERCENT.format(rel);

					sb.append(formattedValue);

					if (length > 0) {
						sb.append(")"); //$NON-NLS-1$
					}
				}
			}
			return sb.toString();
		}
	}

	@Override
	public void setForeground(Color color) {		
		JayFreeChart jayFreeChart = getJayFreeChart();
		Plot plot = jayFreeChart != null ? jayFreeChart.getPlot() : null;
		if (plot instanceof PiePlot)
		{
			PiePlot piePlot = (PiePlot)plot;
			piePlot.setLabelLinkPaint(color);
			// Label text stays black whatever the foreground. Only the link lines and the label
			// shadow follow the given color, with the shadow made transparent through ColorUtils
			// with 96.
			piePlot.setLabelPaint(Color.black);
			piePlot.setLabelShadowPaint(ColorUtils.makeTransparent(96, color));
		}
		super.setForeground(color);
	}
}
