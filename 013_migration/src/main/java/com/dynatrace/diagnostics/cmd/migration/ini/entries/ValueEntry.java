/*
 * Holds a raw ini line that is written as is with no dash; unlike the other entries, any value is
 * accepted, null included.
 */
package com.dynatrace.diagnostics.cmd.migration.ini.entries;

/** format: value */
public class ValueEntry extends AbstractIniEntry {

    private final String value;

    public ValueEntry(String value) {
        this.value = value;
    }


    @Override
    public String getStringRep() {
        return value; // no leading dash
    }

    @Override
    public String toString() {
        return "ValueEntry [value=" + value + "]";
    }

} // class
