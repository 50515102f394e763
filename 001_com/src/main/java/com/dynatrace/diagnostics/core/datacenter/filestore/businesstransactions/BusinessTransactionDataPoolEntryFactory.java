/*
 * Picks the codec that reads and writes lists of business transaction data in a pool file, keyed
 * by Long offsets, through one shared factory instance. Only major version 1 is handled, and its
 * minor version is passed on to the entry class; any other major version raises
 * UnsupportedVersionException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.util.List;

public class BusinessTransactionDataPoolEntryFactory extends
		PoolFileEntryFactory<List<BusinessTransactionData>, Long> {

	private static final BusinessTransactionDataPoolEntryFactory instance = new BusinessTransactionDataPoolEntryFactory();

	public static BusinessTransactionDataPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<List<BusinessTransactionData>, Long> getFileEntryFor(
			int majorVersion, int minorVersion)
			throws UnsupportedVersionException {

		switch (majorVersion) {
		case 1:
			// Minor version checking is left to the entry class's forMinorVersion.
			return BusinessTransactionDataFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException(
					"Can't handle Version. Major:" + majorVersion
							+ " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		// The name is a fixed prefix joined to the suffix the base factory supplies.
		return "businesstransactiondata" + super.fileSuffix();
	}
}
