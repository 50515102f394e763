/*
 * Holds the selection of methods that a caller/callee analysis focuses on, keyed by agent name,
 * then class name, then method string. The analyzer calls matches for each node it visits. Methods
 * are registered through add, which creates the inner map and set on demand and counts each new
 * triple once. State equality adds only the nested map to the base record limit and drilldown
 * flag. The selection itself is neither saved to nor restored from a memento.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public final class CallerCalleeAnalyzerParameters extends BasicAnalyzerParameters {

	private static final long serialVersionUID = 5663137929700252159L;

	// Agent name to class name to method strings; matches compares the method string exactly, so
	// it must be given in the same form that was added.
	private final Map<String, Map<String, Set<String>>> agentNameMap;
	
	// Counts the distinct agent/class/method triples added since construction or the last clear,
	// and is marked to be ignored by all serializers.
	@IgnoredBySerializers("ANY")
	private int nrOfMethodCalls = 0;

	protected CallerCalleeAnalyzerParameters(final CallerCalleeAnalyzerParameters other) {
		super(other);
		this.agentNameMap = new HashMap<String, Map<String, Set<String>>>();
		// Deep copy: the per-agent class maps and method sets are not shared with other.
		for (final Map.Entry<String, Map<String, Set<String>>> agentEntry : other.agentNameMap.entrySet()) {
			final Map<String, Set<String>> classMap = new HashMap<String, Set<String>>();
			for (final Map.Entry<String, Set<String>> classEntry : agentEntry.getValue().entrySet()) {
				classMap.put(classEntry.getKey(), new HashSet<String>(classEntry.getValue()));
			}
			this.agentNameMap.put(agentEntry.getKey(), classMap);
		}
		this.nrOfMethodCalls = other.nrOfMethodCalls;
	}
	
	public CallerCalleeAnalyzerParameters() {
		this.agentNameMap = new HashMap<String, Map<String,Set<String>>>();
	}

	/** Parameters for about the given number of selected methods. */
	public CallerCalleeAnalyzerParameters(final int expectedNrOfMethods) {
		// The capacity is at least 16, so 5 expected methods still gives 16 and 100 gives 100; the
		// outer map is keyed by agent, not by method.
		this.agentNameMap = new HashMap<String, Map<String,Set<String>>>(Math.max(16, expectedNrOfMethods));
	}

	// A missing agent or class returns false without creating entries, so lookups never grow the
	// map.
	public boolean matches(final String classname, final String methodname, final String agentName) {
		final Map<String, Set<String>> classMap = this.agentNameMap.get(agentName);
		if (classMap == null) return false;
		final Set<String> methodSet = classMap.get(classname);
		if (methodSet == null) return false;
		return methodSet.contains(methodname);
	}

	public void add(final String className, final String methodName, final Set<String> agentNames) {
		for (final String agentName : agentNames) {
			this.add(className, methodName, agentName);
		}
	}

	public void add(final String className, final String methodName, final String[] agentNames) {
		for (final String agentName : agentNames) {
			this.add(className, methodName, agentName);
		}
	}

	// Example: adding (a1, C, m), then (a1, C, m) again, then (a2, C, m) yields two agents and a
	// counter of 2, because the set rejects the repeat.
	public void add(final String className, final String methodName, final String agentName) {
		Map<String, Set<String>> classMap = this.agentNameMap.get(agentName);
		if (classMap == null) {
			classMap = new HashMap<String, Set<String>>();
			this.agentNameMap.put(agentName, classMap);
		}

		Set<String> methodSet = classMap.get(className);
		if (methodSet == null) {
			methodSet = new HashSet<String>();
			classMap.put(className, methodSet);
		}

		if (methodSet.add(methodName)) {
			this.nrOfMethodCalls++;
		}
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.callerCallee;
	}
	
	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}
	
	@Override
	public boolean hasInternalEqualState(final AnalyzerParameters other) {
		// The counter takes no part in the comparison; only the nested agent, class and method
		// contents must be equal.
		if (!(other instanceof CallerCalleeAnalyzerParameters)) return false;
		final CallerCalleeAnalyzerParameters otherCc = (CallerCalleeAnalyzerParameters) other;
		if (!this.agentNameMap.equals(otherCc.agentNameMap)) return false;
		return true;
	}

	@Override
	public CallerCalleeAnalyzerParameters copy() throws ObjectCopyException {
		return new CallerCalleeAnalyzerParameters(this);
	}
	
	public boolean containsAgentName(final String agentName) {
		return this.agentNameMap.containsKey(agentName);
	}

	// Returns the live map rather than a copy, so changes made through it are not reflected in
	// nrOfMethodCalls.
	public Map<String, Map<String, Set<String>>> getAgentNameMap() {
		return this.agentNameMap;
	}

	public int getNrOfMethodCalls() {
		return this.nrOfMethodCalls;
	}

	public void clear() {
		this.agentNameMap.clear();
		this.nrOfMethodCalls = 0;
	}

	// Both hooks are empty, so a save and restore round trip carries only the base record limit
	// and drilldown flag.
	@Override
	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {}
	
	@Override
	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface mementoCache) {}

	public String getUserOptionLabel(final String optionValue, final String language) {
		throw new UnsupportedOperationException();
	}
	
}
