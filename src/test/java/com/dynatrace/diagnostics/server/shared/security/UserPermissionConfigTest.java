package com.dynatrace.diagnostics.server.shared.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.server.shared.security.userroles.NoPermissionRole;

class UserPermissionConfigTest {

	@Test
	void anUnknownRoleFallsBackToTheNoPermissionRoleWhenNoRoleIsStored() {
		UserPermissionConfig config = new UserPermissionConfig(null, Collections.<BaseRole>emptyList());
		assertTrue(config.getRoleById("unknown") instanceof NoPermissionRole);
	}
}
