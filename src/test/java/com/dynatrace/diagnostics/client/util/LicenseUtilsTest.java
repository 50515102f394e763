/*
 * Checks the client's licence rules on LicenseResult objects built in memory, each given a state
 * and then only the fields its case needs. The workstation checkout is checked against the
 * preference store of a started headless platform. The checkout time is stored there as an
 * encrypted string of epoch milliseconds, under a key made from the user name, and the tests set
 * it six and eight days back so it falls on either side of the one-week limit.
 */
package com.dynatrace.diagnostics.client.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseState;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The licence rules of the client: when a licence may be activated, deactivated or deleted, and how
 * long a workstation's licence checkout lasts.
 */
class LicenseUtilsTest {

	/**
	 * One day in milliseconds, 86,400,000, computed in long arithmetic, so multiples such as 8 *
	 * DAY cannot overflow.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * A licence with only its state set; every other field keeps its LicenseResult default.
	 */
	private static LicenseResult license(LicenseState state) {
		LicenseResult license = new LicenseResult();
		license.setState(state);
		return license;
	}

	@Test
	void activationOnlyWhenNotActivatedOrWithinTheActivationGracePeriod() {
		// A licence that is not activated may be activated even with no issue date or grace period
		// set.
		assertTrue(LicenseUtils.mayActivate(license(LicenseState.NOT_ACTIVATED)));

		// Issued a day ago with a grace period of 10, but already activated, so activation is
		// refused even inside the grace period.
		LicenseResult activated = license(LicenseState.OK);
		activated.setActivated(true);
		activated.setLicenseIssueDate(new Date(System.currentTimeMillis() - DAY));
		activated.setGracePeriodActivation(10);
		assertFalse(LicenseUtils.mayActivate(activated));

		// Same issue date and grace period without the activated flag, so activation is allowed.
		LicenseResult inGracePeriod = license(LicenseState.OK);
		inGracePeriod.setLicenseIssueDate(new Date(System.currentTimeMillis() - DAY));
		inGracePeriod.setGracePeriodActivation(10);
		assertTrue(LicenseUtils.mayActivate(inGracePeriod));
		// a licence still to be activated may be deleted, but not deactivated
		assertTrue(LicenseUtils.mayDeleteLicense(inGracePeriod));
		assertFalse(LicenseUtils.mayDeactivateLicense(inGracePeriod));

		// Issued a day in the future, so activation is refused even though the state is
		// NOT_ACTIVATED.
		LicenseResult issuedInFuture = license(LicenseState.NOT_ACTIVATED);
		issuedInFuture.setLicenseIssueDate(new Date(System.currentTimeMillis() + DAY));
		assertFalse(LicenseUtils.mayActivate(issuedInFuture));
	}

	@Test
	void deactivationNeedsAnActivatedLicenceWithItsKeyElseOnlyDeletion() {
		// Across the cases in this file, deactivating and deleting are never both allowed: an
		// activated licence with its key may be deactivated but not deleted, one without a key
		// only deleted, and an expired one neither.
		LicenseResult withKey = license(LicenseState.OK);
		withKey.setActivated(true);
		withKey.setActivationKeyForDeactivation("activation-key");
		assertTrue(LicenseUtils.mayDeactivateLicense(withKey));
		assertFalse(LicenseUtils.mayDeleteLicense(withKey));

		// A lock violation warning blocks deactivation even though the key is present.
		withKey.setLockViolationWarn(true);
		assertFalse(LicenseUtils.mayDeactivateLicense(withKey));

		LicenseResult withoutKey = license(LicenseState.OK);
		withoutKey.setActivated(true);
		assertFalse(LicenseUtils.mayDeactivateLicense(withoutKey));
		assertTrue(LicenseUtils.mayDeleteLicense(withoutKey));

		LicenseResult expired = license(LicenseState.EXPIRED);
		expired.setActivationKeyForDeactivation("activation-key");
		assertFalse(LicenseUtils.mayDeactivateLicense(expired));
		assertFalse(LicenseUtils.mayDeleteLicense(expired));
	}

	@Test
	void workstationCheckoutLastsOneWeekForItsOwnUser() throws Exception {
		// The platform is started before the client's preference store is used.
		HeadlessClientPlatform.start();
		// No checkout has been stored yet for this user.
		assertFalse(LicenseUtils.checkLicenseCheckout("anna"));

		// stored as the server connection job stores a checkout
		Client.getPreferenceStore().setValue("anna.checkout.time",
				DesEncrypter.getInstance().encrypt("" + (System.currentTimeMillis() - 6 * DAY)));
		// Six days back lies within the week, and no checkout key is set for the second user, so
		// that user has no checkout.
		assertTrue(LicenseUtils.checkLicenseCheckout("anna"));
		assertFalse(LicenseUtils.checkLicenseCheckout("bert"));

		Client.getPreferenceStore().setValue("anna.checkout.time",
				DesEncrypter.getInstance().encrypt("" + (System.currentTimeMillis() - 8 * DAY)));
		// Eight days back lies past the week, so the checkout has lapsed.
		assertFalse(LicenseUtils.checkLicenseCheckout("anna"));
	}
}
