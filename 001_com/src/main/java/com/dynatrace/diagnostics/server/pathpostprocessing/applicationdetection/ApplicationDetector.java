package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

/**
 * Interface for application detection on the nodes of a path.
 */
public interface ApplicationDetector {

	/**
	 * The three flags are independent; only AUTO_DETECTED_APPLICATION asks for a cache update, and
	 * both configured results leave the cache untouched.
	 */
	public static enum DetectionResult {
		/** No application (configured of detected) found for this node and path
		 * -> keep currently detected application for this path, and keep on looking for other detectors */
		NONE(false, false, false),
		/** Application (configured) found for this node or path
		 * -> don't add to cache, ensure that all currently matching detectors are also done for this node*/
		CONFIGURED_APPLICATION(true, false, false),
		/** Application (configured) found: stop analysis for any node of this path
		 * -> don't add to cache, configured application is guaranteed to stay the same for that path */
		CONFIGURED_APPLICATION_FINAL(true, true, false),
		/** Application was automatically detected:
		 * -> update cache, ensure that all currently matching detectors are also done for this node*/
		AUTO_DETECTED_APPLICATION(true, false, true);
		
		/**
		 * True for every result except NONE, so any hit ends detection for the current node.
		 */
		private final boolean skipOthersForThisNode;
		/**
		 * Only CONFIGURED_APPLICATION_FINAL sets this, and it also implies the node is done.
		 */
		private final boolean stopForThisPath;
		private final boolean updateAutoDetectionCache;

		private DetectionResult(boolean skipOthersForThisNode, boolean stopForThisPath, boolean updateAutoDetectionCache) {
			this.skipOthersForThisNode = skipOthersForThisNode;
			this.stopForThisPath = stopForThisPath;
			this.updateAutoDetectionCache = updateAutoDetectionCache;
		}
		
		/**
		 * Exposes skipOthersForThisNode under a different name.
		 */
		public boolean isNodeDone() {
			return skipOthersForThisNode;
		}

		public boolean isPathDone() {
			return stopForThisPath;
		}

		public boolean shouldUpdateAutoDetectionCache() {
			return updateAutoDetectionCache;
		}
	}

	/**
	 * Prepare for detection.
	 * 
	 * @param rootPath path to look at. Set up current utility values for this path
	 * @param configuration application configuration to use
	 * @param cache The cached configuration data
	 * @return true if the root path should be looked at, false otherwise
	 */
	public boolean prepareDetection(
			ProcessibleRootExecPath rootPath,
			CoreApplicationConfig<? extends CoreApplicationProfileConfig> configuration,
			ApplicationDetectionConfigurationCache cache);

	/**
	 * Detect an application for this node or using the rootPath.
	 * The actual detection result from earlier detectors is in the state, but shall
	 * not be changed by the detectors themselves
	 */
	public DetectionResult detectApplication(
			ProcessibleExecPathNode execPathNode, 
			ProcessibleRootExecPath rootPath,
			ApplicationDetectionState state);
}
