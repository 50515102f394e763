/*
 * Gives concrete session writers a shared lifecycle. The constructor checks that writing is
 * allowed, registerProcessingSession announces the session to the manager, finishSession stores
 * and persists the final metadata, and close shuts down the subclass and then disposes the pool
 * writers. Subclasses supply the logger, directory, emitters, compression choice and their own
 * close step. The protected factory methods build pool file writers from these and record each one
 * so close can dispose it. Two static helpers combine start and end times, where zero or negative
 * means unset.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.VerifyingPoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.serapi.DiskQuotaExceededException;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.EmptyMap;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for all derived session writers. 
 * 
 * This class provides generic functionality for reading or writing sessions. 
 */
public abstract class BaseSessionFileWriter<T extends StoredSessionMetaData> implements BaseSessionWriterInterface<T> {

	/**
	 * Decides in every factory method whether the verifying pool writer is used; it defaults to on
	 * when assertions are enabled for this class.
	 */
	private static final DebugFlag verifyingPoolFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.sessionstorage.useVerifyingPoolFileWriter", BaseSessionFileWriter.class.desiredAssertionStatus());

	
	/**
	 * Every writer made by the factory methods is added here so close can dispose them all.
	 */
	protected Set<PoolFileWriter<?, ?>> poolWriters = new HashSet<PoolFileWriter<?,?>>();
	/**
	 * Stays null when the session does not sit under this manager's directory. Null switches
	 * metadata updates to the file-based handler and skips the quota check and registration.
	 */
	private StoredSessionManagerInterface sessionManager;
	/**
	 * volatile so a value set by close or registration on one thread is seen by others calling
	 * registerProcessingSession.
	 */
	private volatile boolean processing;
	private boolean closed = false;

	protected abstract Logger getLogger();

	public abstract File getDirectory();

	protected abstract void closeInternal() throws IOException;

	protected abstract FileSessionPrimitiveEmitterInterface getEmitters();

	protected abstract boolean useFileReferenceCompression();

	
	private T metaData;
	
	public BaseSessionFileWriter(StoredSessionManagerInterface sessionManager, T metaData) throws IOException {
		// A manager is required even when the check below decides not to keep it.
		if (sessionManager == null) {
			throw new IllegalArgumentException("No session manager passed!");
		}
		this.metaData = metaData;
		
		//read only use cases provide a different session manager than 
		//the one used for grabbing them 
		if (metaData.getDirectory().getParentFile().getParentFile().equals(sessionManager.getDirectory())) {
			// Reached only when the session directory's grandparent equals the manager's
			// directory. Only then is the manager kept and the quota checked; otherwise the writer
			// works without a manager.
			this.sessionManager = sessionManager;
			checkWritingAllowed();
		}
	}

	@SuppressWarnings("deprecation")
	private void checkWritingAllowed() throws IOException {
		// Without a manager there is nothing to ask, so writing is allowed. Otherwise a refusal is
		// raised as DiskQuotaExceededException carrying the manager's reason.
		if (sessionManager != null && !sessionManager.isWritingAllowed()) {
			throw new DiskQuotaExceededException("Session writing currently not allowed: " + sessionManager.getWritingNotAllowedReason(),
					Messages.SESSION_WRITING_NOT_ALLOWED);
		}
	}

	/**
	 * Subclasses can return false to skip the move to the end of each newly created pool file.
	 */
	protected boolean appendToExistingFiles() {
		return true;
	}

	public void registerProcessingSession() throws IOException {
		// Repeated calls do nothing until close resets the flag. processing is set only after the
		// quota check and registration succeed, so a failed call can be retried.
		if (processing) {
			return; // already started
		}
		checkWritingAllowed();
		if (sessionManager != null) {
			sessionManager.registerProcessingSession(metaData, this);
		}
		processing = true; 
	}	
	
	@Override
	public void finishSession(T sessionMetaData) throws IOException {
		// The new metadata replaces the stored copy before it is written, so getMetaData returns
		// it afterwards. The manager is told the session is finished only after that write
		// succeeds.
		this.metaData = sessionMetaData;
		this.updateSessionMetadata();

		if (sessionManager != null && sessionMetaData != null) {
			sessionManager.finishProcessingSession(sessionMetaData.getSessionReference());
		}
	}

	protected void updateSessionMetadata() throws IOException {
		if (sessionManager != null) {
			// With a manager, the metadata goes through it. A missing session is logged with its
			// alias and unique id and rethrown unchecked.
			try {
				T meta = getMetaData();
				sessionManager.updateSessionMetaData(meta.getSessionReference(), meta);
			} catch (SessionNotFoundException e) {
				getLogger().log(Level.WARNING, "Unable to find session " + metaData.getSessionReference().getAlias() + " (" + metaData.getSessionReference().getUniqueSessionId() + ")", e);
				throw new RuntimeException(e);
			}
		} else {
			// Without a manager, the metadata file is updated directly through the handler for
			// this session type.
			SessionUtils.getSessionManagementHandler(metaData.getType()).updateExistingSessionMetaDataFile(metaData);
		}
	}
	
	/**
	 * close all streams
	 */
	@Override
	public final synchronized void close() throws IOException {
		// The subclass closes its streams first, then each pool writer is disposed; a dispose
		// failure is logged and the loop continues. If closeInternal throws, the disposal loop
		// does not run, but the finally still marks the writer as closed and not processing.
		try {
			closeInternal();
			for (Disposable writer : (Set<Disposable>) (Set) poolWriters) {
				try {
					writer.dispose();
				} catch (Exception e) {
					getLogger().log(Level.WARNING, "Failed to dispose " + writer.getClass().getName(), e);
				}
			}
		} finally {
			processing = false;
			closed = true;
		}
	}
	
	
	@Override
	public boolean isClosed() {
		return this.closed;
	}
	
