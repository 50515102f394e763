package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;

import java.io.File;
import java.util.Set;

/**
 * Holds the stored session accessor and derives every dump directory from that accessor's
 * directory.
 */
public abstract class AbstractResourceDumpAccessor implements ResourceDumpAccessInterface {

	private final StoredSessionAccessor storedSessionManager;

	protected AbstractResourceDumpAccessor(StoredSessionAccessor storedSessionManager) {
		this.storedSessionManager = storedSessionManager;
	}
	
	@Override
	public StoredSessionAccessor getStoredSessionManager() {
		return storedSessionManager;
	}
	
	@Override
	public File getResourceDumpBaseDirectory() {
		return storedSessionManager.getDirectory();
	}
	
	@Override
	public File getResourceDumpSystemDirectory(String sysprofile) {
		// The system directory is the profile name directly under the base directory.
		return new File(getResourceDumpBaseDirectory(), sysprofile);
	}
	
	@Override
	public File getResourceDumpDirectory(DumpMainIdRecord record) {
		// Dump directories sit directly under the base directory, keyed by dump id and not under
		// the system directory.
		return new File(getResourceDumpBaseDirectory(), record.getDumpId());
	}

	/**
	 * Find the version of the Dump.
	 * @param records Records from the raw version of the dump.
	 * @return Version as string, or null if no version record exists
	 */
	public static String getVersion(Set<String> records) {
		// If several records start with the prefix, the set's iteration order decides which one
		// wins.
		for(String record : records) {
			if(record.startsWith("Version:")) {
				// For example "Version:5.0" yields "5.0"; only the prefix is stripped.
				return record.substring("Version:".length());
			}
		}
		
		// An empty set also ends here.
		return null;
	}
}
