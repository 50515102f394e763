/*
 * Tracks FilterGenerator services in the OSGi service registry through one shared tracker and
 * forwards filter-criteria requests to the service that tracker returns. The first call to
 * instance(context) with a non-null context creates the tracker. The static createFilterCriteria
 * reads that shared instance, so before that call, or while no service is tracked, it returns an
 * empty set instead of failing.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class FilterGeneratorServiceTracker extends ServiceTracker {
	
	private static FilterGeneratorServiceTracker sharedInstance = null;
	
	public static FilterGeneratorServiceTracker instance() {
		return sharedInstance;
	}
	
	public static FilterGeneratorServiceTracker instance(final BundleContext context) {
		
		// Only the first call with a non-null context creates the tracker, and later contexts are
		// ignored; a null context never creates one and returns the current value, possibly null.
		if (sharedInstance == null && context != null) {
			sharedInstance = new FilterGeneratorServiceTracker(context);
		}
		return sharedInstance; 
	}

	private FilterGeneratorServiceTracker(final BundleContext context) {
		// A null customizer makes the ServiceTracker act as its own customizer, so services are
		// tracked with the default add and remove handling.
		super(context, FilterGenerator.class.getName(), null);
	}
	
	public static Set<AbstractFilterCriterion> createFilterCriteria(PortletConfig<?> dataSourceConfig,
																	LocationIndependentTimeframe timeframe, 
																	Collection<ExtendedPathIdentifier> pathIdentifiers,
																	Collection<?> fixedFilters, 
																	PortletTypeInterface portletType) {
		
		// Collections.emptySet is immutable, so a caller that gets this default back cannot add to
		// it.
		Set<AbstractFilterCriterion> result = Collections.emptySet();
		if (sharedInstance != null) {
			// getService returns null when no matching service is currently tracked, and in that
			// case the empty default is returned.
			final Object service = sharedInstance.getService();
			if (service != null) {
				result = ((FilterGenerator)service).createFilterCriteria(dataSourceConfig, timeframe, pathIdentifiers, fixedFilters, portletType);			
			}
		}
		return result;
	}
}
