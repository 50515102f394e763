package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/***
 * Analyzer to keep track of (internal) incidents. 
 */
public class IncidentsAnalyzer extends AbstractAnalyzer {
	static final Logger logger = Logger.getLogger(IncidentsAnalyzer.class.getName());

	private final Map<IncidentKey, IncidentRecord> incidentsByKey = new HashMap<IncidentKey, IncidentRecord>();
	
	/***
	 * Creates a new IncidentsAnalyzer
	 * @param params the analyzer parameters
	 */
	public IncidentsAnalyzer(AnalyzerParameters params) {
		super(params);
	}
	
	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}
	
	/***
	 * Adds the given incident to the analysis results
	 * @param record the incident to add
	 */
	public void analyzeIncident(IncidentRecord record) {
		// Only the first record per key is kept; later records with the same key are ignored.
		if (!incidentsByKey.containsKey(record.getKey()))
			incidentsByKey.put(record.getKey(), record);
	}
	
	@Override
	public Collection<IncidentRecord> getRecords() {
		// Returns the live map values, not a copy.
		return incidentsByKey.values();
	}

	@Override
	public boolean previewAnalysisResult() {
		return false;
	}
}
