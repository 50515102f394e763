package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Implements the {@link AnalyzerParameters} for user specific configuration
 * of the memory allocation analyzer.
 */
public class MemoryAllocationAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

  /** The default serial version UID.*/
	private static final long serialVersionUID = 1L;

  /**
   * Creates new memory allocation analyzer parameters.
   */
	public MemoryAllocationAnalyzerParameters() {
    // nothing to do
  }

  /**
   * Creates new memory allocation analyzer parameters based on the given analyzer parameters.
   *
   * @param memoryAllocationAnalyzerParameters Analyzer parameters to copy from.
   */
  protected MemoryAllocationAnalyzerParameters(MemoryAllocationAnalyzerParameters memoryAllocationAnalyzerParameters) {
    // Copies through the superclass, which holds all of the state.
    super(memoryAllocationAnalyzerParameters);
  }

  @Override
	public AnalyzerType getType() {
		return AnalyzerType.heap;
	}

	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters other) {
    // This class adds no fields, so any other MemoryAllocationAnalyzerParameters is equal at this
    // level.
    if (!(other instanceof MemoryAllocationAnalyzerParameters)) { return false; }

    return true;
	}

  @Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		// Goes through the copy constructor, so the state held by the superclass is copied as
		// well.
		return new MemoryAllocationAnalyzerParameters(this);
	}

  /**
   * This class has no fields of its own to restore.
   */
  @Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface copyCache) {
    // nothing to do
  }

  /**
   * This class has no fields of its own to save.
   */
  @Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache) {
    // nothing to do
  }

}
