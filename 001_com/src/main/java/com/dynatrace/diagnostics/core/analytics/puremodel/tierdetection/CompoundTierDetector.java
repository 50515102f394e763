package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.core.analytics.W3CResourceMatchingHelper;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.AgentTierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.DatabaseTierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.EntryPointDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.ExternalCallAndCustomTierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.TierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.W3CResourceTierDetector;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleEvaluator;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.base.Optional;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A compound tier detector which stacks all tiers encountered during analysis of a purepath.
 * When navigating the {@link ExecPathNodeInterface purepath nodes}, tier detection results are
 * notified to registered handlers.<p/>
 *
 *
 * There are three types of tiers, which are hierarchical organized:<br/>
 * <ol>
 * <li>Root tiers correspond to the context of entry execution paths, hence the entry point tier
 * is always the root tier.</li>
 * <li>Subpath tiers (tierdetector: AgentTierDetector) correspond to the context of a subpath.
 * Subpaths can be nested on any level.</li>
 * <li>Node tiers (tierdetector: Database tiers, W3C resources, External calls and custom tiers) correspond
 * to nodes which have a given set of attributes which identify a tier.</li>
 * </ol>
 *
 */
@SuppressWarnings("PMD.ExcessiveImports")
public class CompoundTierDetector {

	/**
	 * The top of the stack is the current tier. Entries nest from bottom to top: the root tier,
	 * then subpath tiers, then node tiers.
	 */
	private final Deque<Tier> tierStack = new ArrayDeque<>();
	private final List<TierDetector> entryPointDetectors;
	private final List<TierDetector> agentDetectors;
	private final List<TierDetector> nodeDetectors;
	private final EdgeDetectionHandler edgeHandler;
	private final TierDetectionHandler tierHandler;

	public CompoundTierDetector(
			@Nullable W3CResourceMatchingHelper w3cMatchingHelper,
			@Nullable CustomTierRuleEvaluator customTierEvaluator,
			EdgeDetectionHandler edgeHandler,
			TierDetectionHandler tierHandler,
			TierKeyFactory tierKeyFactory
	) {
		// entryPoint tier must be always root
		this.entryPointDetectors = Arrays.asList(new EntryPointDetector(tierKeyFactory));

		this.agentDetectors = Arrays.asList(new AgentTierDetector(tierKeyFactory));

		// List order is priority, because the first detector that yields a tier wins.
		this.nodeDetectors = // databases and web services have a high priority for custom tier rules
				Arrays.asList(
				new DatabaseTierDetector(tierKeyFactory),
				new W3CResourceTierDetector(tierKeyFactory, w3cMatchingHelper),
				new ExternalCallAndCustomTierDetector(tierKeyFactory, customTierEvaluator)
		);

		this.edgeHandler = Objects.requireNonNull(edgeHandler);
		this.tierHandler = Objects.requireNonNull(tierHandler);
	}

	/**
	 * Uses the given detector lists instead of the default detectors.
	 */
	@SuppressWarnings("PMD.ExcessiveParameterList")
	protected CompoundTierDetector(
			@Nullable W3CResourceMatchingHelper w3cMatchingHelper,
			@Nullable CustomTierRuleEvaluator customTierEvaluator,
			EdgeDetectionHandler edgeHandler,
			TierDetectionHandler tierHandler,
			List<TierDetector> entryPointDetectors,
			List<TierDetector> agentDetectors,
			List<TierDetector> nodeDetectors
	) {
		this.entryPointDetectors = entryPointDetectors;
		this.agentDetectors = agentDetectors;
		this.nodeDetectors = nodeDetectors;

		this.edgeHandler = Objects.requireNonNull(edgeHandler);
		this.tierHandler = Objects.requireNonNull(tierHandler);
	}

	public void analyzeExecPathStart(RootExecPathInterface repi) {
		// Tiers left over from a previous path are discarded without reporting edges, so the root
		// tier always lands on an empty stack.
		tierStack.clear();
		detectRootPathTier(repi);
	}

	public void analyzeExecPathEnd(RootExecPathInterface repi) {
		closeRootPathTier(repi);
		// Checked only when assertions are enabled. A tier left on the stack here produced no
		// edge.
		assert getCurrentTier() == null : getCurrentTier();
	}

