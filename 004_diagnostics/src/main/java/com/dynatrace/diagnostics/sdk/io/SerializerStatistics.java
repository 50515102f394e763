/*
 * Measures bytes written per tag: before() stores the output's byte counter under the tag, after()
 * removes it and adds the difference to a per-tag counting set, and dump() logs then clears the
 * totals. Calls for one tag must pair up without nesting that same tag, which the assertions check
 * when enabled; all state is static and shared.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.CountingSet;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SerializerStatistics {
	
	private static final Logger logger = LoggerFactory.make();

	private static final Map<String, Long> previousValue = New.HashMap();
	private static final CountingSet<String> writtenBytes = new CountingSet<String>();
	
	public static void before(String tag, DataOutputInterface out) {
		assert !previousValue.containsKey(tag);
		// out must be a DataOutputStreamDataOutput, or the cast throws ClassCastException.
		previousValue.put(tag, ((DataOutputStreamDataOutput)out).getIoStats().getBytesWritten());
	}

	public static void after(String tag, DataOutputInterface out) {
		assert previousValue.containsKey(tag);
		Long previous = previousValue.remove(tag);
		if (previous != null) {
			writtenBytes.add(tag, ((DataOutputStreamDataOutput)out).getIoStats().getBytesWritten() - previous);
		}
	}
	
	public static void dump() {
		List<CountingSet.ValueWithCount<String>> counts = writtenBytes.getSorted();
		if (counts.size() > 0) {
			logger.info("SerializerStatistics: ");
			logger.info(String.format("%9s %8s %8s  Name", "Total", "Calls", "Avg"));
			for (CountingSet.ValueWithCount<String> count : counts) {
				// Columns are total KB, calls in thousands and average bytes per call, all by
				// integer division: a sum of 10240 over 2000 calls prints 10 KB, 2 K, 5 B.
				logger.info(String.format("%6d KB %6d K %6d B  %s",
						count.sum / 1024L,
						count.count / 1000L,
						count.sum / count.count,
						count.value));
			}
			logger.info("");
		}
		writtenBytes.clear();
	}

}
