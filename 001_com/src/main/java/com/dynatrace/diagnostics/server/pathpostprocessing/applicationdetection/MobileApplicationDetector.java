/*
 * Names paths that come from mobile app agents. prepareDetection keeps the profile's UEM
 * configuration and accepts a path only if it is not an end-user path and its first node carries a
 * mobile attachment. detectApplication then compares the attachment's app id against the
 * configured applications; the first match sets that name, otherwise the path gets "Default
 * Application" and the app id is recorded in the detection state.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;

public class MobileApplicationDetector implements ApplicationDetector {
	/**
	 * Set by prepareDetection and read by detectApplication for the same path, so one instance
	 * serves one path at a time.
	 */
	private UEMConfig uemConfig;

	public MobileApplicationDetector() {
	}

	@Override
	public boolean prepareDetection(final ProcessibleRootExecPath rootExecPath,
			final CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile,
			final ApplicationDetectionConfigurationCache applicationDetectionConfigurationCache) {
		if (rootExecPath.isEndUserPath()) {
			return false;
		}

		if (systemProfile == null) {
			return false;
		}

		uemConfig = systemProfile.getUEMConfig();
		if (uemConfig == null) {
			return false;
		}
		assert rootExecPath.getFirstNode() != null : "A PurePath without an entry point is not valid!";
		if (rootExecPath.getFirstNode().getFirstNodeAttachment(EuMobileNodeAttachment.TYPE) == null) {
			return false;
		}
		return true;
	}

	@Override
	public DetectionResult detectApplication(final ProcessibleExecPathNode node, final ProcessibleRootExecPath rootExecPath,
			ApplicationDetectionState detectionState) {
		final EuMobileNodeAttachment mobileNodeAttachment = node.getFirstNodeAttachment(EuMobileNodeAttachment.TYPE);
		if (mobileNodeAttachment != null) {
			if (uemConfig.getApplications() != null) {
				// Iteration order of getApplications decides which of several matching
				// applications wins.
				for (final Application application : uemConfig.getApplications()) {
					if (application.matches(mobileNodeAttachment.getAppId())) {
						rootExecPath.setApplicationName(application.getName());
						return DetectionResult.NONE;
					}
				}
			}
			// With no match the path falls back to the default name and the app id is stored in
			// the detection state as an auto-detected result.
			rootExecPath.setApplicationName("Default Application");
			detectionState.setAdkApplication(mobileNodeAttachment.getAppId());
			return DetectionResult.AUTO_DETECTED_APPLICATION;
		}
		return DetectionResult.NONE;
	}
}
