package com.dynatrace.diagnostics.core.datacenter.shared;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Groups of APIs (technology names as a path's nodes carry them). A set of categories is kept as
 * a bit set in a short, one bit per category (its ordinal); the bits are stored, so the order of
 * the constants stays as it is.
 */
public enum APICategory {
	Database("ADO.NET", "JDBC"),
	Logging("Log", "Log4J", ".NET Logging"),
	Remoting(".NET Remoting", "RMI", "RMITAGGING", "dynaTrace Remoting", ".NET WCF"),
	NamingServices("JNDI"),
	Components("EJB", ".NET Components"),
	Webservices("Java Web Services", ".NET Web Service Tagging", ".NET Web Services"),
	Webrequests("Servlet", "ASP.NET"),
	Messaging("JMS", "Tibco Messaging", "MSMQ"),
	Exceptions("Exception", ".NET Exception"),
	MemoryAllocations("Memory"),
	GUIControls(".NET WinForms", ".NET WPF");

	private final Set<String> coveredAPIs;

	private APICategory(String... apis) {
		Set<String> set = new HashSet<String>();
		Collections.addAll(set, apis);
		coveredAPIs = Collections.unmodifiableSet(set);
	}

	/**
	 * @return the names of the APIs of this category
	 */
	public Set<String> getCoveredAPIs() {
		return coveredAPIs;
	}

	private short bit() {
		return (short) (1 << ordinal());
	}

	/**
	 * @return true if this category's bit is set in the given bit set
	 */
	public boolean isInBitSet(short bitSet) {
		return (bitSet & bit()) != 0;
	}

	/**
	 * @return the union of the two bit sets
	 */
	public static short mergeAndReturn(short bitSet, short other) {
		return (short) (bitSet | other);
	}

	/**
	 * @return the bit set of the categories that cover any of the given APIs; 0 for null
	 */
	public static short toBitSet(Collection<String> apis) {
		short bitSet = 0;
		if (apis != null) {
			for (APICategory category : values()) {
				for (String api : apis) {
					if (category.coveredAPIs.contains(api)) {
						bitSet |= category.bit();
						break;
					}
				}
			}
		}
		return bitSet;
	}
}
