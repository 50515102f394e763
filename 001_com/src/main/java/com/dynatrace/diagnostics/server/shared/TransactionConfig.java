/*
 * Holds the configuration of a business transaction: description, export and error-detection
 * flags, the measure references it evaluates, a flat list of transaction data configs acting as
 * filters, groups or evaluations, splitting settings and a baselining configuration. restoreState
 * and saveState map these fields to and from a memento, keeping the data configs under separate
 * filter, group and evaluate children and rebuilding the per-function counters from them. The
 * threshold getters and setters go through the first measure reference when it resolves to a
 * measure, and otherwise use transient fallback fields. The service context is derived lazily from
 * the first evaluate config that has one, or else is SERVER. Copies go through clone, which builds
 * new lists for the data configs and measure references.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface.FunctionType;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the two serialization factories that handle this class; the same two names recur in each
 * ExcludeFromSerializer below to keep runtime-only fields out of both.
 */
@SerializedBy(
        {
                "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
                "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
        }
)
public class TransactionConfig implements DataObjectInterface, StatefulObjectInterface, TransactionConfigInterface {

    // Attribute keys under which saveState writes and restoreState reads the scalar fields; if a
    // key string changes, stored mementos no longer supply that field and restoreState uses its
    // default instead.
    private static final String DESCRIPTION_KEY = "description";
    private static final String AGGREGATE_GROUPS_KEY = "aggregategroups";
    private static final String TRANSACTION_TYPE_KEY = "transactiontype";
    private static final String ERROR_TRANSACTION_TYPE_KEY = "errortransactiontype";
    private static final String ENABLED_KEY = "enabled";
    private static final String SUBSCRIPTION_TYPE_KEY = "subscriptiontype";
    private static final String ERROR_DETECTION_SUPPORT_KEY = "errordetectionsupport";
    private static final String SERVICE_CONTEXT_KEY = "servicecontext";
    private static final String MODE_KEY = "mode";
    private static final String MAX_SPLITTINGS_KEY = "maxsplittings";
    private static final String MIN_PERCENTAGE_KEY = "minpercentage";
    private static final String EXPORT_KEY = "export";
    private static final String EXPORT_INCLUDE_SESSION_REF_KEY = "exportincludesessionref";
    private static final String EXPORT_INCLUDE_PERF_DATA_KEY = "exportincludeperfdata";
    // Holds manualMaxSplittings; saveState writes it only when it is non-null, and restoreState
    // reads a missing key as -1 and maps that back to null.
    private static final String UNRESTRICTED_MAX_SPLITTINGS_KEY= "unrestrictedmaxsplittings";


    // Starts empty rather than null, and restoreState keeps the current value when the memento has
    // no description.
    private String description = "";

    //list of transaction data configs. Types are filter, group, evaluate
    private List<TransactionDataConfigInterface> transactionDataConfigs = new ArrayList<TransactionDataConfigInterface>();

    // Fallback thresholds, used only when no first measure resolves; NaN means unset. Being
    // transient and excluded from both serializers, they come back as NaN after a save and
    // restore.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private transient double fallbackUpperSevereThreshold = Double.NaN;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private transient double fallbackUpperWarningThreshold = Double.NaN;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
                            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private transient double fallbackLowerSevereThreshold = Double.NaN;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private transient double fallbackLowerWarningThreshold = Double.NaN;

    // Counts of group, evaluate and filter configs. restoreState sets them from the restored
    // children and saveState recounts them from the list, but addOrReplaceTransactionDataConfig
    // and setTransactionDataConfigs leave them as they are, so between those calls they can differ
    // from the list. Volatile, so a write on one thread is seen by readers on others.
    private transient volatile int nrOfGroups = 0;
    private transient volatile int nrOfEvals = 0;
    private transient volatile int nrOfFilters = 0;

    // Index 0 is the reference that getFirstMeasure and the threshold methods work through.
    private List<MeasureReferenceInterface<?>> measureReferences = new ArrayList<MeasureReferenceInterface<?>>();

    private boolean aggregateGroups = false;
    private boolean export = false;
    private boolean exportIncludeSessionReference = false;
    private boolean exportIncludePerformanceData = false;
    // Defaults to performance; setErrorTransactionType switches it to error_detection, and
    // isErrorDetection reads it.
    private TransactionType transactionType = TransactionType.performance;
    private ErrorTransactionType errorTransactionType = ErrorTransactionType.unknown;
    private boolean enabled = true;
    // Runtime flag kept out of both serializers and out of any memento; volatile so a write on one
    // thread is seen by readers on others.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private volatile boolean splitLimitExceeded = false;

