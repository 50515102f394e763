package com.dynatrace.diagnostics.server.interfaces.oop;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelListener;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

import java.io.File;

/**
 * Holds information about a currently analyzed task: dump-session-info, progressinfoclient, 
 * processingEnded flag
 * 
 */
public class OOPAnalyzerClientTaskInfo implements CancelListener {

	/** error-code for errors that do not have an error-code */
	public final static int ERROR_UNKNOWN = 0;
	
	/** error-code: communication exception while data transfer on server side */
	public final static int ERROR_COMMUNICATION_EXCEPTION_WHILE_DATA_TRANSFER = 1;

	/** (back)reference to client part */
	private OOPAnalyzerClient analyzerClient;
	
	/** clientside ProgressInfoInterface */
	private ProgressInfoInterface clientProgressInfo;
	
	/** the memory-dump-session-info object */
	private MemoryDumpSessionInfo memDumpSessionInfo;
	
	/** processing ended? */
	private boolean processingEnded = false;

	/** analysis canceled? */
	private boolean canceled = false;

	/** was analysis failed with an exception? */
	private boolean erroneous = false;
	
	/** errormessage if analysis was erroneous */
	private String errorMessage = null;
	
	/** error-code if analysis was erroneous (see Error-constants in this class)*/
	private int errorCode = ERROR_UNKNOWN;
	
	/** post-processed results, or null */
	private MemDumpPostProcessingResult analysisResult;
	
	/** file used for checking available diskspace */ 
	private File localStorageTestFile = null;

	
	/**
	 * create OOPAnalyzerClientTaskInfo object, using the analyzer, the dump-session-info and the storage test file
	 * 
	 */
	public OOPAnalyzerClientTaskInfo(OOPAnalyzerClient analyzerClient, MemoryDumpSessionInfo memDumpSessionInfo, File localStorageTestFile) {
		this.analyzerClient = analyzerClient;
		this.memDumpSessionInfo = memDumpSessionInfo;
		this.localStorageTestFile = localStorageTestFile;
	}
	
	/**
	 * @return the MemoryDumpSessionInfo object of this task
	 */
	public MemoryDumpSessionInfo getMemDumpSessionInfo() {
		return memDumpSessionInfo;
	}

	/**
	 * get result of generated dump
	 * 
	 * @return the result, null if not yet set
	 */
	public MemDumpPostProcessingResult getAnalysisResult() {
		return analysisResult;
	}

	public File getLocalStorageTestFile() {
		return localStorageTestFile;
	}

	/**
	 * set post-processed results
	 * 
	 */
	public void setAnalysisResult(MemDumpPostProcessingResult analysisResult) {
		this.analysisResult = analysisResult;
	}
	
	/**
	 * set new client-side progress info oject
	 * 
	 */
	public void setClientProgressInfo(ProgressInfoInterface clientProgressInfo) {
		this.clientProgressInfo = clientProgressInfo;
		// The task registers itself as a cancel listener. A progress info set earlier is not
		// unregistered here, and unregisterCancelListener only removes the listener from the
		// current one.
		clientProgressInfo.addCancelListener(this);
	}
	
	/**
	 * unregister cancel listener from client-side progress-info object
	 * 
	 */
	public void unregisterCancelListener() {
		// setClientProgressInfo must have been called first; otherwise clientProgressInfo is null
		// and this throws.
		clientProgressInfo.removeCancelListener(this);
	}

	/**
	 * @return our ProgressInfo client side
	 */
	public ProgressInfoInterface getClientSideProgressInfo() {
		return clientProgressInfo;
	}
	
	/**
	 * set analysis processing ended flag
	 * 
	 */
	public void setProcessingEnded(boolean processingEnded) {
		this.processingEnded = processingEnded;
	}

	/**
	 * @return true if post-processing has ended 
	 */
	public boolean isProcessingEnded() {
		return processingEnded;
	}

	/**
	 * @return true if processing/analysis was canceled
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * @return true, if there was an error while analyzing
	 */
	public boolean isErroneous() {
		return erroneous;
	}

	/**
	 * @return errormessage if isErroneous() is true;
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return error-code if an error occurred, see Error-constants in this class
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * set error-flag, error-code and error-message
	 * 
	 */
	public void setErroneous(boolean erroneous, int errorCode, String errorMessage) {
		// All three values are replaced together, so clearing the flag also overwrites the code
		// and message with the given values.
		this.erroneous = erroneous;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	/**
	 * set canceled flag
	 * 
	 */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	/**
	 * Cancel analysis
	 * 
	 */
	@Override
	public void notifyCancel(boolean interruptIfRunning, int responseValue) {
		// Both arguments are ignored. The cancel goes to the analyzer client, and the canceled
		// flag changes only through setCanceled.
		analyzerClient.cancelTask(this);
	}

}
