package com.dynatrace.diagnostics.sdk.units;

import java.util.EnumSet;
import java.util.Set;

/**
 * Converts values between units of one {@link UnitType}.
 */
public final class UnitConverter {

	private UnitConverter() {
	}

	/**
	 * Converts a value given in unit from to unit to. A value stays as it is when either unit is
	 * {@link Unit#none} or {@link Unit#auto} (no unit to convert from or to).
	 *
	 * @throws IllegalArgumentException if the units measure different quantities
	 */
	public static double convert(Unit from, Unit to, double value) {
		if (from == to || from == null || to == null || isUnitless(from) || isUnitless(to)) {
			return value;
		}
		if (!from.isConvertibleTo(to)) {
			throw new IllegalArgumentException("cannot convert " + from + " to " + to);
		}
		return value * from.getBaseFactor() / to.getBaseFactor();
	}

	private static boolean isUnitless(Unit unit) {
		return unit == Unit.none || unit == Unit.auto;
	}

	/**
	 * Converts a value of a metric's unit into the display unit of its measure.
	 */
	public static double convertUnitToDisplayUnit(Unit unit, Unit displayUnit, double value) {
		return convert(unit, displayUnit, value);
	}

	/**
	 * Converts a value shown in a display unit back into the metric's unit.
	 */
	public static double convertDisplayUnitToUnit(Unit displayUnit, Unit unit, double value) {
		return convert(displayUnit, unit, value);
	}

	/**
	 * The unit that values shown in a display unit are kept in: {@link Unit#auto} shows plain
	 * numbers, every other display unit is kept as it is.
	 */
	public static Unit displayUnitToUnit(Unit displayUnit) {
		return displayUnit == Unit.auto ? Unit.number : displayUnit;
	}

	/**
	 * The units that values of the given unit can be shown in: all units of its type, or only
	 * the unit itself where it does not convert.
	 */
	public static Set<Unit> getFittingDisplayUnits(Unit unit) {
		Set<Unit> result = EnumSet.noneOf(Unit.class);
		for (Unit candidate : Unit.values()) {
			if (unit.isConvertibleTo(candidate)) {
				result.add(candidate);
			}
		}
		return result;
	}
}
