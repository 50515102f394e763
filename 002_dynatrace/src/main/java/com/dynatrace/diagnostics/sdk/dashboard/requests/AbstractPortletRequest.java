package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Base of the requests of a dashlet: the dashlet's id, the id of the request within its type,
 * the sender's counter and the header flags.
 */
public abstract class AbstractPortletRequest implements PortletRequestInterface {

	private UUID portletId;
	private int requestId;
	private long internalRequestCounter;
	private boolean showAsMinimized;
	private boolean processed;
	private Permission[] requiredManagementPermissions;
	private final List<SystemPermissionExpection> requiredSystemPermissions = new ArrayList<SystemPermissionExpection>();
	private EnumSet<PortletRequestFlag> requestFlags = EnumSet.noneOf(PortletRequestFlag.class);

	protected AbstractPortletRequest(UUID portletId, int requestId) {
		this.portletId = portletId;
		this.requestId = requestId;
	}

	@Override
	public UUID getPortletId() {
		return portletId;
	}

	@Override
	public int getRequestId() {
		return requestId;
	}

	@Override
	public long getInternalRequestCounter() {
		return internalRequestCounter;
	}

	@Override
	public void setInternalRequestCounter(long internalRequestCounter) {
		this.internalRequestCounter = internalRequestCounter;
	}

	@Override
	public void incrementCounter() {
		internalRequestCounter++;
	}

	/** Whether the client has answered the request itself, so it needs not go to the server. */
	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/** Requests that keep the user waiting say so. */
	@Override
	public boolean showInDialog() {
		return false;
	}

	@Override
	public boolean showAsMinimized() {
		return showAsMinimized;
	}

	@Override
	public void setShowAsMinimized(boolean showAsMinimized) {
		this.showAsMinimized = showAsMinimized;
	}

	@Override
	public EnumSet<PortletRequestFlag> getRequestFlags() {
		return requestFlags;
	}

	/** The permissions on the server the request needs; null for none. */
	@Override
	public Permission[] getRequiredManagementPermissions() {
		return requiredManagementPermissions;
	}

	@Override
	public void setRequiredManagementPermissions(Permission... permissions) {
		this.requiredManagementPermissions = permissions;
	}

	/** The request needs the permissions on the system profile of the session. */
	@Override
	public void addRequiredSystemPermissions(final SessionReference sessionReference, final Permission... permissions) {
		requiredSystemPermissions.add(new SystemPermissionExpection() {
			@Override
			public SessionReference getSessionReference() {
				return sessionReference;
			}

			@Override
			public Permission[] getPermissions() {
				return permissions;
			}
		});
	}

	@Override
	public List<SystemPermissionExpection> getRequiredSystemPermissions() {
		return requiredSystemPermissions;
	}

	/** Requests that read no session ignore the reference. */
	@Override
	public void setSessionReference(SessionReference sessionReference) {
	}

	/** Equal when of the same class, type and id and sent by the same dashlet. */
	@Override
	public boolean isEqualRequest(PortletRequestInterface other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		if (other.getRequestType() != getRequestType() || other.getRequestId() != requestId) {
			return false;
		}
		return portletId == null ? other.getPortletId() == null : portletId.equals(other.getPortletId());
	}

	@Override
	public String getStringOfData() {
		return getClass().getSimpleName() + "[" + getRequestType() + "/" + requestId + "]";
	}
}
