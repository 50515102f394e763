/*
 * Records which of the seventeen LegendComponent values a chart shows in each of two
 * LegendLocation places, the legend and the pie labels. Each location maps to its own EnumSet, and
 * all writes go through setLegendComponent, which updates the set and fires a property change
 * named after the component key. State is persisted as one boolean per enabled component: legend
 * entries on the memento itself, pie entries on a pielabelcomposition child. Restoring reads every
 * component with a default of false. clone gives the copy its own sets, and setLegacyPieComponents
 * maps an older bit-flag encoding onto pie components.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class LegendComposition extends AbstractEditableConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "legendcomposition";
	public static final String MEMENTO_PIE_TYPE_ID = "pielabelcomposition";

	// Evaluates to 17, one per LegendComponent constant.
	public static final int NUMBER_OF_LEGEND_COMPONENTS = LegendComposition.LegendComponent.values().length;

	// Evaluates to 2, for Legend and Pie.
	public static final int NUMBER_OF_LEGEND_LOCATIONS = LegendComposition.LegendLocation.values().length;

	/** All legend components besides VALUE and PERCENTAGE */
	public static final EnumSet<LegendComponent> legendComponentSet;

	/** All legend components */
	public static final EnumSet<LegendComponent> pielabelComponentSet;

	/**
	 * Map holding the set of components displayed for each location.
	 */
	private Map<LegendLocation, EnumSet<LegendComponent>> componentsByLocation = new TreeMap<LegendLocation, EnumSet<LegendComponent>>();

	/** Components displayed in the legend. */
	private final EnumSet<LegendComponent> legendComponents = EnumSet.noneOf(LegendComponent.class);

	/** Components displayed in the pie labels. */
	private final EnumSet<LegendComponent> pieComponents = EnumSet.noneOf(LegendComponent.class);

	static {
		// After removing PERCENTAGE and VALUE, this set holds 15 of the 17 components; the pie set
		// keeps all 17.
		legendComponentSet = EnumSet.allOf(LegendComponent.class);
		legendComponentSet.remove(LegendComponent.PERCENTAGE);
		legendComponentSet.remove(LegendComponent.VALUE);

		pielabelComponentSet = EnumSet.allOf(LegendComponent.class);
	}

	// The map holds the field sets themselves, so in a new instance, changes through the map and
	// through the fields are the same.
	public LegendComposition() {
		componentsByLocation.put(LegendLocation.Legend, legendComponents);
		componentsByLocation.put(LegendLocation.Pie, pieComponents);
	}

	public boolean isSetLegendComponent(LegendLocation location, LegendComponent component) {
		// A null location makes TreeMap.get throw NullPointerException.
		return componentsByLocation.get(location).contains(component);
	}

	/**
	 * Enables or disables a component for a location and fires a property change.
	 * @param location
	 * @param component
	 * @param set
	 */
	public void setLegendComponent(LegendLocation location, LegendComponent component, boolean set) {
		EnumSet<LegendComponent> components = componentsByLocation.get(location);

		// remove reports whether the component was present, which becomes the old value of the
		// event. For example, if AVG is set and set is false, it is removed and ("avg", true,
		// false) is fired.
		boolean previouslySet = components.remove(component);
		if (set) {
			components.add(component);
		}

		// The property name is the component key, such as "measure", not the enum constant name.
		firePropertyChange(component.toString(), previouslySet, set);
	}

	// Shorthands for the components of the legend (the pie labels are set through setLegendComponent).
	public boolean isMeasure() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.MEASURE);
	}

	public void setMeasure(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.MEASURE, set);
	}

	public boolean isAgent() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.AGENT);
	}

	public void setAgent(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.AGENT, set);
	}

	public boolean isHost() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.HOST);
	}

	public void setHost(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.HOST, set);
	}

	public boolean isUnit() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.UNIT);
	}

	public void setUnit(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.UNIT, set);
	}

	public boolean isAggregation() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.AGGREGATION);
	}

	public void setAggregation(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.AGGREGATION, set);
	}

	public boolean isScale() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.SCALE);
	}

	public void setScale(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.SCALE, set);
	}

	public boolean isAvg() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.AVG);
	}

	public void setAvg(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.AVG, set);
	}

	public boolean isMin() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.MIN);
	}

	public void setMin(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.MIN, set);
	}

	public boolean isMax() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.MAX);
	}

	public void setMax(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.MAX, set);
	}

	public boolean isSum() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.SUM);
	}

	public void setSum(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.SUM, set);
	}

	public boolean isCount() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.COUNT);
	}

	public void setCount(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.COUNT, set);
	}

	public boolean isLast() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.LAST);
	}

	public void setLast(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.LAST, set);
	}

	public boolean isAggregationFromSeries() {
		return isSetLegendComponent(LegendLocation.Legend, LegendComponent.AGGREGATION_FROM_SERIES);
	}

	public void setAggregationFromSeries(boolean set) {
		setLegendComponent(LegendLocation.Legend, LegendComponent.AGGREGATION_FROM_SERIES, set);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Legend values come from top-level keys of the memento, and all 17 keys are read,
		// including VALUE and PERCENTAGE.
		restoreLocationComponents(memento, LegendLocation.Legend);

		MementoInterface pieChild = memento.getChild(MEMENTO_PIE_TYPE_ID);
		// saveState always creates this child; a memento without it gets the legend values copied
		// to the pie.
		if (pieChild != null) {
			restoreLocationComponents(pieChild, LegendLocation.Pie);
		} else {
			// no separate pie child: use the same values as the legend
			restoreLocationComponents(memento, LegendLocation.Pie);
		}
	}

	/**
	 * Restores settings for location from the memento
	 * @param memento memento to get values from
	 * @param location location to restore the values for
	 */
	private void restoreLocationComponents(MementoInterface memento, LegendComposition.LegendLocation location) {
		for (LegendComponent component : LegendComponent.values()) {
			// A missing key reads as false and clears the component, so restoring replaces the
			// state instead of merging it, and each of the 17 calls fires a property change.
			setLegendComponent(location, component, memento.getBoolean(component.toString(), false));
		}
	}

	@Override
	public void saveState(MementoInterface mementoGroupResults, MementoCacheInterface aMementoCache) {
		// Only enabled components are written; disabled ones are left out and read back as false
		// on restore.
		for (LegendComponent component : componentsByLocation.get(LegendLocation.Legend)) {
			mementoGroupResults.putBoolean(component.toString(), true);
		}

		// All components for the pie are saved to the pie child.
		MementoInterface pieChild = mementoGroupResults.createChild(MEMENTO_PIE_TYPE_ID);

		for (LegendComponent component : componentsByLocation.get(LegendLocation.Pie)) {
			pieChild.putBoolean(component.toString(), true);
		}
	}

	/**
	 * Set the components to be displayed in the pie chart based on the flags given
	 * @param flags encoded set of components, -1 for none
	 */
	void setLegacyPieComponents(int flags) {
		// -1 means nothing is added. Otherwise, bit 0x02 enables VALUE and bit 0x01 enables
		// PERCENTAGE, so flags 3 enable both and flags 0 enable neither. Components are only added
		// here, never cleared.
		if (flags == -1) {
			return;
		}
		if ((flags & 0x02) != 0) {
			setLegendComponent(LegendLocation.Pie, LegendComponent.VALUE, true);
		}
		if ((flags & 0x01) != 0) {
			setLegendComponent(LegendLocation.Pie, LegendComponent.PERCENTAGE, true);
		}
	}

	public Map<LegendComposition.LegendLocation, EnumSet<LegendComponent>> getLegendComponentMap() {
		// Returns the live map, not a copy; changing its sets directly changes this object without
		// firing any property change.
		return componentsByLocation;
	}

	@Override
	public LegendComposition clone() {
		LegendComposition copy = (LegendComposition) super.clone();
		// A new map with new sets is needed because super.clone would otherwise leave the copy
		// sharing the original's sets.
		copy.componentsByLocation = new TreeMap<LegendLocation, EnumSet<LegendComponent>>();
		for (LegendLocation location : LegendLocation.values()) {
			EnumSet<LegendComponent> originalComponents = componentsByLocation.get(location);
			// Each copied set starts empty and is filled from the original, so later edits to
			// either object do not affect the other.
			copy.componentsByLocation.put(location, EnumSet.noneOf(LegendComponent.class));
			EnumSet<LegendComponent> legendComponents = copy.getLegendComponentMap().get(location);
			for (LegendComponent legendComponent : originalComponents) {
				legendComponents.add(legendComponent);
			}
		}

		return copy;
	}

	public static enum LegendLocation {
		Legend, Pie
	}

	// Each constant pairs a persistence key with a display label from Messages.
	public static enum LegendComponent {

		MEASURE("measure", Messages.LegendComposition_LABEL_MEASURE_NAME),
		SPLITTINGS("splittings", Messages.LegendComposition_LABEL_DYNAMIC_SERIES_NAME),
		APPLICATION("application", Messages.LegendComposition_LABEL_WEB_APPLICATION_ID),
		AGENT("agent", Messages.LegendComposition_LABEL_AGENT),
		HOST("host", Messages.LegendComposition_LABEL_HOST),
		UNIT("unit", Messages.LegendComposition_LABEL_UNIT),
		AGGREGATION("aggregation", Messages.LegendComposition_LABEL_AGGREGATION),
		SCALE("scale", Messages.LegendComposition_LABEL_SCALE),
		AVG("avg", Messages.LegendComposition_LABEL_AVERAGE),
		MIN("min", Messages.LegendComposition_LABEL_MINIMUM),
		MAX("max", Messages.LegendComposition_LABEL_MAXIMUM),
		SUM("sum", Messages.LegendComposition_LABEL_SUM),
		COUNT("count", Messages.LegendComposition_LABEL_COUNT),
		LAST("last", Messages.LegendComposition_LABEL_LAST),
		AGGREGATION_FROM_SERIES("aggregationfromseries", Messages.LegendComposition_LABEL_SERIES_AGGREGATION_COUNT),
		VALUE("value", Messages.LegendComposition_LABEL_VALUE),
		PERCENTAGE("percentage", Messages.LegendComposition_LABEL_PERCENTAGE);

		private final String key;
		private final String label;

		@Override
		public String toString() {
			// The key is used both as the memento attribute name and as the property-change name,
			// so changing one would stop existing mementos from restoring that component.
			return key;
		}

		public String getLabel() {
			return label;
		}

		private LegendComponent(String key, String label) {
			this.key = key;
			this.label = label;
		}
	}
}
