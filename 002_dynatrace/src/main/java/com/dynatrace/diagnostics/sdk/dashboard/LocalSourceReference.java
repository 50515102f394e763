package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The local client as source: data of sessions on the user's machine (offline mode).
 */
public final class LocalSourceReference extends AbstractSourceReference {

	public static final String ID = "local"; //$NON-NLS-1$

	private static final LocalSourceReference INSTANCE = new LocalSourceReference();

	private LocalSourceReference() {
	}

	public static LocalSourceReference getInstance() {
		return INSTANCE;
	}

	@Override
	public SourceType getType() {
		return SourceType.local;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPresentableString() {
		return "Offline"; //$NON-NLS-1$
	}
}
