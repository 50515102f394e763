package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Analyzer parameters for the logging analyzer.
 */
public class LoggingAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

  /**
   * Default serial version UID.
   */
	private static final long serialVersionUID = 1L;

  /**
   * Creates new analyzer parameters.
   */
  public LoggingAnalyzerParameters() {
    // nothing to do
  }

  /**
   * Creates new analyzer parameters based on the given analyzer parameters.
   *
   * @param loggingAnalyzerParameters Analyzer parameters to copy from.
   */
  protected LoggingAnalyzerParameters(LoggingAnalyzerParameters loggingAnalyzerParameters) {
    super(loggingAnalyzerParameters);
  }

  @Override
	public AnalyzerType getType() {
		return AnalyzerType.logging;
	}

	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters other) {
    // This class adds no fields, so any other LoggingAnalyzerParameters is equal at this level.
    if (!(other instanceof LoggingAnalyzerParameters)) { return false; }

    return true;
	}

  @Override
	public AbstractStatefulObject copy() throws ObjectCopyException {
		// Goes through the copy constructor, so the state held by the superclass is copied as
		// well.
		return new LoggingAnalyzerParameters(this);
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
