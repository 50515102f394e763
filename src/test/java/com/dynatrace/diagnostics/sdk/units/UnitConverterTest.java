/*
 * Checks how UnitConverter turns a value from one unit into another within the same kind of
 * quantity, and how it picks the display units that fit a unit. Unit-less sources and automatic
 * targets pass through unchanged, and mixing different quantities throws IllegalArgumentException.
 */
package com.dynatrace.diagnostics.sdk.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class UnitConverterTest {

	@Test
	void convertsWithinOneQuantity() {
		// Megabytes to bytes uses binary factors: 100 MB gives 100 × 1024 × 1024 = 104,857,600
		// bytes, and 1536 bytes gives 1.5 KB.
		assertEquals(100.0 * 1024 * 1024, UnitConverter.convert(Unit.megabytes, Unit.bytes, 100.0));
		assertEquals(1.5, UnitConverter.convert(Unit.bytes, Unit.kilobytes, 1536.0));
		assertEquals(2.5, UnitConverter.convert(Unit.ms, Unit.s, 2500.0));
		// Results that come from floating-point division or multiplication are compared with a
		// 1e-9 tolerance instead of exactly.
		assertEquals(3.0, UnitConverter.convert(Unit.ns, Unit.ms, 3_000_000.0), 1e-9);
		// A plain number becomes a percentage when multiplied by 100, so 0.25 gives 25.
		assertEquals(25.0, UnitConverter.convert(Unit.number, Unit.percent, 0.25), 1e-9);
		// The first argument is the display unit and the second is the target unit, so 1.2 s gives
		// 1200 ms.
		assertEquals(1200.0, UnitConverter.convertDisplayUnitToUnit(Unit.s, Unit.ms, 1.2), 1e-9);
	}

	@Test
	void unitlessValuesStayAndOtherQuantitiesAreRefused() {
		// A value whose source unit is none comes back unchanged, whatever the target unit is.
		assertEquals(7.0, UnitConverter.convert(Unit.none, Unit.ms, 7.0));
		assertEquals(7.0, UnitConverter.convert(Unit.bytes, Unit.auto, 7.0));
		assertThrows(IllegalArgumentException.class, () -> UnitConverter.convert(Unit.ms, Unit.bytes, 1.0));
		// Count and percent count as different quantities here, so this conversion throws, just as
		// time to bytes does.
		assertThrows(IllegalArgumentException.class, () -> UnitConverter.convert(Unit.count, Unit.percent, 1.0));
	}

	@Test
	void fittingDisplayUnitsShareTheQuantity() {
		Set<Unit> timeUnits = UnitConverter.getFittingDisplayUnits(Unit.ms);
		assertTrue(timeUnits.contains(Unit.s));
		assertTrue(timeUnits.contains(Unit.ns));
		assertFalse(timeUnits.contains(Unit.bytes));
		// For count, the only fitting display unit is count itself.
		assertEquals(Set.of(Unit.count), UnitConverter.getFittingDisplayUnits(Unit.count));
		// An ordinal of -1 maps to none instead of throwing.
		assertEquals(Unit.none, Unit.fromOrd(-1));
		assertEquals(Unit.ms, Unit.fromOrd(Unit.ms.ordinal()));
	}
}
