/*
 * Checks that renaming a selected host replaces it in the criterion's selection, so it can be
 * removed under its new name while the other host stays.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HostFilterCriterionTest {

	@Test
	void renamedHostIsFoundUnderItsNewName() {
		HostFilterCriterion criterion = new HostFilterCriterion();
		criterion.setSelectedHosts(Arrays.asList(new HostRef("web1"), new HostRef("db1")));

		// Returns true here because web1 is among the selected hosts.
		assertTrue(criterion.renameHost("web1", "web2"));
		assertTrue(criterion.getSelectedHosts().remove(new HostRef("web2")));
		assertEquals(1, criterion.getSelectedHosts().size());
	}
}
