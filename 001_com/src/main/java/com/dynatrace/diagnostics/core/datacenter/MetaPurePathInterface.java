package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.util.Set;

/**
 * Interface for a PurePath that exports meta data
 */
public interface MetaPurePathInterface {
	
	/**
	 * True when the PurePath uses at least one of the given APIs.
	 */
	boolean hasAnyPurePathApi(Set<String> apis) throws SerializationException;
	
	/**
	 * A string that identifies this PurePath.
	 */
	String getPurePathIdentity();
}
