/*
 * Binds the licenseVersion strings to Java constants, through @XmlEnumValue for JAXB and through
 * value() and fromValue() in code. The constants are declared in ascending version order, so
 * compareTo orders them by version. Inserting a new constant out of order would break that.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "licenseVersion")
@XmlEnum
public enum LicenseVersion {


    /**
     * v3.5
     *
     */
    @XmlEnumValue("v3_5")
    V_3_5("v3_5"),

    /**
     * v4.0
     *
     */
    @XmlEnumValue("v4_0")
    V_4_0("v4_0"),

    /**
     * v4.2
     *
     */
    @XmlEnumValue("v4_2")
    V_4_2("v4_2"),

    /**
     * v5.0
     *
     */
    @XmlEnumValue("v5_0")
    V_5_0("v5_0"),

    /**
     * v5.5
     *
     */
    @XmlEnumValue("v5_5")
    V_5_5("v5_5"),

    /**
     * v5.6
     *
     */
    @XmlEnumValue("v5_6")
    V_5_6("v5_6"),

    /**
     * v6.0
     *
     */
    @XmlEnumValue("v6_0")
    V_6_0("v6_0"),

    /**
     * v6.1
     *
     */
    @XmlEnumValue("v6_1")
    V_6_1("v6_1"),

    /**
     * v6.2
     *
     */
    @XmlEnumValue("v6_2")
    V_6_2("v6_2"),

    /**
     * v6.3
     *
     */
    @XmlEnumValue("v6_3")
    V_6_3("v6_3"),

    /**
     * v6.5
     *
     */
    @XmlEnumValue("v6_5")
    V_6_5("v6_5");

    private final java.lang.String value;

    LicenseVersion(java.lang.String v) {
        value = v;
    }

    public java.lang.String value() {
        return value;
    }

    /**
     * An exact match is required. For example, "v6_5" gives V_6_5, while "6.5", "V6_5" or null
     * throw IllegalArgumentException.
     */
    public static LicenseVersion fromValue(java.lang.String v) {
        for (LicenseVersion c: LicenseVersion.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
