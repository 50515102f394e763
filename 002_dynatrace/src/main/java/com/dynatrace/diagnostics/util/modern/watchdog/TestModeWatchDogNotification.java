/*
 * Records watchdog died and overdue reports in two static lists so a test can check wasActive()
 * and print getActiveMsg() afterwards. Each recorded report is logged as a warning, followed by a
 * thread dump. getInstance() hands out one shared instance. The first overDue call sets
 * terminated, which isTerminated() then reports; later overdue calls are dropped, while every died
 * call is still recorded.
 */
package com.dynatrace.diagnostics.util.modern.watchdog;

import com.dynatrace.diagnostics.util.modern.ThreadDump;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to ensure that tests will fail if there is a WatchDog warning.
 * Collects died and overdue notifications so they can be reported.
 */
public final class TestModeWatchDogNotification implements WatchDogNotificationInterface {

  private static Logger log = LoggerFactory.make();
  /**
   * Copy-on-write lists let getActiveMsg iterate over a snapshot while watchdog threads keep
   * adding entries.
   */
  private static List<String> diedList = new CopyOnWriteArrayList<String>();
  private static List<String> overDueList = new CopyOnWriteArrayList<String>();
  /**
   * Created eagerly when the class loads, so getInstance() needs no locking.
   */
  private static TestModeWatchDogNotification instance = new TestModeWatchDogNotification();
  /**
   * Set only by the first overDue call and never reset within this class.
   */
  private boolean terminated = false;

  private TestModeWatchDogNotification() {
    // private ctor for singleton
  }

  public static TestModeWatchDogNotification getInstance() {
    return instance;
  }

  @Override
  public void died(final Object registrant, final Thread thread) {
    final String entry = new StringBuilder()
      .append("Registrant '").append(registrant).append("'")
      .append(", thread '").append(thread).append("'")
      .toString();
    log.warning("Died: "+entry);
    diedList.add(entry);
    logThreadDump();
  }

  @Override
  public void overDue(final Object registrant, final Thread thread,
      final long millisSinceLastPing, final int violations) {
    if (!terminated) {  // Only do something like this once!
      terminated = true;
      final String entry = new StringBuilder()
        .append("Registrant '").append(registrant).append("'")
        .append(", thread '").append(thread).append("'")
        .append(", millisSinceLastPing: ").append(millisSinceLastPing)
        .append(", violations: ").append(violations)
        .toString();
      log.warning("Overdue: "+entry);
      overDueList.add(entry);
      logThreadDump();
    }
  }

  private void logThreadDump() {
    try {
      // Failures while building the thread dump are caught and logged as severe, so the
      // notification callback itself does not throw.
      log.warning("\n----- BEGIN THREAD DUMP -----\n\n"+new ThreadDump(true,true)+"------ END THREAD DUMP ------");
    } catch (final Exception e) {
      log.log(Level.SEVERE, "Exception creating Thread Dump", e);
    }
  }

  public static List<String> getDiedList() {
    return diedList;
  }

  public static List<String> getOverDueList() {
    return overDueList;
  }

  /**
   * True once either list holds an entry, for example after a single died call.
   */
  public static boolean wasActive() {
    return !diedList.isEmpty() || !overDueList.isEmpty();
  }

  /**
   * The text begins with a newline; with both lists empty it holds only the two tab-indented
   * headings.
   */
  public static String getActiveMsg() {
    final StringBuffer sb = new StringBuffer();
    sb.append("\n\tDied:");
    for (final String died : getDiedList()) {
      sb.append("\n\t\t").append(died);
    }
    sb.append("\n\tOverdue:");
    for (final String overdue : getOverDueList()) {
      sb.append("\n\t\t").append(overdue);
    }
    return sb.toString();
  }

  @Override
  public boolean isTerminated() {
    return terminated;
  }

}
