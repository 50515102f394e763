/*
 * A directed pair of tier keys, source first and target second, neither of which may be null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import java.util.Objects;

public class TierEdge extends ImmutableTuple<TierKey, TierKey>{
	
	public TierEdge(TierKey sourceKey, TierKey destKey) {
		super(Objects.requireNonNull(sourceKey), Objects.requireNonNull(destKey));
	}
}
