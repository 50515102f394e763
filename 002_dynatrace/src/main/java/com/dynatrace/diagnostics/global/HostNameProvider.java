package com.dynatrace.diagnostics.global;

/**
 * A record that names the host it stands for (drill-downs filter by it).
 */
public interface HostNameProvider {

	String getHostName();
}
