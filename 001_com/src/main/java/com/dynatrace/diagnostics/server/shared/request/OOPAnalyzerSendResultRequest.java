package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;

import java.io.File;
import java.util.List;

/**
 * When a heap dump has been analyzed successfully and an analysis report for the main dump has been generated 
 * this message is send from the OOP Dump analyzer process to the Dynatrace Server process. 
 *
 */
public class OOPAnalyzerSendResultRequest {

	/**
	 * Dump record which is used to store the analysis result
	 */
	private DumpMainIdRecord dumpMainRecord;
	
	/**
	 * Null until setTransferFiles is called. The request holds the caller's list itself.
	 */
	private List<File> transferFiles; 
	
	private MemDumpPostProcessingResult postProcessingResult;
	
	/** set if the OOPAnalyzer wrote results to the local storage (re-using the existing dump)*/
	private boolean wasLocalStorageMode = false;
	
	/**
	 * Only the dump record is set. transferFiles and postProcessingResult stay null, and local
	 * storage mode stays false, until their setters are called.
	 */
	public OOPAnalyzerSendResultRequest(DumpMainIdRecord dumpMainRecord) {
		this.dumpMainRecord = dumpMainRecord;
	}

	/**
	 * @param wasLocalStorage true if the request was finished working in local storage mode
	 */
	public void setWasLocalStorageMode(boolean wasLocalStorage) {
		// Tells the receiver the results were written into local storage, reusing the existing
		// dump. It stays false unless set here.
		this.wasLocalStorageMode = wasLocalStorage;
	}
	
	public boolean wasLocalStorageMode() {
		return wasLocalStorageMode;
	}
	
	/** @return the dumpMainRecord */

	public DumpMainIdRecord getDumpMainRecord() {
		return dumpMainRecord;
	}

	/** @param dumpMainRecord
	 *            the dumpMainRecord to set */
	public void setDumpMainRecord(DumpMainIdRecord dumpMainRecord) {
		this.dumpMainRecord = dumpMainRecord;
	}

	/**
	 * @return the postProcessingResult
	 */

	public MemDumpPostProcessingResult getPostProcessingResult() {
		return postProcessingResult;
	}

	/**
	 * @param postProcessingResult
	 *            the postProcessingResult to set
	 */
	public void setPostProcessingResult(MemDumpPostProcessingResult postProcessingResult) {
		this.postProcessingResult = postProcessingResult;
	}

	/**
	 * @return the transferFiles
	 */

	public List<File> getTransferFiles() {
		return transferFiles;
	}

	/**
	 * @param transferFiles the transferFiles to set
	 */
	public void setTransferFiles(List<File> transferFiles) {
		// Stores the given list without copying and accepts null, so later changes by the caller
		// are visible through the getter.
		this.transferFiles = transferFiles;
	}

}
