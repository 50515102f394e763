/*
 * Correlates a sequence of thread samples with a list of given call nodes and builds, in
 * targetNodes, a merged call tree in which the given nodes are interleaved with sampling nodes
 * made from sampled stack frames. doCorrelateSamples walks givenNodes in order. For each node,
 * updateCallStacks aligns originalCallStack (the given nodes on the current path) with
 * calculatedCallStack (the nodes created for them). fullCallStack mirrors every node added to
 * targetNodes, indexed by real level. Each node that can appear in a sample is matched against the
 * current sample with SampleMatcher; matched frames become sampling nodes, and the deepest sampled
 * frames are attached as leaves to the node on top of calculatedCallStack. When a node is popped,
 * calculateTimes splits its measured time across its leaves, pushes totals to depending nodes and
 * may reorder sibling subtrees, so an instance holds per-run state for one correlateSamples call.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.PurePathNodeAnalyzer.SubPathNodeInfoWrapper;
import com.dynatrace.diagnostics.core.datacenter.shared.SubPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.TextNodeInfo;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.global.transactionsampling.util.SamplingCorrelationFailedException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.util.collections.CollectionUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;
import com.dynatrace.diagnostics.util.modern.Wrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Does the actual PureNode correlation for AutoSensor. 
 * Correlate a sample sequence, given in the constructor, with a CallStack of NodeInfoInterfaces beginning at the
 * last common CallStack point by calling {@link #correlateSamples(Cancelable)}
 * <p/>
 * <h3>Thread-Safety</h3>
 * This class is all but thread-safe! It uses mutable state. It shouldn't be reused for different callstacks
 * or sample sequences: create a new instance for each pure node correlation job, then discard the instance.
 */
class SamplingAnalyzerHelper {

	//debug flag
	private static final boolean DEBUG = SamplingAnalyzerHelper.class.desiredAssertionStatus();
	private static final Logger LOGGER = Logger.getLogger(SamplingAnalyzerHelper.class.getName());
	
	/**
	 * Sentinel shared by match indices, diffStartIndex and processedSamples; processedSamples
	 * starts here so that the first sample read brings it to 0.
	 */
	private static final int NOT_FOUND = -1;
	
	/**
	 * True only when assertions are enabled for this class and the parameters ask for debugging;
	 * null parameters give false.
	 */
	public static boolean debug(final PureNodeAnalyzerParameters parameters) {
		 return DEBUG
		        && parameters != null 
		        && parameters.isDebug();
	}
	
	/**
	 * Sample currently being matched. It is null before the first match, and again after the
	 * iterator runs out or an expansion fails, which makes matchCurrentSample return false.
	 */
	private Sample sample = null;
	
	/**
	 * level diff between two CallStacks at which the sample has to be diffed.
	 * some nodes might exist on the CallStack of the sample that are not reported by the PurePathNode.
	 * during the correlation of such nodes the {@link #sample} is diffed with the CallStack and 
	 * the missing nodes are added to the {@link #targetNodes}.
	 */
	private int diffIndex = -1;
	
	/**
	 * Given node being processed. It is set to null once givenNodes is exhausted or popCallStacks
	 * empties the original stack.
	 */
	private NodeInfoInterface currentNode = null;
	
	/**
	 * While true, updateCallStacks replaces stack entries by level in one step. Once the first
	 * node is finished or a sub path is appended, it pops one level per pass instead.
	 */
	private boolean atStart = true;
	
	/**
	 * The index of the currently processed node in the {@link SamplingAnalyzerHelper#givenNodes}.
	 */
	private int instrumentedNodeIdx;
	
	/**
	 * Result of the latest SampleMatcher.matches call; the match index and match indices are read
	 * by every node-adding method.
	 */
	private final SampleMatcher.MatchInfo matchInfo = new SampleMatcher.MatchInfo();
	/**
	 * Last successful match, passed back to SampleMatcher as the starting point of the next
	 * attempt and overwritten only when a match succeeds.
	 */
	private final SampleMatcher.MatchInfo lastMatchInfo = new SampleMatcher.MatchInfo();

	/**
	 * Obtained once from the sequence and shared by every sample-reading method, so samples are
	 * consumed strictly in order and never revisited.
	 */
	private final Iterator<Sample> sampleIterator;
	/**
	 * Given nodes on the current path, kept ordered by real level through update.
	 */
	private final NodeInfoStack<NodeInfoInterface> originalCallStack = new NodeInfoStack<NodeInfoInterface>(32);
	/**
	 * Nodes created for the entries of originalCallStack; assertions require both stacks to agree
	 * element by element through customEquals.
	 */
	private final NodeInfoStack<EnhancedSamplingNodeInfo> calculatedCallStack = new CalculatedCallStack(32);
	
	/**
	 * True from nextInstrumentedNode until a copy of currentNode has been added to targetNodes; it
	 * prevents the same given node from being added twice.
	 */
	private boolean currentNodePending;
	
	/**
	 * Input list, walked by instrumentedNodeIdx. Sub path wrappers in it get their levelDiff
	 * changed by appendSubPathNode.
	 */
	private final List<NodeInfoInterface> givenNodes;

	/**
	 * Told the instrumented meta methods before matching starts, then passed to every
	 * SampleMatcher.matches call.
	 */
	private final MethodTable.MatchableResolver matchableResolver;
	
	/**
	 * Supplies the API strings for nodes created from sampled frames.
	 */
	private final ApiResolver apiResolver;
	/**
	 * Reused (node, index into targetNodes) pair written by findLastNodeWithLevelFrom. Callers
	 * must read it before the next search; swapSamplingSiblings clones it to keep results.
	 */
	private final Wrapper<EnhancedSamplingNodeInfo, Integer> searchResult = new Wrapper<EnhancedSamplingNodeInfo, Integer>();
	
	/**
	 * Output list, appended in depth-first order; its indices are what searchResult and the
	 * sibling swap work with.
	 */
	private final List<EnhancedSamplingNodeInfo> targetNodes;

	private final NodeInfoFactory nodeFactory;
	
	/* calculation specific members */
	private int cpuInvocations;
	/**
	 * Together with cpuInvocations, these are scratch sums that countInvocations resets and
	 * refills for each node in calculateTimes.
	 */
	private int waitInvocations;
	private int blockedInvocations;
	/**
	 * Accumulate the wait and sync time assigned to all nodes and leaves during the run; read
	 * through the getters below.
	 */
	private double totalSyncTime = 0.0d;
	private double totalWaitTime = 0.0d;
	
	/**
	 * Frame index at which the current sample diverges from the previous one, kept only while it
	 * lies before the match index; while set, matchCurrentSample reports no match.
	 */
	private int diffStartIndex = NOT_FOUND;
	/**
	 * Timestamp of the last sample read by findMatchingSample; relative entry times of sampling
	 * nodes and the incomplete-path duration check are measured from it.
	 */
	private double sampleTimeStamp;
	
	/**
	 * Entry time of the path, used only in the incomplete-path duration check in
	 * matchCurrentSample.
	 */
	private final double entryTime;
	/**
	 * Enables the duration check in matchCurrentSample and makes correlateSamples swallow runtime
	 * exceptions instead of rethrowing them.
	 */
	private final boolean incomplete;
	private final SampleSequence sequence;
	
	/**
	 * Counts samples read, including the final exhausted attempt in nextSample, and is reported in
	 * log and thread-name messages.
	 */
	private int processedSamples = NOT_FOUND;
	
	/**
	 * When set, match statistics are written into thread names, and a second given node with
	 * isNotInstrumentedMethods switches to addNotInstrumentedSamples.
	 */
	private final boolean threadNameDebugging;

	/**
	 * Every node added to targetNodes, placed at index real level minus one and padded with nulls.
	 */
	private final FullCallStack fullCallStack = new FullCallStack(64);
	
	/**
	 * Lists are kept by reference: targetNodes is filled and givenNodes may have sub path level
	 * diffs changed. The iterator and both resolvers are taken from the sequence once.
	 */
	SamplingAnalyzerHelper(final SampleSequence sequence, final List<NodeInfoInterface> givenNodes,
	                       final List<EnhancedSamplingNodeInfo> targetNodes, final NodeInfoFactory nodeFactory, 
	                       final double entryTime, final boolean incomplete, final boolean threadNameDebugging) {
		this.sequence = sequence;
		this.threadNameDebugging = threadNameDebugging;
		this.sampleIterator = sequence.iterator();
		this.givenNodes = givenNodes;
		this.matchableResolver = sequence.getMatchableResolver();
		this.apiResolver = sequence.getApiResolver();
		this.targetNodes = targetNodes;
		this.nodeFactory = nodeFactory;
		this.entryTime = entryTime;
		this.incomplete = incomplete;
	}
	
