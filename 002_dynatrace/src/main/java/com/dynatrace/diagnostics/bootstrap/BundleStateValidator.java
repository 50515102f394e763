/*
 * Checks that every bundle a fixpack needs is present in the OSGi runtime and in a usable state
 * (ACTIVE, RESOLVED or STARTING). Bundles are found by symbolic name and version among an array of
 * installed bundles given at construction.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.osgi.framework.Bundle;

class BundleStateValidator {
	private static final LogMultiplexer logger = LogMultiplexer.create(BundleStateValidator.class.getName());
	private static final Collection<Integer> validBundleStates;
	/**
	 * Setting this system property to true lets a required bundle in a bad state pass instead of
	 * failing validation.
	 */
	private static final boolean disableErrorOnFailedValidation = Boolean.getBoolean("com.dynatrace.diagnostics.bootstrap.disableErrorOnFailedBundleStateValidation");
	private final Bundle[] installedBundles;

	BundleStateValidator(Bundle[] allInstalledBundles) {
		this.installedBundles = allInstalledBundles;
	}

	/**
	 * Stops with false at the first bundle that is missing, or that is in a bad state with no
	 * usable twin while its name requires state validation. Anything else only logs, and an empty
	 * collection gives true.
	 */
	boolean validateBundles(Collection<BaseBundle> allFixpackBundles) {
		Iterator iterator = allFixpackBundles.iterator();

		while(iterator.hasNext()) {
			BaseBundle fxpBundle = (BaseBundle)iterator.next();
			Bundle installedBundle = OSGiBundleUtil.getBundleByNameAndVersion(fxpBundle.getSymbolicName(), fxpBundle.getVersion(), this.installedBundles);
			if (installedBundle == null) {
				logger.logSevere(String.format("Fixpack bundle '%s' (%s) cannot be found in OSGi runtime", fxpBundle.getSymbolicName(), fxpBundle.getVersion()));
				return false;
			}

			// A bad state is forgiven when another installed copy with the same name and version
			// is in a usable state.
			if (!isValidState(installedBundle.getState())) {
				if (this.hasActiveBundleWithSameNameAndVersion(fxpBundle)) {
					logger.logWarning(String.format("Fixpack bundle '%s' (%s) is loaded from a different location", installedBundle.getSymbolicName(), installedBundle.getVersion()));
					continue;
				}

				// Bundles whose names do not require state validation fall through to debug
				// logging and are accepted.
				if (BundleUtil.isStateValidationRequired(fxpBundle.getSymbolicName()) && !disableErrorOnFailedValidation) {
					logger.logSevere(String.format("Fixpack bundle '%s' (%s) is in the invalid state '%s' (bundle location: '%s')", installedBundle.getSymbolicName(), installedBundle.getVersion(), BundleUtil.getStateName(installedBundle.getState()), BundleUtil.getLocation(installedBundle)));
					return false;
				}

				if (BootstrapConstants.debugFixpackInstallation.getValue()) {
					logger.logInfo(String.format("Fixpack bundle '%s' (%s) is resolved, its state is '%s'", installedBundle.getSymbolicName(), installedBundle.getVersion(), BundleUtil.getStateName(installedBundle.getState())));
				}
			}
		}

		return true;
	}

	/**
	 * True if any installed bundle with this name and version is ACTIVE, RESOLVED or STARTING.
	 */
	private boolean hasActiveBundleWithSameNameAndVersion(BaseBundle fxpBundle) {
		Iterator iterator = OSGiBundleUtil.getBundlesByNameAndVersion(fxpBundle.getSymbolicName(), fxpBundle.getVersion(), this.installedBundles).iterator();

		Bundle b;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			b = (Bundle)iterator.next();
		} while(!isValidState(b.getState()));

		return true;
	}

	private static boolean isValidState(int bundleState) {
		return validBundleStates.contains(bundleState);
	}

	static {
		// ACTIVE, RESOLVED and STARTING
		validBundleStates = Arrays.asList(32, 4, 8);
	}
}
