/*
 * Holds listeners through weak references, so being registered does not keep a listener alive, and
 * runs commands on those still reachable. Every public method except hasListener first prunes
 * cleared references. Listeners are matched by identity, not equals. The list is copy-on-write, so
 * foreach walks a snapshot: listeners added or removed by a command take effect only on the next
 * pass.
 */
package com.dynatrace.diagnostics.util.listenersupport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakReferencePropertyChangeListenerSupport<T> {
    
    public interface Command<E> {
        public void execute(E listener);
    }
    
    private final List<WeakReference<T>> listeners = new CopyOnWriteArrayList<WeakReference<T>>();
    
    public void registerListener(T listener) {
        removeInvalidReferences();
        if (!hasListener(listener)) {
            listeners.add(new WeakReference<T>(listener));
        } else {
            // A duplicate is ignored; this fails only when assertions are enabled, otherwise
            // registration silently does nothing.
            assert false : "listener " + listener.getClass() + " is already registered.";
        }
    }
    
    public void unRegisterListener(T listener) {
        removeInvalidReferences();
        int index = getIndex(listener);
        if (index != -1) {
            listeners.remove(index);
            return;
        } else {
            assert false : "removing change listener " + listener.getClass() + " failed because it is not registered.";
        }
        
    }
    
    public void foreach(Command<T> cmd) {
        removeInvalidReferences();
        for (WeakReference<T> weakRef : listeners) {
            // The referent can be collected after pruning, so null is checked again here.
            T t = weakRef.get();
            if (t != null) {
                    cmd.execute(t);
            }
        }
    }
    
    public boolean hasListener(T listener) {
        return getIndex(listener) != -1;
    }
    
    private int getIndex(T listener) {
        int index = -1;
        for (int i = 0; i < this.listeners.size(); i++) {
            // Identity comparison, so an equal but distinct object is treated as a different
            // listener.
            if (this.listeners.get(i).get() == listener) {
                index = i; 
                break;
            }
        }
        return index;
    }
    
    private void removeInvalidReferences() {
        // Cleared references are collected first because the copy-on-write iterator does not
        // support removal, and one removeAll copies the backing array once rather than per entry.
        List<WeakReference<T>> toRemove = new ArrayList<WeakReference<T>>();
        for (WeakReference<T> weakRef : this.listeners) {
            if (weakRef.get() == null) {
                toRemove.add(weakRef);
            }
        }
        if (!toRemove.isEmpty()) {
            listeners.removeAll(toRemove);
        }
    }
    
    public int getAmountOfRegisteredListeners() {
        removeInvalidReferences();
        return this.listeners.size();
    }
    
    @Override
    public String toString() {
        removeInvalidReferences();
        String s = "Registered listeners (" + getAmountOfRegisteredListeners() + "):\n";
        for (WeakReference<T> listener : this.listeners) {
            T t = listener.get();
            if (t != null) {
                s += "Class: " + t.getClass().toString() + "\n";
            }
        }
        return s;
    }

}
