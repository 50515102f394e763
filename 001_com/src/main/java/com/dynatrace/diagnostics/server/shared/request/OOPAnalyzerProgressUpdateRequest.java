package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;

import java.util.logging.Logger;

/** Messages that are send from the OOP process to the Dynatrace Server to report the progress 
 * of the current analysis */
public class OOPAnalyzerProgressUpdateRequest {
	
	/**
	 * Used only by ProgressType.fromOrdinal to report ordinals outside 0..6.
	 */
	private static final Logger logger = Logger.getLogger(OOPAnalyzerProgressUpdateRequest.class.getName());
	
    /**
     * Constants are decoded by position in fromOrdinal, so reordering or inserting before QueueLen
     * changes the meaning of every ordinal already sent. Invalid has no case of its own. Its
     * ordinal 7 decodes to Invalid only through the default branch.
     */
    public enum ProgressType {
                              /**
                               * Start analysis. No progress is
                               * included, only a message.
                               */
                              Start,
                              /**
                               * Update progress. No message is
                               * included.
                               */
                              ProgressOnly,
                              /**
                               * Update progress. A message is
                               * included.
                               */
                              ProgressAndMessage,
                              /**
                               * Update message. No progress is included
                               */
                              MessageOnly,

                              /**
                               * Analysis has terminated with an error
                               */
                              Error,
                              /**
                               * Analysis has terminated successfully.
                               */
                              Done,
                              /**
                               * Analysis task was enqueued.
                               */
                              QueueLen,
                              /**
                               * An invalid message is send
                               */
                              Invalid;

        
        /**
         * Maps 0..6 to the constant at that position. Any other value, including negatives and 7,
         * logs a warning and returns Invalid instead of throwing, so decoding never fails.
         */
        public static ProgressType fromOrdinal(int ord) {
            switch(ord) {
            case 0:
                return Start;
            case 1:
                return ProgressOnly;
            case 2:
                return ProgressAndMessage;
            case 3:
                return MessageOnly;
            case 4:
                return Error;
            case 5:
                return Done;
            case 6:
                return QueueLen;
            default:
                logger.warning("invalid ordinal: " + ord);
                return Invalid;
            }
        }
    }

	/**
	 * Unique id that identifies the current dump
	 */
	private DumpMainIdRecord dumpMainId = null;

	/**
	 * The current progress as an percentage
	 */
	private int progress = 0;

	/**
	 * The current progress try. Some additional more detailed information
	 * describing the current work
	 */
	private String progressMessage = null;

	/**
	 * There was an error
	 */
	private boolean error = false;

	/**
	 * Error code when error is true
	 */
	private int errorCode = 0;

	/**
	 * Is the task done?
	 */
	private boolean done = false;

	/**
	 * Type of message
	 */
	private ProgressType type = null;

	/**
	 * Only the dump id is set. The type stays null, progress and errorCode stay 0, and error and
	 * done stay false until their setters are called.
	 */
	public OOPAnalyzerProgressUpdateRequest(DumpMainIdRecord dumpMainId) {
		this.dumpMainId = dumpMainId;
	}

	/**
	 * Create a progress update request dto
	 * 
	 * @param dumpMainId
	 *            dump main record
	 * @param type
	 * @param progress
	 *            current progress in percentage
	 * @param progressMessage
	 *            additional progress message explaining the progress
	 * @param error
	 *            true = an error occurred
	 * @param done
	 *            true = we are done with processing
	 */
	public OOPAnalyzerProgressUpdateRequest(DumpMainIdRecord dumpMainId, ProgressType type, int progress, String progressMessage,
	                                        boolean error, boolean done) {
		// All values are stored as given. Nothing checks that the error and done flags agree with
		// type, so Done with done false is accepted.
		this.dumpMainId = dumpMainId;
		this.progress = progress;
		this.progressMessage = progressMessage;
		this.error = error;
		this.done = done;
		this.type = type;
	}

	/** @param type the type to set */
	public void setType(ProgressType type) {
		this.type = type;
	}

	/** @return the type */
	public ProgressType getType() {
		return type;
	}

	/** @return the dumpMainId */

	public DumpMainIdRecord getDumpMainId() {
		return dumpMainId;
	}

	/** @param dumpMainId
	 *            the dumpMainId to set */
	public void setDumpMainId(DumpMainIdRecord dumpMainId) {
		this.dumpMainId = dumpMainId;
	}

	/** @return the progress */
	public int getProgress() {
		return progress;
	}

	/** @param progress
	 *            the progress to set */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** @return the progressMessage */
	public String getProgressMessage() {
		return progressMessage;
	}

	/** @param progressMessage
	 *            the progressMessage to set */
	public void setMessage(String progressMessage) {
		// Sets progressMessage, the value returned by getProgressMessage, despite the shorter
		// name.
		this.progressMessage = progressMessage;
	}

	/**
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		// Independent of the error flag. Setting a code leaves isError() unchanged, and the code
		// stays 0 unless it is set here.
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/** @return the error */

	public boolean isError() {
		return error;
	}

	/** @param error
	 *            the error to set */
	public void setError(boolean error) {
		this.error = error;
	}

	/** @return the done */

	public boolean isDone() {
		return done;
	}

	/** @param done
	 *            the done to set */
	public void setDone(boolean done) {
		this.done = done;
	}

}
