package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

/**
 * Switches for the post-processing steps run on each finished PurePath; all on unless a debug
 * flag turns one off.
 */
public final class PurePathProcessingDebugFlags {

	public static final DebugFlag POST_PROCESSING_APP_DETECTION_ENABLED = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.purepath.postprocessing.appDetection", true);

	public static final DebugFlag POST_PROCESSING_PUREPATH_CATEGORIZATION_ENABLED = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.purepath.postprocessing.categorization", true);

	public static final DebugFlag POST_PROCESSING_TIER_DETECTION_ENABLED = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.purepath.postprocessing.tierDetection", true);

	private PurePathProcessingDebugFlags() {
	}
}
