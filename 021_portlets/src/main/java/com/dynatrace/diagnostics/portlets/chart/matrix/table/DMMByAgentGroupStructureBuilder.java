/*
 * Groups the matrix tree by agent group by giving the base builder a grouping wrapper whose name
 * is the monitor host for monitor measures, the agent group for dynamic measures, and the fixed
 * name "<all-agents>" otherwise. Every source therefore lands in some group, and sources with
 * equal names share one group node.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

public class DMMByAgentGroupStructureBuilder extends
		AbstractDMMGroupingStructureBuilder {
	/**
	 * Name under which this grouping is offered, returned by getLabel.
	 */
	public static final String LABEL = "Group by Agent Group";
	
	public DMMByAgentGroupStructureBuilder(
			final ColumnKeyProducer columnKeyProducer
	) {
		super(columnKeyProducer);		
	}

	
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.AbstractDMMGroupingStructureBuilder#createGroupingWrapper(com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource)
	 */
	@Override
	protected GroupingWrapper createGroupingWrapper(MeasureChartSource source) {
		return new AgentGroupWrapper(source);
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#getLabel()
	 */
	@Override
	public String getLabel() {
		return LABEL;
	}
	
	private static class AgentGroupWrapper implements GroupingWrapper {
		private String groupName;

		public AgentGroupWrapper(final MeasureChartSource source) {
			DisplaySourceInfo agentInfo = source.getDisplayAgentInfo();		
			// The monitor check comes first, so a monitor measure is grouped by host even if it is
			// also dynamic.
			if (MeasureType.MonitorMeasure == source.getMeasureType()) {
				groupName = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost);
			} else if (source.getLightweightUniqueMeasureIdentifier().isDynamicMeasure()) {
				groupName = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup);
			}
			
			// Null or empty names fall back to "<all-agents>", so isValid is always true for this
			// wrapper and no source is dropped for lack of a group.
			if (groupName == null || groupName.length() == 0) {
				groupName = "<all-agents>";
			}
			
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.AbstractDMMGroupingStructureBuilder.GroupingWrapper#isValid()
		 */
		@Override
		public boolean isValid() {
			return groupName != null && groupName.length() > 0;
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.AbstractDMMGroupingStructureBuilder.GroupingWrapper#getGroupingName()
		 */
		@Override
		public String getGroupingName() {
			return groupName;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Equality rests on the group name alone, so a monitor host and an agent group with
			// the same text merge into one node.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((groupName == null) ? 0 : groupName.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AgentGroupWrapper other = (AgentGroupWrapper) obj;
			if (groupName == null) {
				if (other.groupName != null)
					return false;
			} else if (!groupName.equals(other.groupName))
				return false;
			return true;
		}
	}
}
