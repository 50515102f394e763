package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.metadata.MetaMethod;

  /**
   * Map key for a MetaMethod that also compares the meta class, so equal methods from different
   * classes stay apart.
   */
  class MetaMethodKey
  {
    protected MetaMethod metaMethod;

    public MetaMethodKey() {}

    MetaMethodKey(MetaMethod method)
    {
      metaMethod = method;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
        return false;
      MetaMethodKey key = (MetaMethodKey)obj;
      // A key without a method never compares equal to any key.
      if ((metaMethod == null) || (key.metaMethod == null))
        return false;

      // if one of the meta classes is null, but the other meta class yields a non-null object, the objects are not equal
      if ((metaMethod.getMetaClass() == null) && (key.metaMethod.getMetaClass() != null))
        return false;

      // if one of the meta classes is null, but the other meta class yields a non-null object, the objects are not equal
      if ((metaMethod.getMetaClass() != null) && (key.metaMethod.getMetaClass() == null))
        return false;

      // if both meta classes are not null, but are not equal, the objects are not equal
      if ((metaMethod.getMetaClass() != null) && !metaMethod.getMetaClass().equals(key.metaMethod.getMetaClass()))
        return false;

      return metaMethod.equals(key.metaMethod);
    }

    @Override
    public int hashCode()
    {
      // A key without a method hashes to 0.
      int h = 0;
      if (metaMethod != null)
      {
        h = metaMethod.hashCode();
        if (metaMethod.getMetaClass() != null)
        {
          // Folds the class hash into the method hash, e.g. method hash 7 and class hash 3 give 31
          // * 7 + 3 = 220, so keys that are equal also hash equal.
          h = 31 * h + metaMethod.getMetaClass().hashCode();
        }
      }
      return h;
    }
  }
