/*
 * Configures a measure over mobile actions that are selected by a name matcher, with a flag to
 * count only root actions and a stored transformation pattern string. Measures are compared
 * through matches, and matchesSourceGroup adds the inherited source-group check on top of it.
 * clone gives the copy its own matcher so the two do not share it. saveState and restoreState
 * persist the three settings under fixed keys, and restore keeps the current values wherever a key
 * is absent.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class MobileActionMeasure extends EndUserPathBasedMeasure<MeasureConfig> {

	private static final String ACTION_NAME_KEY = "actionName";
	private static final String COUNT_ONLY_ROOT_ACTIONS_KEY = "countOnlyRootActions";
	private static final String TRANSFORMATION_REGEX_KEY = "transformationRegex";

	private StringMatcher nameMatcher = new StringMatcher();
	/**
	 * Defaults to counting only root actions until a setter or a restored memento changes it.
	 */
	private boolean countOnlyRootActions = true;
	private String transformationRegex = "";
	
	public MobileActionMeasure() {
		super();
	}
	
	public MobileActionMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}

	public MobileActionMeasure(MetricReferenceInterface metricRef, StringMatcher pRegexMatcher) {
		this(metricRef);
		// Keeps the given matcher instance itself, so later changes to that matcher affect this
		// measure.
		nameMatcher = pRegexMatcher;
	}
	
	public MobileActionMeasure(MetricReferenceInterface metricRef, StringMatcher pRegexMatcher, AgentGroupReference groupRef) {
		this(metricRef, pRegexMatcher);
		// The source group is set only when one is given; a null group leaves the inherited
		// default.
		if (groupRef != null) {
			this.setFirstSourceGroupId(groupRef);
		}
	}
	
	/**
	 * This constructor keeps the given matcher instance. The metric
	 * reference and source group stay unset.
	 */
	public MobileActionMeasure(final StringMatcher pRegexMatcher) {
		nameMatcher = pRegexMatcher;
	} 
	 
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MobileActionMeasure;
	}

	public StringMatcher getNameMatcher() {
		return this.nameMatcher;
	}

	public boolean isCountOnlyRootActions() {
		return countOnlyRootActions;
	}

	public void setCountOnlyRootActions(boolean countOnlyRootActions) {
		this.countOnlyRootActions = countOnlyRootActions;
	}

	public String getTransformationRegex() {
		return this.transformationRegex;
	}	

	public void setTransformationRegex(final String patternStr) {
		this.transformationRegex = patternStr;
	}	
	
	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		// The exact class check must come first, because matches casts the argument to
		// MobileActionMeasure.
		if (this.getClass() != measure.getClass()) {
			return false;
 		}
		
		if (!matches(measure))
			return false;
		
		return true;
	}
	
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (this.getClass() != measure.getClass()) {
			return false;
 		}
		
		if (!matches(measure))
			return false;
		
		// The own configuration is compared first; the inherited source-group check runs only when
		// it passes.
		if (!super.matchesSourceGroup(measure))
			return false;
		
		return true;
	}
	
	protected boolean matches(MeasureInterface<?> measure) {
		// Callers must ensure the argument is a MobileActionMeasure; both public callers check the
		// class before calling.
		MobileActionMeasure otherMeasure = (MobileActionMeasure)measure;

		// The flag comparison is one-way: a root-only measure rejects one that counts all actions,
		// while a measure counting all actions accepts a root-only one and goes on to the pattern
		// check.
		if (this.countOnlyRootActions && !otherMeasure.countOnlyRootActions) {
			return false;
		}
		
		String pattern = otherMeasure.getNameMatcher().getPattern();
		// The other measure's pattern string is used as the input to this matcher, so the result
		// depends on which side is the receiver.
		return this.nameMatcher.matches(pattern);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append(", ").append(ACTION_NAME_KEY).append("=").append(nameMatcher);
		return str.toString();			
	}

	@Override
	public MobileActionMeasure clone() {
		MobileActionMeasure copy = (MobileActionMeasure)super.clone();
		copy.nameMatcher = nameMatcher.clone();
		return copy;
	}

	@Override
	public String getKey() {
		// The key is the matcher pattern alone, so two measures that differ only in the flag or
		// the transformation pattern share a key.
		return this.nameMatcher.getPattern();
	}
	
	@Override
	public void restoreState(MementoInterface memento,
			StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		super.restoreState(memento, cache);
		
		// The matcher is restored in place into the existing instance; a missing child leaves the
		// current matcher unchanged.
		MementoInterface mementoRegexMatcher = memento.getChild(ACTION_NAME_KEY);
		if (mementoRegexMatcher != null) {
			nameMatcher.restoreState(mementoRegexMatcher, cache);
		}
		// The current field values serve as defaults, so absent keys keep whatever the measure
		// already held.
		countOnlyRootActions = memento.getBoolean(COUNT_ONLY_ROOT_ACTIONS_KEY, countOnlyRootActions);
		transformationRegex = memento.getString(TRANSFORMATION_REGEX_KEY, transformationRegex);
		
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);

		// The matcher child is always written, so a later restore always finds it.
		MementoInterface mementoRegexMatcher = memento.createChild(ACTION_NAME_KEY);
		nameMatcher.saveState(mementoRegexMatcher, cache);
		memento.putBoolean(COUNT_ONLY_ROOT_ACTIONS_KEY, countOnlyRootActions);
		memento.putString(TRANSFORMATION_REGEX_KEY, transformationRegex);
	}

}
