package com.dynatrace.diagnostics.core.datacenter.filestore.string;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * The pool file of a session's strings; the subclasses are the pools of the strings of other
 * kinds, each in a file of its own.
 */
public class StringPoolEntryFactory extends PoolFileEntryFactory<String, Long> {

	private static final StringPoolEntryFactory INSTANCE = new StringPoolEntryFactory();

	protected StringPoolEntryFactory() {
	}

	public static StringPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	/** The name of the pool file without its suffix. */
	protected String fileNameBase() {
		return "strings";
	}

	@Override
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		return fileNameBase() + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<String, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		if (majorVersion != 1) {
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
		return new StringPoolFileEntry1(minorVersion, defaultFileName());
	}
}
