/*
 * Holds three refresh settings (on or off, an amount and a RefreshUnit) and reads and writes them
 * as attributes of a memento that belongs to the enclosing configuration. The defaults give a
 * disabled refresh every 1 minute, which RefreshUnit.MINUTES.toMillis(1) turns into 60000 ms.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.RefreshUnit;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The automatic refresh of a dashboard or dashlet, saved with its configuration; off by default.
 */
public class AutoRefreshConfig implements AutoRefreshConfigInterface {

	/**
	 * The keys are prefixed because they sit among the enclosing configuration's own attributes in
	 * one memento and must not clash with them.
	 */
	private static final String ATTRIBUTE_ENABLED = "autoRefresh"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TIME = "autoRefreshTime"; //$NON-NLS-1$
	private static final String ATTRIBUTE_UNIT = "autoRefreshUnit"; //$NON-NLS-1$

	private boolean enabled;
	/**
	 * setRefreshTime does no range check, so 0 or a negative amount is stored and saved as is.
	 */
	private int refreshTime = 1;
	private RefreshUnit unit = RefreshUnit.MINUTES;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int getRefreshTime() {
		return refreshTime;
	}

	@Override
	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	@Override
	public RefreshUnit getUnit() {
		return unit;
	}

	@Override
	public void setUnit(RefreshUnit unit) {
		this.unit = unit;
	}

	/** Writes the settings as attributes of the configuration's memento. */
	public void saveState(MementoInterface memento) {
		memento.putBoolean(ATTRIBUTE_ENABLED, enabled);
		memento.putInteger(ATTRIBUTE_TIME, refreshTime);
		memento.putEnum(ATTRIBUTE_UNIT, unit);
	}

	/**
	 * An absent attribute keeps the current value, so restoring from a memento without
	 * autoRefreshUnit leaves MINUTES on a fresh object.
	 */
	public void restoreState(MementoInterface memento) {
		enabled = memento.getBoolean(ATTRIBUTE_ENABLED, enabled);
		refreshTime = memento.getInteger(ATTRIBUTE_TIME, refreshTime);
		unit = memento.getEnum(ATTRIBUTE_UNIT, RefreshUnit.class, unit);
	}

	/**
	 * Copies all three fields from other, which must not be null.
	 */
	public void copyFrom(AutoRefreshConfig other) {
		enabled = other.enabled;
		refreshTime = other.refreshTime;
		unit = other.unit;
	}
}
