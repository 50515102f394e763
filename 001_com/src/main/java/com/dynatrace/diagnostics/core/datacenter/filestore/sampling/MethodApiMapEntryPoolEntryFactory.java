/*
 * Supplies one shared factory for method API map entries. The private constructor leaves
 * getInstance as the only way to obtain the factory. A stored major version of 1 produces a
 * MethodApiMapEntryPoolEntry1 for the given minor version, and other major versions throw
 * UnsupportedVersionException. The default file name uses the "methodApiMapEntries" prefix plus
 * the base-class suffix.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * {@link PoolFileEntryFactory} for {@link MethodApiMapEntry} entries.
 */
public class MethodApiMapEntryPoolEntryFactory extends PoolFileEntryFactory<MethodApiMapEntry, Integer> {
	private static final MethodApiMapEntryPoolEntryFactory instance = new MethodApiMapEntryPoolEntryFactory();
	
	private MethodApiMapEntryPoolEntryFactory(){
		// Prevent instantiation
	}
	
	/**
	 * Returns an instance of this class
	 * 
	 * @return An instance of this class
	 */
	public static MethodApiMapEntryPoolEntryFactory getInstance() {
		return instance;
	}

	@Override
	public PoolFileEntryInterface<MethodApiMapEntry, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return MethodApiMapEntryPoolEntry1.create(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}
	

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		return "methodApiMapEntries" + fileSuffix();
	}

}
