package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

/**
 * Common base for attachments: holds the completeness state, the accumulated corruption reasons
 * and the link to the next attachment in a chain.
 */
public abstract class BaseAttachment implements Attachment {

    /**
     * Starts as INITIAL; getState() returns this field directly.
     */
    private State state = State.INITIAL;
    /**
     * 0 means no reason has been added yet.
     */
    private short corruptionReason = 0;

    private Attachment nextAttachment = null;

    @Override
    public final State getState() {
        return state;
    }

    @Override
    public short getCorruptionReason() {
        return corruptionReason;
    }

    /**
     * Add a reason for a corrupted attachment
     * @param reason one or more error codes from the span at {@link CompletenessState}
     */
    public void addCorruptionReason(short reason) {
        // Reasons accumulate by OR and are never cleared here.
        corruptionReason |= reason;
    }

    public final void setState(State state) {
        // CORRUPT is final: once reached, every later call is ignored, including another CORRUPT.
        if (!this.state.equals(State.CORRUPT)) {
            this.state = state;
        }
    }

    @Override
    public Attachment getNextAttachment() {
        return nextAttachment;
    }

    @Override
    public void setNextAttachment(Attachment nextAttachment) {
        this.nextAttachment = nextAttachment;
    }
}
