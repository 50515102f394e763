package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

/**
 * This class is used for Node File entry operations. It stores a {@link ProcessibleExecPathNode}
 * and some additional information regarding positions inside the store file
 */
public class ExecPathNodeInfo {

	public ProcessibleExecPathNode node;
	public int sequenceNr;
	/**
	 * Transient, so it is left out when this holder is Java-serialized.
	 */
	public transient long endOffset;
	public long attachmentsStartPosition;
	public boolean attachmentsRead = false;
}
