/*
 * Provides the shared factory for the involved-tiers pool file. It names that file and returns the
 * entry that reads and writes it for a given version. Only major version 1 is accepted, and the
 * minor version is handed on unchanged.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class InvolvedTiersPoolEntryFactory extends PoolFileEntryFactory<InvolvedTiers, Long> {


	/**
	 * One shared instance serves all callers through instance(); it holds no state of its own.
	 */
	private static final InvolvedTiersPoolEntryFactory sharedInstance = new InvolvedTiersPoolEntryFactory();

	public static InvolvedTiersPoolEntryFactory instance(){
		return sharedInstance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}


	@Override
	public String defaultFileName() {
		// The base name is joined with the suffix from fileSuffix().
		return "involvedtiers" + fileSuffix();
	}


	@Override
	public PoolFileEntryInterface<InvolvedTiers, Long> getFileEntryFor(
			int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Only major version 1 is supported. The minor version is
		// passed on so the entry can choose how to read.
		if (majorVersion != 1) {
			// For example, version 2.0 fails here with the message "Unsupported major version
			// 2.0".
			throw new UnsupportedVersionException("Unsupported major version " + majorVersion + "." + minorVersion);
		}
		return new InvolvedTiersPoolFileEntry1(minorVersion);
	}

}
