/*
 * Describes a configurable table column through four strings (id, name, unit and aggregation id)
 * and persists them in a memento under fixed keys. restoreState copies back any keys that are
 * present and keeps the current values for any that are missing. When a memento has no id, the
 * aggregation value is read as a display name and changed to its id. toHeaderText and
 * toNamePlusUnit build the header labels.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value="com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class DynTableColumn implements StatefulObjectInterface {
	
	public static final String PROP_ID = "id"; // used for saving and loading memento //$NON-NLS-1$
	public static final String PROP_NAME = "name"; // used for saving and loading memento //$NON-NLS-1$
	public static final String PROP_UNIT = "unit"; // used for saving and loading memento //$NON-NLS-1$
	public static final String PROP_AGGR = "aggr"; // used for saving and loading memento //$NON-NLS-1$

	/**
	 * Returned by getMementoTypeId so that a memento can be matched to this class when it is
	 * loaded.
	 */
	public static final String MEMENTO_ID = "dyntablecolumn"; // used for choosing implementation while loading memento

	/**
	 * Starting every field as "" keeps the header builders from printing "null" unless a setter
	 * stores null.
	 */
	private String id = ""; //$NON-NLS-1$
	private String name = ""; //$NON-NLS-1$
	private String unit = ""; //$NON-NLS-1$
	private String aggr = ""; //$NON-NLS-1$
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_ID;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getAggr() {
		return aggr;
	}

	public void setAggr(String aggr) {
		this.aggr = aggr;
	}

	@Override
	public void restoreState(MementoInterface aMemento, StatefulObjectCacheInterface aObjectCache) throws IllegalArgumentException {
		
		String tmpId = aMemento.getString(PROP_ID, null);
		// The default is the current aggregation, so a missing key keeps it unchanged.
		String tmpAggr = aMemento.getString(PROP_AGGR, getAggr());
		
		// without an id the aggregation may be stored by its display name
		if (tmpId == null)  {		
			// When the display name matches, the stored value is replaced by the type's id;
			// otherwise the raw string is kept.
			AggregationType aggType = AggregationTypes.getAggregationTypeByDisplayName(tmpAggr);
			if(aggType != null) {
				tmpAggr = aggType.getId();
			}
		}
		
		// Falls back to the current aggregation if the value is still null at this point.
		if(tmpAggr == null) {
			tmpAggr = getAggr();
		}

		// Any key that is absent leaves the current value in place, because each getter supplies
		// the default.
		setId(aMemento.getString(PROP_ID, getId()));
		setName(aMemento.getString(PROP_NAME, getName()));
		setUnit(aMemento.getString(PROP_UNIT, getUnit()));
		setAggr(tmpAggr);
	}

	@Override
	public void saveState(MementoInterface aMemento, MementoCacheInterface aObjectCache) {
		// Writes all four values, including id, so mementos saved here take the id path on restore
		// and skip the display-name lookup.
		aMemento.putString(PROP_ID, getId());
		aMemento.putString(PROP_NAME, getName());
		aMemento.putString(PROP_UNIT, getUnit());
		aMemento.putString(PROP_AGGR, getAggr());
	}

	
	/**
	 * With name "CPU" and unit "%", the text starts with "CPU [%] ", followed by the aggregation's
	 * name, or by the raw aggr string if the lookup throws IllegalArgumentException.
	 */
	public String toHeaderText() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.name).append(" "); //$NON-NLS-1$
		sb.append("[").append(this.unit).append("]").append(" "); //$NON-NLS-2$ //$NON-NLS-3$
		
		try {
			sb.append(AggregationTypes.getAggregationType(aggr).getName());
		} catch(IllegalArgumentException ex) {
			sb.append(aggr);
		}
		
		return sb.toString();
	}
	
	/**
	 * Gives the same prefix without the aggregation and without a trailing space, e.g. "CPU [%]".
	 */
	public String toNamePlusUnit() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.name).append(" "); //$NON-NLS-1$
		sb.append("[").append(this.unit).append("]"); //$NON-NLS-2$ //$NON-NLS-3$
		
		return sb.toString();
	}
}
