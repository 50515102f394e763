/*
 * A thread whose run prints every MicroMeasure registered in
 * MicroMeasurements.microMeasure2Entries between begin and end marker lines through
 * MicroMeasurements.manualLog. When writeToFile is set, it first opens the shared outFileWriter in
 * append mode and flushes and closes it after printing.
 */
package com.dynatrace.diagnostics.agent;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MicroMeasureShutdownLogger extends Thread {
	HashMap vals = new HashMap();
	
	public void addLogEntry(String key, long[] stamps) {
		vals.put(key, stamps);
	}
	
	/**
	 * writes all registered micro measures to the log
	 * and, if configured, to the output file.
	 */
	public void run() {
		if (MicroMeasurements.writeToFile) {
			try {
				MicroMeasurements.outFileWriter = new FileWriter(MicroMeasurements.outfileName, true);
			} catch (Exception ex) {
				Logger.getInstance().log(5, new StringBuffer().append("error opening microbenchmark file:").append(MicroMeasurements.outfileName).toString());
				// If the file cannot be opened, nothing is printed at all, not even to the log.
				return;
			}
		}
		
		MicroMeasurements.manualLog("*** BEGIN methods exec/cpu percentage ***");
		// Each MicroMeasure constructor adds itself to this shared map under its name.
		Set entries = MicroMeasurements.microMeasure2Entries.entrySet();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			MicroMeasure.printMeasure(((MicroMeasure)e.getValue()));
		}
		MicroMeasurements.manualLog("*** END methods exec/cpu percentage ***");
		
		if (MicroMeasurements.writeToFile && MicroMeasurements.outFileWriter != null) {
			try {
				MicroMeasurements.outFileWriter.flush();
				MicroMeasurements.outFileWriter.close();
			} catch (Exception ex) {
				Logger.getInstance().log(5, new StringBuffer().append("error flushing microbenchmark file:").append(MicroMeasurements.outfileName).toString());
			}
		}
		
	}
	
	
}
