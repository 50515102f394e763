/*
 * Supplies one shared factory for API descriptor pool entries. The private constructor stops other
 * classes from creating instances, so getInstance is the only way to obtain one. A stored major
 * version of 1 yields an ApiDescriptorPoolEntry1 for the given minor version, and any other major
 * version throws UnsupportedVersionException. The default file name is "apiDescriptors" plus the
 * base-class suffix.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * {@link PoolFileEntryFactory} for {@link APIDescriptor} entries.
 */
public class ApiDescriptorPoolEntryFactory extends PoolFileEntryFactory<APIDescriptor, Integer> {
    private static final ApiDescriptorPoolEntryFactory instance = new ApiDescriptorPoolEntryFactory();
    
    private ApiDescriptorPoolEntryFactory() {
        // Prevent instantiation
    }

    /**
     * Returns an instance of this class
     *
     * @return An instance of this class
     */
    public static ApiDescriptorPoolEntryFactory getInstance() {
        return instance;
    }

	@Override
	public PoolFileEntryInterface<APIDescriptor, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return ApiDescriptorPoolEntry1.create(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}
    
    public int getDefaultMajorVersion() {
    	return 1;
    }

    @Override
    public String defaultFileName() {
        return "apiDescriptors" + fileSuffix();
    }
}
