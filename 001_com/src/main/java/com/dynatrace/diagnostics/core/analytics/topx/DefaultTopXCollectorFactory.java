package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.google.common.base.Preconditions;

public class DefaultTopXCollectorFactory implements TopXCollectorFactory<TopXRecord> {

	private static final DebugFlag unlimitedFlag = DebugFlagUtils
			.getBooleanFlag("com.dynatrace.diagnostics.core.analytics.topx.createUnlimitedTopXCollector", false);
	private final int maxRecords;

	public DefaultTopXCollectorFactory(int maxRecords) {
		Preconditions.checkArgument(maxRecords > 0);
		this.maxRecords = maxRecords;
	}

	@Override
	public TopXCollector<TopXRecord> createTopXCollector() {
		// Checked each time a collector is created. With the flag off, every collector keeps at
		// most maxRecords records.
		if (unlimitedFlag.getValue()) {
			return new UnlimitedTopXCollector();
		}
		return new DefaultTopXCollector(maxRecords);
	}
}
