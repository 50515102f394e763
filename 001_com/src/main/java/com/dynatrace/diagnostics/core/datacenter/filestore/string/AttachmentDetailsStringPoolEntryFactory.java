package com.dynatrace.diagnostics.core.datacenter.filestore.string;

/**
 * The pool file of the strings of node attachment details.
 */
public class AttachmentDetailsStringPoolEntryFactory extends StringPoolEntryFactory {

	private static final AttachmentDetailsStringPoolEntryFactory INSTANCE = new AttachmentDetailsStringPoolEntryFactory();

	public static AttachmentDetailsStringPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	protected String fileNameBase() {
		return "attachmentDetailStrings";
	}
}
