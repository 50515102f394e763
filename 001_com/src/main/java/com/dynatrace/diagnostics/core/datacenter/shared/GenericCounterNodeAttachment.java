/*
 * A node attachment that carries an array of counter values. When its node exits, it passes them
 * to the exec path's counter aggregator with the node as owner, then detaches itself from the
 * node.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GenericCounterNodeAttachment extends AbstractNodeAttachment implements GenericCounterInterface {
	private static final long serialVersionUID = 1L;
	
	private CounterValue[] values;
	
	public GenericCounterNodeAttachment() {			
	}

	static {
		// The id registered here must match the value getId returns.
		registerAttachement(GenericCounterNodeAttachment.class, (byte)43);
	}
	
	public GenericCounterNodeAttachment(CounterValue[] values) {
		this.values = values;
	}	
	
	@Override
	public byte getId() {
		return (byte)43;
	}

	@Override
	public CounterValue[] getValues() {
		return values;
	}
	
	@Override
	public void setValues(CounterValue[] values) {
		this.values = values;
	}
	
	/**
	 * Hands the counters to the counter aggregator of the exec path, owned by this node,
	 * and removes this attachment from the node.
	 */
	@Override
	public void applyOnExit(ExecPathNode node, AgentRecord agent) {
		// With null values nothing is aggregated, but the attachment is still removed from the
		// node.
		if (values != null) {
			node.getExecPath().getCorrelationHelper().getCounterAggregator().addCountersWithOwner(node, values);
		}
		
		node.removeNodeAttachment(this);
	}

	@Override
	public int getCounterId() {
		// As the interface describes, -1 means no counter id is specified.
		return -1;
	}
}
