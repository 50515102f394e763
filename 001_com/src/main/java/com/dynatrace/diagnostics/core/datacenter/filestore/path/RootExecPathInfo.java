package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.Resolvable;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.List;

/**
 * The RootExecPathInfo class extends ExecPathInfo in order to support linked paths. Only the root path can be extended. <br/>
 * 
 */
public class RootExecPathInfo extends ExecPathInfo implements Resolvable<Long> {
	/**
	 * The position of this ExecPath in the file containing ExecPath information at the client.
	 */
	public long startPosition;
	/**
	 * the number of entries in the stored fragment.
	 */
	public int entryCount = -1;
	
	public long firstNodePos;
	
	/**
	 * Identifier of sub-path linking to the this path.
	 */
	private PathIdentifier uplinkPathIdentifier = null;
	
	/**
	 * Identifiers of linked paths
	 */
	private List<PathIdentifier> linkedPaths = null;
	
	/**
	 * For every path there is also a node info meta index.  It contains meta information of the ExecPathNode with the specified id.
	 * For this index every non-null ExecPathNode must be contained.  An non-existence is marked by the value -1.
	 * For faster search the corresponding list is sorted by the node id.  The structure is present only for the root ExecPath. 
	 */
	public PathMetaIndexInfo1 metaIndex;
	
	/**
	 * The location where the stored fragment is located.
	 */
	public StoredSessionReference curSessionReference;
	
	/**
	 * Resets every field to its initial value, with entryCount back to -1, and drops the exec path
	 * through super, so the instance can be reused.
	 */
	public void clear(){
		startPosition = 0L;
		entryCount = -1;
		firstNodePos = 0L;
		uplinkPathIdentifier = null;
		linkedPaths = null;
		metaIndex = null;
		curSessionReference = null;
		super.setExecPath(null);
	}
	
	/**
	 * Returns the link paths of the Path-Collection. If they are not set here, they are obtained from the root-path.
	 * <br/>
	 * This method is necessary since the linked paths are only defined in the root path, though when linked-paths from sub-paths are needed an automatic delegation to
	 * the root-path should be done anyhow.
	 * @return
	 *  The PathIdentifiers of the linked-paths.
	 */
	public List<PathIdentifier> getLinkedPaths() {
		// Only null delegates to the root path; an empty list set here is returned as is.
		if (linkedPaths != null)
			return linkedPaths;
		else
			return getExecPath().getRootPath().getLinkedPaths();
	}
	
	/**
	 * Sets the linked-paths.
	 * @param linkedPathIdentifiers
	 *  The identifiers.
	 * @see #getLinkedPaths()
	 */
	public void setLinkedPaths(final List<PathIdentifier> linkedPathIdentifiers) {
		// Passing null restores delegation to the root path in getLinkedPaths.
		linkedPaths = linkedPathIdentifiers;
	}
	
	/**
	 * Returns the identifier of the sub-path linking to this path. If it is not set here, it is obtained from the root-path.
	 * @return
	 *  The PathIdentifier of the uplink path.
	 */
	public PathIdentifier getUplinkPathIdentifier() {
		// Only null delegates to the root path; setting the identifier here overrides it.
		if (uplinkPathIdentifier != null) {
			return uplinkPathIdentifier;
		} else
			return getExecPath().getRootPath().getUplinkPathIdentifier();
	}
	
	/**
	 * Sets the identifier of the sub-path linking to this path.
	 * @param uplinkPathIdentifier
	 *  The identifier.
	 * @see #getUplinkPathIdentifier()
	 */
	public void setUplinkPathIdentifier(final PathIdentifier uplinkPathIdentifier) {
		this.uplinkPathIdentifier = uplinkPathIdentifier;
	}
	
}
