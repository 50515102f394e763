package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * The class pool file of a session: each class the paths of the session name, once, with its
 * methods; methods are referenced by their class and their index there (see {@link MethodRef}).
 */
public class MetaClassSessionStorageEntryFactory extends PoolFileEntryFactory<MetaClass, Long> {

	private static final MetaClassSessionStorageEntryFactory INSTANCE = new MetaClassSessionStorageEntryFactory();

	private MetaClassSessionStorageEntryFactory() {
	}

	public static MetaClassSessionStorageEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public int getDefaultMajorVersion() {
		return MetaClassSessionStorageEntry1.MAJOR_VERSION;
	}

	@Override
	public String defaultFileName() {
		return "classes" + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<MetaClass, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		if (majorVersion != MetaClassSessionStorageEntry1.MAJOR_VERSION) {
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
		return new MetaClassSessionStorageEntry1(minorVersion);
	}
}
