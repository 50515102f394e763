/*
 * Fixed-size bit set backed by long words, where bit n lives in word n/64 at position n%64.
 */
package com.dynatrace.diagnostics.agent;

import java.util.Arrays;

public final class SimpleBitSet implements Cloneable {
  private long[] longs;

  public SimpleBitSet(int size) {
    // Rounds up to whole words: 65 bits need 2 longs.
    longs = new long[(size + 63) / 64];
  }

  public boolean get(int bit) {
    return (longs[bit / 64] & (1L << (bit % 64))) != 0;
  }

  public void set(int bit) {
    longs[bit / 64] |= (1L << (bit % 64));
  }

  public void set(SimpleBitSet other) {
    // Takes a copy of the other set's words, including its size.
    longs = other.longs.clone();
  }

  public void clear() {
    Arrays.fill(longs, 0L);
  }

  public Object clone() {
    try {
      SimpleBitSet s = (SimpleBitSet) super.clone();
      // Copies the words so that the clone and the original don't share them.
      s.longs = longs.clone();
      return s;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

}
