/*
 * Presents a list of ClassRule objects as one ClassRule so that several rules can be edited
 * together. Each getter returns the value that all wrapped rules share. It falls back to the
 * container's own inherited state when the values differ, or when the first value is null. Each
 * setter writes to every wrapped rule. The list must be non-empty, because the getters read
 * element 0 first.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.AnnotationRuleList;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.List;

/**
 * Keeps the container out of the two named serialization factories; its overridden setters store
 * nothing in the container itself.
 */
@ExcludeFromSerializer ( {"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
	"com.dynatrace.diagnostics.instrumentation.InstrumentationSerializationFactory" })
public class MultiClassRuleContainer extends ClassRule {

	private static final long		serialVersionUID	= 1L;
	// The list reference is kept, not copied, so the caller's later changes to the list show up
	// here.
	private List<ClassRule>	classRules = null;						// all ClassRule objects that are contained in here
	
	public MultiClassRuleContainer(List<ClassRule> classRules) {
		// The inherited state built here is the fallback for mixed values, and none of the
		// overridden setters change it.
		super("");
		this.classRules = classRules;
	}
	
	public boolean isMulti() {
		// True for two or more rules, so a single-rule container reports false.
		return classRules.size() > 1;
	}
	
	public List<ClassRule> getClassRules() {
		return classRules;
	}
	
	@Override
	public String getPattern() {
		// Example: patterns "A" and "A" return "A", while "A" and "B" return the inherited
		// pattern.
		String pattern = classRules.get(0).getPattern();
		if (pattern != null) {
			for (ClassRule currentClassRule : classRules) {
				if( !pattern.equals(currentClassRule.getPattern()) ) {
					return super.getPattern();
				}
			}
		} else {
			return super.getPattern();			
		}
		return pattern;
	}
	
	@Override
	public void setPattern(String pattern) {
		for (ClassRule currentClassRule : classRules) {
			currentClassRule.setPattern(pattern);
		}
	}

	@Override
	public Sensor.MatchType getMatch() {
		Sensor.MatchType match = classRules.get(0).getMatch();
		if (match != null) {
			for (ClassRule currentClassRule : classRules) {
				if( !match.equals(currentClassRule.getMatch()) ) {
					return super.getMatch();
				}
			}
		} else {
			return super.getMatch();
		}
		return match;
	}
	
	@Override
	public void setMatch(Sensor.MatchType match) {
		for (ClassRule currentClassRule : classRules) {
			currentClassRule.setMatch(match);
		}
	}

	@Override
	public ClientServerConstants.ClassTechnologyType getTechtype() {
		ClientServerConstants.ClassTechnologyType classTechnologyType = classRules.get(0).getTechtype();
		if (classTechnologyType != null) {
			for (ClassRule currentClassRule : classRules) {
				if( !classTechnologyType.equals(currentClassRule.getTechtype()) ) {
					return super.getTechtype();
				}
			}
		} else {
			return super.getTechtype();			
		}
		return classTechnologyType;
	}
	
	@Override
	public void setTechtype(ClientServerConstants.ClassTechnologyType techtype) {
		for (ClassRule currentClassRule : classRules) {
			currentClassRule.setTechtype(techtype);
		}
	}

	@Override
	public boolean isActive() {
		boolean isActive = classRules.get(0).isActive();
		// A boolean has no null case, so only disagreement triggers the fallback.
		for (ClassRule currentClassRule : classRules) {
			if( isActive != currentClassRule.isActive() ) {
				return super.isActive();
			}
		}
		return isActive;
	}
	
	@Override
	public void setActive(boolean active) {
		for (ClassRule currentClassRule : classRules) {
			currentClassRule.setActive(active);
		}
	}
	
	@Override
	public boolean isUseDelegation() {
		boolean useDelegation = classRules.get(0).isUseDelegation();
		for (ClassRule currentClassRule : classRules) {
			if( useDelegation != currentClassRule.isUseDelegation() ) {
				return super.isUseDelegation();
			}
		}
		return useDelegation;
	}	
	@Override
	public void setUseDelegation(boolean useDelegation) {
		for (ClassRule currentClassRule : classRules) {
			currentClassRule.setUseDelegation(useDelegation);
		}
	}
	
	@Override
	public AnnotationRuleList getAnnotationRules() {
		AnnotationRuleList annotationRuleList = classRules.get(0).getAnnotationRules();
		// Annotation rules are only passed through for a single wrapped rule. With several rules,
		// the inherited list is returned and no merging is done.
		if ((annotationRuleList != null) && !isMulti()) {
			return annotationRuleList;
		}
		return super.getAnnotationRules();
	}
}
