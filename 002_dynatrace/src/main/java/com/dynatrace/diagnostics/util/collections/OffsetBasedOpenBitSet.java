package com.dynatrace.diagnostics.util.collections;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * This class is similar to {@link BitSet}, but uses to data structures:
 * a bit set with no offset and an integer storing the bit offset. this is
 * to be able to keep a reduced bitset in one of the structures and only move between
 * the data structures when necessary.
 * <p>
 * For example, if the first "size" set bits of a bitset are not set, they are
 * outside of the dense region of the bitset, and thus should not be loaded into memory.
 * to get back the original bitset, you can use the offset and need to know to fill in
 * "size" times "0" in the beginning.
 * 
 */
/*
 * note that this bitset is not synchronized, i.e. don't share any instance among threads!
 */
public class OffsetBasedOpenBitSet {
	
	/**
	 * Holds bit idx at position idx - bitOffset. No bit below bitOffset is ever set.
	 */
	private final OpenBitSet bitSetAfterOffset;
	/**
	 * set, clear, and and reorganize keep this a multiple of 64, so bits move between offsets in
	 * whole longs. deserialize takes the stored value as is.
	 */
	private int bitOffset;
	/**
	 * While true, get, clear and nextSetBit ignore the stored words and the offset.
	 */
	private boolean empty = true;
	
	public OffsetBasedOpenBitSet() {
		this.bitSetAfterOffset = new OpenBitSet();
	}
	
	private OffsetBasedOpenBitSet(final boolean empty, final int offset, final OpenBitSet bitset) {
		assert (bitset != null);
		this.empty = empty;
		this.bitOffset = offset;
		this.bitSetAfterOffset = bitset;
	}
	
