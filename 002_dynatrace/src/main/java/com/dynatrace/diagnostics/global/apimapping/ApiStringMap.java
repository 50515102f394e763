package com.dynatrace.diagnostics.global.apimapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/**
 * Numbers API names: each name added gets the next index, which stands for it as a bit in API bit sets.
 */
public class ApiStringMap {

	private final List<String> apis = new ArrayList<String>();
	private final Map<String, Integer> indexes = new HashMap<String, Integer>();

	/** @return the index of the name, added now if it is new */
	public synchronized int addApi(String api) {
		Integer index = indexes.get(api);
		if (index == null) {
			index = apis.size();
			apis.add(api);
			indexes.put(api, index);
		}
		return index;
	}

	/** Takes the names and indexes of the other map in place of its own. */
	public void set(ApiStringMap other) {
		List<String> otherApis = new ArrayList<String>();
		other.getAllApis(otherApis);
		synchronized (this) {
			apis.clear();
			indexes.clear();
			for (String api : otherApis) {
				indexes.put(api, apis.size());
				apis.add(api);
			}
		}
	}

	/** @return the index of the name, or -1 if it is not known */
	public synchronized int getIndex(String api) {
		Integer index = indexes.get(api);
		return index != null ? index : -1;
	}

	/** @return the name of the index, or null if it is not known */
	public synchronized String get(int index) {
		return index >= 0 && index < apis.size() ? apis.get(index) : null;
	}

	/** @return the names of the bits set (null for bits without a name) */
	public synchronized String[] getApis(OpenBitSet bits) {
		List<String> result = new ArrayList<String>();
		for (int bit = bits.nextSetBit(0); bit >= 0; bit = bits.nextSetBit(bit + 1)) {
			result.add(get(bit));
		}
		return result.toArray(new String[result.size()]);
	}

	/** Adds all known names, in index order, to the given collection. */
	public synchronized void getAllApis(Collection<String> result) {
		result.addAll(apis);
	}

	/** @return a bit set with the bit of every known name set */
	public synchronized OpenBitSet getAllAPIsBitSet() {
		OpenBitSet bits = new OpenBitSet(apis.size());
		for (int i = 0; i < apis.size(); i++) {
			bits.set(i);
		}
		return bits;
	}
}
