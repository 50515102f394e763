/*
 * Defines the thirteen columns of the session table: header, width, alignment, format, the value
 * shown per session and the comparison used for sorting. The COLUMN_ indices have to match the
 * order of the setColumn calls in initializeColumns, because columns.get, getValueForColumn and
 * compare all look columns up by those numbers. Derived values such as the name with its
 * incomplete marker, the size in MB and the two durations are computed the same way for display
 * and for sorting, so the sort order follows what is shown, except that versions and durations are
 * compared as numbers rather than as text.
 */
package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Date;

/**
 * Concrete table configuration for analytic portlet
 * session list
 *
 */
public class SessionsTableConfig extends TableConfiguration<PurePathSessionInfo>
{
	/**
	 * Column positions from 0 to 12, in the order initializeColumns creates the columns; inserting
	 * a column means renumbering all later constants.
	 */
	public static final int COLUMN_STATE = 0;
	public static final int COLUMN_NAME = 1;
	public static final int COLUMN_DESCRIPTION = 2;
	public static final int COLUMN_SYSTEMID = 3;
	public static final int COLUMN_VERSION = 4;
	public static final int COLUMN_SIZE = 5;
	public static final int COLUMN_PUREPATHCOUNT = 6;
	public static final int COLUMN_RECORDING_START = 7;
	public static final int COLUMN_RECORDING_END = 8;
	public static final int COLUMN_RECORDING_DURATION = 9;
	public static final int COLUMN_DATA_START = 10;
	public static final int COLUMN_DATA_END = 11;
	public static final int COLUMN_DATA_DURATION = 12;
	/**
	 * table headline
	 */
	private static final String HEADLINE = "Sessions";

	/**
	 * image showing sessions 
	 */
	public static final TableImage SESSION_IMAGE = new TableImage("Session", "rule.gif", 0);

	@Override
	protected void initializeTable()
	{
		setTableParameters(HEADLINE, 1);
	}

	@Override
	protected void styleTableColumnComponents()
	{
		// The state column has an empty header, so it gets "State" as alternative header text, and
		// it cannot be resized, which keeps its narrow width of 20.
		columns.get(COLUMN_STATE).setAlternativeHeaderText("State");
		columns.get(COLUMN_STATE).setResizeable(false);
  }

