package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Implements access to browser performance metrics which are part of the server Time field 
 */
public class BrowserPerformanceServerMeasure extends BrowserPerformanceMeasure
{
	/**
	 * Key under which the compound class name will be stored in memento.
	 */
	private static final String CLASS_NAME_KEY = "className";
	
	/**
	 * Key under which the compound class name match will be stored in memento.
	 */
	private static final String CLASS_NAME_MATCH_KEY = "classNameMatch";
	
	/**
	 * Key under which the method name will be stored in memento.
	 */
	private static final String METHOD_NAME_KEY = "methodName";
	
	/**
	 * Key under which the method name match will be stored in memento.
	 */
	private static final String METHOD_NAME_MATCH_KEY = "methodNameMatch";

	/**
	 * Empty constructor for automatic instantiation.
	 */
	public BrowserPerformanceServerMeasure()
	{

	}
	
	/**
	 * Constructor for {@link MetricReference}s.
	 *
	 * @param mri MRI of a metric which is associated with this object.
	 */
	public BrowserPerformanceServerMeasure(MetricReferenceInterface mri)
	{
		// call super class constructor
		super(mri);
	}
	
	@Override
	public MeasureType getInitialMeasureType()
	{
		// Overridden so this subclass reports its own measure type.
		return MeasureType.BrowserPerformanceServerMeasure;
	}
	
	/** Class name to match */
	private String className = "";
	
	/**
	 * Sets {@link #className}.
	 *
	 * @param className class name
	 */
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	/**
	 * Gets {@link #className}.
	 *
	 * @return class name to match
	 */
	public String getClassName()
	{
		return this.className;
	}

	/** Strategy to use for matching */
	private StringMatch classNameMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #classNameMatch}.
	 *
	 * @param classNameMatch class name matching strategy
	 */
	public void setClassNameMatch(StringMatch classNameMatch)
	{
		this.classNameMatch = classNameMatch;
	}
	
	/**
	 * Gets {@link #classNameMatch}.
	 *
	 * @return class name matching strategy
	 */
	public StringMatch getClassNameMatch()
	{
		return this.classNameMatch;
	}
	
	/** Method name to match */
	private String methodName = "";
	
	/**
	 * Sets {@link #methodName}.
	 *
	 * @param methodName method name to match
	 */
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
	
	/**
	 * Gets {@link #methodName}.
	 *
	 * @return method name to match
	 */
	public String getMethodName()
	{
		return this.methodName;
	}

	/** Strategy to use for matching */
	private StringMatch methodNameMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #methodNameMatch}.
	 *
	 * @param methodNameMatch method name matching strategy
	 */
	public void setMethodNameMatch(StringMatch methodNameMatch)
	{
		this.methodNameMatch = methodNameMatch;
	}
	
	/**
	 * Gets {@link #methodNameMatch}.
	 *
	 * @return method name matching strategy
	 */
	public StringMatch getMethodNameMatch()
	{
		return this.methodNameMatch;
	}
	
	@Override
	protected boolean matches(MeasureInterface<?> mi)
	{
		if (!super.matches(mi)) 
			return false;
		
		// Exact class comparison, so subclasses never match. The cast below relies on it.
		if(mi.getClass() != BrowserPerformanceServerMeasure.class)
			return false;
			
		BrowserPerformanceServerMeasure md = (BrowserPerformanceServerMeasure)mi;
				
		// Class and method name must both match. The strategies come only from this object.
		if (!matchesString(getClassName(), md.getClassName(), getClassNameMatch())) 
			return false; // compound class name does not match

		if (!matchesString(getMethodName(), md.getMethodName(), getMethodNameMatch())) 
			return false; // method name does not match

		return true;
	}

	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException
	{
		super.restoreState(mi, soci);
		
		// Each getter falls back to the current field value when its key is absent.
		className = mi.getString(CLASS_NAME_KEY, className);
		classNameMatch = mi.getEnum(CLASS_NAME_MATCH_KEY, classNameMatch);
		methodName = mi.getString(METHOD_NAME_KEY, methodName);
		methodNameMatch = mi.getEnum(METHOD_NAME_MATCH_KEY, methodNameMatch);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);

		// Key strings must stay in step with restoreState, or stored values come back as defaults.
		mi.putString(CLASS_NAME_KEY, className);
		mi.putEnum(CLASS_NAME_MATCH_KEY, classNameMatch);
		mi.putString(METHOD_NAME_KEY, methodName);
		mi.putEnum(METHOD_NAME_MATCH_KEY, methodNameMatch);
	}
}
