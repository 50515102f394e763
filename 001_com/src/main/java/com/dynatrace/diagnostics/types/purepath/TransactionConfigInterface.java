/*
 * Describes a business transaction's configuration: enablement, subscription type, error detection
 * and export options, and the list of measure configurations, each with a FunctionType role. It
 * also holds the filter, group and evaluate counts, the measure references, the splitting limits
 * chosen through Mode, baselining and service context.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.List;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;

/**
 * A business transaction: its filter, splitting (group) and result (evaluate) measures and how
 * its splittings are limited.
 */
public interface TransactionConfigInterface {

	/** How the splittings of a business transaction are limited. Stored by its ordinal. */
	enum Mode {
		/**
		 * Mode is stored by its ordinal, so inserting or reordering constants would change which
		 * mode a stored number resolves to; new constants must go after slashseparated.
		 */
		all, topx, restrict, freq, slashseparated;

		public static Mode fromOrdinal(int ordinal) {
			// Indexes values() directly with no range check: 1 gives topx and 4 gives
			// slashseparated, while a negative value or anything above 4 throws
			// ArrayIndexOutOfBoundsException instead of falling back to a default.
			return values()[ordinal];
		}
	}

	boolean isSplitResultMeasuresByAgent();

	boolean isSplitResultMeasuresByApplication();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	SubscriptionType getSubscriptionType();

	boolean isErrorDetectionSupport();

	String getDescription();

	boolean isAggregateGroups();

	boolean isExport();

	boolean isExportIncludeSessionReference();

	boolean isExportIncludePerformanceData();

	List<TransactionDataConfigInterface> getTransactionDataConfigs();

	List<TransactionDataConfigInterface> getTransactionDataConfigs(boolean reorder);

	List<TransactionDataConfigInterface> getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType requestedFunction);

	int getNrOfGroups();

	void setNrOfGroups(int nrOfGroups);

	int getNrOfEvals();

	void setNrOfEvals(int nrOfEvals);

	int getNrOfFilters();

	void setNrOfFilters(int nrOfFilters);

	List<MeasureReferenceInterface<?>> getMeasureReferences();

	void setMeasureReferences(List<MeasureReferenceInterface<?>> measureReferences);

	Mode getMode();

	int getMaxSplittings();

	float getMinPercentage();

	MeasureReferenceInterface<?> getFirstMeasureReference();

	/**
	 * @return the held measure reference equal to the given one, null if none
	 */
	MeasureReferenceInterface<?> lookupMeasureReference(MeasureReferenceInterface<?> measureRef);

	MeasureInterface<?> getFirstMeasure();

	BaseliningConfigurationInterface getBaseliningConfiguration();

	boolean isErrorDetection();

	boolean isUserdefined();

	boolean areMeasuresSplitByAgent();

	boolean areMeasuresSplitByApplication();

	boolean isSplitLimitExeeded();

	void setSplitLimitExeeded(boolean splitLimitExceeded);

	Integer getEffectiveManualMaxSplittings();

	Integer getManualMaxSplittings();

	ServiceContext getServiceContext();

	ErrorTransactionType getErrorTransactionType();

	/**
	 * The covariant return type means callers get a TransactionConfigInterface copy without a
	 * cast.
	 */
	TransactionConfigInterface clone();

	TransactionType getTransactionType();
}
