package com.dynatrace.diagnostics.core.timeseries.inmem;

import javax.annotation.Nullable;

/**
 * An index-addressed buffer holding values of type T with atomic access.
 * <p/>
 * The buffer does not wrap indices around; callers are responsible for
 * mapping their positions into the range {@code [0, maxSize())}.
 */
public interface AtomicRingBuffer<T> {

    /**
     * Return the value stored at the given index or {@code null}
     * if no value is stored there.
     *
     * @param i The index
     * @return The value or <code>null</code>
     */
    @Nullable
    T get(int i);

    /**
     * Atomically sets the value at the given index to the given update
     * only if the current value is the expected one. Otherwise, this
     * operation does nothing and returns false.
     *
     * @param i        The index
     * @param expected The expected current value
     * @param update   The value to set if current value is the expected value
     * @return <code>true</code> if successful. False return indicates that
     *         the actual value was not equal to the expected value.
     */
    boolean compareAndSet(int i, T expected, T update);

    /**
     * Stores the given value at the specified index.
     *
     * @param i        The index
     * @param newValue The new value for that index
     */
    void set(int i, T newValue);

    /**
     * Returns the maximum number of values that can be stored in this buffer.
     *
     * @return The buffer max size
     */
    int maxSize();


}
