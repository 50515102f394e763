package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Counts of DC-RUM records for the current analysis period, split by how
 * their PurePath was available.
 */
public interface RealUserMonitoringStatistics {
	
	/**
	 * @return number of DC-RUM records for the current analysis period.
	 */
	long getNumberOfDCRumRecords();
	
	/**
	 * @return number of DC-RUM records with live PurePath for the current analysis period.
	 */
	long getNumberOfDCRumRecordsLivePP();
	
	/**
	 * @return number of DC-RUM records with stored PurePath for the current analysis period.
	 */
	long getNumberOfDCRumRecordsStoredPP();
	
	/**
	 * @return number of DC-RUM records without any PurePath for the current analysis period.
	 */
	long getNumberOfDCRumRecordsWithoutPP();
	
	/**
	 * @return number of DC-RUM records with stored PurePaths whose lookup failed.
	 */
	long getNumberOfDCRumRecordsStoredPPLookupFailed();
}
