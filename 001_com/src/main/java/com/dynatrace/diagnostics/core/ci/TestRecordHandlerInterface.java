package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Per-TestType handler looked up through the factory. Each method takes the TestRecord being
 * displayed and supplies dashlet ids, filter criteria and path identifiers for it, or adjusts a
 * dashlet config by test case name.
 */
public interface TestRecordHandlerInterface {
	
	/**
	 * Returns the ids by which a definition for the users' favorite Dashlets can be looked up.
	 */
	public Set<String> getFavoriteDashletIds(TestRecord tr);
	
	/**
	 * These are the Filtercriteria to apply when clicking on a favorite Dashlet object 
	 */
	public List<AbstractFilterCriterion> getFilterCriterionsForFavoriteDashlets(TestRecord tr);
	
	/**
	 * For which paths does the recordhandler add something to the current Dashlet (e.g. for CompareRuns)
	 */
	public Collection<ExtendedPathIdentifier> getPathIdentifiersForRecord(TestRecord tr);

	/**
	 * Give the test handler chance to modify some more properties based on whatever (custom) configuration there is in existing settings. Can return immediately
	 * when the test case has no such settings
	 * @param testCaseName
	 * @param config
	 */
	public void configureDashletConfig(String testCaseName, PortletConfig<?> config);

}
