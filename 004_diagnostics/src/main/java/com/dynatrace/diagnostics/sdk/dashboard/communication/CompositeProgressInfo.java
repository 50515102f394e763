/*
 * Fans every ProgressInfoInterface call out to a list of child progress infos in insertion order.
 * The two queries are combined with OR: the composite is canceled or erroneous as soon as any
 * child is. Cancel listeners are registered with each child, so a listener may be notified by
 * every child that cancels. With no children every call does nothing and both queries return
 * false.
 */
package com.dynatrace.diagnostics.sdk.dashboard.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * A composite {@link ProgressInfoInterface} collection of other progress infos
 */
public class CompositeProgressInfo implements ProgressInfoInterface {

	private final List<ProgressInfoInterface> progressInfos = new ArrayList<>();

	public CompositeProgressInfo(ProgressInfoInterface... progressInfos) {
		initializeProgressInfos(progressInfos);
	}

	/**
	 * Null arguments are skipped, so callers may pass a progress info that might be absent.
	 */
	private void initializeProgressInfos(ProgressInfoInterface... progressInfos) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			if (progressInfo != null)
				this.progressInfos.add(progressInfo);
		}
	}

	/**
	 * A child added here only receives calls made after it is added; listeners registered earlier
	 * are not passed on to it.
	 */
	public void addProgressInfo(ProgressInfoInterface progressInfo) {
		this.progressInfos.add(progressInfo);
	}

	@Override
	public boolean isCanceled() {
		// Stops at the first canceled child, so the children after it are not queried.
		for (ProgressInfoInterface progressInfo : progressInfos) {
			if (progressInfo.isCanceled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.addCancelListener(listener);
		}
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.removeCancelListener(listener);
		}
	}

	@Override
	public void setProgress(int progress) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			// The value is passed on unchanged; each child applies its own scaling or offset.
			progressInfo.setProgress(progress);
		}
	}

	@Override
	public void setProgress(int progress, String message) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.setProgress(progress, message);
		}
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.setProgress(progress,message,timeframeStart,timeframeEnd);
		}
	}

	@Override
	public void setProgressMessage(String message) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.setProgressMessage(message);
		}
	}

	@Override
	public void startProgress(int max) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.startProgress(max);
		}
	}

	@Override
	public void done() {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.done();
		}
	}

	@Override
	public void error(String message) {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			progressInfo.error(message);
		}
	}

	@Override
	public boolean isErroneous() {
		for (ProgressInfoInterface progressInfo : progressInfos) {
			if (progressInfo.isErroneous())
				return true;
		}
		return false;
	}
}
