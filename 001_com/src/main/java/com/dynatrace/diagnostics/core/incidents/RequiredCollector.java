package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;

/**
 * Class that represents a collector by name and host.
 * 
 * There is one empty instance of this class, returned by parse() when the given String cannot be parsed.
 * 
 */
public class RequiredCollector extends Required
{

	/**
	 * Shared instance returned by parse for every unparsable input. It equals any collector with
	 * an empty name and host.
	 */
	private static final RequiredCollector EMPTY_COLLECTOR = new RequiredCollector("", "");

	/**
	 * Creates a new instance with the given name and host.
	 * 
	 * @param name
	 * @param host
	 */
	public RequiredCollector(String name, String host)
	{
		// A null host throws NullPointerException here, before Required's null check can run.
		super(name, host.toLowerCase());
	}

	public RequiredCollector(CollectorInfoInterface collectorInfo)
	{
		this(collectorInfo.getName(), collectorInfo.getHost());
	}

	/**
	 * Parses the given String and creates an instance of this class that represents the given String. If the String is not a token
	 * of the instanceName() method, the empty instance is returned.
	 * 
	 * @param instanceName the text to parse.
	 * @return the new instance that represents the given String.
	 * @see #instanceName()
	 * @see #EMPTY_COLLECTOR
	 */
	public static RequiredCollector parse(String instanceName)
	{
		RequiredCollector collector = EMPTY_COLLECTOR;
		if (instanceName != null && !instanceName.isEmpty())
		{
			// Exactly one '@' with a non-empty host is needed. "c1@Host" gives name "c1" and host
			// "host". "c1@" and "a@b@c" give the empty instance, while "@h" gives an empty name.
			// Names containing '@' do not parse back.
			String[] values = instanceName.split("@");
			if (values.length == 2)
			{
				collector = new RequiredCollector(values[0], values[1]);
			}
		}
		return collector;
	}

	/**
	 * Creates an instance of CollectorInfoInterface and assign name and host of this instance to it.
	 * 
	 * @return new instance with name and host of this instance assigned to it.
	 */
	public CollectorInfoInterface createCollectorInfo()
	{
		CollectorInfo ci = new CollectorInfo();
		ci.setName(getName());
		// The host passed on is already lower-cased.
		ci.setHost(getHost());
		return ci;
	}

}
