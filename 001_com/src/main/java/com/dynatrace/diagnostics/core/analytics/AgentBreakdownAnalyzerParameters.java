/*
 * Holds the agent breakdown analyzer's settings on top of a record limit: a simple-mode flag and
 * two pool-fixing flags. The flags are saved to and restored from a memento under fixed keys,
 * shown as yes/no user options, compared for equal internal state, and carried over by copy.
 * Changes to the pool flags go through setters that fire property-change events.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.EnumUtils;

import java.util.Map;

/**
 * The parameters used for the agent breakdown analyzer
 * 
 */
public class AgentBreakdownAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 5721780591490608732L;


	/**
	 * Memento key for the simple-mode flag; the two pool flags use their literal property names as
	 * both memento keys and user-option keys.
	 */
	private static final String SIMPLE_OPTION_KEY = "simple"; //$NON-NLS-1$

	/**
	 * Is the simple Analyzer required?
	 */
	private boolean isSimpleMode;
	
	
	/**
	 * Both pool flags start from the helper's defaults. restoreConfiguration falls back to the
	 * current value, so on a fresh instance a missing key yields these defaults.
	 */
	private boolean fixMissingPools = FixMissingPoolsAnalyzerHelper.FIX_MISSING_POOLS_DEFAULT_ENABLED;
	private boolean fixInsignificantPools = FixMissingPoolsAnalyzerHelper.FIX_INSIGNIFICANT_POOLS_DEFAULT_ENABLED;
	

	public AgentBreakdownAnalyzerParameters() {
		this.isSimpleMode = false;
	}

	/**
	 * @param isSimple
	 */
	public AgentBreakdownAnalyzerParameters(boolean isSimple) {
		this.isSimpleMode = isSimple;
	}

	/**
	 * @param source
	 */
	protected AgentBreakdownAnalyzerParameters(AgentBreakdownAnalyzerParameters source) {
		// Takes the superclass state via super(source) and then all three own flags, so copy()
		// yields an instance with equal internal state.
		super(source);
		this.isSimpleMode = source.isSimpleMode;
		
		this.fixMissingPools = source.fixMissingPools;
		this.fixInsignificantPools = source.fixInsignificantPools;
	}

	@Override
	public void restoreConfiguration(MementoInterface memento,
			StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Simple mode is set directly, with a fixed default of false and no event. The pool flags
		// go through their setters with the current value as default, so a missing key leaves the
		// flag unchanged and a changed value fires a property change.
		this.isSimpleMode = memento.getBoolean(SIMPLE_OPTION_KEY, false);
		
		setFixMissingPools(memento.getBoolean("fixMissingPools", fixMissingPools)); //$NON-NLS-1$
		
		setFixInsignificantPools(memento.getBoolean("fixInsignificantPools", fixInsignificantPools)); //$NON-NLS-1$
	}

	@Override
	public void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// These keys must match the ones read in restoreConfiguration for a save and restore to
		// round-trip.
		memento.putBoolean(SIMPLE_OPTION_KEY, isSimpleMode);
		
		memento.putBoolean("fixMissingPools", fixMissingPools); //$NON-NLS-1$
		
		memento.putBoolean("fixInsignificantPools", fixInsignificantPools); //$NON-NLS-1$
	}
	
	@Override
	protected void addAvailableUserOptions(Map<String, String[]> userOptions) {
		super.addAvailableUserOptions(userOptions);
		
		// The pool options are listed only in debug mode, though getUserOption and setUserOption
		// handle their keys in every mode.
		if (ClientUtils.isDebugMode()) {
			userOptions.put("fixMissingPools", EnumUtils.getNames(BasicAnalyzerParameters.YesNoOptions.class)); //$NON-NLS-1$
			
			userOptions.put("fixInsignificantPools", EnumUtils.getNames(BasicAnalyzerParameters.YesNoOptions.class)); //$NON-NLS-1$
		}
	}
	
	@Override
	public String getUserOptionLabel(String userOptionKey, String userOptionValue) {
		
		// A null value asks for the option's own label; yes or no gives the label for that value,
		// and any other value for these keys falls through to the superclass. The key must be
		// non-null because equals is called on it.
		if (userOptionKey.equals("fixMissingPools")){ //$NON-NLS-1$
			if (userOptionValue == null){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
			}else if (userOptionValue.equals(BasicAnalyzerParameters.YesNoOptions.yes.name())){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
			}else if (userOptionValue.equals(BasicAnalyzerParameters.YesNoOptions.no.name())){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
			}
		}
		
		if(userOptionKey.equals("fixInsignificantPools")){ //$NON-NLS-1$
			if (userOptionValue == null){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
			}else if (userOptionValue.equals(BasicAnalyzerParameters.YesNoOptions.yes.name())){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;
			}else if (userOptionValue.equals(BasicAnalyzerParameters.YesNoOptions.no.name())){
				return Messages.AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
			}
		}
		
		return super.getUserOptionLabel(userOptionKey, userOptionValue);
	}
	
	@Override
	public String getUserOption(String userOptionKey) {
		
		if (userOptionKey.equals("fixMissingPools")){ //$NON-NLS-1$
			// Reports the flag as the name of the YesNoOptions constant chosen by fromBoolean, the
			// same form that setUserOption reads back through toBoolean.
			return BasicAnalyzerParameters.YesNoOptions.fromBoolean(this.isFixMissingPools()).name();
		}
	
		if(userOptionKey.equals("fixInsignificantPools")){ //$NON-NLS-1$
			return BasicAnalyzerParameters.YesNoOptions.fromBoolean(this.isFixInsignificantPools()).name();
		}
		
		return super.getUserOption(userOptionKey);
	}
	
	@Override
	public void setUserOption(String userOptionKey, String userOptionValue) {
		// The superclass handles its own keys first. The pool keys are then converted with
		// toBoolean and applied through the setters, which fire a property change only when the
		// value differs.
		super.setUserOption(userOptionKey, userOptionValue);
		
		if (userOptionKey.equals("fixMissingPools")){ //$NON-NLS-1$
			this.setFixMissingPools(BasicAnalyzerParameters.YesNoOptions.toBoolean(userOptionValue));
		}else if(userOptionKey.equals("fixInsignificantPools")){ //$NON-NLS-1$
			this.setFixInsignificantPools(BasicAnalyzerParameters.YesNoOptions.toBoolean(userOptionValue));
		}
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.agentBreakdown;
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters targetParams) {

		// Only the three flags of this class are compared; null or any other parameter type gives
		// false.
		if (!( targetParams instanceof AgentBreakdownAnalyzerParameters)) {
			return false;
		}
		AgentBreakdownAnalyzerParameters overviewParams = (AgentBreakdownAnalyzerParameters) targetParams;

		if (this.isSimpleMode() != overviewParams.isSimpleMode()) {
			return false;
		}
		
		if(this.isFixMissingPools() != overviewParams.isFixMissingPools()){
			return false;
		}
		
		if(this.isFixInsignificantPools() != overviewParams.isFixInsignificantPools()){
			return false;
		}

		return true;
	}

	/**
	 * @return true when simple view is selected
	 */
	public boolean isSimpleMode() {
		return this.isSimpleMode;
	}

	@Override
	public AgentBreakdownAnalyzerParameters copy() throws ObjectCopyException {
		return new AgentBreakdownAnalyzerParameters(this);
	}


	public void setFixMissingPools(boolean fixMissingPools) {
		// No event fires when the value is unchanged; otherwise listeners get the old and new
		// values under the property name fixMissingPools.
		if(this.fixMissingPools != fixMissingPools){
			boolean oldValue = this.fixMissingPools;
			this.fixMissingPools = fixMissingPools;
			firePropertyChange("fixMissingPools", oldValue, fixMissingPools); //$NON-NLS-1$
		}
	}


	/**
	 * Same rule as setFixMissingPools, under the property name fixInsignificantPools.
	 */
	public void setFixInsignificantPools(boolean fixInsignificantPools) {
		if(this.fixInsignificantPools != fixInsignificantPools){
			boolean oldValue = this.fixInsignificantPools;
			this.fixInsignificantPools = fixInsignificantPools;
			firePropertyChange("fixInsignificantPools", oldValue, fixInsignificantPools); //$NON-NLS-1$
		}
	}


	public boolean isFixMissingPools() {
		return fixMissingPools;
	}
	
	public boolean isFixInsignificantPools() {
		return fixInsignificantPools;
	}
}
