/*
 * Holds transaction configuration references in a list-based container that can also be used as a
 * Collection, and supplies an empty TransactionConfigReference whenever the base container asks
 * for a new instance from a memento.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.Collection;

public class TransactionConfigContainer extends ListBasedReferenceObjectContainer<TransactionConfigReference> implements Collection<TransactionConfigReference> {

	@Override
	protected TransactionConfigReference createReferenceObjectInstance(MementoInterface mi) {
		return new TransactionConfigReference();
	}

	@Override
	public String getMementoTypeId() {
		return "transactions";
	}
	
	@Override
	public TransactionConfigContainer clone(){
		// Casts the base copy back to this type; the cast throws ClassCastException if the base
		// clone returns any other class.
		return (TransactionConfigContainer) super.clone();
	}
	
}
