package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.measures.CicsTransactionMeasure.CicsGroupMeasurement;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment.TransactionCallType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Measure filtered by transaction name, call type, job name, IMS name and system id. Each name
 * filter has its own match mode.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ImsTransactionMeasure extends ServerPathBasedMeasure<MeasureConfig> {

    /** The transaction name key. */
    private static final String transactionNameKey = "transactionname";

    /** The transaction name match key. */
    private static final String transactionNameMatchKey = "transactionnamematch";

    /** The transaction call type key. */
    private static final String transactionCallTypeKey = "transactioncalltype";

    /** The job name key. */
    private static final String jobNameKey = "jobname";

    /** The job name match key. */
    private static final String jobNameMatchKey = "jobnamematch";

    /** The ims name key. */
    private static final String imsNameKey = "imsname";

    /** The ims name match key. */
    private static final String imsNameMatchKey = "imsnamematch";

    /** The sys ID key. */
    private static final String sysIdKey = "sysid";

    /** The sys ID match key. */
    private static final String sysIdMatchKey = "sysidmatch";

    /** The tagged regex key. */
    private static final String taggedRegexKey = "taggedregex";
    
    /** The group measurement key. */
    private static final String groupMeasurementKey = "groupmeasurement";

    /** The transaction name. */
    private String transactionName = "";

    /** The transaction name match. */
    private StringMatch transactionNameMatch = StringMatch.equals;

    /** The transaction call type. */
    private TransactionCallType transactionCallType = TransactionCallType.ANY;

    /** The job name. */
    private String jobName = "";

    /** The job name match. */
    private StringMatch jobNameMatch = StringMatch.equals;

    /** The ims name. */
    private String imsName = "";

    /** The ims name match. */
    private StringMatch imsNameMatch = StringMatch.equals;

    /** The sys ID. */
    private String sysId = "";

    /** The sys ID match. */
    private StringMatch sysIdMatch = StringMatch.equals;

    /** The tagged regex. */
    private String taggedRegex = "";

    /** The group measurement. */
    private CicsGroupMeasurement groupMeasurement = CicsGroupMeasurement.Time;

    /**
     * Instantiates a new ims transaction measure.
     */
    public ImsTransactionMeasure() {
    }

    /**
     * Instantiates a new ims transaction measure.
     *
     * @param metricReference the metric reference
     */
    public ImsTransactionMeasure(MetricReferenceInterface metricReference) {
        super(metricReference);
    }

    /**
     * Instantiates a new ims transaction measure.
     *
     * @param metricReference the metric reference
     * @param transactionName the transaction name
     */
    public ImsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName) {
        super(metricReference);
        // A null name leaves the default "".
        if (transactionName != null) {
            this.transactionName = transactionName;
        }
    }

    /**
     * Instantiates a new ims transaction measure.
     *
     * @param metricReference the metric reference
     * @param transactionName the transaction name
     * @param transactionNameMatch the transaction name match
     */
    public ImsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName, StringMatch transactionNameMatch) {
        // Delegates with no source group, so the source group stays as the base constructor set
        // it.
        this(metricReference, transactionName, transactionNameMatch, null);
    }

    /**
     * Instantiates a new ims transaction measure.
     *
     * @param metricReference the metric reference
     * @param transactionName the transaction name
     * @param transactionNameMatch the transaction name match
     * @param firstSourceGroup the first source group
     */
    public ImsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName, StringMatch transactionNameMatch, AgentGroupReference firstSourceGroup) {
        this(metricReference, transactionName);
        // A null match mode keeps StringMatch.equals. A null group leaves the source group as the
        // base constructor set it.
        if (transactionNameMatch != null) {
            this.transactionNameMatch = transactionNameMatch;
        }
        if (firstSourceGroup != null) {
            setFirstSourceGroupId(firstSourceGroup);
        }
    }

    /**
     * Instantiates a new ims transaction measure.
     *
     * @param transactionName the transaction name
     */
    public ImsTransactionMeasure(String transactionName) {
        // Stores transactionName as given, so null is kept here. The constructor taking a metric
        // reference leaves "" for null instead.
        this.transactionName = transactionName;
    }

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.ImsTransactionMeasure;
    }

    @Override
    public boolean matchesConfig(MeasureInterface<?> other) {
        // Exact class comparison: an instance of a subclass never matches. It also makes the cast
        // below safe.
        if (other.getClass() != getClass()) {
            return false;
        }

        return matchesFilters((ImsTransactionMeasure) other);
    }

    /**
     * Each filter tests the other measure's value with this measure's match mode and call type, so
     * a.matchesConfig(b) can differ from b.matchesConfig(a). All five filters must hold.
     * taggedRegex and groupMeasurement take no part in matching.
     */
    private boolean matchesFilters(ImsTransactionMeasure other) {
        //@formatter:off
        boolean result = matchesString(this.getTransactionName(), other.getTransactionName(),
                            this.getTransactionNameMatch()) &&
                        matchesCallType(this.getTransactionCallType(), other.getTransactionCallType()) &&
                        matchesString(this.getJobName(), other.getJobName(),
                            this.getJobNameMatch()) &&
                        matchesString(this.getImsName(), other.getImsName(),
                            this.getImsNameMatch()) &&
                        matchesString(this.getSysId(), other.getSysId(),
                            this.getSysIdMatch())
                        ;
        //@formatter:on
        return result;
    }

    /**
     * Matches call type.
     *
     * @param myCallType the my call type
     * @param otherCallType the other call type
     * @return true, if successful
     */
    static private boolean matchesCallType(TransactionCallType myCallType, TransactionCallType otherCallType) {
        // ANY on this side accepts every call type of the other, including null. Otherwise the
        // types must be the same constant. For example, this ANY against other X matches, but this
        // X against other ANY does not.
        return (myCallType == TransactionCallType.ANY || myCallType == otherCallType);
    }

    @Override
    public boolean matchesSourceGroup(MeasureInterface<?> other) {
        if (other.getClass() != getClass()) {
            return false;
        }

        // The filters are checked first; the base source-group check runs only when they all
        // match.
        return matchesFilters((ImsTransactionMeasure) other) && super.matchesSourceGroup(other);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only transactionName is added to the base text; the call type and other filters do not
        // appear.
        builder.append(super.toString()).append(",").append("transactionName").append("=").append(this.transactionName);

        return builder.toString();
    }

    @Override
    public ImsTransactionMeasure clone() {
        // No deep copy is made: the own fields are strings and enum constants, which the clone can
        // share.
        return (ImsTransactionMeasure) super.clone();
    }

    @Override
    public String getKey() {
        // The transaction name is the key, so measures with equal names give equal keys whatever
        // their call type or other filters.
        return this.transactionName;
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        super.restoreState(memento, cache);
        // Each key falls back to the field's current value, so a memento lacking a key, for
        // example one without a call type, keeps the value set at declaration or by a constructor,
        // here ANY.
        transactionName = memento.getString(ImsTransactionMeasure.transactionNameKey, transactionName);
        transactionNameMatch = memento.getEnum(ImsTransactionMeasure.transactionNameMatchKey, transactionNameMatch);
        transactionCallType = memento.getEnum(ImsTransactionMeasure.transactionCallTypeKey, transactionCallType);
        jobName = memento.getString(ImsTransactionMeasure.jobNameKey, jobName);
        jobNameMatch = memento.getEnum(ImsTransactionMeasure.jobNameMatchKey, jobNameMatch);
        imsName = memento.getString(ImsTransactionMeasure.imsNameKey, imsName);
        imsNameMatch = memento.getEnum(ImsTransactionMeasure.imsNameMatchKey, imsNameMatch);
        sysId = memento.getString(ImsTransactionMeasure.sysIdKey, sysId);
        sysIdMatch = memento.getEnum(ImsTransactionMeasure.sysIdMatchKey, sysIdMatch);
        taggedRegex = memento.getString(ImsTransactionMeasure.taggedRegexKey, taggedRegex);
        groupMeasurement = memento.getEnum(ImsTransactionMeasure.groupMeasurementKey, groupMeasurement);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        // Keys written here must equal those read in restoreState; renaming one on either side
        // loses that value on restore.
        super.saveState(memento, cache);
        memento.putString(ImsTransactionMeasure.transactionNameKey, transactionName);
        memento.putEnum(ImsTransactionMeasure.transactionNameMatchKey, transactionNameMatch);
        memento.putEnum(ImsTransactionMeasure.transactionCallTypeKey, transactionCallType);
        memento.putString(ImsTransactionMeasure.jobNameKey, jobName);
        memento.putEnum(ImsTransactionMeasure.jobNameMatchKey, jobNameMatch);
        memento.putString(ImsTransactionMeasure.imsNameKey, imsName);
        memento.putEnum(ImsTransactionMeasure.imsNameMatchKey, imsNameMatch);
        memento.putString(ImsTransactionMeasure.sysIdKey, sysId);
        memento.putEnum(ImsTransactionMeasure.sysIdMatchKey, sysIdMatch);
        memento.putString(ImsTransactionMeasure.taggedRegexKey, taggedRegex);
        memento.putEnum(ImsTransactionMeasure.groupMeasurementKey, groupMeasurement);
    }

    /**
     * Gets the transaction name.
     *
     * @return the transaction name
     */
    public String getTransactionName() {
        return transactionName;
    }

    /**
     * Sets the transaction name.
     *
     * @param transactionName the new transaction name
     */
    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    /**
     * Gets the transaction name match.
     *
     * @return the transaction name match
     */
    public StringMatch getTransactionNameMatch() {
        return transactionNameMatch;
    }

    /**
     * Sets the transaction name match.
     *
     * @param transactionNameMatch the new transaction name match
     */
    public void setTransactionNameMatch(StringMatch transactionNameMatch) {
        this.transactionNameMatch = transactionNameMatch;
    }

    /**
     * Gets the transaction call type.
     *
     * @return the transaction call type
     */
    public TransactionCallType getTransactionCallType() {
        return transactionCallType;
    }

    /**
     * Sets the transaction call type.
     *
     * @param transactionCallType the new transaction call type
     */
    public void setTransactionCallType(TransactionCallType transactionCallType) {
        this.transactionCallType = transactionCallType;
    }

    /**
     * Gets the job name.
     *
     * @return the job name
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * Sets the job name.
     *
     * @param jobName the new job name
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Gets the job name match.
     *
     * @return the job name match
     */
    public StringMatch getJobNameMatch() {
        return jobNameMatch;
    }

    /**
     * Sets the job name match.
     *
     * @param jobNameMatch the new job name match
     */
    public void setJobNameMatch(StringMatch jobNameMatch) {
        this.jobNameMatch = jobNameMatch;
    }

    /**
     * Gets the ims name.
     *
     * @return the ims name
     */
    public String getImsName() {
        return imsName;
    }

    /**
     * Sets the ims name.
     *
     * @param imsName the new ims name
     */
    public void setImsName(String imsName) {
        this.imsName = imsName;
    }

    /**
     * Gets the ims name match.
     *
     * @return the ims name match
     */
    public StringMatch getImsNameMatch() {
        return imsNameMatch;
    }

    /**
     * Sets the ims name match.
     *
     * @param imsNameMatch the new ims name match
     */
    public void setImsNameMatch(StringMatch imsNameMatch) {
        this.imsNameMatch = imsNameMatch;
    }

    /**
     * Gets the sys ID.
     *
     * @return the sys ID
     */
    public String getSysId() {
        return sysId;
    }

    /**
     * Sets the sys ID.
     *
     * @param sysId the new sys ID
     */
    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    /**
     * Gets the sys ID match.
     *
     * @return the sys ID match
     */
    public StringMatch getSysIdMatch() {
        return sysIdMatch;
    }

    /**
     * Sets the sys ID match.
     *
     * @param sysIdMatch the new sys ID match
     */
    public void setSysIdMatch(StringMatch sysIdMatch) {
        this.sysIdMatch = sysIdMatch;
    }

    /**
     * Gets the tagged regex.
     *
     * @return the tagged regex
     */
    public String getTaggedRegex() {
        return taggedRegex;
    }

    /**
     * Sets the tagged regex.
     *
     * @param taggedRegex the new tagged regex
     */
    public void setTaggedRegex(String taggedRegex) {
        this.taggedRegex = taggedRegex;
    }

    /**
     * Gets the group measurement.
     *
     * @return the group measurement
     */
    public CicsGroupMeasurement getGroupMeasurement() {
        return groupMeasurement;
    }

    /**
     * Sets the group measurement.
     *
     * @param groupMeasurement the new group measurement
     */
    public void setGroupMeasurement(CicsGroupMeasurement groupMeasurement) {
        this.groupMeasurement = groupMeasurement;
    }
}
