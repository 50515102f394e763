/*
 * Carries one HBase operation measured on a tagged path: flags, error code, execution time, round
 * trips, row and extra counts, hop counts and the operation registration. Values are set once in
 * the constructor, except the transformation, which stays null until setTransformation is called.
 * generateAttachment turns the record into an HBase attachment followed by a connection-pool
 * attachment.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HBaseAggregatedNodeAttachment;
import com.dynatrace.diagnostics.global.BasicTransformation;
import com.dynatrace.diagnostics.global.ConnectionPoolData;

/**
 * This class contains the data of an HBase event record
 */
public class HBaseEventRecord extends EventRecord implements ExecPathIdentifyable, TransformationProvider {

	// ----- const -----
	
	final private static String multipleRegionServersHost = "Multiple HBase Region Servers";
	
	// ----- variables -----
	
	private HBaseAggregatedNodeAttachment.OperationRegistration operationRegistration;
	private short recordFlags;
	private int errorCode;
	private long execTime;
	private int roundTrips;
	private int tagId;
	private int entryTagHopCount;	
	private int exitTagHopCount;
	private int transformationId;   
	private BasicTransformation transformation;
	private int rowCount;
	private int extraCount;
	// ----- constructor -----
	
	public HBaseEventRecord(short recordFlags, int errorCode, long execTime, int tagId, int entryTagHopCount, int exitTagHopCount, int transformationId, HBaseAggregatedNodeAttachment.OperationRegistration operationRegistration, int roundTrips, int rowCount, int extraCount) {
		this.recordFlags = recordFlags;
		this.errorCode = errorCode;
		this.execTime = execTime;
		this.tagId = tagId;
		this.entryTagHopCount = entryTagHopCount;
		this.exitTagHopCount = exitTagHopCount;
		this.transformationId = transformationId;
		this.operationRegistration = operationRegistration;
		this.extraCount = extraCount;
		// Sets the event type code, which is not one of EventRecord's tagging codes.
		eventType = 78;
		this.roundTrips = roundTrips;
		this.rowCount = rowCount;
	}
	
	// ----- public methods -----
	
	@Override
	public int getTagId() {
		return tagId;
	}

	public int getEntryTagHopCount() {
		return entryTagHopCount;
	}

	public int getExitTagHopCount() {
		return exitTagHopCount;
	}
	
	public int getRoundTrips() {
		return roundTrips;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public HBaseAggregatedNodeAttachment.OperationRegistration getOperationRegistration() {
		return operationRegistration;
	}

	public HBaseAggregatedNodeAttachment generateAttachment() {
		
		HBaseAggregatedNodeAttachment attachment = new HBaseAggregatedNodeAttachment(recordFlags, errorCode, roundTrips, rowCount, extraCount, operationRegistration);
		
		ConnectionPoolNodeAttachment cpnassignment;
		// A pool ID of -1 means no registered pool. A lookup in the agent record is made only for
		// other IDs, and its result is not checked, so it may be null.
		if (operationRegistration.getConnectionPoolId() != -1) {
			final ConnectionPoolData connData = getAgentRecord().getConnectionPoolData(operationRegistration.getConnectionPoolId());
			cpnassignment = new ConnectionPoolNodeAttachment(connData);
		} else {
			// Otherwise a pool description is built in place, using the operation's table name as
			// the database name and the fixed multi-server label as host.
			final ConnectionPoolData connData = new ConnectionPoolData();
			
			connData.setDbType("HBase");
			connData.setType(16);
			connData.setDbHost(multipleRegionServersHost);
			connData.setDbName(operationRegistration.getTableName());
			
			cpnassignment = new ConnectionPoolNodeAttachment(connData);
		}
		
		// The chain always has exactly two nodes. execTime and the hop counts are not put into it
		// and are read through getters instead.
		attachment.next = cpnassignment;
		
		return attachment;
	}
	
	@Override
	public int getTransformationId() {
		return transformationId;
	}

	@Override
	public BasicTransformation getTransformation() {
		return transformation;
	}

	public void setTransformation(BasicTransformation transformation) {
		this.transformation = transformation;
	}
	
	public long getExecTime() {
		return execTime;
	}
	
}
