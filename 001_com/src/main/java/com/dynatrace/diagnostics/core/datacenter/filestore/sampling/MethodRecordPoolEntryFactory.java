/*
 * Singleton factory that turns a stored major/minor version pair into the method-record entry that
 * can read it. Only major version 1 is known; its minor version is handed to
 * MethodRecordPoolEntry1, which chooses the byte layout.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class MethodRecordPoolEntryFactory extends PoolFileEntryFactory<MethodRecord, Integer> {

	private static final MethodRecordPoolEntryFactory INSTANCE = new MethodRecordPoolEntryFactory();

	private MethodRecordPoolEntryFactory() {
	}

	public static MethodRecordPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public PoolFileEntryInterface<MethodRecord, Integer> getFileEntryFor(final int major_version, final int minor_version)
			throws UnsupportedVersionException {
		switch (major_version) {
		case MethodRecordPoolEntry1.MAJOR_VERSION:
			return MethodRecordPoolEntry1.newInstance(minor_version);
		}
		// Reached by every major version other than 1; the message carries both numbers.
		throw new UnsupportedVersionException("Can't handle Version. Major:" + major_version + " minor: " + minor_version);
	}

	public int getDefaultMajorVersion() {
		return MethodRecordPoolEntry1.MAJOR_VERSION;
	}

	@Override
	public String defaultFileName() {
		// Builds the same name as MethodRecordPoolEntry1.defaultFileName, and the reader managers
		// open pool files under this factory name.
		return "methodRecords" + fileSuffix();
	}

}
