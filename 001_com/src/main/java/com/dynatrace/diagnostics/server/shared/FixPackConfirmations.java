/*
 * Keeps the list of fix pack confirmations as an editable configuration and converts it to and
 * from a memento tree. saveState writes one child memento per confirmation under the
 * FixPackConfirmation keys, and restoreValidatedState rebuilds the list from those children.
 * setConfirmations fires a property change only when the new list differs, and find looks an entry
 * up by id.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class FixPackConfirmations extends AbstractEditableConfig implements Serializable
{

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "fixpackconfirmations";
	
	/**
	 * Property name that setConfirmations reports in its change event.
	 */
	public static final String PROPERTY_CONFIRMATINS = "fixpackconfirmation";
	
	/**
	 * List of fix pack confirmations 
	 */
	private List<FixPackConfirmation> confirmations = new ArrayList<>();
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache)
	{
		// Each confirmation becomes its own child memento; an empty list writes no children.
		for (FixPackConfirmation confirmation : confirmations)
		{
			MementoInterface confirmationMemento = memento.createChild(FixPackConfirmation.MEMENTO_TYPE_ID);
			confirmationMemento.putString(FixPackConfirmation.PROPERTY_CONFIRMATION_ID, confirmation.getId());
			confirmationMemento.putString(FixPackConfirmation.PROPERTY_CONFIRMATION_NAME, confirmation.getName());
			confirmationMemento.putLong(FixPackConfirmation.PROPERTY_CONFIRMATION_TIMESTAMP, confirmation.getConfirmationTimestamp());
			confirmationMemento.putString(FixPackConfirmation.PROPERTY_CONFIRMATION_DESCRIPTION, confirmation.getDescription());
		}
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache)
	{
		MementoInterface[] confirmationMementos = memento.getChildren(FixPackConfirmation.MEMENTO_TYPE_ID);
		// When getChildren returns null, the current list is kept as it is. Otherwise it is
		// replaced by the restored entries in memento order.
		if (confirmationMementos != null)
		{
			confirmations.clear();
			for (MementoInterface confirmationMemento : confirmationMementos)
			{
				String id = confirmationMemento.getString(FixPackConfirmation.PROPERTY_CONFIRMATION_ID, null);
				String name = confirmationMemento.getString(FixPackConfirmation.PROPERTY_CONFIRMATION_NAME, null);
				String description = confirmationMemento.getString(FixPackConfirmation.PROPERTY_CONFIRMATION_DESCRIPTION, null);
				// A missing timestamp reads as 0, not DEFAULT_TIMESTAMP, so such an entry restores
				// as confirmed. Missing strings read as null.
				long timestamp = confirmationMemento.getLong(FixPackConfirmation.PROPERTY_CONFIRMATION_TIMESTAMP, 0);
				FixPackConfirmation confirmation = new FixPackConfirmation(id, name, description, timestamp);
				confirmations.add(confirmation);
			}
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy()
	{
		return new FixPackConfirmations();
	}

	@Override
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}

	public List<FixPackConfirmation> getConfirmations()
	{
		// Returns the live list, so changes made by the caller bypass setConfirmations and fire no
		// property change.
		return confirmations;
	}

	public void setConfirmations(List<FixPackConfirmation> confirmations)
	{
		if (confirmations == null)
		{
			throw new NullPointerException();
		}

		// List equality compares entries by reference, so a list of new but identical entries
		// still counts as a change. The event carries null as the old value.
		if (!this.confirmations.equals(confirmations))
		{
			this.confirmations.clear();
			this.confirmations.addAll(confirmations);
			firePropertyChange(PROPERTY_CONFIRMATINS, null, confirmations);			
		}

		// Afterwards the field refers to the caller's list itself, not the one filled above, so
		// later edits to that list show up here.
		this.confirmations = confirmations;
	}
	
	public FixPackConfirmation find(String id) {
		// A null id never matches. Null entries and entries with a null id are skipped, and the
		// first entry whose id equals the argument is returned.
		if (id == null) {
			return null;
		}
		
		for (FixPackConfirmation confirmation : confirmations) {
			if (confirmation == null || confirmation.getId() == null || !confirmation.getId().equals(id)) {
				continue;
			} else {
				return confirmation;
			}
		}
		
		return null;
	}

}
