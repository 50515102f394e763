/*
 * Abstract list-based container of incident rule references; it gives the inherited container an
 * empty RuleConfigReference to fill from each memento, and clone narrows the inherited copy to
 * this type.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.Collection;

public abstract class RuleConfigContainer extends ListBasedReferenceObjectContainer<RuleConfigReference> implements Collection<RuleConfigReference> {

	@Override
	protected RuleConfigReference createReferenceObjectInstance(MementoInterface memento) {
		return new RuleConfigReference();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuleConfigContainer clone() {
		return (RuleConfigContainer) super.clone();
	}
}
