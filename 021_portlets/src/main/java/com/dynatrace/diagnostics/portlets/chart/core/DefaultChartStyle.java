/*
 * Gives each series of a ChartDataset, looked up by index, a colour derived from its key through
 * ColorUtils and cached per key. The SourceKey and title methods of ChartStyle return fixed null
 * or false values here.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultChartStyle implements ChartStyle {

	private Map<Object, Color> colors = new HashMap<Object, Color>();
	private ChartDataset<?> chartDataset;

	public DefaultChartStyle(ChartDataset<?> chartDataset) {
		this.chartDataset = chartDataset;
	}

	public Stroke getStroke(int index) {
		return null;
	}

	/**
	 * Colours are cached per key and the cache is refreshed when the requested key has no cached
	 * colour.
	 */
	public Paint getPaint(int index) {
		// If the key is still absent after the refresh, e.g. it is not among getKeys(), the result
		// is null.
		Object key = chartDataset.getKey(index);
		if (!colors.containsKey(key)) {
			updateColorMap(chartDataset.getKeys());
		}
		return colors.get(key);
	}

	private void updateColorMap(List<?> keys) {
		// Only keys without a colour are filled, so colours already handed out stay the same for
		// the life of this style.
		for (Object key : keys) {
			if (colors.get(key) == null) {
				colors.put(key, ColorUtils.rgbColorToAwtColor(ColorUtils
						.getColorForApi(key.toString())));
			}
		}
	}

	public boolean isVisible(int index) {
		return true;
	}

	@Override
	public Font getTitleFont() {
		return null;
	}

	@Override
	public Paint getTitlePaint() {
		return null;
	}

	@Override
	public Paint getPaint(SourceKey key) {
		return null;
	}

	@Override
	public Stroke getStroke(SourceKey key) {
		return null;
	}

	@Override
	public boolean isVisible(SourceKey key) {
		return false;
	}
}
