package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.SampleMatcher;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodProviding;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Map;

/**
 * Element on the stack of a SimpleSampleCorrelator; counts the samples
 * matched against an invocation sequence tree node.
 */
public abstract class StackElement<T, Node_T extends ExecPathNodeInterface>
implements MetaMethodProviding {

	/**
     * the method record of the samples' leaf when it was the node's own method
     */
	protected MethodRecord methodRecord;
	
	/** the sum of all: 'leafs' and 'self' */
	protected Invocations sum;
    /** samples whose leaf is this node's own method */
    protected Invocations self;
    /** samples per leaf key of other leaf methods */
    protected Map<T, Invocations> leafs;

	// the invocation sequence tree node to cache information against
	public final Node_T node;

	protected StackElement(Node_T node_)
	{
		// Checked only with assertions enabled. Callers must not pass null.
		assert null != node_ : "must not pass null for node";
		this.node = node_;
	}

	/**
	 * Counts the leaf of the passed in sample as cpu, waiting or blocked
	 * sample, either as self invocation or under its leaf key.
	 * 
	 * @param matched the sample whose leaf is counted
	 */
	protected void addLeaf(Sample matched,
			ExecPathNodeInterface topNode,
			SampleMatcher.MatchInfo info)
	{
		if(sum == null){
			sum = new Invocations();
		}
        MethodRecord leaf = matched.getLeaf();
        Invocations i;
        // Compared by reference, so only the identical method record instance counts as self.
        if (leaf == node.getMetaMethod().getMethodRecord())
        { // the leaf is the node's own method, so count it as self invocation
            if (self==null) {
                self = new Invocations();
            }
            // Once set, the self method record must stay the same leaf.
            assert !getClass().desiredAssertionStatus() || methodRecord == null || methodRecord == leaf;
            methodRecord = leaf;
            i = self;
        }
        else
        {
            if (leafs == null) {
                // Different leaves may map to one key, and their samples then add up in one entry.
                leafs = New.HashMap(20);
            }

            // Keys need consistent equals and hashCode, as they index a hash map.
            T key = getLeafKey(leaf, matched, topNode, info);

            i = leafs.get(key);
            if (i == null)
            {
            	i = new Invocations();
                leafs.put(key, i);
            }
        }

        // Each sample counts once, preferring CPU, then waiting, then blocked. A sample in none of
        // these states is not counted.
        if (matched.possiblyUsedCpu()) {
            i.cpuSamples++;
			sum.cpuSamples++;
        }
        else if (matched.isWaiting()) {
            i.waitingSamples++;
			sum.waitingSamples++;
        }
        else if (matched.isBlocked()) {
            i.blockedSamples++;
			sum.blockedSamples++;
        }
	}
	
	protected abstract T getLeafKey(MethodRecord leaf, Sample matched,
			ExecPathNodeInterface topNode, SampleMatcher.MatchInfo info);

	@Override
	public String toString() {
		return node.toString();
	}

	protected int getDepth() {
		return node.getDepth();
	}

	static final class Invocations
	{
		int cpuSamples = 0;
		int waitingSamples = 0;
		int blockedSamples = 0;
		
		@Override
		public String toString()
		{
			return cpuSamples + " / " + waitingSamples + " / " + blockedSamples;
		}
		
		/**
		 * Returned as double so the correlator's share divisions are not integer divisions.
		 */
		double total()
		{
			return cpuSamples + waitingSamples + blockedSamples;
		}
	}

	@Override
	public MetaMethod getMetaMethod() {
		return node.getMetaMethod();
	}
}
