/*
 * Stores visits in two levels of concurrent maps, keyed first by application name and then by
 * session id, so one session id can exist under several applications. put files a visit under its
 * own application and session id; lookup and remove use the same two keys, while getAll(),
 * values() and size() walk every application's map.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public class VisitMap implements VisitStore2 {
	/**
	 * Inner maps are created on first put and stay even when emptied; both levels reject null
	 * keys, as ConcurrentHashMap does.
	 */
	private final Map<String, Map<String, VisitInterface>> visitsByApplication;

	public VisitMap() {
		visitsByApplication = new ConcurrentHashMap<>();
	}

	@Override
	public void put(VisitInterface vi) {
		// computeIfAbsent creates the application's map atomically, so concurrent first puts for
		// one application share a single map.
		Map<String, VisitInterface> map = visitsByApplication.computeIfAbsent(vi.getApplicationName(), k -> new ConcurrentHashMap<>());
		put(map, vi.getSessionId(), vi);
	}

	/**
	 * Overridable hook for the final insert; a visit with an existing session id replaces the
	 * previous one.
	 */
	protected void put(Map<String, VisitInterface> map, String key, VisitInterface vi) {
		map.put(key, vi);
	}

	@Override
	public VisitInterface lookupVisit(String sessionId, String applicationName) {
		Map<String, VisitInterface> map = visitsByApplication.get(applicationName);
		return map != null ? map.get(sessionId) : null;
	}

	@Override
	public Collection<VisitInterface> getAll(String applicationName) {
		Map<String, VisitInterface> map = visitsByApplication.get(applicationName);
		// Returns a copy the caller may change freely; an unknown application gives null, not an
		// empty list.
		return map != null ? new ArrayList<>(map.values()) : null;
	}

	@Override
	public Collection<VisitInterface> getAll() {
		// The first pass only presizes the list; if maps change between passes, the ArrayList
		// simply grows.
		int size = 0;
		for (Map<String, VisitInterface> map : visitsByApplication.values()) {
			size += map.size();
		}

		List<VisitInterface> result = new ArrayList<>(size);
		for (Map<String, VisitInterface> map : visitsByApplication.values()) {
			result.addAll(map.values());
		}
		return result;
	}

	@Override
	public Iterator<VisitInterface> values() {
		// Lazy iterator over all applications: hasNext prefetches one visit, and hasCurrent keeps
		// repeated hasNext calls from skipping visits.
		return new Iterator<VisitInterface>() {
			Iterator<Map.Entry<String, Map<String, VisitInterface>>> applicationIterator = visitsByApplication.entrySet().iterator();
			Iterator<VisitInterface> visitIterator = null;
			VisitInterface nextVisit;
			boolean hasCurrent = false;

			@Override
			public boolean hasNext() {
				if (!hasCurrent) {
					hasCurrent = advance();
				}
				return hasCurrent;
			}

			@Override
			public VisitInterface next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				hasCurrent = false;
				return nextVisit;
			}

			@Override
			public void remove() {
				// Removes through the current inner iterator; before any inner iterator exists it
				// does nothing.
				if (visitIterator != null) {
					visitIterator.remove();
				}
			}

			private boolean advance() {
				// Skips applications whose maps are empty until one has a visit or no application
				// is left.
				while ((visitIterator == null || !visitIterator.hasNext()) && applicationIterator.hasNext()) {
					visitIterator = applicationIterator.next().getValue().values().iterator();
				}

				if (visitIterator != null && visitIterator.hasNext()) {
					nextVisit = visitIterator.next();
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public void clear() {
		visitsByApplication.clear();
	}

	@Override
	public VisitInterface remove(String sessionId, String applicationName) {
		Map<String, VisitInterface> map = visitsByApplication.get(applicationName);
		// Unknown applications give null, the same as an unknown session id.
		return map != null ? map.remove(sessionId) : null;
	}

	@Override
	public int size() {
		int size = 0;
		for (Map<String, VisitInterface> map : visitsByApplication.values()) {
			size += map.size();
		}
		return size;
	}
}
