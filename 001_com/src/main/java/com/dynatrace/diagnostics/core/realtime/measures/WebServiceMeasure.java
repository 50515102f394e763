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
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Measure that selects web service calls by end point and operation name, each compared with its
 * own string match mode.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") //$NON-NLS-1$
public class WebServiceMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * Memento entry names. Renaming one means values stored earlier under the old name are no
	 * longer read back.
	 */
	private static final String endpointKey		= "endpoint"; //$NON-NLS-1$
	private static final String endpointMatchKey   = "endpointmatch"; //$NON-NLS-1$
	private static final String operationNameKey   = "operationname"; //$NON-NLS-1$
	private static final String operationNameMatchKey   = "operationnamematch"; //$NON-NLS-1$
    private static final String taggedRegexKey     = "taggedregex"; //$NON-NLS-1$
    private static final String usedMethodKey = "usedmethod";   //$NON-NLS-1$

	private String endPoint			= ""; //$NON-NLS-1$
	private StringMatch endPointMatch = StringMatch.equals;
	private String operationName	= ""; //$NON-NLS-1$
	private StringMatch operationNameMatch = StringMatch.equals;
	private String taggedRegex  	= "";
    private UsedMethod usedMethod	= UsedMethod.all;

	/**
	 * default constructor
	 */
	public WebServiceMeasure() {
	}

	/**
	 * constructor that takes a metric reference
	 *
	 * @param metricReference metric reference of measure
	 */
	public WebServiceMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * main constructor
	 *
	 * @param metricReference metric reference of measure
	 * @param endPoint is evaluated within the end point configured in the webservice agent
	 * @param operationName is evaluated within the operation name configured in the webservice agent
	 * @param endPointMatch - match used for comparing endpoints
	 * @param operationNameMatch - match used for comparing operationNames
	 * @param firstSourceGroupId id of first source group
	 */
	public WebServiceMeasure(MetricReferenceInterface metricReference,
							 String endPoint, String operationName, StringMatch endPointMatch, StringMatch operationNameMatch, AgentGroupReference firstSourceGroupId) {
		this (metricReference, endPoint, operationName);
		// Null match modes keep the equals defaults, and a null group id leaves the superclass
		// value untouched.
		if (endPointMatch != null)
			this.endPointMatch = endPointMatch;
		if (operationNameMatch != null)
			this.operationNameMatch = operationNameMatch;

		if(firstSourceGroupId != null)
			this.setFirstSourceGroupId(firstSourceGroupId);
	}

	/**
	 * main constructor
	 *
	 * @param metricReference metric reference of measure
	 * @param endPoint is evaluated within the end point configured in the webservice agent
	 * @param operationName is evaluated within the operation name configured in the webservice agent
	 * @param endPointMatch - match used for comparing endpoints
	 * @param operationNameMatch - match used for comparing operationNames
	 */
	public WebServiceMeasure(MetricReferenceInterface metricReference,
							 String endPoint, String operationName, StringMatch endPointMatch, StringMatch operationNameMatch) {
		this (metricReference, endPoint, operationName, endPointMatch, operationNameMatch, null);
	}

	/**
	 * constructor that takes a metric reference, an end point and an operation
	 *
	 * @param metricReference metric reference of measure
	 * @param endPoint is evaluated within the end point configured in the webservice agent
	 * @param operationName is evaluated within the operation name configured in the webservice agent
	 */
	public WebServiceMeasure(MetricReferenceInterface metricReference,
							 String endPoint, String operationName) {
		super(metricReference);
		// Null arguments keep the empty-string defaults, so getKey can call trim on the end point.
		if (endPoint != null)
			this.endPoint = endPoint;
		if (operationName != null)
			this.operationName = operationName;
	}

	/**
	 * constructor that takes an end point and an operation
	 *
	 * @param endPoint is evaluated within the end point configured in the webservice agent
	 * @param operationName is evaluated within the operation name configured in the webservice agent
	 */
	public WebServiceMeasure(String endPoint,
							 String operationName) {
		this.endPoint = endPoint != null ? endPoint : ""; //$NON-NLS-1$
		this.operationName = operationName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#getInitialMeasureType()
	 */
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.WebServiceMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		// Requires the exact same runtime class, so a subclass instance never matches. The check
		// also keeps the cast below from throwing ClassCastException.
		if(measure.getClass() != this.getClass())
			return false;
		return matchesEndPointAndOperation((WebServiceMeasure) measure);
	}

	/**
	 * checks if the key assembled from webservice end point and operation name is matched by another measure's key
	 *
	 * @param measure  Webservice measure to be checked against
	 * @return boolean
     */
	private boolean matchesEndPointAndOperation (WebServiceMeasure measure) {
		// Matching is one-sided. This measure supplies the configured value and the match mode,
		// and the other measure supplies the candidate value, so a.matchesConfig(b) can differ
		// from b.matchesConfig(a). Both the operation name and the end point must match.
		return matchesString(this.getOperationName(), measure.getOperationName(), this.getOperationNameMatch()) &&
				matchesString(this.getEndPoint(), measure.getEndPoint(), this.getEndPointMatch());
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if(measure.getClass() != this.getClass())
			return false;
		// Both the end point and operation test and the superclass source-group test must pass;
		// the local test runs first.
		return matchesEndPointAndOperation((WebServiceMeasure) measure) &&
				super.matchesSourceGroup(measure);
	}


	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString()+
					  ","+ //$NON-NLS-1$
					  "endPoint="+ //$NON-NLS-1$
					  endPoint+
					  ","+ //$NON-NLS-1$
					  "operationName="+ //$NON-NLS-1$
					  operationName
		);
		return sb.toString();
	}

	/**
	 * @return the endPoint
	 */
	public String getEndPoint() {
		return endPoint;
	}

	/**
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @param endPoint the endPoint to set
	 */
	public void setEndPoint(String endPoint) {
		// Null becomes the empty string, so endPoint stays non-null for getKey and matching.
		if (endPoint != null) {
			this.endPoint = endPoint;
		} else {
			this.endPoint = "";
		}
	}

	/**
	 * @param operationName the operationName to set
	 */
	public void setOperationName(String operationName) {
		if (operationName != null) {
			this.operationName = operationName;
		} else {
			this.operationName = "";
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#clone()
	 */
	@Override
	public WebServiceMeasure clone() {
		// A shallow copy is enough here, since every field is a string or an enum constant.
		return (WebServiceMeasure) super.clone();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#getKey()
	 */
	@Override
	public String getKey() {
		// Key is "endPoint?operationName". For example, end point "OrderService" and operation
		// "place" give "OrderService?place". A blank end point is returned as is, without the
		// operation. The trim only decides this; the untrimmed value is returned.
		String retVal = endPoint;
		if (retVal.trim().length() != 0)
				retVal += "?"+this.operationName; //$NON-NLS-1$
		return retVal;
	}

	public StringMatch getEndPointMatch() {
		return endPointMatch;
	}

	public StringMatch getOperationNameMatch() {
		return operationNameMatch;
	}

	public void setEndPointMatch(StringMatch endPointMatch) {
		this.endPointMatch = endPointMatch;
	}

	public void setOperationNameMatch(StringMatch operationNameMatch) {
		this.operationNameMatch = operationNameMatch;
	}

	/**
	 * @return the taggedRegex
	 */
	public String getTaggedRegex() {
		return taggedRegex;
	}

	/**
	 * @param taggedRegex the taggedRegex to set
	 */
	public void setTaggedRegex(String taggedRegex) {
		this.taggedRegex = taggedRegex;
	}

	public UsedMethod getUsedMethod() {
		return usedMethod;
	}

	public void setUsedMethod(UsedMethod usedMethod) {
		this.usedMethod = usedMethod;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#restoreState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
	 */
	@Override
	public void restoreState(MementoInterface memento,
			StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		super.restoreState(memento, cache);

		// The current field values act as defaults, so a memento without a key keeps the value set
		// at construction. Keys must stay the same as those written in saveState.
		this.endPoint = memento.getString(endpointKey, this.endPoint);
		this.endPointMatch = memento.getEnum(endpointMatchKey, this.endPointMatch);
		this.operationName = memento.getString(operationNameKey, this.operationName);
		this.operationNameMatch = memento.getEnum(operationNameMatchKey, this.operationNameMatch);
		this.taggedRegex = memento.getString(taggedRegexKey, this.taggedRegex);
		this.usedMethod = memento.getEnum(usedMethodKey, this.usedMethod);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.AbstractMeasure#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);

		memento.putString(endpointKey, this.endPoint);
		memento.putEnum(endpointMatchKey, this.endPointMatch);
		memento.putString(operationNameKey, this.operationName);
		memento.putEnum(operationNameMatchKey, this.operationNameMatch);
		memento.putString(taggedRegexKey, this.taggedRegex);
		memento.putEnum(usedMethodKey, this.usedMethod);
	}
}
