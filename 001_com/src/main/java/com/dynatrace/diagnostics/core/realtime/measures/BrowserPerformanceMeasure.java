package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.EnumSet;

/**
 * Base measure description for the Browser Performance feature.
 * This is a link to calculate measure.
 */
public class BrowserPerformanceMeasure extends PathBasedMeasure<MeasureConfig>
{
	/**
	 * Section types.
	 */
	public enum Type 
	{
		/** Page timer */
		TIMER,
		
		/** Page */
		PAGE
	}

	/**
	 * Key under which the section type will be stored in memento.
	 */
	private static final String SECTION_TYPE_KEY = "sectionType";
	
	/**
	 * Key under which the section name will be stored in memento.
	 */
	private static final String SECTION_NAME_KEY = "sectionName";
	
	/**
	 * Key under which the section name match will be stored in memento.
	 */
	private static final String SECTION_NAME_MATCH_KEY = "sectionNameMatch";
	
	/**
	 * Key under which the notifyTDC flag will be stored in memento.
	 */
	private static final String NOTIFY_TDC_KEY = "notifyTDC";

	/**
	 * Initializing constructor.
	 *
	 * @param sectionName Instrumentation tag name according to {@link #sectionNameMatch}
	 * @param sectionNameMatch Instrumentation tag matching strategy
	 */
	public BrowserPerformanceMeasure(String sectionName, StringMatch sectionNameMatch)
	{
		// Both values are stored as given, null included, and are later passed unchanged to
		// matchesString.
		this.sectionName = sectionName;
		this.sectionNameMatch = sectionNameMatch;
	}

	/**
	 * Empty constructor for automatic instantiation.
	 */
	public BrowserPerformanceMeasure()
	{
		// Defaults: an empty section name compared with StringMatch.equals.
		this.sectionName = "";
		this.sectionNameMatch = StringMatch.equals;
	}
	
	/**
	 * Constructor for {@link MetricReference}s.
	 *
	 * @param mri MRI of a metric which is associated with this object.
	 */
	public BrowserPerformanceMeasure(MetricReferenceInterface mri)
	{
		// call super class constructor
		super(mri);
		
		this.sectionName = "";
		this.sectionNameMatch = StringMatch.equals;
	}

	@Override
	public EnumSet<ServiceContext> getSupportedServiceContexts()
	{
		// Only the BROWSER context is supported, for this class and for every subclass shown.
		return EnumSet.of(ServiceContext.BROWSER);
	}

	@Override
	public MeasureType getInitialMeasureType()
	{
		return MeasureType.BrowserPerformanceMeasure;
	}
	
	/** Type of the instrumented section with calculated measured value */
	private Type sectionType = Type.TIMER;
	
	/**
	 * Returns {@link #sectionType}
	 *
	 * @return Section type
	 */
	public Type getSectionType()
	{
		return this.sectionType;
	}
	
	/**
	 * Sets {@link #sectionType}.
	 *
	 * @param sectionType Section type
	 */
	public void setSectionType(Type sectionType)
	{
		this.sectionType = sectionType;
	}
	
	/**
	 * Instrumentation tag name to match.
	 */
	private String sectionName;
	
