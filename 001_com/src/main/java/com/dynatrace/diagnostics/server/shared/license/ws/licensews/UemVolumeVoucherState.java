package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for uemVolumeVoucherState.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="uemVolumeVoucherState">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="initial"/>
 *     &lt;enumeration value="terminated"/>
 *     &lt;enumeration value="redeemed"/>
 *     &lt;enumeration value="deleted"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "uemVolumeVoucherState")
@XmlEnum
public enum UemVolumeVoucherState {

    @XmlEnumValue("initial")
    INITIAL("initial"),
    @XmlEnumValue("terminated")
    TERMINATED("terminated"),
    @XmlEnumValue("redeemed")
    REDEEMED("redeemed"),
    @XmlEnumValue("deleted")
    DELETED("deleted");
    /**
     * Exact XML spelling of each state, the same text as its XmlEnumValue.
     */
    private final String value;

    UemVolumeVoucherState(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive exact match: "redeemed" gives REDEEMED, while "Redeemed" throws
     * IllegalArgumentException. Null throws too, because no constant equals null.
     */
    public static UemVolumeVoucherState fromValue(String v) {
        for (UemVolumeVoucherState c: UemVolumeVoucherState.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
