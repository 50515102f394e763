package com.dynatrace.diagnostics.infrastructure;

/**
 * The details of a host, made by {@link #builder()}.
 */
public final class HostDetail implements HostDetails {

	private HostDetail() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private Builder() {
		}

		public HostDetails build() {
			return new HostDetail();
		}
	}
}
