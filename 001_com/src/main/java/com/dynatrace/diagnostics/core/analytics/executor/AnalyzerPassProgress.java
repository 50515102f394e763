package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.communication.tcp.progress.AnalyzedTimeframeAware;
import com.dynatrace.diagnostics.core.datacenter.access.PathSessionMetaDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelListener;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

/**
 * The progress of the passes of one analyzer run, given to the session readers as their progress.
 * A reader reports its own progress (0 to the maximum it started with); this maps it onto the share
 * of the current pass within [minProgress, maxProgress] of the outer progress. The timeframes the
 * readers report give the earliest and latest path end date read.
 */
public class AnalyzerPassProgress implements ProgressInfoInterface {

	private final ProgressInfoInterface progressInfo;
	private final int minProgress;
	private final int maxProgress;

	/** start and share of the current pass, in percent of [minProgress, maxProgress] */
	private int passStartPercent = 0;
	private int passSharePercent;
	private int passesStarted = 0;

	private int readerMax = 100;
	private int currentProgress;
	private boolean trackTimeframe;

	private long minPathEndDate = -1;
	private long maxPathEndDate = -1;

	public AnalyzerPassProgress(ProgressInfoInterface progressInfo, int minProgress, int maxProgress, int numberOfPasses) {
		this.progressInfo = progressInfo;
		this.minProgress = minProgress;
		this.maxProgress = maxProgress;
		this.passSharePercent = numberOfPasses > 1 ? 100 / numberOfPasses : 100;
		this.currentProgress = minProgress;
	}

	/**
	 * The next pass takes the given share (percent) after the passes before it.
	 */
	public void nextPassStarted(int passSharePercent) {
		if (passesStarted > 0) {
			passStartPercent += this.passSharePercent;
		}
		this.passSharePercent = passSharePercent;
		passesStarted++;
		readerMax = 100;
		update(0, null, false, 0, 0);
	}

	/**
	 * From now on the timeframes the readers report are passed on to the outer progress.
	 */
	public void trackAnalyzedTimeframe(PathSessionMetaDataProvider metaDataProvider, AnalyzedTimeframeAware timeframeAware,
			double startTime, double endTime) {
		trackTimeframe = true;
	}

	public void markAnalysisFinished() {
		currentProgress = maxProgress;
		if (progressInfo != null) {
			progressInfo.setProgress(maxProgress);
		}
	}

	public void finish() {
		markAnalysisFinished();
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public long getMinPathEndDate() {
		return minPathEndDate;
	}

	public long getMaxPathEndDate() {
		return maxPathEndDate;
	}

	private void update(int readerProgress, String message, boolean withTimeframe, double timeframeStart, double timeframeEnd) {
		int done = readerMax > 0 ? Math.min(readerProgress, readerMax) * 100 / readerMax : 0;
		int percent = passStartPercent + passSharePercent * done / 100;
		currentProgress = minProgress + (maxProgress - minProgress) * Math.min(percent, 100) / 100;
		if (progressInfo == null) {
			return;
		}
		if (withTimeframe && trackTimeframe) {
			progressInfo.setProgress(currentProgress, message, timeframeStart, timeframeEnd);
		} else if (message != null) {
			progressInfo.setProgress(currentProgress, message);
		} else {
			progressInfo.setProgress(currentProgress);
		}
	}

	@Override
	public void setProgress(int progress) {
		update(progress, null, false, 0, 0);
	}

	@Override
	public void setProgress(int progress, String message) {
		update(progress, message, false, 0, 0);
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		if (timeframeStart > 0 && (minPathEndDate < 0 || timeframeStart < minPathEndDate)) {
			minPathEndDate = (long) timeframeStart;
		}
		if (timeframeEnd > 0 && timeframeEnd > maxPathEndDate) {
			maxPathEndDate = (long) timeframeEnd;
		}
		update(progress, message, true, timeframeStart, timeframeEnd);
	}

	@Override
	public void setProgressMessage(String message) {
		if (progressInfo != null) {
			progressInfo.setProgressMessage(message);
		}
	}

	/**
	 * A reader starts its own scale; it does not change the outer one.
	 */
	@Override
	public void startProgress(int max) {
		readerMax = max;
	}

	@Override
	public void done() {
		update(readerMax, null, false, 0, 0);
	}

	@Override
	public void error(String message) {
		if (progressInfo != null) {
			progressInfo.error(message);
		}
	}

	@Override
	public boolean isErroneous() {
		return progressInfo != null && progressInfo.isErroneous();
	}

	@Override
	public boolean isCanceled() {
		return progressInfo != null && progressInfo.isCanceled();
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		if (progressInfo != null) {
			progressInfo.addCancelListener(listener);
		}
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		if (progressInfo != null) {
			progressInfo.removeCancelListener(listener);
		}
	}
}
