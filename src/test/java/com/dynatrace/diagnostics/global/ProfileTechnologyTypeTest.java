/*
 * Checks that a sensor group's technology matches a profile's technology byte when the two share a
 * technology. TechnologyType.set combines the JAVA and DOTNET bytes into one. java matches the
 * combination but not DOTNET alone, javadotnet matches DOTNET, and unknown matches nothing.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProfileTechnologyTypeTest {

	@Test
	void sensorGroupAppliesWhenItSharesATechnologyWithTheProfile() {
		byte java = TechnologyType.JAVA.getTechnologyType();
		byte dotnet = TechnologyType.DOTNET.getTechnologyType();
		byte both = TechnologyType.set(java, dotnet);

		assertTrue(ClientServerConstants.TechnologyType.java.matchesTechType(both));
		assertFalse(ClientServerConstants.TechnologyType.java.matchesTechType(dotnet));
		assertTrue(ClientServerConstants.TechnologyType.javadotnet.matchesTechType(dotnet));
		assertFalse(ClientServerConstants.TechnologyType.unknown.matchesTechType(both));
	}
}
