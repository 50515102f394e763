package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodProviding;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The method ids an agent sent, each mapped to its {@link MethodRecord}.
 */
public final class MethodTable {

	private final Map<Integer, MethodRecord> records = new ConcurrentHashMap<Integer, MethodRecord>();

	/**
	 * Registers the record under the id unless the id is known already.
	 *
	 * @return the record stored under the id after the call
	 */
	public MethodRecord add(int methodId, MethodRecord methodRecord) {
		MethodRecord known = records.putIfAbsent(methodId, methodRecord);
		return known != null ? known : methodRecord;
	}

	/**
	 * Tells which frames of a sample can be matched against instrumented nodes: those marked
	 * instrumented in the sample and those whose method is known to be instrumented.
	 */
	public static final class MatchableResolver {

		private final Set<MethodRecord> instrumented;

		/**
		 * @param expectedInstrumentedMethods the expected number of instrumented methods
		 */
		public MatchableResolver(int expectedInstrumentedMethods) {
			instrumented = new HashSet<MethodRecord>(expectedInstrumentedMethods);
		}

		public void setInstrumented(MethodRecord methodRecord) {
			if (methodRecord != null) {
				instrumented.add(methodRecord);
			}
		}

		public void setInstrumentedMetaMethod(MetaMethodProviding node) {
			MetaMethod metaMethod = node.getMetaMethod();
			if (metaMethod != null) {
				setInstrumented(metaMethod.getMethodRecord());
			}
		}

		public void setInstrumentedMetaMethods(Collection<? extends MetaMethodProviding> nodes) {
			for (MetaMethodProviding node : nodes) {
				setInstrumentedMetaMethod(node);
			}
		}

		public boolean isMatchable(Sample sample, int index) {
			return sample.isInstrumented(index) || instrumented.contains(sample.getMethods()[index]);
		}
	}
}
