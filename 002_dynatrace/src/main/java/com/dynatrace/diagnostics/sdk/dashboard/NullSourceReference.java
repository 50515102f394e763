package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A source that names none (type unknown): a dashboard holding it takes the source of whoever
 * opens it.
 */
public final class NullSourceReference extends AbstractSourceReference {

	@Override
	public SourceType getType() {
		return SourceType.unknown;
	}

	@Override
	public String getId() {
		return ""; //$NON-NLS-1$
	}
}
