/*
 * Describes one stored session for a REST response: an id attribute, the link inherited as href,
 * and stored-session type, profile, session type and alias as elements, all copied once from a
 * StoredSessionReference. Binding is by field, so the getters add no XML content. The create
 * factory picks the class to build: ComprehensiveSessionData when a detailed graph is asked for,
 * PurepathSessionData for continuous-recording sessions, otherwise this class.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sessionreference")
@XmlAccessorType(XmlAccessType.FIELD)
public class SessionData extends ResponseBase {
    //Tags used in the XML part of REST API Responses
    public static final String RESULT_NAME_ROOT = "sessionreference"; // result root
    public static final String RESULT_NAME_STOREDSESSIONTYPE = "storedsessiontype";
    public static final String RESULT_NAME_ID = "id";
    public static final String RESULT_NAME_PROFILE = "profile";
    public static final String RESULT_NAME_SESSIONTYPE = "sessiontype";
    public static final String RESULT_NAME_SESSIONNAME = "name";

    /**
     * These element names repeat the RESULT_NAME_* constants as literals, so a rename must change
     * both.
     */
    @XmlElement(name = "storedsessiontype")
    private SessionMetaDataInterface.StoredSessionType storedSessionType;

    @XmlElement(name = "profile")
    private String profile;

    @XmlElement(name = "sessiontype")
    private SessionType sessionType;

    /**
     * The alias is written as the name element.
     */
    @XmlElement(name = "name")
    private String alias;

    @XmlAttribute(name = "id")
    private String id;

    public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
        return storedSessionType;
    }


    public String getId() {
        return id;
    }

    public String getLink() {
    	return href;
    }

    public SessionData() {}

    /**
     * Reads every value from session at construction, so a null session throws
     * NullPointerException here.
     */
    public SessionData(StoredSessionReference session, String link) {
        super(link);
        this.id = session.getUniqueSessionId();
        this.storedSessionType = session.getStoredSessionType();
        this.sessionType = session.getType();
        this.profile = session.getSystemProfileName();
        this.alias = session.getAlias();
    }

    public static SessionData create(StoredSessionReference session, String link) {
        return create(session, link, false);
    }

    /**
     * detailedGraph is checked first, so a continuous-recording session with detailedGraph true
     * still yields ComprehensiveSessionData; the session metadata is consulted only when the flag
     * is false.
     */
    public static SessionData create(StoredSessionReference session, String link, boolean detailedGraph) {
        if (detailedGraph) {
            return new ComprehensiveSessionData(session,link);
        } else if (session.getSessionMetaData().isContinuousRecordingSession()) {
            return new PurepathSessionData(session, link);
        } else {
            return new SessionData(session, link);
        }
    }
}
