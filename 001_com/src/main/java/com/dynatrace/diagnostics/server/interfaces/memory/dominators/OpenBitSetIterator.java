/*
 * Walks the set bits of a bit set in ascending order and hands back one shared ReferenceEntry
 * whose id is overwritten with each bit index, so callers must read or copy it before calling next
 * again; a negative bit index ends iteration.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.dominators;

import com.dynatrace.diagnostics.server.interfaces.memory.io.ReferenceEntry;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.util.Iterator;

public class OpenBitSetIterator implements Iterator<ReferenceEntry> {
	
	private OpenBitSet bitSet = null;
	ReferenceEntry entry = null;
	int nextBit = -1;
	
	public OpenBitSetIterator(OpenBitSet bitSet, ReferenceEntry entry) {
		this.bitSet = bitSet;
		this.entry = entry;
		nextBit = this.bitSet.nextSetBit(0);
	}
	
	public boolean hasNext() {
		return nextBit >= 0;
	}
	
	public ReferenceEntry next() {
		entry.id = nextBit;
		nextBit = this.bitSet.nextSetBit(nextBit+1);
		return entry;
	}
	
	public void remove() {
		throw new UnsupportedOperationException("remove not supported by OpenBitSetIterator");
	}

}
