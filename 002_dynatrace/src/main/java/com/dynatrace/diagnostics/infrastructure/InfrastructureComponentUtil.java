/*
 * Maps infrastructure components to their ids.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

public class InfrastructureComponentUtil {

	/**
	 * Skips null components and keeps iteration order; the result is a Guava immutable list, so a
	 * component whose getId returns null makes toList throw a NullPointerException.
	 */
	public static Collection<String> getIdsOfComponents(Iterable<? extends InfrastructureComponent> components) {
		return FluentIterable.from(components)
							.filter(Predicates.<InfrastructureComponent>notNull())
							.transform(new Function<InfrastructureComponent, String>() {
								@Override public String apply(InfrastructureComponent input) {
									return input.getId();
								}
							})
							.toList();
	}
}