	public void analyzeExecPathNode(ExecPathNodeInterface epni) {
		// Close finished node tiers before detecting, so a new node tier is pushed onto its real
		// parent. Notify last, so the node counts toward the tier it opens.
		closeNodeTiers(epni);
		detectNodeTier(epni);
		notifyTierNode(getCurrentTier(), epni);
	}

	public void analyzeSubPathStart(ExecPathInterface epi) {
		detectSubPathTier(epi);
	}

	public void analyzeSubPathEnd(ExecPathInterface epi) {
		closeSubPathTier(epi);
	}

	/**
	 * @return the current tier, which is the top of the tier stack, or null if the stack is empty
	 */
	public Tier getCurrentTier() {
		return tierStack.peek();
	}

	// ====== Pop tiers if required ======

	private void closeRootPathTier(RootExecPathInterface repi) {
		Tier top = getCurrentTier();
		// first drop any remaining node tiers.
		while (top != null && top.getCreationContext().getType() == TierCreationContext.Type.NODE) {
			popTier();
			top = getCurrentTier();
		}
		if (top != null) {
			TierCreationContext creationContext = top.getCreationContext();
			if (creationContext.getType() == TierCreationContext.Type.ROOTPATH) {
				// Context objects are compared by identity; a root tier of another path stays on
				// the stack.
				if (creationContext.getContextObject() == repi) {
					popTier();
				}
			}
		}
	}

	/** Pops node tiers whose node is not a parent of the given node. */
	private void closeNodeTiers(ExecPathNodeInterface epni) {
		Tier top = getCurrentTier();
		while (top != null) {
			TierCreationContext creationContext = top.getCreationContext();
			if (creationContext.getType() != TierCreationContext.Type.NODE) {
				break; // we only drop nodeTiers here
			}
			ExecPathNodeInterface contextNode = (ExecPathNodeInterface) creationContext.getContextObject();
			// A node at the same or a lower depth is a sibling or an ancestor. For example, a tier
			// opened at depth 3 is closed by the next node at depth 3 but kept for one at depth 4.
			if (epni.getDepth() <= contextNode.getDepth()) {
				// the node is not a child node: pop this tier, we still have to check next (parent) tier, too
				popTier();
			} else { // epni.getDepth() > contextNode.getDepth(): node is a child of the tier's node => we are finished
				break;
			}

			top = getCurrentTier();
		}
	}

	@SuppressWarnings("PMD.UseCollectionIsEmpty")
	private void closeSubPathTier(ExecPathInterface epi) {
		Tier top = getCurrentTier();
		// first drop any remaining node tiers.
		while (top != null && top.getCreationContext().getType() == TierCreationContext.Type.NODE) {
			popTier();
			top = getCurrentTier();
		}

		if (top != null) {
			TierCreationContext creationContext = top.getCreationContext();
			if (creationContext.getType() == TierCreationContext.Type.SUBPATH) {
				// If the subpath was never pushed, for example because of a same-key or same-agent
				// skip, nothing is popped here.
				if (creationContext.getContextObject() == epi) {
					popTier();
				}
			}
		}
	}

	// ====== Detect tiers ======

	private void detectRootPathTier(RootExecPathInterface repi) {
		for (TierDetector tierDetector: entryPointDetectors) { // => Optional.of(Tier)
			Optional<Tier> newTierOpt = tierDetector.detectTier(repi);
			if (newTierOpt.isPresent()) {
				onDetectedTier(newTierOpt.get());
				// Each detector list is tried in order, and at most one tier is admitted per call.
				break; // succcessfully created => stop trial and error, or we get multiple root tiers
			}
		}
	}

	private void detectSubPathTier(ExecPathInterface epi) {
		for (TierDetector tierDetector: agentDetectors) { // => Optional.of(Tier)
			Optional<Tier> newTierOpt = tierDetector.detectTier(epi);
			if (newTierOpt.isPresent()) {
				onDetectedTier(newTierOpt.get());
				break; // succcessfully created => stop trial and error, or we get multiple subPath tiers
			}
		}
	}

