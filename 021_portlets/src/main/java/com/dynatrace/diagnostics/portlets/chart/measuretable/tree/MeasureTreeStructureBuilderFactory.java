package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;

public final class MeasureTreeStructureBuilderFactory {

	private MeasureTreeStructureBuilderFactory() {
		
	}
	
	/**
	 * Maps a display label to a new builder. Matching is exact and case-sensitive, so "Group By
	 * Agent Group" needs the capital B. An unknown or null label returns null.
	 */
	public static TreeStructureBuilder<MeasureTableRow> getByLabel(String label) {

		if ("Flat".equals(label)) {
			return MeasureTreeStructureBuilderFactory.createFlat();
		} else if ("Flat (Dynamic Measures)".equals(label)) {
			return MeasureTreeStructureBuilderFactory.createFlatDynamic();
		} else if ("Hierarchy".equals(label)) {
			return MeasureTreeStructureBuilderFactory.createHierarchicalMeasure();
		} else if ("Records".equals(label)) {
			return MeasureTreeStructureBuilderFactory.createHierarchicalRecord();
		} else if ("Group by Agent Host".equals(label)) {				
			return MeasureTreeStructureBuilderFactory.createByHost();
		} else if ("Group By Agent Group".equals(label)) {
			// This label reaches GroupedByAgentGroupMeasureStructureBuilder through createByAgent.
			return MeasureTreeStructureBuilderFactory.createByAgent();
		} else if ("Group by Agent".equals(label)) {
			// This label reaches GroupedByAgentMeasureStructureBuilder through createByAgentGroup.
			return MeasureTreeStructureBuilderFactory.createByAgentGroup();
		}
		
		return null;
	}
	
	/**
	 * Creates a structure builder for a flat list of measures. All measures are
	 * shown on a single level.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createFlat() {
		return new FlatMeasureStructureBuilder();
	}
	
	/**
	 * Creates a structure builder for a flat list of dynamic measures. One configuration item produces multiple rows
	 * The cardinalities are not all known in advance.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createFlatDynamic() {
		return new FlatDynamicMeasureStructureBuilder();
	}

	/**
	 * Creates a structure builder for a hierarchical list of measures. The 
	 * first level is per configuration, second per agent and the third column
	 * are the measures.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createHierarchicalMeasure() {
		return new HierarchicalMeasureStructureBuilder();
	}
	
	/**
	 * Creates a structure builder for hierarchical records visible directly within the Measure configuration. 
	 */
	public static TreeStructureBuilder<MeasureTableRow> createHierarchicalRecord() {
		return new HierarchicalRecordStructureBuilder();
	}
	
	/**
	 * Creates a structure builder for the measures grouped by agent group. The
	 * first level is the agent group followed by each single agent and the
	 * measures.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createByAgent() {
		// Despite its name, this method returns the agent-group builder, and getByLabel uses it
		// for "Group By Agent Group".
		return new GroupedByAgentGroupMeasureStructureBuilder();
	}

	/**
	 * Creates a structure builder for the measures grouped by host. The first
	 * level is the agent group followed by each single agent and the measures.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createByHost() {
		return new GroupedByHostMeasureStructureBuilder();
	}

	/**
	 * Creates a structure builder for the measures grouped by agent. The first
	 * level is the agent followed by the measures.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createByAgentGroup() {
		// Despite its name, this method returns the per-agent builder, and getByLabel uses it for
		// "Group by Agent".
		return new GroupedByAgentMeasureStructureBuilder();
	}	
	
	/**
	 * Creates a structure builder for the measures grouped by metric. The first
	 * level is the metric followed by the measures.
	 */
	public static TreeStructureBuilder<MeasureTableRow> createByMetric() {
		// No label in getByLabel leads here, so callers must invoke this method directly.
		return new GroupedByMetricMeasureStructureBuilder();
	}
	
}
