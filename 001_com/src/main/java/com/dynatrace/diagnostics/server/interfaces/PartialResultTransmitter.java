package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;

import java.util.Collection;

/**
 * Interface to transmit {@link AnalyzerResultRecordInterface}s to the client.
 */
public interface PartialResultTransmitter {
	/**
	 * Transmits the given results to the interesting client.
	 * 
	 * @param results
	 *            The records that should be transmitted
	 */
	abstract void transmit(Collection<? extends AnalyzerResultRecordInterface> results);
	
}
