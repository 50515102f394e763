/*
 * Builds one displayable unit per Unit constant while the class initializes. Each is registered in
 * an EnumMap for look-up by unit and in a list that keeps declaration order. Each entry takes the
 * unit's constant name as id and a spelled-out name for display. The query methods filter that
 * list either by convertibility between the underlying units or by unit type.
 */
package com.dynatrace.diagnostics.sdk.units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One displayable unit for each {@link Unit}, and which of them values convert between.
 */
public final class DisplayableUnits {

	/**
	 * The unit types under the name callers reach through this class.
	 */
	public static final class UnitType {
		/**
		 * Within this file the nested class's name hides the package enum, which is why the enum
		 * is written out in full here and in getUnitsForUnitType.
		 */
		public static final com.dynatrace.diagnostics.sdk.units.UnitType time = com.dynatrace.diagnostics.sdk.units.UnitType.time;
		public static final com.dynatrace.diagnostics.sdk.units.UnitType memory = com.dynatrace.diagnostics.sdk.units.UnitType.memory;
		public static final com.dynatrace.diagnostics.sdk.units.UnitType ratio = com.dynatrace.diagnostics.sdk.units.UnitType.ratio;
		public static final com.dynatrace.diagnostics.sdk.units.UnitType length = com.dynatrace.diagnostics.sdk.units.UnitType.length;
		public static final com.dynatrace.diagnostics.sdk.units.UnitType other = com.dynatrace.diagnostics.sdk.units.UnitType.other;

		private UnitType() {
		}
	}

	/**
	 * Both collections must be declared, and so initialized, before the constants below, because
	 * each constant's initializer calls add and static initializers run in textual order.
	 */
	private static final Map<Unit, DisplayableUnit> BY_UNIT = new EnumMap<Unit, DisplayableUnit>(Unit.class);
	private static final List<DisplayableUnit> ALL = new ArrayList<DisplayableUnit>();

	public static final DisplayableUnit DISPLAYABLE_UNIT_NONE = add(Unit.none, "none");
	public static final DisplayableUnit DISPLAYABLE_UNIT_NUMBER = add(Unit.number, "number");
	public static final DisplayableUnit DISPLAYABLE_UNIT_PERCENT = add(Unit.percent, "percent");
	public static final DisplayableUnit DISPLAYABLE_UNIT_COUNT = add(Unit.count, "count");
	public static final DisplayableUnit DISPLAYABLE_UNIT_OCC = add(Unit.occurrences, "occurrences");
	public static final DisplayableUnit DISPLAYABLE_UNIT_NS = add(Unit.ns, "nanoseconds");
	public static final DisplayableUnit DISPLAYABLE_UNIT_US = add(Unit.us, "microseconds");
	public static final DisplayableUnit DISPLAYABLE_UNIT_MS = add(Unit.ms, "milliseconds");
	public static final DisplayableUnit DISPLAYABLE_UNIT_S = add(Unit.s, "seconds");
	public static final DisplayableUnit DISPLAYABLE_UNIT_MIN = add(Unit.min, "minutes");
	public static final DisplayableUnit DISPLAYABLE_UNIT_H = add(Unit.h, "hours");
	public static final DisplayableUnit DISPLAYABLE_UNIT_D = add(Unit.d, "days");
	public static final DisplayableUnit DISPLAYABLE_UNIT_BYTE = add(Unit.bytes, "bytes");
	public static final DisplayableUnit DISPLAYABLE_UNIT_KB = add(Unit.kilobytes, "kilobytes");
	public static final DisplayableUnit DISPLAYABLE_UNIT_MB = add(Unit.megabytes, "megabytes");
	public static final DisplayableUnit DISPLAYABLE_UNIT_GB = add(Unit.gigabytes, "gigabytes");
	public static final DisplayableUnit DISPLAYABLE_UNIT_MM = add(Unit.mm, "millimeters");
	public static final DisplayableUnit DISPLAYABLE_UNIT_CM = add(Unit.cm, "centimeters");
	public static final DisplayableUnit DISPLAYABLE_UNIT_PT = add(Unit.pt, "points");
	public static final DisplayableUnit DISPLAYABLE_UNIT_PX = add(Unit.px, "pixels");
	public static final DisplayableUnit DISPLAYABLE_UNIT_AUTO = add(Unit.auto, "auto");

	private DisplayableUnits() {
	}

	private static DisplayableUnit add(Unit unit, String name) {
		// The id is the constant name, e.g. "ms", and equality of displayable units goes by that
		// id.
		DisplayableUnit displayableUnit = new DefaultDisplayableUnit(unit.name(), name, unit, unit.getUnitType());
		BY_UNIT.put(unit, displayableUnit);
		ALL.add(displayableUnit);
		return displayableUnit;
	}

	/**
	 * The displayable unit of the given unit; {@link #DISPLAYABLE_UNIT_NONE} for null.
	 */
	public static DisplayableUnit getDisplayableUnit(Unit unit) {
		// Null is answered with DISPLAYABLE_UNIT_NONE, as is any unit the map lacks.
		DisplayableUnit result = unit == null ? null : BY_UNIT.get(unit);
		return result == null ? DISPLAYABLE_UNIT_NONE : result;
	}

	public static List<DisplayableUnit> getDisplayableUnits() {
		// A read-only view of the shared list in declaration order; the list is filled only during
		// class initialization.
		return Collections.unmodifiableList(ALL);
	}

	/**
	 * The units values of the given unit convert to: all of its type, itself alone where it
	 * does not convert.
	 */
	public static List<DisplayableUnit> getCompatibleUnits(DisplayableUnit unit) {
		List<DisplayableUnit> result = new ArrayList<DisplayableUnit>();
		for (DisplayableUnit candidate : ALL) {
			// Convertibility compares the underlying units. ms gives the seven time units from
			// nanoseconds to days, percent gives number and percent, and an other-type unit such
			// as px matches only the entry with px itself.
			if (unit.getDisplayUnit().isConvertibleTo(candidate.getDisplayUnit())) {
				result.add(candidate);
			}
		}
		// The given unit is returned alone when no entry's unit converts with its own.
		if (result.isEmpty()) {
			result.add(unit);
		}
		return result;
	}

	public static List<DisplayableUnit> getUnitsForUnitType(com.dynatrace.diagnostics.sdk.units.UnitType unitType) {
		List<DisplayableUnit> result = new ArrayList<DisplayableUnit>();
		for (DisplayableUnit candidate : ALL) {
			// Compares types directly, so other yields none, count, occurrences, pixels and auto
			// even though they do not convert among themselves.
			if (candidate.getUnitType() == unitType) {
				result.add(candidate);
			}
		}
		return result;
	}
}
