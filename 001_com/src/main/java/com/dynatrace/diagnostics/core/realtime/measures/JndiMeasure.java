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
 * A JndiMeasure specifies the settings of a lookup name based measure. Such a measure observes
 * incoming lookup requests on lookup names of a measure's specified source group.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JndiMeasure extends ServerPathBasedMeasure<com.dynatrace.diagnostics.global.MeasureConfig>  {

	// keys for memento
	private static final String LOOKUP_NAME_KEY = "lookupname";
	/**
	 * These keys are shared by saveState and restoreState. Renaming one leaves values saved under
	 * the old name unread.
	 */
	private static final String LOOKUP_NAME_MATCH_KEY = "lookupnamematch";

	/**
	 * Defaults are an empty lookup name compared exactly. setLookupName turns null into the empty
	 * string.
	 */
	private String lookupName = "";
	private StringMatch lookupNameMatch = StringMatch.equals;

	/**
	 * Constructs an uninitialized {@link JndiMeasure} object.
	 */
	public JndiMeasure() {
		super();
	}

	/**
	 * Constructs an initialized {@link JndiMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 */
	public JndiMeasure(MetricReferenceInterface mri) {
		super(mri);
	}

	/**
	 * Constructs an initialized {@link JndiMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	lookupName
	 *        	The JNDI lookup name this {@link JndiMeasure} shall be aware of.
	 */
	public JndiMeasure(MetricReferenceInterface mri, String lookupName) {
		super(mri);
		// A null lookup name keeps the empty default.
		if(lookupName != null) {
			this.lookupName = lookupName;
		}
	}
	
	/**
	 * Constructs an initialized {@link JndiMeasure} object for subbing to a Metric.
	 * 
	 * @param	mri
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	lookupName
	 *        	The JNDI lookup name this {@link JndiMeasure} shall be aware of.
	 * @param 	lookupNameMatch
	 * 			The match of how the lookupName must match.
	 */
	public JndiMeasure(MetricReferenceInterface mri, String lookupName, StringMatch lookupNameMatch){
    this(mri, lookupName, lookupNameMatch, null);
	}

	/**
	 * Constructs an initialized {@link JndiMeasure} object for subbing to a Metric.
	 * 
	 * @param	metricRef
	 *        	The {@link MetricReferenceInterface} with which this measure
	 *        	will point to a {@link Metric}.
	 * @param	lookupName
	 *        	The JNDI lookup name this {@link JndiMeasure} shall be aware of.
	 * @param 	reference
	 *        	The server group this measure is subscribed to.
	 */
	public JndiMeasure(MetricReferenceInterface metricRef, String lookupName, StringMatch lookupNameMatch, AgentGroupReference reference) {
		// Delegating first sets the name. A null match mode or group reference leaves the default
		// mode and the source groups as they are.
		this(metricRef, lookupName);
		if(lookupNameMatch != null){
			this.lookupNameMatch = lookupNameMatch;
		}
		if(reference != null){
			this.setFirstSourceGroupId(reference);
		}
		
	}

	/**
	 * Constructs a {@link JndiMeasure} object without any subscriptions to {@link Metric}s.
	 * 
	 * @param	lookupName
	 *        	The JNDI lookup name this {@link JndiMeasure} shall be aware of.
	 */
	public JndiMeasure(String lookupName) {
		super();

		this.lookupName = lookupName;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.JndiMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> otherMeasure) {
		// Exact class comparison rather than instanceof, so an instance of a subclass never
		// matches.
		if (otherMeasure.getClass() != getClass()) {
			return false;
		}

		JndiMeasure measure = (JndiMeasure) otherMeasure;

		if (!matchesLookupName(measure)) {
			return false;
		}

		return true;
	}
	
	private boolean matchesLookupName(JndiMeasure measure) {
		// Only the lookup name takes part, under this measure's own mode, with no case or
		// whitespace flags. The result can differ with direction when the two modes differ.
		return matchesString(getLookupName(), measure.getLookupName(), getLookupNameMatch());
	}
	
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> otherMeasureInterface) {
		if (otherMeasureInterface.getClass() != getClass()) {
			return false;
		}

		JndiMeasure otherMeasure = (JndiMeasure) otherMeasureInterface;

		// The lookup name must match before the inherited source-group check is consulted.
		if (!matchesLookupName(otherMeasure)) {
			return false;
		}

		if (!super.matchesSourceGroup(otherMeasure)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",");
		sb.append("lookupName=");
		sb.append(lookupName);
		return sb.toString();
	}

	/**
	 * Returns the lookup name
	 * @return a lookup name
	 */
	public String getLookupName() {
		return lookupName;
	}
	/**
	 * Overrides the current lookup name
	 * @param lookupName Has to be a valid lookup name
	 */
	public void setLookupName(String lookupName) {
		if(lookupName != null) {
			this.lookupName = lookupName;
		} else {
			this.lookupName = "";
		}
	}
	
	@Override
	public JndiMeasure clone() {
		return (JndiMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// The lookup name alone is the key, so measures that differ only in match mode share one
		// key.
		return lookupName;
	}

	/**
	 * Returns the matching mode by which the lookup name has to be compared.
	 * 
	 * @return the lookup name match
	 */
	public StringMatch getLookupNameMatch() {
		return lookupNameMatch;
	}

	/**
	 * Sets the matching mode by which the lookup name has to be compared.
	 * 
	 * @param lookupNameMatch the lookup name match
	 */
	public void setLookupNameMatch(StringMatch lookupNameMatch) {
		this.lookupNameMatch = lookupNameMatch;
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		// Superclass state first, then both fields under the keys saveState writes. Each field's
		// current value is handed in as the default.
		super.restoreState(memento, objectCache);
		this.lookupName = memento.getString(LOOKUP_NAME_KEY, this.lookupName);
		this.lookupNameMatch = memento.getEnum(LOOKUP_NAME_MATCH_KEY, this.lookupNameMatch);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
		super.saveState(memento, objectCache);
		memento.putString(LOOKUP_NAME_KEY, this.lookupName);
		memento.putEnum(LOOKUP_NAME_MATCH_KEY, this.lookupNameMatch);
	}
	
}
