/*
 * Carries eight agent counters, one active and one inactive count for each of four groups, and
 * JAXB reads and writes them as XML. The getters and setters only copy int values in and out, with
 * no check on sign, range or totals.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access JAXB fills the fields directly and never calls the setters, and propOrder
 * fixes the XML element sequence to the order listed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentsStats", propOrder = {
    "devActive",
    "devInactive",
    "prodActive",
    "prodInactive",
    "saasActive",
    "saasInactive",
    "testActive",
    "testInactive"
})
public class AgentsStats {

    // These are primitive ints, so a counter whose element is missing from the XML reads as 0, the
    // same as a real zero.
    protected int devActive;
    protected int devInactive;
    protected int prodActive;
    protected int prodInactive;
    protected int saasActive;
    protected int saasInactive;
    protected int testActive;
    protected int testInactive;

    public int getDevActive() {
        return devActive;
    }

    public void setDevActive(int value) {
        this.devActive = value;
    }

    public int getDevInactive() {
        return devInactive;
    }

    public void setDevInactive(int value) {
        this.devInactive = value;
    }

    public int getProdActive() {
        return prodActive;
    }

    public void setProdActive(int value) {
        this.prodActive = value;
    }

    public int getProdInactive() {
        return prodInactive;
    }

    public void setProdInactive(int value) {
        this.prodInactive = value;
    }

    public int getSaasActive() {
        return saasActive;
    }

    public void setSaasActive(int value) {
        this.saasActive = value;
    }

    public int getSaasInactive() {
        return saasInactive;
    }

    public void setSaasInactive(int value) {
        this.saasInactive = value;
    }

    public int getTestActive() {
        return testActive;
    }

    public void setTestActive(int value) {
        this.testActive = value;
    }

    public int getTestInactive() {
        return testInactive;
    }

    public void setTestInactive(int value) {
        this.testInactive = value;
    }

}
