package com.dynatrace.diagnostics.portlets.text;

/**
 * Enum which contains possible alignment constants like LEFT,
 * CENTER, and RIGHT.
 *
 */
public enum Alignment {
	/** The left alignment. */
	LEFT,
	/** The center alignment. */
	CENTER,
	/** The right alignment. */
	RIGHT,
}
