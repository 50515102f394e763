/*
 * Checks that copying an InfrastructureExclusion through its builder keeps the operating system of
 * the source.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfrastructureExclusionTest {

	@Test
	void copyKeepsTheOperatingSystem() {
		InfrastructureExclusion linuxOnly = InfrastructureExclusion.builder().withName("tmp").withOperatingSystem(OperatingSystem.Linux).build();

		// The copy sets only withCopyOf, so the operating system can come only from the source
		// exclusion.
		InfrastructureExclusion copy = InfrastructureExclusion.builder().withCopyOf(linuxOnly).build();

		assertEquals(OperatingSystem.Linux, copy.getOperatingSystem());
	}
}
