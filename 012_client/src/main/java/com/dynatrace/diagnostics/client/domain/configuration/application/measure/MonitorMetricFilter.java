/*
 * Filters metric group tree nodes so that groups tied to a monitor plugin are hidden; any other
 * element is kept, and so is a group whose data object cannot be read, since its origin cannot be
 * checked.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter that hides metric groups provided by a monitor plugin.
 * 
 */
public class MonitorMetricFilter extends ViewerFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof MetricGroupConfigTreeNode) {
			MetricGroupConfigTreeNode metricGroupConfigTreeNode = (MetricGroupConfigTreeNode) element;
			MetricGroupReference metricGroupReference = metricGroupConfigTreeNode.getMetricGroupReference();
			MetricGroup metricGroup = metricGroupReference.getDataObjectReadOnly();
			// With no data object loaded, the node is kept rather than hidden.
			if (metricGroup == null) {
				return true;
			}
			// Kept only when no monitor plugin id is set; any id hides the node.
			return metricGroupReference.getMonitorPluginId() == null;
		}
		return true;
	}

}
