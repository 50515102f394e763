package com.dynatrace.diagnostics.agent.introspection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Data kept for objects as long as they live: the list holds each object only weakly, and an
 * entry drops out once its object has been collected. Not synchronized; callers lock the list.
 */
public class WeakLinkedList {

	private static final class Entry {
		final WeakReference ref;
		final Object data;

		Entry(Object object, Object data) {
			this.ref = new WeakReference(object);
			this.data = data;
		}
	}

	private LinkedList entries = new LinkedList();

	/**
	 * Empties the list.
	 */
	public void init() {
		entries = new LinkedList();
	}

	public void add(Object object, Object data) {
		entries.add(new Entry(object, data));
	}

	/**
	 * The data of the objects still alive, in insertion order; entries of collected objects are
	 * removed on the way.
	 */
	public Object[] toArray() {
		List alive = new ArrayList(entries.size());
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Entry e = (Entry) it.next();
			if (e.ref.get() == null) {
				it.remove();
			} else {
				alive.add(e.data);
			}
		}
		return alive.toArray();
	}
}
