/*
 * Presents a list of method rules as one editable MethodRule, so several selected rules can be
 * shown and changed together. Each getter reads the first rule's value and returns it only when
 * every rule in the list has the same value; if the value is null or any rule differs, it returns
 * the container's own inherited value instead. Each setter writes the new value into every listed
 * rule and leaves the container's own inherited state unchanged. Annotation and argument rules are
 * passed through only when the list holds exactly one rule. Every getter calls get(0), so an empty
 * list throws IndexOutOfBoundsException.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.AnnotationRuleList;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.List;

@ExcludeFromSerializer({ "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.instrumentation.InstrumentationSerializationFactory" })
public class MultiMethodRuleContainer extends MethodRule {
	
	private static final long			serialVersionUID	= 1L;

	// The caller's list is stored as given, not copied, so later changes to that list change what
	// the getters and setters act on.
	private List<MethodRule>			methodRules			= null;
	
	/**
	 * Create a new container for a selection of method rules.
	 * 
	 * Warning: the getters expect at least one method rule in this selection.
	 */
	public MultiMethodRuleContainer(List<MethodRule> methodRules) {
		// The inherited fields act only as the "mixed values" fallback the getters return, so the
		// container starts with an empty pattern of its own.
		super("");
		// Gives the container a class rule of its own, so the fallback in getTechtype has a class
		// rule to read.
		setClassRule(new ClassRule(""));
		this.methodRules = methodRules;
	} 


	/**
	 * Returns whether this container holds more then one method rules.
	 * 
	 * @return <code>true</code> iff more than one method rule is in this container
	 */
	public boolean isMulti() {
		// Both an empty list and a single rule give false.
		return methodRules.size() > 1;
	}


	public List<MethodRule> getMethodRules() {
		// Returns the held list itself, so changes made through it reach the getters directly.
		return methodRules;
	}
	
	// ------------ overriding MethodRule -------------
	
	public ClientServerConstants.ClassTechnologyType getTechtype() {
		// A missing class rule on any listed rule falls back to the container's own tech type.
		if (methodRules.get(0).getClassRule() == null) return super.getClassRule().getTechtype();
		// A null tech type on the first rule is treated as mixed, like a mismatch.
		ClientServerConstants.ClassTechnologyType type = methodRules.get(0).getClassRule().getTechtype();
		
		if (type == null) return super.getClassRule().getTechtype();
		
		for (MethodRule methodRule : methodRules) {
			// The loop also checks the first rule against itself, which always matches, so any
			// rule that differs or has no class rule makes the result the container's own tech
			// type.
			if (methodRule.getClassRule() == null || !type.equals(methodRule.getClassRule().getTechtype())) return super.getClassRule().getTechtype();
		}
		
		return type;
	}
	
	
	@Override
	public boolean isActive() {
		// Primitive values cannot be null, so the boolean getters have no null check and fall back
		// only when the rules disagree.
		boolean active = methodRules.get(0).isActive();
		for (MethodRule methodRule : methodRules) {
			if (active != methodRule.isActive()) return super.isActive();
		}
		return active;
	}

	@Override
	public void setActive(boolean active) {
		// The setters never call super, so the container's own value, which is the getters'
		// fallback, is never changed by them.
		for (MethodRule methodRule : methodRules) {
			methodRule.setActive(active);
		}
	}


	@Override
	public String getPattern() {
		String pattern = methodRules.get(0).getPattern();
		
		if (pattern == null) return super.getPattern();
		
		for (MethodRule methodRule : methodRules) {
			// Example: patterns "a", "a", "b" fail on the third rule and return the container's
			// pattern, while "a", "a", "a" return "a".
			if (!pattern.equals(methodRule.getPattern())) return super.getPattern();
		}
		
		return pattern;
	}

	@Override
	public void setPattern(String pattern) {
		// After this loop all rules share the pattern, so getPattern returns it, unless it is
		// null, in which case getPattern returns the container's own pattern.
		for (MethodRule methodRule : methodRules) {
			methodRule.setPattern(pattern);
		}
	}


	@Override
	public Sensor.MatchType getMatch() {
		Sensor.MatchType match = methodRules.get(0).getMatch();
		
		if (match == null) return super.getMatch();
		
		for (MethodRule methodRule : methodRules) {
			if (!match.equals(methodRule.getMatch())) return super.getMatch();
		}
		
		return match;
	}

	@Override
	public void setMatch(Sensor.MatchType match) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setMatch(match);
		}
	}


	@Override
	public MethodRule.VisibilityType getVisibility() {
		MethodRule.VisibilityType vis = methodRules.get(0).getVisibility();

		if (vis == null) return super.getVisibility();
		
		for (MethodRule methodRule : methodRules) {
			if (!vis.equals(methodRule.getVisibility())) return super.getVisibility();
		}
		return vis;
	}

	@Override
	public void setVisibility(MethodRule.VisibilityType visibility) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setVisibility(visibility);
		}
	}


	@Override
	public MethodRule.InheritanceType getInheritanceType() {
		MethodRule.InheritanceType instrType = methodRules.get(0).getInheritanceType();

		if (instrType == null) return super.getInheritanceType();
		
		for (MethodRule methodRule : methodRules) {
			if (!instrType.equals(methodRule.getInheritanceType())) return super.getInheritanceType();
		}
		return instrType;
	}

	@Override
	public void setInheritanceType(MethodRule.InheritanceType instrType) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setInheritanceType(instrType);
		}
	}

	
	@Override
	public AnnotationRuleList getAnnotationRules() {
		AnnotationRuleList annRules = methodRules.get(0).getAnnotationRules();
		
		// Annotation rules are never merged: with two or more rules, or a null list on the only
		// rule, the container's own list is returned.
		if (annRules == null || isMulti()) return super.getAnnotationRules();
		
		return annRules;
	}
	
	@Override
	public String getApi() {
		String api = methodRules.get(0).getApi();

		if (api == null) return super.getApi();
		
		for (MethodRule methodRule : methodRules) {
			if (!api.equals(methodRule.getApi())) return super.getApi();
		}
		return api;
	}
	
	@Override
	public void setApi(String api) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setApi(api);
		}
	}


	@Override
	public Rule.IncludeType getIncludeType() {
		Rule.IncludeType incl = methodRules.get(0).getIncludeType();

		if (incl == null) return super.getIncludeType();
		
		for (MethodRule methodRule : methodRules) {
			if (!incl.equals(methodRule.getIncludeType())) return super.getIncludeType();
		}
		return incl;
	}

	@Override
	public void setIncludeType(Rule.IncludeType incl) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setIncludeType(incl);
		}
	}


	@Override
	public boolean isOnlyInstrumentIfSyncHappens() {
		boolean instr = methodRules.get(0).isOnlyInstrumentIfSyncHappens();
		
		for (MethodRule methodRule : methodRules) {
			// Example: [true, true, false] gives the container's value, while [false, false] gives
			// false.
			if (instr != methodRule.isOnlyInstrumentIfSyncHappens()) return super.isOnlyInstrumentIfSyncHappens();
		}
		return instr;
	}

	@Override
	public void setOnlyInstrumentIfSyncHappens(boolean onlyInstrumentIfSyncHappens) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setOnlyInstrumentIfSyncHappens(onlyInstrumentIfSyncHappens);
		}
	}

	@Override
	public boolean isCaptureSyncTime() {
		boolean instr = methodRules.get(0).isCaptureSyncTime();
		
		for (MethodRule methodRule : methodRules) {
			if (instr != methodRule.isCaptureSyncTime()) return super.isCaptureSyncTime();
		}
		return instr;
	}

	@Override
	public void setCaptureSyncTime(boolean captureSyncTime) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setCaptureSyncTime(captureSyncTime);
		}
	}

	@Override
	public boolean isCaptureEvents() {
		boolean capture = methodRules.get(0).isCaptureEvents();
		
		for (MethodRule methodRule : methodRules) {
			if (capture != methodRule.isCaptureEvents()) return super.isCaptureEvents();
		}
		return capture;
	}

	@Override
	public void setCaptureEvents(boolean captureEvents) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setCaptureEvents(captureEvents);
		}
	}

	@Override
	public boolean isEntryPoint() {
		boolean entry = methodRules.get(0).isEntryPoint();
		
		for (MethodRule methodRule : methodRules) {
			if (entry != methodRule.isEntryPoint()) return super.isEntryPoint();
		}
		return entry;
	}

	@Override
	public void setEntryPoint(boolean isEntryPoint) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setEntryPoint(isEntryPoint);
		}
	}

	@Override
	public boolean isCaptureReturnValue() {
		boolean capture = methodRules.get(0).isCaptureReturnValue();
		
		for (MethodRule methodRule : methodRules) {
			if (capture != methodRule.isCaptureReturnValue()) return super.isCaptureReturnValue();
		}
		return capture;
	}

	@Override
	public void setCaptureReturnValue(boolean captureReturnValue) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setCaptureReturnValue(captureReturnValue);
		}
	}

	@Override
	public boolean isOverrideable() {
		boolean overr = methodRules.get(0).isOverrideable();
		
		for (MethodRule methodRule : methodRules) {
			if (overr != methodRule.isOverrideable()) return super.isOverrideable();
		}
		return overr;
	}

	@Override
	public void setOverrideable(boolean overrideable) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setOverrideable(overrideable);
		}
	}


	@Override
	public boolean isArgumentsSpecified() {
		boolean arguments = methodRules.get(0).isArgumentsSpecified();
		
		for (MethodRule methodRule : methodRules) {
			if (arguments != methodRule.isArgumentsSpecified()) return super.isArgumentsSpecified();
		}
		return arguments;
	}

	@Override
	public void setArgumentsSpecified(boolean argumentsSpecified) {
		for (MethodRule methodRule : methodRules) {
			methodRule.setArgumentsSpecified(argumentsSpecified);
		}
	}

	@Override
	public List<ArgumentRule> getArgumentRules() {
		List<ArgumentRule> argRules = methodRules.get(0).getArgumentRules();
		
		// As with annotation rules, the argument rules of a single rule are exposed only when
		// there is no multi-selection.
		if (argRules == null || isMulti()) return super.getArgumentRules();

		return argRules;
	}
	
}
