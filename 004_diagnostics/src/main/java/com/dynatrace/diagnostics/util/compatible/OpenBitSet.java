package com.dynatrace.diagnostics.util.compatible;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A bit set that grows as bits are set and gives access to its backing words. The
 * <code>fast*</code> methods skip the growth check: the index must lie inside the words.
 */
public class OpenBitSet implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	protected long[] bits;
	/** number of words in use (bits beyond are zero) */
	protected int wlen;

	public OpenBitSet() {
		this(64);
	}

	public OpenBitSet(long numBits) {
		bits = new long[bits2words(numBits)];
		wlen = bits.length;
	}

	/**
	 * Uses the given words as backing array (not copied).
	 */
	public OpenBitSet(long[] bits, int numWords) {
		this.bits = bits;
		this.wlen = numWords;
	}

	public static int bits2words(long numBits) {
		return (int) (((numBits - 1) >>> 6) + 1);
	}

	public long[] getBits() {
		return bits;
	}

	public void setBits(long[] bits) {
		this.bits = bits;
	}

	public int getNumWords() {
		return wlen;
	}

	public void setNumWords(int numWords) {
		this.wlen = numWords;
	}

	public long capacity() {
		return (long) bits.length << 6;
	}

	public boolean isEmpty() {
		return cardinality() == 0;
	}

	public boolean get(int index) {
		int i = index >> 6;
		if (i >= bits.length) {
			return false;
		}
		return (bits[i] & (1L << index)) != 0;
	}

	public boolean get(long index) {
		int i = (int) (index >> 6);
		if (i >= bits.length) {
			return false;
		}
		return (bits[i] & (1L << index)) != 0;
	}

	public boolean fastGet(int index) {
		return (bits[index >> 6] & (1L << index)) != 0;
	}

	public boolean fastGet(long index) {
		return (bits[(int) (index >> 6)] & (1L << index)) != 0;
	}

	public void set(long index) {
		int wordNum = expandingWordNum(index);
		bits[wordNum] |= 1L << index;
	}

	public void set(long index, boolean value) {
		if (value) {
			set(index);
		} else {
			clear(index);
		}
	}

	public void fastSet(int index) {
		bits[index >> 6] |= 1L << index;
	}

	public void fastSet(long index) {
		bits[(int) (index >> 6)] |= 1L << index;
	}

	public void fastClear(int index) {
		bits[index >> 6] &= ~(1L << index);
	}

	public void clear(long index) {
		int wordNum = (int) (index >> 6);
		if (wordNum >= wlen) {
			return;
		}
		bits[wordNum] &= ~(1L << index);
	}

	/**
	 * Clears all bits.
	 */
	public void clear() {
		Arrays.fill(bits, 0L);
		wlen = bits.length;
	}

	protected int expandingWordNum(long index) {
		int wordNum = (int) (index >> 6);
		if (wordNum >= wlen) {
			ensureCapacityWords(wordNum + 1);
			wlen = wordNum + 1;
		}
		return wordNum;
	}

	public void ensureCapacityWords(int numWords) {
		if (bits.length < numWords) {
			bits = Arrays.copyOf(bits, Math.max(numWords, bits.length * 2));
		}
	}

	/**
	 * Grows the words so that the <code>fast*</code> methods take every index below numBits.
	 */
	public void ensureCapacity(long numBits) {
		int numWords = bits2words(numBits);
		ensureCapacityWords(numWords);
		wlen = Math.max(wlen, numWords);
	}

	/**
	 * Flips every bit of the capacity, e.g. to set all bits of a new set.
	 */
	public void invert() {
		for (int i = 0; i < bits.length; i++) {
			bits[i] = ~bits[i];
		}
		wlen = bits.length;
	}

	/**
	 * @return whether this set and the other have a set bit in common
	 */
	public boolean intersects(OpenBitSet other) {
		int n = Math.min(wlen, other.wlen);
		for (int i = 0; i < n; i++) {
			if ((bits[i] & other.bits[i]) != 0) {
				return true;
			}
		}
		return false;
	}

	public long cardinality() {
		long count = 0;
		for (int i = 0; i < wlen; i++) {
			count += Long.bitCount(bits[i]);
		}
		return count;
	}

	/**
	 * @return the index of the first set bit at or after index, or -1 if there is none
	 */
	public int nextSetBit(int index) {
		return (int) nextSetBit((long) index);
	}

	public long nextSetBit(long index) {
		int i = (int) (index >>> 6);
		if (i >= wlen) {
			return -1;
		}
		long word = bits[i] >>> index;
		if (word != 0) {
			return index + Long.numberOfTrailingZeros(word);
		}
		while (++i < wlen) {
			word = bits[i];
			if (word != 0) {
				return ((long) i << 6) + Long.numberOfTrailingZeros(word);
			}
		}
		return -1;
	}

	public void intersect(OpenBitSet other) {
		int newLen = Math.min(this.wlen, other.wlen);
		for (int i = 0; i < newLen; i++) {
			bits[i] &= other.bits[i];
		}
		for (int i = newLen; i < wlen; i++) {
			bits[i] = 0;
		}
		this.wlen = newLen;
	}

	public void union(OpenBitSet other) {
		int newLen = Math.max(wlen, other.wlen);
		ensureCapacityWords(newLen);
		for (int i = 0; i < other.wlen; i++) {
			bits[i] |= other.bits[i];
		}
		this.wlen = newLen;
	}

	/** Keeps the bits set in exactly one of this set and the other. */
	public void xor(OpenBitSet other) {
		int newLen = Math.max(wlen, other.wlen);
		ensureCapacityWords(newLen);
		for (int i = 0; i < other.wlen; i++) {
			bits[i] ^= other.bits[i];
		}
		this.wlen = newLen;
	}

	public void and(OpenBitSet other) {
		intersect(other);
	}

	public void or(OpenBitSet other) {
		union(other);
	}

	@Override
	public OpenBitSet clone() {
		try {
			OpenBitSet obs = (OpenBitSet) super.clone();
			obs.bits = obs.bits.clone();
			return obs;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Two sets are equal when they hold the same bits, whatever their capacity.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OpenBitSet)) {
			return false;
		}
		OpenBitSet a = this;
		OpenBitSet b = (OpenBitSet) o;
		if (b.wlen > a.wlen) {
			OpenBitSet t = a;
			a = b;
			b = t;
		}
		for (int i = a.wlen - 1; i >= b.wlen; i--) {
			if (a.bits[i] != 0) {
				return false;
			}
		}
		for (int i = b.wlen - 1; i >= 0; i--) {
			if (a.bits[i] != b.bits[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		long h = 0;
		for (int i = wlen; --i >= 0;) {
			h ^= bits[i];
			h = (h << 1) | (h >>> 63);
		}
		return (int) ((h >> 32) ^ h) + 0x98761234;
	}
}
