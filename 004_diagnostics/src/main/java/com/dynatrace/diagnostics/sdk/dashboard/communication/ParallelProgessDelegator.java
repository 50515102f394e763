package com.dynatrace.diagnostics.sdk.dashboard.communication;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Delegator to a progress reporter oriented on a single 'process'
 * which is split into sub-processes (e.g. single query instance) which execute in parallel.
 * <p>
 * This progress handler is intended to allow the progress of parallel/concurrent
 * executed threads to be shown in one progress bar.
 * Every parallel job doesn't know about its parallel env, so we
 * simple divide the 100% of progress of the super progress info
 * (i.e. the base progress info from the super task) into equal sized sub tasks
 */
public class ParallelProgessDelegator extends ProgressInfoDelegator {

	private final Map<ParallelSubProgress, AtomicInteger> subProgressInfos;

	/**
	 * Start the progress reporting process.
	 *
	 * @param delegateeProgress The progress info to delegate to
	 * @param max The maximum number of the progress scale
	 * @param subProgressNo The number of sub progress infos
	 * @return A fully initialized {@link ParallelProgessDelegator}
	 */
	public static ParallelProgessDelegator startProgress(ProgressInfoInterface delegateeProgress, int max, int subProgressNo) {
		// At least one sub progress is required, because setSubProgress divides by the number of
		// sub progresses.
		if (subProgressNo < 1) {
			throw new IllegalArgumentException(String.format("Number of sub progress infos must be at least '1', but the" +
					" passed number was '%d'", subProgressNo));
		}
		ParallelProgessDelegator parallelProgessDelegator = new ParallelProgessDelegator(delegateeProgress, max, subProgressNo);
		// Forwarded to the delegate through ProgressInfoDelegator.
		parallelProgessDelegator.startProgress(max);
		return parallelProgessDelegator;
	}


	/*
	*
	* @param delegateeProgress the progress info to delegate to
	* @param subProgressNo number of sub progress infos
	* @ pre subProgressNo >= 1
	*/
	private ParallelProgessDelegator(ProgressInfoInterface delegateeProgress, int max, int subProgressNo) {
		super(delegateeProgress);
		// max is set before the sub progresses are created.
		this.max = max;
		this.subProgressInfos = createSubProgressInfos(max, subProgressNo);
	}

	private Map<ParallelSubProgress, AtomicInteger> createSubProgressInfos(int max, int subProgressNo) {
		ConcurrentHashMap<ParallelSubProgress, AtomicInteger> subProgessInfos = new ConcurrentHashMap<>();
		for (int i = 0; i < subProgressNo ; i++) {
			ParallelSubProgress subProgress = new ParallelSubProgress();
			subProgessInfos.put(subProgress, new AtomicInteger(0));
		}
		// The set of sub progresses is fixed after construction. Only their AtomicInteger values
		// change, from concurrent jobs.
		return Collections.unmodifiableMap(subProgessInfos);
	}

	// number of global things to be done, is set while process starts
	private int max;

	/**
	 * The progress value which was set in the last call
	 */
	private final AtomicInteger oldProgess = new AtomicInteger(0);


	/**
	 * Update sub progress and calculate difference calculating whether the
	 * percentage progress of the parallel process need to be increased.
	 *
	 * @param subProgress the sub progress info whos progress is currently updated
	 * @param progress the progress of the current subprogressinfo
	 */
	public void setSubProgress(ProgressInfoInterface subProgress, int progress) {
		// Each job owns an equal share of the total. Example: with 3 sub progresses, a finished
		// job (100) counts 33. Three finished jobs total 99, which scaleProgress(99, 200) turns
		// into 198.
		int subProgressNo = (int) Math.round(Double.valueOf(progress).doubleValue() / subProgressInfos.size());

		// subProgress must be one of getSubProgressInfos(); any other instance finds no entry
		// here.
		final AtomicInteger subProgressInt = subProgressInfos.get(subProgress);
		subProgressInt.set(subProgressNo);
		updateProgress();
	}

	private void updateProgress() {
		int oldProgess = this.oldProgess.get();

		Collection<AtomicInteger> subProgresses = subProgressInfos.values();
		int totalProgress = 0;
		for (AtomicInteger progress : subProgresses) {
			totalProgress += progress.intValue();
		}

		// Only the thread whose compareAndSet succeeds publishes, and an unchanged total publishes
		// nothing. If another thread changed the stored value in between, this update is dropped
		// and that thread's total stands.
		if (oldProgess != totalProgress && this.oldProgess.compareAndSet(oldProgess, totalProgress)) {
			setProgress(scaleProgress(totalProgress, max));
		}
	}

	// ////////////////////////////////////////////////////
	// Sub progresses, with 'reporting upwards'-behavior
	// ////////////////////////////////////////////////////

	public Collection<ProgressInfoInterface> getSubProgressInfos() {
		// The keys are this delegator's own ParallelSubProgress instances, returned as a read-only
		// view.
		return Collections.unmodifiableCollection(subProgressInfos.keySet());
	}

	/**
	 * Sub progress info of one parallel job, reporting its progress to the enclosing {@link ParallelProgessDelegator}.
	 * 
	 */
	private final class ParallelSubProgress implements ProgressInfoInterface {

		/**
		 * volatile so that isErroneous, called on another thread, sees the message.
		 */
		volatile String errorMsg = null;
		private int maxSub;

		public ParallelSubProgress() {
			this.maxSub = 100;
		}

		@Override
		public void addCancelListener(CancelListener listener) {
			// Cancel listeners and cancel state are shared with the enclosing delegator.
			ParallelProgessDelegator.this.addCancelListener(listener);
		}

		@Override
		public void removeCancelListener(CancelListener listener) {
			ParallelProgessDelegator.this.removeCancelListener(listener);
		}

		@Override
		public boolean isCanceled() {
			return ParallelProgessDelegator.this.isCanceled();
		}

		/**
		 * Scale the to be set progress of a parallel job to percent (maxSub is scaled to 100)
		 */
		@Override
		public void setProgress(int progress) {
			// With the default maxSub of 100 the value passes unchanged.
			setScaledSuperProgress(progress);
		}

		private void setScaledSuperProgress(int progress) {
			ParallelProgessDelegator.this.setSubProgress(this, (int) Math.round(progress * 100d / maxSub));
		}

		public void setProgress(int progress, String message) {
			setScaledSuperProgress(progress);
		};

		@Override
		public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
			setScaledSuperProgress(progress);
		}

		public void setProgressMessage(String message) {
			ParallelProgessDelegator.this.setProgressMessage(message);
		};

		public void startProgress(int max) {
			this.maxSub = max;
		};

		public void done() {
			// Reports maxSub, which is scaled to 100 percent.
			setScaledSuperProgress(maxSub);
		};

		/**
		 * With this the complete parallel job is marked as erroneous
		 */
		public void error(String message) {
			// only the message is remembered; the error is not passed on to the delegator
			this.errorMsg = message;
		};

		@Override
		public boolean isErroneous() {
			return ParallelProgessDelegator.this.isErroneous();
		}

	}

	private static int scaleProgress(int progress, int max) {
		// Rounds to the nearest integer. Example: progress 50 with max 200 gives 100.
		return (int) Math.round(progress * max / 100d);
	}

	@Override
	public boolean isErroneous() {
		// Erroneous if any sub progress recorded an error. The delegate's error state is not
		// consulted.
		Set<ParallelSubProgress> keys = subProgressInfos.keySet();
		for (ParallelSubProgress subProgress : keys) {
			if (subProgress.errorMsg != null)
				return true;
		}
		return false;
	}

}
