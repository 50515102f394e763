/*
 * Base for event records that are matched by identity: two items are equal when their agent ids
 * and serial numbers match, and hashCode mixes the same two values. It also exposes the tick
 * count, keeps a corruption flag fed by node attachments, and resets its fields to unset values
 * for reuse.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;

/**
 * Event containing fields to enable "pairing" events.
 */
public abstract class PairableEventRecord extends EventRecord implements PairableItem, TickCountProvider {

	public int serialNo = -1;
	public long tickCount = -1;
	public long cpuClock = -1;
	public int tagHopCount = -1; // level of the path of this tag
	public boolean cacheEntryCorrupted = false;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PairableItem) {
			PairableItem event = (PairableItem)obj;
			return ((getAgentRecord().getId()==event.getAgentId()) && (serialNo==event.getSerialNo()));
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The agent id is shifted left 16 bits and XORed with the serial; for example, agent 3 and
		// serial 5 give 196608 ^ 5 = 196613.
		return (getAgentRecord().getId()<<16) ^ serialNo;
	}
	
	@Override
	public int getSerialNo() {
		return serialNo;
	}
	
	@Override
	public long getTickCount() {
		return tickCount;
	}

	@Override
	public void reset() {
		super.reset();
		serialNo = -1;
		tickCount = -1;
		cpuClock = -1;
		tagHopCount = -1;
		cacheEntryCorrupted = false;
	}

	@Override
	public String toString() {
		return super.toString() + ", tagHopCount=" + tagHopCount;
	}

	@Override
	public void addNodeAttachment(AbstractNodeAttachment nodeAttachment) {
		super.addNodeAttachment(nodeAttachment);
		// The flag is sticky: once any attachment reports corruption, it stays true until reset.
		cacheEntryCorrupted = cacheEntryCorrupted || nodeAttachment.isCorrupted();
	}
}
