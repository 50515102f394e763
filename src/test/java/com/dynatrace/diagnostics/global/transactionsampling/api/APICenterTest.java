/*
 * Checks the API registry: descriptors equal in name and flags share one index, and a change of
 * flags gives another. An index leads back to its descriptor. A negative, unknown or too large
 * index gives the default API.
 */
package com.dynatrace.diagnostics.global.transactionsampling.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * APIs met while sampling are registered once and found again by their index.
 */
class APICenterTest {

	@Test
	void equalDescriptorsShareOneIndex() {
		int jdbc = APICenter.createAPIDescriptor("JDBC-test", false);
		// A descriptor built directly with the same name and flags as the two-argument call
		// resolves to the index that call gave.
		assertEquals(jdbc, APICenter.createAPIDescriptor(new APIDescriptor("JDBC-test", false, true)));
		assertNotEquals(jdbc, APICenter.createAPIDescriptor("JDBC-test", true), "other flags make another API");

		APIDescriptor found = APICenter.getAPI(jdbc);
		assertEquals("JDBC-test", found.getApi());
		assertEquals(jdbc, found.getApiIndex());
		assertFalse(found.allowsAPISuppression());
		// A descriptor registered through the two-argument call reports itself as generated, not
		// custom.
		assertTrue(found.isGeneratedApi());
		assertFalse(found.isCustomApi());
		assertSame(found, APICenter.findApi("JDBC-test"));
	}

	@Test
	void unknownIndexesGiveTheDefaultApi() {
		assertSame(APICenter.DEFAULT_API, APICenter.getAPI(APICenter.UNKNOWN_API_INDEX));
		// Both -3 and Integer.MAX_VALUE lie outside any registered index and give DEFAULT_API
		// instead of an exception.
		assertSame(APICenter.DEFAULT_API, APICenter.getAPI(-3));
		assertSame(APICenter.DEFAULT_API, APICenter.getAPI(Integer.MAX_VALUE));
		// Registering a null descriptor yields UNKNOWN_API_INDEX rather than failing.
		assertEquals(APICenter.UNKNOWN_API_INDEX, APICenter.createAPIDescriptor((APIDescriptor) null));
	}
}
