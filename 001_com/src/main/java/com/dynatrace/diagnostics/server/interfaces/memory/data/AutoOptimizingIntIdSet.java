package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.memory.IntSet;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/*
 * AutoOptimizingIntIdSet: stores IDs in an IntSet while the number of IDs is small,
 * and switches to an OpenBitSet sized for the max ID (set in the constructor) once
 * the number of IDs reaches a threshold.
 */
public class AutoOptimizingIntIdSet {
	
	private IntSet intSet = null;
	private OpenBitSet bitSet = null;
	private int maxId = -1;
	private boolean usesBitSet = false;;
	private int bitSetThreshold = -1;
	
	public AutoOptimizingIntIdSet(int maxId) {
		super();
		// Example: maxId 3200 gives a threshold of 3200 / 8 / 4 = 100 IDs.
		this.maxId = maxId;
		//Switch to the bitset once the set holds maxId/32 IDs.
		this.bitSetThreshold = (maxId / 8 / 4);
	}
	
	public boolean addId(int id) {
		// The intSet is created lazily on the first add, and again after setIds(null) has cleared
		// it.
		if (intSet == null && !usesBitSet) { //First call, init intSet
			intSet = new IntSet();
			return intSet.add(id);
		}
		if (!usesBitSet) { //Keep on adding to intSet
			if (intSet.size() < bitSetThreshold || maxId <= 0) //Stay with the intSet below the threshold or without a known max ID
				return intSet.add(id);
			// Conversion happens on the add that finds the set already at the threshold. The bit
			// set has maxId + 1 bits so IDs 0..maxId fit, and the current id is added to it below.
			bitSet = toBitSet(intSet, maxId+1);
			usesBitSet = true;
			intSet = null;
		}
		// The bit is read before it is set, so the result tells whether the ID was already
		// present.
		boolean ret = bitSet.fastGet(id); //Add to bitset
		bitSet.fastSet(id);
		return ret;
	}
	
	public void setIds(int[] ids) {
		if (ids == null) {
			intSet = null;
			bitSet = null;
			usesBitSet = false;
			return;
		}
		// Storage is chosen by the length of the array; a negative maxId always keeps the intSet.
		if (maxId >= 0 && ids.length >= bitSetThreshold) {
			bitSet = new OpenBitSet(maxId+1);
			usesBitSet = true;
			for (int i=0; i<ids.length; i++)
				bitSet.fastSet(ids[i]);
		} else {
			bitSet = null;
			usesBitSet = false;
			intSet = new IntSet(ids.length/128);
			for (int i=0; i<ids.length; i++)
				intSet.add(ids[i]);
		}
	}
	
	private OpenBitSet toBitSet(IntSet intSet, int bitsetSize) {
		if (intSet == null) return null;
		OpenBitSet ret = new OpenBitSet(bitsetSize);
		int[] ids = intSet.getAll();
		for (int i=0; i<ids.length; i++)
			ret.fastSet(ids[i]);
		return ret;
	}
	
	public int[] getIds() {
		if (usesBitSet) {
			if (bitSet == null) return null;
			int[] ret = new int[(int)bitSet.cardinality()];
			int n=0;
			// nextSetBit returns -1 when no bit is left, so the IDs come out in ascending order.
			for (int bit=bitSet.nextSetBit(0); bit != -1; bit = bitSet.nextSetBit(bit+1)) {
				ret[n++] = bit;
			}
			return ret;
		} else {
			if (intSet == null) return null;
			int[] temp = intSet.getAll();
			int[] ret = new int[temp.length];
			// The caller gets a new array, so writing to it never changes the array returned by
			// getAll.
			System.arraycopy(temp, 0, ret, 0, ret.length);
			return ret;
		}
	}
	
	public boolean containsId(int id) {
		if (usesBitSet) {
			// IDs above maxId lie outside the bit set's range and are answered without reading it.
			if (id>maxId) return false;
			return bitSet.fastGet(id);
		}
		if (intSet == null) return false;
		return intSet.contains(id);
	}
	
	public int size() {
		if (usesBitSet) {
			if (bitSet == null) return 0;
			return (int) bitSet.cardinality();
		}
		if (intSet == null) return 0;
		return intSet.size();
	}
}
