/*
 * Binds the lockModeType strings of the generator schema to MAC, NAME and NONE.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "lockModeType", namespace = "http://webservice.licensegenerator.dynatrace.com/")
@XmlEnum
public enum LockModeType {


    /**
     * Locked to a MAC address
     *
     */
    @XmlEnumValue("mac")
    MAC("mac"),

    /**
     * Locked to a name
     *
     */
    @XmlEnumValue("name")
    NAME("name"),

    /**
     * No locking
     *
     */
    @XmlEnumValue("none")
    NONE("none");

    private final java.lang.String value;

    LockModeType(java.lang.String v) {
        value = v;
    }

    public java.lang.String value() {
        return value;
    }

    /**
     * Case-sensitive lookup: "mac" gives MAC. "MAC", null and any other string throw
     * IllegalArgumentException.
     */
    public static LockModeType fromValue(java.lang.String v) {
        for (LockModeType c: LockModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
