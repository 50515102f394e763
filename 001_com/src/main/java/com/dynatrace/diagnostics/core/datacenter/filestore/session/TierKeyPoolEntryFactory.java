/*
 * Singleton factory for the tier key pool. It names the pool file "tiers" plus the inherited
 * suffix and creates a TierKeyPoolFileEntry for a requested version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TierKeyPoolEntryFactory extends PoolFileEntryFactory<TierKey, Integer> {

	private static final TierKeyPoolEntryFactory INSTANCE = new TierKeyPoolEntryFactory();

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		return "tiers" + fileSuffix();
	}

	/**
	 * The major version is ignored; the minor version goes to the entry, whose constructor
	 * declares UnsupportedVersionException.
	 */
	@Override
	public PoolFileEntryInterface<TierKey, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		return new TierKeyPoolFileEntry(minorVersion);
	}

	public static PoolFileEntryFactory<TierKey, Integer> instance() {
		return INSTANCE;
	}

}
