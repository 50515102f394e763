/*
 * Carries the client-side data of one web socket request: session cookie, frame id, action id and
 * name, URL, client IP and request size. Each of these fields is marked to be excluded from the
 * ClientServerSerializationFactory serializer. The setters for client IP and frame id are private,
 * so outside callers can set those two only through the full constructor. The number 52 serves as
 * the TYPE key, the registration id and the getId result, and must stay the same in all three
 * places.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node attachment carrying client side tagging information of a web socket request.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuWebSocketRequestNodeAttachment extends AbstractNodeAttachment {

	public static final AttachmentType<EuWebSocketRequestNodeAttachment> TYPE = AttachmentType.create(52);

    private static final long serialVersionUID = 1;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String sessionCookie;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int actionID;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String url;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String actionName;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String clientIP;
    
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String frameId;

    /**
     * Stays 0 when the no-argument constructor is used, and no range check is applied to it.
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int requestSize;

    static {
        AbstractNodeAttachment.registerAttachement(EuWebSocketRequestNodeAttachment.class, 52);
    }

    /**
     * Initializes a new instance of this class.
     */
    public EuWebSocketRequestNodeAttachment(String sessionCookie, String frameId, int actionID, String url, String actionName, String clientIP, int requestSize) {

        // The argument order differs from the field order: frameId is the second argument but is
        // set fourth. Because sessionCookie and frameId are both Strings, swapping them at a call
        // site still compiles.
        setSessionCookie(sessionCookie); 
        setActionID(actionID);
        setUrl(url);
        setFrameId(frameId);
        setActionName(actionName);
        setClientIP(clientIP);
        setRequestSize(requestSize);
    }

    /**
     * Leaves every field at its default, with null strings and zero ints. Callers fill values
     * through the public setters, so client IP and frame id stay null on such an object.
     */
    public EuWebSocketRequestNodeAttachment() {}

    /**
     * Sets the sessionCookie
     * @param sessionCookie The sessionCookie to set.
     */
    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    /**
     * Returns the sessionCookie
     * @return Returns the sessionCookie.
     */
    public String getSessionCookie() {
        return sessionCookie;
    }

    /**
     * Sets the actionID
     * @param actionID The actionID to set.
     */
    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    /**
     * Returns the actionID
     * @return Returns the actionID.
     */
    public int getActionID() {
        return actionID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Private, so from outside the class the client IP is fixed once it is set by the full
     * constructor.
     */
    private void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * @return the clientIP
     */
    public String getClientIP() {
        return clientIP;
    }
    
    private void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    /**
     * @return the frameId
     */
    public String getFrameId() {
        return frameId;
    }

    /**
     * @return Returns the requestSize.
     */
    public int getRequestSize() {
        return requestSize;
    }

    /**
     * @param requestSize Sets the requestSize.
     */
    public void setRequestSize(int requestSize) {
        this.requestSize = requestSize;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Prints session cookie, action id, URL, client IP and request size, but not frameId or
        // actionName. Null strings appear as "null".
        StringBuilder builder = new StringBuilder();

        builder.append(EuWebSocketRequestNodeAttachment.class.getSimpleName() + "[");
        builder.append("\n  sessionCookie = " + this.sessionCookie);
        builder.append("\n  actionID = " + this.actionID);
        builder.append("\n  url = " + this.url);
        builder.append("\n  clientIP = " + this.clientIP);
        builder.append("\n  requestSize = " + requestSize);
        builder.append("\n]");

        return builder.toString();
    }

    /** 
     * @see AbstractNodeAttachment#getId() 
     */
    @Override
    public byte getId() {
        return 52;
    }
    
}
