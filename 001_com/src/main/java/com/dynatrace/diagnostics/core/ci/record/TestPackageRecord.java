/*
 * Aggregated test record for one package, whose package name is the name given to the base
 * constructor.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;

public class TestPackageRecord extends BaseAggregatedTestRecord {

	public TestPackageRecord(String packageName, TestCategory category,
			String platform) {
		super(packageName, category, platform);
	}
	
	@Override
	public String getPackageName() {
		return this.name;
	}

}