	private void detectNodeTier(ExecPathNodeInterface epni) {
		for (TierDetector tierDetector: nodeDetectors) { // => Optional.of(Tier)
			Optional<Tier> newTierOpt = tierDetector.detectTier(epni);
			if (newTierOpt.isPresent()) {
				onDetectedTier(newTierOpt.get());
				break; // succcessfully created => stop trial and error, or we get multiple nodeTiers
			}
		}
	}

	// ====== Process the detected tiers ======

	private void onDetectedTier(Tier newTier) {
		admitTier(newTier);
	}


	private void notifyTierNode(Tier currentTier, ExecPathNodeInterface epni) {
		// Link nodes still close and detect tiers above; they only add nothing to the current
		// tier.
		if (!epni.isLinkNode()) { // ignore LinkNodes
			tierHandler.onTierNode(currentTier, epni);
		}
	}

	/* pop stack element, report an edge to the parent tier if there is one */
	@SuppressWarnings("PMD.UseCollectionIsEmpty")
	private void popTier() {
		Tier finishedTier = tierStack.pop();
		// The root tier has no parent when popped, so it never produces an edge.
		if (!tierStack.isEmpty()) { // need a source tier for edge
			Tier parentTier = tierStack.peek();
			edgeHandler.onEdge(parentTier, finishedTier);
		}
	}

	/**
	 * Pushes the new tier onto the stack, unless it is rejected in favor of the current tier.
	 */
	private void admitTier(Tier newTier) {
		if (tierStack.isEmpty()) {
			// first tier in stack ==> always add node
			pushTier(newTier);
		} else {
			Tier currentTier = tierStack.peek();
			// With an equal key the outer tier stays current. Nested calls into the same tier
			// therefore yield no self edge, and the tier is closed by the outer context object.
			if (currentTier.getKey().equals(newTier.getKey())) {
				// same tier key ==> skip adding node
				return;
			}

			switch (newTier.getCreationContext().getType()) {
			case NODE: handleNodeTierOverCurrent(newTier, currentTier); break;
			case SUBPATH: handleSubPathOverNode(newTier, currentTier); break;
			// A root tier is admitted only on an empty stack, so ROOTPATH ends up here and is
			// rejected.
			default: throw new IllegalArgumentException("Unhandled tier type "+newTier.getCreationContext().getType());
			}
		}
	}

	/**
	 * A subpath tier is pushed unless a leaf node tier of the same agent is on top. In that case
	 * the subpath's nodes are attributed to that leaf tier.
	 */
	private void handleSubPathOverNode(Tier newSubPathTier, Tier currentTier) {
		if (currentTier.getCreationContext().getType() == TierCreationContext.Type.NODE) {

			if (currentTier.isLeafTier()) {
				// we are on leaf position. Test, if new subpathTier has same agnetId as node
				ExecPathNodeInterface contextNode = (ExecPathNodeInterface) currentTier.getCreationContext().getContextObject();
				ExecPathInterface contextPath = (ExecPathInterface) newSubPathTier.getCreationContext().getContextObject();

				if (contextNode.getExecPath().getAgentId() == contextPath.getAgentId()) {
					// same agent, different tier types ==> skip adding node
					return;
				}

				// not same agent: drop (leaf) node tier
				dropTier();

			}
		}
		pushTier(newSubPathTier);
	}

	private void handleNodeTierOverCurrent(Tier newNodeTier, Tier currentTier) {
		// current is node tier as well
		if (currentTier.getCreationContext().getType() == TierCreationContext.Type.NODE) {
			// Node tiers never nest: a new node tier only replaces a leaf tier with a non-leaf
			// one. Every other new node tier is ignored.
			if (currentTier.isLeafTier() && !newNodeTier.isLeafTier()) {
				// we have a more accurate tier on top => drop cur tier
				dropTier();
				pushTier(newNodeTier);
			}
		} else {
			// current tier is a subPath or root tier => add nodeTier
			pushTier(newNodeTier);
		}
	}

	/* does not check for empty Stack, callers only invoke it with a node tier on top. */
	private void dropTier() {
		// Unlike popTier, this reports onTierDropped instead of an edge.
		Tier droppedTier = tierStack.pop();
		tierHandler.onTierDropped(droppedTier, tierStack.peek());
	}

	private void pushTier(Tier newTier) {
		// Push first, so handlers see the tier already on the stack.
		tierStack.push(newTier);
		tierHandler.onTier(newTier);
	}
}
