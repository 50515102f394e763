/*
 * Tests Version parsing of four dot-separated numbers, its ordering, and the Level that limits how
 * many fields are compared.
 */
package com.dynatrace.diagnostics.util.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void versionsCompareFieldByField() {
		Version v650 = Version.parseVersion("6.5.0.1218");
		Version v650later = Version.parseVersion("6.5.0.1300");
		Version v6100 = Version.parseVersion("6.10.0.0");

		// "6.5.0.1218" parses into the four numbers 6, 5, 0 and 1218 in constructor order.
		assertEquals(new Version(6, 5, 0, 1218), v650);
		assertTrue(v650later.isVersionGreater(v650));
		assertTrue(v650.isVersionLess(v650later));
		// numeric, not textual: 10 > 5
		assertTrue(v6100.isVersionGreater(v650later));
		assertTrue(v650.compareTo(v6100) < 0);
		assertTrue(v650.isVersionGreaterOrEqual(Version.version_6_5_0_GA));
	}

	@Test
	void levelLimitsTheComparedFields() {
		Version a = new Version(6, 5, 1, 100);
		Version b = new Version(6, 5, 2, 1);

		// At Level.minor only 6.5 is compared, so neither version is less; a full comparison is
		// decided by 1 < 2 in the third field.
		assertTrue(a.equals(b, Version.Level.minor));
		assertFalse(a.isVersionLess(b, Version.Level.minor));
		assertTrue(a.isVersionLess(b));
	}

	@Test
	void malformedVersionIsRejected() {
		// Three fields or a non-numeric field are both refused.
		assertThrows(IllegalArgumentException.class, () -> Version.parseVersion("6.5"));
		assertThrows(IllegalArgumentException.class, () -> Version.parseVersion("6.5.x.1"));
	}
}
