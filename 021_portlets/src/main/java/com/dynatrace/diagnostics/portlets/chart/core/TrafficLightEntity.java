package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;

import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

/**
 * Entity for traffic light chart for hovering.
 * 
 */
public class TrafficLightEntity extends ChartEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so a deserialized entity returns null from getDataset.
	 */
	private transient ChartSeriesDataset dataset;
	
	private String state;

	public TrafficLightEntity(Shape area, String stateName, ChartSeriesDataset dataset) {
		super(area);
		this.dataset = dataset;
		this.state = stateName;
	}

	/**
	 * Gets Current threshold state
	 */
	public String getState() {
		return state;
	}

	 /**
	  * Gets Current Properties Dataset
	  */
	 public ChartSeriesDataset getDataset() {
		return dataset;
	}
}
