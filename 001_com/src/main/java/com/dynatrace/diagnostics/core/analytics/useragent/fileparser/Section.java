/*
 * Groups the entries that follow one bracketed header, or the entries read before any header, in
 * the order they were read.
 */
package com.dynatrace.diagnostics.core.analytics.useragent.fileparser;

import java.util.ArrayList;
import java.util.List;

public class Section {

	private String			name;
	private List<Entry>		entries;

	public Section(String name) {
		this.name = name;
		// Starts empty so the parser can add entries directly through getEntries.
		this.entries = new ArrayList<Entry>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}
	
}
