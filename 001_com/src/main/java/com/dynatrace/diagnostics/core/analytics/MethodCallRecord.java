/*
 * Accumulates per-method call statistics for an analyzer result: each update call folds one
 * PurePath node's exclusive and total execution, CPU, sync and wait times, plus an exception
 * count, into StatCounter fields. Agent names and API strings can be widened later through
 * addAgentName and the mergeApi overloads. Identity for equals and hashCode is the displayed
 * method name plus class name, where a SpecialMethodCall's name replaces the name derived from the
 * MetaMethod. Records order by their summed exclusive execution time, and matchesNode ties a
 * record to a node by names and API strings.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MethodCallRecord extends AbstractMetaMethodRecord implements AnalyzerResultRecordInterface, Serializable {

	private static final long serialVersionUID = 3689626982678016049L;

	private String			mostSignificantApi = null;
	
	/**
	 * API strings of the method. matchesNode pairs a null array only with a node that has no API
	 * strings, while both mergeApi overloads need it non-null.
	 */
	private String[]		api = null;
	/**
	 * Sorted and duplicate-free, so getAgentName lists agents alphabetically. As a TreeSet with
	 * natural ordering it throws NullPointerException when a null name is added.
	 */
	private final TreeSet<String> agentNames = new TreeSet<String>();

	/**
	 * The exclusive counters stay null after the no-argument constructor until the setters fill
	 * them, and update needs every one of them non-null.
	 */
	private StatCounter		counterCalls = null;

	private StatCounter		counterExeTime = null;
	private StatCounter		counterExceptions = null;
	private StatCounter		counterExeCpuTime = null;
	private StatCounter		counterSyncTime = null;
	private StatCounter		counterWaitTime = null;
	// times including the called methods; the record serializer does not carry them, so a
	// resolved record starts them empty
	private StatCounter		counterTotalTime = new StatCounter();
	private StatCounter		counterTotalCpuTime = new StatCounter();
	private StatCounter		counterTotalSyncTime = new StatCounter();
	private StatCounter		counterTotalWaitTime = new StatCounter();
	
	/**
	 * When set, its name replaces the MetaMethod-derived name in getMethodName, equals and
	 * hashCode, and its kind is what getKind returns.
	 */
	private SpecialMethodCall specialMethodCall = null;
	
	// build methodName only if needed
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String methodName 		= null;
	/**
	 * Both cached names are skipped by the serializer, so a deserialized record rebuilds them from
	 * its MetaMethod on first use.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String shortMethodName 	= null;

	/**
	 * Leaves the exclusive counters null and the agent set empty; only the total counters exist,
	 * from their field initializers.
	 */
	public MethodCallRecord() {
		// empty default constructor
	}
	
	/**
	 * Starts a record for one agent with fresh, empty exclusive counters. The agent name must be
	 * non-null because of the TreeSet.
	 */
	public MethodCallRecord(final String agentName, final MetaMethod method, final String mostSignificantApi, final String[] api) {
		setMetaMethod(method);
		this.agentNames.add(agentName);
		this.mostSignificantApi = mostSignificantApi;
		this.api = api;
		this.counterCalls = new StatCounter();
		this.counterExeTime = new StatCounter();
		this.counterExceptions = new StatCounter();
		this.counterExeCpuTime = new StatCounter();
		this.counterSyncTime = new StatCounter();
		this.counterWaitTime = new StatCounter();
	}
	
	/**
	 * Stores the given counters as they are, so the record and the caller share them. The total
	 * counters keep their fresh initial values.
	 */
	protected MethodCallRecord(final String agentName, final MetaMethod method, final String mostSignificantApi, final String[] api,
			final StatCounter counterCalls,
			final StatCounter counterExeTime, final StatCounter counterExceptions, final StatCounter counterExeCpuTime, 
			final StatCounter counterSyncTime, final StatCounter counterWaitTime) {
		setMetaMethod(method);
		this.agentNames.add(agentName);
		this.mostSignificantApi = mostSignificantApi;
		this.api = api;
		this.counterCalls = counterCalls;
		this.counterExeTime = counterExeTime;
		this.counterExceptions = counterExceptions;
		this.counterExeCpuTime = counterExeCpuTime;
		this.counterSyncTime = counterSyncTime;
		this.counterWaitTime = counterWaitTime;
	}
	
	/**
	 * As the constructor above, with the total counters, all stored without copying.
	 */
	protected MethodCallRecord(final String agentName, final MetaMethod method, final String mostSignificantApi, final String[] api,
			final StatCounter counterCalls, final StatCounter counterExeTime, final StatCounter counterTotalTime,
			final StatCounter counterExceptions, final StatCounter counterExeCpuTime, final StatCounter counterTotalCpuTime,
			final StatCounter counterSyncTime, final StatCounter counterWaitTime,
			final StatCounter counterTotalSyncTime, final StatCounter counterTotalWaitTime) {
		this(agentName, method, mostSignificantApi, api, counterCalls, counterExeTime, counterExceptions, counterExeCpuTime,
				counterSyncTime, counterWaitTime);
		this.counterTotalTime = counterTotalTime;
		this.counterTotalCpuTime = counterTotalCpuTime;
		this.counterTotalSyncTime = counterTotalSyncTime;
		this.counterTotalWaitTime = counterTotalWaitTime;
	}
	
	/**
	 * Orders ascending by summed exclusive execution time, so sums of 40 against 75 give -1 and
	 * equal sums give 0. The argument is cast, so it must be a MethodCallRecord.
	 */
	@Override
	public int compareTo(Record record) {
		if(counterExeTime.sum < ((MethodCallRecord)record).counterExeTime.sum) return -1;
    	if(counterExeTime.sum == ((MethodCallRecord)record).counterExeTime.sum) return 0;
    	
    	return 1;
	}
	
	/**
	 * Folds one node into the record: one call, the node's cached exclusive times and its total
	 * times. An exceptions value of 0 leaves the exception counter untouched, while a value of 3
	 * adds 3 in one step.
	 */
	public final void update(final ExecPathNodeInterface epni, int exceptions) {
		counterCalls.add(1.0);
		counterExeTime.add(epni.getCachedExeTime());
		counterExeCpuTime.add(epni.getCachedExeCPUTime());
		if(exceptions != 0) {
			counterExceptions.add(exceptions);
		}
		counterSyncTime.add(epni.getCachedSyncTime());
		counterWaitTime.add(epni.getCachedWaitTime());
		counterTotalTime.add(epni.getTotalTime());
		counterTotalCpuTime.add(epni.getTotalCPUTime());
		counterTotalSyncTime.add(epni.getTotalSyncTime());
		counterTotalWaitTime.add(epni.getTotalWaitTime());
	}
	
	public String[] getApi() {
		return api;
	}
	
	/**
	 * Returns the same array as getApi without copying; unlike getApi it cannot be overridden.
	 */
	public final String[] getApiSerializer() {
		return api;
	}
	
	public String getMostSignificantApi() {
		return mostSignificantApi;
	}

	/**
	 * A special call's name wins. Otherwise MetaMethod.toString is computed once and cached, and
	 * later calls return that cached string.
	 */
	@Override
	public String getMethodName() {
		if(specialMethodCall != null) {
			return specialMethodCall.name;
		}
		
		if (methodName == null) {
			methodName = getMetaMethod().toString();
		}
		
		return methodName;
	}
	
	/**
	 * Same precedence and caching as getMethodName, with its own cache filled from
	 * MetaMethod.toShortString.
	 */
	public String getMethodNameWithShortArguments() {
		if(specialMethodCall != null) {
			return specialMethodCall.name;
		}
		
		if (shortMethodName == null){
			shortMethodName = getMetaMethod().toShortString();
		}
		
		return shortMethodName;
	}

	@Override
	public String getClassName() {
		return getMetaMethod().getClassName();
	}
	
	public StatCounter getCounterExeTime() {
		return counterExeTime;
	}
	
	public StatCounter getCounterExeCpuTime() {
		return counterExeCpuTime;
	}
	
	public StatCounter getCounterSyncTime() {
		return counterSyncTime;
	}
	
	public StatCounter getCounterWaitTime() {
		return counterWaitTime;
	}
	
	public StatCounter getCounterTotalTime() {
		return counterTotalTime;
	}

	public StatCounter getCounterTotalCpuTime() {
		return counterTotalCpuTime;
	}

	public StatCounter getCounterTotalSyncTime() {
		return counterTotalSyncTime;
	}

	public StatCounter getCounterTotalWaitTime() {
		return counterTotalWaitTime;
	}

	public StatCounter getCounterExceptions() {
		return counterExceptions;
	}
	
	/**
	 * Compares only the displayed method name and class name; API strings, agents and counters are
	 * ignored. Two records with the same special name and class are therefore equal even with
	 * different MetaMethods.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		
		if (!(other instanceof MethodCallRecord)) {
			return false;
		}

		MethodCallRecord otherR = (MethodCallRecord) other;

		return this.getMethodName().equals(otherR.getMethodName()) && this.getClassName().equals(otherR.getClassName());
	}

	/**
	 * Hashes the same two values equals uses, which keeps the pair consistent: 7*31 plus the name
	 * hash, then that times 31 plus the class-name hash.
	 */
	@Override
	public int hashCode() {
		int result = 7;
		result = 31 * result + getMethodName().hashCode();
		result = 31 * result + getClassName().hashCode();
		return result;
	}
	
	public String getSourceFileName() {
		return getMetaMethod().getSourceFileName();
	}
	
	public int getSourceLineNumber() {
		return getMetaMethod().getSourceLineNumber();
	}
	
	/**
	 * A node matches when method and class names agree and the API strings are either both null or
	 * both present and equal. One null and one present never matches.
	 */
	@Override
	public boolean matchesNode(final NodeInfoInterface nii) {

		if (null == nii) {
			return false;
		}
		// method and classnames are equal
		if (this.getMethodName().equals(nii.getMethodName()) && this.getClassName().equals(nii.getClassName())) {

			// check api
			if (null == this.api && null == nii.getSortedApiStrings()) {
				return true;
			} else if (null != this.api && null != nii.getSortedApiStrings()) {
				// Arrays.equals compares position by position, so the same strings in a different
				// order do not match.
				if (!Arrays.equals(api, nii.getSortedApiStrings())) {
					return false;
				}
			} else {
				return false;
			}

			return true;
		}

		return false;

	}

	/**
	 * Returns the live set rather than a copy, so changes made by the caller alter this record.
	 */
	public Set<String> getAgentNames() {
		return agentNames;
	}

	public void addAgentName(String agentName) {
		agentNames.add(agentName);
	}
	
	/**
	 * Joins the sorted agent names with ", ": the set {b, a} gives "a, b", and an empty set gives
	 * an empty string.
	 */
	public String getAgentName() {
		StringBuilder sb = new StringBuilder();
		// Set once the first name is written; from then on each name is preceded by a separator.
		boolean firstAgent = false;
		for (String agentName : agentNames) {
	        if (!firstAgent) {
	            firstAgent = true;
	        } else {
	            sb.append(", ");
	        }
	        sb.append(agentName);
	    }
		return sb.toString();
	}
	
	@Override
	public RecordType getRecordType() {
		return RecordType.MethodCallRecord;
	}
	
	public void setMostSignificantAPI(String mostSignificantAPI) {
		this.mostSignificantApi = mostSignificantAPI;
	}
	
	public void setAPI(String[] api) {
		this.api = api;
	}

	public void setCounterExecTime(StatCounter counterExecTime) {
		this.counterExeTime = counterExecTime;
	}

	public void setCounterExceptions(StatCounter counterExceptions) {
		this.counterExceptions = counterExceptions;
	}
	
	public void setCounterExeCpuTime(StatCounter counterExeCpuTime) {
		this.counterExeCpuTime = counterExeCpuTime;
	}
	
	public void setCounterSyncTime(StatCounter counterSyncTime) {
		this.counterSyncTime = counterSyncTime;
	}
	
	public void setCounterWaitTime(StatCounter counterWaitTime) {
		this.counterWaitTime = counterWaitTime;
	}
	
	public StatCounter getCallCounter() {
		return counterCalls;
	}

	public void setCallCounter(StatCounter calls) {
		this.counterCalls = calls;
	}
	
	public SpecialMethodCall getSpecialMethodCall() {
		return specialMethodCall;
	}

	public void setSpecialMethodCall(SpecialMethodCall specialMethodCall) {
		this.specialMethodCall = specialMethodCall;
	}

	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class SpecialMethodCall {
		public String name;
		public byte kind;
		
		public SpecialMethodCall(String name, byte kind) {
			this.name = name;
			this.kind = kind;
		}
		
		/**
		 * Null-safe equality: two nulls match and one null does not. Otherwise kind and name must
		 * both agree, and two null names count as equal.
		 */
		public static boolean matches(SpecialMethodCall a, SpecialMethodCall b) {
			if(a == null && b == null) {
				return true;
			}
			
			if(a == null || b == null) {
				return false;
			}
			
			if(a.kind != b.kind) {
				return false;
			}
			
			if(a.name == null) {
				if(b.name != null) {
					return false;
				}
			} else if(!a.name.equals(b.name)) {
				return false;
			}
			
			return true;
		}
	}

	/**
	 * Unions the current API strings with the given ones and drops duplicates. The result comes
	 * out of a HashSet, so order is not kept: {A, B} merged with B and C gives A, B and C in hash
	 * order. The current array must be non-null. A single string argument binds to the other
	 * overload, because Java prefers non-varargs methods.
	 */
	public void mergeApi(final String... apiStrings) {
		if(apiStrings == null) {
			return;
		}

		Set<String> apiSet = new HashSet<String>(this.api.length + apiStrings.length);

		for(String s : this.api) {
			apiSet.add(s);
		}

		for(String s : apiStrings) {
			apiSet.add(s);
		}

		this.api = apiSet.toArray(new String[apiSet.size()]);
	}
	
	/**
	 * Appends the string only if no equal element exists, keeping the existing order: {A} plus B
	 * gives {A, B}, while A again leaves it unchanged. A null argument is ignored, and the current
	 * array must be non-null.
	 */
	public void mergeApi(final String apiString) {
		if(apiString == null) {
			return;
		}
		
		for(int i = 0; i < api.length; i++) {
			if(apiString.equals(api[i])) {
				return;
			}
		}
		
		// Arrays.copyOf grows the array by one and leaves the new last slot null until the next
		// line fills it.
		api = Arrays.copyOf(api, api.length + 1);
		api[api.length - 1] = apiString;
	}
	
	public boolean hasSpecialInfo() {
		return specialMethodCall != null;
	}
	
	/**
	 * Replaces any previous special call with a new instance.
	 */
	public void setSpecialInfo(final String name, final byte kind) {
		this.specialMethodCall = new SpecialMethodCall(name, kind);
	}
	
	/**
	 * Returns -1 when there is no special call. If a special call itself uses kind -1, only
	 * hasSpecialInfo tells the two cases apart.
	 */
	public byte getKind() {
		if(specialMethodCall != null) {
			return specialMethodCall.kind;
		}

		return -1;
	}

	/**
	 * Builds a new key on each call from the current MetaMethod and special call, so the key
	 * reflects the record's state at that moment.
	 */
	public MethodCallAnalyzer.MethodCallKey getKey() {
		MethodCallAnalyzer.MethodCallKey key = new MethodCallAnalyzer.MethodCallKey();
		key.updateKey(getMetaMethod(), specialMethodCall);
		return key;
	}
}
