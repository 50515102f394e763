/*
 * Holds one item chosen in the measure picker together with how it should be displayed. The entry
 * pairs the item with an ItemType: a measure reference as MEASURE, a session's unique id as
 * INCIDENT_SYSTEMPROFILE, a rule config as INCIDENT, or any ready-made ItemEntry. Only the measure
 * constructor fills the display settings; the others leave them null or false. getRgbColor falls
 * back to the measure's own color when no color is set. Color, scale and unit can only be changed
 * from within this package, while the remaining settings have public setters.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.types.ItemType;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

public class MeasurePickerSelection {

	/**
	 * getRgbColor, getDataObject and getType all dereference entry, so it must not be null.
	 */
	private ItemEntry entry;
	private RgbColor rgbColor;
	private Scale scale;
	private DisplayableUnit displayableUnit;
	private DisplayRate displayRate;
	private AggregationType aggregationType;
	private boolean useMeasureColor;
	private boolean overrideMeasureSettings;
	private SessionReference sessionReference;

	public MeasurePickerSelection(MeasureReference<?> measure, RgbColor rgbColor,
		Scale scale, DisplayableUnit displayableUnit,
		DisplayRate displayRate, AggregationType aggregationType,
		boolean useMeasureColor, SessionReference sessionReference, boolean overrideMeasureSettings)
	{
		this.entry = new ItemEntry(measure, ItemType.MEASURE);
		this.rgbColor = rgbColor;
		this.scale = scale;
		this.displayableUnit = displayableUnit;
		this.displayRate = displayRate;
		this.aggregationType = aggregationType;
		this.useMeasureColor = useMeasureColor;
		this.sessionReference = sessionReference;
		this.overrideMeasureSettings = overrideMeasureSettings;
	}

	public MeasurePickerSelection(SessionReference sessionReference) {
		// The item stored is the session's unique id string, not the reference; the reference
		// itself is kept separately in sessionReference.
		this.entry = new ItemEntry(sessionReference.getUniqueSessionId(), ItemType.INCIDENT_SYSTEMPROFILE);
		this.sessionReference = sessionReference;
	}

	public MeasurePickerSelection(ItemEntry entry) {
		this.entry = entry;
	}

	public MeasurePickerSelection(SessionReference sessionReference,
		RuleConfigReference ruleConfig) {
		// Unlike the session-only constructor, the item here is the rule config, and the session
		// is only kept alongside it.
		this.entry = new ItemEntry(ruleConfig, ItemType.INCIDENT);
		this.sessionReference = sessionReference;
	}

	/**
	 * Only MEASURE entries yield a color; any other type returns null, even when rgbColor is set.
	 * For a measure, an explicit rgbColor wins; otherwise the color comes from the measure's
	 * read-only data object, or null if there is none. useMeasureColor is not consulted here.
	 */
	public RgbColor getRgbColor() {
    	RgbColor c = null;
    	if (entry.getItemType().equals(ItemType.MEASURE)) {
            MeasureReference<?> measure = (MeasureReference<?>) entry.getItem();
            if(rgbColor == null) {
                Measure<?> dataObjectReadOnly = (Measure<?>) measure.getDataObjectReadOnly();
                if(dataObjectReadOnly != null) {
                    c = dataObjectReadOnly.getRgbColor();
                }
            }
            else {
                c = rgbColor;
            }

        }
        return c;
    }

	public Scale getScale() {
	    return scale;
	}

	public DisplayableUnit getDisplayableUnit() {
	    return displayableUnit;
	}

	/**
	 * Depending on getType, this is a MeasureReference, a session id String, a RuleConfigReference
	 * or whatever a supplied ItemEntry holds.
	 */
	public Object getDataObject() {
	    return entry.getItem();
	}

	public ItemType getType() {
	    return entry.getItemType();
	}

    /**
     * Replacing the entry keeps all display settings and the session unchanged.
     */
    public void setItemEntry(ItemEntry entry) {
        this.entry = entry;
    }

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	void setRgbColor(RgbColor rgbColor) {
		this.rgbColor = rgbColor;
	}

	void setScale(Scale scale) {
		this.scale = scale;
	}

	void setDisplayableUnit(DisplayableUnit displayableUnit) {
		this.displayableUnit = displayableUnit;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}

	public void setAggregationType(AggregationType aggregationType) {
		this.aggregationType = aggregationType;
    }

	public DisplayRate getDisplayRate() {
		return displayRate;
	}

	public void setDisplayRate(DisplayRate displayRate) {
		this.displayRate = displayRate;
	}

	public void setUseMeasureColor(boolean useMeasureColor) {
		this.useMeasureColor = useMeasureColor;
	}

	public boolean isUseMeasureColor() {
		return useMeasureColor;
	}

	public boolean isOverrideMeasureSettings() {
		return overrideMeasureSettings;
	}

	public void setOverrideMeasureSettings(boolean overrideMeasureSettings) {
		this.overrideMeasureSettings = overrideMeasureSettings;
	}
}
