/*
 * Wraps a list of strings for XML binding under a "filters" root element.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filters")
public class Filters {

	/** attribute constants */
	public static final String FILTER = "filter";

	private List<String> filters = new ArrayList<String>();

	public List<String> getFilter() {
		return filters;
	}

	/**
	 * Placing the annotation on the setter binds the getFilter/setFilter pair, so each list entry
	 * is written as its own "filter" element.
	 */
	@XmlElement(name = FILTER)
	public void setFilter(List<String> filter) {
		this.filters = filter;
	}
}
