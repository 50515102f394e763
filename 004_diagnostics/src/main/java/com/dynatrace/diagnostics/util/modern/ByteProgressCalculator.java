package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

/**
 * Reports the progress of a byte transfer in kilobytes to a {@link ProgressInfoInterface}.
 */
public class ByteProgressCalculator {

	private final long totalBytes;
	private final int totalKB;
	private final ProgressInfoInterface progressInfo;

	/**
	 * Starts the progress with the total length in kilobytes.
	 */
	public ByteProgressCalculator(long totalBytes, ProgressInfoInterface progressInfo) {
		this.totalBytes = totalBytes;
		this.totalKB = getLengthKB(totalBytes);
		this.progressInfo = progressInfo;
		progressInfo.startProgress(totalKB);
	}

	/**
	 * @return the length in kilobytes, rounded up
	 */
	public static int getLengthKB(long lengthInBytes) {
		return (int) ((lengthInBytes + 1023) / 1024);
	}

	/**
	 * @param bytesDone bytes transferred so far
	 * @param withMessage also set a message "done KB of total KB"
	 */
	/**
	 * @param bytesDone bytes transferred so far, in a unit that the factor converts to the unit of
	 *            the total
	 */
	public void updateProgress(long bytesDone, double factor, boolean withMessage) {
		updateProgress((long) (bytesDone * factor), withMessage);
	}

	public void updateProgress(long bytesDone, boolean withMessage) {
		int doneKB = getLengthKB(Math.min(bytesDone, totalBytes));
		if (withMessage) {
			progressInfo.setProgress(doneKB, doneKB + " KB of " + totalKB + " KB");
		} else {
			progressInfo.setProgress(doneKB);
		}
	}
}
