/*
 * Holds two separate pieces of data: the chart's series dataset and the rows of the measure table
 * beside it. getData, setData and getDataObjects deal only with the dataset. size counts table
 * rows and gives 0 until rows are set. getDataObjects always returns a one-element array, even
 * when the dataset is null.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataModel;

import java.util.List;

public class ChartDataModel extends AbstractDataModel<ChartSeriesDataset> {
	
	private ChartSeriesDataset dataset;
	private List<MeasureTableRow> rowData; //data of the measure table
	
	/**
	 * Package-private, so only code in this package creates the model.
	 */
	ChartDataModel() {
		super("ChartDataModel");
	}
	
	public void clear() {}
	
	@Override
	public ChartSeriesDataset getData() {
		return dataset;
	}

	@Override
	public void setData(ChartSeriesDataset data) {
		this.dataset = data;
	}

	public int size() {
		return (rowData != null) ? rowData.size() : 0;
	}

	@Override
	public ChartSeriesDataset[] getDataObjects() {
		return new ChartSeriesDataset[]{dataset};
	}

	/**
	 * Sets the whole data of the table which contains series shown by the listed chart.
	 */
	public void setRowData(List<MeasureTableRow> data) {
		this.rowData = data;
	}
	
	public List<MeasureTableRow> getRowData() {
		return rowData;
	}
}