    private SubscriptionType subscriptionType = SubscriptionType.userdefined;
    private boolean errorDetectionSupport = true;

    // Null until it is set, restored or first read; getServiceContext then fills it from
    // deriveServiceContext.
    private ServiceContext serviceContext;

    // Kept out of serialization; when true, getTransactionDataConfigsWithDummyEntries appends an
    // extra config for the agent measure, and the application flag below does the same for the
    // application measure.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private boolean splitResultMeasuresByAgent = false;

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
            "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private boolean splitResultMeasuresByApplication = false;

    public void setSplitResultMeasuresByAgent(boolean splitResultMeasuresByAgent) {
        this.splitResultMeasuresByAgent = splitResultMeasuresByAgent;
    }

    @Override
    public boolean isSplitResultMeasuresByAgent() {
        return splitResultMeasuresByAgent;
    }

    public void setSplitResultMeasuresByApplication(boolean splitResultMeasuresByApplication) {
        this.splitResultMeasuresByApplication = splitResultMeasuresByApplication;
    }

    @Override
    public boolean isSplitResultMeasuresByApplication() {
        return splitResultMeasuresByApplication;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType type) {
        this.subscriptionType = type;
    }

    @Override
    public boolean isErrorDetectionSupport() {
        return errorDetectionSupport;
    }

    public void setErrorDetectionSupport(boolean errorDetectionSupport) {
        this.errorDetectionSupport = errorDetectionSupport;
    }

    // A plain setter without the coupling in setErrorTransactionType, so setting both type fields
    // through this pair keeps them exactly as given.
    public void setTransactionTypeSerializer(TransactionType type) {
        this.transactionType = type;
    }

    public void setErrorTransactionTypeSerializer(ErrorTransactionType type) {
        this.errorTransactionType = type;
    }

    @Override
    public TransactionType getTransactionType() {
        return transactionType;
    }

    @Override
    public ErrorTransactionType getErrorTransactionType() {
        return errorTransactionType;
    }

