/*
 * Attachment that pairs a connection id with two StatTupleCounter values, one kept as pool size
 * and one as pool occupation. The number 56 appears as the TYPE key, as the id in the static
 * registration and as the getId result, so all three must change together.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ConnectionPoolStatNodeAttachment extends AbstractNodeAttachment {

	public static final AttachmentType<ConnectionPoolStatNodeAttachment> TYPE = AttachmentType.create(56);
    
    private static final long serialVersionUID = 1L; 	
	
	static {
		AbstractNodeAttachment.registerAttachement(ConnectionPoolStatNodeAttachment.class, 56);
	}
    
    private int connectionId;
    
    private StatTupleCounter poolSize;
    
    private StatTupleCounter poolOccupation;
        
    /**
     * The no-argument constructor gives both counters fresh instances, so a default-built object
     * starts with non-null counters; connectionId starts at 0.
     */
    public ConnectionPoolStatNodeAttachment() {
        poolSize = new StatTupleCounter();
        poolOccupation = new StatTupleCounter();
    }
    
    /**
     * Stores the given counter references directly without copying, so later changes to those
     * counters show through this attachment; null arguments stay null.
     */
    public ConnectionPoolStatNodeAttachment(int conStatId, StatTupleCounter connections, StatTupleCounter conOcc) {
        connectionId = conStatId;
        poolSize = connections;
        poolOccupation = conOcc; 
    }    

    /**
     * @return Returns the id.
     */
    @Override
    public byte getId() {
        return 56;
    }

    /**
     * @return Returns the connectionId.
     */
    public int getConnectionId() {
        return connectionId;
    }

    /**
     * @param conStatId The connectionId to set.
     */
    public void setConnectionId(int conStatId) {
        this.connectionId = conStatId;
    }

    /**
     * @return Returns the poolSize.
     */
    public StatTupleCounter getPoolSize() {
        return poolSize;
    }

    /**
     * @param connections The poolSize to set.
     */
    public void setPoolSize(StatTupleCounter connections) {
        this.poolSize = connections;
    }

    /**
     * @return Returns the poolOccupation.
     */
    public StatTupleCounter getPoolOccupation() {
        return poolOccupation;
    }

    /**
     * @param conOcc The poolOccupation to set.
     */
    public void setPoolOccupation(StatTupleCounter conOcc) {
        this.poolOccupation = conOcc;
    }
}
