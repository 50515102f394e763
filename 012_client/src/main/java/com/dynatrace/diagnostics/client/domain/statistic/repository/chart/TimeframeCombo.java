/*
 * Offers a read-only drop-down of timeframes whose item data is the timeframe object itself: a
 * diagnose entry first, then every predefined timeframe, then custom and offset entries. The three
 * fixed timeframe instances live for the widget's lifetime. Callers can change the custom one
 * through getCustom and select it, or the offset one, by value. getSelection returns whichever
 * timeframe object is currently chosen.
 */
package com.dynatrace.diagnostics.client.domain.statistic.repository.chart;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TimeframeCombo extends ComboBoxComponent<LocationIndependentTimeframe> {

	/**
	 * Durations in milliseconds: ONE_HOUR is 60 × 60000 = 3,600,000 and ONE_DAY is 86,400,000;
	 * CUSTOM_TIMESTAMP evaluates to zero.
	 */
	public static final long CUSTOM_TIMESTAMP = 0 * 60000;
	public static final long ONE_MINUTE = 1 * 60000;
	public static final long ONE_HOUR = 60 * 60000;
	public static final long ONE_DAY = 24 * 60 * 60000;
	
	private DiagnoseTimeframe auto = new DiagnoseTimeframe();
	private CustomTimeframe custom = new CustomTimeframe();
	/**
	 * The offset entry starts at 5 × ONE_MINUTE = 300,000 ms.
	 */
	private OffsetTimeframe offsetTimeframe = new OffsetTimeframe(5 * ONE_MINUTE);

	public TimeframeCombo(Composite parent, int style) {
		super(parent, style | SWT.READ_ONLY);

		// Adding order sets the visible order, so the diagnose entry is always first and custom
		// and offset come last.
		this.add(LocationIndependentTimeframe.TimeframeType.DiagnoseTimeframe.getLabel(), auto);

		List<LocationIndependentTimeframe> all = Arrays.asList(Timeframes.PREDEFINED_TIMEFRAMES);
		for (LocationIndependentTimeframe locationIndependentTimeframe : all) {
			add(locationIndependentTimeframe.getName(), locationIndependentTimeframe);
		}

		this.add(LocationIndependentTimeframe.TimeframeType.CustomTimeframe.getLabel(), custom);
		this.add(LocationIndependentTimeframe.TimeframeType.OffsetTimeframe.getLabel(), offsetTimeframe);

		// Up to ten entries show before the drop-down list scrolls.
		this.getCombo().setVisibleItemCount(10);
		this.getCombo().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Runs only after every entry has been added.
		this.refresh();
	}

	/**
	 * @return the default calendar without mind about time zone but start weeks on monday!
	 */
	public static Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		// Time zone and locale stay at the JVM defaults; only week-based fields change, with weeks
		// starting on Monday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		return calendar;
	}

	public CustomTimeframe getCustom() {
		return custom;
	}

	public void setCustomModeSilent() {
		setDefaultSelectionByValue(custom);
		// Update and redraw repaint the combo at once, so the new selection shows immediately.
		this.getCombo().update();
		this.getCombo().redraw();
	}

	public void selectOffsetTimeframe() {
		setDefaultSelectionByValue(offsetTimeframe);
		this.getCombo().update();
		this.getCombo().redraw();
	}

	public void dispose() {
		// Only the wrapped combo widget is disposed.
		getCombo().dispose();
	}

	public boolean isDisposed() {
		return getCombo().isDisposed();
	}

	public LocationIndependentTimeframe getSelection() {
		return getSelectionData();
	}

}
