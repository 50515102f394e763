package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Implements access to browser performance metrics which are related to rendering nodes 
 */
public class BrowserPerformanceRenderingMeasure extends BrowserPerformanceMeasure
{
	
	/**
	 * Key under which the rendering node kind will be stored in memento.
	 */
	private static final String CLASS_NAME_KEY = "className";
	
	/**
	 * Key under which the rendering node kind match will be stored in memento.
	 */
	private static final String CLASS_NAME_MATCH_KEY = "classNameMatch";

	/**
	 * Empty constructor for automatic instantiation.
	 */
	public BrowserPerformanceRenderingMeasure()
	{

	}
	
	/**
	 * Constructor for {@link MetricReference}s.
	 *
	 * @param mri MRI of a metric which is associated with this object.
	 */
	public BrowserPerformanceRenderingMeasure(MetricReferenceInterface mri)
	{
		// call super class constructor
		super(mri);
	}
	
	@Override
	public MeasureType getInitialMeasureType()
	{
		return MeasureType.BrowserPerformanceRenderingMeasure;
	}
	
	/** Rendering node kind to match */
	private String kind = "";
	
	/**
	 * Sets {@link #kind}.
	 *
	 * @param kind rendering node kind to match
	 */
	public void setKind(String kind)
	{
		this.kind = kind;
	}
	
	/**
	 * Gets {@link #kind}.
	 *
	 * @return rendering node kind to match
	 */
	public String getKind()
	{
		return this.kind;
	}

	/** Strategy to use for matching */
	private StringMatch kindMatch = StringMatch.equals;
	
	/**
	 * Sets {@link #kindMatch}.
	 *
	 * @param kindMatch matching strategy
	 */
	public void setKindMatch(StringMatch kindMatch)
	{
		this.kindMatch = kindMatch;
	}
	
	/**
	 * Gets {@link #kindMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getKindMatch()
	{
		return this.kindMatch;
	}
	
	@Override
	protected boolean matches(MeasureInterface<?> mi)
	{
		if (!super.matches(mi)) 
			return false;
		
		// Exact class comparison, so subclasses never match. The cast below relies on it.
		if(mi.getClass()!=BrowserPerformanceRenderingMeasure.class)
			return false;
			
		BrowserPerformanceRenderingMeasure md = (BrowserPerformanceRenderingMeasure)mi;
				
		// Apart from the section name, only the node kind is compared, using this object's
		// strategy.
		if (!matchesString(getKind(), md.getKind(), getKindMatch())) 
			return false; // rendering node kind does not match

		return true;
	}

	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException
	{
		super.restoreState(mi, soci);
		
		// kind is stored under "className" and kindMatch under "classNameMatch". Changing these
		// strings stops existing mementos from restoring the values.
		kind = mi.getString(CLASS_NAME_KEY, kind);
		kindMatch = mi.getEnum(CLASS_NAME_MATCH_KEY, kindMatch);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);

		// Written under the same keys that restoreState reads.
		mi.putString(CLASS_NAME_KEY, kind);
		mi.putEnum(CLASS_NAME_MATCH_KEY, kindMatch);
	}
}
