/*
 * Holds a "-key=value" line with the dash already stripped from the key; getStringRep rebuilds the
 * line by putting the dash back in front.
 */
package com.dynatrace.diagnostics.cmd.migration.ini.entries;

/** format: [-]key=value */
public class KeyEqualsValueEntry extends AbstractIniEntry {

    private final String key;
    private final String value;

    public KeyEqualsValueEntry(String key, String value) {
        // A key with a leading dash would print with two dashes, so it is rejected here. An empty
        // value is allowed and prints as "-key=".
        if((null == key) || (key.isEmpty()) || (key.startsWith("-")) || (key.startsWith(" ")))
            throw new IllegalArgumentException("key cannot be null or empty or start with '-'! key: " + key);
        
        if(null == value)
            throw new IllegalArgumentException("value cannot be null! key: " + key);

        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    @Override
    public String getStringRep() {
        return "-" + key + "=" + value; // we always need to add the dash again
    }

    @Override
    public String toString() {
        return "KeyEqualsValueEntry [key=" + key + ", value=" + value + "]";
    }

} // class
