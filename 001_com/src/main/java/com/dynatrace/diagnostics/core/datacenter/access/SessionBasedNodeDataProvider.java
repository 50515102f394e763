package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Raw access to node attachments read straight from node store files. Reading attachments may
 * throw IOException; the version getter does not.
 */
public interface SessionBasedNodeDataProvider {

	/**
	 * Read attachments directly from node store files.
	 * {@code NodeInfoInterface#getAttachments()} will be empty. 
	 */
	public Iterable< ? extends NodeAttachment > readNodeAttachments() throws IOException ;

	/**
	 * Get version of PurePath data.
	 */
	public Version getProductVersion() ;

}
