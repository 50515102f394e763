package com.dynatrace.diagnostics.core.datacenter.filestore.string;

/**
 * The pool file of the strings of node attachments.
 */
public class AttachmentStringPoolEntryFactory extends StringPoolEntryFactory {

	private static final AttachmentStringPoolEntryFactory INSTANCE = new AttachmentStringPoolEntryFactory();

	public static AttachmentStringPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	protected String fileNameBase() {
		return "attachmentStrings";
	}
}
