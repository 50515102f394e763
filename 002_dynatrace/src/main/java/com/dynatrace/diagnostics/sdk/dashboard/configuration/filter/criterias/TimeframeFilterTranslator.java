/*
 * Turns timeframe filter strings into a TimeframeFilterCriterion and back. A type id selects the
 * timeframe type. Predefined types need nothing more, while custom, diagnose and offset types read
 * two colon-separated values from the minor part. Serialization writes FILTER_TIMEFRAME, then ':'
 * and the type id, then '?' and the two values for parameterized types, so a custom frame from
 * 1000 to 2000 becomes "tf:<id>?1000:2000". Invalid input raises IllegalArgumentException, and the
 * messages list the predefined ids as a hint.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe.TimeframeType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe.OffsetUnit;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filter translator for {@link TimeframeFilterCriterion}.
 */
public class TimeframeFilterTranslator extends AbstractFilterTranslator<TimeframeFilterCriterion> {

	/**
	 * Prefix that starts every filter string produced by createFilterStrings.
	 */
	public static final String FILTER_TIMEFRAME = "tf";

	private static final Logger LOG = ThrottledLogger.builder(TimeframeFilterTranslator.class.getName()).throttle(Level.WARNING).build();

	/**
	 * A null major part means there is no timeframe filter, so null is returned rather than an
	 * exception. Any other unknown id is rejected.
	 */
	@Override
	public TimeframeFilterCriterion createFilterCriterion(String filterType, String filterStringMajorPart, String filterStringMinorPart, Set<AbstractFilterCriterion> customCriteria) {
		if (filterStringMajorPart == null) {
			return null;
		}
		LocationIndependentTimeframe.TimeframeType timeframeType = TimeframeType.fromExternalId(filterStringMajorPart);

		if (timeframeType == null) {
			throw new IllegalArgumentException("Could not convert the specified timeframe filter, " +
					"probably an unknown filter-string was used. " +
					"Provided: " + filterStringMajorPart + ". " +
					"Possible items are: " + Arrays.asList(describePredefinedTimeframes()));
		}

		// The criterion instance comes from the base class, which is given customCriteria; it is
		// filled in only after the type has been validated.
		TimeframeFilterCriterion criterion = provideFilterCriterion(TimeframeFilterCriterion.class, customCriteria);

		// A predefined timeframe wins: for such types the minor part is never read, even when one
		// is supplied.
		LocationIndependentTimeframe timeframe = Timeframes.getPredefinedTimeframe(timeframeType);
		if (timeframe != null) {
			criterion.setTimeframe(timeframe);
		} else if (filterStringMinorPart == null) {
			throw new IllegalArgumentException("Timeframe type " + timeframeType + " is not supported. Possible items are: " + describePredefinedTimeframes());
		} else {
			// Only the first two fields are used and any further ones are ignored. For example,
			// "1000:2000" gives args[0]=1000 and args[1]=2000; Long.valueOf throws
			// NumberFormatException if a field is not numeric.
			String[] args = filterStringMinorPart.split(":");
			if (args.length < 2) {
				throw new IllegalArgumentException("Could not prepare filter, not enough custom filter conditions were specified. "
						+ "Got value: '" + filterStringMinorPart + "', but expected '<start>:<end>' for custom and diagnostic "
						+ "timeframe and '<offset>:<unit>' for offset timeframe. Possible offset units are: " + Arrays.asList(OffsetUnit.values()));
			}

			switch (timeframeType) {
			case CustomTimeframe: {
				CustomTimeframe customTimeframe = new CustomTimeframe();
				customTimeframe.setStartTime(Long.valueOf(args[0]));
				customTimeframe.setEndTime(Long.valueOf(args[1]));
				criterion.setTimeframe(customTimeframe);
				break;
			}
			case DiagnoseTimeframe: {
				DiagnoseTimeframe diagnoseTimeframe = new DiagnoseTimeframe();
				diagnoseTimeframe.setStartTime(Long.valueOf(args[0]));
				diagnoseTimeframe.setEndTime(Long.valueOf(args[1]));
				criterion.setTimeframe(diagnoseTimeframe);
				break;
			}
			// The order is reversed from the time-range case: args[0] is the numeric offset and
			// args[1] is the unit's external id, as in "15:<unitId>".
			case OffsetTimeframe: {
				OffsetUnit offsetUnit = OffsetUnit.fromExternalId(args[1]);
				if (offsetUnit == null) {
					throw new IllegalArgumentException("Could not convert the specified offset unit '" + args[1] + "', " +
							"probably an unknown filter-string was used, possible values are: " + Arrays.asList(OffsetUnit.values()));
				}
				criterion.setTimeframe(new OffsetTimeframe(Long.valueOf(args[0]), offsetUnit));
				break;
			}
			// Reached for a type that is neither predefined nor one of the three parameterized
			// types handled above.
			default: {
				throw new IllegalArgumentException("Unexpected type of timeframe encountered: " + timeframeType + ". " +
						"Possible items are: " + describePredefinedTimeframes());
			}

			}
		}

		return criterion;
	}

