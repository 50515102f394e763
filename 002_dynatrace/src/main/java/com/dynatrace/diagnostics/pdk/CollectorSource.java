/*
 * A measure source for one collector, giving its name and host.
 */
package com.dynatrace.diagnostics.pdk;

public interface CollectorSource extends Source {

	String getName();

	String getHost();
}
