/*
 * Walks an instrumented path's nodes in depth-first order alongside a sequence of stack samples,
 * keeping a stack of elements that mirrors the chain of currently open nodes. A node is pushed
 * when it is deeper than the stack top. Otherwise the top is popped and finished, which splits
 * that node's own time across the leaf methods its matched samples ended in, in proportion to
 * sample counts, and reports each share through onTimeChange. Matching goes through SampleMatcher.
 * skipUntil, info and previousMatchInfo carry state from one attempt to the next, so a match
 * resumes from the last successful one, and samples taken too late for the top node are rejected.
 * Subclasses create the stack elements and receive results through the protected hooks.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.SampleMatcher;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.api.APICenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.transactionsampling.util.SamplingCorrelationFailedException;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Simple algorithm to correlate sampling results into instrumented paths.
 * The object is reusable, but not threadsafe.
 * </p>
 * To use this class, extend the {@link StackElement} class, i.e.
 * <pre>
 * class FooStackElement extends StackElement&lt;T_Foo, SqlPurePathNode&gt; {
 *     protected FooStackElement(SqlPurePathNode node)
 *     {
 *         super(node);
 *     }
 *     
 *     ...
 * }
 * </pre>
 * and then extend the correlator like this:
 * <pre>
 * class FooCorrelator
 *     extends SimpleSampleCorrelator&lt;FooStackElement, T_Foo, SqlPurePathNode, ExecPath&gt; {
 *         
 *     protected FooStackElement createStackElement(SqlPurePathNode node)
 *     {
 *         return new FooStackElement(node);
 *     }
 *     
 *     ...
 * }
 * </pre>
 * Callback methods will then be called with an instance of
 * {@code FooStackElement}.
 */
