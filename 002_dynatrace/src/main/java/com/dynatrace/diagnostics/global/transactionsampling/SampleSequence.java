package com.dynatrace.diagnostics.global.transactionsampling;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.global.transactionsampling.util.SamplingCorrelationFailedException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * A sequence of {@link Sample}s read from a transaction sampling data source
 * (record).
 */
public final class SampleSequence implements Iterable<Sample> {

	public static final Logger log = Logger.getLogger(SampleSequence.class.getName());

	/**
	 * Shared empty instance with null slices and resolvers; isEmpty and iterator handle it.
	 */
	public static final SampleSequence EMPTY_SAMPLE_SEQUENCE = new SampleSequence();

	private final List<ResolvedSlice> slices;
	private final MethodTable.MatchableResolver matchableResolver;
	private final ApiResolver apiResolver;
	private final AgentRecord agentRecord;

	private SampleSequence() {
		this.slices = null;
		this.matchableResolver = null;
		this.apiResolver = null;
		this.agentRecord = null;
	}

	/**
	 * @param slices
	 *            list of slices from which Samples are expanded
	 * @param apiResolver
	 *            resolver for API-invoking slices
	 * @param agentRecord
	 *            agent used to convert slice ticks to time
	 * @param expectedInstrumentedMethods
	 *            passed to the created matchable resolver
	 */
	public SampleSequence(List<ResolvedSlice> slices, ApiResolver apiResolver, AgentRecord agentRecord, int expectedInstrumentedMethods) {
		this.slices = slices;
		this.matchableResolver = new MethodTable.MatchableResolver(expectedInstrumentedMethods);
		this.apiResolver = apiResolver;
		this.agentRecord = agentRecord;
	}

	public MethodTable.MatchableResolver getMatchableResolver() {
		return matchableResolver;
	}

	public ApiResolver getApiResolver() {
		return apiResolver;
	}

	/**
	 * Returns whether there are no {@link Sample}s in this sequence.
	 * 
	 * @return whether there are no {@link Sample}s in this sequence
	 */
	public boolean isEmpty() {
		return slices == null || slices.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Sample> iterator() {
		// An empty sequence gets a plain empty iterator, so ExpandingSampleIterator never sees
		// null slices or a null agentRecord.
		return isEmpty() ? Collections.<Sample>emptyList().iterator() : new ExpandingSampleIterator();
	}

	/**
	 * Counts slices, one per expanded sample. It dereferences slices, so it throws
	 * NullPointerException on EMPTY_SAMPLE_SEQUENCE; check isEmpty first.
	 */
	public int size() {
		return slices.size();
	}

	/**
	 * Dynamically expands Samples from elements of {@link #slices}.
	 */
	private class ExpandingSampleIterator implements Iterator<Sample> {
		private final Iterator<ResolvedSlice> sliceIterator;
		/**
		 * The previously returned sample, passed to the expander so each sample is built relative
		 * to the one before it.
		 */
		private Sample current;
		private boolean done;

		private ExpandingSampleIterator() {
			this.current = null;
			this.done = false;

			sliceIterator = slices.iterator();
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			// After a correlation failure this stays false, even if slices remain.
			return !done && sliceIterator.hasNext();
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Sample next() {
			try {
				final ResolvedSlice slice = sliceIterator.next();
		
				// Each slice's tick count is converted to time through the agent record.
				current = SampleExpander.expand(slice, current, matchableResolver, agentRecord.ticksToTime(slice.tickCount));
	
				return current;
			}
			catch (SamplingCorrelationFailedException ex) {
				// Set before rethrowing so that iteration ends for good.
				done = true;
				throw ex;
			}
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException("remove is not supported by ExapndingSampleIterator");
		}

	}

}
