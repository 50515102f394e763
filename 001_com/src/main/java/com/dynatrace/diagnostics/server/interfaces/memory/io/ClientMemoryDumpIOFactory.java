/*
 * Supplies writer input sized from the current heap: usable memory is a fraction of the free heap,
 * and the boolean overload ignores its argument and uses 0.8.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class ClientMemoryDumpIOFactory extends BaseMemoryDumpIOFactory {

	private static final MemoryMXBean memoryBean = ManagementFactory
			.getMemoryMXBean();

	private static final long minMemoryThreshold = 50 * 1024 * 1024;

	private static final double memoryFraction = 0.8;

	protected MemoryDumpWriterInput getWriterInputParams(double memoryFraction) {
		if (memoryFraction > 1)
			memoryFraction = 1;
		MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
		long maxMemory = heapUsage.getMax();
		long usedMemory = heapUsage.getUsed();
		long freeHeap = maxMemory - usedMemory;
		MemoryDumpWriterInput writerInput = new MemoryDumpWriterInput();
		// Example: a max of 1024 MiB and 424 MiB used leave 600 MiB free, so 480 MiB are usable.
		// Below 50 MiB free the usable amount is 0, as it also is when getMax reports -1 for an
		// undefined limit.
		long maxUsage = (long) (freeHeap * memoryFraction);
		if (freeHeap < minMemoryThreshold)
			maxUsage = 0;
		writerInput.setUseableMemory(maxUsage);
		writerInput.setMaxMemory(heapUsage.getMax());
		return writerInput;
	}

	@Override
	public MemoryDumpWriterInput getWriterInputParams(boolean dummy) {
		return getWriterInputParams(memoryFraction);
	}
}
