package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Within one scope, gives nodes that lack a pool the last pool seen before them. If the scope's
 * first pool is missing, substitution stays off for the rest of that scope.
 */
public class FixMissingPoolsAnalyzerHelper {
	private static final Logger logger = LoggerFactory.make();
	public static boolean FIX_MISSING_POOLS_DEFAULT_ENABLED = true;
	public static boolean FIX_INSIGNIFICANT_POOLS_DEFAULT_ENABLED = true;

	private final boolean fixInsignificantPools;
	private Object scope;
	private ConnectionPoolNodeAttachment lastPool;
	private boolean skipFallbackPoolBehaviour;

	public FixMissingPoolsAnalyzerHelper(boolean fixInsignificantPools) {
		this.fixInsignificantPools = fixInsignificantPools;
	}

	/**
	 * the scope is used so that null pools are not copied between purepaths.
	 *
	 * @param epni the node whose scope is determined
	 * @return epni's root purepath
	 */
	public Object defaultScopeRef(ExecPathNodeInterface epni) {
		return epni.getExecPath().getRootPath();
	}

	public ConnectionPoolNodeAttachment maybeFallback(ConnectionPoolNodeAttachment pool, Object scope) {
		// Scopes are compared by identity, so any different object starts a new scope.
		if (this.scope != scope) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Reset due to scope change: old scope: "+this.scope+", new scope: "+scope);
			}
			this.scope = scope;
			skipFallbackPoolBehaviour = false;
			// reset to blank, so for the new scope, missing pools are not substituted from a previous scope
			lastPool = null;
		}
		// When enabled, an insignificant pool is treated as missing and can be replaced by the
		// last pool.
		if (fixInsignificantPools && ! SqlEquivalentUtils.isPoolSignificant(pool)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Considered insignificant: "+pool);
			}
			pool = null;
		}
		if (skipFallbackPoolBehaviour) {
			return pool;
		}
		// In one scope, A, null, B, null gives A, A, B, B. But null, A, null gives null, A, null,
		// because the first null switched fallback off.
		if (pool == null) {
			if (lastPool == null) {
				skipFallbackPoolBehaviour = true;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Setting skipFallbackPoolBehaviour for the rest of current scope: "+this.scope);
				}
			}
			return lastPool;
		} else {
			lastPool = pool;
			return pool;
		}
	}
}
