/*
 * Holds one sample: a thread state, a tick count, an offset from the previous slice, and a stack
 * of ints.
 */
package com.dynatrace.diagnostics.global.transactionsampling;

public final class Slice {
    public final byte threadState;
    public final long tickCount;
    public final short previousSliceDiff;
    public final int[] stack;

    public Slice(byte threadState, long tickCount, short previousSliceDiff, int[] stack) {
        this.threadState = threadState;
        this.tickCount = tickCount;
        this.previousSliceDiff = previousSliceDiff;
        this.stack = stack;
    }


    public short getStackElementCount() {
        return (short) ((stack != null) ? stack.length : 0);
    }
    
    /**
     * Returns 40 without a stack, otherwise 60 plus 4 per element; for example, a 3-element stack
     * gives 55 + 12 + 5 = 72.
     */
    public int physicalSize() {
    	if (stack == null) {
    		return 40;
    	}

    	// fixed part plus four per stack element
    	return 55 + stack.length * 4 + 5;
    }

	public long getTickCount() {
		return tickCount;
	}
}
