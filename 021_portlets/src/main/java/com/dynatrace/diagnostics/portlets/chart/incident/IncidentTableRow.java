/*
 * Holds one line of the incident table. It is either a rule row built from a chart series, which
 * gathers all of that rule's incident records, or a record row built from one IncidentRecord. A
 * rule row takes the highest severity among its records, while a record row copies its record's
 * times, message and description. Both map severity to a ThresholdState used for icons and
 * remember an open record as pending. applyFilter narrows getIncidents() to the records whose
 * visible column labels a Filter accepts, until clearFilter restores the full list.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;

import java.util.ArrayList;
import java.util.List;

public class IncidentTableRow {

	/**
	 * Name of the rule (series source name) or the rule key id of an incident (IncidentRecord)
	 */
	private String name = "";

	/**
	 * Start time of an incident.
	 */
	private long startTime = Long.MIN_VALUE;

	/**
	 * End time of an incident
	 */
	private long endTime = Long.MIN_VALUE;

	/**
	 * Severity of the incidents
	 */
	private Severity severity = null;

	/**
	 * ChartSource configuration for an incident
	 */
	private ChartSourceConfiguration config = null;

	/**
	 * Message for an incident
	 */
	private String message = "";

	/**
	 * Description for an incident
	 */
	private String description = "";

	/**
	 * List of IncidentRecords (incidents) contained by this table row
	 */
	private List<IncidentRecord> incidents;

	/**
	 * SystemId of the incident or rule
	 */
	private String systemId = "";

	/**
	 * Is this row a rule or incident (record)?
	 */
	private boolean rule = false;

	/**
	 * Taken from the chart source for rule rows and from the record for record rows; null when the
	 * record has none.
	 */
	private RuleConfigReference ruleReference = null;

	/**
	 * General (technical) identifier used for {@link Object#equals(Object)}. This is the rule name or the rule key id
	 * of the {@link IncidentRecord}.
	 */
	private String identifier = "";

	/**
	 * ThresholdState of the incident, used also for threshold images
	 */
	private ThresholdState state = ThresholdState.ok;

	/**
	 * If this contains an open incident record then this is a pending incident.
	 */
	private IncidentRecord pendingRecord = null;

	/**
	 * When non-null it replaces incidents in getIncidents(); null means no filter is applied.
	 */
	private List<IncidentRecord> filteredIncidents;

	/**
	 * Creates a row for an incident rule from the given series, collecting its incident records and the highest
	 * severity among them.
	 */
	public IncidentTableRow(ChartSeries<IncidentRecord> series) {
		List<ChartRecord<IncidentRecord>> all = series.getRecords().getAll();

		// Sized to the record count, because each chart record contributes exactly one incident.
		this.incidents = new ArrayList<IncidentRecord>(all.size());

		// For a series with no records, severity stays null and state keeps its ok default.
		// Otherwise severity starts at informational and is raised to any record severity that
		// compares greater, that is, one declared later in the Severity enum.
		if (!all.isEmpty()) {
			this.severity = Severity.informational;
		}

		for (ChartRecord<IncidentRecord> chartRecord : all) {
			IncidentRecord incidentRecord = chartRecord.getY();
			incidents.add(incidentRecord);
			Severity incidentSeverity = incidentRecord.getSeverity();
			if (incidentSeverity.compareTo(this.severity) > 0) {
				this.severity = incidentSeverity;
			}
			if (incidentRecord.isOpen()) {
				// If several records are open, the last one in list order becomes the pending
				// record.
				this.pendingRecord = incidentRecord;
			}
		}

		// The source must be a DefaultIncidentRuleChartSource; any other source type throws
		// ClassCastException here.
		DefaultIncidentRuleChartSource source = (DefaultIncidentRuleChartSource) series.getSource();
		this.systemId = source.getSystemId();
		this.ruleReference = source.getRuleConfigReference();
		this.name = series.getSource().getName();
		this.identifier = name;

		this.rule = true;

		if (severity != null) {
			this.state = getThresholdStateForSeverity(severity);
		}
	}

	public IncidentTableRow(IncidentRecord record) {
		// "-" names a record that has no rule reference; for record rows the identifier matches
		// this name.
		this.name = record.getRuleConfigReference() != null ? record.getRuleConfigReference().getKeyId() : "-";
		this.startTime = record.getStartTime();
		this.endTime = record.getEndTime();
		this.severity = record.getSeverity();
		this.incidents = new ArrayList<IncidentRecord>(1);
		this.incidents.add(record);
		this.message = record.getMessage();
		this.description = record.getDescription();
		this.systemId = record.getKey().getSystemId();
		this.rule = false;
		this.identifier = name;
		this.ruleReference = record.getRuleConfigReference();
		// Severity is taken as is from the record, so a null severity would fail in the switch
		// below.
		this.state = getThresholdStateForSeverity(severity);

		if (record.isOpen()) {
			// possible pending row
			this.pendingRecord = record;
		}
	}

	/**
	 * Any severity other than the three listed maps to ok.
	 */
	private static ThresholdState getThresholdStateForSeverity(Severity severity) {
		switch (severity) {
		case informational:
			return ThresholdState.informational;
		case warning:
			return ThresholdState.warning;
		case severe:
			return ThresholdState.severe;
		default:
			return ThresholdState.ok;
		}
	}

	public void setSourceConfig(ChartSourceConfiguration config) {
		this.config = config;
	}

	public ChartSourceConfiguration getConfig() {
		return config;
	}

	public Severity getSeverity() {
		return severity;
	}

	public ThresholdState getState() {
		return state;
	}

	/**
	 * Creates a blank row with an empty, mutable incident list, which callers such as the severity
	 * tree builder fill through getIncidents().
	 */
	public IncidentTableRow() {
		this.incidents = new ArrayList<IncidentRecord>(0);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes the row; with a filter
	 * active, the filtered list is the one changed.
	 */
	public List<IncidentRecord> getIncidents() {
		if (filteredIncidents != null)
			return filteredIncidents;
		return incidents;
	}

	public boolean hasIncidents() {
		return !getIncidents().isEmpty();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns -1 when the end time is -1 or still Long.MIN_VALUE, which holds for rule rows and
	 * blank rows. Example: start 1000 and end 4000 give 3000.
	 */
	public long getDuration() {
		if (-1L != endTime && Long.MIN_VALUE != endTime) {
			return endTime - startTime;
		}

		return -1L;
	}

	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return description;
	}

	public String getSystemProfile() {
		return systemId;
	}

	public boolean isIncidentRule() {
		return this.rule;
	}

	public boolean isIncidentRecord() {
		return !this.rule;
	}

	public RuleConfigReference getRuleReference() {
		return ruleReference;
	}

	public boolean hasPendingIncident() {
		return pendingRecord != null;
	}

	public IncidentRecord getPendingIncident() {
		return pendingRecord;
	}

	/**
	 * Hashes the same fields that equals compares; name, the rule flag, the config and the
	 * incident lists play no part in either.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (endTime ^ (endTime >>> 32));
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		result = prime * result + ((severity == null) ? 0 : severity.hashCode());
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
		return result;
	}

	/**
	 * Two rows are equal when their description, start and end times, message, identifier,
	 * severity and systemId all match, with nulls matching only nulls.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IncidentTableRow other = (IncidentTableRow) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (endTime != other.endTime)
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (identifier == null) {
			if (other.identifier != null)
				return false;
		} else if (!identifier.equals(other.identifier))
			return false;
		if (severity == null) {
			if (other.severity != null)
				return false;
		} else if (!severity.equals(other.severity))
			return false;
		if (startTime != other.startTime)
			return false;
		if (systemId == null) {
			if (other.systemId != null)
				return false;
		} else if (!systemId.equals(other.systemId))
			return false;
		return true;
	}

	/**
	 * Rule rows never count as pending, even when hasPendingIncident() is true for them.
	 */
	public boolean isPending() {
		return isIncidentRecord() && getPendingIncident() != null;
	}

	/**
	 * Always filters from the full incident list, so a new filter replaces the previous result
	 * instead of narrowing it. Each record is wrapped in a temporary record row so the columns
	 * format it the same way a record row is shown. The labels of the non-hidden columns are then
	 * passed to the filter in column order.
	 */
	public void applyFilter(TableConfiguration<?> tableConfig, Filter filter) {
		List<IncidentRecord> filteredIncidents = new ArrayList<IncidentRecord>();
		for (IncidentRecord record : this.incidents) {
			IncidentTableRow row = new IncidentTableRow(record);
			List<TableColumnComponent> columns = tableConfig.getColumns();
			List<String> labels = new ArrayList<String>(columns.size());
			for (TableColumnComponent tableColumnComponent : columns) {
				if (tableColumnComponent.isHidden()) {
					continue;
				}
				String label = tableConfig.getFormattedValueForColumnUntyped(row, tableColumnComponent.getIndex());
				labels.add(label);
			}
			if (filter.accepts(labels)) {
				filteredIncidents.add(record);
			}
		}
		this.filteredIncidents = filteredIncidents;
	}

	/**
	 * Restores the full list as the result of getIncidents().
	 */
	public void clearFilter() {
		filteredIncidents = null;
	}

}
