package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * This ProgressInfoOffsetDelegator offsets the progress when set to a delegator using the offset parameter and scales the
 * progress using the factor parameter.
 */
public class ProgressInfoOffsetDelegator extends ProgressInfoDelegator {

	private double offset;
	private double factor = 1d;
	private String curTaskMessage;
	private int lastAdaptedProgress;
	/**
	 * Defaults to 100, so without startProgress input values are read as percent.
	 */
	private int max = 100;

	public int getLastAdaptedProgress() {
		return lastAdaptedProgress;
	}

	public ProgressInfoOffsetDelegator(ProgressInfoInterface progressInfo, double offset) {
		this(progressInfo, offset, null);
	}

	public ProgressInfoOffsetDelegator(ProgressInfoInterface progressInfo, double offset, String curTaskMessage) {
		this(progressInfo, offset, 1d, curTaskMessage);
	}

	public ProgressInfoOffsetDelegator(ProgressInfoInterface progressInfo, double offset, double factor) {
		this(progressInfo, offset, factor, null);
	}

	/**
	 * Creates a new progress delegator with the given delegatee. Every value set between [0;100] will be mapped to a value
	 * between [startOffset,endOffset] of the current {@link ProgressInfoInterface} object.
	 *
	 * @param delegatee a progress info be delegated to
	 * @param startOffset start
	 * @param endOffset end
	 * @return a prepared offset delegator
	 */
	public static ProgressInfoOffsetDelegator createWithOffsetRange(ProgressInfoInterface delegatee, double startOffset, double endOffset) {
		// factor is the range divided by 100. Example: start 20 and end 60 give factor 0.4, and
		// progress 50 maps to 50 * 0.4 + 20 = 40.
		return new ProgressInfoOffsetDelegator(delegatee, startOffset, (endOffset - startOffset) / 100d);
	}

	public ProgressInfoOffsetDelegator(ProgressInfoInterface progressInfo, double offset, double factor, String curTaskMessage) {
		super(progressInfo);
		this.offset = offset;
		this.curTaskMessage = curTaskMessage;
		this.factor = factor;
	}

	/**
	 * Values above max are clamped to max, and the result is truncated toward zero. Example: max
	 * 10, progress 5, factor 0.4, offset 20 gives 5 * 0.4 * 10 + 20 = 40.
	 */
	private int getAdaptedProgress(int progress) {
		// scale the progress from the interval [0, max] (user defined interval) to percent,
		// then apply the factor and shift it by the offset
		progress = (int) (Math.min(progress, max) * factor * (100d / max) + offset);
		lastAdaptedProgress = progress;
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		if (curTaskMessage != null) {
			// When a task message is set, it is passed on as the message even for progress-only
			// calls.
			super.setProgress(getAdaptedProgress(progress), curTaskMessage);
		} else {
			setProgressWithoutTaskMessage(progress);
		}
	}

	private void setProgressWithoutTaskMessage(int progress) {
		super.setProgress(getAdaptedProgress(progress));
	}

	@Override
	public void setProgress(int progress, String message) {
		super.setProgress(getAdaptedProgress(progress), getAdaptedMessage(message));
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		super.setProgress(getAdaptedProgress(progress), getAdaptedMessage(message), timeframeStart, timeframeEnd);
	}

	@Override
	public void setProgressMessage(String message) {
		super.setProgressMessage(getAdaptedMessage(message));
	}

	private String getAdaptedMessage(String message) {
		if (curTaskMessage != null) {
			// The task message is prepended directly, without a separator.
			return curTaskMessage + message;
		} else {
			return message;
		}
	}

	@Override
	public void startProgress(int max) {
		// Only sets the local scale; startProgress is not forwarded to the delegator.
		this.max = max;
	}

	@Override
	public void done() {
		// Reports max, i.e. offset + 100 * factor, instead of forwarding done to the delegator.
		setProgress(max);
	}

}
