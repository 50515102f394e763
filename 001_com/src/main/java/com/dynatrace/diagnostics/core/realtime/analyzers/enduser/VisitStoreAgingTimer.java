/*
 * Runs one shared daemon Timer that periodically calls age with the current time on every
 * registered VisitStore. getInstance creates the singleton lazily, which starts the timer;
 * register adds a store and restarts the timer if stop cancelled it, and unregister removes it.
 * The stores list is the lock for registration, stop and each timer pass, so no store is added or
 * removed mid-pass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.collections.WeakArrayList;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class VisitStoreAgingTimer {

	/**
	 * Public and static: the constructor overwrites it from a property, and the value counts only
	 * for timers started afterwards.
	 */
	public static long AGING_PERIOD = 10 * 1000;

	private final List<VisitStore> stores = new WeakArrayList<VisitStore>();
	private Timer timer;

	private static VisitStoreAgingTimer instance;

	public static synchronized VisitStoreAgingTimer getInstance() {
		if (instance == null) {
			instance = new VisitStoreAgingTimer();
		}
		return instance;
	}

	private VisitStoreAgingTimer() {
		// Read before startTimer so the first schedule already uses the configured period.
		AGING_PERIOD = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.VisitAgingPeriod", AGING_PERIOD).getValue();
		startTimer();
	}

	public void register(VisitStore store) {
		synchronized (this.stores) {
			this.stores.add(store);
			// Restarts aging after stop, which sets the timer to null.
			if (timer == null) {
				startTimer();
			}
		}
	}

	public void unregister(VisitStore store) {
		synchronized (this.stores) {
			this.stores.remove(store);
		}
	}

	private void startTimer() {
		timer = new Timer("VisitStoreAgingTimer", true);
		// Fixed-delay schedule with AGING_PERIOD as both initial delay and period: with 10000, the
		// first pass runs after ten seconds and later passes about ten seconds apart.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				CpuSelfMonitoring.registerThread("UEM Correlation");
				synchronized (VisitStoreAgingTimer.this.stores) {
					for (VisitStore store : VisitStoreAgingTimer.this.stores) {
						try {
							store.age(System.currentTimeMillis());
						} catch (Throwable t) {
							VisitStore.LOG.log(Level.SEVERE, "Unhandled Exception in VisitStoreAgingTimer for profile " + store.getSystemIdProvider().getSystemId(), t);
						}
					}
				}
			}

		}, AGING_PERIOD, AGING_PERIOD);
	}

	public void stop() {
		synchronized (this.stores) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}
}
