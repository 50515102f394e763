package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.dcrum.DimensionData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DcRumDataRecord;

import java.util.Collection;
import java.util.Collections;

public class DcRumStorageRecord implements DcRumDataRecord {

	/**
	 * Declared as the read-only interface but returned cast to DimensionData by
	 * getDimensionData.
	 */
	private DimensionDataInterface dimensionData;
	private PathIdentifier pathIdentifier;
	/**
	 * Left at 0 when one of the shorter constructors is used.
	 */
	private long			relatedPurePathTimestamp;
	
	
	/**
	 * @param pathIdentifier
	 * @param dimensionData
	 * @param relatedPurePathTimestamp
	 */
	public DcRumStorageRecord(PathIdentifier pathIdentifier, DimensionDataInterface dimensionData, long relatedPurePathTimestamp) {
		this(pathIdentifier);
		this.dimensionData = dimensionData;
		this.relatedPurePathTimestamp = relatedPurePathTimestamp;
	}
	
	/**
	 * @param pathIdentifier
	 * @param dimensionData
	 */
	public DcRumStorageRecord(PathIdentifier pathIdentifier, DimensionDataInterface dimensionData) {
		this(pathIdentifier);
		this.dimensionData = dimensionData;
	}

	/**
	 * @param pathIdentifier
	 */
	public DcRumStorageRecord(PathIdentifier pathIdentifier) {
		this.pathIdentifier = pathIdentifier;
	}

	@Override
	public PathIdentifier getPathIdentifier() {
		return pathIdentifier;
	}

	@Override
	public void setPathIdentifier(PathIdentifier pathIdentifier) {
		this.pathIdentifier = pathIdentifier;
	}

	/**
	 * @return the relatedPurePathTimestamp
	 */
	public long getRelatedPurePathTimestamp() {
		return relatedPurePathTimestamp;
	}

	public DimensionData getDimensionData() {
		// Throws ClassCastException if the stored dimension data is not a DimensionData.
		return (DimensionData)dimensionData;
	}

	/**
	 * @param dimensionData the dimensionData to set
	 */
	public void setDimensionData(DimensionData dimensionData) {
		this.dimensionData = dimensionData;
	}
	
	public Collection<PathIdentifier> getPurePathIds() {
		// Always holds exactly one element; when pathIdentifier is null, that element is null. Use
		// hasPathIdentifiers to tell the cases apart.
		return Collections.singleton(pathIdentifier);
	}
	
	public boolean hasPathIdentifiers() {
		if(pathIdentifier != null) {
			return true;
		} else {
			return false;
		}
	}

}
