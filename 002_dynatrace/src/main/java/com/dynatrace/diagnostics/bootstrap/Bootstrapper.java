/*
 * Starts one named component inside an OSGi framework. It looks up the BootstrapService,
 * initializes the fixpack center through FixpackCenterInitializer, and then starts the component's
 * bundle. On the way out it always asks the service to back up the current OSGi log, whether
 * startup succeeded or failed. Bundle states are the OSGi constants: 2 INSTALLED, 4 RESOLVED, 8
 * STARTING, 32 ACTIVE.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BootstrapService;

import java.util.logging.Level;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

public class Bootstrapper {
	private static final LogMultiplexer logger = LogMultiplexer.create(Bootstrapper.class.getName());
	private final String componentName;
	private final String bundleSymbolicName;

	public Bootstrapper(String componentName, String bundleSymbolicName) {
		this.componentName = componentName;
		this.bundleSymbolicName = bundleSymbolicName;
	}

	/**
	 * A null context is only logged and the method returns normally, so no fixpack center is
	 * initialized in that case.
	 */
	public void startBootstrap(BundleContext context) throws BundleException {
		logger.logInfo(String.format("entered %s bootstrap", this.componentName));
		if (context == null) {
			logger.logSevere(String.format("OSGi-Error: Bundle Context is NULL. Unable to start dynaTrace %s.", this.componentName));
		} else {
			BootstrapService bootstrapService = this.getBootstrapService(context);

			try {
				// The fixpack center must be initialized before the component bundle starts.
				// Whether this is the server component is decided by its name.
				FixpackCenterInitializer.initFixpackCenter(context, bootstrapService, this.isServerComponent());
				this.startInstalledBundle(context);
			} catch (Throwable e) {
				logger.logMessageAndException(Level.SEVERE, "Had following exception during startup", e);
				// Any failure is logged and rethrown unchanged, so the framework still sees the
				// original exception.
				throw e;
			} finally {
				// Runs on success and failure alike, but is skipped when no BootstrapService was
				// registered.
				if (bootstrapService != null) {
					bootstrapService.backupCurrentOsgiLog();
				}

			}

		}
	}

	/**
	 * Returns null when the framework has no BootstrapService registered. The service object is
	 * obtained and its reference released in the finally block.
	 */
	private BootstrapService getBootstrapService(BundleContext context) {
		ServiceReference<BootstrapService> ref = context.getServiceReference(BootstrapService.class);
		if (ref == null) {
			return null;
		} else {
			BootstrapService service;
			try {
				service = (BootstrapService)context.getService(ref);
			} finally {
				context.ungetService(ref);
			}

			return service;
		}
	}

	private void startInstalledBundle(BundleContext context) throws BundleException {
		Bundle[] serverBundles = context.getBundles();
		int installedCount = 0;
		int runningCount = 0;
		Bundle[] bundleArray = serverBundles;
		int count = serverBundles.length;

		for(int index = 0; index < count; ++index) {
			Bundle bundle = bundleArray[index];
			// Matching on symbolic name ignores case; null entries in the bundle array are
			// skipped.
			if (bundle != null && this.bundleSymbolicName.equalsIgnoreCase(bundle.getSymbolicName())) {
				switch(bundle.getState()) {
					case 2:
						++installedCount;
						break;
					// The first matching RESOLVED bundle is started and the method returns,
					// skipping the summary checks below.
					case 4:
						logger.logInfo(String.format("dynaTrace %s starting up...", this.componentName));
						bundle.start();
						return;
					// STARTING or ACTIVE means another instance is already running; it is counted
					// and scanning continues.
					case 8:
					case 32:
						logger.logWarning(String.format("OSGi-Warning: dynaTrace %s is already starting, OSGi state is '%s' - should be in state 'RESOLVED', please check installation for alternative starting instance.", this.componentName, BundleUtil.getStateName(bundle.getState())));
						++runningCount;
						break;
					default:
						logger.logWarning(String.format("OSGi-Error: dynaTrace %s bundle is in invalid OSGi state '%s' - should be in state 'RESOLVED', please check installation for missing bundles.", this.componentName, BundleUtil.getStateName(bundle.getState())));
				}
			}
		}

		// Reached only when no RESOLVED match was found. An INSTALLED match outranks the "not
		// found" message, and any running match suppresses that message.
		if (installedCount > 0) {
			logger.logSevere(String.format("OSGi-Error: dynaTrace %s bundle is in invalid OSGi state 'INSTALLED' - should be in state 'RESOLVED', please check installation for missing bundles.", this.componentName));
		} else if (runningCount == 0) {
			logger.logSevere(String.format("OSGi-Error: dynaTrace %s bundle not found, please check installation for missing bundle '%s'.", this.componentName, this.bundleSymbolicName));
		}

	}

	private boolean isServerComponent() {
		// Exact, case-sensitive comparison with BootstrapConstants.DT_SERVER_COMPONENT's value.
		return "Server".equals(this.componentName);
	}
}
