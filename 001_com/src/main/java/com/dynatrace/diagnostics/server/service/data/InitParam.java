/*
 * A single key/value pair, bound to XML as an "initparam" element that carries both values as
 * required attributes.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "initparam")
public class InitParam {

	/** attribute constants */
	public static final String VALUE = "value";
	public static final String KEY = "key";

	private String key;
	private String value;

	public InitParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * JAXB needs this empty constructor before it calls the annotated setters.
	 */
	public InitParam() {

	}

	public String getKey() {
		return key;
	}

	/**
	 * The annotations sit on the setters, so each getter/setter pair forms one attribute property
	 * named by the constants.
	 */
	@XmlAttribute(name = KEY, required = true)
	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	@XmlAttribute(name = VALUE, required = true)
	public void setValue(String value) {
		this.value = value;
	}
}
