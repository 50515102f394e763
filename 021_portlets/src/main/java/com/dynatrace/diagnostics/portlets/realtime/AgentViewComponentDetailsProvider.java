/*
 * Builds hover tooltips for rows of the agent view table and decides which column groups show for
 * each row type. Collector, server and agent aggregation rows in the default group get a
 * two-column "Details" table, followed by a horizontal spacer. Server data is read from the data
 * provider, not from the row. Every other row type and column group is handed to the superclass.
 * isColumnGroupVisible limits the "performance" group to four exact record classes and the "main"
 * group to agent records and AgentInfo.
 */
package com.dynatrace.diagnostics.portlets.realtime;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentAggregationRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentWithMeasurementsRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.CollectorRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.ServerRecord;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceDetails;
import com.dynatrace.diagnostics.sdk.dashboard.ServerDetails;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * SummaryDetailsProvider implementation for AgentWithMeasurements which can handle column groups.
 */
public class AgentViewComponentDetailsProvider extends SummaryDetailsProvider<Object> {

	/**
	 * Used only for server rows: its source details supply the server name, edition, version,
	 * platform and memory figures.
	 */
	private GlobalAgentDataProvider dataProvider;
	
	/**
	 * constructor.
	 * 
	 * @param dataProvider the data provider
	 */
	public AgentViewComponentDetailsProvider(GlobalAgentDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider#createTooltipContent
	 * (org.eclipse.swt.widgets.Composite, java.lang.Object, 
	 * com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration, 
	 * com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup, boolean)
	 */
	@Override
	public boolean createTooltipContent(Composite parent, Object element,
			TableConfiguration<Object> configuration, TableColumnGroup columnGroup, boolean isHeader) {
		
		// A null column group counts as the default group, as does a group named "main", so these
		// tooltips show with or without a group.
		final boolean isDefaultGroup = columnGroup == null || columnGroup.getName().equals("main");
		
		if (isDefaultGroup && element instanceof CollectorRecord) {
			CollectorRecord collectorRecord = (CollectorRecord) element;
			CollectorInfo collectorInfo = collectorRecord.getCollectorInfo();
			
			// Each row is a header cell followed by a data cell in a two-column grid, so the calls
			// must stay paired and in this order.
			final Composite detailsTable = createTable(parent, 2);
			createHeadline(detailsTable, "Collector Details", 2);
			
			createTableRowHeaderCell(detailsTable, "Name");
			createTableDataCell(detailsTable, collectorInfo.getName());
			
			createTableRowHeaderCell(detailsTable, "Host");
			createTableDataCell(detailsTable, collectorInfo.getHost());
			
			createTableRowHeaderCell(detailsTable, "Version");
			createTableDataCell(detailsTable, collectorInfo.getVersion().toString());
			
			Date connectionTimestamp = collectorInfo.getConnectionTimestamp();
			// The "Connected Since" row is left out entirely when no connection time is known.
			if (connectionTimestamp != null) {
				createTableRowHeaderCell(detailsTable, "Connected Since");
				createTableDataCell(detailsTable, VirtualTableComponent.FORMAT_DATE.format(connectionTimestamp));
			}
			// The spacer goes on the parent, not on the details table, so it separates this block
			// from any content the superclass adds below.
			createHorizontalSpacer(parent, 2);
			
			// The superclass summary is added only when there is no column group; for the "main"
			// group the tooltip holds just the details. The method returns true either way.
			if (columnGroup == null) {
				super.createTooltipContent(parent, element, configuration, columnGroup, isHeader);
			}
			
			return true;
		}
		else if (isDefaultGroup && element instanceof ServerRecord) {
			final Composite detailsTable = createTable(parent, 2);
			createHeadline(detailsTable, "Server Details", 2);

			// If the source details are not ServerDetails, the tooltip shows only the "Server
			// Details" headline and the spacer.
			AbstractSourceDetails sourceDetails = dataProvider.getSourceDetails();
			if (sourceDetails instanceof ServerDetails) {
				ServerDetails serverDetails = (ServerDetails)sourceDetails;
				
				createTableRowHeaderCell(detailsTable, "Name");
				createTableDataCell(detailsTable, serverDetails.getServerName());
				
				createTableRowHeaderCell(detailsTable, "Edition");
				createTableDataCell(detailsTable, serverDetails.getEdition());
				
				createTableRowHeaderCell(detailsTable, "Version");
				createTableDataCell(detailsTable, serverDetails.getVersion());
				
				createTableRowHeaderCell(detailsTable, "Platform");
				createTableDataCell(detailsTable, serverDetails.getPlatform());
				
				createTableRowHeaderCell(detailsTable, "Maximal Perm Memory");
				long permMemory = serverDetails.getMaxPermMemory();
				// Non-positive values show as "-", for example 512 gives "512MB" and 0 gives "-".
				// The same rule applies to the heap and physical memory rows.
				createTableDataCell(detailsTable, permMemory > 0 ? Long.toString(permMemory) + "MB" : "-");
				
				createTableRowHeaderCell(detailsTable, "Maximal Heap Memory");
				long heapMemory = serverDetails.getMaxHeapMemory();
				createTableDataCell(detailsTable, heapMemory > 0 ? Long.toString(heapMemory) + "MB" : "-");
				
				createTableRowHeaderCell(detailsTable, "Available Physical Memory");
				long physicalMemory = serverDetails.getAvailablePysicalMemory();
				createTableDataCell(detailsTable, physicalMemory > 0 ? Long.toString(physicalMemory) + "MB" : "-");

				createTableRowHeaderCell(detailsTable, "Using recommended Memory Settings");
				createTableDataCell(detailsTable, serverDetails.isUsingRecommendedMemorySettings() ? "yes" : "no");
			}
			
			createHorizontalSpacer(parent, 2);
			
			if (columnGroup == null) {
				super.createTooltipContent(parent, element, configuration, columnGroup, isHeader);
			}
			
			return true;
		}
		else if (isDefaultGroup && element instanceof AgentAggregationRecord) {
			final Composite detailsTable = createTable(parent, 2);
			createHeadline(detailsTable, "Agent Details", 2);
			AgentAggregationRecord aggregation = (AgentAggregationRecord) element;
			
			createTableRowHeaderCell(detailsTable, "Name");
			createTableDataCell(detailsTable, aggregation.getAgentName());
			
			createTableRowHeaderCell(detailsTable, "Instances");
			// Joins the instance names with ", ", for example [a, b, c] gives "a, b, c". An empty
			// list leaves the cell empty.
			StringBuilder sb = new StringBuilder();
			List<String> instances = aggregation.getAgentInstances();
			Iterator<String> iter = instances.iterator();
			while (iter.hasNext()) {
				sb.append(iter.next());
				if (iter.hasNext()) {
					sb.append(',').append(' ');
				}
			}
			createTableDataCell(detailsTable, sb.toString());
			
			createHorizontalSpacer(parent, 2);
			
			if (columnGroup == null) {
				super.createTooltipContent(parent, element, configuration, columnGroup, isHeader);
			}
			
			return true;
		}
		
		// Any other element type, or any named group other than "main", uses the superclass
		// tooltip and returns its result.
		return super.createTooltipContent(parent, element, configuration, columnGroup, isHeader);
	}
	
	@Override
	protected boolean isColumnGroupVisible(TableColumnGroup group, Object element) {
		final String groupName = group.getName();
		// The classes are compared exactly, so subclasses of these records do not get the
		// performance group. The "main" branch uses instanceof instead.
		if ("performance".equals(groupName)) {
			final Class<? extends Object> elementClass = element.getClass();
			return elementClass == AgentWithMeasurementsRecord.class ||
					elementClass == ServerRecord.class ||
					elementClass == CollectorRecord.class ||
					elementClass == AgentAggregationRecord.class;
		}
		else if ("main".equals(groupName)) {
			// Collector, server and aggregation rows are not listed here, so they do not get the
			// main group.
			return element instanceof AgentWithMeasurementsRecord ||
					element instanceof AgentInfo;
		}
		
		// Groups other than "performance" and "main" are decided by the superclass.
		return super.isColumnGroupVisible(group, element);
	}
}
