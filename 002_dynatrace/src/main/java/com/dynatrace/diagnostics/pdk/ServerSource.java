/*
 * A measure source for the server, identified by its name.
 */
package com.dynatrace.diagnostics.pdk;

public interface ServerSource extends Source {

	String getName();
}
