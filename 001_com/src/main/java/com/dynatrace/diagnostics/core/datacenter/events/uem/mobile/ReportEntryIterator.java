/*
 * Walks an array of report lines as ReportEntry objects, skipping the first element and any line
 * without a colon past its first character. It returns itself as its Iterable, so it can be looped
 * over only once.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ReportEntryIterator implements Iterable<ReportEntry>, Iterator<ReportEntry> {

	private String[] entries;
	private int position = 0;

	ReportEntryIterator(String[] entries) {
		this.entries = entries;
		advance();
	}

	/**
	 * Steps at least once before testing, so index 0 is never returned; the constructor's call
	 * leaves position on the first usable line or at the end.
	 */
	private void advance() {
		do {
			position++;
		} while (position < entries.length && !isEntry(entries[position]));
	}

	private boolean isEntry(String entry) {
		return entry.indexOf(':') > 0;
	}

	public boolean hasNext() {
		return position < entries.length;
	}

	public ReportEntry next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		try {
			return new ReportEntry(entries[position]);
		} finally {
			advance();
		}
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public Iterator<ReportEntry> iterator() {
		return this;
	}

}
