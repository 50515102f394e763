/*
 * Runs application detection while a path is post-processed. analyzeExecPathStart resolves the
 * system profile from the path's tag agent, fetches that profile's detection cache and asks each
 * detector whether it can work on this path. analyzeExecPathNode offers each node to the enabled
 * detectors in a fixed order, and analyzeExecPathEnd writes the name collected in the detection
 * state onto the path. Per-path state lives in fields, so start, nodes and end must be called in
 * that order for one path at a time.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathProcessingDebugFlags;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.server.pathpostprocessing.AbstractPathPostProcessor;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import javax.annotation.Nullable;

public class PostProcessingApplicationDetection extends AbstractPathPostProcessor {
	/**
	 * Array order is priority order: entry point, messaging, mobile, then web request; a detector
	 * that ends the node or the path stops the ones after it.
	 */
	private final ApplicationDetector[] detectors;
	/**
	 * Shared across all paths, so per-profile configuration is built once per profile object.
	 */
	private final ConfigurationCache configurationCache = new ConfigurationCache();
	/**
	 * When null, auto-detection results are never pushed to a shared cache.
	 */
	private final @Nullable AutoDetectedApplicationCacheInterface autoDetectedApplicationCache;

	private ProcessibleRootExecPath rootExecPath;
	private CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile;
	private String profileName;
	private ApplicationDetectionConfigurationCache detectionConfigurationCache;
	private ApplicationDetectionState detectionState;
	/**
	 * Index-aligned with detectors and filled by analyzeExecPathStart.
	 */
	private final boolean[] detectorEnabled;
	/**
	 * Set once a detector reports the path done; every later node of the path is then skipped.
	 */
	private boolean pathDone;

	public PostProcessingApplicationDetection(AutoDetectedApplicationCacheInterface autoDetectedApplicationCache) {
		detectors = new ApplicationDetector[] { new EntryPointApplicationDetector(), new MessagingApplicationDetector(), new MobileApplicationDetector(),
				new WebRequestApplicationAutoDetector(), };
		this.autoDetectedApplicationCache = autoDetectedApplicationCache;
		detectorEnabled = new boolean[detectors.length];
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath execPath) {
		// With the debug flag off this returns false before touching any per-path state.
		if (!PurePathProcessingDebugFlags.POST_PROCESSING_APP_DETECTION_ENABLED.getValue()) {
			return false;
		}
		rootExecPath = execPath;
		detectionState = new ApplicationDetectionState();
		pathDone = false;
		final ServerAgentRecord tagAgent = execPath.getEntryPath().getTagAgent();
		// Without a tag agent or system profile there is no configuration to read.
		if (tagAgent == null) {
			return false;
		}
		systemProfile = tagAgent.getSystemProfile();
		if (systemProfile == null) {
			return false;
		}
		detectionConfigurationCache = configurationCache.get(systemProfile);
		profileName = systemProfile.getName();
		// Each detector's prepareDetection must run here, before any node, because detectors store
		// the configuration they use for this path.
		for (int i = 0; i < detectors.length; ++i) {
			detectorEnabled[i] = detectors[i].prepareDetection(rootExecPath, systemProfile, detectionConfigurationCache);
		}
		return true;
	}

	@Override
	public void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath) {
		assert this.rootExecPath == rootExecPath;
		detectionState.applyDetectedApplicationName(this.rootExecPath);
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		if (!pathDone) {
			detectWithDetectors(node);
		}
	}

	private void detectWithDetectors(ProcessibleExecPathNode node) {
		assert node != null;
		assert node.getExecPath() != null;
		for (int i = 0; i < detectors.length; ++i) {
			if (detectorEnabled[i]) {
				final ApplicationDetector.DetectionResult result = detectors[i].detectApplication(node, rootExecPath, detectionState);
				// Results that ask for it update the shared auto-detected application cache under
				// this profile's name.
				if (result.shouldUpdateAutoDetectionCache() && autoDetectedApplicationCache != null) {
					detectionState.updateAutoDetectionCache(autoDetectedApplicationCache, profileName);
				}
				// A path-done result stops all detectors for this and every later node; a
				// node-done result stops them only for this node.
				if (result.isPathDone()) {
					pathDone = true;
					return;
				}
				if (result.isNodeDone()) {
					return;
				}
			}
		}
	}
}
