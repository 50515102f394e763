/*
 * Holds a method-entry event: tag ID, transformation, transformation ID and argument values, on
 * top of the pairable base. The fields are public and start at -1 or null. reset returns them to
 * those values after the base reset, and toString extends the base text with the serial number,
 * tag ID and transformation ID.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.BasicTransformation;

/**
 * This class represents a blueprint and a container for the information
 * being transmitted within a generic enter event 
 */
public class EntryEventRecord extends PairableEventRecord implements ExecPathIdentifyable, TransformationProvider {

	// ----- variables -----
	
	public BasicTransformation transformation = null;
	public int transformationId = -1;
	public int tagId = -1;
	
	/**
	 * Argument values of the entered method, or null when none were set.
	 */
	public Object[] args = null;


	// ----- public methods -----
	
	@Override
	public void reset() {
		super.reset();
		transformation = null;
		transformationId = -1;
		tagId = -1;
		args = null;
	}
	
	@Override
	public int getTagId() {
		return tagId;
	}
	
	@Override
	public BasicTransformation getTransformation() {
		return transformation;
	}
	
	public void setTransformation(BasicTransformation transformation) {
		this.transformation = transformation;
	}
	
	@Override
	public int getTransformationId() {
		return transformationId;
	}
	
	public void setTransformationId(int transformationId) {
		this.transformationId = transformationId;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		
		sb.append(", serialNo:" + serialNo);
		// Only the IDs are printed, not the arguments or the transformation object.
		sb.append(" tagId:" + tagId + ", transformationId: " + transformationId);
		
		return sb.toString();
	}
	
}
