package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Restricts data to a timeframe. The timeframe is saved in its filter string form (see
 * {@link TimeframeFilterTranslator}).
 */
public class TimeframeFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "timeframe"; //$NON-NLS-1$
	public static final String PROPERTY_TIMEFRAME = "timeframe"; //$NON-NLS-1$
	private static final String ATTRIBUTE_FILTER = "filter"; //$NON-NLS-1$

	private LocationIndependentTimeframe timeframe;

	/** A criterion on the automatic timeframe, which lets all data pass. */
	public TimeframeFilterCriterion() {
		this(new DiagnoseTimeframe());
	}

	public TimeframeFilterCriterion(LocationIndependentTimeframe timeframe) {
		this.timeframe = timeframe;
	}

	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}

	public void setTimeframe(LocationIndependentTimeframe timeframe) {
		LocationIndependentTimeframe old = this.timeframe;
		this.timeframe = timeframe;
		firePropertyChange(PROPERTY_TIMEFRAME, old, timeframe);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	/** Active while a timeframe other than the automatic one is set. */
	@Override
	public boolean isActive() {
		return timeframe != null && !(timeframe instanceof DiagnoseTimeframe);
	}

	@Override
	public String getSummary() {
		return timeframe == null ? "" : timeframe.getName(); //$NON-NLS-1$
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return PROPERTY_TIMEFRAME.equals(event.getPropertyName());
	}

	/**
	 * The text of a filter info bar: the timeframe's name and, for a "last ..." timeframe while
	 * the server's time is known (not negative), the span it covers at that time.
	 */
	public String getInfoBarSummary(long serverTimestamp) {
		if (timeframe == null || serverTimestamp < 0 || !timeframe.isLastXTimeFrame()) {
			return getSummary();
		}
		return getSummary() + " (" + createTimeDescriptionText(timeframe.getStartTime(serverTimestamp), timeframe.getEndTime(serverTimestamp)) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A text naming the span from start to end, both in milliseconds since 1970. */
	public String createTimeDescriptionText(long startTime, long endTime) {
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		return "from " + format.format(new Date(startTime)) + " to " + format.format(new Date(endTime)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ExternalFilterStringTranslation<TimeframeFilterCriterion, TimeframeFilterTranslator> createExternalFilterStringTranslation() {
		return new ExternalFilterStringTranslation<TimeframeFilterCriterion, TimeframeFilterTranslator>(new TimeframeFilterTranslator(), this);
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		Collection<String> filterStrings = new TimeframeFilterTranslator().createFilterStrings(this);
		if (filterStrings != null && !filterStrings.isEmpty()) {
			memento.putString(ATTRIBUTE_FILTER, filterStrings.iterator().next());
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String filter = memento.getString(ATTRIBUTE_FILTER, null);
		if (filter == null) {
			setTimeframe(new DiagnoseTimeframe());
			return;
		}
		// "tf:<type>[?<a>:<b>]"
		String rest = filter.substring(filter.indexOf(':') + 1);
		int question = rest.indexOf('?');
		String major = question < 0 ? rest : rest.substring(0, question);
		String minor = question < 0 ? null : rest.substring(question + 1);
		TimeframeFilterCriterion parsed = new TimeframeFilterTranslator().createFilterCriterion(TimeframeFilterTranslator.FILTER_TIMEFRAME, major, minor, null);
		setTimeframe(parsed == null ? null : parsed.getTimeframe());
	}
}
