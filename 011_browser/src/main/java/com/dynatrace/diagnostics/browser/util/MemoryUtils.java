package com.dynatrace.diagnostics.browser.util;

import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * Heap usage of this JVM.
 */
public class MemoryUtils {

	private final MemoryMXBean memoryBean;

	public MemoryUtils(MemoryMXBean memoryBean) {
		this.memoryBean = memoryBean;
	}

	/**
	 * @return used heap as a fraction of the maximum heap (of the committed heap when no maximum is set)
	 */
	public double getHeapUsage() {
		MemoryUsage heap = memoryBean.getHeapMemoryUsage();
		long max = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
		return (double) heap.getUsed() / max;
	}
}
