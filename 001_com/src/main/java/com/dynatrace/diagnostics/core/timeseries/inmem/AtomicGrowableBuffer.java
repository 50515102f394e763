package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A buffer of fixed capacity that is split into equally sized segments.
 * <p>
 * A segment is only allocated when a value is first written into it, so
 * reads from an unallocated segment return {@code null}. The capacity must
 * be a multiple of the number of segments.
 * </p>
 * <p>
 * All operations use atomic primitives; no locking is involved.
 * </p>
 */
public class AtomicGrowableBuffer<T> implements AtomicRingBuffer<T> {

    private final AtomicReferenceArray<AtomicReferenceArray<T>> segments;
    private final int capacity;

    public AtomicGrowableBuffer(int size, int maxSegments) {
        // A maxSegments of 0 throws ArithmeticException here. Segment length is size /
        // maxSegments, e.g. 100 / 4 = 25.
        Preconditions.checkArgument(size % maxSegments == 0, "The size (%d) must be a multiple of the segments number (%d)", size, maxSegments);

        this.segments = new AtomicReferenceArray<AtomicReferenceArray<T>>(maxSegments);
        this.capacity = size;
    }

    @Override
    public T get(int i) {
        assert i >= 0 && i < capacity : "The given index " + i + " is not allowed";
        final AtomicReferenceArray<T> segment = segmentOf(i);
        // Reading never allocates; an unallocated segment reads as null.
        return segment == null ? null : segment.get(offsetInSegment(i));
    }

    @Override
    public boolean compareAndSet(int i, T expected, T update) {
        assert i >= 0 && i < capacity : "The given index " + i + " is not allowed";
        // Allocates the segment even if the CAS then fails. An expected value of null matches the
        // slots of a freshly created segment.
        return segmentOrCreate(i).compareAndSet(offsetInSegment(i), expected, update);
    }

    @Override
    public void set(int i, T newValue) {
        assert i >= 0 && i < capacity : "The given index " + i + " is not allowed";
        segmentOrCreate(i).set(offsetInSegment(i), newValue);
    }

    @Override
    public int maxSize() {
        return capacity;
    }

    private AtomicReferenceArray<T> segmentOf(int i) {
        return segments.get(segmentIndex(i));
    }

    private AtomicReferenceArray<T> segmentOrCreate(int i) {
        int idx = segmentIndex(i);
        final AtomicReferenceArray<T> segment = segments.get(idx);
        if (segment != null) return segment;

        // another thread may have installed the segment meanwhile, so re-read after the CAS
        segments.compareAndSet(idx, null, new AtomicReferenceArray<T>(capacity / segments.length()));
        return segments.get(idx);
    }

    private int segmentIndex(int i) {
        // Example: capacity 100 with 4 segments gives a segment length of 25, so i = 60 maps to
        // segment 2. For i in [0, capacity) the quotient is already below the segment count, so %
        // capacity leaves it unchanged.
        return (i / (capacity / segments.length())) % capacity;
    }

    private int offsetInSegment(int i) {
        // Example: with a segment length of 25, i = 60 gives offset 10.
        return i % (capacity / segments.length());
    }

}
