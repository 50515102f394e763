package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for productType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="productType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="dynatrace"/>
 *     &lt;enumeration value="dcrum"/>
 *     &lt;enumeration value="apmaas"/>
 *     &lt;enumeration value="legacy"/>
 *     &lt;enumeration value="keynote"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "productType")
@XmlEnum
public enum ProductType {

    @XmlEnumValue("dynatrace")
    DYNATRACE("dynatrace"),
    @XmlEnumValue("dcrum")
    DCRUM("dcrum"),
    @XmlEnumValue("apmaas")
    APMAAS("apmaas"),
    @XmlEnumValue("legacy")
    LEGACY("legacy"),
    @XmlEnumValue("keynote")
    KEYNOTE("keynote");
    /**
     * Holds the exact XML spelling, the same text as the XmlEnumValue on each constant.
     */
    private final String value;

    ProductType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively: "legacy" returns LEGACY, while "Legacy" or any unknown word throws
     * IllegalArgumentException. Null also throws, since equals(null) is false for every constant.
     */
    public static ProductType fromValue(String v) {
        for (ProductType c: ProductType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
