package com.dynatrace.diagnostics.types.purepath.util;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;

/**
 * Short ids of PurePaths for log messages.
 */
public final class IdUtil {

	private IdUtil() {
	}

	/**
	 * @return "agent.tag" of the path (the agent id as {@link CommonFormatter#getAgentId(int)}
	 *         writes it), "null" for no path
	 */
	public static String getShortPathId(ExecPathInterface path) {
		if (path == null) {
			return "null";
		}
		PathIdentifier id = path.getPathIdentifier();
		if (id == null) {
			return "null";
		}
		return CommonFormatter.getAgentId(id.getAgentId()) + "." + id.getTagId();
	}
}
