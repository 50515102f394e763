/*
 * Singleton factory that hands out the entry format for pool files holding a map from measure
 * identifiers to percentiles sequences, with long offsets. It resolves a stored major and minor
 * version to that format and names the file.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.util.Map;

public class PercentilesSequencesDataPoolEntryFactory extends PoolFileEntryFactory<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> {

	private static final PercentilesSequencesDataPoolEntryFactory instance = new PercentilesSequencesDataPoolEntryFactory();

	public static PercentilesSequencesDataPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Only major version 1 is handled here; the minor version is validated by the entry's
		// constructor. Any other major version reaches the exception below.
		switch (majorVersion) {
			case 1:
				return PercentilesSequencesDataPoolFileEntry1.forMinorVersion(minorVersion);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
	}

	@Override
    public String defaultFileName() {
        // The base class's fileSuffix() is appended, so the entry class gets the same name when it
        // delegates here.
        return "percentilessequences" + fileSuffix();
    }

}
