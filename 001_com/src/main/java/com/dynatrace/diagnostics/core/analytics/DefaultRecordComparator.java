/*
 * Orders records by their own compareTo, reversing the two arguments when constructed with
 * ascending set to false.
 */
package com.dynatrace.diagnostics.core.analytics;

import java.util.Comparator;

public class DefaultRecordComparator implements Comparator<Record> {

	boolean ascending = true;

	public DefaultRecordComparator(boolean ascending)
	{
		this.ascending = ascending;
	}

	public int compare(Record o1, Record o2) {
		return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
	}

	public boolean equals() {
		return false;
	}

}
