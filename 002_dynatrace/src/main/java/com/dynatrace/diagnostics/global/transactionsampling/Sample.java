package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/**
 * One full call stack of a sampled thread, root first, at a point in time.
 */
public final class Sample {
	private final byte threadState;
	private final MethodRecord[] methods;
	/** The first index at which this stack differs from the sample before it. */
	private final int diffStartIndex;
	private final double timeStamp;
	private final OpenBitSet instrumented;

	public Sample(byte threadState, MethodRecord[] methods, int diffStartIndex, double timeStamp, OpenBitSet instrumented) {
		this.threadState = threadState;
		this.methods = methods;
		this.diffStartIndex = diffStartIndex;
		this.timeStamp = timeStamp;
		this.instrumented = instrumented;
	}

	public byte getThreadState() {
		return threadState;
	}

	public MethodRecord[] getMethods() {
		return methods;
	}

	public int getDiffStartIndex() {
		return diffStartIndex;
	}

	public double getTimeStamp() {
		return timeStamp;
	}

	/** The index of the innermost frame. */
	public int getLeafIdx() {
		return methods.length - 1;
	}

	/** The method of the innermost frame, null for an empty stack. */
	public MethodRecord getLeaf() {
		return methods.length == 0 ? null : methods[getLeafIdx()];
	}

	/*
	 * The thread state codes are those of the thread dumps (see ThreadInfo.getStringState):
	 * 0 and 2 runnable, 3 blocked, 4 waiting, 5 timed waiting.
	 */

	/** Whether the thread was runnable, so it may have used CPU. */
	public boolean possiblyUsedCpu() {
		return threadState == 0 || threadState == 2;
	}

	/** Whether the thread was waiting, with or without a timeout. */
	public boolean isWaiting() {
		return threadState == 4 || threadState == 5;
	}

	/** Whether the thread was blocked on a monitor. */
	public boolean isBlocked() {
		return threadState == 3;
	}

	public boolean isInstrumented(int index) {
		return instrumented != null && instrumented.get(index);
	}
}
