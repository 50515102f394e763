/*
 * Reports a batch of JMX subscription measurements as event type 54, and writes nothing when the
 * list set through setList is null or empty. For each subscription, write aggregates its raw
 * values, appends its runtime id and typed value, then resets it so the next event starts from
 * fresh samples.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.jmx.SubscriptionManager;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;

import java.util.Iterator;
import java.util.List;

public class ExtendedJmxMetricEventProvider extends EventProvider {
	
	List jmxMetrics;
	
	public void setList(List jmxMetrics){
		this.jmxMetrics = jmxMetrics;
	}
	
	@Override
	public final boolean init(TraceTag tag) {
		// only write if metrics are set
		if(jmxMetrics != null && jmxMetrics.size()!=0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public final boolean write(long bufferAddress, TraceTag tag) throws BufferOverflowException {
		EventBuffer.putInt(bufferAddress, jmxMetrics.size());
		Iterator it = jmxMetrics.iterator();
		while(it.hasNext()){
			SubscriptionManager.JMXSubscription s =	(SubscriptionManager.JMXSubscription)it.next();
			// Aggregation must come before addJmxMeasure, which reads getAggregatedValue; the
			// reset comes after it so the value is not cleared before it is written.
			s.getRawMeasureValue().aggregateRawValues();
			addJmxMeasure(bufferAddress, s);
			s.getRawMeasureValue().reset();
		}
		
		return true;
	}
	
	
	@Override
	public final int getEventType() {
		return 54;
	}

	private void addJmxMeasure(long bufferAddress, SubscriptionManager.JMXSubscription jmxSubscription) throws BufferOverflowException {
		EventBuffer.putInt(bufferAddress, jmxSubscription.getRuntimeId());
		TypedMeasureValue tmv = jmxSubscription.getRawMeasureValue().getAggregatedValue();
		// Each entry is a type byte followed by the value: 4 is followed by a double and 7 by a
		// long; any other type writes byte 0 with no value and is logged at level 2.
		switch (tmv.getType()) {
		case 4: // double
			EventBuffer.put(bufferAddress, (byte) 4);
			EventBuffer.putDouble(bufferAddress, tmv.getDoubleValue());
			break;
		case 7: // long
			EventBuffer.put(bufferAddress, (byte) 7);
			EventBuffer.putLong(bufferAddress, tmv.getLongValue());
			break;
		default:
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, "Unknown data type: " +tmv.getType());
			}
			EventBuffer.put(bufferAddress, (byte) 0);
			break;
		}
	}


}
