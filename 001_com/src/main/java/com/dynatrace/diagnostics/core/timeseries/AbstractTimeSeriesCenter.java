/*
 * Decides whether a measure identifier may be used for writing. For dynamic measures it first asks
 * the subscriber to auto-subscribe them. Split limit handlers for each server are stored in a
 * concurrent map by setBTSplitLimitHandler and read by handleAutoSubscription. That method passes
 * a transaction measure's handler and its custom limit for the group name on to the subscriber.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.BTSplitLimitHandler;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureSubscriberInterface;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTimeSeriesCenter implements TimeSeriesCenterInterface {
	private final MeasureSubscriberInterface subscriber;
	/**
	 * Keyed by server id. Concurrency level 1 hints that a single thread updates the map at a
	 * time.
	 */
	private final ConcurrentHashMap<String, BTSplitLimitHandler> splitLimitHandlers = new ConcurrentHashMap<>(10, 0.75f, 1);
	
	public AbstractTimeSeriesCenter(MeasureSubscriberInterface subscriber) {
		this.subscriber = subscriber;
	}
	
	/**
	 * Returns true on every path except the transaction-measure branch, where the subscriber's
	 * result decides. A non-dynamic reference returns true at once, without any subscription.
	 */
	protected final boolean handleAutoSubscription(UniqueMeasureIdentifierInterface umii) {
		MeasureReferenceInterface ref = umii.getMeasureReference();
		if (ref != null && !ref.isDynamic()) {
			//if this is not a dynamic measure, it must not be created dynamically
			//(we assume that autosubscription should only be used for dynamic creation)
			return true;
		}
		if (subscriber.isAutoSubscriptionEnabled()) {
			if (subscriber.requiresAutoSubscription(umii)) {
				if (MeasureType.TransactionMeasure.equals(umii.getMeasureReference().getMeasureType())) {
					String transactionGroupName = ((TransactionMeasure) umii.getMeasure()).getTransactionName();
					String systemid = umii.getSystemId();
					Integer custom_split_limit = null;
					// A server with no registered handler yields a null handler and a null custom
					// limit, and both are passed on unchanged.
					BTSplitLimitHandler slh = splitLimitHandlers.get(systemid);
					
					if (slh != null)
						custom_split_limit = slh.getCustomLimit(transactionGroupName);
					return subscriber.subscribeDynamicBTResultMeasure(transactionGroupName, umii, custom_split_limit, slh);
				}
				subscriber.subscribeMeasure(umii);
			}
		}
		return true;
	}
	
	@Override
	public final void setBTSplitLimitHandler(String serverId, BTSplitLimitHandler handler) {
		// Passing a null handler unregisters the server instead of storing null.
		if (handler == null) {
			splitLimitHandlers.remove(serverId);
		} else {
			splitLimitHandlers.put(serverId, handler);
		}
	}
}
