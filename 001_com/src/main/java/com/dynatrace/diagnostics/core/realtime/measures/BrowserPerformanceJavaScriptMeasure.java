package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Implements access to browser performance metrics which are related to JavaScript functions 
 */
public class BrowserPerformanceJavaScriptMeasure extends BrowserPerformanceMeasure
{

	/**
	 * Key under which the JavaScript function trigger will be stored in memento.
	 */
	private static final String TRIGGER_KEY = "trigger";
	
	/**
	 * Key under which the JavaScript function trigger match will be stored in memento.
	 */
	private static final String TRIGGER_MATCH_KEY = "triggerMatch";
	
	/**
	 * Key under which the JavaScript function name will be stored in memento.
	 */
	private static final String FUNCTION_NAME_KEY = "functionName";
	
	/**
	 * Key under which the JavaScript function name match will be stored in memento.
	 */
	private static final String FUNCTION_NAME_MATCH_KEY = "functionNameMatch";
	
	/**
	 * Empty constructor for automatic instantiation.
	 */
	public BrowserPerformanceJavaScriptMeasure()
	{
		
	}
	
	/**
	 * Initializing constructor.
	 *
	 * @param sectionName Instrumentation tag name according to {@link #sectionNameMatch}
	 * @param sectionNameMatch Instrumentation tag matching strategy
	 */
	public BrowserPerformanceJavaScriptMeasure(String sectionName, StringMatch sectionNameMatch)
	{
		super(sectionName, sectionNameMatch);
	}
	
	/**
	 * Constructor for {@link MetricReference}s.
	 *
	 * @param mri MRI of a metric which is associated with this object.
	 */
	public BrowserPerformanceJavaScriptMeasure(MetricReferenceInterface mri)
	{
		// call super class constructor
		super(mri);
	}
	
	@Override
	public MeasureType getInitialMeasureType()
	{
		// Overridden so instances report their own type instead of the base
		// BrowserPerformanceMeasure type.
		return MeasureType.BrowserPerformanceJavaScriptMeasure;
	}
	
	/** JavaScript function trigger to match */
	private String trigger = "";
	
	/**
	 * Sets {@link #trigger}.
	 *
	 * @param trigger trigger to match
	 */
	public void setTrigger(String trigger)
	{
		this.trigger = trigger;
	}
	
	/**
	 * Gets {@link #trigger}.
	 *
	 * @return trigger to match
	 */
	public String getTrigger()
	{
		return this.trigger;
	}

	/** Strategy to use for matching */
	private StringMatch triggerMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #triggerMatch}.
	 *
	 * @param triggerMatch matching strategy
	 */
	public void setTriggerMatch(StringMatch triggerMatch)
	{
		this.triggerMatch = triggerMatch;
	}
	
	/**
	 * Gets {@link #triggerMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getTriggerMatch()
	{
		return this.triggerMatch;
	}
	
	/** JavaScript function name to match */
	private String functionName = "";
	
	/**
	 * Sets {@link #functionName}.
	 *
	 * @param functionName function name to match
	 */
	public void setFunctionName(String functionName)
	{
		this.functionName = functionName;
	}
	
	/**
	 * Gets {@link #functionName}.
	 *
	 * @return function name to match
	 */
	public String getFunctionName()
	{
		return this.functionName;
	}

	/** Strategy to use for matching */
	private StringMatch functionNameMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #functionNameMatch}.
	 *
	 * @param functionNameMatch matching strategy
	 */
	public void setFunctionNameMatch(StringMatch functionNameMatch)
	{
		this.functionNameMatch = functionNameMatch;
	}
	
	/**
	 * Gets {@link #functionNameMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getFunctionNameMatch()
	{
		return this.functionNameMatch;
	}
	
	@Override
	protected boolean matches(MeasureInterface<?> mi)
	{
		// The base class checks the section name first. Its cast to BrowserPerformanceMeasure
		// holds because matchesConfig and matchesSourceGroup have already done the instanceof
		// check.
		if (!super.matches(mi)) 
			return false;
		
		// Exact class comparison rather than instanceof, so an instance of any subclass never
		// matches. The cast below relies on this check.
		if(mi.getClass()!=BrowserPerformanceJavaScriptMeasure.class)
			return false;
			
		BrowserPerformanceJavaScriptMeasure md = (BrowserPerformanceJavaScriptMeasure)mi;
				
		// Trigger and function name must both match. The strategies come only from this object,
		// and the other measure's strategies are ignored.
		if (!matchesString(getTrigger(), md.getTrigger(), getTriggerMatch())) 
			return false; // trigger does not match
		
		if (!matchesString(getFunctionName(), md.getFunctionName(), getFunctionNameMatch())) 
			return false; // function name does not match

		return true;
	}

	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException
	{
		// Base state is restored first. Each getter gets the current field as its default, so a
		// missing key keeps the field's value.
		super.restoreState(mi, soci);
		
		trigger = mi.getString(TRIGGER_KEY, trigger);
		// The cast holds only if the value under this key was written from a StringMatch field, as
		// saveState does.
		triggerMatch = mi.getEnum(TRIGGER_MATCH_KEY, triggerMatch);
		functionName = mi.getString(FUNCTION_NAME_KEY, functionName);
		functionNameMatch = mi.getEnum(FUNCTION_NAME_MATCH_KEY, functionNameMatch);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);
		
		// Key names must stay in step with restoreState. If one is renamed, stored mementos
		// restore the default for that field.
		mi.putString(TRIGGER_KEY, trigger);
		mi.putEnum(TRIGGER_MATCH_KEY, triggerMatch);
		mi.putString(FUNCTION_NAME_KEY, functionName);
		mi.putEnum(FUNCTION_NAME_MATCH_KEY, functionNameMatch);
	}	

}
