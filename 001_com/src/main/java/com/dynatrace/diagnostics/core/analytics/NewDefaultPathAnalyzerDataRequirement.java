/*
 * Supplies defaults for NewPathAnalyzerDataRequirement. Both pass gates accept every path, and all
 * three resolve overloads return null, which the interface permits. The class stays abstract, so
 * concrete requirements override only what they need.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

public abstract class NewDefaultPathAnalyzerDataRequirement extends DefaultPathAnalyzerDataRequirement implements NewPathAnalyzerDataRequirement {

	@Override
	public boolean passSubPaths(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider sbpdp) throws IOException {
		return true;
	}
	
	/**
	 * Returns true whether or not the sub flag is set.
	 */
	@Override
	public boolean passNodes(ExecPathInterface epi, SessionBasedNodeDataProvider sbndp, boolean sub) throws IOException {
		return true;
	}

	/**
	 * The overload is picked at compile time from the static type of the first argument.
	 */
	@Override
	public ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface epi, SessionBasedPurePathDataProvider sbpdp) throws IOException {
		return null;
	}

	@Override
	public ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface epi, SessionBasedNodeDataProvider sbndp) throws IOException {
		return null;
	}

	@Override
	public ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface epni, SessionBasedNodeDataProvider sbndp) throws IOException {
		return null;
	}

}
