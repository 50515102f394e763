/*
 * Picks the reader/writer for stored client location records by format version and names their
 * file. One shared instance is handed out by getInstance. getFileEntryFor accepts only major
 * version 1 and passes the minor version on to ClientLocationPoolFileEntry1, which decides which
 * minor layouts it can read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class ClientLocationEntryFactory extends PoolFileEntryFactory<ClientLocationInterface, Integer> {

	private static final ClientLocationEntryFactory instance = new ClientLocationEntryFactory();

	public static ClientLocationEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<ClientLocationInterface, Integer> getFileEntryFor(int major, int minor)
			throws UnsupportedVersionException {
		// Any major other than 1 falls out of the switch to the exception below, which reports
		// both numbers.
		switch (major) {
		case 1:
			return ClientLocationPoolFileEntry1.forMinorVersion(minor);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
	}

	@Override
	public String defaultFileName() {
		return "locations" + fileSuffix();
	}
}
