/*
 * Shows values of one unit: numbers get up to two decimals and the unit's short name, and a
 * concrete display rate appends "/" and its short name. Equality and hashing go by id alone.
 */
package com.dynatrace.diagnostics.sdk.units;

import java.text.DecimalFormat;

/**
 * A displayable unit; two are equal when their ids are.
 */
public class DefaultDisplayableUnit implements DisplayableUnit {

	private static final long serialVersionUID = 1L;

	private static final String VALUE_PATTERN = "#,##0.##";

	private final String id;
	private final String name;
	private final Unit unit;
	private final UnitType unitType;

	public DefaultDisplayableUnit(String id, String name, Unit unit, UnitType unitType) {
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.unitType = unitType;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getShortName() {
		return unit.getShortName();
	}

	@Override
	public Unit getDisplayUnit() {
		return unit;
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	@Override
	public String formatValue(double value) {
		// DecimalFormat is not synchronized, so each call builds its own. With English locale
		// symbols, 1234.567 gives "1,234.57".
		String text = new DecimalFormat(VALUE_PATTERN).format(value);
		String shortName = getShortName();
		return shortName.length() > 0 ? text + " " + shortName : text;
	}

	@Override
	public String formatValue(double value, DisplayRate rate) {
		return formatValue(value) + rateSuffix(rate);
	}

	@Override
	public String getSignature(DisplayRate rate) {
		String shortName = getShortName();
		// A unit with no short name, such as number, falls back to its name, giving "number/s"
		// with RATE_1S; ms gives "ms/s".
		return (shortName.length() > 0 ? shortName : name) + rateSuffix(rate);
	}

	private static String rateSuffix(DisplayRate rate) {
		// Null and the automatic rate (factor 0) add no suffix.
		if (rate == null || rate.getFactor() == 0) {
			return "";
		}
		return "/" + rate.getShortName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DisplayableUnit && ((DisplayableUnit) obj).getId().equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