	/**
	 * return the session meta data of the last written session.
	 */
	@Override
	public T getMetaData() {
		return metaData;
	}

	/** Replaces the meta data the session is finished with. */
	protected void setMetaData(T metaData) {
		this.metaData = metaData;
	}

	protected void flushPools(PoolFileWriter<?, ?>[] poolFiles) throws IOException {
		// Locks on the array itself, so callers sharing the same array flush it one at a time.
		synchronized (poolFiles) {
			for (PoolFileWriter<?, ?> writer : poolFiles) {
				writer.flush(false);
			}
		}
	}	
	
	
	
	/*                 ***************************************************
	 *                 ***************************************************
	 *                 * 
	 *                 *         POOL - WRITER GENERATION
	 *                 * 
	 * 
	 * 
	 */	
	
	protected final <DT, OT> PoolFileWriter<DT, OT> createPoolFileWriter(File dir, String fileName, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        // The default buffer size is 24 * 1024 = 24576.
        return createPoolFileWriter(dir, fileName, entryFactory, flags, 24*1024, l);
    }
	
	protected final <DT, OT> PoolFileWriter<DT, OT> createPoolFileWriter(File dir, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        // The file name comes from the entry factory's default name.
        return createPoolFileWriter(dir, entryFactory.defaultFileName(), entryFactory, flags, l);
	}

	protected final <DT, OT> PoolFileWriter<DT, OT> createPoolFileWriter(File dir, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, int bufferSize, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        return createPoolFileWriter(dir, entryFactory.defaultFileName(), entryFactory, flags, bufferSize, l);
	}
	
	protected final <DT, OT> PoolFileWriter<DT, OT> createUncachedPoolFileWriter(File dir, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        return createUncachedPoolFileWriter(dir, entryFactory.defaultFileName(), entryFactory, flags, l);
	}

	@SuppressWarnings("deprecation")
	protected final <DT, OT> PoolFileWriter<DT, OT> createPoolFileWriter(File dir, String fileName, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, int bufferSize, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        File poolOutputFile = new File(dir, fileName);
        PoolFileWriter<DT, OT> pfw;

        // Both writer kinds take the same arguments; only the class differs.
        if (!verifyingPoolFlag.getValue()) {
            pfw = new PoolFileWriter<DT, OT>(entryFactory, poolOutputFile, getEmitters(), flags, bufferSize, useFileReferenceCompression());
        } else {
            pfw = new VerifyingPoolFileWriter<DT, OT>(entryFactory, poolOutputFile, getEmitters(), flags, bufferSize, useFileReferenceCompression());
        }

        // By default the writer is positioned at the end of the existing file, so new entries
        // follow the old ones.
        if (appendToExistingFiles()) {
        	pfw.moveToEnd();
        }

        // The optional caller collection gets the writer as well; poolWriters always gets it, so
        // close disposes it either way.
        if (l != null) {
            l.add(pfw);
        }
        poolWriters.add(pfw);

        return pfw;
    }
	
	/**
	 * Same as createPoolFileWriter, except that the writer's cache is replaced by an EmptyMap and
	 * no buffer size is passed, so the constructor's own default applies.
	 */
	@SuppressWarnings("deprecation")
	protected final <DT, OT> PoolFileWriter<DT, OT> createUncachedPoolFileWriter(File dir, String fileName, PoolFileEntryFactory<DT, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> flags, Collection<PoolFileWriter<?, ?>> l) throws IOException {
        File poolOutputFile = new File(dir, fileName);
        PoolFileWriter<DT, OT> pfw;

        if (!verifyingPoolFlag.getValue()) {
            pfw = new PoolFileWriter<DT, OT>(entryFactory, poolOutputFile, getEmitters(), flags, useFileReferenceCompression()) {
                @Deprecated
                protected Map<DT, OT> createCache() {
                    return new EmptyMap<DT, OT>();
                }
            };
        } else {
            pfw = new VerifyingPoolFileWriter<DT, OT>(entryFactory, poolOutputFile, getEmitters(), flags, useFileReferenceCompression()) {
                @Deprecated
                protected Map<DT, OT> createCache() {
                    return new EmptyMap<DT, OT>();
                }
            };
        }

        if (appendToExistingFiles()) {
        	pfw.moveToEnd();
        }

        if (l != null) {
            l.add(pfw);
        }
        poolWriters.add(pfw);

        return pfw;
    }
	

	
	/**
	 * Zero or negative counts as unset. Examples: (300, 500) gives 300, (0, 500) gives 500, (300,
	 * -1) gives 300, and (0, 0) gives 0.
	 */
	public static long getMinDataStartTime(long first, long second) {
		if (second <= 0) {
			return first;
		}

		if (first <= 0) {
			return second;
		}

		return Math.min(first, second);
	}

	/**
	 * Zero or negative counts as unset, and a usable candidate is moved one past itself before the
	 * comparison. Examples: (0, 999) gives 1000, (500, 999) gives 1000, (2000, 999) gives 2000,
	 * and (700, 0) gives 700.
	 */
	public static long getMaxDataEndTime(long value, long candidate) {
		if (candidate <= 0) {
			return value;
		}

		candidate += 1;

		if (value <= 0) {
			return candidate;
		}

		return Math.max(value, candidate);
	}	
	
	
	
}
