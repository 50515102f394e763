/*
 * Keeps one incident record per agent, keyed by the agent's host, name and system profile name, so
 * a record stored for an agent can later be checked, taken back or dropped. Every method locks on
 * the map itself, so callers on different threads see consistent contents. Two AgentInfo instances
 * with equal values for those three fields reach the same entry.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.AgentInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class AgentMissingHandler
{
  /**
   * Guarded by its own monitor in every method below, since HashMap itself does no locking.
   */
  private final Map<Key, IncidentRecord> records = new HashMap<Key, IncidentRecord>();

  /**
   * Copies the three identifying strings from the AgentInfo once, when the key is built.
   */
  private static class Key
  {
    private final String host;
    private final String name;
    private final String systemProfileName;

    public Key(AgentInfo agentLeft)
    {
      super();
      this.host = agentLeft.getHost();
      this.name = agentLeft.getName();
      this.systemProfileName = agentLeft.getSystemProfileName();
    }

    /**
     * Null fields add 0, so a key with all three fields null hashes to 31*(31*(31*1)) = 29791.
     */
    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((host == null) ? 0 : host.hashCode());
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      result = prime * result + ((systemProfileName == null) ? 0 : systemProfileName.hashCode());
      return result;
    }

    /**
     * Compares the same three fields as hashCode, null-safely, so two null values count as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Key other = (Key) obj;
      if (host == null)
      {
        if (other.host != null)
          return false;
      }
      else if (!host.equals(other.host))
        return false;
      if (name == null)
      {
        if (other.name != null)
          return false;
      }
      else if (!name.equals(other.name))
        return false;
      if (systemProfileName == null)
      {
        if (other.systemProfileName != null)
          return false;
      }
      else if (!systemProfileName.equals(other.systemProfileName))
        return false;
      return true;
    }


  }

  public void addAgent(AgentInfo agent, IncidentRecord record)
  {
    synchronized (records)
    {
      // A record for an agent with equal host, name and profile replaces the earlier one.
      records.put(new Key(agent), record);
    }
  }

  public boolean contains(AgentInfo agent)
  {
    synchronized (records)
    {
      return records.containsKey(new Key(agent));
    }
  }

  public IncidentRecord removeAgent(AgentInfo agent)
  {
    synchronized (records)
    {
      // Returns null when no record is stored under this key.
      return records.remove(new Key(agent));
    }
  }

  /**
   * Drops every entry whose profile name equals the old name, with null matching null.
   */
  public void systemProfileRenamed(String oldSystemProfilename, String newSystemProfileName)
  {
    synchronized (records)
    {
      Iterator<Key> iterator = records.keySet().iterator();
      while (iterator.hasNext())
      {
        Key element = iterator.next();
        if (Objects.equals(oldSystemProfilename, element.systemProfileName))
        {
          // Removing through the iterator lets the key set change while it is being walked.
          iterator.remove();
        }
      }
    }
  }
}
