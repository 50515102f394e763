package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

/**
 * A reference manager that knows no references, for connections that resolve none (such as the
 * handshake).
 */
public class NullReturningSessionInfoReceiver implements ReferenceManagerInterface {

	/** @return null: no reference is known */
	@Override
	public ReferenceObjectInterface<? extends DataObjectInterface> get(int runtimeId) {
		return null;
	}
}
