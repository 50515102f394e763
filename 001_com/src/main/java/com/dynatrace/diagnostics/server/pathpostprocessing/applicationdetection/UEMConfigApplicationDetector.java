/*
 * Fixes the profile-level configuration of its subclasses to the system profile's UEM
 * configuration, so their cached detector configuration is derived from UEMConfig.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.google.common.base.Function;

public abstract class UEMConfigApplicationDetector<T> extends ConfigurableApplicationDetector<UEMConfig, T> {
	public UEMConfigApplicationDetector(final ApplicationDetectionConfigurationCache.Key key, final Function<UEMConfig, T> function, final boolean firstNodeOnly,
			final boolean defaultApplicationOnly) {
		super(key, function, firstNodeOnly, defaultApplicationOnly);
	}

	@Override
	protected UEMConfig getConfigurationFromSystemProfile(final CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile) {
		// A null UEM configuration makes prepareDetection return false for the path.
		return systemProfile.getUEMConfig();
	}
}
