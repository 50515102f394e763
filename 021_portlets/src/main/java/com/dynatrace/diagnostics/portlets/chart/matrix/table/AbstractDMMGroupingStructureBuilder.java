/*
 * Turns a collection of measure table rows into a two-level tree: one node per grouping, chosen by
 * the subclass through createGroupingWrapper, with one node per agent below it. build first
 * indexes every row's measure source into three maps, grouping to agents, agent to measures and
 * measure to series, then walks the groupings and creates a DynamicMeasureMatrixRow for each node,
 * filling agent rows with measures whose configuration the first row's chart configuration knows.
 * The wrappers' equals and hashCode decide which sources share a group or an agent node.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDMMGroupingStructureBuilder extends
		AbstractTreeStructureBuilder<MeasureTableRow> {
	/**
	 * Handed to every row the builder creates; required, hence the null check.
	 */
	private ColumnKeyProducer columnKeyProducer;

	public AbstractDMMGroupingStructureBuilder(final ColumnKeyProducer columnKeyProducer) {
		if (columnKeyProducer == null) {
			throw new IllegalArgumentException("'columnKeyProducer' is null.");
		}
		this.columnKeyProducer = columnKeyProducer;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#build(java.util.Collection, java.util.Collection, com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface, com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory)
	 */
	@Override
	public void build(Collection<MeasureTableRow> all,
			Collection<MeasureTableRow> filtered, TreeNodeInterface root,
			TreeNodeFactory<MeasureTableRow> treeNodeFactory) {
		// Cleared before the empty check, so an empty input leaves the root with no children.
		root.removeAllChildren();

		MultiMap<GroupingWrapper, EntryWrapper> groupToAgents = MultiMap.createDefaultHashSetMultiMap();
		MultiMap<EntryWrapper, MeasureChartSource> agentToMeasures = MultiMap.createDefaultHashSetMultiMap();
		Map<MeasureChartSource, ChartSeries<Double>> measureData = new HashMap<MeasureChartSource, ChartSeries<Double>>();

		// Also guards the iterator().next() call below, which would fail on an empty collection.
		if (all.isEmpty()) {
			return;
		}

		for (MeasureTableRow row : all) {
			ChartSeries<Double> series = row.getSeries();
			// The cast assumes every row's series source is a MeasureChartSource.
			MeasureChartSource source = (MeasureChartSource) series.getSource();
			GroupingWrapper groupWrapper = createGroupingWrapper(source);
			EntryWrapper agentWrapper = createEntryWrapper(source);
			// A source reaches the tree only if both wrappers are valid, because only
			// groupToAgents is walked; a valid agent with an invalid group is indexed below but
			// never shown.
			if (groupWrapper.isValid() && agentWrapper.isValid()) {
				groupToAgents.put(groupWrapper, agentWrapper);
			}
			if (agentWrapper.isValid()) {
				agentToMeasures.put(agentWrapper, source);
				// Keyed by source, so for two equal sources the later row's series replaces the
				// earlier one.
				measureData.put(source, series);
			}
		}

		/*
		 * The chart configuration is taken from the first row
		 */
		ChartConfiguration config = all.iterator().next().getConfig();

		Set<Map.Entry<GroupingWrapper, Collection<EntryWrapper>>> entrySet = groupToAgents
				.entrySet();
		for (Map.Entry<GroupingWrapper, Collection<EntryWrapper>> entry : entrySet) {
			GroupingWrapper agentGroupWrapper = entry.getKey();
			Collection<EntryWrapper> mappedAgents = entry.getValue();
	
			// The group row gets no measures of its own; it only parents the agent nodes.
			final DynamicMeasureMatrixRow groupRow = new DynamicMeasureMatrixRow(
					 DynamicMeasureMatrixRow.EntryType.AGENT_GROUP,
					 columnKeyProducer
			);	
			TreeNodeInterface groupNode = treeNodeFactory.createNode(groupRow);
			groupNode.setName(agentGroupWrapper.getGroupingName());
			groupRow.setNode(groupNode);
				
			for (EntryWrapper agent : mappedAgents) {
				// agentToMeasures is keyed by agent alone, so an agent listed under two groups
				// brings all of its measures into both.
				Set<MeasureChartSource> measures = (Set<MeasureChartSource>) agentToMeasures.get(agent);
					
				final DynamicMeasureMatrixRow row = new DynamicMeasureMatrixRow(
					 DynamicMeasureMatrixRow.EntryType.AGENT,
					 columnKeyProducer
				);				
				// An agent node is created only if at least one of its series has records.
				boolean allSeriesEmpty = true;
				for (MeasureChartSource source : measures) {
					ChartSeries<Double> series = measureData.get(source);
					if (!series.getRecords().getAll().isEmpty()) {
						allSeriesEmpty = false;
					}
					// Matched by parent configuration id against the first row's configuration;
					// unmatched measures are left out of the row but still count toward
					// allSeriesEmpty.
					ChartSourceConfiguration chartSourceConfiguration = config.getById(source.getParentConfigurationId());
					if (chartSourceConfiguration != null) {
						row.add(
							chartSourceConfiguration,							
							source,
							series
						);
					}
				}
				
				if (!allSeriesEmpty) {	
					TreeNodeInterface agentNode = treeNodeFactory.createNode(row);
					agentNode.setName(agent.getDisplayName());
					row.setNode(agentNode);
					groupNode.addChild(agentNode);
				}

			}

			// The group node is attached even when none of its agents survived the empty-series
			// check.
			root.addChild(groupNode);
		}

	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder#getImage()
	 */
	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif"); //$NON-NLS-1$
	}

	protected EntryWrapper createEntryWrapper(MeasureChartSource source) {
		// Default agent identity; subclasses may override it to key agents differently.
		return new AgentAtHostNameWrapper(source);
	}

	protected abstract GroupingWrapper createGroupingWrapper(MeasureChartSource source);

	/**
	 * Identifies an agent by name plus host and displays it as agent@host.
	 */
	protected static class AgentAtHostNameWrapper implements EntryWrapper {
		private String displayName;
		private String agentName;
		private String agentHost;
		public AgentAtHostNameWrapper(final MeasureChartSource source) {
			DisplaySourceInfo agentInfo = source.getDisplayAgentInfo();		
			String host = null;
			String agent = null;
			String displayName = null;
			// Monitor measures use the monitor details and monitor host in place of agent name and
			// host.
			if (MeasureType.MonitorMeasure == source.getMeasureType()) {
				agent = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails);
				host = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost);
			} else {
				agent = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName);
				host = agentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost);
			}
			
			// For agent A on host h the name is "A@h"; agent only gives "A", host only gives "@h",
			// neither gives "" which makes the wrapper invalid.
			StringBuilder sb = new StringBuilder();
			if (agent != null && agent.length() > 0) {
				sb.append(agent);
			}
			if (host != null && host.length() > 0) {
				sb.append("@");
				sb.append(host);				
			}
			displayName = sb.toString();
			
			setAgentHost(host);
			setAgentName(agent);		
			setDisplayName(displayName);
		}
		
		protected void setAgentHost(String agentHost) {
			this.agentHost = agentHost;
		}
		
		protected void setAgentName(String agentName) {
			this.agentName = agentName;
		}
		
		
		protected void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		
		@Override
		public boolean isValid() {
			// Empty only when both agent and host are missing or empty.
			return displayName != null && displayName.length() > 0;
		}
		
		@Override
		public String getDisplayName() {
			return displayName;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Hash and equality use agent name and host, not the display name, so sources from one
			// agent on one host merge into one node.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((agentHost == null) ? 0 : agentHost.hashCode());
			result = prime * result
					+ ((agentName == null) ? 0 : agentName.hashCode());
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
			AgentAtHostNameWrapper other = (AgentAtHostNameWrapper) obj;
			if (agentHost == null) {
				if (other.agentHost != null)
					return false;
			} else if (!agentHost.equals(other.agentHost))
				return false;
			if (agentName == null) {
				if (other.agentName != null)
					return false;
			} else if (!agentName.equals(other.agentName))
				return false;
			return true;
		}
	}

	/**
	 * isValid decides whether a source is indexed; getDisplayName names the agent node.
	 */
	protected interface EntryWrapper {
		boolean isValid();
		String getDisplayName();
	}

	/**
	 * isValid decides whether a source gets a group; getGroupingName names the group node.
	 */
	protected interface GroupingWrapper {
		boolean isValid();
		String getGroupingName();
	}


}
