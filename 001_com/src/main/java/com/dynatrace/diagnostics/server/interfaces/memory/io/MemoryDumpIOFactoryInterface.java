package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpIOFactoryInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * Interface definition for the memory dump IO factory
 */
public interface MemoryDumpIOFactoryInterface extends ResourceDumpIOFactoryInterface {

	/**
	 * Shared by all implementations. A 5-byte pointer is the 4-byte low int plus the 1 high byte
	 * used by the start fields of the records.
	 */
	public static final int NUM_TOPX_RECORDS = 10;
	
	/**
	 * Variable version number denoting that longs for pointers are now 5-bytes.
	 */
	public static final Version version5BytePointers = new Version(3, 5, 0, 2099);
	
	/**
	 * Gets a new {@link MemoryDumpReaderInterface} from the factory
	 */
	public MemoryDumpReaderInterface getReader(File directory, boolean allInProcess)
		throws NoReaderAvailableException;
	
	/**
	 * Gets a new {@link MemoryDumpReaderInterface} from the factory
	 */	
	public MemoryDumpReaderInterface getReader(File directory, boolean allInProcess, DecloakFactory decloakFactory)
		throws NoReaderAvailableException;
	
	/**
	 * Gets a new {@link MemoryDumpReaderInterface} from the factory
	 */
	public MemoryDumpReaderInterface getReader(File directory,
			boolean processInProcess, boolean optimize, boolean enrichRawDump, MemoryDumpWriterInput writerInput)
		throws NoReaderAvailableException;
	
	/**
	 * Gets a new {@link MemoryDumpUpdaterInterface} from the factory
	 */
	public MemoryDumpUpdaterInterface getUpdater(File directory, boolean allInProcess, boolean processRaw, boolean isNonOptimized)
		throws NoReaderAvailableException;
	
	
	/**
	 * Same as the four-flag updater above, but the caller passes writer input parameters. Readers
	 * and writers should be handed back through the close methods below, since implementations may
	 * cache them instead of closing them.
	 */
	public MemoryDumpUpdaterInterface getUpdater(File directory,
			boolean processInProcess, boolean processRaw, boolean processHdxToStdStructure, MemoryDumpWriterInput writerInputParams)
		throws NoReaderAvailableException;
	
	
	/**
	 * Retrieves a reader that must not be reused for retrieval by subsequent calls and is
	 * uncached (always a new instance created upon reader retrieval).
	 */
	public MemoryDumpReaderInterface getNonReusedUncachedReader(File directory) throws IOException;
	
	/**
	 * Retrieves a reader that must not be reused for retrieval by subsequent calls and is
	 * uncached (always a new instance created upon reader retrieval).
	 */
	public MemoryDumpReaderInterface getNonReusedUncachedReader(File directory,
			boolean processInProcess, boolean optimize, boolean immediateOptimization, MemoryDumpWriterInput writerInput) throws IOException;		


	/**
	 *  Closes the reader. Some implementations might choose to cache instead, so
	 *  closing not necessarily means real close operation will take place.
	 */
	public void close(MemoryDumpReaderInterface reader);

	
	/**
	 *  Closes the writer. Some implementations might choose to cache instead, so
	 *  closing not necessarily means real close operation will take place.
	 */
	public void close(MemoryDumpWriterInterface writer);	
	
	/**
	 * Obtains an initialized writer for current content type.
	 * the returned writer will have been initialized with the specified {@code recordingSession}
	 */
	public MemoryDumpWriterInterface getInitializedWriter(MemoryDumpMainRecord mainRecord,
			StoredSessionManagerInterface recordingSession) throws IOException;

	/**
	 * creates a MemoryDumpWriterInput object with the knownledge of the current (default) writer input parameters
	 * @param use7ByteFileOffsets whether 7-byte file offsets are used
	 * @return the writer input parameter object
	 */
	public MemoryDumpWriterInput getWriterInputParams(boolean use7ByteFileOffsets);
	
	/**
	 * Returns the currently cached reader.
	 */
	public MemoryDumpReaderInterface getCurrentlyCachedReader();
	
	/**
	 * forces a close operation on the cached reader
	 */
	public void forceCachedReaderClose();
	
	/**
	 * Gets the optimum number of free bytes needed for the optimization of the specified dump
	 */
	public long getOptimumNeededBytesForOptimization(MemoryDumpMainRecord mainRecord);
	
	/**
	 * Gets the minimum number of free bytes needed for the optimization of the specified dump
	 */
	public long getMinimumNeededBytesForOptimization(MemoryDumpMainRecord mainRecord);
	
	/**
	 * Determines if the OOPPostProcessor should perform an optimization even if no remote profile is present
	 */
	public boolean isOOPPostProcessingAllowed();
	
	/**
	 * Determines if the InProcess post processor should perform an optimization even if no remote profile is present
	 */
	public boolean isInProcessPostProcessingAllowed();
	
	/**
	 * Removes no updated resource exhausted incident from the internal hashset
	 */
	public void removeNonUpdatedResourceExhaustedIncident(int sessionId);

	/**
	 * @return non updated resource exhausted incident that was added to the internal hashset before
	 */
	public IncidentRecord getNonUpdatedResourceExhaustedIncident(int sessionId);
	
	/**
	 * Adds a no-updated resource exhausted incident to a hashset internally for later retrieval from a updater
	 */
	public void setNonUpdatedResourceExhaustedIncident(int sessionId, IncidentRecord incident);
}
