package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.BasicTransformation;

/**
 * This event holds heap data and allocation tracking information
 */
public class HeapEventRecord extends EventRecord implements ExecPathIdentifyable, TransformationProvider {

	// ----- variables -----
	
	/**
	 * The ID of the traced path that this heap event is associated with.
	 */
	public int tagId = -1;
	
	/**
	 * A reference to the transformation that this heap event is associated with.
	 */
	public BasicTransformation transformation = null;
	
	/**
	 * The ID of the transformation that the data is associated with. 
	 */
	public int transformationId = -1;

	/**
	 * Timestamp in ticks.
	 */
	public long tickCount = -1;
	
	/** 
	 * Intra-VM heap reference ID
	 */
	public int valueRef = -1;
	
	/**
	 * Deserialized heapdata.
	 */
	public String value = null;
	
	/**
	 * The number of HOPs since tagId was tagged
	 */
	public int tagHopCount = -1;
	
		
	/**
	 * The fields are public and are read and written directly; transformationId has no setter
	 * here.
	 */
	@Override
	public BasicTransformation getTransformation() {
		return this.transformation;
	}

	public void setTransformation(BasicTransformation transformation) {
		this.transformation = transformation;
	}

	@Override
	public int getTagId() {
		return this.tagId;
	}

	@Override
	public int getTransformationId() {
		return this.transformationId;
	}


}
