/*
 * Discards every record it receives, so its top-X result is always an empty list and its size
 * always zero.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import java.util.Collection;
import java.util.Collections;

public class NoopTopXCollector implements TopXCollector<TopXRecord> {

	@Override
	public void collect(TopXRecord dataPoint) {
	}

	@Override
	public void collectAll(Collection<TopXRecord> dataPoints) {
	}

	@Override
	public Collection<TopXRecord> getTopX() {
		return Collections.emptyList();
	}

	@Override
	public int size() {
		return 0;
	}
}
