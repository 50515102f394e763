package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The Class MemoryDumpPortletConfig.
 */
public class MemoryDumpPortletConfig<MDDMC extends MemoryDumpDataModelConfig>
		extends ResourceDumpPortletConfig<MDDMC> {

	/** Key for serialization. */
	public static final String PROPERTY_FORCE_GC = "forceGC";

	/** Key for serialization. */
	public static final String PROPERTY_OPTIMIZE = "optimizedump";

	/** Key for serialization. */
	public static final String PROPERTY_REMOVE_RAW_AFTER_OPTIMIZE = "removerawfile";
	
	/** Key for serialization. */
	public static final String PROPERTY_CALC_PRIMITIVES_NUMBERS_STRINGS = "autobasiccalculation";
	
	/** Whether to perform GC before memory dump. The default is GC is on. */
	private boolean forceGC = true;

	/** Whether to optimize current dump. */
	private boolean optimize = false;
	
	/** Determine whether should remove the raw file of memory dump      */
	private boolean removeRawFileAfterOptimization = true;
	
	/** Determine whether should auto calculate primitives, Number and String */
	private boolean autoCalcPrimitivesNumbersAndString = true;
	
	/**
	 * Instantiates a new memory dump portlet config.
	 * 
	 * @param portletType
	 *            the portlet type
	 */
	public MemoryDumpPortletConfig(PortletTypeInterface portletType) {
		// Field defaults apply until set: forceGC true, optimize false, remove raw file true, auto
		// calculation true.
		super(portletType);
	}

	/**
	 * Whether to forceGC.
	 *
	 * @param forceGC the forceGC
	 */
	public void setForceGC(boolean forceGC) {
		boolean oldValue = this.forceGC;
		this.forceGC = forceGC;
		// Each setter fires a change event with the old and new value under the same key used for
		// serialization.
		firePropertyChange(PROPERTY_FORCE_GC, oldValue, this.forceGC);
	}

	/**
	 * Whether to forceGC.
	 *
	 * @return true, if successful
	 */
	public boolean isForceGC() {
		return forceGC;
	}

	/**
	 * Whether to optimize.
	 *
	 * @param optimize the optimized flag
	 */
	public void setOptimize(boolean optimize) {
		boolean oldValue = this.optimize;
		this.optimize = optimize;
		firePropertyChange(PROPERTY_OPTIMIZE, oldValue, this.optimize);
	}

	/**
	 * Whether to optimize.
	 *
	 * @return true, if successful
	 */
	public boolean isOptimize() {
		return optimize;
	}

	@Override
	public void saveState(MementoInterface memento,
			MementoCacheInterface mementoCache) {

		super.saveState(memento, mementoCache);

		// These keys are written to saved state. Renaming one leaves older saved values unread,
		// and they fall back to the defaults.
		memento.putBoolean(PROPERTY_FORCE_GC, isForceGC());
		memento.putBoolean(PROPERTY_OPTIMIZE, isOptimize());
		memento.putBoolean(PROPERTY_REMOVE_RAW_AFTER_OPTIMIZE,
				isRemoveRawFileAfterOptimization());
		memento.putBoolean(PROPERTY_CALC_PRIMITIVES_NUMBERS_STRINGS,
				isAutoCalcPrimitivesNumbersAndString());
	}

	@Override
	public void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {

		super.restoreValidatedState(memento, statefulObjectCache);

		// A missing key keeps the current field value. Restoring goes through the setters, so a
		// property change event fires for each of the four flags.
		setForceGC(memento.getBoolean(PROPERTY_FORCE_GC, isForceGC()));
		setOptimize(memento.getBoolean(PROPERTY_OPTIMIZE, isOptimize()));
		setRemoveRawFileAfterOptimization(memento.getBoolean(PROPERTY_REMOVE_RAW_AFTER_OPTIMIZE, isRemoveRawFileAfterOptimization()));
		setAutoCalcPrimitivesNumbersAndString(memento.getBoolean(PROPERTY_CALC_PRIMITIVES_NUMBERS_STRINGS,
														isAutoCalcPrimitivesNumbersAndString()));
	}

	public ContentType getContentType() {
		// Always Other for this portlet config.
		return ContentType.Other;
	}
	
	public boolean isRemoveRawFileAfterOptimization() {
		return removeRawFileAfterOptimization;
	}

	/**
	 * Determine whether the raw file of memory dump should be removed
	 * after created its optimized version.
	 * @param removeRawFileAfterOptimization - true if should remove the raw dump file
	 */
	public void setRemoveRawFileAfterOptimization(
			boolean removeRawFileAfterOptimization) {
		// Fires under PROPERTY_REMOVE_RAW_AFTER_OPTIMIZE, which is also the memento key.
		boolean oldVal = this.removeRawFileAfterOptimization;
		this.removeRawFileAfterOptimization = removeRawFileAfterOptimization;
		this.firePropertyChange(PROPERTY_REMOVE_RAW_AFTER_OPTIMIZE, oldVal, 
								this.removeRawFileAfterOptimization);
	}

	/**
	 * Determine whether session is set to make computation of primitives,
	 * java.lang.Number and java.lang.String automatically. 
	 * @return true if yes 
	 */
	public boolean isAutoCalcPrimitivesNumbersAndString() {
		return this.autoCalcPrimitivesNumbersAndString;
	}

	/**
	 * Set whether computation of primitives, java.lang.Number and
	 * java.lang.String is performed automatically.   
	 * @param autoCalcPrimitivesNumbersAndString - true if computation is done 
	 * 		  automatically 
	 */
	public void setAutoCalcPrimitivesNumbersAndString(
			boolean autoCalcPrimitivesNumbersAndString) {
		boolean oldVal = this.autoCalcPrimitivesNumbersAndString;
		this.autoCalcPrimitivesNumbersAndString = autoCalcPrimitivesNumbersAndString;
		this.firePropertyChange(PROPERTY_CALC_PRIMITIVES_NUMBERS_STRINGS, 
				oldVal, this.autoCalcPrimitivesNumbersAndString);
	}
}
