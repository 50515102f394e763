package com.dynatrace.diagnostics.global.configuration;

import org.apache.commons.lang3.StringUtils;

/**
 * The supported time units
 */
public enum TimeUnit {

	/**
	 * The long suffix keeps every product in long arithmetic. In int, MONTHS would overflow,
	 * because 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 exceeds Integer.MAX_VALUE.
	 */
	MILLISECONDS(Messages.MILLISECOND_UNIT_SINGULAR, Messages.MILLISECOND_UNIT_PLURAL, "MILLISECONDS", 1l),
	SECONDS(Messages.SECOND_UNIT_SINGULAR, Messages.SECOND_UNIT_PLURAL, "SECONDS", 1000l),
	MINUTES(Messages.MINUTE_UNIT_SINGULAR, Messages.MINUTE_UNIT_PLURAL, "MINUTES", 60l * 1000l),
	HOURS(Messages.HOUR_UNIT_SINGULAR, Messages.HOUR_UNIT_PLURAL, "HOURS", 60l * 60l * 1000l),
	DAYS(Messages.DAY_UNIT_SINGULAR, Messages.DAY_UNIT_PLURAL, "DAYS", 24l * 60l * 60l * 1000l),
	/**
	 * 7 * 86,400,000 = 604,800,000 ms.
	 */
	WEEKS(Messages.WEEK_UNIT_SINGULAR, Messages.WEEK_UNIT_PLURAL, "WEEKS", 7l * 24l * 60l * 60l * 1000l),
	/**
	 * A month is a fixed 30 days, not a calendar month.
	 */
	MONTHS(Messages.MONTH_UNIT_SINGULAR, Messages.MONTH_UNIT_PLURAL, "MONTHS", 30l * 24l * 60l * 60l * 1000l);

	private String singular;
	private String plural;
	private String externalId;
	private long millis;

	TimeUnit(String singular, String plural, String externalId, long millis) {
		this.singular = singular;
		this.plural = plural;
		this.externalId = externalId;
		this.millis = millis;
	}

	/**
	 * 
	 * @return how many milliseconds one time unit is.
	 */
	public long getMillis() {
		return millis;
	}

	/**
	 * @return the unit of the same name as the JDK unit; units below a millisecond have none
	 *         (IllegalArgumentException)
	 */
	public static TimeUnit fromJdkTimeUnit(java.util.concurrent.TimeUnit jdkUnit) {
		return valueOf(jdkUnit.name());
	}

	/**
	 * Returns the singular name corresponding to this time unit.
	 * 
	 * @return the name in singular
	 */
	public String getNameSingular() {
		return singular;
	}

	/**
	 * Returns the plural name corresponding to this time unit.
	 * 
	 * @return the name in plural
	 */
	public String getNamePlural() {
		return plural;
	}

	/**
	 * Returns the external id of this time unit, e.g. for MILLISECONDS the
	 * return value would be "MILLISECONDS".
	 * 
	 * @return external id of the time unit
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * Returns the time unit according to the external id of the time unit. If
	 * no time unit is found for the provided external id value, then it will
	 * return null.
	 * 
	 * @param externalId
	 *            (e.g. MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS, WEEKS,
	 *            MONTHS)
	 * @return time unit according to the external id value or null if the
	 *         external id is blank, or no TimeUnit is found.
	 */
	public static TimeUnit fromExternalId(String externalId) {
		// Null, empty and whitespace-only input all return null.
		if (StringUtils.isBlank(externalId)) {
			return null;
		}
		for (TimeUnit timeUnit : TimeUnit.values()) {
			// The match ignores case, so "seconds" yields SECONDS. Surrounding whitespace is not
			// trimmed.
			if (timeUnit.externalId.equalsIgnoreCase(externalId)) {
				return timeUnit;
			}
		}
		return null;
	}

}
