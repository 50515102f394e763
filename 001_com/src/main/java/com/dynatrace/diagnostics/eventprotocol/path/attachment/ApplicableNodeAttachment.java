package com.dynatrace.diagnostics.eventprotocol.path.attachment;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * A node attachment that can be put on a PurePath node: attachments of a node form a chain, and
 * each has one bit (its id) in the node's attachment mask.
 */
public interface ApplicableNodeAttachment extends NodeAttachment {

	/**
	 * @return the next attachment in the node's chain, null at the end
	 */
	ApplicableNodeAttachment next();

	void setNext(ApplicableNodeAttachment next);

	/**
	 * @return the mask bit of this attachment's id
	 */
	long getMask();
}
