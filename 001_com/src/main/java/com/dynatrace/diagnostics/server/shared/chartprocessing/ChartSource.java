package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * What a chart series is drawn from: a measure, incidents, a business transaction, ...
 */
public interface ChartSource extends Serializable, Cloneable {

	/**
	 * The state of a source after a chart request. Serializers store it by its ordinal.
	 */
	enum ChartSourceState {
		ok, removed, removedAndDb, error, noPermission, filtered, db;

		public static ChartSourceState fromOrd(int ord) {
			return values()[ord];
		}
	}

	String getSystemProfileName();

	String getSystemId();

	String getName();

	String getDisplayName();

	Map<String, Object> getTags();

	RgbColor getRgbColor();

	ChartSourceType getChartSourceType();

	UUID getParentConfigurationId();

	SessionReference getSessionReference();

	ChartSourceState getState();

	void setManuallyAdded(boolean manuallyAdded);

	boolean isManuallyAdded();

	ChartSource clone();
}
