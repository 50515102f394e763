/*
 * Provides the filter bar for the measure tree, keyed by metric type, on top of the generic
 * FilterComponent. The constructors give the base class a text pattern filter for tree nodes and
 * metricsGroup as the default key. createControl then builds the type toggle items and creates the
 * empty-group and monitor filters, which callers fetch through the getters.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.TextPatternFilter;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterEventListener;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterItemData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class MeasureFilterComponent extends FilterComponent<Metric.Type, TreeNodeInterface> {

	/**
	 * Default keys handed to the base filter; only the metricsGroup type is included.
	 */
	private static final Metric.Type[] DEFAULT_FILTER_KEYS = new Metric.Type[] {
		Metric.Type.metricsGroup,
	};

	private EmptyMetricsGroupFilter emptyMetricsGroupFilter;
	private MonitorMetricFilter monitorMetricFilter;
	
	public MeasureFilterComponent(FilterEventListener filterEventListener) {
		// When no search filter is given, a MetricSearchPatternFilter is used to match the search
		// text against tree nodes.
		this(filterEventListener, new MetricSearchPatternFilter());
		this.setShowSearchTextButton(false);
	}

	public MeasureFilterComponent(FilterEventListener filterEventListener, TextPatternFilter<TreeNodeInterface> searchPatternFilter) {
		super(filterEventListener, searchPatternFilter, DEFAULT_FILTER_KEYS);
		this.setShowSearchTextButton(false);
	}

	public Composite createControl(Composite _parent) {
		// Six toggle items are built, one for each metric type (metric, value, event, appserver,
		// jvm and runtime), and each has a text and an icon from the image manager.
		List<FilterItemData<Metric.Type>> filterItems = new ArrayList<FilterItemData<Metric.Type>>();
		filterItems.add(new FilterItemData<Metric.Type>("Filter all API-based Metrics.", ImageManager.instance().getImage("metric.gif"), Metric.Type.metric));
		filterItems.add(new FilterItemData<Metric.Type>("Filter all Business Transactions Type-based Metrics.", ImageManager.instance().getImage("value.gif"), Metric.Type.value));		
		filterItems.add(new FilterItemData<Metric.Type>("Filter all Event-based Metrics (Incidents and Logging).", ImageManager.instance().getImage("event.gif"), Metric.Type.event));
		filterItems.add(new FilterItemData<Metric.Type>("Filter all Application Server-based Metrics.", ImageManager.instance().getImage("appserv.gif"), Metric.Type.appserver));
		filterItems.add(new FilterItemData<Metric.Type>("Filter all VM-based Metrics.", ImageManager.instance().getImage("jvm_process.gif"), Metric.Type.jvm));
		filterItems.add(new FilterItemData<Metric.Type>("Filter all Runtime-based Metrics.", ImageManager.instance().getImage("memory.gif"), Metric.Type.runtime));

		super.createControl(_parent, filterItems);

		// The empty-group filter is built from the base component's key filter, so both getters
		// return null until createControl has run.
		this.emptyMetricsGroupFilter = new EmptyMetricsGroupFilter(getKeyFilter());
		this.monitorMetricFilter = new MonitorMetricFilter();
		
		// Returns the given parent rather than a new composite.
		return _parent;
	}
	
	public EmptyMetricsGroupFilter getEmptyMetricsGroupFilter() {
		return this.emptyMetricsGroupFilter;
	}

	public MonitorMetricFilter getMonitorMetricFilter() {
		return this.monitorMetricFilter;
	}
	
}
