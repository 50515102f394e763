/*
 * Holds free-form key/value metadata in a map keyed by QName, so JAXB writes each entry as an XML
 * attribute, while JSON skips the field and reads and writes the same map through the any-setter
 * and any-getter.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.namespace.QName;

/**
 * This class is just a wrapper to write the map entries out properly
 *
 *
 */
public class TestRunMDRestDTO {

	@XmlAnyAttribute
	@JsonIgnore
	
	public Map<QName,Object> entries = new HashMap<QName, Object>();
	
	@JsonAnySetter
	public void setValues(String key, String value) { 
		// Each JSON key becomes an unqualified QName, and a repeated key overwrites the earlier
		// value.
		QName qname = new QName(key);
		entries.put(qname, value);
		}
	
	@JsonAnyGetter
	public Map<QName, Object> getValues() {
		return entries;
	}
			
}
