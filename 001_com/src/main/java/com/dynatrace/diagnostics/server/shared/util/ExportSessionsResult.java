package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Used as a return value for actions, which export existing sessions to a new export session archive on disk. Contains such created file and if required the
 * failures, which occurred during the export.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ExportSessionsResult {

	/** Logger */
	private static final Logger logger = Logger.getLogger(ExportSessionsResult.class.getName());

	/**
	 * fromOrd maps an int ordinal back to a constant, so inserting or reordering constants changes
	 * what a given ordinal decodes to; new constants belong at the end.
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static enum SessionExportResultType {

		success, fail_unknown, fail_reanalyze_required, fail_no_sessions, fail_partly, fail_low_tmp_diskspace, fail_low_target_diskspace;

		/**
		 * Out-of-range ordinals, negatives included, are logged and mapped to fail_unknown instead
		 * of throwing.
		 */
		public static SessionExportResultType fromOrd(int ord) {
			if (ord >= 0 && ord < SessionExportResultType.values().length) {
				return SessionExportResultType.values()[ord];
			} else {
				logger.warning("Unknown ExportSessionFailure with ordinal " + ord +" detected.");
				return fail_unknown;
			}
		}

	}

	/** Represents a single result-entry of a session process, contains the session itself, its result and if result is partly, the number of paths which were skipped. */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class ExportSessionResultEntry {

		private SessionReference sessionReference;
		private SessionExportResultType resultType;
		/**
		 * Stays 0 unless the four-argument constructor sets it.
		 */
		private int numberOfSkippedPaths = 0;
		private long numberOfUncompressedBytes;

		public ExportSessionResultEntry(SessionReference sessionReference, SessionExportResultType resultType, long uncompressedBytes) {
			this.sessionReference = sessionReference;
			this.resultType = resultType;
			this.numberOfUncompressedBytes = uncompressedBytes;
		}

		public ExportSessionResultEntry(SessionReference sessionReference, SessionExportResultType resultType, int numberOfSkippedPaths, long uncompressedBytes) {
			this.sessionReference = sessionReference;
			this.resultType = resultType;
			this.numberOfSkippedPaths = numberOfSkippedPaths;
			this.numberOfUncompressedBytes = uncompressedBytes;
		}


		public SessionReference getSessionReference() {
			return sessionReference;
		}

		public SessionExportResultType getResultType() {
			return resultType;
		}

		public int getNumberOfSkippedPaths() {
			return numberOfSkippedPaths;
		}

		public long getNumberOfUncompressedBytes() {
			return numberOfUncompressedBytes;
		}

	}


	/** The one export file produced (which may contain only partial sessions) */
	private File exportedSessionFile;
	/**
	 * -1 means the size has not been set.
	 */
	private long exportedSessionFileSize = -1;

	private Collection<ExportSessionResultEntry> exportResultEntries;


	public void setExportedSessionFile(File exportedSessionFile) {
		this.exportedSessionFile = exportedSessionFile;
	}

	public void setExportedSessionFileSize(long fileSize) {
		this.exportedSessionFileSize = fileSize;
	}


	/** Adds a session export entry with the given result type */
	public void addExportedSession(SessionReference sessionReference, SessionExportResultType sessionExportResultType, long uncompressedBytes) {
		// The entry list is created on first add, so getExportResultEntries returns null until an
		// entry is added or a collection is set.
		if (exportResultEntries == null)
			exportResultEntries = new ArrayList<ExportSessionResultEntry>();

		exportResultEntries.add(new ExportSessionResultEntry(sessionReference, sessionExportResultType, uncompressedBytes));
	}


	/** For a session export which resulted in possible partly failure */
	public void addExportedSession(SessionReference sessionRef, ExportSingleSessionResult exportSingleSessionResult, long uncompressedBytes) {
		if (exportResultEntries == null) {
			exportResultEntries = new ArrayList<ExportSessionResultEntry>();
		}

		// A null single-session result means the session was not processed; it is recorded as
		// fail_unknown with 0 skipped paths.
		SessionExportResultType exportSessionResult = SessionExportResultType.fail_unknown;
		int skippedPaths = 0;

		if (exportSingleSessionResult != null) { // successfully processed
			exportSessionResult = SessionExportResultType.success;
			skippedPaths = exportSingleSessionResult.getNumberOfSkippedPaths();
			// Any skipped path turns success into fail_partly; e.g. 3 skipped paths gives
			// fail_partly with a count of 3.
			if (skippedPaths > 0) {
				exportSessionResult = SessionExportResultType.fail_partly;
			}
		}

		exportResultEntries.add(new ExportSessionResultEntry(sessionRef, exportSessionResult, skippedPaths, uncompressedBytes));
	}

	/**
	 * Replaces the result entries with the given list of final results.
	 */
	public void setExportedSessionResult(Collection<ExportSessionResultEntry> sessionResultEntries) {
		// The given collection is kept as is, not copied, so later addExportedSession calls add to
		// it.
		this.exportResultEntries = sessionResultEntries;
	}


    /**
     * The one export file produced (which may contain only partial sessions)
     */
    public File getExportedSessionFile() {
        return exportedSessionFile;
    }

	public long getExportedSessionFileSize() {
		return exportedSessionFileSize;
	}

	public Collection<ExportSessionResultEntry> getExportResultEntries() {
		return exportResultEntries;
	}

	public Collection<ExportSessionResultEntry> getExportResultEntries(Predicate<ExportSessionResultEntry> filterPredicate) {
		// Builds a new list in iteration order and leaves the stored entries unchanged.
		if (exportResultEntries == null) {
			return new ArrayList<ExportSessionResultEntry>();
		}
		Collection<ExportSessionResultEntry> matchingEntries = new ArrayList<ExportSessionResultEntry>(exportResultEntries.size());
		for (ExportSessionResultEntry exportResultEntry : exportResultEntries) {
			if (filterPredicate.eval(exportResultEntry)) {
				matchingEntries.add(exportResultEntry);
			}
		}
		return matchingEntries;
	}

}
