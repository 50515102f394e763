/*
 * Keeps one shared set of callbacks and passes each SWT FocusIn event seen anywhere on the display
 * to all of them. The holder class creates the single instance the first time getInstance is
 * called. addListener installs one display filter when a callback first enters the set, and
 * removeListener takes that filter off once the set is empty. Both methods change the set and the
 * isHooked flag while holding the set's lock.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.sdk.ClientUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class DisplayFocusListenerManager {
	
	public interface DisplayFocusChangeListener {
		public void notifyDisplayFocusChanged();
	}
	
	private static class SingletonHolder {
		public static final DisplayFocusListenerManager INSTANCE = new DisplayFocusListenerManager();
	}
	
	public static DisplayFocusListenerManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * True while displayFocusListener is registered as a FocusIn filter; it is read and written
	 * only inside synchronized (listeners).
	 */
	private boolean isHooked;
	
	/**
	 * Being a HashSet, adding the same callback twice keeps one entry and the second add returns
	 * false; the set also serves as the lock for hooking and unhooking.
	 */
	private final Set<DisplayFocusChangeListener> listeners = new HashSet<DisplayFocusListenerManager.DisplayFocusChangeListener>();
	
	/**
	 * Every FocusIn on the display reaches each callback, in the set's iteration order, which
	 * HashSet leaves unspecified.
	 */
	private final Listener displayFocusListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			for (DisplayFocusChangeListener listener : listeners) {
				listener.notifyDisplayFocusChanged();
			}
		};
	};
	
	private DisplayFocusListenerManager() {
	}
	
	public boolean addListener(final DisplayFocusChangeListener listener) {
		if (listener == null) {
			return false;
		}
		
		boolean success;
		
		synchronized (listeners) {
			success = listeners.add(listener);
			// Hooks only when this add grew the set and no filter is in place. If no live display
			// is available, the callback is still kept but isHooked stays false, so a later
			// successful add retries the hook.
			if (success && !isHooked) {
				Display display = ClientUtils.getDisplay();
				if (display != null && !display.isDisposed()) {
					display.addFilter(SWT.FocusIn, displayFocusListener);
					isHooked = true;
				}
			}
		}
		
		return success;
	}
	
	public boolean removeListener(final DisplayFocusChangeListener listener) {
		if (listener == null) {
			return false;
		}
		
		boolean success;
		
		synchronized (listeners) {
			success = listeners.remove(listener);
			// Unhooks only when the last callback leaves; if the display is gone at that point,
			// isHooked stays true.
			if (success && isHooked && listeners.isEmpty()) {
				Display display = ClientUtils.getDisplay();
				if (display != null && !display.isDisposed()) {
					display.removeFilter(SWT.FocusIn, displayFocusListener);
					isHooked = false;
				}
			}
		}
		
		return success;
	}
	
}