	@Override
	protected void initializeColumns()
	{
		// Name is the only column declared with a sort direction, Down; the sorter picks up its
		// default sort parameters from this configuration.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		setColumn("Name", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Down);
		setColumn("Description", 150, TableColumnComponent.ColumnFormat.None);
		setColumn("System Id", 100, TableColumnComponent.ColumnFormat.None);
		setColumn("Version", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None);
		setColumn("Size [MB]", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Decimal);
		setColumn("PurePath Count", 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Integer);
		setColumn("Recording Start", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Recording End", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Recording Duration", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Data Start", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Data End", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
		setColumn("Data Duration", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.Date);
	}
	
	@Override
	public Object getValueForColumn(PurePathSessionInfo sessionInfo, int columnIndex)
	{
		switch (columnIndex)
		{
		// Any index outside 0 to 12 falls through to the "unknown column" text.
		case COLUMN_STATE:
			return SESSION_IMAGE;
		case COLUMN_NAME:
			return resolveSessionName(sessionInfo);
		case COLUMN_DESCRIPTION:
			return sessionInfo.getDescription();
		case COLUMN_SYSTEMID:
			return sessionInfo.getSystemProfileId();
		case COLUMN_VERSION:
			return  resolveVersion(sessionInfo.getFileFormatVersion());
		case COLUMN_SIZE:
			return resolveSessionSize(sessionInfo);
		case COLUMN_PUREPATHCOUNT:
			return sessionInfo.getPurePathCount();
		case COLUMN_RECORDING_START:
			return sessionInfo.getBeginDate();
		case COLUMN_RECORDING_END:
			return sessionInfo.getEndDate();
		case COLUMN_RECORDING_DURATION:
			// The duration is the end timestamp minus the begin timestamp, passed to
			// Formatter.formatTime; for a begin of 1000 and an end of 61000 the value 60000 is
			// formatted.
			return Formatter.formatTime(sessionInfo.getEndTimestamp()-sessionInfo.getBeginTimestamp());
		case COLUMN_DATA_START:
			// The raw data times are turned into Date objects, which read them as milliseconds
			// since the epoch.
			return new Date(sessionInfo.getDataStartTime());
		case COLUMN_DATA_END:
			return new Date(sessionInfo.getDataEndTime());
		case COLUMN_DATA_DURATION:
			return Formatter.formatTime(sessionInfo.getDataEndTime()-sessionInfo.getDataStartTime());
		}

		return "unknown column";
	}


	/**
	 * get a string with the three numbers of the version
	 * @param createdByVersion version object to convert
	 * 
	 * @return text with the three part of the version splitted in dots
	 */
	public static String resolveVersion(Version createdByVersion)
	{
		// A null version is shown as "-"; otherwise the parts are joined with dots, so major 4,
		// minor 2 and revision 0 give "4.2.0".
		if(createdByVersion != null)
		{
			StringBuilder version = new StringBuilder();
			version.append(createdByVersion.getMajor());
			version.append(".");
			version.append(createdByVersion.getMinor());
			version.append(".");
			version.append(createdByVersion.getRevision());
			return version.toString();
		}
		return "-";
	}

	/**
	 * compare two versions part by part, a missing version sorts first
	 */
	private static int compareVersion(Version v1, Version v2)
	{
		// Two null versions are equal, a null one sorts before a non-null one, and otherwise
		// major, minor and revision are compared in turn. For 4.2.0 against 4.10.1 the minor parts
		// 2 and 10 decide, so 4.2.0 sorts first, unlike a text comparison of the shown strings.
		if(v1 == null || v2 == null)
		{
			return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		}
		int result = CompareUtils.compareLong(v1.getMajor(), v2.getMajor());
		if(result == 0)
		{
			result = CompareUtils.compareLong(v1.getMinor(), v2.getMinor());
		}
		if(result == 0)
		{
			result = CompareUtils.compareLong(v1.getRevision(), v2.getRevision());
		}
		return result;
	}

	/**
	 * get a string for the session name
	 * @param sessionInfo
	 * @return session name or session name and state (incomplete)
	 */
	private String resolveSessionName(PurePathSessionInfo sessionInfo)
	{
		// Sessions in the incomplete state get a marker appended, so "Run1" is shown as "Run1
		// <incomplete>"; sorting by name uses this suffixed text too.
		if(sessionInfo.getState() == SessionMetaDataInterface.State.incomplete)
		{
			return sessionInfo.getName()+" <"+"incomplete"+">";
		}
		return sessionInfo.getName();
	}

	/**
	 * get the session size in MB
	 * @param sessionInfo
	 * @return double with session size
	 */
	private double resolveSessionSize(PurePathSessionInfo sessionInfo)
	{
		// Divides by 1024 twice, so a size of 5242880 gives 5.0.
		return sessionInfo.getSize() / 1024d / 1024d;
	}
	
	@Override
	public Object getValueForColumnUntyped(Object element, int column) {
		// The element must be a PurePathSessionInfo, or the cast throws ClassCastException.
		return getValueForColumn((PurePathSessionInfo) element, column);
	}

	@Override
	public int compare(PurePathSessionInfo e1, PurePathSessionInfo e2, int column)
	{
		// Each case compares the same underlying value that getValueForColumn shows. The state
		// column and unknown indices return 0, so they leave the order unchanged.
		switch (column)
		{
		case COLUMN_STATE:
			//not sortable
			return 0;
		case COLUMN_NAME:
			return CompareUtils.compareString(resolveSessionName(e1), resolveSessionName(e2));
		case COLUMN_DESCRIPTION:
			return CompareUtils.compareString(e1.getDescription(), e2.getDescription());
		case COLUMN_SYSTEMID:
			return CompareUtils.compareString(e1.getSystemProfileId(), e2.getSystemProfileId());
		case COLUMN_VERSION:
			return compareVersion(e1.getFileFormatVersion(), e2.getFileFormatVersion());
		case COLUMN_SIZE:
			return CompareUtils.compareDouble(resolveSessionSize(e1), resolveSessionSize(e2));
		case COLUMN_PUREPATHCOUNT:
			return CompareUtils.compareInt(e1.getPurePathCount(), e2.getPurePathCount());
		case COLUMN_RECORDING_START:
			return CompareUtils.compareLong(e1.getBeginTimestamp(), e2.getBeginTimestamp());
		case COLUMN_RECORDING_END:
			return CompareUtils.compareLong(e1.getEndTimestamp(), e2.getEndTimestamp());
		case COLUMN_RECORDING_DURATION:
			// Durations are compared as raw differences, not as their formatted text, so the order
			// stays numeric.
			return CompareUtils.compareLong(e1.getEndTimestamp()-e1.getBeginTimestamp(),e2.getEndTimestamp()-e2.getBeginTimestamp());
		case COLUMN_DATA_START:
			return CompareUtils.compareLong(e1.getDataStartTime(), e2.getDataStartTime());
		case COLUMN_DATA_END:
			return CompareUtils.compareLong(e1.getDataEndTime(), e2.getDataEndTime());
		case COLUMN_DATA_DURATION:
			return CompareUtils.compareLong(e1.getDataEndTime()-e1.getDataStartTime(),e2.getDataEndTime()-e2.getDataStartTime());
		}
		return 0;
	}

	@Override
	public String getTableName()
	{
		// The table name is the same text as the headline.
		return HEADLINE;
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groupList) {
		// add column group named "main"
		TableColumnGroup mainColumn = new TableColumnGroup("main", "Session Details");
		// The group lists all thirteen columns, but in its own order: identity columns first, then
		// start dates, end dates, durations, size and PurePath count.
		mainColumn.addToList(columns.get(COLUMN_STATE), "State of the session");
		mainColumn.addToList(columns.get(COLUMN_NAME), "Session name");
		mainColumn.addToList(columns.get(COLUMN_DESCRIPTION), "Session description");
		mainColumn.addToList(columns.get(COLUMN_SYSTEMID), "System Id");
		mainColumn.addToList(columns.get(COLUMN_VERSION), "Session Version");
		mainColumn.addToList(columns.get(COLUMN_RECORDING_START), "Date of the recording start");
		mainColumn.addToList(columns.get(COLUMN_DATA_START), "Date of first data recorded after start");
		mainColumn.addToList(columns.get(COLUMN_RECORDING_END), "Date of the recording end");
		mainColumn.addToList(columns.get(COLUMN_DATA_END), "Data of last data recorded prior to end");
		mainColumn.addToList(columns.get(COLUMN_RECORDING_DURATION), "Recording Duration");
		mainColumn.addToList(columns.get(COLUMN_DATA_DURATION), "Duration of data recording");
		mainColumn.addToList(columns.get(COLUMN_SIZE), "Size of the session in MB");
		mainColumn.addToList(columns.get(COLUMN_PUREPATHCOUNT), "Count of the PurePaths contained in this session");
		groupList.add(mainColumn);
	}
}
