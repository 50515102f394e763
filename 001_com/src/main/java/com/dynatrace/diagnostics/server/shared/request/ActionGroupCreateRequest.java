/*
 * Interactive session-based request whose payload is a RequestData bean: a name, an application
 * name, source and target URLs and titles, an XHR URL and an action-group type. getData returns
 * the one RequestData built together with the request, so callers fill that object in place. The
 * one-argument constructor fixes the identifier to ActionGroupCreation. The session reference is
 * kept in this class's own field, which the overriding setter writes and getSessionReference
 * reads.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;

import java.util.UUID;

public class ActionGroupCreateRequest extends InteractiveSessionBasedRequest {

    /**
     * A non-static inner class, so every RequestData is tied to an enclosing request instance. All
     * of its string fields start as empty strings rather than null.
     */
    public class RequestData {

        public RequestData() {
        }

        private String name = "";

        private String applicationName = "";
        private String sourceUrl = "";
        private String sourceTitle = "";
        private String targetUrl = "";
        private String targetTitle = "";
        private String xhrUrl = "";

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String url) {
            this.targetUrl = url;
        }

        public String getTargetTitle() {
            return targetTitle;
        }

        public void setTargetTitle(String title) {
            this.targetTitle = title;
        }

        public String getXhrUrl() {
            return xhrUrl;
        }

        public void setXhrUrl(String xhrUrl) {
            this.xhrUrl = xhrUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getApplicationName() {
            return applicationName;
        }

        public void setApplicationName(String application) {
            this.applicationName = application;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public String getSourceTitle() {
            return sourceTitle;
        }

        public void setSourceTitle(String title) {
            this.sourceTitle = title;
        }

        /**
         * Stays PAGE_ACTIONS unless setType is called.
         */
        private ActionGroupConfig.Type type = ActionGroupConfig.Type.PAGE_ACTIONS;

        public ActionGroupConfig.Type getType() {
            return type;
        }

        public void setType(ActionGroupConfig.Type type) {
            this.type = type;
        }

    }

    public ActionGroupCreateRequest(UUID portletId) {
        // Delegates to the two-argument constructor with the identifier fixed to
        // ActionGroupCreation.
        this(portletId, InteractiveRequestResponseIdentifier.ActionGroupCreation);
    }

    public ActionGroupCreateRequest(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
        super(portletId, requestIdentifier);
    }


	/**
	 * Created once with the request and has no setter, so all changes go through the object that
	 * getData returns.
	 */
	private RequestData data = new RequestData();
	
	public RequestData getData() {
		return data;
	}

	private SessionReference sessionReference;
	
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
	/**
	 * Stores the reference in this class's field, which is the field that getSessionReference
	 * above returns.
	 */
	@Override
	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}
}
