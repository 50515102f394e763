/*
 * Turns batches of expired host time series into per-measure timeout callbacks. expired() hands
 * each batch to one background thread. That thread maps each series key to a unique measure
 * identifier and calls every registered MeasureTimeOutListener with it. Calls go listener by
 * listener: each listener receives all series of the batch before the next one starts. A failure
 * on one series is logged without stopping the rest.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLevel;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class HostTimeSeriesTimeoutNotifier implements HostTimeSeriesTimeoutListener {
	private final HostTimeSeriesTranslator translator;
	/**
	 * Copy-on-write, so the notifier thread can iterate while other threads add or remove
	 * listeners.
	 */
	private final List<MeasureTimeOutListener> listeners = new CopyOnWriteArrayList<MeasureTimeOutListener>();
	private final Executor executor; // notifies listeners asynchronously
	private static final Logger logger =
			ThrottledLogger.builder(HostTimeSeriesTimeoutNotifier.class.getName())
			.maxSize(10).logInterval(10, TimeUnit.MINUTES)
			.onlyThrottledLogLevels().build();

	HostTimeSeriesTimeoutNotifier(HostTimeSeriesTranslator translator) {
		assert translator != null : "translateTo must not be null";
		this.translator = translator;
		// Open a single thread for all notifications
		executor = ExecutorServiceFactory.newSingleThreadExecutorWithTimeout(
				"Host-Performance-Measure-Timeout-Notifier",
				300, TimeUnit.SECONDS); // remove after 300s being idle
	}

	void addListener(MeasureTimeOutListener listener) {
		assert listener != null;
		listeners.add(listener);
	}

	boolean removeListener(MeasureTimeOutListener listener) {
		assert listener != null;
		return listeners.remove(listener);
	}

	/**
	 * The batch is read later on the notifier thread, so the caller must not change it after this
	 * call.
	 */
	@Override
	public void expired(final Collection<HostTimeSeries> expiredTimeSeries) {
		assert expiredTimeSeries != null : "timeSeries must not be null";
		assert 0 < expiredTimeSeries.size() : "expiredTimeSeries must contain at least one TimeSeries";

		// With no listeners, nothing is queued. The task reads the live list when it runs, so
		// listeners added after this call but before the task starts are still notified.
		if (listeners.size() > 0) {
			// the copy-on-write list can be iterated safely without copying
			executor.execute(new Runnable() {
				@Override
				public void run() {
					notifyListeners(listeners, expiredTimeSeries);
				}
			});
		}
	}

	private void notifyListeners(Collection<MeasureTimeOutListener> listeners, Collection<HostTimeSeries> expiredTimeSeries) {
		assert listeners != null : "listeners must not be null";
		assert expiredTimeSeries != null : "expiredTimeSeries must not be null";
		assert 0 < listeners.size() : "no entries in listener";
		assert 0 < expiredTimeSeries.size() : "no entries in expiredTimeSeries";

		for(MeasureTimeOutListener listener : listeners) {
			for (HostTimeSeries timeSeries : expiredTimeSeries) {
				notifyListener(listener, timeSeries);
			}
		}
	}

	private void notifyListener(MeasureTimeOutListener listener, HostTimeSeries timeSeries) {
		try {
			HostTimeSeriesIdentifier key = timeSeries.getKey();
			UniqueMeasureIdentifierInterface umi = translator.toUniqueMeasureIdentifier(key);
			// A null result means the key id matched no host metric, so this listener is skipped
			// for that series.
			if(umi != null) {
				listener.measureTimedOut(umi);
			} else {
				// throttled logging, print message only once per 10 minutes
				logger.log(ThrottledLevel.SEVERE, "Cannot create umi for " + key);
			}
		} catch (Exception ex) {
			// Catching here keeps one failing listener or series from aborting the remaining
			// notifications of the batch.
			logger.log(Level.SEVERE, "Failed to time out " + timeSeries, ex);
		}
	}

}
