package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.HashSet;

/**
 * This class contains all parameters needed to store the configuration of the method call analyzer
 * object.
 * 
 */

@IgnoredBySerializers("ANY")
public class MethodCallAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;

	/**
	 * saveConfiguration writes these names and restoreConfiguration reads them back. Renaming them
	 * loses stored settings.
	 */
	private static final String REQUIRED_APIS_KEY = "requiredapis"; //$NON-NLS-1$
	private static final String ANALYZE_BROWSER_PATHS_KEY = "analyzebrowserpaths"; //$NON-NLS-1$
	private static final String API_KEY = "api"; //$NON-NLS-1$

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.methodCall;
	}

	public MethodCallAnalyzerParameters() {
	}

	/**
	 * The set is stored as given, not copied.
	 */
	public MethodCallAnalyzerParameters(HashSet<String> requiredApis, boolean analyzeBrowserPaths) {
		this();
		this.requiredApis = requiredApis;
		this.analyzeBrowserPaths = analyzeBrowserPaths;
	}

	/**
	 * Creates a copy of the given {@link MethodCallAnalyzerParameters} instance.
	 * 
	 * @param callAnalyzerParameters
	 *            An instance of the {@link MethodCallAnalyzerParameters} class.
	 */
	protected MethodCallAnalyzerParameters(MethodCallAnalyzerParameters callAnalyzerParameters) {
		super(callAnalyzerParameters);
		// The copy shares the same requiredApis set with the original.
		this.requiredApis = callAnalyzerParameters.requiredApis;
		this.analyzeBrowserPaths = callAnalyzerParameters.analyzeBrowserPaths;
	}

	/**
	 * Returns a copy of the {@link MethodCallAnalyzerParameters} object.
	 * 
	 * @return A copy of the {@link MethodCallAnalyzerParameters} object.
	 */
	@Override
	public MethodCallAnalyzerParameters copy() throws ObjectCopyException {
		return new MethodCallAnalyzerParameters(this);
	}

	/**
	 * Saves the state of the method call analyzer object.
	 * 
	 * @param memento
	 *            The memento to which the state of the method call analyzer object is written.
	 * @param memCacheAccess
	 *            The {@link MementoCacheInterface}.
	 */
	@Override
	public void saveConfiguration(MementoInterface memento, MementoCacheInterface memCacheAccess) {

		// Each API becomes its own child under REQUIRED_APIS_KEY, holding a single API_KEY string.
		// A null or empty set writes no children.
		if (requiredApis != null && requiredApis.size() > 0) {
			for (String api : requiredApis) {
				MementoInterface memento1 = memento.createChild(REQUIRED_APIS_KEY);
				memento1.putString(API_KEY, api);
			}
		}

		memento.putBoolean(ANALYZE_BROWSER_PATHS_KEY, isAnalyzeBrowserPaths());

	}

	/**
	 * Restores the state of the method call analyzer object.
	 * 
	 * @param memento
	 *            The memento which contains the state of the method call analyzer object.
	 * @param stateCacheAccess
	 *            The {@link StatefulObjectCacheInterface}.
	 */
	@Override
	public void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface stateCacheAccess)
			throws IllegalArgumentException {

		// With no stored children, requiredApis keeps its current value. A child without API_KEY
		// adds null to the set.
		MementoInterface[] requiredApiList = memento.getChildren(REQUIRED_APIS_KEY);
		if (requiredApiList != null && requiredApiList.length > 0) {
			HashSet<String> newApiSet = new HashSet<String>(requiredApiList.length);
			for (MementoInterface memento1 : requiredApiList) {
				newApiSet.add(memento1.getString(API_KEY, null));
			}
			setRequiredApis(newApiSet);
		}

		// A missing flag restores as false.
		this.setAnalyzeBrowserPaths(memento.getBoolean(ANALYZE_BROWSER_PATHS_KEY, false));
	}

	/**
	 * Checks whether or not the internal state of this instance equals the state of an instance of the
	 * {@link AnalyzerParameters} object or not.
	 * 
	 * @param analyzerParameters
	 *            The {@link AnalyzerParameters} object to which this instance will be compared.
	 * @return <code>true</code> if both instances have the same internal state,
	 *         <code>false</code> if both instances have a different internal state.
	 */
	@Override
	public boolean hasInternalEqualState(AnalyzerParameters analyzerParameters) {

		if (!(analyzerParameters instanceof MethodCallAnalyzerParameters)) {
			return false;
		}

		MethodCallAnalyzerParameters analyzerParameters1 = (MethodCallAnalyzerParameters) analyzerParameters;

		// required APIs sets
		if (analyzerParameters1.getRequiredApis() != this.getRequiredApis()
				&& (analyzerParameters1.getRequiredApis() == null
				|| !analyzerParameters1.getRequiredApis().equals(this.getRequiredApis()))) {
			return false;
		}

		// analyze browser paths
		if (analyzerParameters1.isAnalyzeBrowserPaths() != this.isAnalyzeBrowserPaths())
			return false;

		return true;
	}

	/**
	 * Sets the list of APIs that should be required if analysis runs. Fires property changes using "
	 * {@value #REQUIRED_APIS_KEY}" as property name.
	 * 
	 * @param requiredApis
	 *            A set of the required APIs.
	 */
	public void setRequiredApis(HashSet<String> requiredApis) {
		// The old value is a snapshot copy, or null when no set was held.
		HashSet<String> oldApiSet = null;
		if (this.requiredApis != null) {
			oldApiSet = new HashSet<String>(this.requiredApis);
		}
		this.requiredApis = requiredApis;
		firePropertyChange(REQUIRED_APIS_KEY, oldApiSet, requiredApis);
	}

	/**
	 * Gets the list of APIs that should be required if analysis runs.
	 * 
	 * @return A set of the required APIs.
	 */
	public HashSet<String> getRequiredApis() {
		return requiredApis;
	}

	public boolean isAnalyzeBrowserPaths() {
		return analyzeBrowserPaths;
	}

	public void setAnalyzeBrowserPaths(boolean analyzeBrowserPaths) {
		// The previous flag is kept so the change event carries both old and new values.
		boolean oldValue = this.analyzeBrowserPaths;
		this.analyzeBrowserPaths = analyzeBrowserPaths;
		firePropertyChange(ANALYZE_BROWSER_PATHS_KEY, oldValue, analyzeBrowserPaths);
	}

	/**
	 * requiredApis stays null until it is set or restored. analyzeBrowserPaths starts as false.
	 */
	private HashSet<String> requiredApis;
	private boolean analyzeBrowserPaths = false;

}
