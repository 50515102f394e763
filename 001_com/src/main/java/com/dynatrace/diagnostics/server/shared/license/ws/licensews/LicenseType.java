/*
 * Binds the licenseType strings of the generator schema to Java constants. JAXB maps them through
 * @XmlEnumValue, while value() and fromValue() convert by hand in both directions.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "licenseType", namespace = "http://webservice.licensegenerator.dynatrace.com/")
@XmlEnum
public enum LicenseType {


    /**
     * POC license type
     *
     */
    @XmlEnumValue("poc")
    POC("poc"),

    /**
     * Evaluation license type
     *
     */
    @XmlEnumValue("evaluation")
    EVALUATION("evaluation"),

    /**
     * Perpetual license type
     *
     */
    @XmlEnumValue("perpetual")
    PERPETUAL("perpetual"),


    /**
     * Term license type
     *
     */
    @XmlEnumValue("term")
    TERM("term"),

    /**
     * SaaS license type
     *
     */
    @XmlEnumValue("saas")
    SAAS("saas"),

    /**
     * ISV license type
     *
     */
    @XmlEnumValue("isv")
    ISV("isv"),

    /**
     * UEMVOL type
     *
     */
    @XmlEnumValue("uemvol")
    UEMVOL("uemvol"),

    /**
     * USAGE type
     *
     */
    @XmlEnumValue("usage")
    USAGE("usage"),

    /**
     * UNKNOWN type
     *
     */
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");

    private final java.lang.String value;

    LicenseType(java.lang.String v) {
        value = v;
    }

    public java.lang.String value() {
        return value;
    }

    /**
     * Scans values() for an exact, case-sensitive match. For example, "term" gives TERM, but
     * "TERM" throws. A null argument matches nothing, because equals(null) is false, so it throws
     * too.
     */
    public static LicenseType fromValue(java.lang.String v) {
        for (LicenseType c: LicenseType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // An unmatched string throws here; it does not fall back to UNKNOWN.
        throw new IllegalArgumentException(v);
    }

}
