/*
 * Holds an option whose value sits on the following line, such as "-key" then "value";
 * getStringRep joins the dashed key and the value with Constants.NEW_LINE.
 */
package com.dynatrace.diagnostics.cmd.migration.ini.entries;

import com.dynatrace.diagnostics.cmd.migration.Constants;

/** entry in ini file in the format -key [LF]value*/
public class KeyWhitespaceValueEntry extends AbstractIniEntry {

    private final String key;
    private final String value;

    public KeyWhitespaceValueEntry(String key, String value) {
        // Unlike KeyEqualsValueEntry, this check accepts a key that starts with '-' or a space, so
        // key "-vm" prints as "--vm".
        if((null == key) || (key.isEmpty()))
            throw new IllegalArgumentException("key cannot be null or empty!");

        // An empty value is allowed and yields "-key" followed by an empty line.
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
        return "-" + key + Constants.NEW_LINE + value; // we always need to add the dash again
    }

    @Override
    public String toString() {
        return "KeyWhitespaceValueEntry [key=" + key + ", value=" + value + "]";
    }

} // class
