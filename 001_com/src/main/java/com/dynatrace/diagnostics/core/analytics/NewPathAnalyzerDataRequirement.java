/*
 * Extends PathAnalyzerDataRequirement with two gates: one decides whether a root path's sub-paths
 * are passed on, and one decides whether a path's nodes are. It also adds three resolve overloads,
 * for a root path, a path and a single node, and each of them may return null.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface NewPathAnalyzerDataRequirement extends PathAnalyzerDataRequirement {

	boolean passSubPaths(@Nonnull RootExecPathInterface epi, @Nonnull SessionBasedPurePathDataProvider sbpdp) throws IOException;
	
	boolean passNodes(@Nonnull ExecPathInterface epi, @Nonnull SessionBasedNodeDataProvider sbndp, boolean sub) throws IOException;

	/**
	 * Unlike the gate methods, the resolve parameters carry no non-null annotation.
	 */
	@Nullable ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface epi, SessionBasedPurePathDataProvider sbpdp) throws IOException;

	@Nullable ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface epi, SessionBasedNodeDataProvider sbndp) throws IOException;

	@Nullable ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface epi, SessionBasedNodeDataProvider sbndp) throws IOException;
	

}
