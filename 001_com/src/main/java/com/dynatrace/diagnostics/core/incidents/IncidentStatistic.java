/*
 * Keeps three running counts of incidents: created, in progress and confirmed. Callers either set
 * a count directly or adjust it one step with the inc and dec methods. incBy merges another
 * statistic into this one. stringify gives a one-line text form. No lower bound is checked, so a
 * decrement below zero leaves a negative count.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentStatistic {
    private int created=0;
    private int inprogress=0;
    private int confirmed=0;

    public int getCreated() {
        return created;
    }
    public void setCreated(int created) {
        this.created = created;
    }
    public int getInprogress() {
        return inprogress;
    }
    public void setInprogress(int inprogress) {
        this.inprogress = inprogress;
    }
    public int getConfirmed() {
        return confirmed;
    }
    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public void incConfirmed() {
        confirmed++;
    }

    public void incCreated() {
        created++;
    }

    public void incInprogress() {
        inprogress++;
    }

    public void decConfirmed() {
        confirmed--;
    }

    public void decCreated() {
        created--;
    }

    public void decInprogress() {
        inprogress--;
    }

    public String stringify() {
        return "created: " + created +
                " confirmed: " + confirmed +
                " inprogress: " + inprogress;
    }

    /**
     * Adds each of the other counts to this one, field by field. For example {created 1,
     * inprogress 2, confirmed 3} plus {4, 0, 1} gives {5, 2, 4}. A null argument throws
     * NullPointerException.
     */
    public void incBy(IncidentStatistic statistic) {
        created += statistic.created;
        inprogress += statistic.inprogress;
        confirmed += statistic.confirmed;
    }
}
