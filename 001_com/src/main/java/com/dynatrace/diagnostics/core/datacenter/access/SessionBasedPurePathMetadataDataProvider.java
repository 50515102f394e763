package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.server.shared.ExecPathMetaInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.List;

/**
 * Reads business transaction data and visit IDs stored with sessions that start at a given path.
 * The version may be null, so callers must check it before comparing.
 */
public interface SessionBasedPurePathMetadataDataProvider {

	/**
	 * Reads the visitor ID from the uplink session which starts with the execPath
	 * @param execPath the ExecPathInfo instance that starts a session
	 * @return the visitor ID ( -1 if no visitor ID is associated with the session )
	 * @throws SerializationException
	 */
	long readUplinkVisitId(ExecPathMetaInfo execPath) throws SerializationException;
	
	/**
	 * A provider may or may not serialize its session with a version. The version can be returned
	 * (if appropriate) here.
	 * @return the version or null if there is none
	 */
	Version getSessionVersion();
	
	/**
	 * Returns the BT Data of this PurePath and an uplink session starting at this path.
	 * @throws SerializationException 
	 */
	List<BusinessTransactionData> readUplinkBusinessTransactionData(ExecPathMetaInfo execPath ) throws SerializationException;

	
	/**
	 * Returns the BT Data of this PurePath and all sessions ( as visits) of a session having startPath as entry.
	 * @throws SerializationException 
	 */
	List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits( ExecPathMetaInfo startPath) throws SerializationException;	
	
	/**
	 * Returns the BT Data information for all referenced downlinks, but not from the final ExecPathInfo
	 * @throws SerializationException 
	 */
	Collection<BusinessTransactionData> readDownlinkBusinessTransactionData( ExecPathMetaInfo execPath ) throws SerializationException;

}
