/*
 * Auto-detects a path's application from web request nodes, on paths still without a real name.
 * The profile's auto-detect type, taken from the UEM configuration and cached, chooses the rule:
 * the request's application id, its host name, or both. Found values go into the detection state
 * as an app-id or domain application, and AUTO_DETECTED_APPLICATION tells the caller something was
 * found.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.http.HostNameNormalizer;
import com.google.common.base.Function;

import java.util.Collection;

public class WebRequestApplicationAutoDetector extends AttachmentBasedApplicationAutoDetector<WebRequestNodeAttachment, UEMConfig.AutoDetectType> {
	/**
	 * Boolean debug flag, true unless overridden, that lower-cases application ids before they are
	 * stored.
	 */
	private static final DebugFlag lowerCaseApplicationIdFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.analyzers.realtimeapplicationautodetectionpreanalyzer.tolowercase", true);

	public WebRequestApplicationAutoDetector() {
		super(WebRequestNodeAttachment.TYPE, ApplicationDetectionConfigurationCache.Key.WEB_REQUEST,
				new Function<UEMConfig, UEMConfig.AutoDetectType>() {
					@Override
					public UEMConfig.AutoDetectType apply(final UEMConfig uemConfig) {
						return uemConfig.getAutodetect_type();
					}
				}, false /* firstNodeOnly */, true /* defaultApplicationOnly */);
	}

	@Override
	protected boolean isEnabled(final UEMConfig.AutoDetectType configuration) {
		// Every type except autodetect_none enables the detector.
		return configuration != UEMConfig.AutoDetectType.autodetect_none;
	}

	@Override
	public DetectionResult detectApplication(final ProcessibleExecPathNode node, final WebRequestNodeAttachment webRequestNodeAttachment,
			final ProcessibleRootExecPath rootExecPath, final UEMConfig.AutoDetectType configuration, final UEMConfig uemConfig,
			final ApplicationDetectionState detectionState) {
		boolean detected = false;
		final ProcessibleExecPath execPath = node.getExecPath();
		switch (configuration) {
		case autodetect_appId: {
			final String appId = webRequestNodeAttachment.getApplicationId();
			// The id is stored only when the request carries one and the state reports no app-id
			// application yet.
			if (!detectionState.hasAppIdApplication() && appId != null) {
				applyApplicationId(detectionState, appId);
				detected = true;
			}
			break;
		}
		case autodetect_domain:
			detected = detectDomain(webRequestNodeAttachment.getHostname(), execPath, detectionState, uemConfig.getAutodetectedApplications());
			break;
		// Both rules run; detected is true if either recorded a value, so a valid host with no app
		// id still counts.
		case autodetect_appIdAndDomain: {
			detected = detectDomain(webRequestNodeAttachment.getHostname(), execPath, detectionState, uemConfig.getAutodetectedApplications());
			final String appId = webRequestNodeAttachment.getApplicationId();
			if (!detectionState.hasAppIdApplication() && appId != null) {
				applyApplicationId(detectionState, appId);
				detected = true;
			}
			break;
		}
		default:
			break;
		}
		if (detected) {
			return DetectionResult.AUTO_DETECTED_APPLICATION;
		} else {
			return DetectionResult.NONE;
		}
	}

	/**
	 * With the flag on, "MyShop" is stored as "myshop"; with it off the id is kept as received.
	 */
	private void applyApplicationId(final ApplicationDetectionState detectionState, final String applicationId) {
		if (lowerCaseApplicationIdFlag.getValue()) {
			detectionState.setAppIdApplication(applicationId.toLowerCase());
		} else {
			detectionState.setAppIdApplication(applicationId);
		}
	}

	/**
	 * Returns false for a null host name and for nodes outside the root exec path, so hosts of
	 * requests in nested paths are ignored. The normalized host name is stored when it already
	 * names an auto-detected application or when it passes validation; the first test lets known
	 * names through even if validation would reject them.
	 */
	private boolean detectDomain(String hostname, final ProcessibleExecPath execPath, final ApplicationDetectionState detectionState,
			final Collection<Application> autodetectedApplications) {
		boolean detected = false;
		if (hostname != null) {
			if (execPath.isRoot()) {
				final String hN = HostNameNormalizer.normalizeHostName(hostname);
				if (containsApplicationName(hN, autodetectedApplications)) {
					detectionState.setDomainApplication(hN);
					detected = true;
				} else if (HostNameNormalizer.validateHostName(hN)) {
					detectionState.setDomainApplication(hN);
					detected = true;
				}
			}
		}
		return detected;
	}

	/**
	 * Linear scan with an exact, case-sensitive comparison against each application name.
	 */
	private boolean containsApplicationName(String hN, final Collection<Application> autodetectedApplications) {
		for (Application application : autodetectedApplications) {
			if (application.getName().equals(hN)) {
				return true;
			}
		}
		return false;
	}
}
