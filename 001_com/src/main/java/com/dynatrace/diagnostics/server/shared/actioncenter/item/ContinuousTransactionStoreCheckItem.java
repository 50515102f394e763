/*
 * Warns once when continuous recording tasks were removed and that warning is not ignored, or when
 * the performance focus condition holds.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class ContinuousTransactionStoreCheckItem extends AbstractCheckItem {
	private static final int PERFORMANCE_FOCUS_PUREPATHS_THRESHOLD = 1000;

	@Override
	public CheckType getType() {
		return CheckType.CONTINUOUS_TRANSACTION_STORE;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		boolean ignoreTransactionStoreWarningInStartCenter = displayItemData.getServerConfig().ignoreTransactionStoreWarningInStartCenter();
		boolean continuousRecordingTasksRemoved = displayItemData.getServerConfig().continuousRecordingTasksRemoved();
		if ((!ignoreTransactionStoreWarningInStartCenter && continuousRecordingTasksRemoved) || isPerformanceFocusWarning(displayItemData)) {
			warnings++;
		}
	}

	/**
	 * True only if more than 1000 PurePaths were recently skipped before analysis, continuous
	 * session recording is enabled and throughput optimization is off; e.g. exactly 1000 skipped
	 * gives false.
	 */
	public static boolean isPerformanceFocusWarning(DisplayItemData displayItemData) {
		boolean transactionStoreWarning = displayItemData.getNumberOfRecentlySkippedPurePathsBeforeRTAnalysis() > PERFORMANCE_FOCUS_PUREPATHS_THRESHOLD
				&& displayItemData.getServerConfig().isContinuousSessionRecordingEnabled()
				&& !displayItemData.getServerConfig().isOptimizeForThroughput();
		return transactionStoreWarning;
	}
}
