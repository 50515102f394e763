package com.dynatrace.diagnostics.sdk;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the sdk bundle: remembers the running bundle, through which its services are
 * found.
 */
public class SDKActivator implements BundleActivator {

	private static volatile SDKActivator instance;

	private Bundle bundle;

	/** the activator of the running bundle, null while the bundle is not started */
	public static SDKActivator getDefault() {
		return instance;
	}

	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public void start(BundleContext context) {
		bundle = context.getBundle();
		instance = this;
	}

	@Override
	public void stop(BundleContext context) {
		instance = null;
		bundle = null;
	}
}
