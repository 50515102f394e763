/*
 * A key/value pair written as a "property" element with "key" and "value" attributes, which come
 * from the annotated getters.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "property") //$NON-NLS-1$
public class Property {

	/**
	 * Marking the fields transient leaves the annotated getters as the only binding, so each
	 * attribute appears once.
	 */
	@XmlTransient
	private String key;

	@XmlTransient
	private String value;

	public Property() {
	}

	public Property(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@XmlAttribute(name = "key") //$NON-NLS-1$
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@XmlAttribute(name = "value") //$NON-NLS-1$
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Renders as "[key=value]"; for example, key "a" and value "1" give "[a=1]", and a null part
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return new StringBuffer("[").append(key).append("=").append(value).append("]").toString();
	}

}
