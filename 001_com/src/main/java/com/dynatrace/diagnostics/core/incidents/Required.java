/*
 * Holds a name and a host as an immutable value, with the host stored in lower case. Hosts that
 * differ only in case compare equal, while names are compared exactly. Both constructor arguments
 * must be non-null, or an IllegalArgumentException is thrown. equals also requires the same
 * runtime class, so instances of different subclasses are never equal even when their fields
 * match.
 */
package com.dynatrace.diagnostics.core.incidents;

class Required
{

	private final String name;

	private final String host;

	/**
	 * @param name
	 *            the name, must not be null
	 * @param host
	 *            the host, must not be null; stored in lower case
	 */
	public Required(String name, String host)
	{
		// checking both fields
		if (host == null)
			throw new IllegalArgumentException("'host' is null.");
		if (name == null)
			throw new IllegalArgumentException("'name' is null.");

		// both OK, assign fields
		this.name = name;
		// toLowerCase without an argument uses the JVM's default locale.
		this.host = host.toLowerCase();
	}

	public String getHost()
	{
		return host;
	}

	public String getName()
	{
		return name;
	}

	public String instanceName()
	{
		// For example, name "agent1" with host "Box" gives "agent1@box", because the host was
		// lowered in the constructor.
		return name + "@" + host;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Required other = (Required) obj;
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
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Required [host=");
		builder.append(host);
		builder.append(", name=");
		builder.append(name);
		builder.append("]");
		return builder.toString();
	}

}
