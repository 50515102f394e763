/*
 * Base for detectors that need a per-profile configuration. prepareDetection pulls a profile-level
 * object P from the system profile, turns it into a detector configuration C through the shared
 * cache under this detector's key, and keeps both in fields. detectApplication then filters nodes
 * by the firstNodeOnly and defaultApplicationOnly switches before handing the stored pair to the
 * subclass hook. prepareDetection must succeed for a path before detectApplication is called for
 * that path's nodes.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.google.common.base.Function;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public abstract class ConfigurableApplicationDetector<P, C> implements ApplicationDetector {
	private static final Logger logger = Logger.getLogger(ConfigurableApplicationDetector.class.getName());
	/**
	 * Selects this detector's entry in the per-profile cache; together with function it decides
	 * which derived configuration is loaded.
	 */
	private final ApplicationDetectionConfigurationCache.Key key;
	private final boolean firstNodeOnly;
	private final boolean defaultApplicationOnly;
	/**
	 * Passed to the cache so it can derive C from P.
	 */
	private final Function<P, C> function;
	/* set in prepareDetection and used by the following detectApplication calls,
	 *   so the same object can not be used in different threads
	 */

	private P profileConfiguration;
	private C configuration;

	public ConfigurableApplicationDetector(final ApplicationDetectionConfigurationCache.Key key, final Function<P, C> function, final boolean firstNodeOnly,
			final boolean defaultApplicationOnly) {
		this.key = key;
		this.firstNodeOnly = firstNodeOnly;
		this.defaultApplicationOnly = defaultApplicationOnly;
		this.function = function;
	}

	/**
	 * Returns false when there is no system profile, the profile yields no P, the cache returns
	 * null or a disabled C, or the cache lookup throws; the exception is logged, not rethrown.
	 * After a false result the fields may still hold values from an earlier path, so callers must
	 * not call detectApplication then, as PostProcessingApplicationDetection ensures.
	 */
	@Override
	public final boolean prepareDetection(
			final ProcessibleRootExecPath rootExecPath,
			final CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile,
			final ApplicationDetectionConfigurationCache applicationDetectionConfigurationCache) {
		if (systemProfile == null) {
			return false;
		}
		this.profileConfiguration = getConfigurationFromSystemProfile(systemProfile);
		if (this.profileConfiguration == null) {
			return false;
		}

		try {
			this.configuration = applicationDetectionConfigurationCache.get(key, function, profileConfiguration);
			if (this.configuration == null || !isEnabled(configuration)) {
				return false;
			}
		} catch (ExecutionException e) {
			logger.log(Level.SEVERE, "Exception during application detection", e);
			return false;
		}
		return true;
	}

	@Override
	public ApplicationDetector.DetectionResult detectApplication(final ProcessibleExecPathNode node, final ProcessibleRootExecPath rootExecPath,
			ApplicationDetectionState detectionState) {
		// With firstNodeOnly only the path's first node is inspected; every other node returns
		// NONE at once.
		if (firstNodeOnly && !node.equals(rootExecPath.getFirstNode())) {
			return DetectionResult.NONE;
		}
		// With defaultApplicationOnly a path that already carries a real name is left alone: a
		// name such as "Shop" returns NONE, while a null, empty or "default application" name (in
		// any case) lets the subclass run.
		if (defaultApplicationOnly) {
			final String applicationName = ApplicationNameBeautifier.getApplicationName(rootExecPath);
			if (applicationName != null && !applicationName.isEmpty() && !"Default Application".equalsIgnoreCase(applicationName)) {
				return DetectionResult.NONE;
			}
		}
		return detectApplication(node, rootExecPath, configuration, profileConfiguration, detectionState);
	}

	/**
	 * Returning null makes prepareDetection fail for the path.
	 */
	protected abstract P getConfigurationFromSystemProfile(@Nonnull CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile);

	/**
	 * Decides from the derived configuration whether the detector runs for this path.
	 */
	protected abstract boolean isEnabled(@Nonnull final C configuration);

	/**
	 * Receives the configuration stored by the last successful prepareDetection.
	 */
	protected abstract DetectionResult detectApplication(final @Nonnull ProcessibleExecPathNode node, final @Nonnull ProcessibleRootExecPath rootExecPath,
			@Nonnull C configuration, @Nonnull P profileConfiguration, ApplicationDetectionState detectionState);
}
