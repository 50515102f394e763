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
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Measure filtered by PSB name, job name, IMS name and system id. Each filter has its own match
 * mode.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ImsApplicationMeasure extends ServerPathBasedMeasure<MeasureConfig> {

    /** The psb name key. */
    private static final String psbNameKey = "psbname";

    /** The psb name match key. */
    private static final String psbNameMatchKey = "psbnamematch";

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

    /** The psb name. */
    private String psbName = "";

    /** The psb name match. */
    private StringMatch psbNameMatch = StringMatch.equals;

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
     * Instantiates a new ims application measure.
     */
    public ImsApplicationMeasure() {
    }

    /**
     * Instantiates a new ims application measure.
     *
     * @param metricReference the metric reference
     */
    public ImsApplicationMeasure(MetricReferenceInterface metricReference) {
        super(metricReference);
    }

    /**
     * Instantiates a new ims application measure.
     *
     * @param metricReference the metric reference
     * @param psbName the psb name
     */
    public ImsApplicationMeasure(MetricReferenceInterface metricReference, String psbName) {
        super(metricReference);
        // A null name leaves the default "".
        if (psbName != null) {
            this.psbName = psbName;
        }
    }

    /**
     * Instantiates a new ims application measure.
     *
     * @param metricReference the metric reference
     * @param psbName the psb name
     * @param psbNameMatch the psb name match
     */
    public ImsApplicationMeasure(MetricReferenceInterface metricReference, String psbName, StringMatch psbNameMatch) {
        // Delegates with no source group, so the source group stays as the base constructor set
        // it.
        this(metricReference, psbName, psbNameMatch, null);
    }

    /**
     * Instantiates a new ims application measure.
     *
     * @param metricReference the metric reference
     * @param psbName the psb name
     * @param psbNameMatch the psb name match
     * @param firstSourceGroup the first source group
     */
    public ImsApplicationMeasure(MetricReferenceInterface metricReference, String psbName, StringMatch psbNameMatch, AgentGroupReference firstSourceGroup) {
        this(metricReference, psbName);
        // A null match mode keeps StringMatch.equals. A null group leaves the source group as the
        // base constructor set it.
        if (psbNameMatch != null) {
            this.psbNameMatch = psbNameMatch;
        }
        if (firstSourceGroup != null) {
            setFirstSourceGroupId(firstSourceGroup);
        }
    }

    /**
     * Instantiates a new ims application measure.
     *
     * @param psbName the psb name
     */
    public ImsApplicationMeasure(String psbName) {
        // Stores psbName as given, so null is kept here. The constructor taking a metric reference
        // leaves "" for null instead.
        this.psbName = psbName;
    }

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.ImsApplicationMeasure;
    }

    @Override
    public boolean matchesConfig(MeasureInterface<?> other) {
        // Exact class comparison: an instance of a subclass never matches. It also makes the cast
        // below safe.
        if (other.getClass() != getClass()) {
            return false;
        }

        return matchesFilters((ImsApplicationMeasure) other);
    }

    /**
     * Each filter tests the other measure's value with this measure's match mode, so
     * a.matchesConfig(b) can differ from b.matchesConfig(a). All four filters must hold.
     * taggedRegex and groupMeasurement take no part in matching.
     */
    private boolean matchesFilters(ImsApplicationMeasure other) {
        //@formatter:off
        boolean result = matchesString(this.getPsbName(), other.getPsbName(),
                            this.getPsbNameMatch()) &&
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

    @Override
    public boolean matchesSourceGroup(MeasureInterface<?> other) {
        if (other.getClass() != getClass()) {
            return false;
        }

        // The filters are checked first; the base source-group check runs only when they all
        // match.
        return matchesFilters((ImsApplicationMeasure) other) && super.matchesSourceGroup(other);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only psbName is added to the base text; the other filters do not appear.
        builder.append(super.toString()).append(",").append("psbName").append("=").append(this.psbName);

        return builder.toString();
    }

    @Override
    public ImsApplicationMeasure clone() {
        // No deep copy is made: the own fields are strings and enum constants, which the clone can
        // share.
        return (ImsApplicationMeasure) super.clone();
    }

    @Override
    public String getKey() {
        // The PSB name is the key, so measures with equal names give equal keys whatever their
        // other filters.
        return this.psbName;
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        super.restoreState(memento, cache);
        // Each key falls back to the field's current value, so a memento lacking a key keeps the
        // value set at declaration or by a constructor.
        psbName = memento.getString(ImsApplicationMeasure.psbNameKey, psbName);
        psbNameMatch = memento.getEnum(ImsApplicationMeasure.psbNameMatchKey, psbNameMatch);
        jobName = memento.getString(ImsApplicationMeasure.jobNameKey, jobName);
        jobNameMatch = memento.getEnum(ImsApplicationMeasure.jobNameMatchKey, jobNameMatch);
        imsName = memento.getString(ImsApplicationMeasure.imsNameKey, imsName);
        imsNameMatch = memento.getEnum(ImsApplicationMeasure.imsNameMatchKey, imsNameMatch);
        sysId = memento.getString(ImsApplicationMeasure.sysIdKey, sysId);
        sysIdMatch = memento.getEnum(ImsApplicationMeasure.sysIdMatchKey, sysIdMatch);
        taggedRegex = memento.getString(ImsApplicationMeasure.taggedRegexKey, taggedRegex);
        groupMeasurement = memento.getEnum(ImsApplicationMeasure.groupMeasurementKey, groupMeasurement);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        // Keys written here must equal those read in restoreState; renaming one on either side
        // loses that value on restore.
        super.saveState(memento, cache);
        memento.putString(ImsApplicationMeasure.psbNameKey, psbName);
        memento.putEnum(ImsApplicationMeasure.psbNameMatchKey, psbNameMatch);
        memento.putString(ImsApplicationMeasure.jobNameKey, jobName);
        memento.putEnum(ImsApplicationMeasure.jobNameMatchKey, jobNameMatch);
        memento.putString(ImsApplicationMeasure.imsNameKey, imsName);
        memento.putEnum(ImsApplicationMeasure.imsNameMatchKey, imsNameMatch);
        memento.putString(ImsApplicationMeasure.sysIdKey, sysId);
        memento.putEnum(ImsApplicationMeasure.sysIdMatchKey, sysIdMatch);
        memento.putString(ImsApplicationMeasure.taggedRegexKey, taggedRegex);
        memento.putEnum(ImsApplicationMeasure.groupMeasurementKey, groupMeasurement);
    }

    /**
     * Gets the psb name.
     *
     * @return the psb name
     */
    public String getPsbName() {
        return psbName;
    }

    /**
     * Sets the psb name.
     *
     * @param psbName the new psb name
     */
    public void setPsbName(String psbName) {
        this.psbName = psbName;
    }

    /**
     * Gets the psb name match.
     *
     * @return the psb name match
     */
    public StringMatch getPsbNameMatch() {
        return psbNameMatch;
    }

    /**
     * Sets the psb name match.
     *
     * @param psbNameMatch the new psb name match
     */
    public void setPsbNameMatch(StringMatch psbNameMatch) {
        this.psbNameMatch = psbNameMatch;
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
