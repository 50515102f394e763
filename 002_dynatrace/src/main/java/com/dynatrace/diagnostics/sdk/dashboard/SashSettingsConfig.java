package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * How a dashlet with a chart and a table shows them: the chart, the table, or both split by a
 * sash with the given weights.
 */
public class SashSettingsConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "sash"; //$NON-NLS-1$
	public static final String PROPERTY_DISPLAY_OPTION = "displayoption"; //$NON-NLS-1$
	public static final String PROPERTY_WEIGHTS = "weights"; //$NON-NLS-1$

	public enum DisplayOption {
		CHART, TABLE, CHART_AND_TABLE
	}

	private DisplayOption displayOption = DisplayOption.CHART_AND_TABLE;
	private int[] weights = { 1, 1 };

	public DisplayOption getDisplayOption() {
		return displayOption;
	}

	public void setDisplayOption(DisplayOption displayOption) {
		DisplayOption old = this.displayOption;
		this.displayOption = displayOption;
		setDirty(true);
		firePropertyChange(PROPERTY_DISPLAY_OPTION, old, displayOption);
	}

	/** The weights of chart and table while both are shown. */
	public int[] getWeights() {
		return weights.clone();
	}

	public void setWeights(int[] weights) {
		int[] old = this.weights;
		this.weights = weights.clone();
		firePropertyChange(PROPERTY_WEIGHTS, old, this.weights);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(PROPERTY_DISPLAY_OPTION, displayOption);
		memento.putIntegerArray(PROPERTY_WEIGHTS, weights);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		displayOption = memento.getEnum(PROPERTY_DISPLAY_OPTION, displayOption);
		weights = memento.getIntegerArray(PROPERTY_WEIGHTS, weights);
	}
}
