package com.dynatrace.diagnostics.pde;

import org.jdom.Element;

/**
 * One extension element of a plugin.xml: the extension point it contributes to, its id and name.
 * The model reads and writes the element itself.
 */
public class Extension {

	static final String EXTENSION = "extension";
	static final String POINT = "point";
	static final String ID = "id";
	static final String NAME = "name";
	static final String VALUE = "value";

	protected final Element element;

	public Extension(Element element) {
		this.element = element;
	}

	/** A new extension of the given point. */
	public Extension(String point) {
		this(new Element(EXTENSION));
		setPoint(point);
	}

	public Element getElement() {
		return element;
	}

	public String getPoint() {
		return element.getAttributeValue(POINT);
	}

	public void setPoint(String point) {
		setAttribute(element, POINT, point);
	}

	public String getId() {
		return element.getAttributeValue(ID);
	}

	public void setId(String id) {
		setAttribute(element, ID, id);
	}

	public String getName() {
		return element.getAttributeValue(NAME);
	}

	public void setName(String name) {
		setAttribute(element, NAME, name);
	}

	/** Sets the attribute, or removes it for null. */
	static void setAttribute(Element element, String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	/** @return the child of the given name, added if missing */
	static Element child(Element parent, String name) {
		Element child = parent.getChild(name);
		if (child == null) {
			child = new Element(name);
			parent.addContent(child);
		}
		return child;
	}

	/** @return the value attribute of the named child of the parent; null if there is none */
	static String childValue(Element parent, String name) {
		Element child = parent == null ? null : parent.getChild(name);
		return child == null ? null : child.getAttributeValue(VALUE);
	}

	static void setChildValue(Element parent, String name, String value) {
		if (value == null) {
			parent.removeChild(name);
		} else {
			child(parent, name).setAttribute(VALUE, value);
		}
	}

	@Override
	public String toString() {
		return getPoint() + ":" + getId();
	}
}
