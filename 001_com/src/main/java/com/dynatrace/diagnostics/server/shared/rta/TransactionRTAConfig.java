package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

/**
 * Transaction lookups: result measures by transaction name, keyed by measure reference. Also the
 * per-identifier limits used to split business transactions.
 */
public interface TransactionRTAConfig {

    /**
     * Returns all result measures that are reported by the given transaction name with action id == null.
     *
     * @param transactionName
     * @return
     */
    Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> getResultMeasuresFor(String transactionName);

    /**
     * Returns a map of custom identifier and maximal size of business transaction divided into them.
     * This map is used to update the runtime config once applied.
     *
     * @return
     */
    Map<String, Integer> getCustomBTSplittingLimits();

}
