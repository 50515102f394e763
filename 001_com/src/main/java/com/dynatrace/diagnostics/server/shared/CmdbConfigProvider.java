/*
 * Declares how the CMDB configuration is read and replaced, where a replacement can fail with an
 * I/O or revision mismatch error, and how a warehouse host is registered per cluster node and
 * database type.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.cmdb.CmdbConfig;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;
import com.dynatrace.diagnostics.server.shared.util.DBMS;

import java.io.IOException;

/**
 * Interface for the object that provides the CMDB configuration.
 */
public interface CmdbConfigProvider {

	CmdbConfig getCmdbConfig();

	void setCmdbConfig(CmdbConfig newConfig) throws IOException, RevisionMismatchException;
	
	void addPerformanceWareHouseHost(String clusterNodeName, DBMS dbType);

}
