package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

/**
 * Entry point for subscribing measures by their unique identifier, including auto-subscription and
 * dynamic business transaction result measures.
 */
public interface MeasureSubscriberInterface {
	
	/**
	 * Subscription method like {@link #subscribeMeasure(UniqueMeasureIdentifierInterface)}, but returns the measure if it is already subscribed or could be subscribed
	 * @param umi
	 * @return the {@link UniqueMeasureIdentifierInterface}
	 */
	UniqueMeasureIdentifierInterface getOrSubscribe(UniqueMeasureIdentifierInterface umi);
	
	/**
	 * Returns nothing. Use getOrSubscribe when the resulting instance is needed.
	 */
	void subscribeMeasure(UniqueMeasureIdentifierInterface umi);
	
	/**
	 * subscribes to a dynamic BT measure.
	 * @param target id of target for which this measure will be subscribed
	 * @param umi
	 * @param maxRelatedMeasures 
	 * @param btSplitLimitHandler 
	 * @return true if measure is available or a new measure was subscribed
	 */
	boolean subscribeDynamicBTResultMeasure(String target, UniqueMeasureIdentifierInterface umi, Integer maxRelatedMeasures, BTSplitLimitHandler btSplitLimitHandler);
	
	boolean requiresAutoSubscription(UniqueMeasureIdentifierInterface umi);
	boolean isAutoSubscriptionEnabled();
}
