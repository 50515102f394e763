package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * Store for many attachments
 */
public class MultiAbstractNodeAttachment {
	/**
	 * Number of attachments. Note it is possible that attachments are not different keys.
	 */
	public int count;
	/**
	 * First attachment in the linked list. Might have null-references.
	 */
	public Iterable<? extends NodeAttachment> attachmentRoot;
	
}
