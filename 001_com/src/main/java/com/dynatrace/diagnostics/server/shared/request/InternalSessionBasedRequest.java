/*
 * Internal request scoped to one session. Two requests match only when the base check passes and
 * their session references are equal, and two null references count as equal.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.UUID;

public class InternalSessionBasedRequest extends InternalPortletRequest
{
	private SessionReference	sessionReference	= null;

	public InternalSessionBasedRequest(UUID uniqueRequestId, InternalRequestResponseIdentifier identifier)
	{
		super(uniqueRequestId, identifier);
	}

	public void setSessionReference(SessionReference sessionReference)
	{
		this.sessionReference = sessionReference;
	}

	public SessionReference getSessionReference()
	{
		return sessionReference;
	}

	@Override
	public boolean isEqualRequest(PortletRequestInterface pri)
	{
		if (!super.isEqualRequest(pri))
		{
			return false;
		}
		
		// The cast relies on the base check having passed just before.
		InternalSessionBasedRequest isbr = (InternalSessionBasedRequest)pri;
		if (sessionReference == null)
		{
			if (isbr.sessionReference != null)
			{
				return false;
			}
		}
		else if (!sessionReference.equals(isbr.sessionReference))
		{
			return false;
		}
		
		return true;
	}
}
