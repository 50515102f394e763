/*
 * Holds the server variables and cookies of one ASP.NET request on top of the web-request data it
 * inherits, creating each map on its first add. On node exit, applyOnExit hands values to the next
 * attachment of this class on the node, picking which values by agent version, and then removes
 * itself. The class registers under two ids, but getId reports only 17.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;

/**
 * Attachment for an ASP.NET request, holding its server variables and cookies.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DotNetAspNodeAttachment extends WebRequestNodeAttachment {

    private static final long serialVersionUID = 1;

    @Confidential(Confidential.Kind.Map)
    private Map<String, String> serverVariables;
    
    @Confidential(Confidential.Kind.Map)
    private Map<String, String> cookies;
    
    static {
        AbstractNodeAttachment.registerAttachement(DotNetAspNodeAttachment.class, 1313887041);
        AbstractNodeAttachment.registerAttachement(DotNetAspNodeAttachment.class, 17);
    }

    /**
     * Null keys are dropped silently. Null values are stored, because HashMap allows them, and a
     * repeated key replaces the earlier value.
     */
    public void addServerVariable(String key, String value) {

        if (key == null) {
            return; // null keys are ignored
        }

        if (serverVariables == null) {
            serverVariables = new HashMap<String, String>();
        }
        serverVariables.put(key, value);
    }

    /**
     * @param key
     * @return the server variable for the given name
     */
    public String getServerVariable(String key) {
        // Returns null when nothing was ever added, when the key is absent, or when the key maps
        // to null.
        return serverVariables == null ? null : serverVariables.get(key);
    }

    /**
     * Stores the reference as given; a null argument brings back creation on the next
     * addServerVariable.
     */
    public void setServerVariables(Map<String, String> serverVariables) {
        this.serverVariables = serverVariables;
    }

    public Map<String, String> getServerVariables() {
        return serverVariables;
    }

    public void addCookie(String key, String value) {

        if (key == null) {
            return; // null keys are ignored
        }

        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        cookies.put(key, value);
    }

    public String getCookie(String key) {
        return cookies == null ? null : cookies.get(key);
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    @Override
    public void applyOnExit(ExecPathNode aspNet, AgentRecord agentRecord) {
        // Acts only when another attachment of this class follows this one on the node; otherwise
        // this attachment stays in place. Example: an agent at 4.2 or newer passes server
        // variables, response status, parameters and session attributes, then runs application
        // detection; an agent from 4.0 to before 4.2 skips parameters and session attributes; an
        // older agent passes only the response body size. The server variable map is handed over
        // as a reference, so both attachments share it.
        DotNetAspNodeAttachment next = aspNet.getNextNodeAttachmentWithSameClass(this);
        if (next != null) {
            if (agentRecord.getAgentVersion().isVersionGreaterOrEqual(Version.version_4_0_0_release)) {
                next.setServerVariables(getServerVariables());
                next.setResponseStatus(getResponseStatus());
                if (agentRecord.getAgentVersion().isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
                    next.setParameters(getParameters());
                    next.setSessionAttributes(getSessionAttributes());
                }
                next.doApplicationDetection(aspNet, agentRecord);
            } else {
                next.setResponseBodySize(getResponseBodySize());
            }
            // values were handed on to the next attachment of this class
            aspNet.removeNodeAttachment(this);
        }
    }

    @Override
    public String toString() {
        // Appends "?query" and " HttpTag: tag" only when non-null; a null URI prints as "null".
        StringBuilder sb = new StringBuilder();

        sb.append(getUri());

        if (getQueryString() != null) {
            sb.append("?" + getQueryString());
        }

        if (getHttpTag() != null) {
            sb.append(" HttpTag: " + getHttpTag());
        }

        return sb.toString();
    }

    /**
     * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#getId()
     */
    @Override
    public byte getId() {
        return 17;
    }

    public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
        return CommunicationSideAttachment.CommunicationTechnology.Webrequest;
    }

    @Override
    public byte getCommunicationSide() {
        return 1;
    }
}
