/*
 * Records system profile events instead of handling them, so they can be replayed later on a real
 * listener. Each callback wraps its arguments in a Function that makes the same call and appends
 * it to a shared list under that list's lock. drainTo takes and empties the list, then applies
 * every recorded call to the given listener in arrival order.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

public class SystemProfileChangeQueue implements SystemProfileChangeListener {
	/**
	 * Guarded by its own monitor in every callback and in drainTo; each entry is applied at most
	 * once and then discarded.
	 */
	private final List<Function<SystemProfileChangeListener, Void>> pendingCalls = new ArrayList<Function<SystemProfileChangeListener, Void>>();
	
	public void systemProfileChanged(final ApplicationConfig oldProfile, final ApplicationConfig newProfile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.systemProfileChanged(oldProfile, newProfile);
					return null;
				}
			});
		}
	}
	
	public void systemProfileRemoved(final ApplicationConfig removedProfile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.systemProfileRemoved(removedProfile);
					return null;
				}
			});
		}
	}
	
	public void activeProfileConfigurationChanged(final ApplicationConfig newProfile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.activeProfileConfigurationChanged(newProfile);
					return null;
				}
			});
		}
	}
	
	public void systemProfileActivated(final ApplicationConfig activatedProfile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.systemProfileActivated(activatedProfile);
					return null;
				}
			});
		}
	}
	
	public void systemProfileDeactivated(final ApplicationConfig deactivatedProfile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.systemProfileDeactivated(deactivatedProfile);
					return null;
				}
			});
		}
	}

	public void systemProfileRenamed(final String oldName, final ApplicationConfig profile) {
		synchronized (pendingCalls) {
			pendingCalls.add(new Function<SystemProfileChangeListener, Void>() {
				public Void apply(SystemProfileChangeListener listener) {
					listener.systemProfileRenamed(oldName, profile);
					return null;
				}
			});
		}
	}
	
	public void drainTo(SystemProfileChangeListener listener) {
		List<Function<SystemProfileChangeListener, Void>> currentCalls;
		synchronized (pendingCalls) {
			// The list is copied and cleared under the lock, then replayed outside it. This lets
			// new events queue up while a slow listener runs; events recorded during the replay
			// wait for the next drainTo.
			currentCalls = new ArrayList<Function<SystemProfileChangeListener,Void>>(pendingCalls);
			pendingCalls.clear();
		}
		
		// Example: activated(A) followed by renamed("old", A) replays as the same two calls in
		// that order. If the listener throws, the replay stops, and the remaining calls of this
		// batch are not retried because the list was already cleared.
		for (Function<SystemProfileChangeListener, Void> currentCall : currentCalls) {
			currentCall.apply(listener);
		}
	}
}
