/*
 * Transaction attachment holding the tier edges of a transaction. The distinct tiers at the ends
 * of those edges are computed lazily on first request. create returns the shared NONE instance for
 * an empty collection, and otherwise an unmodifiable copy of the edges.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.server.pathpostprocessing.PostProcessingTransactionAttachment;
import com.dynatrace.diagnostics.types.purepath.AbstractTransactionAttachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

public class InvolvedTiers extends AbstractTransactionAttachment
		implements PostProcessingTransactionAttachment {

	public static final InvolvedTiers NONE = new InvolvedTiers();
	
	private final Collection<TierEdge> edges;
	private Collection<TierKey> tiers;

	private InvolvedTiers() {
		edges = Collections.emptyList();
		// NONE sets tiers eagerly; other instances leave it null until getTiers runs.
		tiers = Collections.emptySet();
	}
	
	private InvolvedTiers(Collection<TierEdge> edges) {
		this.edges = Collections.unmodifiableList(
				new ArrayList<>(Objects.requireNonNull(edges)));
	}
	
	public static InvolvedTiers create(Collection<TierEdge> edges) {
		if (edges.isEmpty()) {
			return NONE;
		} else {
			return new InvolvedTiers(edges);
		}
	}

	public Collection<TierEdge> getEdges() {
		return edges;
	}
	
	public Collection<TierKey> getTiers() {
		if (tiers == null) {
			HashSet<TierKey> set = new HashSet<>(edges.size());
			
			for (TierEdge edge : edges) {
				// Both ends of every edge are added and the set drops repeats, so edges A→B and
				// B→C yield three tiers.
				set.add(edge.getValue1());
				set.add(edge.getValue2());
			}
			
			tiers = Collections.unmodifiableCollection(set);
		}
		
		return tiers;
	}
	
}