	@Override
    public OffsetBasedOpenBitSet clone() {
		return new OffsetBasedOpenBitSet(this.empty, this.bitOffset, this.bitSetAfterOffset.clone());
	}
	
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    if (!this.empty) {
	        for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) {
	            result = prime * result + i;
	        }
	    }
	    return result;
	}
	
	/**
	 * Structure:
	 * <ul>
	 * <li>boolean(byte): empty</li>
	 * <li>integer: bitOffset</li>
	 * <li>integer: length of long array</li>
	 * <li>the following values for the long array: long[]</li>
	 * </ul>
	 */
	public ByteBuffer serialize() throws IOException {
		try {
			final long[] bits = this.bitSetAfterOffset.getBits();
			
			// For example, 2 words give 1 + 4 + 4 + 16 = 25 bytes, exactly filling the buffer.
			final int size = 
				1 // empty
				+ 4 // offset
				+ 4 // length of long array
				+ bits.length * 8;
			
			final ByteBuffer buf = ByteBuffer.allocate(size);
			buf.put(this.empty ? (byte)1 : (byte)0);
			buf.putInt(this.bitOffset);
			buf.putInt(bits.length);
			for (int t = 0; t < bits.length; t++) {
				buf.putLong(bits[t]);
			}
			
			// The buffer is returned with its position at the end, so flip it before passing it to
			// deserialize.
			return buf;
		} catch (BufferOverflowException e) {
			throw new IOException("error serializing BitSet", e);
		}
	}
	
	/**
	 * expects that the buffer is ready to read, e.g. flipped.
	 * 
	 * @return
	 * @throws IOException 
	 */
	public static OffsetBasedOpenBitSet deserialize(final ByteBuffer buf) throws IOException {
		try {
			// Any byte other than 1 reads as not empty.
			final boolean empty = buf.get() == 1;
			final int offset = buf.getInt();
			// A buffer shorter than the declared number of longs ends in BufferUnderflowException,
			// which is reported as IOException.
			final int bitsLen = buf.getInt();
			final long[] bits = new long[bitsLen];
			for (int t = 0; t < bitsLen; t++) {
				bits[t] = buf.getLong();
			}
			final OpenBitSet bitset = new OpenBitSet(bits, bits.length);
			
			return new OffsetBasedOpenBitSet(empty, offset, bitset);
		} catch (BufferUnderflowException e) {
			throw new IOException("error deserializing BitSet", e);
		}
	}
	
	/**
	 * two bitsets are only equal if the actual set bits are the same
	 * and the number of set bits is the same.
	 */
	@Override
	public boolean equals(final Object otherO) {
		if ((otherO == null) || !(otherO instanceof OffsetBasedOpenBitSet)) {
			return false;
		}
		
		final OffsetBasedOpenBitSet other = (OffsetBasedOpenBitSet)otherO;

		// if both are empty, they are equal
		if (this.empty && other.empty) {
			return true;
		}
		
		// A cheap check done before any cloning and shifting.
		if (this.cardinality() != other.cardinality()) {
			return false;
		}
		
		// Otherwise, a clone of the set with the larger offset is shifted down to the smaller
		// offset so the words line up.
		if (this.bitOffset == other.bitOffset) {
			return this.bitSetAfterOffset.equals(other.bitSetAfterOffset);
		} else if (this.bitOffset < other.bitOffset) {
			// clone to not change "other"
			final OffsetBasedOpenBitSet otherClone = other.clone();
			// reorganize the other clone so that the offsets are the same
			otherClone.reorganize0(this.bitOffset);
			return this.bitSetAfterOffset.equals(otherClone.bitSetAfterOffset);
		} else {
			// clone to not change "this "
			final OffsetBasedOpenBitSet iClone = this.clone();
			// reorganize the this clone so that the offsets are the same
			iClone.reorganize0(other.bitOffset);
			return iClone.bitSetAfterOffset.equals(other.bitSetAfterOffset);
		}		
	}
	
	public boolean isEmpty() {
		return this.empty;
	}

	public void set(final int idx) {
		assert (idx >= 0);
		
		if (this.empty) {
			// "empty" bits will be reorganized by definition (i.e. read from the back)
			// thus, set the bit offset once and in aligned size
			this.bitOffset = alignOffset(idx);
		} else if (idx < this.bitOffset) {
			// Lowers the offset to idx rounded down to 64 first, so idx - bitOffset below is never
			// negative.
			reorganize0(idx);
		}
		this.bitSetAfterOffset.set(idx - this.bitOffset);
		this.empty = false;
	}
	
	public void clear(final int idx) {
		// Nothing is stored below the offset, so such bits are already clear.
		if ((idx < this.bitOffset) || this.empty) {
			return;
		}
		this.bitSetAfterOffset.clear(idx - this.bitOffset);
		// if there are no more set bits after clearing the bit, e.g. this is 0,
		// then set the bitOffset to 0, i.e. reset to the default initial value
		if (this.bitSetAfterOffset.isEmpty()) {
			this.bitOffset = 0;
			this.empty = true;
		}
	}
	
	public boolean get(final int idx) {
		if ((idx < this.bitOffset) || this.empty) {
			return false;
		}
		return this.bitSetAfterOffset.get(idx - this.bitOffset);
	}
	
	/**
	 * search for the next bit that is set after idx
	 */
	public int nextSetBit(final int idx) {
		if (this.empty) {
			return -1;
		}
		
		// indices before the offset start the search at the first stored bit
		if (idx < this.bitOffset) {
			return this.bitOffset + this.bitSetAfterOffset.nextSetBit(0);
		} else {
			final int pos = this.bitSetAfterOffset.nextSetBit(idx - this.bitOffset);
			if (pos < 0) {
				// -1 (no more bits) is passed through without adding the offset.
				return pos;
			} else {
				return pos + this.bitOffset;
			}
		}
	}
	
	public long cardinality() {
		// Counts stored bits only. This is the full count because no bit lies below the offset.
		return this.bitSetAfterOffset.cardinality();
	}
	
	public void or(final OffsetBasedOpenBitSet other) {
		// need to clone because otherwise we will edit "other"
		final OffsetBasedOpenBitSet otherCloned = other.clone();
		
		// reorganize this and the other bitset. at least one of them will do nothing
		reorganizeWithOtherBitSet(otherCloned);

		// Both sets now share one offset, so the word-wise or lines up by index.
		this.bitSetAfterOffset.or(otherCloned.bitSetAfterOffset);
		this.empty = this.bitSetAfterOffset.isEmpty();
	}
	
	public void and(final OffsetBasedOpenBitSet other) {
		// need to clone because otherwise we will edit "other"
		final OffsetBasedOpenBitSet otherCloned = other.clone();
		
		// reorganize this and the other bitset. at least one of them will do nothing
		reorganizeWithOtherBitSet(otherCloned);

		this.bitSetAfterOffset.and(otherCloned.bitSetAfterOffset);
		this.empty = this.bitSetAfterOffset.isEmpty();
		
		// As in clear, an empty result falls back to offset 0.
		if (this.empty) {
			this.bitOffset = 0;
		}
	}
	
	private void reorganizeWithOtherBitSet(final OffsetBasedOpenBitSet other) {
		if (this.bitOffset != other.bitOffset) {
			// For example, with offsets 128 and 64, the set at 128 gets one zero word prepended
			// and both end at 64.
			final int minOffset = Math.min(this.bitOffset, other.bitOffset);
			// reorganize this
			reorganize0(minOffset);
			// reorganize other
			other.reorganize0(minOffset);
		}		
	}
	
	/**
	 * reorganizes the bitset, e.g. removes unnecessary leading zeros and prepends empty offset bits. 
	 */
	public void reorganize() {
		// Raises the offset to the word holding the first set bit and drops leading zero words.
		// Offset 64 with first stored bit 200 gives 264, so the new offset is 256 and three words
		// are dropped.
		final int first = this.bitSetAfterOffset.nextSetBit(0);
		if (first < 0) { // also checks for empty
			return;
		} else {
			final int totalFirst = first + this.bitOffset; 
			reorganize0(totalFirst);
		}
	}
	
	private int alignOffset(final int offset) {
		// Rounds down to a multiple of 64 for non-negative input, for example 130 to 128.
		return (offset / 64) * 64;
	}
	
	private void reorganize0(final int toIndex) {
		if (this.empty) {
			return;
		}
		assert(toIndex >= 0);
		final int newBitOffset = alignOffset(toIndex); 
		// nothing to do if the offset is still the same
		if (this.bitOffset == newBitOffset) {
			return;
		}

		// shift the bits
		final long[] beforeBits = this.bitSetAfterOffset.getBits();
		
		// Both offsets are multiples of 64, so this is the exact number of words to add or drop.
		final int diffInLongs = Math.abs((newBitOffset - this.bitOffset) / 64);  
		final long[] afterBits; 
		if (newBitOffset < this.bitOffset) {
			// need to prepend bits
			afterBits = new long[beforeBits.length + diffInLongs];
			// this will start at diffInLongs and will be an empty long after that
			System.arraycopy(beforeBits, 0,
					afterBits, diffInLongs,
					beforeBits.length);
		} else { // newBitOffset > this.bitOffset
			// need to remove bits
			afterBits = new long[beforeBits.length - diffInLongs];
			// Dropping words loses any bits they hold, so callers raise the offset only up to the
			// word of the first set bit. A shift larger than the array gives a negative length and
			// fails.
			System.arraycopy(beforeBits, diffInLongs,
					afterBits, 0,
					afterBits.length);
		}
		
		// set the new offset
		this.bitOffset = newBitOffset;
		this.bitSetAfterOffset.setBits(afterBits);
		// Keeps the word count in step with the replaced array.
		this.bitSetAfterOffset.setNumWords(afterBits.length);
	}
}
