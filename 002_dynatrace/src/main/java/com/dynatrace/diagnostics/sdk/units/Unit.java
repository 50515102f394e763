package com.dynatrace.diagnostics.sdk.units;

/**
 * Units of measured values. Each unit has a type and its size in the base unit of that type
 * (time: ms, memory: bytes, ratio: number, length: mm). Units of type other do not convert.
 * <br>
 * The ordinal is written to stored data ({@link #fromOrd(int)}): new constants go at the end.
 */
public enum Unit {
	none(UnitType.other, 1, ""),
	number(UnitType.ratio, 1, ""),
	percent(UnitType.ratio, 0.01, "%"),
	count(UnitType.other, 1, ""),
	occurrences(UnitType.other, 1, ""),
	ns(UnitType.time, 1e-6, "ns"),
	us(UnitType.time, 1e-3, "\u00b5s"),
	ms(UnitType.time, 1, "ms"),
	s(UnitType.time, 1000, "s"),
	min(UnitType.time, 60 * 1000, "min"),
	h(UnitType.time, 60 * 60 * 1000, "h"),
	d(UnitType.time, 24 * 60 * 60 * 1000, "d"),
	bytes(UnitType.memory, 1, "bytes"),
	kilobytes(UnitType.memory, 1024, "KB"),
	megabytes(UnitType.memory, 1024 * 1024, "MB"),
	gigabytes(UnitType.memory, 1024 * 1024 * 1024, "GB"),
	mm(UnitType.length, 1, "mm"),
	cm(UnitType.length, 10, "cm"),
	pt(UnitType.length, 25.4 / 72, "pt"),
	px(UnitType.other, 1, "px"),
	auto(UnitType.other, 1, "");

	private static final Unit[] VALUES = values();

	private final UnitType unitType;
	private final double baseFactor;
	private final String shortName;

	private Unit(UnitType unitType, double baseFactor, String shortName) {
		this.unitType = unitType;
		this.baseFactor = baseFactor;
		this.shortName = shortName;
	}

	public UnitType getUnitType() {
		return unitType;
	}

	/**
	 * Size of one of this unit in the base unit of its type.
	 */
	double getBaseFactor() {
		return baseFactor;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * The short name, or the name where the unit has no short name.
	 */
	public String getDisplayString() {
		return shortName.length() > 0 ? shortName : name();
	}

	/**
	 * The short name, empty where the unit has none.
	 */
	public String getDisplayStringShort() {
		return shortName;
	}

	/**
	 * Whether values convert between this unit and the other.
	 */
	public boolean isConvertibleTo(Unit other) {
		return this == other || (unitType != UnitType.other && unitType == other.unitType);
	}

	/**
	 * The unit of the given ordinal, {@link #none} for an ordinal out of range.
	 */
	public static Unit fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return none;
		}
		return VALUES[ordinal];
	}
}
