/*
 * ArrayBlockingQueue that records its size before each offer or put into a StatCounter, so
 * getCount reports the largest size recorded since resetCount.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Gathers stats on the queue behind bulked aggregation.
 */
public class BulkedBlockingQueue<E> extends ArrayBlockingQueue<E>
{
    private static final long serialVersionUID = 1L;
    
    private final StatCounter count = new StatCounter();
    
    public BulkedBlockingQueue(int capacity)
    {
        super(capacity);
    }
    
    @Override
    public boolean offer(E e)
    {
        // Recorded before insertion, so the size excludes e and is counted even if the offer
        // fails.
        this.count.add(size());
        return super.offer(e);
    }
    
    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        this.count.add(size());
        return super.offer(e, timeout, unit);
    }
    
    @Override
    public void put(E e) throws InterruptedException
    {
        this.count.add(size());
        super.put(e);
    }
    
    /**
     * Returns the maximum recorded size, not a number of insertions.
     */
    public double getCount()
    {
        return this.count.getMax();
    }
    
    public void resetCount()
    {
        this.count.reset();
    }
}
