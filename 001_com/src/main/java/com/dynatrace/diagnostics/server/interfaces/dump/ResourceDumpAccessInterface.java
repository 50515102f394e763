/*
 * Locates dump storage on disk: a base directory, one directory per system profile and one per
 * dump record, plus the stored-session accessor behind them. AbstractResourceDumpAccessor builds
 * all three directory paths from that accessor's directory.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

import java.io.File;

public interface ResourceDumpAccessInterface extends RequestResponseHandlerAdapter {

	public abstract StoredSessionAccessor getStoredSessionManager();

	public abstract File getResourceDumpBaseDirectory();

	public abstract File getResourceDumpSystemDirectory(String sysprofile);

	public abstract File getResourceDumpDirectory(DumpMainIdRecord record);

}
