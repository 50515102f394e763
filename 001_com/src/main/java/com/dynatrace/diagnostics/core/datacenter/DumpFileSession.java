package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.BaseSessionFileReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileSessionReaderProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of dump sessions on the file system
 */
public class DumpFileSession extends AbstractFileSession<DumpSessionInfo> {

	/**
	 * Handling of actual dump file access
	 */
	private ResourceDumpIOFactoryInterface dumpIOFactory;
	
	
	/**
	 * Constructor
	 * 
	 * @param sessionInfo the session meta data information
	 * @param sessionCloseTimeout the close timeout of this session
	 * @param dumpIOFactory the code to handle access to the actual file on disk
	 */
	public DumpFileSession(DumpSessionInfo sessionInfo, int sessionCloseTimeout, ResourceDumpIOFactoryInterface dumpIOFactory) {
		super(sessionInfo, sessionCloseTimeout);
		this.dumpIOFactory = dumpIOFactory;
	}

	@Override
	public boolean close(final boolean ignoreMissingH2) throws IOException {
		// Only a session closed for good and backed by a memory-dump factory does any work here.
		// Every other case is a no-op that still reports success.
		if(isClosedForever() && dumpIOFactory instanceof MemoryDumpIOFactoryInterface) {

			// this session is going to be removed... we can close the reader if it is for the same session!
			MemoryDumpIOFactoryInterface memDumpIOFactory = (MemoryDumpIOFactoryInterface)dumpIOFactory;
			
			MemoryDumpReaderInterface m = memDumpIOFactory.getCurrentlyCachedReader();
			// The factory caches a single reader that may belong to another session. It is
			// force-closed only when its directory matches this session's, so another session's
			// reader stays open.
			if(m != null && m.getDirectory().equals(getSessionMetaData().getDirectory())) {
				memDumpIOFactory.forceCachedReaderClose();
			}
			
		}
		// Always true, whether or not a reader was closed.
		return true;
	}
	
	@Override
	public BaseSessionFileReaderInterface<DumpSessionInfo> createSessionFileReader(final SessionReadingStats sessionStats, final FileSessionReaderProvider sessionFileReaderProvider) throws IOException {
		// The provider is not consulted. The overload below always throws
		// UnsupportedOperationException.
		return createSessionFileReader(sessionStats);
	}
	
	@Override
	public BaseSessionFileReaderInterface<DumpSessionInfo> createSessionFileReader(SessionReadingStats stats) throws IOException {
		throw new UnsupportedOperationException("creating a SessionFileReader is not supported for dump-sessions");
	}
	
	@Override
	public void exportInternal(ProgressInfoInterface progressInfo, DefaultExecPathSelector rootExecPathSelector, File targetFile) throws IOException {
		// Export copies the whole session directory to targetFile.
		FileTools.copyDirectory(getSessionMetaData().getDirectory(), targetFile, null, progressInfo);
	}

	@Override
	public long getStoredSessionSize() {
		// Taken from the session metadata, not measured on disk.
		return getSessionMetaData().getSize();
	}
}
