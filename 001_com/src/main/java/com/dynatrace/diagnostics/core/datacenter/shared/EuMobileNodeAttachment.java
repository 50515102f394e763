package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.uem.EuMobileNodeAttachmentInterface;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.ToStringHelper;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * The Class EuMobileNodeAttachment.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuMobileNodeAttachment extends AbstractNodeAttachment implements EuMobileNodeAttachmentInterface {

	public static final AttachmentType<EuMobileNodeAttachment> TYPE = AttachmentType.create(14);

    private static final long serialVersionUID = 1L;

    static {
        AbstractNodeAttachment.registerAttachement(EuMobileNodeAttachment.class, 14);
    }

    /** tag version. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int tagVersion;

    /** The visitor id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private long visitorId;

    /** The session id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int sessionId;

    /** The app id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String appId;

    /** The tag id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int tagId;

    /** The thread id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int threadId;

    /** The request id. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int requestId;

    /**
     * Throws an {@link IllegalArgumentException}.
     *
     * @param tag tag value
     */
    private void invalidTag(final String tag) {
        // Never returns normally. The parsing constructor relies on this to stop at the first bad
        // field.
        throw new IllegalArgumentException("invalid mobile tag: " + tag); //$NON-NLS-1$
    }

    /**
     * Static method to join tag parts into tag string.
     *
     * @param tagVersion tag version
     * @param visitorId unique visitor id
     * @param sessionId session id
     * @param appId app id
     * @param tagId tag id
     * @param threadId thread id
     * @param requestId request id
     * @return String eum tag string
     */
    public static String construct(final int tagVersion, final String visitorId, final String sessionId, final String appId, 
			final int tagId, final int threadId, final int requestId) {

        // Builds "MT<version>;visitor;session;app;tag;thread" and adds ";request" for version 1 or
        // above. For example, version 1, visitor "7", session "3", app "a", tag 2, thread 5 and
        // request 9 give "MT1;7;3;a;2;5;9". The app id is joined as given, while the parsing
        // constructor URL-decodes that field.
        String tag;
        if (tagVersion < 1) {
            tag = "MT" + tagVersion + ";" + visitorId + ";" + sessionId + ";" + appId + ";" + tagId + ";" + threadId;
        } else {
            tag = "MT" + tagVersion + ";" + visitorId + ";" + sessionId + ";" + appId + ";" + tagId + ";" + threadId + ";" + requestId;
        }

        return tag;
    }

    /**
     * Gets the tag string.
     *
     * @return the tag string
     */
    public String getTagString() {

        // Uses the same layout as construct, built from the fields. Versions below 1 omit the
        // request id, and a null app id prints as "null".
        String tagString;
        
        if (tagVersion < 1) {
            tagString = "MT" + tagVersion + ";" + visitorId + ";" + sessionId + ";" + appId + ";" + tagId + ";" + threadId;
        } else {
            tagString = "MT" + tagVersion + ";" + visitorId + ";" + sessionId + ";" + appId + ";" + tagId + ";" + threadId + ";" + requestId;
        }

        return tagString;
    }

    /**
     * Leaves every field at its default: version 0, numeric ids 0 and app id null.
     */
    public EuMobileNodeAttachment() {
    }

    /**
     * Parse a mobile tag in single parts.
     *
     * @param tag the tag to be parsed
     * @throws IllegalStateException the illegal state exception
     */
    public EuMobileNodeAttachment(String tag) {

        // Requires the "MT" prefix and at least four characters in total. A null tag throws
        // NullPointerException here.
        if (!tag.startsWith("MT") || tag.length() < 4) {
            invalidTag(tag);
        }
        // Fields follow the prefix in order: version, visitor, session, app, tag, thread and, for
        // version 1, request. StringTokenizer skips empty fields, so ";;" shifts every later value
        // one place to the left.
        final StringTokenizer st = new StringTokenizer(tag.substring(2), ";");
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        // A non-numeric field throws NumberFormatException, which is a subclass of
        // IllegalArgumentException, so one catch handles both this and invalidTag.
        tagVersion = Integer.parseInt(st.nextToken());
        // Versions above 1 throw IllegalStateException instead. Version 0 and negative versions
        // are accepted and parsed without a request id.
        if (tagVersion > 1) {
            // only protocol versions up to 1 are supported
            throw new IllegalStateException("Unknown protocol version: " + tagVersion);
        }
        // visitorId
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        visitorId = Long.parseLong(st.nextToken());
        // sessionId
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        sessionId = Integer.parseInt(st.nextToken());
        // appId
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        try {
            // The app id is URL-decoded as UTF-8. A malformed percent escape makes URLDecoder
            // throw IllegalArgumentException. UTF-8 is always available on the Java platform, so
            // the catch branch does not run in practice.
            appId = URLDecoder.decode(st.nextToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            invalidTag(tag);
        }
        // tagId
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        tagId = Integer.parseInt(st.nextToken());
        // threadId
        if (!st.hasMoreTokens()) {
            invalidTag(tag);
        }
        threadId = Integer.parseInt(st.nextToken());
        // Only version 1 needs a seventh field, and tokens after it are ignored. For version 0 the
        // request id stays 0.
        if (tagVersion > 0) {
            if (!st.hasMoreTokens()) {
                invalidTag(tag);
            } else {
                requestId = Integer.parseInt(st.nextToken());
            }
        }
    }

    /**
     * The ID of the mobile application.
     *
     * @return the mobile app id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * The ID of the thread on the client in which the request is executed.
     *
     * @return the thread id
     */
    public int getThreadId() {
        return this.threadId;
    }

    /**
     * Returns the session id of the mobile SDK.
     *
     * @return the value of the session id.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * The id of the current timed action.
     *
     * @return the id of the current timed action.
     */
    public int getTagId() {
        return tagId;
    }

    /**
     * The eum cookie visitor id.
     *
     * @return the visitor id.
     */
    public long getVisitorId() {
        return this.visitorId;
    }

    /**
     * The mobile request id.
     *
     * @return the mobile request id
     */
    public int getRequestId() {
        return this.requestId;
    }

    /**
     * The tag version.
     *
     * @return the tag version
     */
    public int getTagVersion() {
        return tagVersion;
    }

    /**
     * prints all the values of this object.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        ToStringHelper.start(buffer);

        ToStringHelper.param("tagVersion", tagVersion, buffer); //$NON-NLS-1$
        ToStringHelper.param("appId", appId, buffer); //$NON-NLS-1$
        ToStringHelper.param("threadId", threadId, buffer); //$NON-NLS-1$
        ToStringHelper.param("sessionId", sessionId, buffer); //$NON-NLS-1$
        ToStringHelper.param("tagId", tagId, buffer); //$NON-NLS-1$
        ToStringHelper.param("visitorId", visitorId, buffer); //$NON-NLS-1$
        ToStringHelper.param("requestId", requestId, buffer); //$NON-NLS-1$

        ToStringHelper.stop(buffer);

        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#getId()
     */
    @Override
    public byte getId() {
        return 14;
    }

    /**
     * Sets the app id.
     *
     * @param appId the new app id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Sets the visitor id.
     *
     * @param visitorId the new visitor id
     */
    public void setVisitorId(long visitorId) {
        this.visitorId = visitorId;
    }

    /**
     * Sets the session id.
     *
     * @param sessionId the new session id
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sets the tag id.
     *
     * @param tagId the new tag id
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Sets the thread id.
     *
     * @param threadId the new thread id
     */
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * Sets the request id.
     *
     * @param requestId the new request id
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
