package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.dashboard.AutoTimeframeSummaryChangeEvent;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;

import java.util.logging.Logger;

/**
 *
 * Abstract base class handling some timing based properties,
 * e.g. showing the last value of the measurements or showing only the selected, fixed or relative timeframe
 *
 * @param <T>
 */
public abstract class AbstractChartPortletConfig<T extends DataModelConfig> extends PortletConfig<T> {

	private static final Logger log = Logger.getLogger(AbstractChartPortletConfig.class.getName());

	private boolean showLastValue = false;
	private String autoTimeframeSummary;

	/**
	 * Creates an instance of AbstractChartPortletConfig
	 *
	 * @param type
	 */
	public AbstractChartPortletConfig(PortletTypeInterface type) {
		super(type);
		// Runs from the constructor, while showLastValue is still false, so the initial summary is
		// the fifteen-minute text and the event has a null old value.
		initAutoTimeframeSummary();
	}

	@Override
	public ContentType getContentType() {
		return ContentType.MeasureBased;
	}

	public boolean isShowLastValue() {
		return showLastValue;
	}

	public void setShowLastValue(boolean newShowLastValue) {

		boolean oldShowLastValue = showLastValue;
		this.showLastValue = newShowLastValue;

		//when enabling this lastvalue mode..
		if (newShowLastValue) {
			// Enabling last value mode resets the stored timeframe to auto mode when a
			// timeframe criterion is present.
			storeTimeframe(new DiagnoseTimeframe());
		}

		// Listeners get the property change before the summary event.
		firePropertyChange(PROPERTY_LAST_VALUE, oldShowLastValue,  newShowLastValue);
		updateAutoTimeframeSummary();
	}

	public void setOffsetTimeframe(long duration) {
		setTimeframe(createOffsetTimeFrame(duration));
	}

	// converts a duration in milliseconds to the largest fitting offset unit
	private static LocationIndependentTimeframe createOffsetTimeFrame(long value) {
		// Example: 7,200,000 ms becomes 7200 s, then 120 min, then 2 h. 86,400,000 ms becomes 24
		// h, then 1 day. 36 h stays in hours, 170 h becomes 7 days. Integer division truncates, so
		// 90,500 ms becomes 1 min. Values below 1000 stay in milliseconds.
		OffsetTimeframe.OffsetUnit unit = OffsetTimeframe.OffsetUnit.MILLISECONDS;

		if (value >= 1000) {
			value = value/1000;
			unit = OffsetTimeframe.OffsetUnit.SECONDS;
		}
		if (unit == OffsetTimeframe.OffsetUnit.SECONDS && value >= 60) {
			value = value/60;
			unit = OffsetTimeframe.OffsetUnit.MINUTES;
		}
		if (unit == OffsetTimeframe.OffsetUnit.MINUTES && value >= 60) {
			value = value/60;
			unit = OffsetTimeframe.OffsetUnit.HOURS;
		}
		if (unit == OffsetTimeframe.OffsetUnit.HOURS && (value >= 168 || (value%24==0))) {
			value = value/24;
			unit = OffsetTimeframe.OffsetUnit.DAYS;
		}
		return new OffsetTimeframe(value, unit);
	}

	public void setTimeframe(LocationIndependentTimeframe timeframe) {
		LocationIndependentTimeframe timeframeToSet = timeframe;
		// LastValue is matched by identity and is never stored in the criterion. The default
		// timeframe is stored instead, after setShowLastValue has run.
		if (LastValue.getInstance() == timeframe) {
			setShowLastValue(true);
			timeframeToSet = Timeframes.getDefaultTimeframe();
		} else {
			// Any other timeframe turns last value mode off, and a property change is fired on
			// every call.
			setShowLastValue(false);
		}

		storeTimeframe(timeframeToSet);
	}

	/**
	 * Stores the timeframe in the timeframe filter criterion, or only logs a warning when there is
	 * no such criterion.
	 */
	private void storeTimeframe(LocationIndependentTimeframe timeframe) {
		TimeframeFilterCriterion criterion = getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null) {
			log.warning("Could not read timeframe filter criterion. Changed timeframe will not be stored!");
		} else {
			criterion.setTimeframe(timeframe);
		}
	}

	public LocationIndependentTimeframe getTimeframe() {
		TimeframeFilterCriterion criterion = getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null) {
			log.warning("Could not read timeframe filter criterion. Using default chart timeframe.");
			return Timeframes.getDefaultChartTimeframe();
		} else if (criterion.getTimeframe() instanceof DiagnoseTimeframe) {
			LocationIndependentTimeframe res = Timeframes.getDefaultChartTimeframe();
			if (isShowLastValue()) {
				res = LastValue.getInstance();
			} else {
				LocationIndependentTimeframe proposedTimeframe = getProposedAutoTimeframe();
				if (proposedTimeframe != null)
					res = proposedTimeframe;
			}
			return res;
		} else {
			return criterion.getTimeframe();
		}
	}

	public boolean isAutoTimeframe() {
		TimeframeFilterCriterion criterion = getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion != null && criterion.getTimeframe() instanceof DiagnoseTimeframe) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a specific timeframe for auto timeframe mode other than the default chart timeframe which is returned by default.
	 *
	 * @return a specific timeframe or this method returns null to indicate that we use the default timeframe.
	 */
	protected LocationIndependentTimeframe getProposedAutoTimeframe() {
		// Subclasses override this. The base result equals the fallback, so it changes nothing
		// here.
		return Timeframes.getDefaultChartTimeframe();
	}
	private void updateAutoTimeframeSummary() {
		String oldValue = autoTimeframeSummary;
		if (isShowLastValue()) {
			autoTimeframeSummary = "Latest Measurements";
		} else {
			autoTimeframeSummary = "Measurements of last 15 Minutes";
		}
		// Fired on every update, even when the text is unchanged.
		fireAutoTimeframeSummaryChange(new AutoTimeframeSummaryChangeEvent(this, oldValue, autoTimeframeSummary));
	}

	@Override
	public String getAutoTimeframeSummary() {
		return autoTimeframeSummary;
	}

	private void initAutoTimeframeSummary() {
		updateAutoTimeframeSummary();
	}

	public static final String PROPERTY_LAST_VALUE = "lastvalue";
}
