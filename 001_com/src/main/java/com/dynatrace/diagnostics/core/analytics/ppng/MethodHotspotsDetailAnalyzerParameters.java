/*
 * Holds the methods whose call stacks the detail analyzer should collect, and decides whether a
 * stack is requested by the class name, method name and signature of its leaf frame. The copy
 * constructor gives the copy its own array. The memento hooks store nothing, so the search methods
 * are not persisted through them.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.BasicAnalyzerParameters;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Arrays;

public class MethodHotspotsDetailAnalyzerParameters extends BasicAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Null or empty means no stack is requested, so the analyzer records nothing at all.
	 */
	private MethodRecord[] searchMethods;
	
	public MethodHotspotsDetailAnalyzerParameters() {

	}

	protected MethodHotspotsDetailAnalyzerParameters(MethodHotspotsDetailAnalyzerParameters source) {
		super(source);
		
		// source.searchMethods may be null. The clone is shallow, so the MethodRecord
		// objects are shared.
		searchMethods = source.searchMethods == null ? null : source.searchMethods.clone();
	}
	
	public MethodRecord[] getSearchMethods() {
		return searchMethods;
	}

	public void setMethod(MethodRecord searchMethods) {
		this.searchMethods = new MethodRecord[]{searchMethods};
	}
	
	/**
	 * Stores the caller's array itself, so later changes to that array affect matching.
	 */
	public void setMethods(MethodRecord[] searchMethods) {
		this.searchMethods = searchMethods;
	}
	
	/**
	 * Only the last frame matters: the stacks a, b, c and x, c both match a request for c. records
	 * must be non-empty.
	 */
	public boolean isRequestFor(MethodRecord[] records) {
		if (searchMethods == null || searchMethods.length == 0) {
			return false;
		}
		
		for(MethodRecord request : searchMethods) {
			if(sameMethod(request, records[records.length - 1])) {
				return true;
			}
		}
		
		return false;
		
		
	}

	/**
	 * Compares name and signature strings rather than using MethodRecord equality, so two distinct
	 * record objects describing the same method still match.
	 */
	private boolean sameMethod(MethodRecord m1, MethodRecord m2) {
		return m1.getClassName().equals(m2.getClassName()) 
			&& m1.getMethodName().equals(m2.getMethodName()) 
			&& m1.getSignature().equals(m2.getSignature());
	}
	
	
	@Override
	public AnalyzerType getType() {	
		return AnalyzerType.methodHotspotDetails;
	}

	@Override
	public MethodHotspotsDetailAnalyzerParameters copy() throws ObjectCopyException {
		return new MethodHotspotsDetailAnalyzerParameters(this);
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters analyzerParameters) {
		
		if (!(analyzerParameters instanceof MethodHotspotsDetailAnalyzerParameters)) {
			return false;
		}
		
		MethodHotspotsDetailAnalyzerParameters other = (MethodHotspotsDetailAnalyzerParameters)analyzerParameters;
		
		// Unlike isRequestFor, this uses MethodRecord.equals element by element, and order
		// matters.
		if (!Arrays.equals(searchMethods, other.searchMethods)) {
			return false;
		}

		return true;
	}

	/**
	 * searchMethods is neither written to nor read from the memento.
	 */
	@Override
	protected void restoreConfiguration(MementoInterface restoreMemento,
			StatefulObjectCacheInterface objectCache) {

		// nothing to do here

	}

	@Override
	protected void saveConfiguration(MementoInterface storeMemento,
			MementoCacheInterface objectCache) {

		// nothing to do here

	}

	public String getUserOptionLabel(String optionName, String optionValue) {
		throw new UnsupportedOperationException();
	}
	
	

}
