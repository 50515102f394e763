/*
 * Entry points for feeding per-section browser data into an analyzer and for stopping it. Each add
 * method names its section by the agent record, section id and section name, and passes the filter
 * name along; the measure methods attach a value to the measure named by the unique measure
 * identifier.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.AgentRecord;

public interface BrowserSectionAnalyzerInterface {

	void addSectionPurePath(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, long startTime, long duration);

	void addStartTimer(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long startTime);

	void addStopTimer(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long stopTime);

	void addDurationUmi(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi);

	void addCountingMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long value);

	void addTimingMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, double value);

	void addIntervalMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long start, long end);

	void addDomainMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, String value);

	/**
	 * Ends the analyzer; may throw InterruptedException while it waits for its work to stop.
	 */
	void shutdown() throws InterruptedException;

}
