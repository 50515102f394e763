package com.dynatrace.diagnostics.core.datacenter.shared.types;

import com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * The kinds of communication a sub path was created by, shown as parameter of the path info node
 * names.
 */
public enum CommunicationTypeIdentifier implements IRuntimeLocalizer {
	;

	private final String displayName;

	private CommunicationTypeIdentifier(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public IRuntimeLocalizer[] getParameterLocalizerEnumArray() {
		return null;
	}

	@Override
	public String getLocalizedString() {
		return displayName;
	}

	@Override
	public String getLocalizedStringWithParams(Object... parms) {
		return TextUtils.merge(displayName, parms);
	}
}
