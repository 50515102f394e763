/*
 * Stores values in one AtomicReferenceArray allocated at full size up front, so each index maps
 * straight to its slot and every read or write is a single atomic array operation.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import java.util.concurrent.atomic.AtomicReferenceArray;

public class AtomicFixedSizeBuffer<T> implements AtomicRingBuffer<T> {

    private final AtomicReferenceArray<T> array;

    public AtomicFixedSizeBuffer(int size) {
        this.array = new AtomicReferenceArray<T>(size);
    }

    @Override
    public T get(int i) {
        // This bounds check only runs with assertions enabled; otherwise the array itself throws
        // IndexOutOfBoundsException for a bad index.
        assert i >= 0 && i < array.length() : "The given index " + i + " is not allowed";
        return array.get(i);
    }

    @Override
    public boolean compareAndSet(int i, T expected, T update) {
        assert i >= 0 && i < array.length() : "The given index " + i + " is not allowed";
        // Compares by reference identity, not equals.
        return array.compareAndSet(i, expected, update);
    }

    @Override
    public void set(int i, T newValue) {
        assert i >= 0 && i < array.length() : "The given index " + i + " is not allowed";
        array.set(i, newValue);
    }

    @Override
    public int maxSize() {
        return array.length();
    }
}
