/*
 * Wraps a list of SessionData for a REST response; each entry is written as a sessionreference
 * element whether it is SessionData or PurepathSessionData.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sessions")
public class SessionsResponse extends ResponseBase {
    public static final String RESULT_NAME_ROOT = "sessions";

    @XmlElements({
            @XmlElement(name= SessionData.RESULT_NAME_ROOT, type = SessionData.class),
            @XmlElement(name= SessionData.RESULT_NAME_ROOT, type = PurepathSessionData.class)
    })
    private List<SessionData> sessions;

    public List<SessionData> getSessions() {
        return sessions;
    }

    public SessionsResponse() {}

    /**
     * Stores the caller's list itself rather than a copy, so later changes to it show up in the
     * response.
     */
    public SessionsResponse(List<SessionData> sessions) {
        this.sessions = sessions;
    }
}
