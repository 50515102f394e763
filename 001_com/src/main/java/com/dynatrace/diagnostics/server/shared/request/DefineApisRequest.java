/*
 * Session-based interactive request, tagged DefineApis, that carries a collection of custom API
 * descriptors. Each descriptor pairs a method name pattern with an int technology type, and the
 * PHP variant also adds a namespace.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.Collection;
import java.util.UUID;

public final class DefineApisRequest extends InteractiveSessionBasedRequest {

	public static class CustomApiDescriptor {
		public final String pattern; // method full name
		public final int techType;

		public CustomApiDescriptor(String pattern, int techType) {
			this.pattern = pattern;
			this.techType = techType;
		}
	}

	/**
	 * This subclass is for descriptors that also need a namespace. It can sit in the same
	 * collection as plain descriptors because the collection's element type is the base class.
	 */
	public static class CustomPhpApiDescriptor extends CustomApiDescriptor {
		// namespace aka package
		public final String namespace;

		public CustomPhpApiDescriptor(String namespace, String pattern, int techType) {
			super(pattern, techType);
			this.namespace = namespace;
		}
	}

	/**
	 * Null until setApiDescriptors is called, and the setter stores the given collection itself.
	 */
	private Collection<CustomApiDescriptor> apiDescriptors = null;

	public DefineApisRequest(UUID requestId) {
		super(requestId, InteractiveRequestResponseIdentifier.DefineApis);
	}

	public void setApiDescriptors(Collection<CustomApiDescriptor> apiDescriptors) {
		this.apiDescriptors = apiDescriptors;
	}

	public Collection<CustomApiDescriptor> getApiDescriptors() {
		return apiDescriptors;
	}

}
