/*
 * Holds optional custom RGB colors for four chart elements, keyed by ChartColor, and persists them
 * as one memento string per color that is set. The key is the enum constant's name, such as
 * "GRIDLINE_COLOR". putColor and removeColor fire a "chartcolor" property change with the old and
 * new values, so listeners can react to edits. restoreValidatedState rebuilds the map from a
 * memento and skips entries that RgbColor.valueOf rejects. clone gives the copy its own map.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChartColorsConfig extends AbstractEditableConfig {
	private static final Logger statefulLog = Logger.getLogger(ChartColorsConfig.class.getName());

	public static final String ID = "name";
	
	public enum ChartColor {
		GRIDLINE_COLOR,
		INNER_BACK_COLOR,
		OUTER_BACK_COLOR,
		CAPTION_COLOR;
	}
	
	public static final String MEMENTO_TYPE_ID = "chartcolors";
	
	private String target;
	private String name;
	/**
	 * A missing key means the element has no custom color, and getColor returns null for it. An
	 * empty map makes isCustomColorSet false.
	 */
	private Map<ChartColor, RgbColor> colors = new HashMap<ChartColor, RgbColor>();
	private boolean readOnly;
	
	public final String ATTRIBUTE_CHART_COLOR = "chartcolor";
	
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		for (final ChartColor color : ChartColor.values()) {
			final RgbColor rgb = this.colors.get(color);
			// Unset colors write no entry, so a later restore leaves them absent instead of
			// storing an empty value.
			if (rgb != null) {
				memento.putString(color.toString(), rgb.asString());
			}
		}
	}
	
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String name) {
		this.target = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public boolean isCustomColorSet() {
		return !colors.isEmpty();
	}

	public void putColor(ChartColor colorName, RgbColor colorValue) {
		// previousColor is null the first time a color is set, so listeners must accept a null old
		// value.
		final RgbColor previousColor = colors.put(colorName, colorValue);
		firePropertyChange(ATTRIBUTE_CHART_COLOR, previousColor, colorValue);
	}

	/**
	 * Returns {@link RgbColor} for the given {@link ChartColor} <code>colorName</code>.
	 * @return {@link RgbColor} or null
	 */
	public RgbColor getColor(ChartColor colorName) {
		return colors.get(colorName);
	}
	
	public void removeColor(ChartColor colorName) {
		final RgbColor previousColor = colors.remove(colorName);
		// The event carries null as the new value, and previousColor is null if the color was
		// never set.
		firePropertyChange(ATTRIBUTE_CHART_COLOR, previousColor, null);
	}

	public List<ChartColor> getColorNames() {
		return Arrays.asList(ChartColor.values());
	}
	
	public boolean isReadOnly() {
    	return readOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
    	this.readOnly = readOnly;
	}

	@Override
	public ChartColorsConfig clone() {
		final ChartColorsConfig clone = (ChartColorsConfig) super.clone();
		if (colors != null) {
			// A fresh map keeps putColor and removeColor on the clone from changing this
			// instance's map; the RgbColor values themselves stay shared.
			clone.colors = new HashMap<ChartColor, RgbColor>(this.colors);
		}
		return clone;
	}
	
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {
		// Clearing first ensures colors that are missing from the memento do not linger from
		// earlier state.
		colors.clear();
		for (final ChartColor color : ChartColor.values()) {
			final String rgbString = memento.getString(color.toString(), null);
			if (rgbString != null) {
				try {
					// Each color is parsed on its own, so one malformed string drops only that
					// color.
					colors.put(color, RgbColor.valueOf(rgbString));
				} catch (IllegalArgumentException e) {
					//other colors in this config can be still valid
					statefulLog.log(Level.WARNING, e.toString(), e);
				}
			}
		}
	}
}
