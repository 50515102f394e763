/*
 * Gives the pool file of blobs its name and default major version 1, and builds the entry that
 * reads and writes that file's entries. For a major version read from a file, it hands out a
 * BlobPoolFileEntry1 and passes the minor version on to it. Any other major version is refused.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.blob;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * The pool file of a session's blobs: byte arrays other entries refer to (e.g. the arrays of
 * agents, threads, longs and ints).
 */
public class BlobPoolEntryFactory extends PoolFileEntryFactory<byte[], Long> {

	private static final BlobPoolEntryFactory INSTANCE = new BlobPoolEntryFactory();

	protected BlobPoolEntryFactory() {
	}

	/**
	 * Hands out the one shared instance made when the class loads.
	 */
	public static BlobPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		return "blobs" + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<byte[], Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// For example, major 2 with minor 0 ends here with the message "Major:2 minor: 0".
		if (majorVersion != 1) {
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
		return new BlobPoolFileEntry1(minorVersion);
	}
}
