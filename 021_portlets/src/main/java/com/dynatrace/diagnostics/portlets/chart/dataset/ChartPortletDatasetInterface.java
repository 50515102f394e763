package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.Rechartable;

import org.jfree.data.general.Dataset;

/**
 * Provides additional methods to the {@link Dataset} interface,
 * 
 * @param <T>
 *            in most cases the input to the dataset might be of some proprietary data type specific for the chart, this represents parametrisation of observation records processed by the dataset
 */
public interface ChartPortletDatasetInterface<T> extends Dataset, Rechartable {

}
