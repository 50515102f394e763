package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last <i>n</i> units (milliseconds to days) before the reference time.
 */
public class OffsetTimeframe extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	public enum OffsetUnit {
		MILLISECONDS(1L, "ms"), SECONDS(1000L, "s"), MINUTES(60000L, "min"), HOURS(3600000L, "h"), DAYS(86400000L, "d");

		private final long millis;
		private final String externalId;

		private OffsetUnit(long millis, String externalId) {
			this.millis = millis;
			this.externalId = externalId;
		}

		public long getMillis() {
			return millis;
		}

		public String getExternalId() {
			return externalId;
		}

		/** The short name of the unit shown to the user (e.g. "min"). */
		public String getUnit() {
			return externalId;
		}

		/** The unit of the given ordinal (e.g. the index of a combo holding the units in order). */
		public static OffsetUnit fromOrd(int ordinal) {
			return values()[ordinal];
		}

		/** The unit of the given external id, <code>null</code> if there is none. */
		public static OffsetUnit fromExternalId(String externalId) {
			for (OffsetUnit unit : values()) {
				if (unit.externalId.equalsIgnoreCase(externalId)) {
					return unit;
				}
			}
			return null;
		}
	}

	public static final OffsetUnit DEFAULT_UNIT = OffsetUnit.MINUTES;

	private final long offset;
	private final OffsetUnit unit;

	public OffsetTimeframe(long offset, OffsetUnit unit) {
		super(TimeframeType.OffsetTimeframe, offset * unit.getMillis());
		this.offset = offset;
		this.unit = unit;
	}

	/** The last given milliseconds. */
	public OffsetTimeframe(long durationMillis) {
		this(durationMillis, OffsetUnit.MILLISECONDS);
	}

	public OffsetUnit getUnit() {
		return unit;
	}

	/** The length in the given unit (whole units). */
	public long getDuration(OffsetUnit inUnit) {
		return getDuration() / inUnit.getMillis();
	}

	@Override
	public String getInstanceName() {
		return "Last " + offset + " " + unit.getExternalId();
	}
}
