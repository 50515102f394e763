/*
 * Represents a JMX object name as a domain plus a key-to-value map, along with a list of excluded
 * keys that counts for equality but not for the string form. A key with an empty value marks a
 * wildcard key, and the key "*" with an empty value marks a property-list pattern. The parsing
 * constructor produces these markers, and getWildcardKeys, isPattern and toString read them back.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds a domain and a key property map representing the name portion of an object name. 
 */
public class ObjectNameWrapper {
  private String domain;
  private HashMap keyProperties = new HashMap();
  private ArrayList excludeKeys = new ArrayList();

  /**
   * Stores the given map and list as they are, so passing null leaves those fields null and
   * replaces the empty defaults.
   */
  public ObjectNameWrapper(final String aDomain, final HashMap aKeyPropertyMap, final ArrayList excludeKeys) {
    super();

    domain = aDomain;
    keyProperties = aKeyPropertyMap;
    this.excludeKeys = excludeKeys;
  }

  /**
   * Creates an ObjectNameWrapper from a canonical object name.
   */
  public ObjectNameWrapper(final String canonicalName) {
    super();

    // A null name leaves domain null, with an empty key map and exclude list.
    if (canonicalName == null) {
      return;
    }

    // Expects a ':' separator; without one, indexOf returns -1 and substring throws.
    domain = canonicalName.substring(0, canonicalName.indexOf(":"));

    String keyPropertyString = canonicalName.substring(canonicalName.indexOf(":") + 1);

    // Example: "d:type=Foo,name=,*" gives domain "d" and {type=Foo, name="", *=""}. Commas inside
    // values are not treated specially.
    StringTokenizer tokenizer = new StringTokenizer(keyPropertyString, ",");
    while (tokenizer.hasMoreTokens()) {
      String keyPropertyValue = tokenizer.nextToken();

      // Splits at the first '=', so "a=b=c" maps key "a" to "b=c". A token without '=' is dropped
      // unless it is "*" and also the last token.
      if (keyPropertyValue.indexOf("=") != -1) {
        String key = keyPropertyValue.substring(0, keyPropertyValue.indexOf("="));
        String value = keyPropertyValue.substring(keyPropertyValue.indexOf("=") + 1);
        keyProperties.put(key, value);
      } else if (!tokenizer.hasMoreTokens() && keyPropertyValue.equals("*")) {
        // this is a pattern -> take the key pattern without value
        keyProperties.put(keyPropertyValue, "");
      }
    }
  }

  /**
   * Uses the same three fields as equals, so equal wrappers hash alike. Changing a field through a
   * setter after inserting the wrapper into a hashed collection changes its hash.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((domain == null) ? 0 : domain.hashCode());
    result = prime * result + ((excludeKeys == null) ? 0 : excludeKeys.hashCode());
    result = prime * result + ((keyProperties == null) ? 0 : keyProperties.hashCode());
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ObjectNameWrapper other = (ObjectNameWrapper)obj;
    if (domain == null) {
      if (other.domain != null)
        return false;
    } else if (!domain.equals(other.domain))
      return false;
    if (excludeKeys == null) {
      if (other.excludeKeys != null)
        return false;
    } else if (!excludeKeys.equals(other.excludeKeys))
      return false;
    if (keyProperties == null) {
      if (other.keyProperties != null)
        return false;
    } else if (!keyProperties.equals(other.keyProperties))
      return false;
    return true;
  }

  public void setDomain(final String aDomain) {
    domain = aDomain;
  }

  public String getDomain() {
    return domain;
  }

  public void setKeyProperties(final HashMap aKeyProperties) {
    keyProperties = aKeyProperties;
  }

  public HashMap getKeyProperties() {
    return keyProperties;
  }

  /**
   * Collects keys other than "*" whose value is null or empty, so {type=Foo, name=""} yields
   * [name].
   */
  public ArrayList getWildcardKeys() {
    Iterator keyIt = keyProperties.keySet().iterator();
    String key = null;
    String value = null;
    ArrayList result = new ArrayList();

    while (keyIt.hasNext()) {
      key = (String)keyIt.next();
      value = (String)keyProperties.get(key);

      if (!key.equals("*")) // we don't care for generic patterns
      {
        if (value == null || value.length() == 0) {
          result.add(key);
        }
      }
    }

    return result;
  }

  /**
   * @return true if this Object Name contains patterns
   */
  public boolean isPattern() {
    // A null or empty map is never a pattern.
    if (keyProperties == null || keyProperties.size() == 0) {
      return false;
    }

    Iterator entrySetIt = keyProperties.entrySet().iterator();

    while (entrySetIt.hasNext()) {
      Map.Entry entry = (Map.Entry)entrySetIt.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      // Only the "*" key with a null or empty value counts here; other wildcard keys with empty
      // values do not make this true.
      if (key.equals("*") && (value == null || value.length() == 0)) {
        return true;
      }
    }

    return false;
  }

  public String toString() {
    // A null domain prints as "null".
    StringBuffer stringBuffer = new StringBuffer(String.valueOf(domain));
    stringBuffer.append(":");
    // Falls back to an empty map, so a null keyProperties gives just "domain:".
    Iterator keyIt = (keyProperties == null ? new HashMap() : keyProperties).keySet().iterator();
    String key = null;
    String value = null;
    boolean isKeyQuery = false;

    while (keyIt.hasNext()) {
      key = (String)keyIt.next();
      value = (String)keyProperties.get(key);

      if (key.equals("*")) {
        isKeyQuery = true;
      } else {
        // Keys with empty values are left out, so domain d with {type=Foo, name="", *=""} prints
        // "d:type=Foo,*". Key order follows HashMap iteration.
        if (value != null && value.length() != 0) {
          stringBuffer.append(key);
          stringBuffer.append("=");
          stringBuffer.append(value);
          stringBuffer.append(",");
        }
      }
    }

    // delete last comma if it exists
    if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
      stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    }

    if (isKeyQuery) {
      // we found the '*' property -> check if this was the only
      // property. If so, just append *
      if (stringBuffer.charAt(stringBuffer.length() - 1) == ':') {
        stringBuffer.append("*");
      } else {
        stringBuffer.append(",*");
      }
    }

    return stringBuffer.toString();
  }

  /**
   * Exclude keys affect equals and hashCode but are never printed by toString.
   */
  public void setExcludeKeys(ArrayList excludeKeys) {
    this.excludeKeys = excludeKeys;
  }

  public ArrayList getExcludeKeys() {
    return excludeKeys;
  }
}
