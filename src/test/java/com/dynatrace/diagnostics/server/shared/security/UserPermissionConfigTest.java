/*
 * Checks that UserPermissionConfig gives a NoPermissionRole rather than null whenever it is asked
 * for a role it does not hold.
 */
package com.dynatrace.diagnostics.server.shared.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.server.shared.security.userroles.NoPermissionRole;

class UserPermissionConfigTest {

	@Test
	void anUnknownRoleFallsBackToTheNoPermissionRoleWhenNoRoleIsStored() {
		// Built with an empty role list, so no ID can be found.
		UserPermissionConfig config = new UserPermissionConfig(null, Collections.<BaseRole>emptyList());
		assertTrue(config.getRoleById("unknown") instanceof NoPermissionRole);
	}

	@Test
	void aMissingBuiltInRoleFallsBackToTheNoPermissionRole() {
		UserPermissionConfig config = new UserPermissionConfig(null);
		// After the role set is emptied, each of the four built-in role getters has nothing to
		// return and must fall back.
		config.setUserRoles(Collections.<BaseRole>emptySet());
		assertTrue(config.getDefaultRole() instanceof NoPermissionRole);
		assertTrue(config.getAdministratorRole() instanceof NoPermissionRole);
		assertTrue(config.getPowerUserRole() instanceof NoPermissionRole);
		assertTrue(config.getGuestRole() instanceof NoPermissionRole);
	}
}
