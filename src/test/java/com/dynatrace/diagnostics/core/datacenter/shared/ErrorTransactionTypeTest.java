/*
 * Checks ordinalVersionSecure with fromOrd. php_error encoded for 4.2.0 decodes as unknown and for
 * 5.6.0 as php_error. timeout encoded for 4.1.0 decodes as timeout.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.util.modern.Version;

import org.junit.jupiter.api.Test;

class ErrorTransactionTypeTest {

	@Test
	void typesNewerThanAReaderAreStoredAsUnknownForIt() {
		assertEquals(ErrorTransactionType.unknown,
				ErrorTransactionType.fromOrd(ErrorTransactionType.php_error.ordinalVersionSecure(Version.version_4_2_0_release)));
		assertEquals(ErrorTransactionType.php_error,
				ErrorTransactionType.fromOrd(ErrorTransactionType.php_error.ordinalVersionSecure(Version.version_5_6_0_release)));
		assertEquals(ErrorTransactionType.timeout,
				ErrorTransactionType.fromOrd(ErrorTransactionType.timeout.ordinalVersionSecure(Version.version_4_1_0_release)));
	}
}
