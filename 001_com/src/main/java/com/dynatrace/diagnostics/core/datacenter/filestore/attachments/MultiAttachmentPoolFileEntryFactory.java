/*
 * Supplies the shared codec factory for attachment lists, mapping a stored major version to a new
 * MultiAttachmentPoolFileEntry1. Version 1 is the only major version handled, and it is also the
 * default.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Filentry Factory for MultiAttachmentPoolFileEntry. 
 */
public class MultiAttachmentPoolFileEntryFactory extends PoolFileEntryFactory<MultiAbstractNodeAttachment, Long> {
	private static final MultiAttachmentPoolFileEntryFactory INSTANCE=new MultiAttachmentPoolFileEntryFactory();
	/**
	 * Access to the factory instance.
	 * @return instance
	 */
	public static MultiAttachmentPoolFileEntryFactory getInstance() {
		return INSTANCE;
	}
	
	public int getDefaultMajorVersion() {
		return MultiAttachmentPoolFileEntry1.MAJOR_VERSION;
	}
	
	@Override
	public PoolFileEntryInterface<MultiAbstractNodeAttachment, Long> getFileEntryFor(int majorVersion, int minimumRequestedVersion)
			throws UnsupportedVersionException {
		// A major version other than 1 has no case and falls through to the exception.
		switch(majorVersion) {
		case MultiAttachmentPoolFileEntry1.MAJOR_VERSION:
			return new MultiAttachmentPoolFileEntry1(minimumRequestedVersion);
		}
		// The message reports the requested minimum as the minor value.
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minimumRequestedVersion);
	}

	@Override
	public String defaultFileName() {
		return "attachments"+fileSuffix();
	}

}
