package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.List;

/**
 * Use this interface to access info and metadata (stuff like BTs, tiers, ...) about session-file based PurePaths.
 */
public interface SessionBasedPurePathMetadataDataProvider {

	/**
	 * Version of the session the metadata is read from.
	 */
	Version getSessionVersion();

	/**
	 * @return A list of BTs (of the uplink) that are involved in this path.
	 */
    List<BusinessTransactionData> readUplinkBusinessTransactionData(ExecPathMetaInfo info) throws SerializationException;

	/**
	 * Reads the list of BTs based on the visits within an {@link ExecPathMetaInfo} (of the uplink).
	 * @return A list of BTs (of the uplink) that are involved in this path.
	 */
	List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits(ExecPathMetaInfo info) throws SerializationException;

	/** @return A collection of BTs of the downlink(s) of this path. */
	Collection<BusinessTransactionData> readDownlinkBusinessTransactionData(ExecPathMetaInfo info) throws SerializationException;

	/**
	 * @return A collection of {@link TierKey TierKeys} referenced from the uplink of this PurePath.
	 */
	Collection<TierKey> readUplinkInvolvedTiers(ExecPathMetaInfo metaInfo) throws SerializationException;

	/**
	 * @return A collection of {@link TierKey TierKeys} referenced from any downlink(s) of this PurePath.
	 */
	Collection<TierKey> readDownlinkInvolvedTiers(ExecPathMetaInfo metaInfo) throws SerializationException;
}
