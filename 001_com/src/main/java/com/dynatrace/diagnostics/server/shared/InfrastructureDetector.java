/*
 * Callbacks that report discovered infrastructure: a performance warehouse host with its DBMS, a
 * discovered collector, and a discovered host with its process properties. Collector and host
 * reporting may throw IOException.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.server.shared.util.DBMS;

import java.io.IOException;
import java.util.Properties;

public interface InfrastructureDetector {

	void addPerformanceWareHouseHost(String host, DBMS dbms);
	
	boolean addDiscoveredCollector(CollectorInfoInterface collector) throws IOException;

	void addDiscoveredHost(String host, Properties processProperties) throws IOException;
}
