/*
 * Judges heap headroom by reading current heap usage from the platform MemoryMXBean on each call
 * and comparing it with two fractions of the maximum heap. Crossing the upper threshold notifies
 * every registered listener and reports a threshold violation. Crossing the lower pre-collection
 * fraction only reports that state, and isMemoryAvailable still counts it as available. A single
 * instance is created lazily, and the start and end monitoring methods do nothing, so checks
 * happen only when a caller asks.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryThresholdListener;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Class for memory management in Client.
 */
public class ClientMemoryManager implements MemoryManagerInterface, MemoryCheckerInterface {

	public static final int PCT90_OF_HEAP_MEMORY = 90;
	public static final int PCT80_OF_HEAP_MEMORY = 80;
	public static final int PCT70_OF_HEAP_MEMORY = 70;

	// fraction of the max heap above which a threshold violation is reported
	private float heapMemoryThreshold = 1f;
	// fraction of the max heap above which a pre-collection violation is reported
	private float preCollectionThreshold = 0.9f;

	/**
	 * singleton instance
	 */
	private static ClientMemoryManager instance;

	private MemoryMXBean memoryBean;
	// analyzer jobs register and unregister from their own threads
	private List<MemoryThresholdListener> listeners = new CopyOnWriteArrayList<MemoryThresholdListener>();

	static public final synchronized ClientMemoryManager getInstance() {
		if (instance == null) {
			instance = new ClientMemoryManager();
		}
		return instance;
	}

	private ClientMemoryManager() {
		memoryBean = ManagementFactory.getMemoryMXBean();
	}

	/**
	 * The pre-collection threshold is always 90% of the new threshold: 80 gives 0.8 and 0.72.
	 */
	public void setHeapMemoryThresholdPct(int heapMemoryThresholdPct) {
		this.heapMemoryThreshold = ((float) heapMemoryThresholdPct) / 100f;
		this.preCollectionThreshold = heapMemoryThreshold * 0.9f;
	}

	public boolean isMemoryAvailable() {
		MemoryHeapState memState = isMemoryAvailableInternal();
		return (memState == MemoryHeapState.Ok || memState == MemoryHeapState.PreCollectionThresholdViolation);
	}

	public MemoryHeapState isMemoryAvailableInternal() {
		MemoryUsage usage = memoryBean.getHeapMemoryUsage();
		// With a 1000 MB max and threshold 0.8, 850 MB used exceeds 800 and reports percents 80
		// and 85; 750 MB used is below 800 but above 720 and yields
		// PreCollectionThresholdViolation.
		if (usage.getUsed() > usage.getMax() * heapMemoryThreshold) {
			int thresholdPercent = (int) (heapMemoryThreshold * 100);
			// The percentages are truncated to whole numbers, so 84.9% is reported as 84.
			int usedPercent = (int) (((float) usage.getUsed() / (float) usage.getMax()) * 100);
			fireThresholdViolation(thresholdPercent, usedPercent);
			return MemoryHeapState.ThresholdViolation;
		}
		if (usage.getUsed() > usage.getMax() * preCollectionThreshold) {
			return MemoryHeapState.PreCollectionThresholdViolation;
		}
		return MemoryHeapState.Ok;
	}

	public MemoryHeapState getMemoryHeapState() {
		return isMemoryAvailableInternal();
	}

	public void endMemoryMonitoring() {
	}

	public void startMemoryMonitoring() {
	}

	/**
	 * Synchronized and compared by identity so one listener object is never added twice.
	 */
	public synchronized void registerThresholdListener(MemoryThresholdListener listener) {
		if (listener != null) {
			for (MemoryThresholdListener l : listeners) {
				if (l == listener) {
					return;
				}
			}
			listeners.add(listener);
		}
	}

	public void unregisterThresholdListener(MemoryThresholdListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public void unregisterAllThresholdListeners() {
		listeners.clear();
	}

	protected void fireThresholdViolation(int threshold, int usedMem) {
		// A listener that registers or unregisters from inside this callback does not change the
		// iteration.
		for (MemoryThresholdListener l : listeners) {
			// Every listener receives ThresholdViolation; an exception thrown by a listener stops
			// the loop and reaches the caller of the memory check.
			l.onMemoryThresholdViolation(threshold, usedMem, MemoryHeapState.ThresholdViolation);
		}
	}
}
