/*
 * Exercises the static upgrade-info helpers on a fresh ApplicationConfig that starts with no
 * upgrade infos. One test adds sensor and measure messages for the same target version and checks
 * that they merge into one info, are counted in total and per type, and are confirmed together.
 * The other checks that an upgrade stays pending for an older version until an info at the target
 * version is added.
 */
package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.server.shared.SystemProfileUpgradeHelper.UpgradeInfoType;
import com.dynatrace.diagnostics.util.modern.Version;

class SystemProfileUpgradeHelperTest {

	private static final Version TO = new Version(4, 0, 0, 3000);

	@Test
	void upgradeMessagesOfOneVersionAreMergedAndConfirmedTogether() {
		ApplicationConfig profile = new ApplicationConfig("profile", null);
		assertNull(profile.getUpgradeInfos());
		assertFalse(SystemProfileUpgradeHelper.hasUnconfirmedUpgradeInfos(profile));

		SystemProfileUpgradeHelper.addUpgradeInfo(UpgradeInfoType.sensor, profile, TO, "sensor moved");
		// same version: one info; a repeated text is kept once
		SystemProfileUpgradeHelper.addUpgradeInfo(UpgradeInfoType.measure, profile, TO, "measure renamed", "sensor moved");
		assertEquals(1, profile.getUpgradeInfos().size());
		// Two warnings in all, sensor moved and measure renamed, because the repeated sensor moved
		// text is kept once; only one of the two has the measure type.
		assertEquals(2, SystemProfileUpgradeHelper.getNumUnconfirmedWarnings(profile));
		assertEquals(1, SystemProfileUpgradeHelper.getNumUnconfirmedWarnings(profile, UpgradeInfoType.measure));
		assertTrue(SystemProfileUpgradeHelper.hasUnconfirmedUpgradeInfos(profile));

		// Confirming a version that has no infos returns false, while confirming the stored target
		// returns true and clears the unconfirmed state.
		assertFalse(SystemProfileUpgradeHelper.confirmUpgradeTo(profile, new Version(5, 0, 0, 1), "admin"));
		assertTrue(SystemProfileUpgradeHelper.confirmUpgradeTo(profile, TO, "admin"));
		assertFalse(SystemProfileUpgradeHelper.hasUnconfirmedUpgradeInfos(profile));
		// a confirmed upgrade is not confirmed twice
		assertFalse(SystemProfileUpgradeHelper.confirmUpgradeTo(profile, TO, "admin"));
	}

	@Test
	void anUpgradeIsPendingUntilOneReachesTheCutoff() {
		ApplicationConfig profile = new ApplicationConfig("profile", null);
		Version old = new Version(3, 5, 2, 0);
		assertTrue(SystemProfileUpgradeHelper.needsUpgrade(profile, old));

		SystemProfileUpgradeHelper.addUpgradeInfo(UpgradeInfoType.internal, profile, TO, "migrated");
		// Once an info for the later TO version exists, the profile no longer needs an upgrade
		// from 3.5.2.0.
		assertFalse(SystemProfileUpgradeHelper.needsUpgrade(profile, old));
		// only internal messages: nothing for the user to confirm
		assertFalse(SystemProfileUpgradeHelper.hasUnconfirmedUpgradeInfos(profile));
	}
}
