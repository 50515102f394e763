package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ThemeProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class PureNodeDataModel extends AnalyticsDataModel<NodeInfo> {
	private VirtualRootNode nodeRoot = new VirtualRootNode();

	// this data model can hold another set of data, which is not visible for the user.
	// it is used to compare a subset of nodes with the original data
	// and index values / nodes.
	private AnalyticsDataModel<NodeInfo> originalNodes = new AnalyticsDataModel<NodeInfo>();

	// Auxiliary HashMap which is used to map
	// the currently visible/filter nodes to its
	// NodeTreeNode objects.
	private HashMap<NodeInfo, TreeNodeInterface> mapTreeNodes = new HashMap<NodeInfo, TreeNodeInterface>();

	private HashMap<String, AgentInfo> agentList; // keyed by agent instance names containing @ and : ("agentname@host:port")

	// save entries as highlight
	private HashMap<NodeInfo, RgbColor> colorPalette = new HashMap<>();
	
	private HashMap<String, CommunicationLink> communicationMap;
	
	private List<Record> recordsByDrillDown;
	private List<NodeInfo>  nodesByDrillDown;

	// override this method in case you want to use
	// a special implementation of "PureNodeTreeNode"
	protected PureNodeTreeNode createTreeNode(NodeInfo nodeInfo, int index) {
		return new PureNodeTreeNode(nodeInfo);
	}

	/** Called by the base model whenever data is set. */
	@Override
	protected void notifyDataSet(Collection<NodeInfo> entries) {
		// The same entries go into the hidden originalNodes; the tree and the drill-down matching
		// are built from that copy, not from the visible data.
		originalNodes.setData(entries);
		// Drill-down matches must be recomputed whenever the data changes.
		findNodesByDrillDown();
	}

	public Map<String, AgentInfo> getAgentList() {
		return agentList;
	}

	protected void createTreeStructure() {

		// create temp level map
		HashMap<Integer, TreeNodeInterface> levelMap = new HashMap<Integer, TreeNodeInterface>();

		// create new maps
		agentList = new HashMap<String, AgentInfo>();
		communicationMap = new HashMap<String, CommunicationLink>();
		// clear the root node including sub trees
		nodeRoot.removeAllChildren();
		mapTreeNodes.clear();

		PureNodeTreeNode parent = null;    // (current) parentnode for loop
		PureNodeTreeNode current = null;   // (current) node     for loop
		PureNodeTreeNode next = null;
		TreeNodeInterface referenceParent = null; // (sub-)parent node used to add the tree-node (child) to ...
		String tmpAgentName = null;
		PurePathNodeInfoIdentifier communicationValue = null;

		// Assumes nodes arrive in depth-first order with getLevel() giving the depth.
		final List<NodeInfo> originalData = originalNodes.getData();

		//iterate through all nodes
		for (int i = 0; i < originalData.size(); i++) {
			NodeInfo node = originalData.get(i);
			// parent is the previous node in the list, not the tree parent.
			parent = current;
			current = createTreeNode(node, i);
			tmpAgentName = node.getAgentInstanceName();
			// add @ to list
			if (tmpAgentName.contains("@") && tmpAgentName.contains(":")) {
				// check if already exists
				if (!agentList.containsKey(tmpAgentName)) {
					// Only the first node seen for each "name@host:port" instance supplies the
					// agent details; names lacking @ or : are never listed.
					AgentInfo newAgent = new AgentInfo();
					newAgent.setName(current.getNodeInfo().getAgentName());
					newAgent.setHost(current.getNodeInfo().getAgentHost());
					newAgent.setProcessId(current.getNodeInfo().getAgentPid());
					newAgent.setAgentGroupId(current.getNodeInfo().getAgentGroupId());
					newAgent.setAgentMappingId(current.getNodeInfo().getAgentMappingId());
					agentList.put(tmpAgentName, newAgent);
				}
			}
			communicationValue = node.getSpecialMethodName();
			if ((communicationValue == PurePathNodeInfoIdentifier.INFONODE_SYNCHRONOUS) || (communicationValue == PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS)) {
				if (parent != null) {
					try {
						// A path marker that is the last node has no successor; the exception
						// below is how that case is skipped.
						next = createTreeNode(originalData.get(i + 1), i + 1); // get childnode to see if communication or only separator in node-tree
						// check for communication between different agent instances
						if (!parent.getNodeInfo().getAgentInstanceName().equals(next.getNodeInfo().getAgentInstanceName())) {
							// The key is "source->target", so repeated links between the same two
							// instances are stored once.
							communicationMap.put(parent.getNodeInfo().getAgentInstanceName() + "->" + next.getNodeInfo().getAgentInstanceName(), new CommunicationLink(parent.getNodeInfo().getAgentInstanceName(), next.getNodeInfo().getAgentInstanceName()));
						}
					} catch (IndexOutOfBoundsException e) {
						// if last element out of index
					}
				}
			}

			// create map for lookup
			mapTreeNodes.put(node, current);

			// set into levelmap
			levelMap.put(node.getLevel(), current);

			// get corresponding parent
			referenceParent = levelMap.get(node.getLevel() - 1);

			// The parent is the most recent node one level shallower; a node with no such node,
			// such as a top-level node, goes under the root.
			if (referenceParent == null) {
				nodeRoot.addChild(current);
			} else {
				referenceParent.addChild(current);
			}

		}
	}

	/** Called by the base model whenever it is cleared, also before data is set. */
	@Override
	protected void notifyDataCleared() {
		originalNodes.clear();

		// clear the tree strucutre
		clearTreeStructure();

		clearColorPalette();
	}

	void clearTreeStructure() {
		// clear tree structure map
		mapTreeNodes.clear();

		// clear the root node including sub trees
		nodeRoot.removeAllChildren();
	}

	public HashMap<NodeInfo, RgbColor> getColorPalette() {
		return colorPalette;
	}

	void updateColorPalette(final int columnIndex) {
		clearColorPalette();
		createColorPalette(columnIndex);
	}

	private void clearColorPalette() {
		colorPalette.clear();
	}

	private void createColorPalette(final int columnIndex) {
		RgbColor defaultRgb = new RgbColor(255, 255, 255);
		ThemeProvider themeProvider = ClientUtils.getThemeProvider();
		boolean isWhite = false;
		boolean isBlack = false;
		if (themeProvider != null) {
			Color c = themeProvider.getBackgroundColor();
			defaultRgb = new RgbColor(c.getRed(), c.getGreen(), c.getBlue());
			// RGB values are compared through their string forms; highlight colours are only
			// derived for pure white or pure black backgrounds.
			if (c.getRGB().toString().equals(new RGB(255, 255, 255).toString())) {
				isWhite = true;
			}
			if (c.getRGB().toString().equals(new RGB(0, 0, 0).toString())) {
				isBlack = true;
			}
		}

		// This is the sum of all positive values, so each node's shade shows its share of the
		// total.
		double dMaxValue = 0;
		for (NodeInfo node : getSourceData()) {
			double dValue = getValue(node, columnIndex);
			if (dValue <= 0) {
				continue;
			}

			dMaxValue += dValue;
		}

		for (NodeInfo node : getSourceData()) {
			double dValue = getValue(node, columnIndex);
			if (dValue <= 0) {
				continue;
			}

			// Example: values 30 and 70 give a total of 100; 70 maps to round(255 * 0.7) = 179,
			// which is (255, 76, 76) on white or (179, 0, 0) on black.
			int colorValue = (int) Math.round(255 * (dValue / dMaxValue));
			// Shares that round to 0 get no palette entry.
			if (colorValue <= 0 || colorValue >= 256) {
				continue;
			}

			// On any other background the colour equals the background, so the entry is not
			// visible.
			RgbColor color = defaultRgb;
			if (isWhite) {
				color = new RgbColor(255, 255 - colorValue, 255 - colorValue);
			}
			if (isBlack) {
				color = new RgbColor(0 + colorValue, 0, 0);
			}
			colorPalette.put(node, color);
		}
	}

	private double getValue(NodeInfo node, int columnKey) {
		return PureNodeTableConfig.getValueForHighlighting(node, columnKey);
	}

	protected void synchronizeSelectedItems() {
		clearSelectedObjects();
	}

	public void setSelectedItems(List<NodeInfo> items) {
		// The old selection is unhighlighted before it is replaced, or stale highlights would
		// remain.
		updateSelectedNodes(false);
		setSelectedObjects(items);
		updateSelectedNodes(true);
	}

	public List<TreeNodeInterface> getHighlightedNodes() {
		ArrayList<TreeNodeInterface> selectedNodes = new ArrayList<TreeNodeInterface>();
		for (TreeNodeInterface node : mapTreeNodes.values()) {
			if (node.isHighlighted())
				selectedNodes.add(node);
		}

		return selectedNodes;
	}

	private void updateSelectedNodes(boolean select) {
		// set selection stack
		for (NodeInfo entity : getSelectedObjects()) {
			// Selected items with no tree node are ignored.
			TreeNodeInterface treeNode = mapTreeNodes.get(entity);
			if (treeNode != null) {
				treeNode.setHighlighted(select);
			}
		}
	}

	public Map<String, CommunicationLink> getCommunicationMap() {
		return communicationMap;
	}
	
	private void findNodesByDrillDown() {
		nodesByDrillDown = new ArrayList<NodeInfo>();
		if(recordsByDrillDown == null || recordsByDrillDown.isEmpty()){
			return;
		}
		// The copy lets each record match at most one node without changing the caller's list.
		LinkedList<Record> records2 = new LinkedList<Record>(recordsByDrillDown);
		
		for(NodeInfo node : originalNodes.getData()){
			
			// Stop once every record has been matched.
			if(records2.isEmpty()){
				break;
			}
			
			for(Record record : records2){
				if(record.matchesNode(node)){
					if(!nodesByDrillDown.contains(node)){
						nodesByDrillDown.add(node);
					}
					// Removing during iteration is only allowed because the loop exits right
					// after.
					records2.remove(record);
					break;
				}
			}
		}
	}

	public List<NodeInfo> getNodesByDrillDown() {
		return nodesByDrillDown;
	}

	public void setRecordsByDrillDown(List<Record> recordsByDrillDown) {
		this.recordsByDrillDown = recordsByDrillDown;
	}

	public TreeNodeInterface getRootNode() {
		return nodeRoot;
	}

	public static class CommunicationLink {
		private String source;
		private String target;

		public CommunicationLink(String source, String target) {
			super();
			this.source = source;
			this.target = target;
		}

		public String getSoucre() {
			return source;
		}

		public String getTarget() {
			return target;
		}

	}

	List<NodeInfo> getOriginalNodes() {
		// A copy, so callers cannot change the hidden data set.
		return new ArrayList<NodeInfo>(originalNodes.getData());
	}

}
