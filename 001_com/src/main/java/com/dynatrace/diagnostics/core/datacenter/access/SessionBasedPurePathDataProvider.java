package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Raw reads straight from the path and business transaction stores, before resolving. Every read
 * may throw IOException, and the first node's attachments come back null until they are resolved.
 */
public interface SessionBasedPurePathDataProvider {
	
	/**
	 * Read first node directly from path store file. It may store attachment data which has to be appended after resolving.
	 * {@code NodeInfoInterface#getAttachments()} will be null.
	 */
	public ExecPathNodeInterface readFirstNode() throws IOException ;

	/**
	 * Get the main entries of {@code BusinessTransactionStore} directly.
	 */
	public List<BusinessTransactionData> readBusinessTransactionData() throws IOException;

	/**
	 * Like {@code readBusinessTransactionData()} but may not contain duplicate parents.
	 * Iterable of BTD of all purepaths, a visit contains.
	 * Equals contents of {@code readBusinessTransactionData()} plus additional missing entries.
	 * Matches 1:1 links between visit- and visit-related child-purepaths.
	 */
	public List<BusinessTransactionData> readBusinessTransactionDataFromVisits() throws IOException;

	/**
	 * Get the uplink of the purepath's BT directly.
	 * Thus with absented uplinked purepaths: ROOT_PATH_UUID for remote internal.
	 */
	public List<BusinessTransactionData> readUplinkBusinessTransactionData() throws IOException;

	/**
	 * Get the uplink of the purepath's BT directly.
	 * Without absented uplinked purepaths.
	 */
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits() throws IOException;
	
	/**
	 * Get the downlinks of the purepath's BT directly.
	 * E.g. async threads don't appear in the uplink but here.
	 * Thus with absented downlinked purepaths: ROOT_PATH_UUID for local external.
	 * Order as provided by BT -> may be linked in any way with the calls
	 */
	public Collection< BusinessTransactionData > readDownlinkBusinessTransactionData() throws IOException;

	/**
	 * Same signature as SessionBasedNodeDataProvider.getProductVersion, so SessionPullInterface
	 * satisfies both with one method.
	 */
	public Version getProductVersion();
}
