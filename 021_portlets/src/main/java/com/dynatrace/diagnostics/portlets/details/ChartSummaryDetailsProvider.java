/*
 * Builds the extra detail sections for a measure table row on the parent composite, in fixed
 * order, each skipped on its own when its condition fails: a thresholds table when thresholds are
 * set, a source table when the row carries agent or monitor source info, a status hint when the
 * chart source state is not ok, and session information when the measure comes from a stored
 * session. Each section is preceded by a horizontal spacer. Threshold values are formatted with
 * the row's unit. Session start and end times are read from stored-session metadata fetched
 * through a blocking receiver.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import org.eclipse.swt.widgets.Composite;

public class ChartSummaryDetailsProvider extends SummaryDetailsProvider<MeasureTableRow> {

	@Override
	protected void createAdditionalDetails(final MeasureTableRow entry,	final Composite parentComposite) {
		// create thresholds table
		if (entry.isThresholdSet()) {
			// The same unit formats all four thresholds, so a row with thresholds set must also
			// supply a unit.
			DisplayableUnit unit = entry.getUnit();
			createHorizontalSpacer(parentComposite);
			// The table and its headline both span 2 * 4 = 8 columns, matching the four
			// header/value pairs that follow.
			Composite tableContainer = createTable(parentComposite, 2 * 4);
			createHeadline(tableContainer, "Thresholds", 2 * 4);
			createTableRowHeaderCell(tableContainer, "Upper Severe");
			createTableDataCell(tableContainer, unit.formatValue(entry.getUpperSevere()));
			createTableRowHeaderCell(tableContainer, "Upper Warning");
			createTableDataCell(tableContainer, unit.formatValue(entry.getUpperWarning()));
			createTableRowHeaderCell(tableContainer, "Lower Warning");
			createTableDataCell(tableContainer, unit.formatValue(entry.getLowerWarning()));
			createTableRowHeaderCell(tableContainer, "Lower Severe");
			createTableDataCell(tableContainer, unit.formatValue(entry.getLowerSevere()));			
		}

		DisplaySourceInfo displaySourceInfo = entry.getDisplaySourceInfo();
		// Both a non-null source info and at least one of the five source keys are required;
		// otherwise the Source section is left out entirely.
		if (displaySourceInfo != null && hasSourceInfo(displaySourceInfo)) {
			
			MeasureType measureType = entry.getMeasureType();
			
			//Display Source table
			createHorizontalSpacer(parentComposite);
			createHeadline(parentComposite, "Source");
			Composite tableContainer = createTable(parentComposite, 2);

			//Monitor
			if (MeasureType.MonitorMeasure == measureType) {
				createTableRowHeaderCell(tableContainer, "Monitor");
				createTableDataCell(tableContainer, displaySourceInfo.getSourceInfo(SourceInfo.MonitorDetails));
				createTableRowHeaderCell(tableContainer, "Host");
				createTableDataCell(tableContainer, displaySourceInfo.getSourceInfo(SourceInfo.MonitorHost));
			} 
			// Measure or derived measure
			else {
				//Agent host/name
				if (displaySourceInfo.hasSourceInfo(SourceInfo.AgentHost)
						&& displaySourceInfo.hasSourceInfo(SourceInfo.AgentName)) {
					createTableRowHeaderCell(tableContainer, "Agent/Host");					
					StringBuilder sb = new StringBuilder();
					sb.append(displaySourceInfo.getSourceInfo(SourceInfo.AgentName)).append("@")	//$NON-NLS-1$
						.append(displaySourceInfo.getSourceInfo(SourceInfo.AgentHost));
					// The builder always holds "@", so its length is at least 1. Name "a" and host
					// "h" give "a@h", while two empty strings give "@" with length 1 and fall back
					// to "<all-agents>".
					String formattedInfo = sb.length() > 1 ? sb.toString() : "<all-agents>";	//$NON-NLS-1$
					createTableDataCell(tableContainer, formattedInfo);
				}

				//Agent group
				if (displaySourceInfo.hasSourceInfo(SourceInfo.AgentGroup)) {						
					createTableRowHeaderCell(tableContainer, "Agent Group");
					createTableDataCell(tableContainer, displaySourceInfo.getSourceInfo(SourceInfo.AgentGroup));
				}
			}
		}
		
		// Display chart state hint; if there is something other than ok
		ChartSourceState sourceState = entry.getChartSourceState();
		// Any state other than ok gets a hint; states without a case in getStateString show an
		// empty hint.
		if (ChartSourceState.ok != sourceState) {
			createHorizontalSpacer(parentComposite);
			createHeadline(parentComposite, "Status");
			Composite tableContainer = createTable(parentComposite, 2);
			createTableRowHeaderCell(tableContainer, "Hint");
			createTableDataCell(tableContainer, getStateString(sourceState));
		}

		// Session information
		MeasureChartSource measureSource = entry.getMeasureSource();
		// Only stored session references produce this section. A missing reference or any other
		// session type skips it.
		if (measureSource.getSessionReference() != null && SessionType.stored == measureSource.getSessionReference().getType()) {
			StoredSessionReference storedRef = (StoredSessionReference) (measureSource.getSessionReference());
			BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
			// The metadata is requested through the receiver and read back right after the call.
			storedRef.receiveSessionMetaData(sessionInfoReceiver);
			StoredSessionMetaData sessionMetaData = sessionInfoReceiver.getReceivedSessionMetaData();
			long dataStartTime = 0;
			long dataEndTime = 0;
			// PurePath sessions report their data start and end times. Other stored sessions use
			// the session's begin and end timestamps instead.
			if (sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
				PurePathSessionInfo sessionInfo = (PurePathSessionInfo) sessionMetaData;
				dataStartTime = sessionInfo.getDataStartTime();
				dataEndTime = sessionInfo.getDataEndTime();
			} else {
				dataStartTime = sessionMetaData.getBeginTimestamp();
				dataEndTime = sessionMetaData.getEndTimestamp();				
			}

			createHorizontalSpacer(parentComposite);
			createHeadline(parentComposite, "Session Information");
			Composite tableContainer = createTable(parentComposite, 2);
			createTableRowHeaderCell(tableContainer, "Session");
			createTableDataCell(tableContainer, sessionMetaData.getName());
			createTableRowHeaderCell(tableContainer, "Version");
			createTableDataCell(tableContainer, sessionMetaData.getFileFormatVersion().toString());
			createTableRowHeaderCell(tableContainer, "Start");
			createTableDataCell(tableContainer, ClientConstants.FORMAT_INTERNAL_DATE.format(dataStartTime));
			createTableRowHeaderCell(tableContainer, "End");
			createTableDataCell(tableContainer, ClientConstants.FORMAT_INTERNAL_DATE.format(dataEndTime));
		}
	}

	/**
	 * True when any one of the five source keys is present, agent or monitor alike.
	 */
	private boolean hasSourceInfo(final DisplaySourceInfo measureSourceInfo) {
		return measureSourceInfo.hasSourceInfo(SourceInfo.AgentGroup)
			|| measureSourceInfo.hasSourceInfo(SourceInfo.AgentHost)
			|| measureSourceInfo.hasSourceInfo(SourceInfo.AgentName)
			|| measureSourceInfo.hasSourceInfo(SourceInfo.MonitorDetails)
			|| measureSourceInfo.hasSourceInfo(SourceInfo.MonitorHost);
	}
	
	private String getStateString(final ChartSourceState sourceState) {
		switch (sourceState) {
		case error:
			return "Error retrieving Measure";
		case removed:
			return "Measure no longer exists in System Profile";
		case db:
			return "Measure was retrieved from Repository.";
		case noPermission:
			return "No permission to retrieve chart data";
		// Reached for ok and any state not listed above.
		default:
			return "";
		}
	}	
}
