/*
 * Maps stream indices back to objects already read, the reading side of the write cache's indices;
 * an unknown index gives null.
 */
package com.dynatrace.diagnostics.core.analytics.ria;

import java.util.HashMap;
import java.util.Map;

public class UnversionedSerializableReadCache
{
  private final Map<Integer, UnversionedSerializable> serializablesByIndex = new HashMap<>();
  
  public UnversionedSerializable get (int index) {
    return serializablesByIndex.get(index);
  }
  
  public void put (int index, UnversionedSerializable object) { 
    serializablesByIndex.put(index, object);
  }
}
