/*
 * Holds the match criteria for one kind of transaction measure: a transaction name, an lpar and a
 * job name, each with its own StringMatch mode, plus a call type, a tagged regex and a group
 * measurement choice. Matching runs through matchesConfig and matchesSourceGroup. Both call
 * matchesTransaction, which treats this object's values and modes as the pattern and the other
 * measure's values as the candidate. saveState and restoreState write and read the same nine keys
 * after the superclass has handled its own state. The setters for the name, lpar, job name, call
 * type and group measurement replace null with the field's default.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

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
 * Represents a type of measurement configuration. Defines transaction measurement.
 */
@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class CicsTransactionMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * These memento key strings are shared by saveState and restoreState, so renaming one leaves
	 * state saved under the old key unreadable, and the field falls back to its current value.
	 */
	private static final String TRANSACTION_NAME_KEY = "transactionname";
	private static final String TRANSACTION_NAME_MATCH_KEY = "transactionnamematch";
	private static final String TRANSACTION_CALL_TYPE_KEY = "transactioncalltype";
	private static final String LPAR_KEY = "lpar";
	private static final String LPAR_MATCH_KEY = "lparmatch";
	private static final String JOB_NAME_KEY = "jobname";
	private static final String JOB_NAME_MATCH_KEY = "jobnamematch";
	private static final String TAGGED_REGEX_KEY = "taggedregex";
	private static final String GROUP_MEASUREMENT_KEY = "groupmeasurement";

	/**
	 * Defaults: empty strings with equals matching, call type ANY (which accepts any other call
	 * type in matchesCallType), and Time grouping.
	 */
	private String transactionName = "";
	private StringMatch transactionNameMatch = StringMatch.equals;
	private TransactionCallType transactionCallType = TransactionCallType.ANY;
	private String lpar = "";
	private StringMatch lparMatch = StringMatch.equals;
	private String jobName = "";
	private StringMatch jobNameMatch = StringMatch.equals;
	private String taggedRegex = "";
	private CicsGroupMeasurement groupMeasurement = CicsGroupMeasurement.Time;


	/**
	 * A group measurement choice, each constant carrying a display text from Messages;
	 * setGroupMeasurement maps null to Time.
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static enum CicsGroupMeasurement {
		None(Messages.MethodMeasure_NONE),
		Time(Messages.MethodMeasure_TIME),
		CpuTime(Messages.MethodMeasure_CPU_TIME);

		/**
		 * Accepts only 0 to values().length - 1, so with three constants ordinals 0, 1 and 2 map
		 * to None, Time and CpuTime, and 3 or -1 throws.
		 */
		public static CicsGroupMeasurement fromOrd(int aOrd) {
			if (aOrd >= 0 && aOrd < values().length) return values()[aOrd];
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}

		private final String displayName;

		CicsGroupMeasurement(String displayName) {
			this.displayName = displayName;

		}

		public String getDisplayName() {
			return displayName;
		}
	}


	public CicsTransactionMeasure() { /* serialization */ }

	public CicsTransactionMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * A null name leaves the field at its empty-string default rather than storing null.
	 */
	public CicsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName) {
		super(metricReference);
		if (transactionName != null) {
			this.transactionName = transactionName;
		}
	}

	public CicsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName,
			StringMatch transactionNameMatch) {
		this(metricReference, transactionName, transactionNameMatch, null);
	}

	/**
	 * Chains through the two-argument constructor, so the name gets the same null handling; a null
	 * match mode or group reference leaves the existing default in place.
	 */
	public CicsTransactionMeasure(MetricReferenceInterface metricReference, String transactionName,
			StringMatch transactionNameMatch, AgentGroupReference firstSourceGroupId) {
		this(metricReference, transactionName);

		if (transactionNameMatch != null) {
			this.transactionNameMatch = transactionNameMatch;
		}
		if (firstSourceGroupId != null) {
			this.setFirstSourceGroupId(firstSourceGroupId);
		}

	}

	public CicsTransactionMeasure(String transactionName) {
		this.transactionName = transactionName;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.CicsTransactionMeasure;
	}

	/**
	 * Compares exact runtime classes, so a subclass instance never matches and the cast below
	 * cannot fail.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> other) {
		//type check
		if (other.getClass() != getClass())
			return false;

		return matchesTransaction((CicsTransactionMeasure) other);	
	}

	/**
	 * Each string is checked with this measure's own match mode, so the result can differ when the
	 * two measures swap roles; taggedRegex and groupMeasurement take no part in the comparison.
	 */
	private boolean matchesTransaction(CicsTransactionMeasure other) {
		return matchesString(this.getTransactionName(), other.getTransactionName(), this.getTransactionNameMatch() ) &&
			   matchesString(this.getLpar(), other.getLpar(), this.getLparMatch() ) &&
			   matchesCallType(this.getTransactionCallType(), other.getTransactionCallType() )  &&
			   matchesString(this.getJobName(), other.getJobName(), this.getJobNameMatch() );
	}

	/**
	 * Only this side's ANY acts as a wildcard: this ANY against any other type is true, but a
	 * specific type on this side against ANY on the other side is false.
	 */
	private static boolean matchesCallType(TransactionCallType thisType, TransactionCallType otherType){
		return thisType == TransactionCallType.ANY || thisType == otherType;
	}

	/**
	 * Requires the transaction criteria to match first and only then defers to the superclass
	 * source-group check.
	 */
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> other) {
		//type check
		if (other.getClass() != getClass())
			return false;

		return matchesTransaction((CicsTransactionMeasure) other) && 
			   super.matchesSourceGroup(other);
	}

	/**
	 * Only the transaction name is appended to the superclass text; the lpar, the job name and the
	 * other criteria do not appear.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());
		sb.append(",transactionName").append("=").append(transactionName);

		return sb.toString();
	}

	public String getTransactionName() {
		return transactionName;
	}

	public void setTransactionName(String transactionName) {
		if (transactionName == null) {
			this.transactionName = "";
		}
		else {
			this.transactionName = transactionName;
		}
	}

	public StringMatch getTransactionNameMatch() {
		return transactionNameMatch;
	}

	public void setTransactionNameMatch(StringMatch transactionNameMatch) {
		this.transactionNameMatch = transactionNameMatch;
	}

	public TransactionCallType getTransactionCallType() {
		return transactionCallType;
	}

	public void setTransactionCallType(TransactionCallType transactionCallType) {
		if (transactionCallType == null) {
			this.transactionCallType = TransactionCallType.ANY;
		}
		else {
			this.transactionCallType = transactionCallType;
		}
	}

	public String getLpar() {
		return lpar;
	}

	public void setLpar(String lpar) {
		if (lpar == null) {
			this.lpar = "";
		}
		else {
			this.lpar = lpar;
		}
	}

	public StringMatch getLparMatch() {
		return lparMatch;
	}

	public void setLparMatch(StringMatch lparMatch) {
		this.lparMatch = lparMatch;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		if (jobName == null) {
			this.jobName = "";
		}
		else {
			this.jobName = jobName;
		}
	}

	public StringMatch getJobNameMatch() {
		return jobNameMatch;
	}

	public void setJobNameMatch(StringMatch jobNameMatch) {
		this.jobNameMatch = jobNameMatch;
	}

	@Override
	public Evaluation getEvalForBtm() {
		return Evaluation.stringValue;
	}

	public String getTaggedRegex() {
		return taggedRegex;
	}

	public void setTaggedRegex(String taggedRegex) {
		this.taggedRegex = taggedRegex;
	}

	public CicsGroupMeasurement getGroupMeasurement() {
		return groupMeasurement;
	}

	public void setGroupMeasurement(CicsGroupMeasurement groupMeasurement) {
		if (groupMeasurement == null) {
			this.groupMeasurement = CicsGroupMeasurement.Time;
		}
		else {
			this.groupMeasurement = groupMeasurement;
		}
	}

	/**
	 * Every field is a String or an enum constant, both immutable, so the shallow copy from
	 * super.clone needs no further copying.
	 */
	@Override
	public CicsTransactionMeasure clone() {
		return (CicsTransactionMeasure)super.clone();
	}

	/**
	 * The key is just the transaction name, so two measures that differ only in lpar, job name or
	 * call type share the same key.
	 */
	@Override
	public String getKey() {
		return transactionName;
	}

	/**
	 * True only when a metric reference exists, has a key id, and that id equals the fixed string
	 * below; otherwise false.
	 */
	public boolean isCaptureBased() {
		if (metricReference != null && metricReference.getKeyId() != null) {

			return metricReference.getKeyId().equals("Mainframe - CICS Transaction");
		}
		return false;
	}

	/**
	 * Each read passes the field's current value as the fallback, so a key missing from the
	 * memento leaves that field unchanged instead of resetting it.
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(memento, cache);

		transactionName = memento.getString(TRANSACTION_NAME_KEY, transactionName);
		transactionNameMatch = memento.getEnum(TRANSACTION_NAME_MATCH_KEY, transactionNameMatch);
		transactionCallType = memento.getEnum(TRANSACTION_CALL_TYPE_KEY, transactionCallType);
		lpar = memento.getString(LPAR_KEY, lpar);
		lparMatch = memento.getEnum(LPAR_MATCH_KEY, lparMatch);
		jobName = memento.getString(JOB_NAME_KEY, jobName);
		jobNameMatch = memento.getEnum(JOB_NAME_MATCH_KEY, jobNameMatch);
		taggedRegex =  memento.getString(TAGGED_REGEX_KEY, taggedRegex);
		groupMeasurement =  memento.getEnum(GROUP_MEASUREMENT_KEY, groupMeasurement);

	}

	/**
	 * All nine keys are written on every save, including empty strings, so a later restoreState
	 * finds each key present.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		memento.putString(TRANSACTION_NAME_KEY, transactionName);
		memento.putEnum(TRANSACTION_NAME_MATCH_KEY, transactionNameMatch);
		memento.putEnum(TRANSACTION_CALL_TYPE_KEY, transactionCallType);
		memento.putString(LPAR_KEY, lpar);
		memento.putEnum(LPAR_MATCH_KEY, lparMatch);
		memento.putString(JOB_NAME_KEY, jobName);
		memento.putEnum(JOB_NAME_MATCH_KEY, jobNameMatch);
		memento.putString(TAGGED_REGEX_KEY, taggedRegex);
		memento.putEnum(GROUP_MEASUREMENT_KEY, groupMeasurement);
	}
}
