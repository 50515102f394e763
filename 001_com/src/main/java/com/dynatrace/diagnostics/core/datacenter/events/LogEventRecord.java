/*
 * Log event record that carries a tick count, a text value, a tag id with its hop count, a
 * corruption flag and an optional transformation object with its id. reset clears the superclass
 * state first, then returns every field here to its unset value (-1, null or false) so the record
 * can be reused.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.BasicTransformation;

public class LogEventRecord extends EventRecord implements ExecPathIdentifyable, TransformationProvider {
	
	private BasicTransformation transformation = null;
	private int transformationId = -1; // -1 means: no transformation / not set
	public long tickCount = -1;
	public String value = null;
	
	// Tag ID defines which PurePath this value belongs to.
	public int tagId = -1;
	public int tagHopCount = -1;
	public boolean cacheEntryCorrupted = false;

	@Override
	public int getTagId() {
		return tagId;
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
	public BasicTransformation getTransformation() {
		return transformation;
	}

	@Override
	public void reset() {
		super.reset();
		// The transformation object and its id are cleared together, so getTransformationId never
		// reports an id left over from an earlier use.
		transformation = null;
		transformationId = -1;
		tickCount = -1;
		value = null;
		
		tagId = -1;
		tagHopCount = -1;
		cacheEntryCorrupted = false;
	}

}
