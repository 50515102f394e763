/*
 * Table configuration for the hot spot contributors report table. It keeps the PurePath node
 * columns of PureNodeTableConfig and adds a "Hot Spot" column at index 30, whose value for each
 * node is read from the map given to the constructor. Other column indexes are handled by the
 * superclass for both values and sorting.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.HashMap;

public final class HotSpotContributorsTableConfig extends PureNodeTableConfig {

	public static final int COLUMN_HOTSPOT_HINT_INDEX = 30;
	
	@Override
	protected void initializeTable() {
		setTableParameters("PurePath Hot Spots", COLUMN_HOTSPOT_HINT_INDEX);
	}

	@Override
	protected void initializeColumns() {
		super.initializeColumns();
		setColumn("Hot Spot", 20, TableColumnComponent.ColumnFormat.None);
	}
	
	private HashMap<NodeInfo, Integer> hotSpotContributorMap;
	public HotSpotContributorsTableConfig(HashMap<NodeInfo, Integer> hotSpotContributorMap, MementoInterface configuration) {
		this.hotSpotContributorMap = hotSpotContributorMap;
		restoreState(configuration);
	}
	
	@Override
	public void setTableColumnOder(int[] order) {
		// if all the columns are listed in the order add the last one to the beginning
		// and hope it displays at the beginning rather then at the end
		if (order.length == COLUMN_HOTSPOT_HINT_INDEX) {
			int[] newOrder = new int[order.length + 1];
			newOrder[0] = COLUMN_HOTSPOT_HINT_INDEX;
			System.arraycopy(order, 0, newOrder, 1, order.length);
			order = newOrder;
		}
		super.setTableColumnOder(order);
	}
	
	@Override
	public Object getValueForColumn(NodeInfo nodeInfo, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_HOTSPOT_HINT_INDEX:
			// A node without an entry in the map yields null for this column.
			return hotSpotContributorMap.get(nodeInfo);
		default:
			return super.getValueForColumn(nodeInfo, columnIndex);
		}
	}

	@Override
	public int compare(NodeInfo e1, NodeInfo e2, int columIndex) {
		switch (columIndex) {
		case COLUMN_HOTSPOT_HINT_INDEX:
			// Sorts by the map values of the two nodes; a node without an entry contributes null
			// to the comparison.
			return CompareUtils.compareObject(hotSpotContributorMap.get(e1), hotSpotContributorMap.get(e2));
		default:
			return super.compare(e1, e2, columIndex);
		}
	}
}
