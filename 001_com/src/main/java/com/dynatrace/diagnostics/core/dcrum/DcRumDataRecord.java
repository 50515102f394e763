package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.RecordWithPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;

import java.util.Collection;

/**
 * A DCRum record that carries dimension data and may be linked to PurePaths.
 */
public interface DcRumDataRecord extends RecordWithPathIdentifier {

	public DimensionData getDimensionData();

	/**
	 * Check hasPathIdentifiers first when only presence matters.
	 */
	public Collection<PathIdentifier> getPurePathIds();

	/**
	 * Returns true if this record has path identifiers (e.g. from PurePaths)
	 */
	public boolean hasPathIdentifiers();

}
