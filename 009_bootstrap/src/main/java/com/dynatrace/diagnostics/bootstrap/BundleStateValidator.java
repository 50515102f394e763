/*
 * Checks that each update bundle of a fixpack exists in a snapshot of the runtime's bundles,
 * matched by symbolic name and version, and that at least one match is RESOLVED, STARTING or
 * ACTIVE. A missing bundle throws at once. An invalid one is collected unless its name lacks the
 * package prefix checked by isDynatracePackage, it is a uemdatabase bundle, it is on the ignore
 * list, or the disabling flag is set.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Bundle;

class BundleStateValidator {
	/**
	 * INSTALLED, STOPPING and UNINSTALLED count as failure, so a bundle only needs to have
	 * resolved, not started.
	 */
	private static final Collection<Integer> validStates = Arrays.asList(Bundle.RESOLVED, Bundle.STARTING, Bundle.ACTIVE);
	/**
	 * When true, invalid bundles are still detected but never added to the result, so
	 * collectFailedBundles returns an empty set.
	 */
	private static final boolean disableErrorOnFailedValidation = Boolean.getBoolean("com.dynatrace.diagnostics.bootstrap.disableErrorOnFailedBundleStateValidation");

	private final Bundle[] bundles;
	private final Collection<String> ignoredBundleNames;

	BundleStateValidator(Bundle[] bundle) {
		this.bundles = Arrays.copyOf(bundle, bundle.length);
		this.ignoredBundleNames = readIgnoredBundleNames();
	}

	private Collection<String> readIgnoredBundleNames() {
		// Names are split on commas without trimming, so the value "a, b" ignores "a" and " b" but
		// not "b".
		return ImmutableSet.copyOf(Splitter.on(",")
				.splitToList(System.getProperty("com.dynatrace.diagnotics.bootstrap.ignoreValidationForGivenBundles", "")));
	}

	Collection<Bundle> collectFailedBundles(Collection<BaseBundle> updateBundles) {
		Set<Bundle> failed = new HashSet<>();
		for (BaseBundle updateBundle : updateBundles) {
			final String symbolicName = updateBundle.getSymbolicName();
			Collection<Bundle> bundles = OSGiBundleUtil.getBundlesByNameAndVersion(symbolicName, updateBundle.getVersion(), this.bundles);
			if (bundles.isEmpty()) {
				throw new IllegalStateException(String.format("Update bundle '%s' (%s) cannot be found in OSGi runtime (bundle file location: %s)",
						symbolicName, updateBundle.getVersion(), updateBundle.getBundleFile().getAbsolutePath()));
			}
			if (!hasBundleInValidState(bundles) && BundleUtil.isDynatracePackage(symbolicName) && !isValidationIgnored(symbolicName)) {
				if (!disableErrorOnFailedValidation) {
					// Only the first matching bundle is reported even when several are installed,
					// and the set drops a bundle matched by two update bundles.
					failed.add(bundles.iterator().next());
				}
			}
		}
		return failed;
	}

	private boolean isValidationIgnored(String symbolicName) {
		if (isUemDatabaseBundle(symbolicName)) {
			return true;
		}
		return ignoredBundleNames.contains(symbolicName);
	}

	private boolean isUemDatabaseBundle(String symbolicName) {
		return (symbolicName != null) && symbolicName.startsWith("com.dynatrace.diagnostics.uemdatabase.");
	}

	private boolean hasBundleInValidState(Collection<Bundle> bundles) {
		for (final Bundle bundle : bundles) {
			if (isValidState(bundle.getState())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isValidState(int bundleState) {
		return validStates.contains(bundleState);
	}
}
