package com.dynatrace.diagnostics.util.modern;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Maps each string to a single shared instance. The value is a WeakReference, so it does not keep
 * its own key reachable and entries can still be cleared.
 */
class WeakHashMapStringCache extends WeakHashMap<String, WeakReference<String>> implements StringCache {

	public WeakHashMapStringCache(int initialSize) {
		super(initialSize);
	}

	@Override
	public String cache(String value) {
		// Lookup is by equals(), so an equal string returns the instance cached earlier.
		WeakReference<String> cached = this.get(value);
		if (cached != null) {
			String cachedString = cached.get();
			if (cachedString != null) {
				//Return old cached String
				return cachedString;
			}
		}
		//Make a weak reference, although that the equals is true, the weak references are different
		put(value, new WeakReference<String>(value));
		
		return value;
	}

}
