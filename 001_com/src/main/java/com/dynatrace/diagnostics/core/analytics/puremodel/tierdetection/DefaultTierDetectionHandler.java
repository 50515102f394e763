package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * Standard implementation with additional creation of tier metrics
 * <ul>
 * <li>responseTime of subPath and node tiers is the (non-negative) total time of their context object</li>
 * <li>execTime is provided by {@link ExecPathNodeInterface#getCachedExeTime()}, added up for trees</li>
 * </ul>
 *
 *
 */
public class DefaultTierDetectionHandler implements TierDetectionHandler {

	/**
	 * The handler is stateless; all metrics are kept on the Tier objects.
	 */
	public static final DefaultTierDetectionHandler INSTANCE = new DefaultTierDetectionHandler();

	private DefaultTierDetectionHandler() {
		// use INSTANCE
	}

	@Override
	public void onTier(Tier newTier) {
		TierCreationContext context = newTier.getCreationContext();

		// Root tiers get no response time or exec count here; both stay 0.
		if (context.getType() == TierCreationContext.Type.SUBPATH ) {
			ExecPathInterface epi = (ExecPathInterface) context.getContextObject();
			// A negative total time is clamped, so for example -5.0 becomes 0.0.
			newTier.setResponseTime(Math.max(0.0, epi.getTotalTime()));
			newTier.setExecCount(1);
		} else if (context.getType() == TierCreationContext.Type.NODE) {
			ExecPathNodeInterface epni = (ExecPathNodeInterface) context.getContextObject();
			newTier.setResponseTime(Math.max(0.0, epni.getTotalTime()));
			newTier.setExecCount(1);
		}
	}

	@Override
	public void onTierNode(Tier currentTier, ExecPathNodeInterface epni) {
		// Exec time accumulates over every node of the tier, each clamped at 0, and the error flag
		// stays set once raised.
		currentTier.setExecTime(currentTier.getExecTime() + Math.max(0.0, epni.getCachedExeTime()));
		currentTier.setHasError(currentTier.hasError()
				|| epni.isErrorFailingTransactionDetected()
				|| epni.isErrorFailingUEMActionDetected()
		);
	}

	@Override
	public void onTierDropped(Tier droppedTier, Tier parentTier) {
		if (parentTier != null) { // add exectime to parent node to avoid loss of time
			parentTier.setExecTime(parentTier.getExecTime() + droppedTier.getExecTime());
			parentTier.setHasError(parentTier.hasError() || droppedTier.hasError());
		}
	}

}