	/**
	 * Sets {@link #sectionName}.
	 *
	 * @param sectionName Instrumentation tag name according to <code>sectionNameMatch</code>
	 */
	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}

	/**
	 * Gets {@link #sectionName}.
	 *
	 * @return Instrumentation tag name according to <code>sectionNameMatch</code>
	 */
	public String getSectionName()
	{
		return this.sectionName;
	}
	
	/** Strategy to use for matching */
	private StringMatch sectionNameMatch;

	/**
	 * Sets {@link #sectionNameMatch}.
	 *
	 * @param sectionNameMatch matching strategy
	 */
	public void setSectionNameMatch(StringMatch sectionNameMatch)
	{
		this.sectionNameMatch = sectionNameMatch;
	}
	
	/**
	 * Gets {@link #sectionNameMatch}.
	 *
	 * @return matching strategy
	 */
	public StringMatch getSectionNameMatch()
	{
		return this.sectionNameMatch;
	}

	/**
	 * Sets {@link #sectionType} to given ordinal. Ordinals beyond the enum range are ignored.
	 *
	 * @param ord ordinal number 
	 * @throws IndexOutOfBoundsException if ord is negative
	 */
	public void setSectionType(int ord)
	{
		// Only the upper bound is checked. With TIMER=0 and PAGE=1, the value 1 selects PAGE, and
		// 2 or 5 leave sectionType unchanged.
		if(ord < Type.values().length)
		{
			this.sectionType = Type.values()[ord]; // negative ordinal throws ArrayIndexOutOfBoundsException
		}
	}
	
	/**
	 * A flag that tells whether to notify TDC. 
	 */
	private boolean notifyTestDataCenter = true; 
	
	/**
	 * Whether to notify TDC. <p>
	 * See also comments on {@link #notifyTestDataCenter}. 
	 */
	public boolean isNotifyTestDataCenter()
	{
		return this.notifyTestDataCenter;
	}
	
	/**
	 * Enables or disables notifying TDC. <p>
	 * See also comments on {@link #notifyTestDataCenter}. 
	 */
	public void setNotifyTestDataCenter(boolean tdc)
	{
		this.notifyTestDataCenter = tdc;
	}

	@Override
	public final boolean matchesConfig(MeasureInterface<?> mi)
	{
		// Final, so subclasses can't skip this type check and refine through matches instead. A
		// null argument returns false here because instanceof is false for null.
		if(!(mi instanceof BrowserPerformanceMeasure))
			return false;

		return matches(mi);
	}
	
	@Override
	public final boolean matchesSourceGroup(MeasureInterface<?> mi)
	{
		if(!(mi instanceof BrowserPerformanceMeasure))
			return false;
		
		// The parent's source-group criteria must hold before any per-field comparison is made.
		if (!super.matchesSourceGroup(mi))
			return false;
		
		return matches(mi);
	}
	
	/**
	 * Helper for {@link #matchesConfig(MeasureInterface)}.
	 *
	 * @param mi Check object
	 * @return True when check object considered matching according to its enabled criterions (all parameters of this object should be matched)
	 * @throws NullPointerException Passed argument is null
	 * @throws ClassCastException Passed argument has incompatible type
	 */
	protected boolean matches(MeasureInterface<?> mi)
	{
		// Only the section name is compared at this level. sectionType and notifyTestDataCenter
		// never take part in matching.
		BrowserPerformanceMeasure ma = (BrowserPerformanceMeasure)mi;
		
		if (!matchesString(getSectionName(), ma.sectionName, getSectionNameMatch())) 
			return false; // section name does not match

		return true;
	}

	/**
	 * Restores memento properties which exist for every measure of this type.
	 *
	 * @param mi Memento used for storing measure data.
	 * @param soci Memento cache which is kept exclusively for this memento which might itself contain child objects.
	 */
	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException
	{
		super.restoreState(mi, soci);
		
		// Each getter falls back to the current field value when its key is absent.
		sectionType = mi.getEnum(SECTION_TYPE_KEY, sectionType);
		sectionName = mi.getString(SECTION_NAME_KEY, sectionName);
		sectionNameMatch = mi.getEnum(SECTION_NAME_MATCH_KEY, sectionNameMatch);

		// Unlike the other keys, this one does not fall back to the current field. A memento
		// without it always restores true, even if the field was false before.
		notifyTestDataCenter = mi.getBoolean(NOTIFY_TDC_KEY, true); // defaults to true when missing
	}

	/**
	 * Stores all measure properties in provided memento instance
	 *
	 * @param mi Memento used for storing measure data.
	 * @param mci Memento cache which is kept exclusively for this memento which might itself contain child objects.
	 */
	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci)
	{
		super.saveState(mi, mci);
		
		// Key strings must match those read in restoreState.
		mi.putEnum(SECTION_TYPE_KEY, sectionType);
		mi.putString(SECTION_NAME_KEY, sectionName);
		mi.putEnum(SECTION_NAME_MATCH_KEY, sectionNameMatch);
		mi.putBoolean(NOTIFY_TDC_KEY, notifyTestDataCenter);
	}
}
