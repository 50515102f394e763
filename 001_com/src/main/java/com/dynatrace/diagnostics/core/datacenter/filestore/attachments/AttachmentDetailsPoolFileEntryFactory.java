/*
 * Singleton factory that creates attachment-details pool file entries. Major version 1 is the
 * default and the only one it builds, with the requested minor version passed on to the entry.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class AttachmentDetailsPoolFileEntryFactory extends PoolFileEntryFactory<AbstractNodeAttachment, Long> {

	/**
	 * Created eagerly and returned by getInstance.
	 */
	private final static AttachmentDetailsPoolFileEntryFactory INSTANCE = new AttachmentDetailsPoolFileEntryFactory();

	public static AttachmentDetailsPoolFileEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<AbstractNodeAttachment, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Major version 1 is the only case built. Any other major version throws, and the message
		// includes both version numbers.
		switch (majorVersion) {
		case 1:
			return new AttachmentDetailsPoolFileEntry1(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		// Uses the same "attachmentdetails" stem as the entry's defaultFileName, so both name the
		// same file.
		return "attachmentdetails" + fileSuffix();
	}
}
