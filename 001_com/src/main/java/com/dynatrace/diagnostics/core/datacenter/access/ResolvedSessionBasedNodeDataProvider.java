package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * The override declares no IOException, so callers of the resolved view need no checked-exception
 * handling.
 */
public interface ResolvedSessionBasedNodeDataProvider extends SessionBasedNodeDataProvider
{
	/**
	 * Ignores useless attachments, nullifies Strings and custom types (if not revealed). 
	 */
	@Override
	public Iterable< ? extends NodeAttachment > readNodeAttachments() ;
}
