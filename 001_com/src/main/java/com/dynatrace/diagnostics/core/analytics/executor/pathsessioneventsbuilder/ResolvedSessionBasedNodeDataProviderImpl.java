/*
 * A node data provider that needs no lookup: it holds only a product version, returns that version
 * unchanged and reports no node attachments.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;

class ResolvedSessionBasedNodeDataProviderImpl implements ResolvedSessionBasedNodeDataProvider {

	private final Version version;

	public ResolvedSessionBasedNodeDataProviderImpl(@Nonnull Version version) {
		this.version = Objects.requireNonNull(version);
	}
	
	@Override
	public Iterable<? extends NodeAttachment> readNodeAttachments() {
		// Always an empty immutable set, so callers that iterate the attachments see none.
		return Collections.emptySet();
	}

	@Override
	public Version getProductVersion() {
		return version;
	}


}
