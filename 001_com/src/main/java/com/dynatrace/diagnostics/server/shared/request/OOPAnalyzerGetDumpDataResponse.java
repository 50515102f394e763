/*
 * Response to a dump data request. It holds the dump main id record, the files to transfer and a
 * transfer progress object. Either constructor leaves the progress object null, and the
 * no-argument constructor leaves every field null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;

import java.io.File;
import java.util.List;

public class OOPAnalyzerGetDumpDataResponse extends OOPAnalyzerResult {

	/**
	 * A code value of 50 defined alongside the codes of OOPAnalyzerResult.
	 */
	public final static int CODE_TASK_NOT_FOUND = 50;

	private DumpMainIdRecord dumpMainRecord;
	private List<File> transferFiles;
	private ProgressInfoInterface transferProgressInfo;

	public OOPAnalyzerGetDumpDataResponse() {
	}

	/**
	 * Stores the caller's list as given, without a copy.
	 */
	public OOPAnalyzerGetDumpDataResponse(DumpMainIdRecord dumpMainRecord, List<File> transferFiles) {
		this.dumpMainRecord = dumpMainRecord;
		this.transferFiles = transferFiles;
	}

	public DumpMainIdRecord getDumpMainRecord() {
		return dumpMainRecord;
	}

	public void setDumpMainRecord(DumpMainIdRecord dumpMainRecord) {
		this.dumpMainRecord = dumpMainRecord;
	}

	public List<File> getTransferFiles() {
		return transferFiles;
	}

	public void setTransferFiles(List<File> transferFiles) {
		this.transferFiles = transferFiles;
	}

	/**
	 * Only this setter fills the progress object, because neither constructor takes one.
	 */
	public void setTransferProgressInfo(ProgressInfoInterface progressInfo) {
		this.transferProgressInfo = progressInfo;
	}

	public ProgressInfoInterface getTransferProgressInfo() {
		return this.transferProgressInfo;
	}

}
