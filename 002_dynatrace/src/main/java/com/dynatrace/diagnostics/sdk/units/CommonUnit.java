package com.dynatrace.diagnostics.sdk.units;

/**
 * Units that values are formatted with in texts, each with its abbreviation.
 */
public enum CommonUnit {
	Byte("B"),
	Kilobyte("KB"),
	Megabyte("MB"),
	Gigabyte("GB"),
	Terabyte("TB"),
	Percent("%"),
	Millisecond("ms"),
	Second("s"),
	Minute("min"),
	Hour("h"),
	Day("d"),
	Week("w"),
	Month("mo"),
	Year("y");

	private final String abbreviation;

	private CommonUnit(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return abbreviation;
	}
}
