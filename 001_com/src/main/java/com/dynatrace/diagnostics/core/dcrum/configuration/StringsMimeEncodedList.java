/*
 * Wraps a list of strings that JAXB field access binds to repeated val elements.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "stringsMimeEncodedList", propOrder = {"val"})
public class StringsMimeEncodedList
{
	protected List<String> val;
	
	public List<String> getVal()
	{
		// The list is created on first call, so the result is never null; since there is no
		// setter, callers add to the returned list.
		if (this.val == null) {
			this.val = new ArrayList<>();
		}
		return this.val;
	}
}
