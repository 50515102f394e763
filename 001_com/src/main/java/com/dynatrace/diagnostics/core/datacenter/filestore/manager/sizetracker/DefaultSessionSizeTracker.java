/*
 * Re-measures the on-disk size of stored sessions and reports sizes that differ from the stored
 * value. Callers enqueue session references through addSession or addSessions into a bounded queue
 * that rejects duplicates. Each run call polls up to the batch size of references. For each one it
 * loads the metadata, skips sessions that are missing or not finished or incomplete, measures the
 * size with the size calculator and passes any changed size to the listener. Queue capacity is
 * read once per instance, while the batch size is re-read on every loop pass.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.google.common.base.Stopwatch;
import com.google.common.base.Verify;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DefaultSessionSizeTracker implements SessionSizeTracker, Runnable {

   public final static LongDebugProperty CHECK_INVERVAL_SECONDS = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.core.sessionstorage.sizeTrackerIntervalInSeconds",
                                                                                                60);
   /**
    * Defines the amount of sessions that will be processed each time {@link DefaultSessionSizeTracker#run()} is called.
    */
   private static final IntegerDebugProperty batchSize = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.core.sessionstorage.sizeTrackerBatchSize",
                                                                                           6);
   /**
    * Defines the upper bound of the queue. If this value is reached, new sessions will not be tracked.
    */
   private static final IntegerDebugProperty queueSize = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.core.sessionstorage.sizeTrackerQueueSize",
                                                                                           500);
   /**
    * Flag for logging covert changes in session size at info level. This covers two cases: 1) The session has been
    * deleted 2) The session size increased. A decreased session size is always logged as a warning.
    */
   private static final DebugFlag logFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.core.sessionstorage.sizeTrackerLog",
                                                                          false);
   private static final Logger logger = Logger.getLogger(DefaultSessionSizeTracker.class.getName());
   /**
    * Shared by every tracker instance, so queue-full warnings from all of them are throttled
    * together.
    */
   private static AtomicLong errorLogThrottle = new AtomicLong(0);

   /**
    * Measures a session's current size. The two-argument constructor uses FileTools on the
    * session's metadata directory, and the three-argument constructor lets callers supply another
    * measure.
    */
   interface SessionSizeCalculator {
      long calcSize(StoredSessionMetaData metaData);
   }

   private final StoredSessionAccessor sessionAccessor;
   private final FinishedSessionSizeChangedListener listener;
   /**
    * Capacity comes from the queue-size property when the tracker is built; later changes to that
    * property do not resize an existing tracker.
    */
   private final Queue<StoredSessionReference> queue = new ConcurrentUniqueQueue<>(queueSize.getValue());
   private final SessionSizeCalculator sizeCalculator;

   private static final SessionSizeCalculator defaultSizeCalculator() {
      return new SessionSizeCalculator() {
         @Override
         public long calcSize(StoredSessionMetaData metaData) {
            return FileTools.calculateDirectorySize(metaData.getDirectory(), true);
         }
      };
   }

   public DefaultSessionSizeTracker(StoredSessionAccessor sessionAccessor, FinishedSessionSizeChangedListener listener) {
      this(sessionAccessor, listener, defaultSizeCalculator());
   }

   public DefaultSessionSizeTracker(StoredSessionAccessor sessionAccessor, FinishedSessionSizeChangedListener listener,
                                    SessionSizeCalculator sizeCalculator) {
      this.sessionAccessor = Verify.verifyNotNull(sessionAccessor);
      this.listener = listener;
      this.sizeCalculator = Verify.verifyNotNull(sizeCalculator);
   }

   @Override
   public void addSession(StoredSessionReference sessionRef) {
      // offer returns false rather than throwing when the queue is full, so the session is dropped
      // with a throttled warning; a null reference still throws IllegalArgumentException from the
      // queue.
      boolean b = queue.offer(sessionRef);
      if (!b) {
         LogUtil.logThrottledErrorMessage(logger, Level.WARNING, errorLogThrottle,
                                          "Session size tracker queue is full. Ignoring new session...");
      }
   }

   @Override
   public void addSessions(Collection<StoredSessionReference> sessionRefs) {
      try {
         // addAll inserts in collection order. On overflow, the references already inserted stay
         // queued and the remaining ones are dropped under a single throttled warning.
         queue.addAll(sessionRefs);
      } catch (IllegalStateException e) {
         LogUtil.logThrottledErrorMessage(logger, Level.WARNING, errorLogThrottle,
                                          "Session size tracker queue is full. Ignoring new sessions...");
      }
   }

   @Override
   public void run() {
      // Do some error handling to make sure this tracker does not stop running if a resource is not available or an
      // exception of other kind occurs.
      for (int i = 0; i < batchSize.getValue(); i++) {
         // Each pass re-reads the batch size and takes one reference. Null means the queue is
         // empty and ends the batch early, so with 2 queued and a batch of 6 there are 2 passes.
         StoredSessionReference sessionRef = queue.poll();
         if (sessionRef == null) {
            break;
         }
         try {
            // Failures are caught per session, so one bad session neither aborts the rest of the
            // batch nor escapes run; the failed reference is not re-queued.
            trackSession(sessionRef);
         } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error while executing session size tracker. Thread will continue running...", t);
         }
      }
   }

   private void trackSession(StoredSessionReference sessionRef) {
      StoredSessionMetaData ssmd = sessionAccessor.getSessionMetaData(sessionRef);

      // Missing metadata is treated as a deleted session and is logged only when the log flag is
      // on.
      if (ssmd == null) {
         if (logFlag.getValue()) {
            logger.log(Level.INFO, "Couldn't find session " + sessionRef
                                   + " in file based session manager, probably has been deleted.");
         }
         return;
      }

      if (!isTrackableState(ssmd)) {
         return;
      }

      long oldSize = ssmd.getSize();
      // The stopwatch times only the size calculation, and its elapsed microseconds go into the
      // change message.
      Stopwatch sw = Stopwatch.createStarted();
      long newSize = sizeCalculator.calcSize(ssmd);
      sw.stop();

      // Equal sizes end tracking quietly, with no log entry and no listener call.
      if (newSize == oldSize) {
         return;
      }

      String msg = buildChangeMessage(ssmd, oldSize, newSize, sw.elapsed(TimeUnit.MICROSECONDS));
      if (newSize > oldSize && logFlag.getValue()) {
         logger.log(Level.INFO, msg);
      } else if (newSize < oldSize) {
         logger.log(Level.WARNING, msg);
      }
      // The listener is called for both growth and shrinkage, whatever the log flag says.
      notifyListener(ssmd, newSize);
   }

   private boolean isTrackableState(StoredSessionMetaData ssmd) {
      SessionMetaDataInterface.State state = ssmd.getState();
      // Only finished and incomplete sessions are measured; any other state is logged as a warning
      // each time it is seen and then skipped.
      boolean trackable = (state == SessionMetaDataInterface.State.finished)
                          || (state == SessionMetaDataInterface.State.incomplete);
      if (!trackable) {
         logger.log(Level.WARNING, "Session size tracker must not process session with state '" + state + "'");
      }
      return trackable;
   }

   private String buildChangeMessage(StoredSessionMetaData ssmd, long oldSize, long newSize, long calcTime) {
      String changeDirection = "increased";
      if (newSize < oldSize) {
         changeDirection = "decreased";
      }
      // calcTime is in microseconds, so 1500 becomes "1.50 ms."
      String calcTimeInfo = String.format("%.2f", calcTime / 1000.0) + " ms.";

      // Sizes are bytes divided by 1024.0, so 2048 shows as 2.0 kB. The bracketed figure is
      // newSize divided by oldSize with two decimals, for example 1.50 for a change from 2048 to
      // 3072.
      String msg = "Session size of '" + ssmd.getName() + "' covertly " + changeDirection + " from " + oldSize / 1024.0
                   + " kB to " + newSize / 1024.0 + " kB (" + String.format("%.2f", newSize / (double)oldSize)
                   + " %). Calculation time: " + calcTimeInfo + " Queue size: " + queue.size();
      return msg;
   }

   private void notifyListener(StoredSessionMetaData ssmd, long newSize) {
      // Only SessionNotFoundException is absorbed here; any other exception reaches the
      // per-session catch in run.
      try {
         listener.finishedSessionSizeChanged(ssmd, newSize);
      } catch (SessionNotFoundException e) {
         // ssmd may be deleted when the update is in progress.
      }
   }

}
