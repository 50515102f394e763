package com.dynatrace.diagnostics.core.incidents;

/**
 * Pairs an IncidentState with a user and a confirm message. Only the state is set at construction
 * and it has no setter; the user and the confirm message stay null until set.
 */
public class IncidentStateWrapper {
    /**
     * string shown in confirm messagebox
     */
    private String confirmMessage;

    private IncidentState state;

    private String user;

    public IncidentStateWrapper(IncidentState state) {
        this.state = state;
    }

    /**
     * setter for confirmMessage
     *
     * @param confirmMessage string
     */
    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    /**
     * setter for user
     *
     * @param user string
     */
    public void setUser(String user) {
        this.user = user;
    }


    /**
     * @return confirmMessage
     */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    /**
     * @return user
     */
    public String getUser() {
        return user;
    }

    /**
     * @return IncidentState
     */
    public IncidentState getState() {
        return state;
    }
}