	/**
	 * An inactive criterion yields null rather than an empty collection. An active one always
	 * yields exactly one string.
	 */
	@Override
	public Collection<String> createFilterStrings(TimeframeFilterCriterion filterCriterion) {
		if (!filterCriterion.isActive()) {
			return null;
		}

		LocationIndependentTimeframe timeframe = filterCriterion.getTimeframe();

		StringBuilder out = new StringBuilder(FILTER_TIMEFRAME);

		appendTimeframeType(timeframe, out);
		appendTimeframeParameters(timeframe, out);

		return Collections.singleton(out.toString());
	}

	/**
	 * Writes the ':'-separated type id that createFilterCriterion later looks up through
	 * TimeframeType.fromExternalId.
	 */
	private void appendTimeframeType(LocationIndependentTimeframe timeframe, StringBuilder out) {
		out.append(':').append(timeframe.getTimeframeType().getExternalId());
	}

	/**
	 * Create and append string representation of concrete timeframe parameters
	 * to the out string builder. These parameters will be used exclusively for
	 * non-predefined timeframes (for example offset timeframe needs a number and
	 * time unit). Predefined timeframes do not need any additional information.
	 * 
	 * @param timeframe
	 *            timeframe to read parameters from
	 * @param out
	 *            string builder to append parameters to
	 * @see #appendTimeframeType(LocationIndependentTimeframe, StringBuilder)
	 */
	private void appendTimeframeParameters(LocationIndependentTimeframe timeframe, StringBuilder out) {
		TimeframeType timeframeType = timeframe.getTimeframeType();
		switch (timeframeType) {
		case CustomTimeframe:
		case DiagnoseTimeframe:
			// Writes the exact layout that createFilterCriterion parses back: '?' followed by
			// start and end as decimal longs.
			out.append('?').append(String.valueOf(timeframe.getStartTime())).append(':').append(String.valueOf(timeframe.getEndTime()));
			break;
		case OffsetTimeframe:
			OffsetTimeframe offsetTimeframe = (OffsetTimeframe) timeframe;
			// The duration is written in the timeframe's own unit, so it round-trips with that
			// unit's external id through the OffsetTimeframe constructor used when parsing.
			out.append('?').append(String.valueOf(offsetTimeframe.getDuration(offsetTimeframe.getUnit()))).append(':').append(offsetTimeframe.getUnit().getExternalId());
			break;
		// Predefined types intentionally append nothing. Only a type that is neither handled here
		// nor predefined triggers the throttled warning, and the string is still returned without
		// parameters.
		default:
			if (Timeframes.getPredefinedTimeframe(timeframeType) == null) {
				LOG.log(Level.WARNING, TextUtils.merge("Unable to create minor part for timeframe type ''{0}''", timeframeType.getExternalId()));
			}
		}
	}

	@Override
	protected TimeframeFilterCriterion createFilterCriterionInstance() {
		return new TimeframeFilterCriterion();
	}

	/**
	 * Builds the id list used in error messages as "id1, id2, " in PREDEFINED_TIMEFRAMES order,
	 * keeping the trailing separator.
	 */
	private String describePredefinedTimeframes() {
		StringBuilder out = new StringBuilder();
		for (LocationIndependentTimeframe timeframe : Timeframes.PREDEFINED_TIMEFRAMES) {
			out.append(timeframe.getTimeframeType().getExternalId()).append(", ");
		}
		return out.toString();
	}

}
