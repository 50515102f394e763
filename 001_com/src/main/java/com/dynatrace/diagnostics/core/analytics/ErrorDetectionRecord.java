/*
 * Holds error-detection results either for one measure (a rule) or, as a grouping record, for one
 * error type with no measure. It carries three counters: total errors, failing transactions and
 * failing UEM actions. The analyzer raises these through the inc methods. Equality and hashing
 * combine the base record with the measure reference and error type. matchesNode, getObjectKey and
 * toString each choose behaviour by whether a measure reference is present or the record is a
 * grouping record. createDifferential pairs a base and a compared record into a differentiable
 * record.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionRecord extends BaseRecord implements VisitListAware, AnalyzerResultRecordInterface {
    /**
     * Null for grouping records; getObjectKey relies on it being set when groupingRecord is false.
     */
    private MeasureReferenceInterface<?> measureReference;

    /**
     * errorCount sums individual errors, including exception counts from aggregate nodes, while
     * the other two count paths or actions.
     */
    private int errorCount = 0;
    private int errorFailingTransactionCount = 0;
    private int errorFailingUEMActionCount = 0;

    /**
     * Asserted non-null by the three-argument constructor and the setter; hashCode calls ordinal
     * on it, so it must be set before hashing.
     */
    private ErrorTransactionType errorTransactionType;

    // if true, instances of this class represent a group of records w/o a measure
    // such as "exception" or "logging"
    // if false, objects of this class represent a record based on a measure
    private boolean groupingRecord = false;

    /**
     * Leaves the reference and type null and groupingRecord false; callers are expected to use the
     * setters afterwards.
     */
    public ErrorDetectionRecord() {
    }

    public ErrorDetectionRecord(final MeasureReferenceInterface<?> measureReference, ErrorTransactionType errorTransactionType,
        boolean groupingRecord) {
        assert errorTransactionType != null;
        this.measureReference = measureReference;
        this.errorTransactionType = errorTransactionType;
        this.groupingRecord = groupingRecord;
    }

    public void setMeasureReference(MeasureReferenceInterface<?> measureReference) {
        this.measureReference = measureReference;
    }

    public MeasureReferenceInterface<?> getMeasureReference() {
        return measureReference;
    }

    public final void setErrorTransactionType(ErrorTransactionType errorTransactionType) {
        assert errorTransactionType != null;
        this.errorTransactionType = errorTransactionType;
    }

    public ErrorTransactionType getErrorTransactionType() {
        return errorTransactionType;
    }

    public boolean isGroupingRecord() {
        return groupingRecord;
    }

    public final void setGroupingRecord(boolean groupingRecord) {
        this.groupingRecord = groupingRecord;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public final void setErrorCount(final int errorCount) {
        this.errorCount = errorCount;
    }

    public void incErrorCount(final int errorCount) {
        this.errorCount += errorCount;
    }

    public int getErrorFailingTransactionCount() {
        return errorFailingTransactionCount;
    }

    public void incErrorFailingTransactionCount(int errorFailingTransactionCount) {
        this.errorFailingTransactionCount += errorFailingTransactionCount;
    }

    public void setErrorFailingTransactionCount(int errorFailingTransactionCount) {
        this.errorFailingTransactionCount = errorFailingTransactionCount;
    }

    public int getErrorFailingUEMActionCount() {
        return errorFailingUEMActionCount;
    }

    public void incErrorFailingUEMActionCount(int actionCount) {
        this.errorFailingUEMActionCount += actionCount;
    }

    public void setErrorFailingUEMActionCount(int errorFailingUEMActionCount) {
        this.errorFailingUEMActionCount = errorFailingUEMActionCount;
    }

    @Override
    public Record.RecordType getRecordType() {
        return Record.RecordType.ErrorDetectionRecord;
    }

    /**
     * Equal when both path identifier collections have the same size and this one contains all of
     * the other. For example, {a, b} and {b, a} match. Both collections must be non-null.
     */
    protected boolean pathIdentifierEquals(final ErrorDetectionRecord otherRecord) {
        if (otherRecord == null) {
            return false;
        }

        final Collection thisSet = this.getPathIdentifiers();
        final Collection otherSet = otherRecord.getPathIdentifiers();
        if (thisSet.size() != otherSet.size()) {
            return false;
        }

        // assure that records contain the same set of path keys
        if (!thisSet.containsAll(otherSet)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Record arg0) {
        return 0;
    }

    @Override
    public boolean matchesNode(NodeInfoInterface nodeInfo) {
        // A measure record matches a node carrying a reference with the same key id. A grouping
        // record matches when any of the node's measures has this record's error type. The node's
        // error references must be non-null.
        MeasureReferenceInterface mri = measureReference;
        Collection erefs = (Collection) nodeInfo.getErrorMeasureReferences();

        if (mri == null) {
            final ErrorTransactionType et = this.getErrorTransactionType();
            for (MeasureReferenceInterface jmri : (Collection<MeasureReferenceInterface>) erefs) {
                if (jmri != null && (jmri.getMeasure().getErrorType() == et)) {
                    return true;
                }
            }
            return false;
        }
        for (MeasureReferenceInterface jmri : (Collection<MeasureReferenceInterface>) erefs) {
            if (jmri != null && mri.getKeyId().equals(jmri.getKeyId())) {
                return true;
            }
        }
        return false;
    }

    public Object getObjectKey() {
        // Grouping records key on the type, such as "errGrp: logging"; measure records key on
        // "err: " plus the measure key id.
        if (groupingRecord) {
            return "errGrp: " + getErrorTransactionType();
        }
        return "err: " + getMeasureReference().getKeyId();
    }

    public static DifferentiableRecord<ErrorDetectionRecord> createDifferential(ErrorDetectionRecord base,
        ErrorDetectionRecord compared) {

        // Both null gives null. Exactly one non-null wraps that record alone. Both present wraps
        // the base and sets base and compared, and the tech type is always copied from the record
        // wrapped.
        if ((base == null) && (compared == null)) {
            return null;
        }
        if ((base == null) || (compared == null)) {

            DifferentiableErrorDetectionRecord differentialErrorRecord;

            if (base != null) {
                differentialErrorRecord = new DifferentiableErrorDetectionRecord(base);
                differentialErrorRecord.setTechType(base.getTechType());

                return differentialErrorRecord;

            } else if (compared != null) {
                differentialErrorRecord = new DifferentiableErrorDetectionRecord(compared);
                differentialErrorRecord.setTechType(compared.getTechType());

                return differentialErrorRecord;
            }
        }

        final DifferentiableErrorDetectionRecord differentialErrorRecord = new DifferentiableErrorDetectionRecord(base);
        differentialErrorRecord.setBaseAndCompareRecord(base, compared);
        differentialErrorRecord.setTechType(base.getTechType());

        return differentialErrorRecord;
    }

    /**
     * @return the number of extended path identifiers of this record, or 0 if there are none
     */
    public int getPathCount() {
        Collection extendedPathIdentifiers = getExtendedPathIdentifiers();
        if (extendedPathIdentifiers == null) {
            return 0;
        }
        return extendedPathIdentifiers.size();
    }

    @Override
    public String toString() {
        // Falls back to the type alone when there is no reference or its data object is null.
        if ((this.measureReference == null) || (measureReference.getDataObjectReadOnly() == null)) {
            return "ErrorDetectionRecord [ " + getErrorTransactionType() + " ]";
        }
        return "ErrorDetectionRecord [errorType = " +
            getErrorTransactionType() +
            ", rule=" +
            measureReference.getKeyId() +
            "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines the base hash with the reference's hash (0 if null) and the type ordinal,
        // matching the fields compared in equals.
        int result = super.hashCode();
        result = (prime * result) + ((measureReference == null) ? 0 : measureReference.hashCode());
        result = (prime * result) + getErrorTransactionType().ordinal();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        ErrorDetectionRecord other = (ErrorDetectionRecord) obj;
        if (measureReference == null) {
            if (other.measureReference != null) {
                return false;
            }
        } else if (!measureReference.equals(other.measureReference)) {
            return false;
        }
        if (getErrorTransactionType() == null) {
            if (other.getErrorTransactionType() != null) {
                return false;
            }
        } else if (getErrorTransactionType() != other.getErrorTransactionType()) {
            return false;
        }
        return true;
    }

    @Override
    public List<Long> getVisitIds() {
        // Returns the visit ids as a list through visitIdsAsList.
        return visitIdsAsList();
    }

}
