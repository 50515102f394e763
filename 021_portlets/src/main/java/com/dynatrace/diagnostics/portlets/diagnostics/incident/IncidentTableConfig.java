/*
 * Configures the incidents table by turning each IncidentRecord into a cell value, an image, a
 * tooltip and a sort order for each of eight columns. The Severity column shows one of three
 * shared TableImage constants picked by resolveSeverity, which also drives its tooltip and
 * sorting. The Source column and its sorting both go through translateIncidentSource, which walks
 * the measure map built by IncidentUiUtils and joins the distinct source strings. The column
 * constants index the columns list, the value switch and the compare switch, and run 0 to 7 in the
 * same order as the setColumn calls in initializeColumns.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.portlets.diagnostics.DiagnosticsTableConfiguration;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class IncidentTableConfig extends DiagnosticsTableConfiguration<IncidentRecord>
{
	/**
	 * Each index means the same column in getValueForColumn, compare, getImageReferenceForColumn
	 * and every columns.get call, so adding or reordering a column means changing all of them
	 * together.
	 */
	public static final int
		COLUMN_SEVERITY = 0,
		COLUMN_START_TIME = 1,
		COLUMN_DURATION = 2,
		COLUMN_END_TIME = 3,
		COLUMN_MESSAGE = 4,
		COLUMN_RULE = 5,
		COLUMN_SOURCE = 6,
		COLUMN_RECORDED_SESSION = 7;

	/**
	 * Shared, immutable instances that resolveSeverity hands out, so every severe row returns the
	 * same TableImage object.
	 */
	public static final TableImage
		TABLEIMAGE_SEVERITY = new TableImage(ClientServerConstants.Severity.severe.toString(), "incident_severe.png", 0),
		TABLEIMAGE_WARNING = new TableImage(ClientServerConstants.Severity.warning.toString(), "incident_warning.png", 1),
		TABLEIMAGE_INFO = new TableImage(ClientServerConstants.Severity.informational.toString(), "incident_informational.png", 2);

	protected void initializeTable()
	{
		this.setTableParameters("Incidents", 1);
	}

	@Override
	protected void styleTableColumnComponents()
	{
		// The severity column is created with an empty caption and a width of 20, so the group
		// list takes its name from this alternative header text, and resizing is turned off to
		// keep it icon-sized.
		columns.get(COLUMN_SEVERITY).setAlternativeHeaderText("Severity");
		columns.get(COLUMN_SEVERITY).setResizeable(false);
	}

	protected void initializeColumns()
	{
		setColumn("", 20, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "severity");
		// Start Time is the only column given an initial sort direction.
		setColumn("Start Time", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date, "start").setSortDirection(TableColumnComponent.SortDirection.Down);
		setColumn("Duration", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, "duration");
		setColumn("End Time", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date, "end");
		setColumn("Message", 120, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "message");
		setColumn("Incident Rule", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "rule");
		setColumn("Source", 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "source");
		setColumn("Recorded Session", 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, "session");
	}

	public String getTableXmlTagName()
	{
		return "incidents";
	}

	public String getRecordXmlTagName()
	{
		return "incident";
	}

	@Override
	public Object getValueForColumn(IncidentRecord record, int columnIndex)
	{
		// Severity yields a TableImage rather than text, the two time columns wrap the stored long
		// in a Date, and any index outside 0 to 7 yields the text "unknown column".
		switch (columnIndex)
		{
			case COLUMN_SEVERITY:
				return resolveSeverity(record.getSeverity());
			case COLUMN_START_TIME:
				return new Date(record.getStartTime());
			case COLUMN_DURATION:
				return IncidentUiUtils.getDurationAsString(record);
			case COLUMN_END_TIME:
				return new Date(record.getEndTime());
			case COLUMN_MESSAGE:
				return record.getMessage();
			case COLUMN_RULE:
				return getRuleConfigReferenceKeyId(record);
			case COLUMN_SOURCE:
				return translateIncidentSource(record);
			case COLUMN_RECORDED_SESSION:
				return IncidentUiUtils.getRecordedSessionName(record);
			default:
				return "unknown column";
		}
	}


	private String getRuleConfigReferenceKeyId(final IncidentRecord incidentRecord)
	{
		// Falls back to "-" so both the Rule cell and its string comparison get a non-null value
		// when no rule reference is set.
		return incidentRecord.getRuleConfigReference() != null
			? incidentRecord.getRuleConfigReference().getKeyId() : "-";
	}

	/**
	 * Any severity other than the three listed returns null, and a null argument makes the enum
	 * switch throw NullPointerException. Every caller here dereferences the result straight away.
	 */
	public static TableImage resolveSeverity(ClientServerConstants.Severity severityType)
	{
		switch (severityType)
		{
			case severe:
				return TABLEIMAGE_SEVERITY;
			case warning:
				return TABLEIMAGE_WARNING;
			case informational:
				return TABLEIMAGE_INFO;
		}
		return null;
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex)
	{
		// Throws ClassCastException if given anything other than an IncidentRecord.
		return getValueForColumn((IncidentRecord) obj, columnIndex);
	}


	@Override
	public ImageReference getImageReferenceForColumn(IncidentRecord obj, int columnIndex)
	{
		// Only the severity column has its own image. All other columns get whatever the
		// superclass provides.
		if (columnIndex == COLUMN_SEVERITY)
			return resolveSeverity(obj.getSeverity()).getImageReference();

		return super.getImageReferenceForColumn(obj, columnIndex);
	}

	@Override
	public String getTooltipTextForImage(IncidentRecord result, int columnIndex)
	{
		if (columnIndex == COLUMN_SEVERITY)
			return resolveSeverity(result.getSeverity()).getText();

		// Columns without an image get an empty tooltip rather than null.
		return "";
	}

	@Override
	public int compare(IncidentRecord e1, IncidentRecord e2, int columnIndex)
	{
		// Most cases compare the same derived value the cell shows. Duration compares the raw
		// getDurationSecs number, so open incidents, which display "-", still sort by their stored
		// seconds. Recorded Session compares String.valueOf of the reference, not the alias shown,
		// so a missing session compares as the text "null".
		switch (columnIndex)
		{
			case COLUMN_SEVERITY:
				return resolveSeverity(e1.getSeverity()).compareTo(resolveSeverity(e2.getSeverity()));
			case COLUMN_START_TIME:
				return CompareUtils.compareLong(e1.getStartTime(), e2.getStartTime());
			case COLUMN_DURATION:
				return CompareUtils.compareDouble(e1.getDurationSecs(), e2.getDurationSecs());
			case COLUMN_END_TIME:
				return CompareUtils.compareLong(e1.getEndTime(), e2.getEndTime());
			case COLUMN_MESSAGE:
				return CompareUtils.compareString(e1.getMessage(), e2.getMessage());
			case COLUMN_RULE:
				return CompareUtils.compareString(getRuleConfigReferenceKeyId(e1), getRuleConfigReferenceKeyId(e2));
			case COLUMN_SOURCE:
				return CompareUtils.compareString(translateIncidentSource(e1), translateIncidentSource(e2));
			case COLUMN_RECORDED_SESSION:
				return CompareUtils.compareString(String.valueOf(e1.getRecordedSessionReference()), String.valueOf(e2.getRecordedSessionReference()));
			default:
				return 0;
		}
	}

	@Override
	public String getTableName()
	{
		return "Incidents";
	}

	protected void createColumnGroups(ArrayList<TableColumnGroup> columnGroups)
	{
		// Columns are added in an order that differs from their index order. The second argument
		// is each column's description text.
		final TableColumnGroup
			groupMain = new TableColumnGroup("main", "Incident Details");
		groupMain.addToList(columns.get(COLUMN_SEVERITY), "Severity of the Incident.");
		groupMain.addToList(columns.get(COLUMN_MESSAGE), "Describes the type of the Incident.");
		groupMain.addToList(columns.get(COLUMN_START_TIME), "Start time of the interval in which the Incident occurred.");
		groupMain.addToList(columns.get(COLUMN_END_TIME), "End time of the interval in which the Incident occurred.");
		groupMain.addToList(columns.get(COLUMN_DURATION), "Duration the state of the monitored system violated the Incident Rule that caused this particular Incident.");
		groupMain.addToList(columns.get(COLUMN_SOURCE), "Represents the category of the raised Incident.");
		groupMain.addToList(columns.get(COLUMN_RULE), "The Incident Rule for this Incident");
		groupMain.addToList(columns.get(COLUMN_RECORDED_SESSION), "The recorded Session for this Incident");
		columnGroups.add(groupMain);
	}

	/**
	 * Takes in a IncidentRecord and returns the stringified EndTime of this incident.
	 * If no EndTime exists, "-" is returned.
	 *
	 * @param incidentRecord
	 * @return stringified EndTime or "-"
	 */
	public static String translateIncidentEndTime(IncidentRecord incidentRecord)
	{
		// An end time of zero still counts as present. Only a null record or a negative value
		// yields the placeholder.
		if (incidentRecord != null && incidentRecord.getEndTime() >= 0)
			return BaseConstants.FORMAT_INTERNAL_DATE.format(incidentRecord.getEndTime());

		return IncidentUiUtils.NULL_VALUE;
	}

	/**
	 * Generates a String which contains
	 * all sources of the given IncidentRecord. If the IncidentRecord contains Dynamic
	 * Measures, these are used for displaying the Host and the Agent Name.
	 * Otherwise the Agent Group the Measure is bound to is shown.
	 *
	 * @param incidentRecord
	 * @return Formatted String representing all incident source elements.
	 */
	public static String translateIncidentSource(IncidentRecord incidentRecord)
	{
		// Keys are the aggregated and dynamic-config measurements. Aggregated keys always map to
		// an empty collection, while dynamic-config keys map to their dynamic child measurements,
		// which may also be empty.
		final Map<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>>
			parentChildrenMeasurementMappings = IncidentUiUtils.extractParentChildMeasureRelationships(incidentRecord);

		// The HashSet drops duplicate source strings. For example, two dynamic children on the
		// same agent and host add a single "agent@host" entry. The set also gives no fixed order,
		// so the joined text, and therefore the Source sorting, may list sources in any order.
		final Set<String> sources = new HashSet<String>();
		for (final Entry<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>> entry : parentChildrenMeasurementMappings.entrySet())
		{
			// With no children, the parent's own agent group key ids are used. Otherwise each
			// child contributes its agent@host string instead of the parent.
			if (entry.getValue().isEmpty())
			{
				sources.add(IncidentUiUtils.getSourcesAsString(entry.getKey().getKey()));
			}
			else
			{
				for (final Entry<MeasureReferenceInterface<?>, Double> measureReferenceDoubleEntry : entry.getValue())
				{
					sources.add(IncidentUiUtils.getSourcesAsString(measureReferenceDoubleEntry.getKey()));
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		for (Iterator<String> it = sources.iterator(); it.hasNext(); )
		{
			String source = it.next();
			sb.append(source);

			// The separator is added only between items, so one source gives no trailing comma and
			// an empty set gives an empty string.
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}

}
