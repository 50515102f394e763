package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

/**
 * Default false means the attachment belongs to the server side element, not to an external
 * request or response.
 */
public abstract class AbstractCommunicationNodeAttachment extends AbstractNodeAttachment implements CommunicationSideAttachment {

	/**
	 * Flag to store whether this attachment is part of an external communication request or response.
	 */
	private boolean isExternalCommunicationRequest = false;

	protected AbstractCommunicationNodeAttachment() {
	}

	protected AbstractCommunicationNodeAttachment(AttachmentType<?> type) {
		super(type);
	}
	
	public void setIsExternalCommunicationRequest(boolean condition) {
		isExternalCommunicationRequest = condition;
	}
	
	/**
	 * @return {@code true} if this attachment is attached to the communication element of an external communication request or
	 * response and {@code false} if is done to a server side element.
	 */
	public boolean isExternalCommunicationRequest() {
		return isExternalCommunicationRequest;
	}
}
