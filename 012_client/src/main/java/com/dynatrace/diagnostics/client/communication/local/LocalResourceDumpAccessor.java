/*
 * Resource dump manager for the client side. It passes the IO factory and stored session manager
 * to its superclass, exposes that session manager as the stored session accessor, and places dumps
 * under the client's download directory.
 */
package com.dynatrace.diagnostics.client.communication.local;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;

import java.io.File;

public class LocalResourceDumpAccessor extends AbstractResourceDumpManager {
	
	public LocalResourceDumpAccessor(
			MemoryDumpIOFactoryInterface ioFactory,
			StoredSessionManagerInterface sessionManager) {
		super(ioFactory, sessionManager);
	}

	@Override
	public StoredSessionAccessor getStoredSessionManager() {
		return sessionManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File getResourceDumpBaseDirectory() {
		// The download directory is read from the client config on each call rather than cached
		// here.
		return Client.getClientConfig().getDirectoryDownload();
	}
}
