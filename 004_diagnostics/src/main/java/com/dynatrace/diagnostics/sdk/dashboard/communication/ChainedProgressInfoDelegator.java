package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Chains one {@link ProgressInfoInterface} to the other: every progress value is shifted by a fixed 'offset'
 * before it is passed on to the delegator. The highest progress passed on is remembered.
 */
public class ChainedProgressInfoDelegator extends ProgressInfoDelegator {

	private final int offset;
	private int maxProgress;

	public ChainedProgressInfoDelegator(ProgressInfoInterface delegator, int offset) {
		super(delegator);
		this.offset = offset;
		// maxProgress starts at the offset, so getMaxProgress returns the offset before any
		// progress is set.
		this.maxProgress = offset;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator#setProgress(int)
	 */
	@Override
	public void setProgress(int progress) {
		// Example: offset 40 and progress 25 pass on 65.
		int theProgress = offset + progress;
		// Only the highest value is remembered, but lower values are still passed on.
		maxProgress = Math.max(theProgress, maxProgress);
		super.setProgress(theProgress);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoDelegator#setProgress(int, java.lang.String)
	 */
	@Override
	public void setProgress(int progress, String message) {
		int theProgress = offset + progress;
		maxProgress = Math.max(theProgress, maxProgress);
		super.setProgress(offset + progress, message);
	}

	public int getMaxProgress() {
		return maxProgress;
	}
}
