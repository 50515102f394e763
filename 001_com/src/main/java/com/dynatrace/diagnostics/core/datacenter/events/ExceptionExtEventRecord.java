package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.BasicTransformation;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;

/**
 * This event is generated when an exception is thrown within the instrumented application.
 */
public class ExceptionExtEventRecord extends EventRecord implements ExecPathIdentifyable, TransformationProvider {
	
	/**
	 * tagId: tagID of the exception (if available)
	 */
	public int tagId = -1;

	/**
	 * Null until setTransformation is called; it is not derived from transformationId.
	 */
	private BasicTransformation transformation = null;
	
	/**
	 * The ID of the transformation that the data is associated with. 
	 */
	private int transformationId = -1;
	
	/**
	 * Timestamp in ticks.<br>
	 * <code>public long tickCount = -1;</code>
	 */
	public long tickCount = -1;
	
	/**
	 * the exceptions detail message as string if any (i.e. the message which is e.g. passed through the constructor<br>
	 * <code>public String value = null;</code>
	 */
	public String value = null;
	
	/**
	 * The number of HOPs since tagId was tagged
	 */
	public int tagHopCount = -1;

	
	
	// ----- public methods -----
	
	/**
	 * @return the tagId
	 */
	@Override
	public int getTagId() {
		return tagId;
	}
	
	public void setTransformation(BasicTransformation transformation) {
		this.transformation = transformation;
	}

	@Override
	public BasicTransformation getTransformation() {
		return transformation;
	}
	
	public void setTransformationId(int transformationId) {
		this.transformationId = transformationId;
	}
	
	@Override
	public int getTransformationId() {
		return transformationId;
	}

	/**
	 * The agent ID comes from the agent record, so it shows as unassigned until one is set.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExceptionExtEventRecord: ");
		builder.append(" tagId:" + tagId);
		builder.append(" tagAgentId: " + CommonFormatter.getAgentId(getAgentId()));
		builder.append(" transformationId: " + transformationId );
		builder.append(" tickCount: " + tickCount );
		builder.append(" tagHopCount: " + tagHopCount );
		return builder.toString();
	}
	
	/**
	 * Restores every field to its declared default so a reused record carries nothing over.
	 */
	@Override
	public void reset() {
		super.reset();
		tagId = -1;
		transformation = null;
		transformationId = -1;
		tickCount = -1;
		value = null;
		tagHopCount = -1;
	}

}
