/*
 * Builds the incident tree from the filtered records, filing each RuleConfigReference under a node
 * for its severity. That node is created and attached to the root the first time its severity
 * appears. Other record types, and rules whose config object is null, are skipped.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IncidentsOnlyMetricsTreeStructureBuilder extends
MeasurePickerMetricsTreeStructureBuilder {
	
	/**
	 * Hides columns 1 to 3 and 5 to 9, which leaves columns 0 and 4 of that range (rule name and
	 * description) visible.
	 */
	private final int[] columnIndicesToHide={3,1,2,5,6,7,9,8};
	
	
	@Override
	public int[] getColumnIndicesToHide() {
		return columnIndicesToHide;
	}
	
	@Override
	public void build(
			Collection<Object> all,
			Collection<Object> filtered,
			TreeNodeInterface root,
			TreeNodeFactory<Object> treeNodeFactory) {
		Map<Severity, TreeNodeInterface> metricGroupTreeNodes=new HashMap<Severity, TreeNodeInterface>();
		for (Object o : filtered) {
				if (o instanceof RuleConfigReference) {
					RuleConfigReference config=(RuleConfigReference) o;
					RuleConfig dataObjectReadOnly = config.getDataObjectReadOnly();
					if(dataObjectReadOnly==null) {	//if registry not filled
						continue;
					}
					//only the severity of the first rule action config is used
					Severity severity = dataObjectReadOnly.getRuleActionConfigs().iterator().next().getSeverity();
					TreeNodeInterface incidentTreeNode = metricGroupTreeNodes.get(severity);
					
					if (incidentTreeNode == null) {
						// Example: three warning rules and one severe rule give two group nodes
						// with three and one children, added to the root in order of first
						// appearance.
						incidentTreeNode = addIncidentRuleToTree(root, severity, treeNodeFactory, metricGroupTreeNodes, config);
					}
					
					incidentTreeNode.addChild(treeNodeFactory.createNode(config));
				}
		}
	}
	
	private TreeNodeInterface addIncidentRuleToTree(TreeNodeInterface root, Severity severity, TreeNodeFactory<Object> treeNodeFactory,
			Map<Severity, TreeNodeInterface> metricGroupTreeNodes, RuleConfigReference config) {
		TreeNodeInterface incidentNode = treeNodeFactory.createNode(severity);
		metricGroupTreeNodes.put(severity, incidentNode);
		root.addChild(incidentNode);
		return incidentNode;
	}
}
