/*
 * Counts detected errors per error-detection measure and per error category across the root paths
 * handed to the analyzer. initialize seeds one record for each subscribed error-detection measure.
 * analyzeExecPathStart remembers the current root path, and analyzeExecPathNode then adds each
 * flagged node's error counts to the record for the measure and to the shared grouping record for
 * its error type. Each record also gets failing-transaction or failing-UEM-action counts and
 * drilldown data. analyzeExecPathEnd clears the per-path state, so nodes must be analyzed between
 * a start and an end call, since currentRootPath is dereferenced on every flagged node.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ErrorDetectionExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ErrorDetectionFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ErrorDetectionAnalyzer extends AbstractPurePathBasedAnalyzer {

    /**
     * Keyed by measure key id. Filled by initialize from the subscription and lazily by
     * getRecordForMeasure for measures met on nodes but not seeded there.
     */
    private HashMap<String, ErrorDetectionRecord> recordsByKeyId = new HashMap<String, ErrorDetectionRecord>();

    /**
     * Set only between analyzeExecPathStart and analyzeExecPathEnd; analyzeExecPathNode
     * dereferences it without a null check.
     */
    private RootExecPathInterface currentRootPath = null;

    /**
     * The six grouping records carry no measure reference, one per error type. Every measure of
     * that type also adds into its grouping record, so these hold totals across measures.
     */
    private final ErrorDetectionRecord exceptionRecord = new ErrorDetectionRecord(null, ErrorTransactionType.exceptions, true);

    private final ErrorDetectionRecord loggingRecord = new ErrorDetectionRecord(null, ErrorTransactionType.logging, true);

    private final ErrorDetectionRecord httpResponseCodeRecord = new ErrorDetectionRecord(null, ErrorTransactionType.http_response_code, true);

    private final ErrorDetectionRecord browserErrorRecord = new ErrorDetectionRecord(null, ErrorTransactionType.browser_error, true);

    private final ErrorDetectionRecord mobileErrorRecord = new ErrorDetectionRecord(null, ErrorTransactionType.mobile_error, true);

    private final ErrorDetectionRecord phpErrorRecord = new ErrorDetectionRecord(null, ErrorTransactionType.php_error, true);

    /**
     * Records whose failing-UEM-action count was already raised for the current root path. It is
     * cleared at start and end, so each end-user path raises each record's count at most once.
     */
    private HashSet<ErrorDetectionRecord> uemCountedRecords = new HashSet<ErrorDetectionRecord>();

    public ErrorDetectionAnalyzer(AnalyzerParameters analyzerParameters) {
        super(analyzerParameters);
    }

    @Override
    protected void initialize(SessionConfigProvider sessionProvider) throws IOException {
        // Clearing first keeps records of measures from an earlier initialize out of this run.
        recordsByKeyId.clear();
        // Only non-null data objects of type ErrorDetectionMeasure become records; a repeated key
        // id keeps the last reference put.
        for (Iterator iterator = sessionProvider.getApplicationConfig().getMeasureSubscription().iterator(); iterator.hasNext();) {
            MeasureReferenceInterface mri = (MeasureReferenceInterface) iterator.next();
            CoreMeasureInterface coreMeasure = mri.getDataObjectReadOnly();
            if (coreMeasure != null && coreMeasure.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
                ErrorDetectionRecord record =
                    new ErrorDetectionRecord(mri, coreMeasure.getErrorType(), false);
                recordsByKeyId.put(mri.getKeyId(), record);
            }
        }
    }

    @Override
    public boolean analyzeExecPathStart(RootExecPathInterface execPathInterface,
                                        SessionBasedPurePathDataProvider provider) throws IOException {
        this.currentRootPath = execPathInterface;
        uemCountedRecords.clear();
        return false;
    }

    @Override
    public void analyzeExecPathEnd(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider provider,
                                   SessionBasedPurePathDataUpdater updater) {
        this.currentRootPath = null;
        uemCountedRecords.clear();

    }

    @Override
    protected boolean analyzeSubPathStart(ExecPathInterface execPathInterface,
                                          ExecPathNodeInterface triggerNode,
                                          SessionBasedNodeDataProvider nodeProvider,
                                          boolean addToNames) {
        // Sub-path hooks do no work; all counting happens per node in analyzeExecPathNode.
        return false;
    }

    @Override
    protected void analyzeSubPathEnd(ExecPathInterface execPathInterface,
                                     ExecPathNodeInterface execPathNodeInterface,
                                     SessionBasedNodeDataProvider nodeProvider) {
    }

    @Override
    public void analyzeExecPathNode(ExecPathNodeInterface execPathNodeInterface, SessionBasedNodeDataProvider nodeProvider)
        throws IOException {

        // Nodes not flagged as erroneous, or without error measure references, add nothing to any
        // record.
        if (!execPathNodeInterface.isErrorDetected()) {
            return;
        }

        Collection erefs = (Collection) execPathNodeInterface.getErrorMeasureReferences();

        if (erefs == null || erefs.isEmpty()) {
            return;
        }

        // Each reference updates two records: its own measure record and the grouping record for
        // that measure's error type.
        for (MeasureReferenceInterface mri : (Collection<MeasureReferenceInterface>) erefs) {
            ErrorDetectionRecord recordForMeasure = getRecordForMeasure(mri);
            ErrorDetectionRecord recordForType = getRecordForType(recordForMeasure.getErrorTransactionType());
            // Error counts are added only when the node's root path is custom tagged or is the
            // current root path. The failing-count and drilldown steps below run in either case.
            if (execPathNodeInterface.getExecPath().getRootPath().isCustomTagged() ||
                 currentRootPath.equals(execPathNodeInterface.getExecPath().getRootPath())) {
                // A plain node counts as one error. An aggregate node instead sums exception
                // counts from up to three attachments. For example, a statement attachment with 3
                // exceptions and an exception attachment with count 2 add 5 to both records.
                if (!execPathNodeInterface.isAggregateNode()) {
                    recordForMeasure.incErrorCount(1);
                    recordForType.incErrorCount(1);
                } else {
                    // Loads the node attachments before the getFirstNodeAttachment lookups below
                    // read them.
                    nodeProvider.readNodeAttachments();
                    DBStatementAggregateNodeAttachment dbnat =
                        execPathNodeInterface
                            .getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
                    if (dbnat != null && dbnat.hasExceptions()) {
                        recordForMeasure.incErrorCount(dbnat.getExceptions());
                        recordForType.incErrorCount(dbnat.getExceptions());
                    }
                    DBConnectionAggregateNodeAttachment connectionAttachment = execPathNodeInterface
                        .getFirstNodeAttachment(DBConnectionAggregateNodeAttachment.TYPE);
                    if (connectionAttachment != null && connectionAttachment.hasExceptions()) {
                        recordForMeasure.incErrorCount(connectionAttachment.getExceptions());
                        recordForType.incErrorCount(connectionAttachment.getExceptions());
                    }
                    ExceptionNodeAttachmentInterface eai = execPathNodeInterface
                        .getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
                    if (eai != null) {
                        recordForMeasure.incErrorCount(eai.getCount());
                        recordForType.incErrorCount(eai.getCount());
                    }
                }
            }
            // Identifies the current root path when deciding whether a record already lists it.
            ExtendedPathIdentifier extendedPathIdentifier = currentRootPath.getExtendedPathIdentifierWithApiStrings();

            // End-user paths raise the UEM action count once per record per root path. Other paths
            // raise the failing transaction count only when the record's path identifiers don't
            // yet hold this path.
            if (currentRootPath.isEndUserPath()) {
                if (!uemCountedRecords.contains(recordForType)) {
                    uemCountedRecords.add(recordForType);
                    recordForType.incErrorFailingUEMActionCount(1);
                }
                if (!uemCountedRecords.contains(recordForMeasure)) {
                    uemCountedRecords.add(recordForMeasure);
                    recordForMeasure.incErrorFailingUEMActionCount(1);
                }
            } else {
                if (recordForMeasure.getExtendedPathIdentifiers() == null || !recordForMeasure.getExtendedPathIdentifiers()
                    .contains(extendedPathIdentifier)) {
                    recordForMeasure.incErrorFailingTransactionCount(1);
                }
                if (recordForType.getExtendedPathIdentifiers() == null || !recordForType.getExtendedPathIdentifiers()
                    .contains(extendedPathIdentifier)) {
                    recordForType.incErrorFailingTransactionCount(1);
                }
            }
            // This runs after the failing-count check, so that check sees the identifiers as they
            // were before this node. Drilldown data is added only when the record does not yet
            // list the path.
            if (recordForMeasure.getExtendedPathIdentifiers() == null ||
                !recordForMeasure.getExtendedPathIdentifiers().contains(extendedPathIdentifier)) {
                addDrilldownDataToRecord(recordForMeasure, currentRootPath);
            }
            if (recordForType.getExtendedPathIdentifiers() == null ||
                !recordForType.getExtendedPathIdentifiers().contains(extendedPathIdentifier)) {
                addDrilldownDataToRecord(recordForType, currentRootPath);
            }
        }
    }

    @Override
    public SessionReadingOptions getDeserializationOptions() {
        // Starts from the inherited options and turns off reading of arguments, SQL and method
        // data. The counting above uses only error flags, measure references and node attachments.
        SessionReadingOptions opts = super.getDeserializationOptions();
        opts.readArguments = false;
        opts.readSql = false;
        opts.readMethod = false;
        return opts;
    }

    /**
     * Maps each of the six error types to its grouping record; any other type yields null.
     */
    private ErrorDetectionRecord getRecordForType(ErrorTransactionType errorTransactionType) {
        switch (errorTransactionType) {
        case logging:
            return loggingRecord;
        case http_response_code:
            return httpResponseCodeRecord;
        case exceptions:
            return exceptionRecord;
        case browser_error:
            return browserErrorRecord;
        case mobile_error:
            return mobileErrorRecord;
        case php_error:
            return phpErrorRecord;
        default:
            return null;
        }
    }

    /**
     * Creates and caches a record on first sight of a key id. Later nodes with the same measure
     * then add to the same record.
     */
    private ErrorDetectionRecord getRecordForMeasure(MeasureReferenceInterface<?> mri) {
        String keyId = mri.getKeyId();
        ErrorDetectionRecord record = recordsByKeyId.get(keyId);
        if (record == null) {
            CoreMeasureInterface coreMeasure = (CoreMeasureInterface) mri.getDataObjectReadOnly();
            record = new ErrorDetectionRecord(mri, coreMeasure.getErrorType(), false);
            recordsByKeyId.put(keyId, record);
        }
        return record;
    }

    @Override
    public int getCurrentNumberOfResultRecords() {
        // Counts measure records only; the six grouping records are not included.
        if (this.recordsByKeyId == null) {
            return 0;
        }
        return this.recordsByKeyId.size();
    }

    @Override
    public Collection<ErrorDetectionRecord> getRecords() {
        // With no measure records an empty list is returned, and the grouping records are not
        // reported.
        if (recordsByKeyId == null || recordsByKeyId.isEmpty()) {
            return Collections.<ErrorDetectionRecord>emptyList();
        }
        // Measure records come first in map iteration order, then the six grouping records in a
        // fixed order.
        List<ErrorDetectionRecord> ret = new ArrayList<ErrorDetectionRecord>(recordsByKeyId.size() + 4);
        ret.addAll(recordsByKeyId.values());
        ret.add(exceptionRecord);
        ret.add(loggingRecord);
        ret.add(httpResponseCodeRecord);
        ret.add(browserErrorRecord);
        ret.add(mobileErrorRecord);
        ret.add(phpErrorRecord);
        return ret;
    }

    @Override
    public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
        // Supplies three criteria: error detection, end-user path meta info, and error-detection
        // node meta info.
        return AbstractFilterCriterion.list(new AbstractFilterCriterion[] {
            new ErrorDetectionFilterCriterion(),
            new EndUserPathMetaInfoFilterCriterion(true, true),
            new ErrorDetectionExecPathNodeMetaInfoFilterCriterion(false)
        });
    }

}
