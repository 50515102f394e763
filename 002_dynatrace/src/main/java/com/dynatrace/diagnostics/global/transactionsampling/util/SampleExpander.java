package com.dynatrace.diagnostics.global.transactionsampling.util;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.util.List;

public class SampleExpander {

    public static SampleSequence expandSlices(List<ResolvedSlice> slices, AgentRecord ar) {
        // No resolver and 20 expected instrumented methods.
        return expandSlices(slices, ar, null, 20);
    }

    public static SampleSequence expandSlices(List<ResolvedSlice> slices, AgentRecord ar, ApiResolver ps, int expectedInstrumentedMethods) {
        // Null or empty input yields the shared empty sequence instead of a new one.
        if (slices == null || slices.isEmpty() || ar == null)
            return SampleSequence.EMPTY_SAMPLE_SEQUENCE;

        return new SampleSequence(slices, ps, ar, expectedInstrumentedMethods);
    }

    /**
     * finds the position of the first element in A and B which differs
     * if the returned position equals A and B len, then they're the same
     *
     * @param a first stack
     * @param b second stack
     * @return index of the first differing element
     */
    public static int findDiff(MethodRecord[] a, MethodRecord[] b) {
        // Compares by identity. For example, [X, Y, Z] against [X, Y, W] gives 2, and [X, Y]
        // against [X, Y, Z] gives 2, the shorter length.
        int i = 0;
        while (i < Math.min(b.length, a.length))
            if (a[i] != b[i])
                return i;
            else
                i++;
        return i;
    }

    /**
     * The new sample is the first previousSliceDiff frames of the old sample followed by the
     * slice's own frames. For example, diff 3 and count 2 give old[0..2] plus stack[0..1] at
     * positions 3 and 4.
     */
    public static Sample expand(ResolvedSlice current, Sample oldSample, MethodTable.MatchableResolver m,
            double weight) {
        try {
            final short count = current.getStackElementCount();
            final int maxSize = oldSample != null ? oldSample.getMethods().length : Integer.MAX_VALUE;
            final int sliceSize = Math.min(current.previousSliceDiff, maxSize);
            final int newSliceLength = count + sliceSize;

            // time for stitching the new sample sequence!
            final MethodRecord[] newLine = new MethodRecord[newSliceLength];
            final OpenBitSet instrumented = new OpenBitSet(newSliceLength);

            if (oldSample != null) {
                // step 1: take over everything that hasn't changed from previous sample
                System.arraycopy(oldSample.getMethods(), 0, newLine, 0, sliceSize);
                // copy instrumented from old sample
                for (int i=0; i<sliceSize; i++) {
                    if (oldSample.isInstrumented(i)) {
                        instrumented.set(i);
                    }
                }
            }

            // step 2: add all elements appearing new in the line
            for (int i = 0; i < count; i++) {
                // Positions use previousSliceDiff, not the clamped sliceSize. If the diff exceeds
                // the old sample's length, pos runs past newLine and the exception is rethrown
                // below.
                final int pos = i + current.previousSliceDiff;
                newLine[pos] = current.stack[i];
                // if this method is instrumented then also propagate this downwards (from older stack to new stack)
                // do not use values from old sample; not everything from old sample is always instrumented!
                if (current.isInstrumented(i)) {
                    instrumented.set(pos);
                    // also inform resolver that this method is instrumented
                    m.setInstrumented(newLine[pos]);
                }
            }

            int normalizedDiff = current.previousSliceDiff;
            if (oldSample != null) {
                // this is to handle the cases when found suspendTimes were incorrect
                // then we can end up in a situation where the previous sample is actually longer than the current slice
                normalizedDiff = findDiff(newLine, oldSample.getMethods());
            }
            return new Sample(current.threadState, newLine, normalizedDiff, weight, instrumented);
        } catch (Exception e) {  // can happen in case of correlation fails
            int maxSize = oldSample != null ? oldSample.getMethods().length : 0;
            throw new SamplingCorrelationFailedException("failed expansion of sample: previous Length = " + maxSize + ", diff = " + current.previousSliceDiff, e);
        }
    }

}
