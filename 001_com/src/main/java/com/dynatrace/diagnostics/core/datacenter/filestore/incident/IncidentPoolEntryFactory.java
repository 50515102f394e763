/*
 * Picks the pool-file entry handler for Integer-keyed incident records by stored format version,
 * through one shared instance. Major version 1 passes the minor version on to
 * IncidentPoolFileEntry1; any other major is rejected.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.incident;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class IncidentPoolEntryFactory extends PoolFileEntryFactory<IncidentRecord, Integer> {

	private static final IncidentPoolEntryFactory instance = new IncidentPoolEntryFactory();

	public static IncidentPoolEntryFactory getInstance(){
		return instance;
	}
	
    /**
     * New files use major version 1, the only major that getFileEntryFor accepts.
     */
    public int getDefaultMajorVersion() {
        return 1;
    }

    @Override
    public PoolFileEntryInterface<IncidentRecord, Integer> getFileEntryFor(int major,
            int minor) throws UnsupportedVersionException {
        switch (major) {
        case 1:
            return IncidentPoolFileEntry1.forMinorVersion(minor);

        default:
            // For example, major 2 with minor 0 fails here instead of returning a handler.
            throw new UnsupportedVersionException("Can't handle Version. Major:"+major+" minor: "+minor);
        }
    }

    @Override
    public String defaultFileName() {
        // The base name is joined with the suffix from fileSuffix().
        return "incidents2"+fileSuffix();
    }
    
}
