/*
 * Checks that the process CPU time read through the platform bean is above zero.
 */
package com.dynatrace.diagnostics.util.modern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MultiOperatingSystemMXBeanTest {

	@Test
	void platformBeanMetricsAreRead() {
		assertTrue(MultiOperatingSystemMXBean.getInstance().getProcessCpuTime() > 0);
	}
}
