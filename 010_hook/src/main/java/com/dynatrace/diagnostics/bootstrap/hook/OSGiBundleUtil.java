/*
 * Provides static lookups of bundles by symbolic name and, optionally, an exact version, plus a
 * generic service lookup. Array lookups match names case-insensitively in array order.
 * BundleContext lookups ask the framework's PackageAdmin service and release it again afterwards.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.packageadmin.PackageAdmin;

public class OSGiBundleUtil {

	/**
	 * A null version matches any version; the first match in array order is returned.
	 */
	public static Bundle getBundleByName(String name, Bundle[] bundles) {
		return getBundleByNameAndVersion(name, null, bundles);
	}

	public static Bundle getBundleByNameAndVersion(String name, Version version, Bundle[] bundles) {
		List<Bundle> filtered = getBundlesByNameAndVersion(name, version, bundles);
		return filtered.isEmpty() ? null : filtered.get(0);
	}

	/**
	 * Returns the first bundle that PackageAdmin reports, or null when there is none.
	 */
	public static Bundle getBundleByNameAndVersion(String bundleName, Version bundleVersion, BundleContext bundleContext) {
		Collection<Bundle> filtered = getBundlesByNameAndVersion(bundleName, bundleVersion, bundleContext);
		return filtered.isEmpty() ? null : filtered.iterator().next();
	}

	/**
	 * The service is released in the finally block even if getBundles throws. A null result from
	 * PackageAdmin becomes an empty list.
	 */
	public static Collection<org.osgi.framework.Bundle> getBundlesByNameAndVersion(final String bundleName, final Version bundleVersion, final BundleContext bundleContext) {
		ServiceReference<PackageAdmin> reference = bundleContext.getServiceReference(PackageAdmin.class);
		PackageAdmin packageAdmin = bundleContext.getService(reference);
		org.osgi.framework.Bundle[] bundles;
		try {
			bundles = packageAdmin.getBundles(bundleName, toRangeString(bundleVersion));
		} finally {
			bundleContext.ungetService(reference);
		}

		return bundles == null ? Collections.<org.osgi.framework.Bundle>emptyList() : Arrays.asList(bundles);
	}

	/**
	 * @return the service registered under the given class, null if there is none
	 */
	public static <S> S getService(Class<S> serviceClass, BundleContext bundleContext) {
		ServiceReference<S> reference = bundleContext.getServiceReference(serviceClass);
		return reference == null ? null : bundleContext.getService(reference);
	}

	/**
	 * Builds an inclusive range from the version to itself, so only that exact version matches.
	 * Null yields null, which PackageAdmin takes as any version.
	 */
	private static String toRangeString(final Version bundleVersion) {
		return bundleVersion == null ? null : new VersionRange(bundleVersion, true, bundleVersion, true).toString();
	}

	public static List<Bundle> getBundlesByNameAndVersion(String name, Version version, Bundle[] bundles) {
		List<Bundle> list = new ArrayList<>();
		for (Bundle bundle : bundles) {
			// Versions are compared with equals, so "1.0" matches a bundle of version 1.0.0.
			if (name.equalsIgnoreCase(bundle.getSymbolicName())) {
				if (version == null || version.equals(bundle.getVersion())) {
					list.add(bundle);
				}
			}
		}

		return list;
	}

}
