/*
 * Holds the dump main id record of the analysis to be cancelled. It is set through the constructor
 * or the setter.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;

public class OOPAnalyzerCancelRequest {
	DumpMainIdRecord dumpMainRecord;

	public OOPAnalyzerCancelRequest(DumpMainIdRecord dumpMainRecord) {
		this.dumpMainRecord = dumpMainRecord;
	}

	public DumpMainIdRecord getDumpMainRecord() {
		return dumpMainRecord;
	}

	public void setDumpMainRecord(DumpMainIdRecord dumpMainRecord) {
		this.dumpMainRecord = dumpMainRecord;
	}

}
