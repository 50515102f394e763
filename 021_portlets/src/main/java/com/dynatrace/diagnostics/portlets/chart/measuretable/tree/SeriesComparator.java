/*
 * Orders chart series by comparing, as plain strings, a key built from the measure name followed
 * by agent name and agent host when present, through one lazily created shared instance.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.Comparator;

public class SeriesComparator implements Comparator<ChartSeries<?>> {

	private static SeriesComparator INSTANCE;

	/**
	 * Returns the shared comparator, which orders series by measure name,
	 * followed by agent name and agent host where available.
	 */
	public static SeriesComparator getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SeriesComparator();
		}
		return INSTANCE;
	}
	
	@Override
	public int compare(ChartSeries<?> s1, ChartSeries<?> s2) {
		ChartSource cs1 = s1.getSource();
		ChartSource cs2 = s2.getSource();

		// Both sources must be MeasureChartSource; any other source type throws ClassCastException
		// here.
		MeasureChartSource msc1 = (MeasureChartSource) cs1;
		MeasureChartSource msc2 = (MeasureChartSource) cs2;

		DisplaySourceInfo si1 = msc1.getDisplayAgentInfo();
		DisplaySourceInfo si2 = msc2.getDisplayAgentInfo();

		// A null measure name throws NullPointerException in the StringBuilder constructor.
		StringBuilder sb1 = new StringBuilder(msc1.getName());
		StringBuilder sb2 = new StringBuilder(msc2.getName());
		
		// Agent parts are appended only when the source info exists and carries them, and each
		// series builds its key on its own.
		if (si1 != null) {
			if (si1.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName)) {
				sb1.append(si1.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName));
			}
			if (si1.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost)) {
				sb1.append(si1.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost));
			}
		}
		
		if (si2 != null) {
			if (si2.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName)) {
				sb2.append(si2.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName));
			}
			if (si2.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost)) {
				sb2.append(si2.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost));
			}
		}
		
		// Case-sensitive String ordering: name CPU with agent A on host h1 gives CPUAh1, which
		// sorts after a bare CPU because a shorter prefix comes first.
		return sb1.toString().compareTo(sb2.toString());
	}
}
