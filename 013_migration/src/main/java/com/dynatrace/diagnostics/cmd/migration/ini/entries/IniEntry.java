package com.dynatrace.diagnostics.cmd.migration.ini.entries;

/**
 * One line, or line pair, of a .ini file. Implementations must reproduce the text that is written
 * back.
 */
public interface IniEntry {

	/** returns how this entry is represented in a .ini file */
	String getStringRep();
	
} // interface IniEntry
