/*
 * Supplies the single shared factory for the sampling pool file, named "sampling" plus the base
 * class's suffix, and builds SamplingPoolEntry1 for major version 1, the only major version it
 * accepts.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.util.List;

/**
 * The pool file of the sampled stack slices of a session: one entry per list of slices.
 */
public class SamplingPoolEntryFactory extends PoolFileEntryFactory<List<ResolvedSlice>, Long> {

	/**
	 * One shared instance; the private constructor keeps others from being made.
	 */
	private static final SamplingPoolEntryFactory INSTANCE = new SamplingPoolEntryFactory();

	private SamplingPoolEntryFactory() {
	}

	public static SamplingPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public int getDefaultMajorVersion() {
		return SamplingPoolEntry1.MAJOR_VERSION;
	}

	@Override
	public String defaultFileName() {
		return "sampling" + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<List<ResolvedSlice>, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Any other major version throws UnsupportedVersionException; the minor version is checked
		// by SamplingPoolEntry1 itself.
		if (majorVersion != SamplingPoolEntry1.MAJOR_VERSION) {
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
		return new SamplingPoolEntry1(minorVersion);
	}
}
