/*
 * Describes a kind of externally supplied measure: a fixed name, a unit, a display colour and a
 * transient dirty flag. Equality and hashing use the name only, so definitions with the same name
 * but different unit or colour are equal. The constructors without an id mark the instance dirty,
 * while the id constructor leaves it clean.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ExternalMeasureDefinitionDTO extends BaseDTO {
	/**
	 * Black; used when no colour is given or the hex string cannot be parsed.
	 */
	private static final RgbColor defaultColor = RgbColorFactory.createInstance(0, 0, 0);

	private final String name;
	private String unit;
	private RgbColor color = defaultColor;
	/**
	 * Transient, so it is not serialized and a deserialized instance reads false.
	 */
	private transient boolean dirty = false;

	//constructors
	public ExternalMeasureDefinitionDTO(Integer id, String name, String unit, String colorHex) {
		super(id);
		this.name = name;
		this.unit = unit;
		// Goes through the string overload, so a bad hex string falls back to black instead of
		// failing construction.
		setColor(colorHex);
	}

	public ExternalMeasureDefinitionDTO(String name, String unit, String colorHex) {
		this(null, name, unit, colorHex);
		dirty = true;
	}

	public ExternalMeasureDefinitionDTO(String name, String unit) {
		this(name, unit, null);
		dirty = true;
	}

	//get/set methods
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}

	/**
	 * Final because the constructor calls it. Any exception from parsing is caught and gives the
	 * default colour.
	 */
	public final void setColor(String colorHex) {
		if (colorHex == null) {
			this.color = defaultColor;
			return;
		}
		try {
			this.color = ColorUtils.createColorFromHexString(colorHex);
		} catch (Exception e) {
			this.color = defaultColor;
		}
	}

	public String getColorString() {
		return ColorUtils.colorToHexString(color);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	//other methods
	@Override
	public int hashCode() {
		// Name only, matching equals; unit and colour changes do not alter the hash.
		return new HashCodeBuilder().append(name).build();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExternalMeasureDefinitionDTO other = (ExternalMeasureDefinitionDTO) obj;
		return new EqualsBuilder()
			.append(name, other.name)
			.isEquals();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExternalMeasureDefinitionDTO [").append(super.toString());
		builder.append(", name=").append(name);
		builder.append(", unit=").append(unit);
		builder.append(", color=").append(color);
		builder.append(", dirty=").append(dirty);
		builder.append("]");
		return builder.toString();
	}
}
