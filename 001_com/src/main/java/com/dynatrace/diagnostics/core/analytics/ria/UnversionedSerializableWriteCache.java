/*
 * Gives each distinct object, by identity rather than equals, the next index from 0 upward; get
 * returns null for objects not yet seen.
 */
package com.dynatrace.diagnostics.core.analytics.ria;

import java.util.IdentityHashMap;
import java.util.Map;

public class UnversionedSerializableWriteCache
{
  private final Map<UnversionedSerializable,
                    Integer> indexByObject = new IdentityHashMap<>();

  public Integer get(UnversionedSerializable obj) {
    return indexByObject.get(obj);
  }

  public int put(UnversionedSerializable obj) {
    // The index is the map size before insertion, so the first three objects get 0, 1 and 2.
    int result = indexByObject.size();
    indexByObject.put(obj, result);
    return result;
  }
}
