/*
 * Holds one key from a parsed settings file together with every value read for it, in the order
 * the lines appeared.
 */
package com.dynatrace.diagnostics.core.analytics.useragent.fileparser;

import java.util.ArrayList;
import java.util.List;

public class Entry {

	private String		key;

	/**
	 * Starts empty, and the parser appends one string for each matching key=value line.
	 */
	private List<String>	data	= new ArrayList<String>();

	public Entry(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

}
