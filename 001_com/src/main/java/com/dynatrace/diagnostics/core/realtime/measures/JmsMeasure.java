package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A JmsMeasure specifies the settings of a message destination based measure. Such a measure observes
 * incoming messages on a JMS destination of a measure's specified source group.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JmsMeasure extends ServerPathBasedMeasure<com.dynatrace.diagnostics.global.MeasureConfig> {

	// keys for memento
	private static final String DESTINATION_NAME_KEY = "destinationname";
	/**
	 * These keys are shared by saveState and restoreState. Renaming one leaves values saved under
	 * the old name unread.
	 */
	private static final String DESTINATION_NAME_MATCH_KEY = "destinationnamematch";
	private static final String MATCH_KEY = "match";
	private static final String MATCH_CASE_SENSITIVE_KEY = "matchcasesensitive";
	private static final String MATCH_IGNORE_WHITESPACES_KEY = "matchignorewhitespaces";
	private static final String VALUE_TO_MATCH_KEY = "valuetomatch";
	private static final String EVALUATION_KEY = "evaluation";
	private static final String TAGGED_REGEX_KEY = "taggedregex";
	private static final String USED_METHOD_KEY = "usedmethod";
	
	/**
	 * Defaults are an empty destination compared exactly, a contains match on an empty value, case
	 * insensitive, whitespace kept, string evaluation, an empty regex and all methods.
	 */
	private String destinationName = "";
	private StringMatch destinationNameMatch = StringMatch.equals;
	private Match match = Match.contains;
	private boolean matchCaseSensitive = false;
	private boolean matchIgnoreWhitespaces = false;
	private String valueToMatch = "";
	private Evaluation evaluation = Evaluation.stringValue;
	private String taggedRegex = "";
	private UsedMethod usedMethod = UsedMethod.all;

	/**
	 * Constructs an uninitialized {@link JmsMeasure} object.
	 */
	public JmsMeasure() {
		super();
	}

	/**
	 * Constructs an initialized {@link JmsMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 */
	public JmsMeasure(MetricReferenceInterface mri) {
		super(mri);
	}

	/**
	 * Constructs an initialized {@link JmsMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	destinationName
	 *        	The JMS destination name this {@link JmsMeasure} shall be aware of.
	 */
	public JmsMeasure(MetricReferenceInterface mri, String destinationName) {
		super(mri);
		// A null name keeps the empty default.
		if (destinationName != null) {
			this.destinationName = destinationName;
		}
	}
	
	/**
	 * Constructs an initialized {@link JmsMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	destinationName
	 *        	The JMS destination name this {@link JmsMeasure} shall be aware of.
	 * @param 	destinationNameMatch
	 * 			The match of how the destinationName must match.
	 */
	public JmsMeasure(MetricReferenceInterface mri, String destinationName, StringMatch destinationNameMatch){
    this(mri, destinationName, destinationNameMatch, null);
	}

		/**
	 * Constructs an initialized {@link JmsMeasure} object for subbing to a Metric.
	 * 
	 * @param	metricRef
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	destinationName
	 *        	The JMS destination name this {@link JmsMeasure} shall be aware of.
	 * @param 	reference
	 *        	The server group this measure is subscribed to.
	 */
	public JmsMeasure(MetricReferenceInterface metricRef, String destinationName, StringMatch destinationNameMatch, AgentGroupReference reference) {
		// Delegating first sets the name. A null match mode or group reference leaves the default
		// mode and the source groups as they are.
		this(metricRef, destinationName);
		if(destinationNameMatch != null){
			this.destinationNameMatch = destinationNameMatch;
		}
		if(reference != null){
			this.setFirstSourceGroupId(reference);
		}
		
	}

	/**
	 * Constructs a {@link JmsMeasure} object without any subscriptions to {@link Metric}s.
	 * 
	 * @param	destinationName
	 *        	The JMS destination name this {@link JmsMeasure} shall be aware of.
	 */
	public JmsMeasure(String destinationName) {
		super();

		this.destinationName = destinationName;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.JmsMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> otherMeasure) {
		// Exact class comparison rather than instanceof, so an instance of a subclass never
		// matches.
		if (otherMeasure.getClass() != getClass()) {
			return false;
		}

		JmsMeasure measure = (JmsMeasure) otherMeasure;

		if (!matchesDestinationName(measure)) {
			return false;
		}

		return true;
	}

	private boolean matchesDestinationName(JmsMeasure measure) {
		// Only the destination name takes part, under this measure's destinationNameMatch. Match,
		// value, evaluation, regex, used method and the case and whitespace flags never affect
		// config or source-group matching. The result can differ with direction when the two modes
		// differ.
		return matchesString(getDestinationName(), measure.getDestinationName(), getDestinationNameMatch());
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> otherMeasureInterface) {
		if (otherMeasureInterface.getClass() != getClass()) {
			return false;
		}

		JmsMeasure measure = (JmsMeasure) otherMeasureInterface;

		// The destination name must match before the inherited source-group check is consulted.
		if (!matchesDestinationName(measure)) {
			return false;
		}

		if (!super.matchesSourceGroup(otherMeasureInterface)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",");
		sb.append("destinationName=");
		sb.append(destinationName);
		return sb.toString();
	}

	/**
	 * Returns the destination name
	 * @return a destination name
	 */
	public String getDestinationName() {
		return destinationName;
	}
	/**
	 * Overrides the current destination name
	 * @param destinationName Has to be a valid destination name
	 */
	public void setDestinationName(String destinationName) {
		if(destinationName != null) {
			this.destinationName = destinationName;
		} else {
			this.destinationName = "";
		}
	}
	/**
	 * Returns the current matching mode
	 * @return the current matching mode. Default is {@link Match#contains}
	 */
	public Match getMatch() {
		return match;
	}
	/**
	 * Overrides the current matching mode
	 * @param match the matching mode
	 */
	public void setMatch(Match match) {
		this.match = match;
	}
	/**
	 * <code>true</code> if payloads needs to be case sensitive matched
	 * <code>false</code> if upper- and lowercase are ignored
	 * @return <code>true</code> or <code>false</code> 
	 */
	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}
	/**
	 * Sets if value must be case sensitive matched
	 * @param matchCaseSensitive if value must be case sensitive matched
	 */
	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}
	/**
	 * <code>true</code> if whitespaces needs to be ignored
	 */
	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}
	/**
	 * Sets if the payloads must be ignored against whitespaces
	 * @param matchIgnoreWhitespaces if the payloads must be ignored against whitespaces
	 */
	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}
	/**
	 * Returns the way how the payload has to be analyzed
	 * @return the evaluation mode. Default is {@link Evaluation#stringValue}
	 */
	public Evaluation getEvaluation() {
		return evaluation;
	}
	
	@Override
	public Evaluation getEvalForBtm(){
		// The BTM evaluation is always the same value as the payload evaluation mode.
		return getEvaluation();
	}

	/**
	 * Overrides the evaluation mode
	 * @param evaluation the evaluation mode
	 */
	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}
	/**
	 * Returns the tagged regular expression
	 * @return a regex which acts like a tag
	 */
	public String getTaggedRegex() {
		return taggedRegex;
	}
	/**
	 * Sets the tagged regular expression
	 * @param taggedRegex the expression as a String
	 */
	public void setTaggedRegex(String taggedRegex) {
		this.taggedRegex = taggedRegex;
	}
	/**
	 * Returns the value to match
	 * @return the value which has to be matched
	 */
	public String getValueToMatch() {
		return valueToMatch;
	}
	/**
	 * Sets the value to match
	 * @param valueToMatch the value that must be matched
	 */
	public void setValueToMatch(String valueToMatch) {
		this.valueToMatch = valueToMatch;
	}
	/**
	 * Returns the inspected method of messages on the given destination (name)
	 * @return the used method which must be recorded
	 */
	public UsedMethod getUsedMethod() {
		
		return usedMethod;
	}
	/**
	 * Set the inspected method of messages on the given destination (name)
	 * @param usedMethod the used method which has to be recorded
	 */
	public void setUsedMethod(UsedMethod usedMethod) {
		this.usedMethod = usedMethod;
	}
	
	@Override
	public JmsMeasure clone() {
		return (JmsMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// The destination name alone is the key, so measures differing only in payload settings
		// share one key.
		return destinationName;
	}


	/**
	 * Returns if the shape of this measure is describing a capture based measure.
	 *  
	 * @return <code>true</code> if this measure is capture based or otherwise <code>false</code>
	 */
	public boolean isCaptureBased(){
		boolean isCapture = false;
		// Capture based only when the metric reference has a key id exactly equal to "Messaging -
		// Destination". A missing reference or key id yields false.
		if(metricReference != null && metricReference.getKeyId() != null){
			isCapture = metricReference.getKeyId().equals("Messaging - Destination");
		}
		return isCapture;
	}

	/**
	 * Returns the matching mode by which the destination has to be compared.
	 * 
	 * @return the name match
	 */
	public StringMatch getDestinationNameMatch() {
		return destinationNameMatch;
	}
	/**
	 * Sets the matching mode by which the destination has to be compared.
	 * 
	 * @param destinationNameMatch the name match
	 */
	public void setDestinationNameMatch(StringMatch destinationNameMatch) {
		this.destinationNameMatch = destinationNameMatch;
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		// Superclass state first, then all nine fields under the keys saveState writes. Each
		// field's current value is handed in as the default.
		super.restoreState(memento, objectCache);
		this.destinationName = memento.getString(DESTINATION_NAME_KEY, this.destinationName);
		this.destinationNameMatch = memento.getEnum(DESTINATION_NAME_MATCH_KEY, this.destinationNameMatch);
		this.match = memento.getEnum(MATCH_KEY, this.match);
		this.matchCaseSensitive = memento.getBoolean(MATCH_CASE_SENSITIVE_KEY, this.matchCaseSensitive);
		this.matchIgnoreWhitespaces = memento.getBoolean(MATCH_IGNORE_WHITESPACES_KEY, this.matchIgnoreWhitespaces);
		this.valueToMatch = memento.getString(VALUE_TO_MATCH_KEY, this.valueToMatch);
		this.evaluation = memento.getEnum(EVALUATION_KEY, this.evaluation);
		this.taggedRegex = memento.getString(TAGGED_REGEX_KEY, this.taggedRegex);
		this.usedMethod = memento.getEnum(USED_METHOD_KEY, this.usedMethod);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
		// Write order mirrors restoreState. Keep both methods in step when a field is added.
		super.saveState(memento, objectCache);
		memento.putString(DESTINATION_NAME_KEY, this.destinationName);
		memento.putEnum(DESTINATION_NAME_MATCH_KEY, this.destinationNameMatch);
		memento.putEnum(MATCH_KEY, this.match);
		memento.putBoolean(MATCH_CASE_SENSITIVE_KEY, this.matchCaseSensitive);
		memento.putBoolean(MATCH_IGNORE_WHITESPACES_KEY, this.matchIgnoreWhitespaces);
		memento.putString(VALUE_TO_MATCH_KEY, this.valueToMatch);
		memento.putEnum(EVALUATION_KEY, this.evaluation);
		memento.putString(TAGGED_REGEX_KEY, this.taggedRegex);
		memento.putEnum(USED_METHOD_KEY, this.usedMethod);
	}
}
