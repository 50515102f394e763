package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

public interface StoredAttachmentInterface {
	/**
	 * A value of 0 or less means there are no details.
	 */
	void setDetailReference(long detailDataReference);

	/**
	 * Perform all potential lazy fetching so that the object can be detached from file access.
	 */
	void fetchAllOptionalData();
}
