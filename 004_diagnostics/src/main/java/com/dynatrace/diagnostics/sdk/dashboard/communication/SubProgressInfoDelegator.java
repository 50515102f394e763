package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * With this delegator progress can be implemented in sub portions of a
 * superior ProgressInfo
 * 
 */
public class SubProgressInfoDelegator extends ProgressInfoDelegator {

	/**
	 * Sub-progress maps onto the parent range from parentOffset to parentOffset + parentPortion.
	 */
	protected final int parentOffset;
	protected final int parentPortion;
	/**
	 * Stays 1 until startProgress is called, so percents pass through shifted by the offset but
	 * not scaled.
	 */
	private double factor = 1;
	private String subProgressMessage;
	
	public SubProgressInfoDelegator(ProgressInfoInterface parent, int offset,
			int portion) {
		super(parent);
		parentOffset = offset;
		parentPortion = portion;
	}
	
	public SubProgressInfoDelegator(ProgressInfoInterface parent, int offset, int portion, String subProgressMessagePrefix) {
		super(parent);
		parentOffset = offset;
		parentPortion = portion;
		subProgressMessage = subProgressMessagePrefix;
	}

	/**
	 * With a prefix set, the prefix alone is sent as the title for plain percent updates.
	 */
	@Override
	public void setProgress(int percent) {
		if (subProgressMessage != null) {
			super.setProgress(adaptedProgress(percent), subProgressMessage);
		} else {
			super.setProgress(adaptedProgress(percent));
		}
	}
	
	/**
	 * The title is passed on as given, without the prefix.
	 */
	@Override
	public void setProgress(int percent, String title, double startTime, double endTime) {
		super.setProgress(adaptedProgress(percent), title, startTime, endTime);
	}

	/**
	 * Truncates toward zero. Example: offset 40, portion 50, totalWork 200 gives factor 0.25, so
	 * percent 100 becomes 65.
	 */
	protected final int adaptedProgress(int percent) {
		return (int)(percent*factor + parentOffset);
	}

	@Override
	public void setProgress(int percent, String title) {
		super.setProgress(adaptedProgress(percent), getAdaptedMessage(title));
	}

	@Override
	public void setProgressMessage(String title) {
		super.setProgressMessage(getAdaptedMessage(title));
	}
	
	private String getAdaptedMessage(String title) {
		if (subProgressMessage != null) {
			return subProgressMessage + title;
		} else {
			return title;
		}
	}

	/**
	 * Not forwarded to the parent, whose range is fixed by offset and portion; totalWork must be
	 * positive.
	 */
	@Override
	public void startProgress(int totalWork) {
		factor = (double) parentPortion / (double) totalWork;
	}
	
	/**
	 * Returns the factor, that is used to linearly transform this subprogress to an sub-portion of a superior progress info
	 * 
	 * @return the transformation factor
	 */
	protected double getFactor() {
		return factor;
	}

	/**
	 * Reports the end of this sub-range only; the parent is left running.
	 */
	@Override
	public void done() {
		// we only want to set our care, not do all the stuff, that super.done() does
		super.setProgress(parentOffset + parentPortion);
	}
}
