package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The layout of a view made of two sections: the share of the first section and which sections
 * are shown. It is saved as a memento of type {@value #MEMENTO_TYPE}.
 */
public class CompoundContentConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "ccontent"; //$NON-NLS-1$

	private static final String ATTRIBUTE_RATIO = "ratio"; //$NON-NLS-1$
	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$

	/** Which sections are shown. */
	public enum EnabledContentMode {
		first, second, both
	}

	private float ratio;
	private EnabledContentMode enabledContentMode;

	/** Both sections shown, sharing the space equally. */
	public CompoundContentConfig() {
		this(0.5f, EnabledContentMode.both);
	}

	public CompoundContentConfig(float ratio, EnabledContentMode enabledContentMode) {
		this.ratio = ratio;
		this.enabledContentMode = enabledContentMode;
	}

	/** The share of the first section, between 0 and 1. */
	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public EnabledContentMode getEnabledContentMode() {
		return enabledContentMode;
	}

	public void setEnabledContentMode(EnabledContentMode enabledContentMode) {
		this.enabledContentMode = enabledContentMode;
	}

	public boolean isFirstSectionEnabled() {
		return enabledContentMode != EnabledContentMode.second;
	}

	public boolean isSecondSectionEnabled() {
		return enabledContentMode != EnabledContentMode.first;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public MementoInterface saveState() {
		MementoInterface memento = new GenericMemento(MEMENTO_TYPE);
		saveState(memento, null);
		return memento;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putFloat(ATTRIBUTE_RATIO, ratio);
		memento.putEnum(ATTRIBUTE_MODE, enabledContentMode);
	}

	@Override
	public void restoreState(MementoInterface memento) {
		restoreValidatedState(memento, null);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		ratio = memento.getFloat(ATTRIBUTE_RATIO, ratio);
		enabledContentMode = memento.getEnum(ATTRIBUTE_MODE, EnabledContentMode.class, enabledContentMode);
	}
}
