package com.dynatrace.diagnostics.global.transactionsampling.api;

import java.util.Objects;

/**
 * An API (a name such as "JDBC" or "Servlet") that methods can belong to. Descriptors are
 * registered at the {@link APICenter}, which gives each one its index. Two descriptors are equal
 * when name and flags are equal; the index does not count.
 */
public final class APIDescriptor {

	private final String api;
	private final boolean suppressionAllowed;
	/** Made by the code (for instance from a package name), not by a rule. */
	private final boolean generated;
	/** Made by a custom API rule. */
	private final boolean custom;
	/** The index at the {@link APICenter}; 0 (its unknown index) until the descriptor is registered. */
	private volatile int apiIndex;

	public APIDescriptor(String api, boolean suppressionAllowed, boolean generated) {
		this(api, suppressionAllowed, generated, false);
	}

	public APIDescriptor(String api, boolean suppressionAllowed, boolean generated, boolean custom) {
		this.api = api;
		this.suppressionAllowed = suppressionAllowed;
		this.generated = generated;
		this.custom = custom;
	}

	public String getApi() {
		return api;
	}

	/** Whether calls of this API may be shown under the API of their caller instead. */
	public boolean allowsAPISuppression() {
		return suppressionAllowed;
	}

	public boolean isGeneratedApi() {
		return generated;
	}

	public boolean isCustomApi() {
		return custom;
	}

	public int getApiIndex() {
		return apiIndex;
	}

	void setApiIndex(int apiIndex) {
		this.apiIndex = apiIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof APIDescriptor))
			return false;
		APIDescriptor other = (APIDescriptor) obj;
		return suppressionAllowed == other.suppressionAllowed && generated == other.generated && custom == other.custom
				&& Objects.equals(api, other.api);
	}

	@Override
	public int hashCode() {
		return Objects.hash(api, suppressionAllowed, generated, custom);
	}

	@Override
	public String toString() {
		return api;
	}
}
