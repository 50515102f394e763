package com.dynatrace.diagnostics.sdk.memento;

/**
 * Resolves objects of type C from runtime mementos.
 *
 * @param <C> the type resolved
 */
public interface MementoResolver<C extends StatefulObjectInterface> {

	C resolve(MementoInterface memento);
}
