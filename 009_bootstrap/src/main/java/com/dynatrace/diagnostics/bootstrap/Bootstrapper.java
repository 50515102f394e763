/*
 * Starts one component inside an OSGi framework. startBootstrap gets the BootstrapService from the
 * bundle context and initialises the fixpack center, treating the component as the server only
 * when its name is "Server". It then finds the highest-version bundle with the configured name and
 * starts it if that bundle is RESOLVED. Failures are logged and rethrown, and the OSGi log is
 * backed up whenever a bootstrap service was found, on success or failure.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BootstrapService;
import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.logging.Level;

import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class Bootstrapper
{
	private static final LogMultiplexer logger = LogMultiplexer.create(Bootstrapper.class.getName());
	private static final String company = Version.getCompany();

	private final String componentName;
	private final String bundleName;


	public Bootstrapper(String componentName, String bundleName)
	{
		this.componentName = componentName;
		this.bundleName = bundleName;
	}


	/**
	 * A null context is logged as severe and the method returns quietly, so nothing is started and
	 * no log backup happens.
	 */
	public void startBootstrap(BundleContext context) throws BundleException
	{

		logger.info(String.format("entered %s bootstrap", componentName));
		if (context == null)
		{
			logger.severe(String.format("OSGi-Error: " + "Bundle Context is not set. Unable to start %s %s.",
					company, componentName));
			return;
		}

		//get BootstrapService
		BootstrapService bootstrapService = OSGiBundleUtil.getService(BootstrapService.class, context);

		try
		{
			FixpackCenterInitializer.initFixpackCenter(context, bootstrapService, isServerComponent());

			checkBundleState(context);
		} catch (Throwable e)
		{
			logger.logWithCause(Level.SEVERE, "Failed to start because a severe exception happened", e);
			// Rethrows the same object after logging, so the caller still sees the original
			// failure.
			throw e;
		} finally
		{
			// Placed in finally, so the backup runs on both success and failure.
			if (bootstrapService != null)
				bootstrapService.backupCurrentOsgiLog();
		}
	}

	private boolean isServerComponent()
	{
		return BootstrapConstants.DT_SERVER_COMPONENT.equals(componentName);
	}

	/**
	 * A missing bundle is only logged, and startup carries on. A RESOLVED bundle is started; a
	 * STARTING or ACTIVE one gets a warning, since another instance may already be starting it.
	 * Any other state leads to a dump of the bundle's unresolved dependencies taken from
	 * PlatformAdmin.
	 */
	private void checkBundleState(BundleContext ctx) throws BundleException
	{
		// A null version matches every installed version of the bundle.
		final Collection<Bundle> bundles = OSGiBundleUtil.getBundlesByNameAndVersion(bundleName, null, ctx);
		if (bundles.isEmpty())
		{
			logger.severe(String.format("OSGi-Error: " +
					"%s %s cannot be started, the bundle '%s' is not present. Please check your installation.",
					company, componentName, bundleName));
			// no exception here!
			return;
		}
		final Bundle bundle = getHighestVersionBundle(bundles);

		switch (bundle.getState())
		{
			case Bundle.RESOLVED:
				logger.info(String.format("%s %s starting up...", company, componentName));
				bundle.start();
				break;
			case Bundle.STARTING:
			case Bundle.ACTIVE:
				logger.warn(String.format("OSGi-Warning: " +
						"%s %s is already starting, OSGi state is '%s' - should be in state 'RESOLVED', please check installation for alternative starting instance.",
						company, componentName,
						BundleUtil.getBundleStateName(bundle.getState())));
				break;
			default:
				final PlatformAdmin padmin = OSGiBundleUtil.getService(PlatformAdmin.class, ctx);
				logger.severe(String.format("OSGi-Error: " +
						"Cannot start %s %s, bundle '%s' is in invalid OSGi state '%s' - should be in state 'RESOLVED', got following resolution details:%n%s",
						company, componentName, bundleName,
						BundleUtil.getBundleStateName(bundle.getState()),
						new UnresolvedDependencies(padmin.getState(false), padmin.getStateHelper()).describeUnresolved(Collections.singleton(bundle))));
		}
	}

	/**
	 * Orders the bundles by version and takes the last one; for example, 1.0.0 and 1.2.0 give
	 * 1.2.0. Bundles with equal versions collapse to the first one added. The collection must not
	 * be empty, because last() would throw NoSuchElementException; checkBundleState checks this
	 * before calling.
	 */
	private Bundle getHighestVersionBundle(Collection<Bundle> bundles)
	{
		Collection<Bundle> bun = new TreeSet<Bundle>(new Comparator<Bundle>()
		{

			@Override
			public int compare(Bundle o1, Bundle o2)
			{
				return o1.getVersion().compareTo(o2.getVersion());
			}
		});
		bun.addAll(bundles);
		return ((TreeSet<Bundle>) bun).last();
	}
}