	/**
	 * Aligns both stacks with currentNode before it is matched. In the non-start branch a deeper
	 * node is pushed; otherwise exactly one level is popped. Because popCallStacks makes the
	 * parent current and decrements instrumentedNodeIdx, the loop keeps matching samples for that
	 * parent, and the same given node is fetched again on the next pass until it fits on the
	 * stack.
	 */
	private void updateCallStacks() {
		
		if (atStart) {
			// i is the number of original entries displaced by currentNode; the same number is
			// popped from calculatedCallStack, finishing their times first.
			int i = originalCallStack.update(currentNode);
			
			while (i-- > 0) {
				EnhancedSamplingNodeInfo info = calculatedCallStack.peek();
				
				calculateTimes(info);
				info.clearSamplingLeafs();
				calculatedCallStack.pop();
			}
		} else {
			// An empty stack yields level -1, so any node with a non-negative level is pushed.
			NodeInfoInterface nodeInfo = (originalCallStack.isEmpty()) ? null : originalCallStack.peek();
			int level = (nodeInfo != null) ? nodeInfo.getLevel() : -1;
			
			// A null currentNode always takes the pop branch, so after the given nodes run out the
			// stacks unwind one level per pass.
			if (currentNode != null && currentNode.getLevel() > level) {
				originalCallStack.update(currentNode);
			} else  {
				popCallStacks();
				
				// Only when unwinding leaves exactly one entry whose class is exactly
				// SubPathNodeInfo: match state is reset so the next sample is matched from the top
				// of the stack again.
				if (sample != null && originalCallStack.size() == 1 && originalCallStack.peek().getClass() == SubPathNodeInfo.class) {
					lastMatchInfo.matchIndex = NOT_FOUND;
					diffStartIndex = NOT_FOUND;
					
					Sample previousSample = this.sample;
					
                    // The current sample is tried first; otherwise later samples are scanned. When
                    // the new match is past frame 0, diffIndex becomes the first frame where the
                    // new sample differs from the previous one, so only those frames get new
                    // nodes.
                    if (originalCallStack.get(0).couldBeInSample() && sampleIterator.hasNext()) {
                        if (!matchCurrentSample()) {
                            findMatchingSample();

                            if (matchInfo.matchIndex > 0) {
                                diffIndex = SampleExpander.findDiff(this.sample.getMethods(), previousSample.getMethods());
                            }
                        }
                    }
				}
			}
		}
	}
	
	/**
	 * Adds a node that cannot appear in samples one level below the top of calculatedCallStack, or
	 * at its own level when that stack is empty. For example, a node of level 3 whose created
	 * parent sits at level 4 gets level 5, because sampling frames have shifted the created
	 * levels.
	 */
	private void appendNonSampledNode() {
		
		int level = currentNode.getLevel();
		
		if (!calculatedCallStack.isEmpty()) {
			level = calculatedCallStack.peek().getLevel();
			level++;
		}
		
		assert level >= currentNode.getLevel() :level + " / " + currentNode.getLevel();
		
		EnhancedSamplingNodeInfo info = (calculatedCallStack.isEmpty()) ? null : calculatedCallStack.peek();			
		EnhancedSamplingNodeInfo node = addInstrumentedNode(level++, currentNode, null);
		
		// A synchronous invocation gets its created parent as a depending node, so
		// propagateTotalTimes later folds its wait and sync totals into that parent, and also its
		// total and CPU times when the parent is a sampling node.
		if (node.isSynchronousInvokation()) {
			assert info != null : "synchronous invokation node has no parent" ;
			node.addDependingSamplingNode(info);
		}
		
		// The message is only built when assertions are enabled; it shows both stacks one level
		// per line.
		assert calculatedCallStack.equals(originalCallStack) : "original and calculated callstacks must not differ: " + 	"\n" +
				"calc.  = " + formatCallStack(calculatedCallStack) 	+ " / " + 
				"\n" +
				"orig. = " + formatCallStack(originalCallStack);
	}
	
	/**
	 * Handles a sub path wrapper. levelDiff is set to the shift between where the first child of
	 * the sub path sits and one level below the created top; for example, top at level 7 and child
	 * at level 5 gives 7 + 1 - 5 = 3. This needs a node on calculatedCallStack.
	 */
	private void appendSubPathNode() {
		SubPathNodeInfoWrapper originalNodeInfo = (SubPathNodeInfoWrapper)currentNode;
		
		assert !originalNodeInfo.isEmpty();
		
		int level = originalNodeInfo.getNode(0).getLevel();
		
		originalNodeInfo.setLevelDiff(calculatedCallStack.peek().getLevel() + 1 - level);
		
		assert originalNodeInfo.getLevelDiff() >= 0;
		
		// The given wrapper itself goes to targetNodes with the new levelDiff; this is why
		// correlateSamples resets levelDiff to 0 when correlation fails.
		targetNodes.add(originalNodeInfo);
		fullCallStack.update(originalNodeInfo);
		level = currentNode.getLevel();
		
		if (!calculatedCallStack.isEmpty()) {
			level = calculatedCallStack.peek().getLevel() + 1;
		}
		
		assert originalNodeInfo.getLevelDiff()+originalNodeInfo.getLevel() == level : 
				"unexpected level of subPath node: " + (originalNodeInfo.getLevelDiff()+originalNodeInfo.getLevel()) 
				+ " / " + level;
		
		// A separate wrapper with the absolute level and the created parent as depending node
		// stands in for the sub path on calculatedCallStack.
		SubPathNodeInfoWrapper subpathNode = new SubPathNodeInfoWrapper(originalNodeInfo);
		
		subpathNode.setLevel(level);
		subpathNode.addDependingSamplingNode(calculatedCallStack.peek());
		
		calculatedCallStack.update(subpathNode);
		
		// From here on, updateCallStacks pops one level at a time.
		atStart = false;
		
		assert calculatedCallStack.equals(originalCallStack) : "original and calculated callstacks must not differ: " + 	"\n" +
			"calc.  = " + formatCallStack(calculatedCallStack) 	+ " / " + 
			"\n" +
			"orig. = " + formatCallStack(originalCallStack);
	}
	
	private boolean isSubPathNode() {
		return currentNode instanceof SubPathNodeInfoWrapper;
	}
	
	/**
	 * Advances to the next sample and returns false when none is left or its expansion fails,
	 * leaving sample null so the next match fails. diffIndex becomes the sample's divergence
	 * point, so only frames from there on get new sampling nodes.
	 */
	private boolean nextSample() {
		
		if (sampleIterator.hasNext()) {
			try {
				sample = sampleIterator.next();
				
				// Divergence above the matched frame means the matched path changed. For example,
				// match index 5 and divergence at 3 sets diffStartIndex to 3, and the next
				// matchCurrentSample fails.
				if (sample.getDiffStartIndex() < matchInfo.matchIndex) {
					diffStartIndex = sample.getDiffStartIndex();
				} else {
					diffStartIndex = NOT_FOUND;
				}
				
				diffIndex = sample.getDiffStartIndex();
				processedSamples++;
				
				return true;
			} catch (SamplingCorrelationFailedException e) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, "failed to process all samples for purepath dashlet. processed: " + processedSamples);
				}
				