    // Ignores unknown, so it can never reset an error type. Any other value also forces
    // transactionType to error_detection; for example, passing a non-unknown type on a performance
    // transaction makes isErrorDetection return true.
    public void setErrorTransactionType(ErrorTransactionType type) {
        if (type != ErrorTransactionType.unknown) {
            this.errorTransactionType = type;
            this.transactionType = TransactionType.error_detection;
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isAggregateGroups() {
        return aggregateGroups;
    }

    public void setAggregateGroups(boolean aggregateGroups) {
        this.aggregateGroups = aggregateGroups;
    }

    @Override
    public boolean isExport() {
        return export;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    @Override
    public boolean isExportIncludeSessionReference() {
        return exportIncludeSessionReference;
    }

    // Sets exportIncludeSessionReference, the flag read by isExportIncludeSessionReference and
    // stored under the session reference key.
    public void setExportIncludePathId(boolean exportIncludeSessionReference) {
        this.exportIncludeSessionReference = exportIncludeSessionReference;
    }

    @Override
    public boolean isExportIncludePerformanceData() {
        return exportIncludePerformanceData;
    }

    public void setExportIncludePerformanceData(boolean exportIncludePerformanceData) {
        this.exportIncludePerformanceData = exportIncludePerformanceData;
    }

    @Override
    public List<TransactionDataConfigInterface> getTransactionDataConfigs() {
        // Returns the live list in its stored order; a caller that changes the list changes this
        // config.
        return getTransactionDataConfigs(false);
    }

    @Override
    public List<TransactionDataConfigInterface> getTransactionDataConfigs(boolean reorder) {
        // With reorder true, the field is first replaced by a new list ordered evaluate, filter,
        // group, so lists obtained earlier no longer track this config. The field itself is
        // returned, not a copy.
        if (reorder) {
            reorderTransactionDataConfigs();
        }

            return transactionDataConfigs;

    }

    // Stores the caller's list as is, so later changes to that list show here; the counters are
    // not recomputed.
    public void setTransactionDataConfigs(List<TransactionDataConfigInterface> transactionDataConfigs) {
        this.transactionDataConfigs = transactionDataConfigs;
    }

    // Reads from the first measure when the first reference resolves to one; otherwise returns the
    // fallback, which is NaN unless a setter has run. The three getters below follow the same
    // pattern.
    public double getLowerSevereThreshold() {
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            return getFirstMeasure().getThresholdLowerSevere();
        return fallbackLowerSevereThreshold;
    }

    public double getLowerWarningThreshold() {
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            return getFirstMeasure().getThresholdLowerWarning();
        return fallbackLowerWarningThreshold;
    }

    public double getUpperSevereThreshold() {
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            return getFirstMeasure().getThresholdUpperSevere();
        return fallbackUpperSevereThreshold;
    }

    public double getUpperWarningThreshold() {
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            return getFirstMeasure().getThresholdUpperWarning();
        return fallbackUpperWarningThreshold;
    }

    // Always stores the value as the fallback and, when the first measure resolves, also writes it
    // to that measure. For example, setting 500 with no references makes the getter return 500,
    // but once a reference with a measure is added, the getter returns that measure's own
    // threshold instead.
    public void setLowerSevereThreshold(double lowerSevereThreshold) {
        fallbackLowerSevereThreshold = lowerSevereThreshold;
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            getFirstMeasure().setThresholdLowerSevere(lowerSevereThreshold);
    }

    public void setLowerWarningThreshold(double lowerWarningThreshold) {
        fallbackLowerWarningThreshold = lowerWarningThreshold;
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            getFirstMeasure().setThresholdLowerWarning(lowerWarningThreshold);
    }

    public void setUpperSevereThreshold(double upperSevereThreshold) {
        fallbackUpperSevereThreshold = upperSevereThreshold;
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            getFirstMeasure().setThresholdUpperSevere(upperSevereThreshold);
    }

    public void setUpperWarningThreshold(double upperWarningThreshold) {
        fallbackUpperWarningThreshold = upperWarningThreshold;
        if(getFirstMeasureReference() != null && getFirstMeasure() != null)
            getFirstMeasure().setThresholdUpperWarning(upperWarningThreshold);
    }

    // These counters reflect the last restoreState, saveState or explicit set, not a live count of
    // the list.
    @Override
    public int getNrOfGroups() {
        return nrOfGroups;
    }

    @Override
    public void setNrOfGroups(int nrOfGroups) {
        this.nrOfGroups = nrOfGroups;
    }

    @Override
    public int getNrOfEvals() {
        return nrOfEvals;
    }

    @Override
    public void setNrOfEvals(int nrOfEvals) {
        this.nrOfEvals = nrOfEvals;
    }

    @Override
    public int getNrOfFilters() {
        return nrOfFilters;
    }

    @Override
    public void setNrOfFilters(int nrOfFilters) {
        this.nrOfFilters = nrOfFilters;
    }

    @Override
    public List<MeasureReferenceInterface<?>> getMeasureReferences() {
        return this.measureReferences;
    }

    @Override
    public void setMeasureReferences(List<MeasureReferenceInterface<?>> measureReferences) {
        this.measureReferences = measureReferences;
    }

    @Override
    public ServiceContext getServiceContext() {
        // Derives and caches on the first call, so later changes to the data configs do not change
        // the result until setServiceContext(null) clears the cached value.
        if (serviceContext == null) {
            serviceContext = deriveServiceContext();
        }
        return serviceContext;
    }

    public void setServiceContext(ServiceContext context) {
        this.serviceContext = context;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public int getMaxSplittings() {
        return maxSplittings;
    }

    public void setMaxSplittings(int maxSplittings) {
        this.maxSplittings = maxSplittings;
    }

    @Override
    public float getMinPercentage() {
        return minPercentage;
    }

    public void setMinPercentage(float minPercentage) {
        this.minPercentage = minPercentage;
    }
    /**
     * this function adds or replaces transaction data config in the list of configs
     *
     * @param newTDC the object to be added or replaced
     * @return the replaced object or new object if no replacement was made
     */
    public TransactionDataConfigInterface addOrReplaceTransactionDataConfig(final TransactionDataConfigInterface newTDC) {

        // Returns null without changing anything when the list or the argument is null.
        if (transactionDataConfigs == null || newTDC == null) {
            return null;
        }

        boolean configFound = false;
        TransactionDataConfigInterface retTDC = null;
        int i = -1;

        // Looks for the first non-null entry equal to newTDC by its equals; i stops at that
        // entry's index, so a match at the third entry leaves i at 2.
        for (TransactionDataConfigInterface tdc : transactionDataConfigs) {
            ++i;
            if ((tdc != null && tdc.equals(newTDC))) {
                configFound = true;
                break;
            }
        }

        // With no match, newTDC is appended and returned itself; with a match, it replaces the old
        // entry in place, keeping its position, and the old entry from List.set is returned. The
        // counters are not updated in either case.
        if (!configFound) {
            transactionDataConfigs.add(newTDC);
            retTDC = newTDC;
        } else {
            retTDC = transactionDataConfigs.set(i, newTDC);
        }

        return retTDC;
    }

    /**
     * gets transaction data config object of a given type. this has to be used as the TransactionDataConfigs list is flat, so it has to be filtered.
     *
     * @param requestedFunction the function type to filter by
     * @return a new list with the configs of the requested function
     */
    @Override
    public List<TransactionDataConfigInterface> getTransactionDataConfigs(
            TransactionDataConfigInterface.FunctionType requestedFunction) {
        // Builds a new list on each call, so adding to the result, as
        // getTransactionDataConfigsWithDummyEntries does, leaves this config untouched.
        List<TransactionDataConfigInterface> tdcs = new ArrayList<TransactionDataConfigInterface>();

        List<TransactionDataConfigInterface> all = this.getTransactionDataConfigs();
        for (TransactionDataConfigInterface tdc : all) {
            // Compares enum constants by identity; matching entries keep their relative order from
            // the stored list.
            if (tdc.getFunction() != requestedFunction) {
                continue;
            }
            tdcs.add(tdc);
        }

        return tdcs;
    }

    // Returns the TDCs of the given function plus dummy TDCs for agent and application splitting, if enabled
    public List<TransactionDataConfigInterface> getTransactionDataConfigsWithDummyEntries(TransactionDataConfigInterface.FunctionType requestedFunction, MeasureReferenceInterface<?> agentMeasureRef, MeasureReferenceInterface<?> applicationMeasureRef) {
        // The dummy configs are new objects that carry only the given measure reference, and they
        // are appended after the real ones, agent first, then application. With both flags set and
        // two matching configs, the result has four entries.
        List<TransactionDataConfigInterface> tdcs = getTransactionDataConfigs(requestedFunction);

        if (isSplitResultMeasuresByAgent()) {
            final TransactionDataConfig tdc = new TransactionDataConfig();
            tdc.setMeasureReference(agentMeasureRef);
            tdcs.add(tdc);
        }
        if (isSplitResultMeasuresByApplication()) {
            final TransactionDataConfig tdc = new TransactionDataConfig();
            tdc.setMeasureReference(applicationMeasureRef);
            tdcs.add(tdc);
        }


        return tdcs;
    }

    @Override
    public MeasureReferenceInterface<?> getFirstMeasureReference() {
        // Null when the list is null or empty; otherwise the first element, which may itself be
        // null.
        if (this.measureReferences != null && !this.measureReferences.isEmpty()) {
            return this.measureReferences.iterator().next();
        } else {
            return null;
        }
    }

    @Override
    public MeasureInterface<?> getFirstMeasure() {
        // Calls getFirstMeasureReference and getDataObjectReadOnly up to three times; the cast
        // assumes that the read-only data object of a measure reference is a measure.
        if (this.getFirstMeasureReference() != null
                && this.getFirstMeasureReference().getDataObjectReadOnly() != null) {
            return (MeasureInterface<?>) this.getFirstMeasureReference().getDataObjectReadOnly();
        } else {
            return null;
        }
    }

    @Override
    public MeasureReferenceInterface<?> lookupMeasureReference(MeasureReferenceInterface<?> measureRef) {
        // Returns the stored element equal to the argument, not the argument itself, so callers
        // get the instance this config holds; null entries are skipped and never match.
        if (measureRef == null || this.measureReferences.isEmpty()) {
            return null;
        }

        for (MeasureReferenceInterface<?> ref : this.measureReferences) {
            if (ref != null && ref.equals(measureRef)) {
                return ref;
            }
        }

        return null;
    }

    // Null is ignored, so this cannot clear the first slot. On an empty list it appends; otherwise
    // it replaces index 0 and leaves later references alone.
    public void setFirstMeasureReference(MeasureReferenceInterface<?> measureRef) {
        if (measureRef == null) {
            return;
        }

        if (this.measureReferences.isEmpty()) {
            this.measureReferences.add(measureRef);
        } else {
            this.measureReferences.set(0, measureRef);
        }
    }

    public void setBaseliningConfiguration(BaseliningConfigurationInterface baseliningConfiguration) {
        // Null maps to the DEFAULT instance, so after this setter the field is not null; this
        // matches the initial value and what restoreState sets when the child is missing.
        this.baseliningConfiguration = baseliningConfiguration == null ? BaseliningConfiguration.DEFAULT
                : baseliningConfiguration;
    }

    @Override
    public BaseliningConfigurationInterface getBaseliningConfiguration() {
        return baseliningConfiguration;
    }

    public String getMementoTypeId() {
        return "transaction";
    }

    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache)
            throws IllegalArgumentException {
        // Some defaults below are the current field values and others are fixed constants.
        // Restoring into a used instance therefore keeps old values for missing keys only in the
        // first case, for example description but not enabled.
        this.enabled = memento.getBoolean(ENABLED_KEY, true);
        this.description = memento.getString(DESCRIPTION_KEY, this.description);
        this.aggregateGroups = memento.getBoolean(AGGREGATE_GROUPS_KEY, this.aggregateGroups);
        this.transactionType = memento
                .getEnum(TRANSACTION_TYPE_KEY, TransactionType.performance);
        this.errorTransactionType = memento.getEnum(ERROR_TRANSACTION_TYPE_KEY, ErrorTransactionType.unknown);
        this.subscriptionType = memento.getEnum(SUBSCRIPTION_TYPE_KEY, subscriptionType);
        this.errorDetectionSupport = memento.getBoolean(ERROR_DETECTION_SUPPORT_KEY, true);
        this.export = memento.getBoolean(EXPORT_KEY, false);
        this.exportIncludeSessionReference = memento.getBoolean(EXPORT_INCLUDE_SESSION_REF_KEY, this.exportIncludeSessionReference);
        this.exportIncludePerformanceData = memento.getBoolean(EXPORT_INCLUDE_PERF_DATA_KEY, this.exportIncludePerformanceData);

        // -1 stands for a missing key and becomes null; a stored -1 also restores as null.
        final int maxSplittings = memento.getInteger(UNRESTRICTED_MAX_SPLITTINGS_KEY,-1);
        if ( maxSplittings == -1) {
            this.setManualMaxSplittings(null);
        } else {
            this.setManualMaxSplittings(Integer.valueOf(maxSplittings));
        }

        // When the state cache holds a subscription attribute, each restored measure reference is
        // also registered with it.
        final ProcessibleMeasureSubscription subscription = stateCache.getAttribute(
                ProcessibleMeasureSubscription.class);
        // Restored references are appended to the existing list rather than replacing it, so
        // restoring twice into the same instance adds them twice.
        final MementoInterface list = memento.getChild("value");
        if (list != null) {
            final MementoInterface[] ops = list.getChildren("measure");
            if (ops != null && ops.length > 0) {
                for (MementoInterface op : ops) {
                    if (op == null) {
                        continue;
                    }

                    // Each measure child is restored using a fresh transaction-measure object from
                    // MeasureSubscription.createMeasureStatic as the target; a null result is
                    // skipped.
                    final MeasureReference ref = (MeasureReference) stateCache.restoreObjectState(
                            op, MeasureSubscription.createMeasureStatic(MeasureType.TransactionMeasure));
                    if (ref != null) {
                        // Transaction measures should NEVER be splitted!
                        ref.removeSplittingProperties();
                        // Added only after its splitting properties are removed, so the stored
                        // list and the subscription both see the unsplit reference.
                        this.measureReferences.add(ref);

                        if (subscription != null) {
                            subscription.addOrReplace(ref);
                        }
                    }
                }
            }
        }

        // Filter, group and evaluate children are read in that order into one flat list, and each
        // entry is tagged with its function. Entries whose measure does not resolve are dropped
        // and not counted; for example, three group children with one unresolved measure give
        // nrOfGroups 2.
        final List<TransactionDataConfigInterface> transactionDataConfigs = new ArrayList<TransactionDataConfigInterface>();
        int filterNum = 0;
        final MementoInterface filterList = memento.getChild("filter");
        if (filterList != null) {
            final MementoInterface[] objects = filterList.getChildren("measureref");
            if (objects != null && objects.length > 0) {
                for (MementoInterface object : objects) {
                    final TransactionDataConfig tdc = stateCache.restoreObjectState(object,
                            new TransactionDataConfig());
                    // The function comes from the child the entry sits under, because it is set
                    // after restoreObjectState and so overrides anything the entry restored for
                    // itself.
                    tdc.setFunction(FunctionType.filter);
                    if (tdc.getMeasure() != null) {
                        transactionDataConfigs.add(tdc);
                        filterNum++;
                    }
                }

            }
        }
        this.nrOfFilters = filterNum;

        int groupNum = 0;
        final MementoInterface groupList = memento.getChild("group");
        if (groupList != null) {
            final MementoInterface[] objects = groupList.getChildren("measureref");
            if (objects != null && objects.length > 0) {
                for (MementoInterface object : objects) {
                    final TransactionDataConfig tdc = stateCache.restoreObjectState(object,
                            new TransactionDataConfig());
                    tdc.setFunction(FunctionType.group);
                    if (tdc.getMeasure() != null) {
                        transactionDataConfigs.add(tdc);
                        groupNum++;
                    }
                }

            }
        }
        this.nrOfGroups = groupNum;

        int evalNum = 0;
        final MementoInterface evalList = memento.getChild("evaluate");
        if (evalList != null) {
            final MementoInterface[] objects = evalList.getChildren("measureref");
            if (objects != null && objects.length > 0) {
                for (MementoInterface object : objects) {
                    final TransactionDataConfig tdc = stateCache.restoreObjectState(object,
                            new TransactionDataConfig());
                    tdc.setFunction(FunctionType.evaluate);
                    if (tdc.getMeasure() != null) {
                        transactionDataConfigs.add(tdc);
                        evalNum++;
                    }
                }

            }
        }
        this.nrOfEvals = evalNum;

        // An empty result leaves the existing list in place, so a memento without usable configs
        // does not clear configs already held.
        if (!transactionDataConfigs.isEmpty()) {
            this.setTransactionDataConfigs(transactionDataConfigs);
        }

        // For older mementos this overrides the aggregategroups value read above; for example, one
        // with two restored groups restores aggregateGroups as true.
        if (memento.getVersion().isVersionLess(Version.version_3_5_0_release)) {
            // this is the old version, so let's set the aggregate groups according to what was the logic so far.
            this.aggregateGroups = groupNum > 0;
        }

        // Runs after the configs are restored, because deriveServiceContext reads them when the
        // key is absent.
        if (memento.getAttributes().containsKey(SERVICE_CONTEXT_KEY)) {
            serviceContext = memento.getEnum(SERVICE_CONTEXT_KEY, ServiceContext.SERVER);
        } else {
            serviceContext = deriveServiceContext();
        }

        final MementoInterface baseliningConfig = memento.getChild("baseliningconfiguration");

        if (baseliningConfig == null) {
            // legacy config or baseline config was set to default (it is unset then)
            baseliningConfiguration = BaseliningConfiguration.DEFAULT;
        } else {
            // Restored into a fresh object, so saved non-default settings replace the DEFAULT
            // instance.
            baseliningConfiguration = stateCache.restoreObjectState(baseliningConfig, new BaseliningConfiguration());
        }

        // Checks the raw string first, so a missing mode maps to all rather than to the field
        // default topx; a present key is read as an enum, falling back to the current mode.
        if (memento.getString(MODE_KEY, null) == null) {
            // all older configs have the default mode Mode.all
            mode = Mode.all;
        } else {
            mode = memento
                    .getEnum(MODE_KEY, getMode());
        }
        // Both fall back to the current field values, which are 50 and 5.0 on a fresh instance.
        this.maxSplittings = memento.getInteger(MAX_SPLITTINGS_KEY, getMaxSplittings());
        minPercentage = memento.getFloat(MIN_PERCENTAGE_KEY, getMinPercentage());
    }

    // Takes the context of the first evaluate config in list order whose measure has one; with
    // none, or with a null list, the result is SERVER. An END_USER context whose measure reference
    // has the metric group key Visits becomes VISIT.
    private final ServiceContext deriveServiceContext() {
        if (transactionDataConfigs != null) {
            for (TransactionDataConfigInterface tdc : transactionDataConfigs) {
                if (tdc.getFunction() == FunctionType.evaluate) {
                    ServiceContext tempCtx = tdc.getMeasure().getServiceContext();
                    if (tempCtx != null) {
                        // 'visits' measure on END USER context is actually 'VISIT' context
                        if ((tempCtx == ServiceContext.END_USER) && ("Visits".equals(tdc.getMeasureReference().getMetricGroupKeyId()))) {
                            tempCtx = ServiceContext.VISIT;
                        }
                        return tempCtx;
                    }
                }
            }
        }
        return ServiceContext.SERVER;
    }

    // Writes the scalar fields, then the value child, then the filter, group and evaluate children
    // when there are configs, then the baselining child, and finally the derived and splitting
    // attributes; restoreState reads the same keys and child names.
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        memento.putBoolean(ENABLED_KEY, this.enabled);
        memento.putString(DESCRIPTION_KEY, this.description);
        memento.putBoolean(AGGREGATE_GROUPS_KEY, this.aggregateGroups);
        memento.putEnum(TRANSACTION_TYPE_KEY, this.transactionType);
        memento.putEnum(ERROR_TRANSACTION_TYPE_KEY, this.errorTransactionType);
        memento.putEnum(SUBSCRIPTION_TYPE_KEY, this.subscriptionType);
        memento.putBoolean(ERROR_DETECTION_SUPPORT_KEY, this.errorDetectionSupport);
        memento.putBoolean(EXPORT_KEY, this.export);
        memento.putBoolean(EXPORT_INCLUDE_SESSION_REF_KEY, this.exportIncludeSessionReference);
        memento.putBoolean(EXPORT_INCLUDE_PERF_DATA_KEY, this.exportIncludePerformanceData);
        // Written only when set; restoreState treats the missing key as null.
        if ( this.manualMaxSplittings != null ) {
            memento.putInteger(UNRESTRICTED_MAX_SPLITTINGS_KEY, this.manualMaxSplittings);
        }

        // The value child is always added, even with no references; null references are skipped.
        final GenericMemento list = new GenericMemento("value");
        memento.addChild(list);

        if (this.measureReferences != null && !this.measureReferences.isEmpty()) {
            for (MeasureReferenceInterface<?> ref : this.measureReferences) {
                if (ref == null) {
                    continue;
                }

                cache.addMementoChild(list, ref);
            }
        }

        // The three function children exist only when the list has entries. Each config goes under
        // the child of its function, and the counters are reset from this pass, so saving also
        // refreshes the getNrOf values. A function outside the three cases is written under none
        // of them.
        if (transactionDataConfigs != null && !transactionDataConfigs.isEmpty()) {
            final GenericMemento filterList = new GenericMemento("filter");
            memento.addChild(filterList);

            final GenericMemento groupList = new GenericMemento("group");
            memento.addChild(groupList);

            final GenericMemento evalList = new GenericMemento("evaluate");
            memento.addChild(evalList);

            int groupCtr = 0;
            int evalCtr = 0;
            int filterCtr = 0;

            for (TransactionDataConfigInterface d : transactionDataConfigs) {
                if (d == null) {
                    continue;
                }

                switch (d.getFunction()) {
                    case filter:
                        cache.addMementoChild(filterList, d);
                        filterCtr++;
                        break;

                    case evaluate:
                        cache.addMementoChild(evalList, d);
                        evalCtr++;
                        break;

                    case group:
                        cache.addMementoChild(groupList, d);
                        groupCtr++;
                        break;
                }
            }
            this.nrOfGroups = groupCtr;
            this.nrOfEvals = evalCtr;
            this.nrOfFilters = filterCtr;
        }

        // Only a non-default baselining configuration is written; on restore, the missing child
        // yields DEFAULT again.
        if (!BaseliningConfiguration.DEFAULT.equals(baseliningConfiguration)) {
            cache.addMementoChild(memento, baseliningConfiguration);
        }

        // getServiceContext may derive and cache the context here, so saving can set the
        // serviceContext field.
        memento.putEnum(SERVICE_CONTEXT_KEY, getServiceContext());
        memento.putEnum(MODE_KEY, getMode());
        memento.putInteger(MAX_SPLITTINGS_KEY, getMaxSplittings());
        memento.putFloat(MIN_PERCENTAGE_KEY, getMinPercentage());
    }

    // Delegates to clone, which copies each data config and builds a new reference list.
    public Copyable deepCopy() throws ObjectCopyException {
        return clone();
    }

    // Always throws; copies must go through deepCopy.
    public Copyable shallowCopy() throws ObjectCopyException {
        throw new ObjectCopyException(new UnsupportedOperationException(),
                "shallow copy not supported for transaction configs");
    }

    // super.clone copies every field, including thresholds, counters, flags, manualMaxSplittings
    // and the baselining configuration by reference; only the two lists are then replaced. Data
    // configs are cloned one by one, while the new measure reference list holds the same reference
    // objects.
    @Override
    public TransactionConfig clone() {
        final TransactionConfig config;
        try {
            config = (TransactionConfig)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
        // no need to clone primitive values
        if (transactionDataConfigs != null) {
            config.transactionDataConfigs = new ArrayList<>(transactionDataConfigs.size());
            for ( TransactionDataConfigInterface t : transactionDataConfigs) {
                config.transactionDataConfigs.add(t.clone());
            }
        }
        config.measureReferences = new ArrayList<>(measureReferences.size());
        if (getMeasureReferences() != null) {
            config.measureReferences.addAll(getMeasureReferences());
        }
        config.serviceContext = serviceContext;
        config.mode = mode;
        config.maxSplittings = maxSplittings;
        config.minPercentage = minPercentage;
        return config;
    }

    @Override
    public boolean isErrorDetection() {
        // True after setErrorTransactionType with a non-unknown type, after
        // setTransactionTypeSerializer with error_detection, or after restoring that type.
        return transactionType == TransactionType.error_detection;
    }

    @Override
    public boolean isUserdefined() {
        return subscriptionType == SubscriptionType.userdefined;
    }

    // Builds a new list through the per-function filter, in the order evaluate, filter, group.
    // Entries of any other function are dropped from the stored list, and entries keep their
    // relative order within each function.
    private void reorderTransactionDataConfigs() {
        List<TransactionDataConfigInterface> newListTDC = new ArrayList<TransactionDataConfigInterface>();
        newListTDC.addAll( getTransactionDataConfigs( FunctionType.evaluate ) );
        newListTDC.addAll( getTransactionDataConfigs( FunctionType.filter ) );
        newListTDC.addAll( getTransactionDataConfigs( FunctionType.group ) );
        transactionDataConfigs = newListTDC;
    }

    // True unless some reference's measure reports isAggregated; an empty list gives true, and
    // references whose measure is null are ignored.
    @Override
    public boolean areMeasuresSplitByAgent() {
        boolean splitAll = true;

        for (MeasureReferenceInterface<?> measureRef : getMeasureReferences()) {
            MeasureInterface<?> measure = measureRef.getMeasure();

            if (measure != null && measure.isAggregated()) {
                splitAll = false;
            }
        }

        return splitAll;
    }

    // Same rule as areMeasuresSplitByAgent, but checks isApplicationAggregated; an empty list
    // gives true.
    @Override
    public boolean areMeasuresSplitByApplication() {
        boolean result = true;

        for(MeasureReferenceInterface<?> measureRef : getMeasureReferences()) {
            MeasureInterface<?> measure = measureRef.getMeasure();

        if(measure != null && measure.isApplicationAggregated()) {
            result = false;
            }
        }

        return result;
    }

    @Override
    public boolean isSplitLimitExeeded() {
        return this.splitLimitExceeded;
    }

    @Override
    public void setSplitLimitExeeded(boolean splitLimitExceeded) {
        this.splitLimitExceeded = splitLimitExceeded;
    }

    // Public, non-final defaults. Of these, only DEFAULT_NUMBER_OF_SPLITTINGS,
    // DEFAULT_PERCENTAGE_SLASHSEP and DEFAULT_SPLITTING_MODE feed field initializers here; since
    // those initializers run when an instance is created, reassigning one of these three changes
    // later instances.
    public static int DEF_MAX_SPLITTINGS = 100;

    public static int DEFAULT_NUMBER_OF_SPLITTINGS = 50;

    public static int DEFAULT_NUMBER_OF_SPLITTINGS_FOR_DEFAULT_APP_OVERVIEW_BT = 100;

    public static int DEF_MIN_SPLITTINGS = 5;

    public static Float DEF_MAX_PERCENTAGE_FREQU = 50.0f;

    public static Float DEF_MIN_PERCENTAGE_FREQU = 1.0f;

    public static Float DEF_MAX_PERCENTAGE_SLASHSEP = 10.0f;

    public static Float DEFAULT_PERCENTAGE_SLASHSEP = 5.0f;

    public static Float DEF_MIN_PERCENTAGE_SLASHSEP = 1.0f;

    public static int DEF_FREQU_DIGITS = 0;

    public static Mode DEFAULT_SPLITTING_MODE = Mode.topx;

    // Declared after the constants it reads; the instance initializers still see their values
    // because static fields are set when the class is initialized.
    private Mode mode = DEFAULT_SPLITTING_MODE;

    private int maxSplittings = DEFAULT_NUMBER_OF_SPLITTINGS;

    private float minPercentage = DEFAULT_PERCENTAGE_SLASHSEP;

    /* the manual limit for the splittings of this transaction without the normal limitation */
    private Integer manualMaxSplittings = null;

    // The setter and restoreState keep this non-null; DEFAULT is also the value saveState leaves
    // out.
    private BaseliningConfigurationInterface baseliningConfiguration = BaseliningConfiguration.DEFAULT;

    // The manual limit counts only in restrict mode. In any other mode, such as the default topx,
    // this returns null even when a limit is stored, while getManualMaxSplittings returns the
    // stored value regardless of mode.
    @Override
    public Integer getEffectiveManualMaxSplittings() {
        if ( !Mode.restrict.equals( mode ) ) {
            return null;
        }
        return manualMaxSplittings;
    }

    public void setManualMaxSplittings(Integer manualMaxSplittings) {
        this.manualMaxSplittings = manualMaxSplittings;
    }

    @Override
    public Integer getManualMaxSplittings() {
        return manualMaxSplittings;
    }



}
