/*
 * Reports whether end-user capturing is active for one application by reading the UEM mode from
 * its sensor configuration. The default application takes its settings from the system-wide
 * default application UEM config instead of its own. Only the mode that captures both server and
 * end-user side passes, and only while the exhaustion provider reports volume left. Every other
 * mode, a missing config and an unexpected mode fail with a message naming the application.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.configuration.UEMSensorConfig;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;

public class UEMEnabledCheck extends AppSpecificCheck {
	
	/**
	 * Kept here as well as in the superclass, so runInternal reads them directly.
	 */
	private final Application targetApplication;
	private final ApplicationConfig applicationConfig;
	
	/**
	 * Asked, with the configuration name and the application name, whether UEM volume is used up;
	 * it has no null check and is read only in the passing mode.
	 */
	private final ApplicationExhaustionProvider exhaustionProvider;
	
	public UEMEnabledCheck(Application targetApplication, ApplicationConfig config, DocLinkProvider docLinkProvider, ApplicationExhaustionProvider exhaustionProvider, ProgressChangeCallback progressChangeCallback, HttpHealthCheckRequestFactory healthCheckRequestFactory) {
		super(Messages.UEMEnabledCheck_NAME, Messages.UEMEnabledCheck_DESCRIPTION, targetApplication, config, docLinkProvider, progressChangeCallback, healthCheckRequestFactory);
		this.targetApplication = targetApplication;
		this.applicationConfig = config;
		this.exhaustionProvider = exhaustionProvider;
	}
	
	@Override
	public CheckStatus runInternal() {
		// aborted?
		if (isCanceled()) {
			return fireCanceled();
		}
		fireInProgress();
		
		UEMSensorConfig.UEMMode uemMode = null;
		ApplicationUEMConfiguration applicationUEMConfig = null;
		// For the default application, its own UEM config is bypassed; a null config from either
		// source leaves uemMode null and leads to the failure below.
		if (targetApplication.isDefault()) { // special case: default application uses the default application UEM config
			applicationUEMConfig = applicationConfig.getUEMConfig().getDefaultApplicationUEMConfig();
		} else {
			applicationUEMConfig = this.targetApplication.getAppUEMConfig();
		}
		
		if (applicationUEMConfig != null) {
			uemMode = applicationUEMConfig.getSensorConfig().getUemMode();
		}
		
		if (uemMode == null) {
			String logMsg = "Error reading UEM status for application [" + targetApplication.getName() + "]";
			String msgText = TextUtils.merge(Messages.UEMEnabledCheck_FAILED, new Object[]{targetApplication.getName()});
			// Unlike the other failures, this one passes null as the third argument instead of a
			// key string.
			return fireFailed(msgText, logMsg, null);
		}
		
		switch (uemMode) {
		case CAPTURE_SERVER_AND_ENDUSER_SIDE:
				// Even with both sides configured, exhausted volume fails: mode both-sides with
				// the provider returning true gives the server-side-only message.
				if (exhaustionProvider.isUemVolumeExhausted(applicationConfig.getName(), targetApplication.getName())) {
					String logMsg = "UEM volume is exhausted for application [" + targetApplication.getName() + "] - only server-side capturing is enabled";
					String msgText = TextUtils.merge(Messages.UEMEnabledCheck_ONLY_SERVERSIDE_APPLICATION_EXHAUSTED, new Object[]{targetApplication.getName()});
					return fireFailed(msgText, logMsg, "cUEMEnabledCheckUEMEnabledOnlyServerReservation"); 
				}
				// These two locals are scoped to the whole switch body, so the later cases assign
				// them without redeclaring; this case always returns before any fall-through.
				String logMsg = "UEM is enabled for application [" + targetApplication.getName() + "]";
				String msgText = TextUtils.merge(Messages.UEMEnabledCheck_ENABLED, new Object[]{targetApplication.getName()});
				return firePassed(msgText, logMsg);
		case CAPTURE_OFF:
			logMsg = "UEM is disabled for application [" + targetApplication.getName() + "]";
			msgText = TextUtils.merge(Messages.UEMEnabledCheck_DISABLED, new Object[]{targetApplication.getName()});
			return fireFailed(msgText, logMsg, "cUEMEnabledCheckUEMDisabled");
		case CAPTURE_SERVER_SIDE:
			logMsg = "UEM is disabled for application [" + targetApplication.getName() + "] - only server-side capturing is enabled";
			msgText = TextUtils.merge(Messages.UEMEnabledCheck_ONLY_SERVERSIDE, new Object[]{targetApplication.getName()});
			return fireFailed(msgText, logMsg, "cUEMEnabledCheckUEMEnabledOnlyServer");
		// Any mode not listed above fails with the same text and null key as a missing config.
		default:
			logMsg = "Error reading UEM status for application [" + targetApplication.getName() + "]";
			msgText = TextUtils.merge(Messages.UEMEnabledCheck_FAILED, new Object[]{targetApplication.getName()});
			return fireFailed(msgText, logMsg, null);
		}
	}
}
