/*
 * Picks the reader/writer for stored connection pool descriptions by format version and names
 * their file. One shared instance comes from getInstance. Only major version 1 is known, and its
 * minor version is handed to ConnectionPoolDataConfigFileEntry1.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.db;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class ConnectionPoolDataPoolEntryFactory extends PoolFileEntryFactory<ConnectionPoolData, Integer> {

	private static final ConnectionPoolDataPoolEntryFactory instance = new ConnectionPoolDataPoolEntryFactory();

	public static ConnectionPoolDataPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<ConnectionPoolData, Integer> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
		switch (major) {
		case 1:
			return ConnectionPoolDataConfigFileEntry1.forMinorVersion(minor);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
	}

	@Override
	public String defaultFileName() {
		// The file name is the fixed stem followed by the suffix supplied by the base factory.
		return "dbconnectionpools" + super.fileSuffix();
	}

}