public abstract class SimpleSampleCorrelator<
T extends StackElement<K, Node_T>,
K,
Node_T extends ExecPathNodeInterface,
SubPath_T extends ExecPathInterface> {

	protected static final int DEFAULT_INSTRUMENTED_NODE_STACK_CAPACITY = 20;
	
	public final static Logger log = Logger.getLogger(SimpleSampleCorrelator.class.getName());

	/**
	 * Marks both "no match" in a MatchInfo and "nothing to skip" in skipUntil.
	 */
	private final static int NO_INDEX = -1;
	
	/**
	 * Holds one element per open node, from the outermost down to the deepest. finishStackElement
	 * pops elements as nodes close.
	 */
	protected Stack<T> stack = New.UnsynchronizedStack(DEFAULT_INSTRUMENTED_NODE_STACK_CAPACITY);
	/**
	 * While not NO_INDEX, tryMatchSample rejects matches whose index is above this value. A match
	 * at or below it clears the value.
	 */
	protected int skipUntil;
	/**
	 * info receives the result of the latest attempt. previousMatchInfo keeps a copy of the latest
	 * successful match and is handed to the matcher as its starting point.
	 */
	protected final SampleMatcher.MatchInfo
	info = new SampleMatcher.MatchInfo(),
	previousMatchInfo = new SampleMatcher.MatchInfo();

	public void calculateSubPath(SubPath_T subPath, SampleSequence sampleSequence,
			List<? extends Node_T> treeNodes) {
		
		// Only the skip state is reset here. The stack is not cleared, so it relies on every
		// earlier run having unwound it to empty.
		this.skipUntil = NO_INDEX;
		
    	MethodTable.MatchableResolver resolver = sampleSequence.getMatchableResolver();
    	
		Iterator<Sample> sampleIter = sampleSequence.iterator();
		// Carries the current unconsumed sample and its reference timestamp across loop passes and
		// into advanceStack, which may replace it.
		SampleWrapper sample = new SampleWrapper();
		boolean allNodesProcessed = false;
		
		// go through all invocation sequence tree nodes in sequential
		// order (but depth first); a trailing pass with no node unwinds the stack
		for (int nodeIndex = 0; nodeIndex < treeNodes.size() || !allNodesProcessed; nodeIndex++) {
			
			Node_T treeNode;
			
			// as long as there are still invocation sequence tree nodes to
			// go through ...
			if (nodeIndex < treeNodes.size()) {
				
				treeNode = treeNodes.get(nodeIndex);
				
				// skip filtered out nodes (in case any should exist)
				if (!treeNode.isActive()) {
					// Inactive nodes neither push nor pop, so the stack is left exactly as it was.
					continue;
				}
				
				// A node that is revisited after a pop passes here again, so this hook runs once
				// for the push and once for every pop made on that node's behalf.
				processNextInstrumentedNode(subPath, treeNode.getMetaMethod());
			} else {
				treeNode = null;
			}
			// When a node was just pushed and no sample is pending, samples are drawn until one
			// matches the new stack or the iterator runs out.
			if (advanceStack(treeNode, sampleIter, sample, resolver)) {
    			if (null == sample.sample && sampleIter.hasNext()) {
    				try {
        				do {
        					sample.sample = sampleIter.next();
        					// The reference timestamp is set only where samples are drawn like
        					// this or in advanceStack. The matching loop below does not update it,
        					// so later samples measure their elapsed time from this value.
        					sample.timeStamp = sample.sample.getTimeStamp();
        				}
						while (!tryMatchSample(sample.sample, stack, info, resolver, sample.timeStamp, previousMatchInfo) && sampleIter.hasNext());
    				}
    				catch (SamplingCorrelationFailedException ex) {
    					if (log.isLoggable(Level.FINE)) {
    						logCorrelationFailure(subPath, ex);
    					}
    					// A correlation failure is treated exactly like finding no matching
    					// sample.
    					info.matchIndex = NO_INDEX;
    				}
    				
    				// With the default initMatchedNoSample returning false, the whole calculation
    				// stops at the first pushed node that no remaining sample matches.
    				if (NO_INDEX == info.matchIndex) {
    					if (initMatchedNoSample()) {
    						continue;
    					} else {
    						return;
    					}
    				}
    			}
			} else {
				// the stack was unwound by one element: revisit the same node
				if (null != treeNode || !stack.isEmpty()) {
					// Together with the loop increment, this keeps the index on the same node, so
					// the node is compared again against the new stack top. With a null node, it
					// keeps the trailing passes going until the stack is empty.
					nodeIndex--;
				} else {
					allNodesProcessed = true;
				}
			}
			
			if (!stack.isEmpty()) {
				T stackTop = stack.peek();
				// Link nodes and heap nodes skip sample matching; only link nodes reach the hook.
				if (stackTop.node.isLinkNode()) {
					handleLinkNode(stackTop);
					continue;
				}
				
				if (stackTop.node.isHeapNode()) {
					continue;
				}

				boolean matched = false;
				// try to process all these samples
				MetaMethod nodeMetaMethod = stack.peek().getMetaMethod();
				// Consumes consecutive samples for as long as each one matches the current stack.
				while (sample.sample != null &&
						(matched = tryMatchSample(sample.sample, stack, info, resolver, sample.timeStamp, previousMatchInfo))) {
					
					onMatch(resolver, sample.sample, nodeMetaMethod);
					
					// only if the sample matched perfectly (to the top of the stack)
					// we can do something about it
					if (!info.fullMatch) {
						break;
					}
					assert stackTop.node.getMetaMethod().getMethodRecord() == nodeMetaMethod.getMethodRecord() : ""+ stackTop.node.getMetaMethod().getMethodRecord() + " / " +nodeMetaMethod.getMethodRecord();
					// Counts the sample's leaf against the top element; these counts later drive
					// the time split.
					stackTop.addLeaf(sample.sample, stackTop.node, info);
					
					if (!sampleIter.hasNext()) {
						sample.sample = null;
						break;
					}
								
					try {
						sample.sample = sampleIter.next();
						// When the next sample's differing part starts above the current match
						// index, it leaves the matched chain at that point. skipUntil records that
						// index so deeper matches are rejected until the walk returns to that
						// depth.
						if (sample.sample.getDiffStartIndex() < info.matchIndex) {
							skipUntil = sample.sample.getDiffStartIndex();
						}
						else {
							this.skipUntil = NO_INDEX;
						}
					}
					catch (SamplingCorrelationFailedException ex) {
						// Drops the current sample and ends matching for this node.
						logCorrelationFailure(subPath, ex);
						sample.sample = null;
						break;
					}
				}
				
				// Also reached when there was no sample to try at all, because matched starts as
				// false.
				if (!matched) {
					onNonMatch(nodeMetaMethod);
				}
			}
		} // iteration over nodes
		
		// Every push must be balanced by a finish, which the trailing null-node passes provide.
		assert stack.isEmpty();
	}

	private final void logCorrelationFailure(
			ExecPathInterface subPath, SamplingCorrelationFailedException e) {
		if (log.isLoggable(Level.FINE) && !log.isLoggable(Level.FINER)) {
			log.log(Level.FINE,
					"sample expansion of path " + subPath.getTagId() +
					" in root path " + subPath.getRootPath().getTagId() +
					" of agent " + subPath.getTagAgent().getInstanceName() +
					" failed. skipping all further samples.");
		} else if (log.isLoggable(Level.FINER)) {
			log.log(Level.FINE,
					"sample expansion of path " + subPath.getTagId() +
					" in root path " + subPath.getRootPath().getTagId() +
					" of agent " + subPath.getTagAgent().getInstanceName() +
					" failed. skipping all further samples.", e);
		}
	}
	
	private boolean tryMatchSample(Sample sample, Stack<T> stack, SampleMatcher.MatchInfo info,
			MethodTable.MatchableResolver resolver, double timeStamp,
			SampleMatcher.MatchInfo previousMatchInfo) {
		// A successful match is copied into previousMatchInfo even if the skip or time checks
		// below later reject it.
		boolean matches = SampleMatcher.matches(sample, previousMatchInfo, stack, info, resolver);
		if (matches) {
			info.copyTo(previousMatchInfo);
		}
    	// The clearing happens whether or not the matcher succeeded, because it compares against
    	// the index left in info.
    	if (this.skipUntil >= info.matchIndex) {
    		this.skipUntil = NO_INDEX;
    	}
    	
    	boolean result = matches && this.skipUntil == NO_INDEX;
    	
    	if (result) {
			// The elapsed time is measured from the reference timestamp kept in SampleWrapper, not
			// from the previous sample.
			final double dt = sample.getTimeStamp() - timeStamp;
			ExecPathNodeInterface topNode = stack.peek().node;
			
			// reject the match if the sample was taken after the top node's
			// execution window (with 30% slack on its total time)
			if (topNode.getEntryTime() - topNode.getExecPath().getStartTimestamp() + 1.3 * Math.max(topNode.getTotalTime(), 0) < dt) {
    			// Example: a node entered 100 after path start with a total time of 50 gets a
    			// limit of 100 + 1.3 × 50 = 165, so a dt of 170 is rejected.
    			this.skipUntil = info.matchIndex - 1; // skip all those samples that match at this or later positions
				result = false;
			}
    	}
    	
    	return result;
	}

	/**
	 * Pushes the node if it is deeper than the stack top, otherwise finishes
	 * the stack top element.
	 *
	 * @return true if the node was pushed
	 */
	private boolean advanceStack(Node_T treeNode, Iterator<Sample> sampleIter, SampleWrapper sample,
			MethodTable.MatchableResolver resolver) {
		// Each call either pushes one node or finishes exactly one stack element, never both.
		if (null != treeNode && stack.isEmpty()) {
			stack.push(createStackElement(treeNode));
			return true;
		}
		
		if (null != treeNode && stack.peek().getDepth() < treeNode.getDepth()) {
			stack.push(createStackElement(treeNode));
			return true;
		}
		
		if (!stack.isEmpty()) {
			finishStackElement();
		}
        
        // if we're at a new root node, return to the initial state (matchIndex = -1)
        // and look for the next sample matching the empty stack
		if (null != treeNode && stack.isEmpty() && treeNode.getDepth() == 0) {
			previousMatchInfo.matchIndex = NO_INDEX;
			this.skipUntil = NO_INDEX;
			// With no samples left, nothing is searched and the root node is simply revisited.
			if (!sampleIter.hasNext())
				return false;
			
			// A held sample that already matches the empty stack is kept. Otherwise samples are
			// drawn until one matches. If no sample is held, nothing is drawn here.
			if (null != sample.sample && !tryMatchSample(sample.sample, stack, info, resolver, sample.timeStamp, previousMatchInfo)) {
				do {
					sample.sample = sampleIter.next();
					sample.timeStamp = sample.sample.getTimeStamp();
				}
				while (!tryMatchSample(sample.sample, stack, info, resolver, sample.timeStamp, previousMatchInfo) && sampleIter.hasNext());
				// Returning false even after this search makes the caller revisit the root node,
				// which the next pass then pushes.
				return false;
			}
		}
		return false;
	}
	
    protected abstract T createStackElement(Node_T treeNode);

	private void finishStackElement() {
	    T stackTop = this.stack.pop();
	    // The subclass hook runs after the pop and before any times are reported.
	    preCalculateTime(stackTop);
		Node_T nodeToCheck = stackTop.node;
		
		if (stackTop.leafs == null && stackTop.self == null && stackTop.node.hasAnyApi()){
			// there were no samples during the invoke, still we can at least add the time of this node
		    onTimeChange(stackTop, stackTop.node.getCachedExeTime(), stackTop.node.getCachedExeCPUTime(), 0.0, 0.0, stackTop.node.getExecSuspensionTime(), stackTop.node.getApiStrings());
		} else {
			double otherTime = 0d, netTime = 0d;
			// Splits only the non-suspended time, with negative values clamped to 0. Exec time 100
			// with suspension 20 gives 80.
			double totalTime = Math.max(nodeToCheck.getCachedExeTime(), 0) - Math.max(nodeToCheck.getExecSuspensionTime(), 0);
			if (totalTime > 0) {
				final double netCpuTime = Math.max(nodeToCheck.getCachedExeCPUTime(), 0);
                	
				if (stackTop.leafs != null) {
					for (Map.Entry<K, StackElement.Invocations> subNodeEntry : stackTop.leafs.entrySet()) {
						double bTime = 0, wTime = 0;
						// Each leaf gets totalTime × leafSamples / allSamples. With 10 samples in
						// all and 4 for this leaf, the divisor is 2.5, so 80 becomes 32 and CPU
						// time 40 becomes 16.
						final double permilDivisor = stackTop.sum.total() / subNodeEntry.getValue().total();
						final double partialTotalTime = totalTime / permilDivisor;
						final double partialNetCpuTime = netCpuTime / permilDivisor;
							
						// The non-CPU part of the share is divided evenly per blocked or waiting
						// sample. With 3 blocked and 1 waiting, (32 − 16) / 4 = 4, so bTime is 12
						// and wTime is 4. With none of either, the division gives NaN or infinity,
						// and both times stay 0.
						final double partialSamplePermille = (partialTotalTime - partialNetCpuTime) / (subNodeEntry.getValue().blockedSamples + subNodeEntry.getValue().waitingSamples);
						if (isValidTime(partialSamplePermille)) {
							bTime = partialSamplePermille * subNodeEntry.getValue().blockedSamples;
							wTime = partialSamplePermille * subNodeEntry.getValue().waitingSamples;
								
							otherTime += bTime;
							// Blocked time adds up in otherTime and waiting time in netTime; both
							// totals go to onTimeCalculated.
							netTime += wTime;
						}
	                        
						onTimeChange(stackTop, subNodeEntry.getKey(), partialTotalTime, partialNetCpuTime, bTime, wTime, 0);
					}
				}
					
				if (stackTop.self != null) { // add the self time
					double bTime = 0, wTime = 0;
					final double permilDivisor = stackTop.sum.total() / stackTop.self.total();
					final double partialTotalTime = totalTime / permilDivisor;
					final double partialNetCpuTime = netCpuTime / permilDivisor;
	
					final double partialSamplePermille = (partialTotalTime - partialNetCpuTime) / (stackTop.self.blockedSamples + stackTop.self.waitingSamples);
					if (isValidTime(partialSamplePermille)) {
						bTime = partialSamplePermille * stackTop.self.blockedSamples;
						wTime = partialSamplePermille * stackTop.self.waitingSamples;
							
						otherTime += bTime;
						netTime += wTime;
					}
						
					// The self share gets the full suspension time added back and also reported on
					// its own, together with the node's API strings.
					onTimeChange(stackTop, partialTotalTime + Math.max(nodeToCheck.getExecSuspensionTime(), 0), partialNetCpuTime, bTime, wTime, Math.max(nodeToCheck.getExecSuspensionTime(), 0), stackTop.node.getApiStrings());
				} else if (nodeToCheck.getExecSuspensionTime() > 0) {
					// With no self samples, the suspension time is still reported on its own.
					onTimeChange(stackTop, 0, 0, 0, 0, Math.max(nodeToCheck.getExecSuspensionTime(), 0), stackTop.node.getApiStrings());
				}
		   
	            onTimeCalculated(nodeToCheck, otherTime, netTime);
	                
	            // The sample counts are released once their times are reported, since the popped
	            // element is no longer needed.
	            if(stackTop.leafs != null){
	            	stackTop.leafs.clear();
	            }
	            
	            // allow the garbage collector to do its work
	            stackTop.leafs = null;
	            stackTop.self = null;
	            stackTop.sum = null;
			} else {
			    // When suspension covers the whole exec time, the node's raw times are reported as
			    // if it had no samples.
			    onTimeChange(stackTop, stackTop.node.getCachedExeTime(), stackTop.node.getCachedExeCPUTime(), 0.0, 0.0, stackTop.node.getExecSuspensionTime(), stackTop.node.getApiStrings());
			}
		}
	}

	protected void preCalculateTime(T stackTop) {}

	protected void onTimeCalculated(Node_T node, double otherTime, double netTime) {}

	/**
	 * Receives one leaf key's share of a node's time. finishStackElement always passes 0 as the
	 * last argument.
	 */
	protected abstract void onTimeChange(T stackTop, K key, double partialTotalTime,
			double partialNetCpuTime, double bTime, double wTime, double noTime);

	/**
	 * Receives whole-node or self shares along with the node's API strings.
	 */
	protected abstract void onTimeChange(T t, double i, double j, double k, double l, double m, String... apis);

	/**
	 * Accepts only positive, finite values. This filters out the NaN or infinity left by a zero
	 * blocked-plus-waiting count.
	 */
	private boolean isValidTime(double partialSamplePermille)
	{
		return 0 < partialSamplePermille && !Double.isInfinite(partialSamplePermille) && !Double.isNaN(partialSamplePermille);
	}
	
	protected void handleLinkNode(T stackTop) {}

    public static String findApi(Sample sample, ExecPathNodeInterface executionPathNode, int executesCount, ApiResolver resolver) {
       return findApi(sample.getMethods(), sample.getLeafIdx(), executionPathNode, executesCount, resolver);
    }

    /**
     * Walks the sample's methods from the leaf index down to executesCount + 1 and keeps the first
     * resolved API that is not the default and does not allow suppression. The leaf is always
     * checked at least once: with leaf 5 and executesCount 2, indices 5, 4 and 3 are checked. If
     * none qualifies, the node's most significant API is used.
     */
    public static String findApi(MethodRecord[] methodRecords, int sampleLeafIndex, ExecPathNodeInterface executionPathNode, int executesCount, ApiResolver resolver) {
        String api = null;
        int sampleIndex = sampleLeafIndex;
        APIDescriptor curr = null;
        do {
            curr = resolver.resolveMostSignificantApi(methodRecords[sampleIndex--]);
            if(! curr.allowsAPISuppression() &&
                    (curr != APICenter.DEFAULT_API)) {
                api = curr.getApi();
            }
        } while(api == null && sampleIndex > executesCount);

        if(api == null) {
            api = executionPathNode.getMostSignificantApi();
        }
        return api;
    }

    protected void processNextInstrumentedNode(SubPath_T subPath, MetaMethod metaMethod) {
    }

    protected void onNonMatch(MetaMethod nodeMetaMethod) {
    }

    protected void onMatch(MethodTable.MatchableResolver resolver, Sample sample, MetaMethod metaMethod) {
    }

    /**
     * Returning true makes calculateSubPath continue with the next node after an unmatched push,
     * instead of stopping.
     */
    protected boolean initMatchedNoSample() {
        return false;
    }

    /**
     * A mutable holder, so that advanceStack can replace the caller's current sample. timeStamp
     * stays -1 until the first sample is drawn.
     */
    private static final class SampleWrapper {
    	private Sample sample;
    	private double timeStamp = -1;
    }
}
