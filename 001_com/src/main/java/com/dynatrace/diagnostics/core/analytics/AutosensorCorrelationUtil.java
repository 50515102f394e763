package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * Utilities to correctly handle correlation of EnhancedSamplingNodeInfos and Autosensors.
 *
 */
public abstract class AutosensorCorrelationUtil {
	
	private AutosensorCorrelationUtil() {
		// do not instantiate
	}
	
	/**
	 * Returns the levels normal INodeinfos would have. In case of 
	 * enhanced sampling node infos the real level attribute is used as level.
	 */
	public static int getRealLevel(NodeInfoInterface nodeInfo) {
		// Enhanced sampling node infos report their real level; all others use getLevel. A null
		// nodeInfo throws NullPointerException.
		if (nodeInfo instanceof EnhancedSamplingNodeInfo) {
			return ((EnhancedSamplingNodeInfo)nodeInfo).getRealLevel();
		} else {
			return nodeInfo.getLevel();
		}
	}
}
