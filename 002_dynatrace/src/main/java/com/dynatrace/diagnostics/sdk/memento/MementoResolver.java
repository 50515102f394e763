package com.dynatrace.diagnostics.sdk.memento;

/**
 * Resolves the object of type C that a key names, from the runtime mementos kept with a
 * memento.
 *
 * @param <C> the type resolved
 */
public interface MementoResolver<C extends StatefulObjectInterface> {

	/**
	 * @param keyId key of the object
	 * @param mementos the runtime mementos
	 * @param cache the cache restoring
	 * @return the object, null if none is known under the key
	 */
	Object resolve(String keyId, MementoInterface[] mementos, StatefulObjectCacheInterface cache);
}
