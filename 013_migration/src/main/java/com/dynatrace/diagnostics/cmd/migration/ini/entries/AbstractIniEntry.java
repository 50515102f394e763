package com.dynatrace.diagnostics.cmd.migration.ini.entries;

/**
 * Common base for all entry types; it holds no state and adds no behavior beyond IniEntry.
 */
public abstract class AbstractIniEntry implements IniEntry {

} // abstract class AbstractIniEntry
