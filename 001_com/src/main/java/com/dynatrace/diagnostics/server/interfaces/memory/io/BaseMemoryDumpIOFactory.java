/*
 * Hands out memory dump readers, updaters and writers for snapshot directories and keeps one
 * soft-referenced reader cached with a use count. Each reader and updater path first reads the
 * main record and rejects snapshots written before version 3.1 with UnsupportedOperationException,
 * which passes through the IOException handlers. openReader reuses the cached reader for the same
 * directory, returns an uncached reader while another snapshot's reader is still in use, and
 * otherwise replaces the cache; close undoes one use. Updaters receive the cached reader when it
 * belongs to their directory.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseMemoryDumpIOFactory implements
		MemoryDumpIOFactoryInterface {

	private static final Logger logger = Logger
			.getLogger(BaseMemoryDumpIOFactory.class.getName());

	/**
	 * Main record reader shared by openReader calls; openReader's synchronization keeps those
	 * calls one at a time.
	 */
	private MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
	/**
	 * Held through a soft reference, so the garbage collector may drop the cached reader under
	 * memory pressure; lookups then see null and a fresh reader is created.
	 */
	private SoftReference<MemoryDumpReaderInterface> cachedReader = null;
	/**
	 * Number of open uses of the cached reader: set to 1 when a new one is cached, raised on reuse
	 * and lowered by close.
	 */
	private int useCount = 0;
	/**
	 * Incidents keyed by stored incident ID, put, read and removed by the three methods below; a
	 * missing ID yields null.
	 */
	private Map<Integer, IncidentRecord> nonUpdatedResourceExhaustedIncidents = new HashMap<Integer, IncidentRecord>();

	@Override
	public void removeNonUpdatedResourceExhaustedIncident(int storedIncidentID) {
		nonUpdatedResourceExhaustedIncidents.remove(storedIncidentID);
	}
	
	@Override
	public IncidentRecord getNonUpdatedResourceExhaustedIncident(
			int storedIncidentID) {
		return nonUpdatedResourceExhaustedIncidents.get(storedIncidentID);
	}

	@Override
	public void setNonUpdatedResourceExhaustedIncident(int storedIncidentID,
			IncidentRecord incident) {
		nonUpdatedResourceExhaustedIncidents.put(storedIncidentID, incident);
	}

	/**
	 * Returns a MemoryDumpReader, that must be closed by calling
	 * close(MemoryDumpReaderInterface reader)
	 */
	@Override
	public MemoryDumpReaderInterface getReader(File directory,
			boolean updater, boolean restoreDominatorTree,
			boolean restoreParentReferences, MemoryDumpWriterInput writerInput)
			throws NoReaderAvailableException {
		// Arguments shift by one position: updater fills openReader's restoreDominatorTree slot,
		// restoreDominatorTree fills prepareDominatorTree, and the cache flag is false.
		return openReader(directory, false, updater, restoreDominatorTree,
				restoreParentReferences, writerInput,
				getDefaultDecloakerFactory());
	}

	/**
	 * Returns a ref-counted reader using the default decloaker factory.
	 */
	@Override
	public MemoryDumpReaderInterface getReader(File directory, boolean reuseCache)
			throws NoReaderAvailableException {
		return getReader(directory, reuseCache, getDefaultDecloakerFactory());
	}

	static DecloakFactory getDefaultDecloakerFactory() {
		Activator activator = Activator.getDefault();
		// Without a running Activator the factory is null, and readers get a null decloaker
		// factory.
		if (activator != null)
			return activator.getDecloakerFactory();
		return null;
	}

	@Override
	public MemoryDumpReaderInterface getReader(File directory,
			boolean reuseCache, DecloakFactory decloakerFactory)
			throws NoReaderAvailableException {

		// Writer input comes from getWriterInputParams(false); the reuseCache value is passed on
		// to openReader.
		return openReader(directory,
				reuseCache,
				true,
				true,
				false, // restore and prepare, but
												// not parent references for
												// dominantTree analysis
				getWriterInputParams(false), decloakerFactory);
	}

	/**
	 * Synchronized so the cache, the use count and the shared main record reader change together.
	 * Example: a reader is cached for A with useCount 2; a request for B gets an uncached reader
	 * built with all three restore flags false, and A's reader stays cached. With useCount 0, the
	 * request closes A's reader and caches a new one for B with useCount 1.
	 */
	private synchronized MemoryDumpReaderInterface openReader(File directory,
			boolean reuseCache, boolean restoreDominatorTree,
			boolean prepareDominatorTree, boolean restoreParentReferences,
			MemoryDumpWriterInput writerInput, DecloakFactory decloakerFactory)
			throws NoReaderAvailableException {
		try {
			mdmrr.readMainRecord(directory);
			if (mdmrr.getWriteVersion().isVersionLess(
					Version.version_3_1_0_release))
				throw new UnsupportedOperationException(
						"Memory Snapshots created with dynaTrace prior 3.1 are not supported");

			// check if we have a cachedReader
			MemoryDumpReaderInterface cachedReader = (this.cachedReader != null ? this.cachedReader
					.get() : null);

			if (cachedReader != null) {

				// we have a cached Reader
				if (cachedReader.getDirectory().equals(directory)) {

					// cached Reader is for same Snapshot, re-use it
					useCount++;
					logger.fine("re-using existing MemoryDump Reader for "
							+ directory.getName() + ", useCount="
							+ useCount);
					return cachedReader;
				}

				// cached reader is for other snapshot, close it if we can
				if (useCount > 0) {
					logger.info("requested reader for "
							+ directory.getName() + " and a reader for "
							+ cachedReader.getDirectory().getName()
							+ " is still in use, returning reader without cache");
					MemoryDumpReaderInterface reader = new MemoryDumpReader31(
							directory, writerInput, false, false, false,
							decloakerFactory);
					return reader;
				}
				// Reached only when the use count is 0 or below.
				logger.fine("closing cached reader since creating a new cached reader");
				cachedReader.close();
				cachedReader = null;
			}
			// here we have a closed cachedReader (or none at all)

			// create a new cached one
			MemoryDumpReaderInterface reader = new MemoryDumpReader31(directory,
					writerInput, restoreDominatorTree, prepareDominatorTree,
					restoreParentReferences, decloakerFactory);

			this.cachedReader = new SoftReference<MemoryDumpReaderInterface>(
					reader);
			this.useCount = 1;
			return reader;

		} catch (IOException e) {
			logger.log(Level.SEVERE,
					"exception while getting MemoryDump Reader:", e);
			throw new NoReaderAvailableException(e);
		}
	}

	@Override
	public MemoryDumpReaderInterface getCurrentlyCachedReader() {
		// Not synchronized; returns null when nothing was cached or the soft reference was
		// cleared.
		return (this.cachedReader != null ? this.cachedReader.get() : null);
	}

	@Override
	public synchronized void forceCachedReaderClose() {
		// Closes the cached reader regardless of its use count and drops it from the cache.
		MemoryDumpReaderInterface mdri = getCurrentlyCachedReader();
		if (mdri != null) {
			mdri.close();
			mdri = null;
			useCount = 0;
			cachedReader = null;
		}
	}

	@Override
	public MemoryDumpReaderInterface getNonReusedUncachedReader(File directory)
			throws IOException {
		return getNonReusedUncachedReader(directory, false, false, false,
				getWriterInputParams(false));
	}

	@Override
	public MemoryDumpReaderInterface getNonReusedUncachedReader(File directory,
			boolean updater, boolean restoreDominatorTree,
			boolean restoreParentReferences, MemoryDumpWriterInput writerInput)
			throws IOException {

		// Uses its own main record reader, so this method needs no lock and never touches the
		// cache.
		MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
		mdmrr.readMainRecord(directory);
		if (mdmrr.getWriteVersion()
				.isVersionLess(Version.version_3_1_0_release))
			throw new UnsupportedOperationException(
					"Memory Snapshots created with dynaTrace prior 3.1 are not supported");

		// The reader is neither cached nor counted; close treats it as uncached and closes it
		// directly.
		MemoryDumpReaderInterface reader = new MemoryDumpReader31(directory,
				writerInput, updater, restoreDominatorTree,
				restoreParentReferences, getDefaultDecloakerFactory());

		return reader;
	}

	@Override
	public MemoryDumpWriterInterface getInitializedWriter(
			MemoryDumpMainRecord mdmr, StoredSessionManagerInterface ssmi)
			throws IOException {

		MemoryDumpWriter31 writer = null;
		writer = new MemoryDumpWriter31(this, mdmr, ssmi);
		// The writer is registered as a processing session before it is handed out.
		writer.registerProcessingSession();
		return writer;

	}

	/**
	 * Creates an updater for the snapshot, handing over the currently cached
	 * reader if it belongs to the same snapshot.
	 */
	@Override
	public MemoryDumpUpdaterInterface getUpdater(File directory,
			boolean restoreDominatorTree, boolean prepareDominatorTree,
			boolean restoreParentReferences) throws NoReaderAvailableException {

		try {

			MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
			mdmrr.readMainRecord(directory);
			if (mdmrr.getWriteVersion().isVersionLess(
					Version.version_3_1_0_release))
				throw new UnsupportedOperationException(
						"Memory Snapshots created with dynaTrace prior 3.1 are not supported");

			// get all available cached readers to the current snapshot and
			// ignore others
			List<MemoryDumpReaderInterface> cachedReader = new ArrayList<MemoryDumpReaderInterface>();
			// At most one reader is handed over, and only when it was cached for the same
			// directory.
			MemoryDumpReaderInterface mdri = this.getCurrentlyCachedReader();
			if (mdri != null && mdri.getDirectory().equals(directory)) {
				cachedReader.add(mdri);
			}

			// Writer input is computed without overhead, unlike the overload below, which takes it
			// from the caller.
			MemoryDumpUpdaterInterface mdui = new MemoryDumpUpdater31(
					directory, getWriterInputParams(false),
					restoreDominatorTree, prepareDominatorTree,
					restoreParentReferences, cachedReader);

			return mdui;

		} catch (IOException e) {
			logger.log(Level.SEVERE,
					"exception while getting MemoryDump Updater:", e);
			throw new NoReaderAvailableException(e);
		}
	}

	/**
	 * Creates an updater for the snapshot, handing over the currently cached
	 * reader if it belongs to the same snapshot. May also return <code>NULL</code>.
	 */
	@Override
	public MemoryDumpUpdaterInterface getUpdater(File directory,
			boolean restoreDominatorTree, boolean prepareDominatorTree,
			boolean restoreParentReferences, MemoryDumpWriterInput writerInput) {

		try {

			MemoryDumpMainRecordReader mdmrr = new MemoryDumpMainRecordReader();
			mdmrr.readMainRecord(directory);
			if (mdmrr.getWriteVersion().isVersionLess(
					Version.version_3_1_0_release))
				throw new UnsupportedOperationException(
						"Memory Snapshots created with dynaTrace prior 3.1 are not supported");

			// get all available cached readers to the current snapshot and ignore others
			List<MemoryDumpReaderInterface> cachedReader = new ArrayList<MemoryDumpReaderInterface>();
			MemoryDumpReaderInterface mdri = this.getCurrentlyCachedReader();
			if (mdri != null && mdri.getDirectory().equals(directory)) {
				cachedReader.add(mdri);
			}

			MemoryDumpUpdaterInterface mdui = new MemoryDumpUpdater31(
					directory, writerInput, restoreDominatorTree,
					prepareDominatorTree, restoreParentReferences,
					cachedReader);

			return mdui;

		} catch (IOException e) {
			logger.log(Level.SEVERE,
					"exception while getting MemoryDump Updater:", e);
		}
		return null;
	}

	@Override
	public synchronized void close(MemoryDumpReaderInterface mdri) {
		if (mdri == null)
			return;
		// Identity comparison: only the exact cached instance counts down the use count.
		if (cachedReader != null && mdri == cachedReader.get()) {
			useCount--;
			// At zero the reader's files are closed but the soft reference is kept, so a later
			// openReader for the same directory returns this same instance and raises the count to
			// 1.
			if (useCount <= 0) {
				logger.fine("closing files of cached MemoryDump Reader: "
						+ mdri.getDirectory().getName() + ", keeping cache");
				mdri.close();
			} else {
				logger.fine("not closing cached MemoryDump Reader for: "
						+ mdri.getDirectory().getName() + ", useCount="
						+ useCount);
			}

		} else {
			if (mdri instanceof MemoryDumpUpdaterInterface) {
				logger.fine("closing updater: "
						+ mdri.getDirectory().getName());
			} else {
				logger.fine("closing uncached reader: "
						+ mdri.getDirectory().getName());
			}
			// Updaters and uncached readers are closed at once; the branch above only changes the
			// log message.
			mdri.close();
		}
	}

	@Override
	public void close(MemoryDumpWriterInterface mdwi) {
		// A failing close is logged as a warning and not rethrown.
		try {
			if (mdwi != null)
				mdwi.close();
		} catch (IOException e) {
			logger.warning("error closing dumpWriter:" + e.getMessage());
		}
	}

	@Override
	public void close(ResourceDumpReaderInterface rdri) {
		// Throws ClassCastException for a reader that is not a memory dump reader.
		this.close((MemoryDumpReaderInterface) rdri);
	}

	@Override
	public MemoryDumpMainRecordReader createResourceDumpMainReader() {
		return new MemoryDumpMainRecordReader();
	}

	@Override
	public DumpMainRecordWriter createResourceDumpMainWriter() {
		return new MemoryDumpMainRecordWriter();
	}

	@Override
	public long getOptimumNeededBytesForOptimization(
			MemoryDumpMainRecord mainRecord) {
		// Both memory estimates are delegated to MemoryDumpWriter31 for the given main record.
		return MemoryDumpWriter31.getOptimumNeededMemory(mainRecord);
	}

	@Override
	public long getMinimumNeededBytesForOptimization(
			MemoryDumpMainRecord mainRecord) {
		return MemoryDumpWriter31.getMinimumNeededMemory(mainRecord);
	}
	
	@Override
	public boolean isInProcessPostProcessingAllowed() {
		return true;
	}

	@Override
	public boolean isOOPPostProcessingAllowed() {
		return true;
	}
	
	/**
	 * Determine solely necessary information regarding optimization work on snapshots
	 */
	@Override
	public abstract MemoryDumpWriterInput getWriterInputParams(boolean useOverhead); 

}
