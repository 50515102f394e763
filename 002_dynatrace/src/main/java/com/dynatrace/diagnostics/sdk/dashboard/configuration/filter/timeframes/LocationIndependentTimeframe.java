package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A timeframe that does not depend on where (which server, which time zone) it is evaluated:
 * either fixed (start and end given) or relative to the time it is evaluated at ("last 30
 * minutes"). {@link #getStartTime(long)} and {@link #getEndTime(long)} give its bounds for a
 * reference time, the methods without argument for now.
 */
public abstract class LocationIndependentTimeframe implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** The kinds of timeframes, with the id they are written with in filter strings. */
	public enum TimeframeType {
		Last10Sec("Last 10 Seconds"), Last5Min("Last 5 Minutes"), Last15Min("Last 15 Minutes"), Last30Min("Last 30 Minutes"), Last1h("Last Hour"),
		Last6h("Last 6 Hours"), Last24h("Last 24 Hours"), Last72h("Last 72 Hours"), LastWeek("Last Week"), Last30d("Last 30 Days"),
		LastMonth("Last Month"), LastYear("Last Year"), LastValue("Last Value"), Auto("Automatic"), CustomTimeframe("Custom Timeframe"),
		DiagnoseTimeframe("Session Timeframe"), OffsetTimeframe("Last ..."), Today("Today"), Yesterday("Yesterday"), ThisWeek("This Week"),
		ThisMonth("This Month"), ThisYear("This Year");

		private final String label;

		private TimeframeType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		/** The id in filter strings: the name in lower case. */
		public String getExternalId() {
			return name().toLowerCase();
		}

		/** The type of the given external id (any case), <code>null</code> if there is none. */
		public static TimeframeType fromExternalId(String externalId) {
			for (TimeframeType type : values()) {
				if (type.name().equalsIgnoreCase(externalId)) {
					return type;
				}
			}
			return null;
		}
	}

	public abstract TimeframeType getTimeframeType();

	/** The start for the given reference time (milliseconds since the epoch). */
	public abstract long getStartTime(long referenceTime);

	/** The end for the given reference time (milliseconds since the epoch). */
	public abstract long getEndTime(long referenceTime);

	public long getStartTime() {
		return getStartTime(TimeProvider.currentTimeMillis());
	}

	public long getEndTime() {
		return getEndTime(TimeProvider.currentTimeMillis());
	}

	/** Length in milliseconds. */
	public long getDuration() {
		return getDuration(TimeProvider.currentTimeMillis());
	}

	/** Length in milliseconds for the given reference time. */
	public long getDuration(long referenceTime) {
		return getEndTime(referenceTime) - getStartTime(referenceTime);
	}

	/** Whether it is the last span of time before the reference time ("last ..."). */
	public boolean isLastXTimeFrame() {
		return false;
	}

	/**
	 * Tells timeframes apart and reads as their text: the text, with start and end for fixed
	 * (custom) timeframes whose bounds are known.
	 */
	public String getId() {
		if (this instanceof CustomTimeframe && getEndTime() != 0) {
			SimpleDateFormat format = new SimpleDateFormat(BaseConstants.FORMAT_PATTERN_DATE_MS);
			return getInstanceName() + " from " + format.format(new Date(getStartTime())) + " to " + format.format(new Date(getEndTime())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return getInstanceName();
	}

	/** The text it is shown with. */
	public String getInstanceName() {
		return getTimeframeType().getLabel();
	}

	public String getName() {
		return getInstanceName();
	}

	@Override
	public String toString() {
		return getInstanceName();
	}

	@Override
	public LocationIndependentTimeframe clone() {
		try {
			return (LocationIndependentTimeframe) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
