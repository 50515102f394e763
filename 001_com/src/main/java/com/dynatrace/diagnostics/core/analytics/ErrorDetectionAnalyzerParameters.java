/*
 * Parameters for the error-detection analyzer. They carry a record limit read from an integer
 * debug property that defaults to 10000, and an optional list of detail request entries, each
 * pairing an error type with an error rule. The copy constructor copies the entry list into a new
 * list that shares the entries. hasInternalEqualState accepts any instance of this class, and the
 * memento save and restore hooks are empty.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

    private static final long serialVersionUID = 1L;

    /**
     * Null until addDetailsRequestEntry or setDetailsRequestEntries runs;
     * clearDetailsRequestEntries empties it but leaves it null if it was null.
     */
    private List<DetailsEntry> detailRequestEntries = null;

    private static final String RECORD_LIMIT_PROPERTY_NAME = "com.dynatrace.diagnostics.errordetection.recordlimit";
    /**
     * Looked up once when the class loads; 10000 is the default passed to the property lookup.
     */
    private static final IntegerDebugProperty recordLimitProperty = DebugFlagUtils.getIntegerProperty(RECORD_LIMIT_PROPERTY_NAME,
            10000);

    /**
     * Pairs an error type with an error-rule measure reference; neither value is checked for null.
     */
    public static class DetailsEntry {
        ErrorTransactionType errorTransactionType = null;
        MeasureReferenceInterface<?> errorRule = null;

        public DetailsEntry(ErrorTransactionType errorTransactionType, MeasureReferenceInterface<?> errorRule) {
            this.errorTransactionType = errorTransactionType;
            this.errorRule = errorRule;
        }

        public ErrorTransactionType getErrorTransactionType() {
            return errorTransactionType;
        }

        public MeasureReferenceInterface<?> getErrorRule() {
            return errorRule;
        }
    }

    public ErrorDetectionAnalyzerParameters() {
        // Passes the property's value at construction time as the record limit.
        super(recordLimitProperty.getValue());
    }

    public ErrorDetectionAnalyzerParameters(ErrorDetectionAnalyzerParameters other) {
        super(other);
        if (other.detailRequestEntries != null) {
            // The new list holds the same DetailsEntry objects, so the two parameter objects share
            // entries but not the list.
            detailRequestEntries = new ArrayList<DetailsEntry>(other.detailRequestEntries);
        }
    }

    public void clearDetailsRequestEntries() {
        if (detailRequestEntries != null) {
            detailRequestEntries.clear();
        }
    }

    public void setDetailsRequestEntries(List<DetailsEntry> entries) {
        // Stores the caller's list itself; later add and clear calls change that list.
        detailRequestEntries = entries;
    }

    public void addDetailsRequestEntry(ErrorTransactionType et, MeasureReferenceInterface<?> rule) {
        if (detailRequestEntries == null) {
            detailRequestEntries = new ArrayList<DetailsEntry>();
        }
        detailRequestEntries.add(new DetailsEntry(et, rule));
    }

    public List<DetailsEntry> getDetailRequestEntries() {
        return detailRequestEntries;
    }

    @Override
    public AnalyzerType getType() {
        return AnalyzerType.errorDetection;
    }

    @Override
    public boolean hasInternalEqualState(AnalyzerParameters other) {

        if (!(other instanceof ErrorDetectionAnalyzerParameters)) {
            return false;
        }

        // Detail request entries play no part here, so parameters differing only in entries count
        // as equal.
        return true; // no internal states
    }

    @Override
    public ErrorDetectionAnalyzerParameters copy() throws ObjectCopyException {
        return new ErrorDetectionAnalyzerParameters(this);
    }

    /**
     * Memento hooks are empty, so detail entries are not saved or restored through them.
     */
    @Override
    protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
    }

    @Override
    protected void saveConfiguration(MementoInterface memento, MementoCacheInterface objectCache) {

    }
}
