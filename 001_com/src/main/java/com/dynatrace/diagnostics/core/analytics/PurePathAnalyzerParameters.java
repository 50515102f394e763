package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * {@link AnalyzerParameters} instance matching the requirements of the
 * {@link PurePathAnalyzer}
 */
public class PurePathAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 2L;

	/**
	 * The flag is not written by saveConfiguration or read by restoreConfiguration; only the copy
	 * constructor carries it over.
	 */
	private boolean showProcessingPaths = false;

	/**
	 * default constructor
	 */
	public PurePathAnalyzerParameters() {
	}

	/**
	 * copy constructor
	 * @param other
	 */
	protected PurePathAnalyzerParameters(PurePathAnalyzerParameters other) {
		super(other);
		// The superclass copies its own state first; only this flag is added here.
		this.showProcessingPaths = other.showProcessingPaths;
	}

	/**
	 * disabled
	 */
	@Override
	public void saveConfiguration(MementoInterface configMemento,
			MementoCacheInterface cache) {
	}

	/**
	 * disabled
	 */
	@Override
	public void restoreConfiguration(MementoInterface configMemento,
			StatefulObjectCacheInterface cache) throws IllegalArgumentException {
	}

	/**
	 * @return {@link AnalyzerType#purePath}
	 */
	@Override
	public AnalyzerType getType() {
		return AnalyzerType.purePath;
	}

	/**
	 * Internal method: {@link PurePathAnalyzerParameters} instances check for
	 * the concrete class
	 */
	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters o) {
		// showProcessingPaths is compared, so instances differing in that flag are not equal here.
		if (!(o instanceof PurePathAnalyzerParameters)) {
			return false;
		}
		return showProcessingPaths == ((PurePathAnalyzerParameters) o).showProcessingPaths;
	}

	/**
	 * Creates a copy of this
	 */
	@Override
	public PurePathAnalyzerParameters copy() throws ObjectCopyException {
		return new PurePathAnalyzerParameters(this);
	}

	/**
	 * controls whether currently processing purepaths should be shown
	 * @param showProcessingPaths
	 */
	public void setShowProcessingPaths(boolean showProcessingPaths) {
		this.showProcessingPaths = showProcessingPaths;
	}
	
	/**
	 * see {@link #setShowProcessingPaths(boolean)}
	 * @return whether currently processing purepaths should be shown
	 */
	public boolean isShowProcessingPaths() {
		return showProcessingPaths;
	}

	
	
}
