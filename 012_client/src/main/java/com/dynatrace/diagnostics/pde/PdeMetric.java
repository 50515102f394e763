package com.dynatrace.diagnostics.pde;

import org.jdom.Element;

/**
 * One metric of a metric group of a plugin.xml: its name, unit and description, kept in the
 * metric's element. Settings that the editors hold apart are written to the element by
 * {@link #updateElement()}.
 */
public abstract class PdeMetric implements Cloneable {

	static final String NAME = "name";
	static final String UNIT = "unit";
	static final String DESCRIPTION = "description";

	protected Element element;

	protected PdeMetric(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	public String getName() {
		return element.getAttributeValue(NAME);
	}

	public void setName(String name) {
		Extension.setAttribute(element, NAME, name);
	}

	public String getUnit() {
		return element.getAttributeValue(UNIT);
	}

	public void setUnit(String unit) {
		Extension.setAttribute(element, UNIT, unit);
	}

	public String getDescription() {
		return element.getAttributeValue(DESCRIPTION);
	}

	public void setDescription(String description) {
		Extension.setAttribute(element, DESCRIPTION, description);
	}

	/** Writes the settings held apart from the element into it. */
	public void updateElement() {
	}

	/** @return whether the metric is complete: it has a name */
	public boolean isValid() {
		return getName() != null && !getName().trim().isEmpty();
	}

	/**
	 * Gives the other metric the settings of this one (for an edited copy taken over by its
	 * original).
	 */
	public void copy(PdeMetric other) {
		updateElement();
		Element copy = (Element) element.clone();
		other.element.getAttributes().clear();
		other.element.removeContent();
		for (Object attribute : copy.getAttributes().toArray()) {
			other.element.setAttribute(((org.jdom.Attribute) attribute).detach());
		}
		other.element.addContent(copy.removeContent());
		other.elementChanged();
	}

	/** The element was changed from outside: settings held apart are read again. */
	protected void elementChanged() {
	}

	@Override
	public PdeMetric clone() {
		updateElement();
		try {
			PdeMetric clone = (PdeMetric) super.clone();
			clone.element = (Element) element.clone();
			clone.elementChanged();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