				this.sample = null;
				return false;
			}
		} 
		
		// Counted even when no sample is left.
		processedSamples++;
		sample = null;
		return false;
	}
	
	/**
	 * sets the current instrumented node to the next node in the original stack. 
	 * if there are no more instrumented nodes, then the {@link #currentNode} is set 
	 * to NULL.
	 */
	private void nextInstrumentedNode() {
		// Does not advance instrumentedNodeIdx; the loop in doCorrelateSamples does that after
		// each pass.
		if (instrumentedNodeIdx < givenNodes.size()) {
			currentNode = givenNodes.get(instrumentedNodeIdx);
			currentNodePending = true;
		} else {
			currentNode = null;
			currentNodePending = false;
		}
	}
	
	/**
	 * Matches the current sample against originalCallStack, starting from lastMatchInfo.
	 * lastMatchInfo is updated as soon as the matcher succeeds, before the divergence and duration
	 * checks below, which can still turn the result into false.
	 */
	private boolean matchCurrentSample() {
		boolean result = sample != null 
				      && SampleMatcher.matches(sample, lastMatchInfo, originalCallStack, matchInfo, matchableResolver);
		
		if (result) {
			matchInfo.copyTo(lastMatchInfo);
		}
		
		//reset the diffindex if the matched index is before
		if (diffStartIndex >= matchInfo.matchIndex) {
			diffStartIndex = NOT_FOUND;
		}
		
		result = result && !hasDiffStartIndex();
		
		// For incomplete paths, a sample taken after the node can have ended is rejected. For
		// example, a node entered 10 after the path, with total time 20, allows 10 + 20 * 1.3 =
		// 36; a sample 40 after sampleTimeStamp fails. diffStartIndex is set just above the match
		// so that following checks fail as well.
		if (incomplete && result) {
			double duration = sample.getTimeStamp() - sampleTimeStamp;
			
			if (currentNode.getEntryTime() - entryTime 
				+ Math.max(currentNode.getTotalTimeCur(), 0.0) * 1.3d < duration) {
				diffStartIndex = matchInfo.matchIndex -1;
				diffIndex = matchInfo.matchIndex;
				return false;
			}
		}

		return result;
	}
	
	/**
	 * True when the sample's new frames start at or above the matched frame, so the matched frame
	 * itself is among the frames still to be added.
	 */
	private boolean isDiffBeforeMatch() {
		return diffIndex <= matchInfo.matchIndex;
	}
	
	private boolean hasDiffStartIndex() {
		return diffStartIndex >= 0;
	}
	
	/**
	 * Nodes that cannot be in samples occupy levels that have no sample frame; this count is added
	 * to frame indices when computing levels.
	 */
	private int countNonSampledNodes() {
		int result = 0;
		
		for (NodeInfoInterface nodeInfo : originalCallStack) {
			if (!nodeInfo.couldBeInSample()) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * pops one level from {@link #originalCallStack}.
	 */
	private void popCallStacks() {
		// Times of the node being left are finished before its sampling leaves are cleared and it
		// is popped.
		EnhancedSamplingNodeInfo info = calculatedCallStack.peek();
		
		calculateTimes(info);
		info.clearSamplingLeafs();
		
		// pop one level from callStack
		originalCallStack.pop();
		calculatedCallStack.pop();
		
		assert calculatedCallStack.equals(originalCallStack) : "original and calculated callstacks must not differ\n" +
				"calc.  = " + formatCallStack(calculatedCallStack) +
				" / " +
				"orig. = " + formatCallStack(originalCallStack);
		
		if (originalCallStack.isEmpty()) {
			currentNode = null;
		} else {
			currentNode = originalCallStack.peek();
		}
		
		currentNodePending = false;
		
		// Undoes the loop's increment, so the given node that caused the pop is fetched again on
		// the next pass.
		instrumentedNodeIdx--;
	}
	
	/**
	 * Runs only before the first sample has been taken. It scans forward for a matching sample and
	 * returns false when none matches; diffIndex 0 then makes the matched sample's frames count
	 * from the top. With no samples at all it returns true, and later matches simply fail.
	 */
	private boolean initFirstSample() {
		if (sample == null && sampleIterator.hasNext()) {
			//init first sample
			findMatchingSample();
			
			if (NOT_FOUND == matchInfo.matchIndex) {
				return false;
			}

			diffIndex = 0;
		}
		
		return true;
	}
	
	/**
	 * Reads samples until one matches or the iterator is exhausted, updating sampleTimeStamp on
	 * each read. An expansion failure leaves sample null and match index -1, so initFirstSample
	 * reports failure.
	 */
	private void findMatchingSample() {
		try {
			do {
				sample = sampleIterator.next();
                processedSamples++;
                sampleTimeStamp = sample.getTimeStamp();
			} while (!matchCurrentSample() && sampleIterator.hasNext());
		} catch (SamplingCorrelationFailedException e) {
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER.log(Level.INFO, "failed expanding all samples. processed: " + processedSamples);
			}
			
			this.sample = null;
			matchInfo.matchIndex = -1;
		}
	}
	
	
	/**
	 * verifies that the {@link #fullCallStack} matches the {@link #sample}. if not, then
	 * the matching nodes are added to the callstack.
	 * @param levelDiff
	 */
	private void addMissingParents(final int levelDiff) {
		// Only acts when the created top is not directly above levelDiff. The fullCallStack entry
		// at real level levelDiff - 1 (index levelDiff - 2) is checked against the sample frame
		// just above the first new frame. When that entry is absent or different, sampling nodes
		// are added for the frames after the parent's match up to min(diffIndex, match index).
		// This needs at least two match indices.
		if (!calculatedCallStack.isEmpty() && calculatedCallStack.peek().getLevel() !=levelDiff-1) {
			
			EnhancedSamplingNodeInfo possibleParent = null;
			
			if (fullCallStack.size() >= levelDiff - 1) {
				possibleParent = fullCallStack.get(levelDiff - 2);
			}
			
			if (possibleParent == null || differsFromSample(possibleParent)) {
				addSamplingNodes(matchInfo.matchIndices[matchInfo.getMatchIndicesSize()-2]+1,
				  Math.min(diffIndex, matchInfo.matchIndex), calculatedCallStack.peek().getLevel() + 1, currentNode);
			}
		}
	}
	
	
	/**
	 * Compares by identity the node's method record with the sample frame just above the first
	 * frame to be added.
	 */
	private boolean differsFromSample(final EnhancedSamplingNodeInfo node) {
		return node.getMethodRecord() != sample.getMethods()[Math.min(diffIndex, matchInfo.matchIndex) - 1];
	}

	
	/**
	 * Adds sampling nodes from fromIdx to the last frame of the sample; the second argument is
	 * used as the level of the first node added.
	 */
	private int addSamplingNodesToEnd(final int fromIdx, final int toIdx, final NodeInfoInterface parentNode) {
		return addSamplingNodes(fromIdx, sample.getMethods().length, toIdx, parentNode);
	}
	
	
	/**
	 * adds all NodeInfos between {@code fromIdx} and {@code toIdx} of the {@code sample} to the {@code stack}.
	 * @return {@code toIdx} - {@code fromIdx}.
	 */
	private int addSamplingNodes(final int fromIdx, final int toIdx, int level, NodeInfoInterface parentNode) {
		
		// An empty or inverted range adds nothing and returns 0, so callers' level arithmetic
		// stays unchanged.
		if (toIdx <= fromIdx) {
			return 0;
		}

		MethodRecord[] arr = sample.getMethods();
		
		NodeInfoInterface realParent = parentNode;
		
		// Once targetNodes holds nodes, the expected parent is the fullCallStack entry one level
		// up, falling back to the top of originalCallStack when that slot is empty or a link or
		// info node. It only supplies inherited API strings, while parentNode supplies agent, tag
		// and thread data.
		if (!targetNodes.isEmpty()) { //if the first node has been added, we have a parent
			realParent = fullCallStack.get(level-2);
			
			if (realParent == null || realParent.isLinkOrInfoNode()) {
				realParent = originalCallStack.peek();
			} else {
				assert AutosensorCorrelationUtil.getRealLevel(realParent) == level-1;
			}
		}
		
		// Frame i gets level level + i - fromIdx; for example, fromIdx 2, toIdx 5 and level 8 put
		// frames 2, 3 and 4 at levels 8, 9 and 10. Exec times start at 0 and are filled in later
		// by calculateTimes.
		for (int i = fromIdx; i < toIdx; i++) {
			EnhancedSamplingNodeInfo node = createSamplingNode(parentNode, realParent, arr[i], level+i-fromIdx);
			
			node.setExecTimeCur(0.0d);
			node.setExecCPUTimeCur(0.0d);
			
			targetNodes.add(node);
			fullCallStack.update(node);
			
			// Checks that fullCallStack still agrees with the sample frames up to frame i.
			assert fullCallStack.equals(sample, i) == -1 : instrumentedNodeIdx + " / " + processedSamples;
			
			// Each new node becomes the expected parent of the next, deeper one.
			realParent = node;
		}
		
		return toIdx - fromIdx;
	}
	
	/**
	 * Builds a sampling node from a frame's method record. Agent, tag and thread data are copied
	 * from parent, and the entry time is taken relative to sampleTimeStamp.
	 */
	private EnhancedSamplingNodeInfo createSamplingNode(final NodeInfoInterface parent, final NodeInfoInterface expectedParent, final MethodRecord record, final int level) {
		EnhancedSamplingNodeInfo result = (EnhancedSamplingNodeInfo)nodeFactory.createNode(record);
		
		result.setLevel(level);
        result.setSpecialClassName(record.getClassName());
        result.setMetaMethod(null);
        result.setModifier(record.getModifiers());
        result.setSpecialMethodName(PurePathNodeInfoIdentifier.ENHANCEDSAMPLINGNODE_SPECIAL_METHOD_NAME,
                record.getMethodWithSignature());
        result.setSamplingNode();
        result.setAgentInfo(parent.getAgentInfo());
        result.setEventType(2);
        result.setTagId(parent.getTagId());
        result.setThreadName(parent.getThreadNameOnly());
        result.setThreadId(parent.getThreadId());
        result.setRelativeEntryTime(sample.getTimeStamp() - sampleTimeStamp);
        result.setExecPathNodeState(parent.getExecPathNodeState());

        APIDescriptor[] apiDescriptors = apiResolver.resolveApis(record);

        // With no API resolved, or when the most significant API allows suppression, the expected
        // parent's API strings are inherited.
        if (apiDescriptors == null || apiDescriptors.length <= 0) {
            result.setApis(expectedParent.getApiStrings());
        } else {
            APIDescriptor apiDescriptor =
                    apiResolver.resolveMostSignificantApi(record);

            if (apiDescriptor.allowsAPISuppression()) {
                result.setApis(expectedParent.getApiStrings());
            } else {
                List<String> tmpArList =
                        new ArrayList<String>(apiDescriptors.length);

                // The most significant API comes first, followed by the other APIs that allow no
                // suppression and are not generated.
                tmpArList.add(apiDescriptor.getApi());

                for (int j = 0; j < apiDescriptors.length; j++) {
                    APIDescriptor apiDesc = apiDescriptors[j];
                    // The most significant descriptor is skipped by identity, so it is not listed
                    // twice.
                    if (apiDesc != apiDescriptor && !apiDesc.allowsAPISuppression() && !apiDesc
                            .isGeneratedApi()) {
                        tmpArList.add(apiDesc.getApi());
                    }
                }
                result.setApis(tmpArList.toArray(new String[tmpArList.size()]));
            }
        }
		
		return result;
	}
	
	/**
	 * Creates the node for a given node, bound to a matched frame record or to null, and pushes it
	 * onto targetNodes, fullCallStack and calculatedCallStack, which brings both call stacks to
	 * the same size.
	 */
	private EnhancedSamplingNodeInfo addInstrumentedNode(final int level, final NodeInfoInterface orig, final MethodRecord record) {
		
		EnhancedSamplingNodeInfo result = (EnhancedSamplingNodeInfo)nodeFactory.createNode(orig, record);
		
		assert orig.getMethodName().equals(result.getMethodName());
		
		// Optional wait and sync times start at 0, so calculateTimes and propagateTotalTimes can
		// add to them.
		if (result.hasOptionalTimes()) {
            result.setTotalSyncTimeCur(0.0d);
			result.setTotalWaitTimeCur(0.0d);
			result.setSyncTimeCur(0.0d);
			result.setWaitTimeCur(0.0d);
		}
		
		result.setLevel(level);
		
		targetNodes.add(result);
		fullCallStack.update(result);
		currentNodePending = false;
		calculatedCallStack.update(result);
		
		assert calculatedCallStack.equals(originalCallStack) : "original and calculated callstacks must not differ";
		
		return result;
	}
	
	/**
	 * Adds sampling nodes for the frames between diffIndex and the match, then the given node
	 * right below them, and returns the next free level. For example, diffIndex 2, match 5 and
	 * levelIndex 10 put frames 2 to 4 at levels 10 to 12, the node at 13, and return 14.
	 */
	private int addMatchedNode(final int levelIndex) {
	    int lvl = levelIndex + addSamplingNodes(diffIndex, matchInfo.matchIndex, levelIndex, currentNode);
	    
	    EnhancedSamplingNodeInfo node = addInstrumentedNode(lvl++, currentNode, sample.getMethods()[matchInfo.matchIndex]);
	    
	    // Marks the node as matched; swapSamplingSiblings only works on matched nodes.
	    node.setWasMatched(true);
	    
	    addDependingNodes(node);
	    
	    return lvl;
	}
	
	/**
	 * Used when the sample diverges below the matched frame: the given node already exists, so
	 * only the tail from diffIndex is appended. The deepest new node then becomes a sampling leaf
	 * of the created top.
	 */
	private void correlateWithFullCallStack(final int level) {
		int lvl = level + addSamplingNodesToEnd(diffIndex, level, currentNode);
		
		assert fullCallStack.get(AutosensorCorrelationUtil.getRealLevel(calculatedCallStack.peek()) - 1).getMetaMethod().equals(currentNode.getMetaMethod()) : 
				fullCallStack.get(AutosensorCorrelationUtil.getRealLevel(calculatedCallStack.peek())) + " / " + currentNode;
		
		// Index lvl - 2 holds real level lvl - 1, the last node appended. For example, level 10
		// with three frames added gives lvl 13, and index 11 holds real level 12.
		EnhancedSamplingNodeInfo node = fullCallStack.get(lvl-2);
		
		assert node != null : "didn't find a node with depth: " + (lvl-1);
		assert AutosensorCorrelationUtil.getRealLevel(node) == lvl-1 : "got node with wrong depth";
		
		List<EnhancedSamplingNodeInfo> nodesToCorrelate;
		
		// When the leaf is a sampling node, the fullCallStack entries between the created top and
		// the leaf are handed over as the nodes its time flows through.
		if (node.isSamplingNode()) {
			nodesToCorrelate = fullCallStack.subList((calculatedCallStack.peek().getLevel()), lvl-2);
		} else {
			nodesToCorrelate = Collections.emptyList();
		}
		
		calculatedCallStack.peek().addSamplingLeaf(node, nodesToCorrelate, sample);
	}
	
	/**
	 * Splits the node's exec time, minus suspension, evenly over all sampled invocations of its
	 * leaves plus its own. For example, exec 100, CPU 40, three leaf invocations and one of its
	 * own give 25 exec and 10 CPU per invocation. The node keeps 25 plus its suspension, and a
	 * leaf with 2 invocations gets 50 exec and 20 CPU.
	 */
	private void calculateTimes(final EnhancedSamplingNodeInfo node) {
	    
	    // A sub path wrapper takes its total wait and sync times from the first child of the sub
	    // path wrapper on top of originalCallStack.
	    if (node instanceof SubPathNodeInfoWrapper) {
	        NodeInfoInterface parent = originalCallStack.peek();
	        
	        if (parent instanceof SubPathNodeInfoWrapper) {
	        	SubPathNodeInfoWrapper speed = (SubPathNodeInfoWrapper)parent;
	        	
	        	if (!speed.isEmpty()) {
	        		NodeInfoInterface subPathChild = speed.getNode(0);
	        		
	        		node.setTotalWaitTimeCur(subPathChild.getTotalWaitTimeCur());
	                node.setTotalSyncTimeCur(subPathChild.getTotalSyncTimeCur());
	        	}
	        }
	    }
	    
		Collection<EnhancedSamplingNodeInfo> samplingLeafs = node.getSamplingLeafs();
		
		assert node.getExecTimeCur() >= node.getExecCPUTimeCur() : 
			"exec time lower than CPU time " + node.getExecTimeCur() + " / " + node.getExecCPUTimeCur();
		
		// Refills the three scratch counters from this node's leaves only.
		countInvocations(samplingLeafs);

		// Negative times are treated as 0 throughout.
		double execTime = Math.max(node.getExecTimeCur(), 0.0d) - Math.max(node.getSuspensionTimeCur(), 0.0d);
		double cpuTime = Math.max(node.getExecCPUTimeCur(), 0.0d);
		int samplesInvocations = cpuInvocations + waitInvocations + blockedInvocations + node.getSamplingInvocations();
		
		// Without invocations or exec time, the node's own times stay as measured, but totals are
		// still propagated and siblings may still be swapped.
		if (samplesInvocations > 0.0d && execTime > 0.0d) {
			double execPerInvocation = execTime / samplesInvocations;
			double cpuPerInvocation = cpuTime / samplesInvocations;
			
			node.setExecTimeCur(execPerInvocation * node.getSamplingInvocations() + Math.max(node.getSuspensionTimeCur(), 0.0d));
			node.setExecCPUTimeCur(cpuPerInvocation * node.getSamplingInvocations());
			
			// Exec minus CPU is shared between wait and blocked invocations; for example, 25 exec
			// and 10 CPU with 1 wait and 2 blocked give 5 each, so wait is 5 and sync is 10.
			double waitPerInvocation = (node.getExecTimeCur() - node.getExecCPUTimeCur()) 
					/ (node.getSamplingWaitInvocations() + node.getSamplingBlockedInvocations());
			
			
			node.setWaitTimeCur(SamplingTimeCalculationHelper.getNonZeroTime(waitPerInvocation * node.getSamplingWaitInvocations()));
			node.setSyncTimeCur(SamplingTimeCalculationHelper.getNonZeroTime(waitPerInvocation * node.getSamplingBlockedInvocations()));
			
			this.totalWaitTime += Math.max(0.0d, node.getWaitTimeCur());
			this.totalSyncTime += Math.max(0.0d, node.getSyncTimeCur());
			
			node.setTotalWaitTimeCur(
					SamplingTimeCalculationHelper.getNonZeroTime(Math.max(node.getTotalWaitTimeCur(), 0.0d) 
							+ Math.max(node.getWaitTimeCur(), 0.0d)));
			node.setTotalSyncTimeCur(
					SamplingTimeCalculationHelper.getNonZeroTime(Math.max(node.getTotalSyncTimeCur(), 0.0d) 
							+ Math.max(node.getSyncTimeCur(), 0.0d)));
			
			// Each leaf gets its share of exec and CPU time and a wait and sync split computed
			// like the node's own. Its wait and sync are added to the node's totals and to the
			// helper's running sums.
			for (EnhancedSamplingNodeInfo samplingLeaf : samplingLeafs) {
				samplingLeaf.setExecTimeCur(execPerInvocation * samplingLeaf.getSamplingInvocations());
				
				double cpu = Math.max(cpuPerInvocation * samplingLeaf.getSamplingInvocations(), 0.0d);
				
				samplingLeaf.setExecCPUTimeCur(cpu);
				samplingLeaf.setTotalCPUTimeCur(Math.max(samplingLeaf.getTotalCPUTimeCur(), 0.0d) + cpu);
				
				double sync = (samplingLeaf.getExecTimeCur() - Math.max(samplingLeaf.getExecCPUTimeCur(), 0.0d)) 
						/ (samplingLeaf.getSamplingBlockedInvocations() + samplingLeaf.getSamplingWaitInvocations());
				
				samplingLeaf.setWaitTimeCur(SamplingTimeCalculationHelper.getNonZeroTime(sync 
						* samplingLeaf.getSamplingWaitInvocations()));
				samplingLeaf.setSyncTimeCur(SamplingTimeCalculationHelper.getNonZeroTime(sync 
						* samplingLeaf.getSamplingBlockedInvocations()));
				
				samplingLeaf.setTotalWaitTimeCur(
						SamplingTimeCalculationHelper.getNonZeroTime(Math.max(samplingLeaf.getTotalWaitTimeCur(), 0.0d) 
								+ Math.max(samplingLeaf.getWaitTimeCur(), 0.0d)));
				samplingLeaf.setTotalSyncTimeCur(
						SamplingTimeCalculationHelper.getNonZeroTime(Math.max(samplingLeaf.getTotalSyncTimeCur(), 0.0d) 
								+ Math.max(samplingLeaf.getSyncTimeCur(), 0.0d)));
				
				this.totalWaitTime += Math.max(0.0d, samplingLeaf.getWaitTimeCur());
				this.totalSyncTime += Math.max(0.0d, samplingLeaf.getSyncTimeCur());
				
				node.setTotalWaitTimeCur(
						SamplingTimeCalculationHelper.getNonZeroTime(Math.max(node.getTotalWaitTimeCur(), 0.0d) 
								+ Math.max(samplingLeaf.getWaitTimeCur(), 0.0d)));
				node.setTotalSyncTimeCur(
						SamplingTimeCalculationHelper.getNonZeroTime(Math.max(node.getTotalSyncTimeCur(), 0.0d) 
								+ Math.max(samplingLeaf.getSyncTimeCur(), 0.0d)));
				
				samplingLeaf.setTotalTimeCur(Math.max(samplingLeaf.getTotalTimeCur(), 0.0d) + samplingLeaf.getExecTimeCur());
				
				// Every depending node of the leaf, which are the sampling frames between the node
				// and the leaf, gets the leaf's exec, CPU, wait and sync added, so intermediate
				// frames cover the leaves below them.
				for (EnhancedSamplingNodeInfo depending : samplingLeaf.getDependingSamplingNodes()) {
					assert depending.isSamplingNode() : "it's not wise to change the totalTime of an instrumented node: " + depending;
					
					depending.setTotalTimeCur(Math.max(depending.getTotalTimeCur(), 0.0d) + samplingLeaf.getExecTimeCur());
					depending.setTotalCPUTimeCur(Math.max(depending.getTotalCPUTimeCur(), 0.0d) + cpu);
					depending.setTotalWaitTimeCur(
							SamplingTimeCalculationHelper.getNonZeroTime(Math.max(depending.getTotalWaitTimeCur(), 0.0d) 
									+ Math.max(samplingLeaf.getWaitTimeCur(), 0.0d)));
					depending.setTotalSyncTimeCur(
							SamplingTimeCalculationHelper.getNonZeroTime(Math.max(depending.getTotalSyncTimeCur(), 0.0d) 
									+ Math.max(samplingLeaf.getSyncTimeCur(), 0.0d)));
				}
			}
		}
		// Totals are pushed up only after this node's own times are final; the sibling reordering
		// then uses those totals.
		this.propagateTotalTimes(node);
		
		swapSamplingSiblings(node);
	}
	
	/**
	 * Total and CPU times are added only into sampling depending nodes, so instrumented ones keep
	 * their measured totals. Wait and sync are added into every depending node unless the node's
	 * value is exactly -1. Suspension is overwritten, not summed, when positive.
	 */
	private void propagateTotalTimes(final EnhancedSamplingNodeInfo node) {
		Collection<EnhancedSamplingNodeInfo> dependingSamplingNodes = node.getDependingSamplingNodes();
		
		if (dependingSamplingNodes.isEmpty()) {
			return;
		}
		
		for (EnhancedSamplingNodeInfo depending : dependingSamplingNodes) {
			assert depending.getLevel() < node.getLevel() : 
				depending + " cannot be a parent of " + node;
			
			if (depending.isSamplingNode()) {
				depending.setTotalTimeCur(
						Math.max(depending.getTotalTimeCur(), 0.0d) + node.getTotalTimeCur());
				depending.setTotalCPUTimeCur(
						Math.max(depending.getTotalCPUTimeCur(), 0.0d) + node.getTotalCPUTimeCur());
				
				if (node.getTotalSuspensionTimeCur() > 0.0d) {
	                depending.setTotalSuspensionTimeCur(node.getTotalSuspensionTimeCur());
	            }
			}
			
			if (node.getTotalWaitTimeCur() != -1.0d) {
	        	depending.setTotalWaitTimeCur(
	        			SamplingTimeCalculationHelper.getNonZeroTime(Math.max(depending.getTotalWaitTimeCur(), 0.0d)
	        					+ Math.max(node.getTotalWaitTimeCur(), 0.0d)));
	        }
	        if (node.getTotalSyncTimeCur() != -1.0d) {
	            depending.setTotalSyncTimeCur(
	            		SamplingTimeCalculationHelper.getNonZeroTime(Math.max(depending.getTotalSyncTimeCur(), 0.0d) 
	            				+ Math.max(node.getTotalSyncTimeCur(), 0.0d)));
	        }
		}
	}
	
	/**
	 * tries to swap samplingNodes, that are not instrumented, with previously created 
	 * samplingNodes, where the sum of the samplingNode's time does not cover the parent's
	 * time.
	 * @param node
	 */
	@SuppressWarnings("unchecked")
	private void swapSamplingSiblings(final EnhancedSamplingNodeInfo node) {
		// Only a matched node that has instrumented children and sampling leaves can have sampled
		// siblings out of order.
		if (!node.wasMatched() || !node.hasInstrumentedChildren() || node.getSamplingLeafs().isEmpty()) {
			return;
		}
		
		// Collects the direct children, at level node level + 1, scanning targetNodes backwards
		// and stopping at a shallower node that is not a sub path wrapper.
		List<Wrapper<EnhancedSamplingNodeInfo, Integer>> sampledSiblings = New.ArrayList();
		int nextLevel = node.getLevel() + 1;
		int startIdx = targetNodes.size() - 1;
		
		boolean abort = false;
		
		while (!abort) {
			findLastNodeWithLevelFrom(nextLevel, true, startIdx);
			
			if (searchResult.getFirst() == null) {
				abort = true;
			} else {
				sampledSiblings.add(searchResult.clone());
				startIdx = searchResult.getSecond() - 1;
			}
		}
		
		// Checks, only when assertions are enabled, that all collected siblings share one level.
		if (getClass().desiredAssertionStatus()) {
		    for (Wrapper<EnhancedSamplingNodeInfo, Integer> wrapper : sampledSiblings) {
                assert wrapper.getFirst().getLevel() == sampledSiblings.get(0).getFirst().getLevel(); 
            }
		    
		}
		
		if (sampledSiblings.size() < 2) { //no further sampled siblings, so there cannot be a swapping.
			return;
		}
		
		// Puts the siblings into document order, first child first.
		Collections.reverse(sampledSiblings);
		
		for (int i = 1; i < sampledSiblings.size(); i++) {
			Wrapper<EnhancedSamplingNodeInfo, Integer> first = sampledSiblings.get(i-1);
			Wrapper<EnhancedSamplingNodeInfo, Integer> second = sampledSiblings.get(i);
			
			// Only a sampling node followed by an unmatched instrumented node that has no
			// instrumented children is a candidate.
			if (!first.getFirst().isSamplingNode() || second.getFirst().isSamplingNode()) {
			    continue;
			}
			
			// Don't affect matched nodes!
			if (second.getFirst().wasMatched()) {
			    continue;
			}
			
			// don't swap if the first node has instrumented children
			if (first.getFirst().hasInstrumentedChildren()) {
			    continue;
			}
			
			double sumTimes = sumSiblingTimes(node, sampledSiblings, i, second, first.getFirst());
			
			// When the gap before the instrumented sibling is smaller than the sampling sibling's
			// total time, the sampling subtree cannot fit before it, so the two subtrees are
			// swapped.
			if (sumTimes >= first.getFirst().getTotalTimeCur()) {
				continue;
			}
			
			// The left subtree spans from the first sibling's index up to idx - 1; the right
			// subtree spans from idx up to the next sibling's index minus one, or to the end of
			// targetNodes for the last sibling.
			int idx = second.getSecond();
			int siblingEndIdx;
			
			if (!CollectionUtil.hasNext(sampledSiblings, i)) {
				siblingEndIdx = targetNodes.size() - 1;
			} else {
				siblingEndIdx = sampledSiblings.get(i+1).getSecond()-1;
			}
			
			int leftStartIdx = first.getSecond();
			int leftEndIdx = second.getSecond() - 1;
			
			//swap whole subtree!
			CollectionUtil.swap(targetNodes, leftStartIdx, idx, siblingEndIdx);
			
			second.setValues(second.getFirst(), leftStartIdx);
			// The sampling subtree now starts after the moved right subtree. For example,
			// leftStart 10, idx 13 and siblingEnd 14 move a right subtree of 2 nodes, so the first
			// sibling is now at 12.
			first.setValues(first.getFirst(), idx-(leftEndIdx-leftStartIdx)+(siblingEndIdx-idx));
			
			Collections.swap(sampledSiblings, i-1, i);
			// After the loop's increment, the previous pair is checked again against the sibling
			// that just moved left; for example, i 3 becomes 1 and then 2.
			i = Math.max(0, i - 2);//start over with this nodes and the new right one
		}
	}
	
	/**
	 * calculates the time between the entry of the sibling at {@code samplingNodeIdx} and the end of the 
	 * closest preceding sibling that is not a samplingNode, reduced by the total times of the samplingNodes 
	 * in between (except {@code samplingNode}). if {@code samplingNodeIdx} is 1, the time between the entry 
	 * of the {@code parent} and the entry of the sibling is returned.
	 * @param parent parent of the siblings
	 * @param siblings list of wrappers including the sibling nodes and their position within the
	 * list of target nodes.
	 * @param samplingNodeIdx index of the sibling within the {@code siblings}.
	 * @param first wrapper of the sibling at {@code samplingNodeIdx}.
	 * @param samplingNode sampling node whose time is not added to the sum.
	 * @return the calculated time, or 0 if there is no preceding sibling that is not a samplingNode.
	 */
	private double sumSiblingTimes(final EnhancedSamplingNodeInfo parent, final List<Wrapper<EnhancedSamplingNodeInfo, Integer>> siblings, 
			final int samplingNodeIdx, 
			final Wrapper<EnhancedSamplingNodeInfo, Integer> first, 
			final EnhancedSamplingNodeInfo samplingNode) {
		
		// Here the sibling is preceded by only one other sibling, so the gap is measured from the
		// parent's entry.
		if (samplingNodeIdx == 1) { //no more children
			return first.getFirst().getRelativeEntryTime() - parent.getRelativeEntryTime();
		}
		
		double sumTimes = 0.0d;
		
		// Walks back over earlier siblings, summing sampling siblings other than samplingNode. At
		// the first instrumented sibling it returns the time from that sibling's end to the entry
		// of first, minus that sum; for example, entry 100, instrumented sibling entered at 20
		// with total 30, and sum 15 give 35.
		for (int i = samplingNodeIdx - 1; i >= 0; i--) {
			Wrapper<EnhancedSamplingNodeInfo, Integer> wrapper = siblings.get(i);
			EnhancedSamplingNodeInfo node = wrapper.getFirst();
			
			if (!node.isSamplingNode()) {
				return first.getFirst().getRelativeEntryTime() - (node.getRelativeEntryTime() + Math.max(0.0d, node.getTotalTimeCur())) - sumTimes;
			} else if (node != samplingNode) {
				sumTimes += Math.max(0.0d, node.getTotalTimeCur());
			}
		}
		
		return 0.0d;
	}
	
	/**
	 * adds the invocations of all nodes within the give {@code collection} to the member variables.
	 * @param collection
	 */
	private void countInvocations(final Collection<EnhancedSamplingNodeInfo> collection) {
		// Counters are reset, so each call yields sums for one node's leaves only.
		this.cpuInvocations = 0;
		this.waitInvocations = 0;
		this.blockedInvocations = 0;
		
		for (EnhancedSamplingNodeInfo info : collection) {
			this.cpuInvocations += info.getSamplingCpuInvocations();
			this.waitInvocations += info.getSamplingWaitInvocations();
			this.blockedInvocations += info.getSamplingBlockedInvocations();
		}
	}
	
	/**
	 * Links the new node to the nodes its times flow into. Under a created parent, those are the
	 * parent and the latest nodes at each level between them. At the root of calculatedCallStack,
	 * they are all targetNodes up to the last node at real level one above the new node.
	 */
	private void addDependingNodes(final EnhancedSamplingNodeInfo node) {
		assert !node.isSamplingNode() : "the given node is a sampling node (must be an instrumented node)";
		
		List<EnhancedSamplingNodeInfo> nodesToCorrelate;
		
		if (calculatedCallStack.size() > 1) {
			// The new node was just pushed, so its parent sits second from the top.
			EnhancedSamplingNodeInfo parent = calculatedCallStack.get(calculatedCallStack.size()-2);
			
			int startLevel = parent.getLevel() + 1;
			int endLevel = node.getLevel() - 1;
			
			nodesToCorrelate = findNodesByLevel(startLevel, endLevel);
			
			node.addDependingSamplingNode(parent);
		} else {
			findLastNodeWithLevel(node.getLevel()-1, false);
			
			if (searchResult.getFirst() == null) {
				return;
			}
			
			// When no node at the level above exists, the node gets no depending nodes.
			nodesToCorrelate = targetNodes.subList(0, searchResult.getSecond() + 1);
		}
		
		
		node.addDependingSamplingNodes(nodesToCorrelate);
	}
	
	/**
	 * Walks targetNodes backwards, taking the latest node at endLevel, then an earlier one at each
	 * lower level down to startLevel. The result is ordered deepest first and may be shorter when
	 * a level is missing; for example, levels 4 to 6 yield nodes at 6, 5 and 4.
	 */
	private List<EnhancedSamplingNodeInfo> findNodesByLevel(final int startLevel, final int endLevel) {
		if (endLevel < startLevel) {
			return Collections.emptyList();
		}
		
		List<EnhancedSamplingNodeInfo> result = New.ArrayList(Math.max((endLevel - startLevel) / 4, 1));
		
		int level = endLevel;
		int i = targetNodes.size() - 1;
		
		while (level >= startLevel && i >= 0) {
			EnhancedSamplingNodeInfo current = targetNodes.get(i);
			
			if (current.getLevel() == level) {
				result.add(current);
                level--;
			}
			
			i--;
		}
		
		return result;
	}
	
	/**
	 * extracts the last node of {@link #targetNodes} with the given level into {@link #searchResult}.
	 * if severalMore is {@code true}, then the search stops at a node with a lower level.
	 * @param level
	 * @param severalMore
	 */
	private void findLastNodeWithLevel(final int level, final boolean severalMore) {
		findLastNodeWithLevelFrom(level, severalMore, targetNodes.size() - 1);
	}
	
	/**
	 * Matches on real level, while the stop condition for severalMore compares the stored level
	 * and ignores sub path wrappers. When nothing is found, the result is (null, -1).
	 */
	private void findLastNodeWithLevelFrom(final int level, final boolean severalMore, final int startIdx) {
		searchResult.setValues(null, -1);
		
		for (int i = startIdx; i >= 0; i--) {
			EnhancedSamplingNodeInfo info = targetNodes.get(i);
			
			//NEVER use getLevel() here. it might have been modified by the sampling!
			if (AutosensorCorrelationUtil.getRealLevel(info) == level) {
				searchResult.setValues(info, i);
				break;
			} else if (severalMore && info.getLevel() < level 
			        && !(info instanceof SubPathNodeInfoWrapper)) {
				searchResult.setValues(null, -1);
				break;
			}
		}
	}	
	
	/**
	 * extracts all child samplingNodes of the node that has been added to the {@link #targetNodes} last - if any
	 * added at all, - and update the {@link #searchResult}. MUST be called AFTER instrumented nodes has
	 * been added to {@link #targetNodes}.
	 */
	private void correlateChildSamplingNodes(final int levelIndex) {
		// Appends the sample frames below the match, the first one at levelIndex. The new nodes
		// before the deepest one become the correlated path of a leaf found as the last node at
		// real level lvl - 1, which is attached to the created top. When the sample has no frames
		// below the match, the search lands on the node at levelIndex - 1.
		int tSize = targetNodes.size();
		
		int lvl = levelIndex + addSamplingNodesToEnd(matchInfo.matchIndex+1, levelIndex, currentNode);
		
		assert targetNodes.get(targetNodes.size() - 1).getLevel() >= sample.getMethods().length - 1 : "level of last node in path: " + targetNodes.get(targetNodes.size()-1).getLevel() 
				+ " / size of stack: " + sample.getMethods().length;
		
		List<EnhancedSamplingNodeInfo> subList;
		
		if (tSize < targetNodes.size()) {
			subList = targetNodes.subList(tSize, targetNodes.size()-1);
		} else {
			subList = Collections.emptyList();
		}
		
		findLastNodeWithLevel(lvl-1, false);
		calculatedCallStack.peek().addSamplingLeaf(searchResult.getFirst(), subList, sample);
	}
	
	private void finishCurrentNode() {
		// No further sample matched this node, so a still-pending node is added without a frame
		// record, one level below the created top.
		if (currentNodePending) {
			assert calculatedCallStack.size() + 1 == originalCallStack.size() : 
				"instrumentedNodeIdx: " + instrumentedNodeIdx + "\n" + 
				"\n" +
				"calculated callstack:\n" + formatCallStack(calculatedCallStack) + "\n" + 
				"\n" + 
				"original call stack:\n" + formatCallStack(originalCallStack) + "\n" + 
				"\n";
			
			int lvl = calculatedCallStack.peek().getLevel() + 1;

			EnhancedSamplingNodeInfo node = addInstrumentedNode(lvl++, currentNode, null);
			
			currentNodePending = false;
			
			assert calculatedCallStack.size() == originalCallStack.size() : 
				"calc.  = " + formatCallStack(calculatedCallStack) + " / " +
				"orig. = " + formatCallStack(originalCallStack);
			
			assert fullCallStack.peek() == calculatedCallStack.peek();
			assert fullCallStack.lastParent() == calculatedCallStack.lastParent() : fullCallStack.lastParent() + " / " + calculatedCallStack.lastParent();  
			
			addDependingNodes(node);
		}
		
		// Cleared on every call, so from here on updateCallStacks pops one level per pass.
		atStart = false;
	}
	
	/**
	 * Puts a line break after each "Level:<n>, " entry of the stack text, for assertion messages.
	 */
	private String formatCallStack(final Stack<? extends NodeInfoInterface> callstack) {
		return callstack.toString().replaceAll("(Level\\:\\d+,\\s)", "$1\n");
	}
	
	double getTotalWaitTime() {
		return totalWaitTime;
	}
	
	double getTotalSyncTime() {
		return totalSyncTime;
	}
	
	/**
	 * adds the current node, if still pending, either as sub path node or as a node that 
	 * could not be in a sample.
	 */
	private void processNonSampledNode() {
		// A node that is no longer pending has already been added and is skipped.
		if (!currentNodePending) {
			return;
		}
		
		if (isSubPathNode()) {
			appendSubPathNode();
		} else {
			appendNonSampledNode();
		}
	}
	
	/**
	 * Frame record of the current sample at the latest match index.
	 */
	private MethodRecord getMatchedMethod() {
		return sample.getMethods()[matchInfo.matchIndex];
	}
	
	/**
	 * correlate all {@link #givenNodes} by matching them with the method observations 
	 * found in all the samples of the {@link #sampleIterator}, moving down the {@link #givenNodes} as necessary,
	 * and reflecting the nodes in a new call tree which is added to the {@link #targetNodes 
	 * target node list}.
	 * 
	 * @param canceler - Cancelable for aborting long running operations, see {@link Cancelable#isCanceled()}
	 * @return true if corrrelation succeeded
	 */
	public boolean correlateSamples(Cancelable canceler) {
	    // guard against RuntimeExceptions
	    try {
	        // Nothing to correlate returns false without touching targetNodes.
	        if (givenNodes.isEmpty()) {
	            return false;
	        }

	        boolean result = doCorrelateSamples(canceler);

	        /* if a correlation failure occurred, the level differences of all sub paths processed so far are reset.
	         */
	        if (!result) {
	            // Undoes the level shifts that appendSubPathNode applied to the given sub path
	            // wrappers up to the node where correlation stopped.
	            for (int i = this.instrumentedNodeIdx; i >= 0; i--) {
	                NodeInfoInterface givenNode = givenNodes.get(i);

	                if (givenNode instanceof SubPathNodeInfoWrapper) {
	                    ((SubPathNodeInfoWrapper)givenNode).setLevelDiff(0);
	                }
	            }
	        }

	        return result;
	    } catch (RuntimeException e) {
	        // Complete paths rethrow. Otherwise all sub path level diffs are reset and false is
	        // returned.
	        if (!incomplete) {
	            // For complete paths the exception propagates to the caller.
	            throw e;
	        }

	        // For incomplete paths, all sub path level diffs are reset, the failure is logged at
	        // FINE, and false is returned.
	        for (NodeInfoInterface givenNode : givenNodes) {
	            if (givenNode instanceof SubPathNodeInfoWrapper) {
	                ((SubPathNodeInfoWrapper)givenNode).setLevelDiff(0);
	            }
	        }

	        LOGGER.log(Level.FINE, "failed to correlate incomplete path, suppressing autosensor information", e);

	        return false;
	    }
	}

	private boolean doCorrelateSamples(Cancelable canceler) {
		assert canceler != null : "cancelable must not be null";

		// The resolver must know the instrumented meta methods before any sample is matched.
		matchableResolver.setInstrumentedMetaMethods(givenNodes);

		// Debug shortcut: the given nodes are copied unchanged and every sample is appended below
		// the last of them.
		if (threadNameDebugging && givenNodes.size() > 1 && givenNodes.get(1).isNotInstrumentedMethods()) {
		    return addNotInstrumentedSamples();
		}

		// Absolute level of the first given node; it is added to frame indices to turn them into
		// node levels.
		int levelBeforePath = givenNodes.get(0).getLevel();
		boolean done = false;
		instrumentedNodeIdx = 0;

		// Runs while given nodes remain or until the stacks have unwound to empty after they run
		// out, stopping early when cancelled.
		while ((instrumentedNodeIdx < givenNodes.size() || !done) && !canceler.isCanceled()) {
		    nextInstrumentedNode();

		    // The branch below is skipped only when the last given node is a text node on an empty
		    // stack.
		    if (instrumentedNodeIdx != givenNodes.size() -1
		            || !originalCallStack.isEmpty() || !(currentNode instanceof TextNodeInfo)) {

		        updateCallStacks();

		        // A null node means no given node is left; an empty created stack means unwinding
		        // is complete.
		        if (currentNode == null) {
		            if (calculatedCallStack.isEmpty())
		                done = true;
		            instrumentedNodeIdx++;
		            continue;
		        }

		        // Nodes that cannot be in samples skip matching.
		        if (!currentNode.couldBeInSample()) {
		            processNonSampledNode();
		            instrumentedNodeIdx++;
		            continue;
		        }

		        // Fails the whole correlation when no sample matches the first sampled node.
		        if (!initFirstSample()) {
		        	if (threadNameDebugging) {
		        		givenNodes.get(0).setThreadName("no sample of " + sequence.size() +
		        		        " samples matched");
		        	}
		            return false;
		        }

		        boolean lastResult;

		        // A full match consumes the sample and tries the next one against the same node; a
		        // partial match adds the node and breaks, so a deeper given node can match the
		        // same sample.
		        while (lastResult = matchCurrentSample()) {

		            if (matchInfo.fullMatch) {
		                // For example, diffIndex 3, levelBeforePath 2 and one non-sampled node on
		                // the stack give level 6 for the first new frame.
		                int levelIndex = diffIndex + levelBeforePath + countNonSampledNodes();

		                // When the divergence is at or above the matched frame, the pending node
		                // and its frames are added, and then the frames below it. Otherwise only
		                // the new tail below the existing node is appended.
		                if(isDiffBeforeMatch()) {

		                    if (currentNodePending) {
		                        addMissingParents(levelIndex);
		                        levelIndex = addMatchedNode(levelIndex);
		                    }

		                    correlateChildSamplingNodes(levelIndex);
		                } else {
		                    correlateWithFullCallStack(levelIndex);
		                }


		                //move on to the next sample; if there is none, the next match fails
		                nextSample();
		            } else {
		                //check if sampleStack has to be extended to the left
		                if (isDiffBeforeMatch()) {
		                    if (currentNodePending) {
		                        int levelIndex = diffIndex + levelBeforePath + countNonSampledNodes();
		                        
		                        addMissingParents(levelIndex);
		                        addMatchedNode(levelIndex);
		                    }
		                    
		                    // Later frame additions start below the matched frame.
		                    diffIndex = matchInfo.matchIndex + 1;
		                } else {

		                    if (currentNodePending) {
		                        // The level base is the match index here, because the frames above
		                        // the match already exist.
		                        int levelIndex = matchInfo.matchIndex + levelBeforePath + countNonSampledNodes();
		                        
		                        addMissingParents(levelIndex);
		                        EnhancedSamplingNodeInfo node = addInstrumentedNode(levelIndex++, currentNode, getMatchedMethod());
		                        addDependingNodes(node);
		                        node.setWasMatched(true);
		                    }

		                }
		                //break BEFORE nextSample() has been called!
		                break;
		            }
		        } //end the sequenceMatching

		        // After a failed match a still-pending node is added without a frame; after a
		        // break it was already added.
		        if (!lastResult) {
		            finishCurrentNode();
		        }

		        instrumentedNodeIdx++;
		    } else { //the last node is a text node on an empty call stack
		        // A text node on an empty stack is copied as is at its own level and ends the
		        // loop.
		        EnhancedSamplingNodeInfo topPageNode =
		            (EnhancedSamplingNodeInfo)nodeFactory.createNode(currentNode, null);

		        // Set correct level
		        topPageNode.setLevel(currentNode.getLevel());

		        // Add text node
		        targetNodes.add(topPageNode);
		        fullCallStack.update(topPageNode);
		        currentNodePending = false;

		        break;
		    }
		} //endwhile
        
		// Writes match statistics into the first created node's thread name.
		if (threadNameDebugging && !targetNodes.isEmpty()) {
			targetNodes.get(0).setThreadName("matched " + processedSamples + " out of " + sequence.size() +
			        " samples");
		}

		// An incomplete path must leave no created node unprocessed.
		assert !incomplete || calculatedCallStack.isEmpty() : "not all nodes have been processed";

		return true;
	}
	
	/**
	 * Copies every given node at its own level, then appends each sample's frames from its
	 * divergence point through its leaf frame below the last copy. For example, last copy at level
	 * 3 and divergence 2 put frame 2 at level 6. Always returns true.
	 */
	private boolean addNotInstrumentedSamples() {
		for (NodeInfoInterface node : givenNodes) {
			EnhancedSamplingNodeInfo newNode = (EnhancedSamplingNodeInfo)nodeFactory.createNode(node, null);

			newNode.setLevel(node.getLevel());

			targetNodes.add(newNode);
			fullCallStack.update(newNode);
		}

		EnhancedSamplingNodeInfo parent = targetNodes.get(targetNodes.size() - 1);
		diffIndex = 0;
		
		while (sampleIterator.hasNext()) {
			sample = sampleIterator.next();
			diffIndex = sample.getDiffStartIndex();
			
			int levelIndex = parent.getLevel() + 1 + diffIndex;
			
			addSamplingNodes(diffIndex, sample.getLeafIdx() + 1, levelIndex, parent);
		}
		
		return true;
	}
	
	
	/**
	 * Call stack indexed by real level minus one, holding every node added to targetNodes.
	 */
	private static class FullCallStack extends NodeInfoStack<EnhancedSamplingNodeInfo> {

		private static final long serialVersionUID = 1L;

		public FullCallStack(final int size) {
			super(size);
		}
		
		@Override
		public EnhancedSamplingNodeInfo push(EnhancedSamplingNodeInfo element) {
			super.push(element);
			
			// Checks that the element's real level equals its one-based position.
			assert element == null || AutosensorCorrelationUtil.getRealLevel(element) == size() : element + " / " + size();
			return element;
		}
		
		@Override
		protected void onEmpty(EnhancedSamplingNodeInfo element) {
			//add fake nodes
			while (size() + 1 < AutosensorCorrelationUtil.getRealLevel(element)) {
				push(null);
			}
		}
		
        /**
         * Skips null padding and entries without a frame record, then compares frame records by
         * identity with the sample frames before matchIndex. Returns the first differing frame
         * index, or NOT_FOUND when all agree or nothing is left to compare.
         */
        public int equals(Sample sample, int matchIndex) {
            int callStackIdx = 0;
            int methodIdx = 0;
            
            while (callStackIdx < size() && get(callStackIdx) == null) {
                callStackIdx++;
            }
            
            if (callStackIdx == size()) {
                return NOT_FOUND;
            }
            
            while (callStackIdx < size() && get(callStackIdx).getMethodRecord() == null) {
            	callStackIdx++;
            }
            
            if (callStackIdx == size()) {
            	return NOT_FOUND;
            }
            
            while (methodIdx < matchIndex) {
            	if (get(callStackIdx + methodIdx).getMethodRecord() != sample.getMethods()[methodIdx]) {
            		return methodIdx;
            	}
            	
            	methodIdx++;
            }
            
            //everything is ok
            return NOT_FOUND;
        }
	}
	
	/**
	 * call stack of node infos that is kept consistent with the levels of its elements by {@link #update}.
	 */
	private static class NodeInfoStack<T extends NodeInfoInterface> extends UnsynchronizedStack<T> {

		private static final long serialVersionUID = 1L;

		public NodeInfoStack(int size) {
			super(size);
		}
		
		/**
		 * removes all elements from the top of the stack whose level is not lower than the level of
		 * the given {@code element}, then adds the given {@code element} to the {@code stack}. if the 
		 * {@code stack} is empty, {@link #onEmpty} is called before the {@code element} is added.
		 * a {@code null} element clears the stack.
		 * @param element
		 * @return the number of removed elements.
		 */
		public int update(final T element) {
			if (element == null) {
				int s = size();
				
				clear();
				
				return s;
			}
			
			if (isEmpty()) {
				onEmpty(element);				
				
				push(element);
				return 0;
			}
			
			T top = peek();
			
			int popCount = 0;
			
			// Real levels are compared, so an element of equal level replaces its sibling. For
			// example, levels 1, 2 and 3 updated with level 2 pop two entries, push the element
			// and return 2.
			while (top != null && AutosensorCorrelationUtil.getRealLevel(top) >= AutosensorCorrelationUtil.getRealLevel(element)) {
				pop();
				popCount++;
				
				if (!isEmpty()) {
					top = peek();
				} else {
					top = null;
				}
			}
			
			push(element);
			
			return popCount;
		}
		
		/**
		 * Hook called only when the stack is empty, before the push.
		 */
		protected void onEmpty(T element) {};
		
		@SuppressWarnings("unchecked")
		public T lastParent() {
			// The element below the top; the stack needs at least two entries.
			return get(size() - 2);
		}

	}
	
	/**
	 * Stack of created nodes that marks each node receiving a child as having instrumented
	 * children.
	 */
	private static class CalculatedCallStack extends NodeInfoStack<EnhancedSamplingNodeInfo> {

		private static final long serialVersionUID = 1L;

		public CalculatedCallStack(int size) {
			super(size);
		}
		
		@Override
		public int update(EnhancedSamplingNodeInfo element) {
			// Always returns 0, so updateCallStacks takes its pop count from originalCallStack.
			super.update(element);
			
			if (size() > 1) {
				get(size() - 2).setHasInstrumentedChildren(true);
			}
			
			return 0;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public boolean equals(Object o) {
		    if (o == this) {
                return true;
            }
		    
		    if (!(o instanceof List)) {
                return false;
            }
		    
		    ListIterator e1 = this.listIterator();
            ListIterator e2 = ((List) o).listIterator();
		    
		    while (e1.hasNext() && e2.hasNext()) {
                EnhancedSamplingNodeInfo o1 = (EnhancedSamplingNodeInfo)e1.next();
                Object o2 = e2.next();
                if (!(o1 == null ? o2 == null : o1.customEquals(o2))) {
                    return false;
                }
            }
		    
		    return !(e1.hasNext() || e2.hasNext());
		}
		
		@Override
		public int hashCode() {
		    // Delegates to the inherited hash code alongside the overridden equals.
		    return super.hashCode();
		}
	}  
}
