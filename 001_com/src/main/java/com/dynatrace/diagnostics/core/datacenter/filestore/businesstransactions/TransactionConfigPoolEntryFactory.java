/*
 * Supplies the codec for transaction configuration pool files through one shared instance. Major
 * version 1 selects TransactionConfigFileEntry1 for the given minor version, and any other major
 * version raises UnsupportedVersionException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TransactionConfigPoolEntryFactory extends PoolFileEntryFactory<TransactionConfigInstance, Long> {

	private static final TransactionConfigPoolEntryFactory instance = new TransactionConfigPoolEntryFactory();

	public static TransactionConfigPoolEntryFactory getInstance() {
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}
	

	@Override
	public PoolFileEntryInterface<TransactionConfigInstance, Long> getFileEntryFor(
			int majorVersion, int minorVersion)
			throws UnsupportedVersionException {

		switch (majorVersion) {
		case 1:
			// The entry's constructor rejects minor versions outside 0 to 3.
			return TransactionConfigFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion
					+ " minor: " + minorVersion);
		}
	}

	
	@Override
	public String defaultFileName() {
		// TransactionConfigFileEntry1.defaultFileName delegates here, so this is the single source
		// of the file name.
		return "transactionconfig" + super.fileSuffix();
	}
}
