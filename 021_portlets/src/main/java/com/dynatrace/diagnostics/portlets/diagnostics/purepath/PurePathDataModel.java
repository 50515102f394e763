package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.LinkedList;

public class PurePathDataModel extends AnalyticsDataModel<PathInfo> {

	/**
	 * This method ensures that the selected elements are a subset of the elements in the table.
	 */
	@Override
	protected synchronized void synchronizeSelectedItems() {
		
		// Removal is deferred to a separate list so selectedItems is not changed while it is being
		// iterated. Membership is tested with equals.
		LinkedList<PathInfo> selectedItemToRemove = new LinkedList<PathInfo>();
		for (PathInfo selectedItem : selectedItems) {
			if (!dataList.contains(selectedItem)) {
				selectedItemToRemove.add(selectedItem);
			}
		}
		selectedItems.removeAll(selectedItemToRemove);
	}
}
