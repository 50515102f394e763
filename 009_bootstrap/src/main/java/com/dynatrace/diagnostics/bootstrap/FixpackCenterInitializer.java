/*
 * Builds the shared FixpackCenter. Without a BootstrapService a no-op center is installed.
 * Otherwise a BaseFixpackCenter is created, and installUsedUpdates checks that the hook-loaded
 * update bundles resolved, copies the used upgrade's agent resources into the lib folder, reloads
 * fixpack infos, checks the active fixpack's bundles and logs failed fixpacks. Any exception in
 * that sequence hands control to FixpackFallback and leaves null as the shared instance.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BasicUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.hook.BootstrapLogger;
import com.dynatrace.diagnostics.bootstrap.hook.BootstrapService;
import com.dynatrace.diagnostics.bootstrap.hook.ErrorFileAccess;
import com.dynatrace.diagnostics.bootstrap.hook.FixpackFallback;
import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.WebstartUtils;
import com.dynatrace.diagnostics.util.modern.logging.RootLogger;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateHelper;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class FixpackCenterInitializer {
	/**
	 * Read once at class load. When true, a server or collector may use an upgrade that carries no
	 * agent resources.
	 */
	private static final boolean allowFixpackWithoutAgentres = Boolean.getBoolean("com.dynatrace.diagnotics.bootstrap.allowFixpackWithoutAgentres");
	private static final LogMultiplexer logger = LogMultiplexer.create(FixpackCenterInitializer.class.getName());
	private final BundleContext bundleContext;
	private final UpdateToFixpackInfoMapper infoMapper;
	private final BaseFixpackCenter fixpackCenter;
	private final BootstrapService bootstrapService;

	/**
	 * Initializes the {@link FixpackCenter}.
	 *
	 * @param bundleContext
	 *            {@link BundleContext} instance - must not be <code>null</code>
	 * @param serverMode
	 *            when true the server specific update mapper is used
	 */
	public static void initFixpackCenter(BundleContext bundleContext, boolean serverMode) {
		// A null service is handled in createFixpackCenter by falling back to the no-op center.
		BootstrapService bootstrapService = OSGiBundleUtil.getService(BootstrapService.class, bundleContext);
		initFixpackCenter(bundleContext, bootstrapService, serverMode);
	}

	public static void initFixpackCenter(BundleContext bundleContext, BootstrapService bootstrapService, boolean serverMode) {
		// Whatever createFixpackCenter returns becomes the shared instance, including null after a
		// failed load.
		BaseFixpackCenter.setInstance(createFixpackCenter(bundleContext, bootstrapService, serverMode));
	}

	private static FixpackCenter createFixpackCenter(final BundleContext bundleContext, BootstrapService bootstrapService, boolean serverMode) {
		if (bootstrapService == null) {
			// The warning is skipped under Web Start. Elsewhere it states whether
			// osgi.framework.extensions is set, and to what.
			if (!WebstartUtils.isWebstart()) {
				String extensionsProperty = System.getProperty("osgi.framework.extensions");
				String systemPropertyInfo = extensionsProperty == null
						? "System property 'osgi.framework.extensions' is not set!"
						: "System property 'osgi.framework.extensions' is set to '" + extensionsProperty + "'.";
				logger.warn(String.format("This %s component cannot be updated! No update center has been initialized. %s", Version.getCompany(), systemPropertyInfo));
			}
			return createNonDoingCenter();
		}
		FixpackCenterInitializer fixpackCenterInitializer = new FixpackCenterInitializer(bundleContext, serverMode, bootstrapService);
		return fixpackCenterInitializer.loadFixpackCenter();
	}

	FixpackCenterInitializer(BundleContext bundleContext, boolean serverMode, BootstrapService bootstrapService) {
		this.bundleContext = bundleContext;
		// This runs before the mapper and center are built, so a JDK logger is set by the time
		// they exist.
		initLogger();
		this.infoMapper = createUpdateMapper(serverMode);
		this.bootstrapService = bootstrapService;

		// Bundles are looked up under the plugins folder of the root directory.
		BundleService bundleService = new BundleService(bundleContext, new File(bootstrapService.getRootDir(), "plugins"));
		this.fixpackCenter = new BaseFixpackCenter(bootstrapService, infoMapper, bundleService);
	}

	private void initLogger() {
		// An already configured JDK logger is kept, and only a missing one is replaced by a
		// buffered one.
		if (BootstrapLogger.getLogger().isJdkLoggerSet()) {
			return;
		}

		BootstrapLogger.getLogger().initJdkLogger(RootLogger.createBufferedLogger(BootstrapLogger.class.getName(), 128));
	}

	private static UpdateToFixpackInfoMapper createUpdateMapper(boolean serverMode) {
		// Server mode gets the server-specific mapper built on a FixpackContent, and other modes
		// use the base mapper.
		if (serverMode) {
			return new ServerUpdateToFixpackInfoMapper(new FixpackContent());
		} else {
			return new UpdateToFixpackInfoMapper();
		}
	}

	private BaseFixpackCenter loadFixpackCenter() {
		try {
			installUsedUpdates();
			LocalFixpackInfo usedFixpack = fixpackCenter.getActiveUsedFixpack();
			if (usedFixpack != null) {
				logger.info(String.format("Successfully loaded fixpack '%s' located in '%s' - originally installed dT version was '%s'",
						usedFixpack.getId(), usedFixpack.getDirectory().getAbsolutePath(), fixpackCenter.getOriginalVersion()));
			}
			return fixpackCenter;
		} catch (Exception e) {
			FixpackFallback fixpackFallback = new FixpackFallback(bootstrapService.getUsedUpdate(), fixpackCenter, e);
			fixpackFallback.restartWithFallbackFixpack(bootstrapService);
			return null;
		}
	}

	void installUsedUpdates() throws BootstrappingException {
		// The hook's used update is validated first, so a bundle failure stops the sequence before
		// any agent resource is copied or infos are reloaded.
		validateUpdateBundles(bootstrapService.getUsedUpdate());

		installUpdateResources(fixpackCenter.getUsedUpgrade());

		// The active fixpack is read only after this reload, so the second validation sees the
		// refreshed infos.
		fixpackCenter.reloadFixpackInfos(false);

		validateUpdateBundles(fixpackCenter.getActiveUsedFixpack());

		// This only logs, so installation failures of other fixpacks never abort loading.
		logFailedFixpacks();
	}

	private void installUpdateResources(UpdateInfo usedUpgrade) throws BootstrappingException {
		if (usedUpgrade != null) {
			installAgentResources(usedUpgrade, bootstrapService.getRootDir());
		}
	}

	private void logFailedFixpacks() {
		for (LocalFixpackInfo fixpackInfo : fixpackCenter.getFixpacks()) {
			if (fixpackInfo.hasInstallationFailed()) {
				ErrorFileAccess.InitializationFailure failure = fixpackInfo.getInitializationFailure();
				// A failure recorded within the last week is logged with its time and message. An
				// older or absent one only points to the log directory.
				if (failure != null && failure.hasHappenedWithinLastWeek()) {
					logger.warn(String.format("Update '%s' could not be loaded on %s - initialization failed with following exception:%n%s",
							fixpackInfo.getId(), new Date(failure.timestamp), failure.message));
				} else {
					logger.warn(String.format("Update '%s' could not be loaded - please check logs within directory '%s' for further details",
							fixpackInfo.getId(), fixpackCenter.getLogDir().getAbsolutePath()));
				}
			}
		}
	}

	/**
	 * Validates the bundles of the fixpack as the hook loaded them.
	 */
	private void validateUpdateBundles(LocalFixpackInfo fixpack) throws BootstrappingException {
		// No active fixpack means there is nothing to validate.
		if (fixpack == null) {
			return;
		}
		for (BasicFixpackInfo info : bootstrapService.getFixpacks()) {
			// The fixpack is matched by ID against the hook's fixpacks. If none matches, nothing
			// is validated.
			if (info.getId().equals(fixpack.getId())) {
				validateUpdateBundles((BasicUpdateInfo) info);
				return;
			}
		}
	}

	/**
	 * Validates that the update bundles are installed and can be loaded without an error
	 */
	private void validateUpdateBundles(BasicUpdateInfo info) throws BootstrappingException {
		if (info == null) {
			return;
		}

		// The validator works on the bundles installed at this moment.
		BundleStateValidator bundleStateValidator = new BundleStateValidator(bundleContext.getBundles());
		Collection<Bundle> failedBundles = bundleStateValidator.collectFailedBundles(info.getUpdateBundles());
		if (!failedBundles.isEmpty()) {
			// The resolver state is fetched only when bundles failed, to describe their unresolved
			// dependencies in the exception.
			PlatformAdmin platformAdmin = OSGiBundleUtil.getService(PlatformAdmin.class, bundleContext);
			State osgiState = platformAdmin.getState(false);
			StateHelper stateHelper = platformAdmin.getStateHelper();

			throw new BootstrappingException(String.format("Installation of update '%s' was not successful.%n%s", info.getId(),
					new UnresolvedDependencies(osgiState, stateHelper).describeUnresolved(failedBundles)));
		}

	}

	private void installAgentResources(UpdateInfo fixpack, File updateTargetDir) throws BootstrappingException {
		FixpackAgentResInstaller installationHelper = new FixpackAgentResInstaller(updateTargetDir);
		Collection<AgentResBundle> resources = fixpack.getAgentResources();

		boolean shouldCheckAgentres = isServerOrCollector();
		// For example, a collector whose upgrade lists no agentres throws here unless
		// allowFixpackWithoutAgentres is set. In that case installAll receives the empty list and
		// returns after an optional debug log. Roles other than server and collector never throw
		// here.
		if (shouldCheckAgentres && resources.isEmpty() && !allowFixpackWithoutAgentres) {
			throw new BootstrappingException(String.format(
					"The used FixPack must have at least one agentres - most likely the agentres located within the lib folder of FixPack '%s' is corrupted",
					fixpack.getVersion()));
		}
		installationHelper.installAll(resources);
	}

	private boolean isServerOrCollector() {
		return bootstrapService.isCollector() || bootstrapService.isBackendServer();
	}

	/**
	 * Creates a {@link FixpackCenter} implementation that does nothing.
	 */
	private static FixpackCenter createNonDoingCenter() {
		return new NonDoingFixpackCenter();
	}

}
