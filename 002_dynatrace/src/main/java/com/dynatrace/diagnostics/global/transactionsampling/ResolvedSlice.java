package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/**
 * A {@link Slice} whose method ids are resolved to {@link MethodRecord}s. The stack holds only the
 * frames that differ from the previous slice; they start at {@link #previousSliceDiff}.
 */
public final class ResolvedSlice {
	public final byte threadState;
	public final long tickCount;
	public final short previousSliceDiff;
	public final MethodRecord[] stack;
	/** Positions in {@link #stack} of instrumented methods; null when none is. */
	private final OpenBitSet instrumented;

	public ResolvedSlice(byte threadState, long tickCount, short previousSliceDiff, MethodRecord[] stack, OpenBitSet instrumented) {
		this.threadState = threadState;
		this.tickCount = tickCount;
		this.previousSliceDiff = previousSliceDiff;
		this.stack = stack;
		this.instrumented = instrumented;
	}

	public short getStackElementCount() {
		return (short) ((stack != null) ? stack.length : 0);
	}

	public boolean isInstrumented(int index) {
		return instrumented != null && instrumented.get(index);
	}

	public long getTickCount() {
		return tickCount;
	}
}
