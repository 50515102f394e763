/*
 * Keeps live counts of active visits per application, per experience zone, per client type name,
 * and per application split. Each application has one split map whose keys are both its zones and
 * its client type names. visitCreated and visitRestored add one to each counter, visitFinished
 * takes one away, and visitChanged moves a visit from its old zone or client type to the new one.
 * Counters are dropped when they reach zero, so a missing key reads as 0, and every count map is
 * guarded by the instance monitor. With the debug flag on, per-visit log text is gathered and
 * written as a warning when a decrement finds no counter.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Counts active visits per application, zone, client type and application split.
 * </p>
 */
public class VisitStoreStatistics implements AppVisitStatisticsProvider, VisitStoreStatisticsListener {
	/**
	 * Checked through getValue before each piece of log work, so with the flag off no log text is
	 * built or stored.
	 */
	private final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugVisitStoreStatistics", false);


	/**
	 * Names used as keys of the client type counts and as client type keys in the app split maps;
	 * getClientTypeName returns one of these.
	 */
	public static final String CLIENT_TYPE_UNKNOWN = "Unknown";
	public static final String CLIENT_TYPE_MOBILE_APP = "Mobile App";
	public static final String CLIENT_TYPE_DESKTOP = "Desktop";
	public static final String CLIENT_TYPE_MOBILE = "Mobile";
	public static final String CLIENT_TYPE_ROBOT = "Robot";
	public static final String CLIENT_TYPE_SYNTHETIC = "Synthetic";

	private Logger logger = null;

	// visitId, String containing log-entries
	private final Map<Long, String> visitLogs = new HashMap<Long, String>();

	// application, activeCount
	private final Map<Application, AtomicInteger> visitCountsByApp = new HashMap<Application, AtomicInteger>();
	// application, split key, activeCount
	private final Map<Application, Map<Object, AtomicInteger>> appSplitCounts = new HashMap<Application, Map<Object, AtomicInteger>>();
	// zone, activeCount
	private final Map<Zone, AtomicInteger> visitCountsByZone = new HashMap<Zone, AtomicInteger>();
	// clientTypeName, activeCount
	private final Map<String, AtomicInteger> visitCountsByClientType = new HashMap<String, AtomicInteger>();

	public VisitStoreStatistics() {
		this.logger = Logger.getLogger(VisitStoreStatistics.class.getName());
	}

	/**
	 * Log text grows by one tab-indented line per entry and stays in memory until visitFinished or
	 * clear removes it for that visit.
	 */
	private void appendVisitLog(long visitId, String logEntry) {
		String previousLog = visitLogs.get(visitId);
		if (previousLog == null) {
			previousLog = "";
		}
		visitLogs.put(visitId, previousLog + "\n\t" + logEntry);
	}

	/**
	 * Writes at WARNING level even when no text was gathered, using a placeholder message in that
	 * case.
	 */
	private void dumpVisitLog(long visitId) {
		String log = visitLogs.get(visitId);
		if (log == null) {
			log = "Couldn't get log messages for visitId " + visitId;
		}
		logger.log(Level.WARNING, "--- Statistics log for visit " + visitId + " ---\n" + log
				+ "\n---------------------------------------------");
	}

	/**
	 * Counts a newly created visit per {@link Application}, client type and zone.
	 * 
	 * @param vi
	 *            the created visit
	 */
	@Override
	public synchronized void visitCreated(VisitInterface vi) {
		// Zone and client type name are each counted twice, once in the global maps and once in
		// the application's split map. For example, getAppSplitCount(app, zone) and
		// getAppSplitCount(app, "Mobile") both rise by one for a mobile visit.
		Application application = vi.getApplication();
		Zone zone = vi.getExperienceZone();
		String clientTypeName = getClientTypeName(vi);
		increment(application, visitCountsByApp);
		increment(clientTypeName, visitCountsByClientType);
		increment(zone, visitCountsByZone);
		Map<Object, AtomicInteger> appSplit = getOrCreateAppSplit(application);
		increment(zone, appSplit);
		increment(clientTypeName, appSplit);

		if (debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(), String.format("Added visit %s for application %s\n\t\t zone: %s | clientType: %s\n\t\t visit status \n %s", vi.getVisitID(), application, zone, clientTypeName, vi.toString()));
		}
	}

	@Override
	public synchronized void visitRestored(VisitInterface vi) {
		if (debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"Visit restored: " + vi.getVisitID());
		}
		// A restored visit is counted exactly as a new one; only the extra log line differs.
		this.visitCreated(vi);
	}

	@Override
	public synchronized void visitFinished(VisitInterface vi) {
		Application application = vi.getApplication();
		Zone zone = vi.getExperienceZone();
		String clientTypeName = getClientTypeName(vi);
		if (debugFlag.getValue()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Removing visit ").append(vi.getVisitID()).append(
					" for application ").append(application).append(
							"\nvisit status:\n").append(vi.toString());
			appendVisitLog(vi.getVisitID(), builder.toString());
		}
		// Removal must use the same application, zone and client type as at creation, unless
		// visitChanged has moved them first; otherwise a decrement finds no counter. Results of
		// the three global decrements are ignored.
		decrement(application, visitCountsByApp);
		decrement(clientTypeName, visitCountsByClientType);
		decrement(zone, visitCountsByZone);
		Map<Object, AtomicInteger> appSplit = getOrCreateAppSplit(application);
		// Only the split-map decrements are checked. A failure is logged only when the debug flag
		// is on, and then the whole log gathered for the visit is dumped.
		if (!decrement(zone, appSplit) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"Removal: Couldn't decrease 'activePerAppSplit' for application "
							+ application + " for visit id " + vi.getVisitID()
							+ ". Zone " + zone + " not available!");
			this.dumpVisitLog(vi.getVisitID());
		}
		if (!decrement(clientTypeName, appSplit) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"Removal: Couldn't decrease 'activePerAppSplit' for application "
							+ application + " for visit id " + vi.getVisitID()
							+ ". clientTypeName " + clientTypeName + " not available!");
			this.dumpVisitLog(vi.getVisitID());
		}
		// Discards the visit's log after any dump, so a later visit with the same id starts with
		// empty log text.
		visitLogs.remove(vi.getVisitID());
	}

	/**
	 * Not synchronized itself; each change method it calls takes the instance monitor. A change of
	 * both zone and client type is applied as two separate moves.
	 */
	@Override
	public void visitChanged(VisitInterface vi, Visit.VisitUpdate fromUpdate,
			Visit.VisitUpdate toUpdate) {
		if (!fromUpdate.getXpZone().equals(toUpdate.getXpZone())) {
			this.changeVisitZone(vi, fromUpdate.getXpZone(), toUpdate.getXpZone());
		}
		if (!fromUpdate.getClientTypeName().equals(toUpdate.getClientTypeName())) {
			this.changeVisitClientType(vi, fromUpdate.getClientTypeName(), toUpdate
					.getClientTypeName());
		}
	}

	/**
	 * Moves one count from fromZone to toZone in both the global zone map and the application's
	 * split map. The dumpLog flag is set only when the debug flag is on, so with debugging off a
	 * failed decrement still leads to incrementing toZone. With debugging on, toZone is not
	 * incremented after a failure.
	 */
	private synchronized void changeVisitZone(VisitInterface vi, Zone fromZone, Zone toZone) {
		Map<Object, AtomicInteger> appSplits = getOrCreateAppSplit(vi
				.getApplication());
		if (debugFlag.getValue()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Changing visit zone for visit ").append(
					vi.getVisitID()).append(" from ").append(fromZone).append(
					" to ").append(toZone).append("\nvisit status:\n").append(
					vi.toString());
			appendVisitLog(vi.getVisitID(), builder.toString());
		}
		// if we fail to decrease we dump the log and skip the incrementation!
		boolean dumpLog = false;
		if (!decrement(fromZone, visitCountsByZone) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"Zonechange: Couldn't decrease 'activePerZone' for visit id "
							+ vi.getVisitID() + ". Zone " + fromZone
							+ " not available!");
			dumpLog = true;
		}
		if (!decrement(fromZone, appSplits) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"Zonechange: Couldn't decrease 'activePerAppSplit' for application "
							+ vi.getApplication() + " for visit id "
							+ vi.getVisitID() + ". Zone " + fromZone
							+ " not available!");
			dumpLog = true;
		}
		if (dumpLog) {
			this.dumpVisitLog(vi.getVisitID());
		} else {
			increment(toZone, visitCountsByZone);
			increment(toZone, appSplits);
		}
	}

	/**
	 * Same move as changeVisitZone, applied to the client type counts and to the split map keyed
	 * by client type name.
	 */
	private synchronized void changeVisitClientType(VisitInterface vi,
			String fromClientTypeName, String toClientTypeName) {
		Map<Object, AtomicInteger> appSplits = getOrCreateAppSplit(vi
				.getApplication());
		if (debugFlag.getValue()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Changing visit clientTypeName for visit ").append(
					vi.getVisitID()).append(" from ").append(fromClientTypeName).append(
					" to ").append(toClientTypeName).append(
					"\nvisit status:\n").append(vi.toString());
			appendVisitLog(vi.getVisitID(), builder.toString());
		}
		// if we fail to decrease we dump the log and skip the incrementation!
		boolean dumpLog = false;
		if (!decrement(fromClientTypeName, visitCountsByClientType) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"ClientTypeName change: Couldn't decrease 'activePerZone' for visit id "
							+ vi.getVisitID() + ". ClientTypeName " + fromClientTypeName
							+ " not available!");
			dumpLog = true;
		}
		if (!decrement(fromClientTypeName, appSplits) && debugFlag.getValue()) {
			appendVisitLog(vi.getVisitID(),
					"ClientTypeName: Couldn't decrease 'activePerAppSplit' for application "
							+ vi.getApplication() + " for visit id "
							+ vi.getVisitID() + ". ClientTypeName " + fromClientTypeName
							+ " not available!");
			dumpLog = true;
		}
		if (dumpLog) {
			this.dumpVisitLog(vi.getVisitID());
		} else {
			increment(toClientTypeName, visitCountsByClientType);
			increment(toClientTypeName, appSplits);
		}
	}

	/**
	 * Provides the active visit count of the given application
	 */
	synchronized int getActiveCountByApp(Application application) {
		// A missing key means no active visits, because decrement removes a counter that reaches
		// zero; toInt turns that null into 0.
		return toInt(visitCountsByApp.get(application));
	}

	/**
	 * Provides active visit count of the given zone
	 */
	synchronized int getActiveCountByZone(Zone zone) {
		return toInt(visitCountsByZone.get(zone));
	}

	/**
	 * Provides active visit count of the given visit client type name
	 */
	synchronized int getActiveCountByClientType(String clientTypeName) {
		return toInt(visitCountsByClientType.get(clientTypeName));
	}

	/**
	 * Provides current visit count for the given (visit) app split (zone,
	 * client type name)
	 */
	synchronized int getAppSplitCount(Application application, Object appSplitKey) {
		// Goes through getMapByApp, so an application without a split map yields 0 without one
		// being created.
		return toInt(getMapByApp(application).get(appSplitKey));
	}

	private <T> int toInt(Number statValue) {
		return (statValue == null) ? 0 : statValue.intValue();
	}

	/**
	 * Returns a shallow copy to ensure that we can't modify internal state
	 * outside of the class. <br>
	 */
	synchronized Map<Application, HashMap<Object, AtomicInteger>> copyAppSplits() {
		// Both map levels are new, but the AtomicInteger counters inside are the same objects.
		// Later increments and decrements in this class are therefore visible through the copy.
		HashMap<Application, HashMap<Object, AtomicInteger>> appMap = new HashMap<Application, HashMap<Object, AtomicInteger>>(
				appSplitCounts.size());
		for (Map.Entry<Application, Map<Object, AtomicInteger>> entry : appSplitCounts
				.entrySet()) {
			appMap.put(entry.getKey(),
					new HashMap<Object, AtomicInteger>(entry.getValue()));
		}
		return appMap;
	}

	@Override
	public synchronized Map<Object, ? extends Number> getMapByApp(Application app) {
		// Callers get an unmodifiable empty map for an unknown application; otherwise they get a
		// new map holding the current counter objects.
		Map<Object, AtomicInteger> appMap = appSplitCounts.get(app);
		if (appMap == null) {
			return Collections.emptyMap();
		} else {
			return new HashMap<Object, AtomicInteger>(appMap);
		}
	}

	/**
	 * The first occurrence of a key stores a counter of 1, and later ones add to it. Every caller
	 * holds the instance monitor, which guards the plain HashMap.
	 */
	private <T> void increment(T key, Map<T, AtomicInteger> map) {
		AtomicInteger value = map.get(key);
		if (value == null) {
			map.put(key, new AtomicInteger(1));
		} else {
			value.incrementAndGet();
		}
	}

	private <T> boolean decrement(T key, Map<T, AtomicInteger> map) {
		AtomicInteger value = map.get(key);
		if (value == null) {
			return false;
		} else {
			// A counter at 1 goes to 0 and its key is removed, so a second decrement of the same
			// key returns false instead of going negative.
			if (value.decrementAndGet() == 0) {
				map.remove(key);
			}
			return true;
		}
	}

	/**
	 * Also creates the app split map for the given app if is does not exist
	 * yet.
	 */
	private Map<Object, AtomicInteger> getOrCreateAppSplit(Application application) {
		// Creates and stores an empty split map for an application on first use; visitFinished and
		// the change methods also create one if none exists.
		Map<Object, AtomicInteger> appMap = appSplitCounts.get(application);
		if (appMap == null) {
			appMap = appSplitCounts.get(application);
			if (appMap == null) {
				appMap = new HashMap<Object, AtomicInteger>();
				appSplitCounts.put(application, appMap);
			}
		}
		return appMap;
	}

	/**
	 * Determines the client type of a visit: synthetic, robot, mobile or desktop
	 * browser visits, or synthetic and mobile app native mobile visits.
	 *
	 * @param vi the visit
	 * @return {@link String} client type name
	 */
	public String getClientTypeName(VisitInterface vi) {
		// Stays Unknown when the visit has no meta info, or when the meta info type is neither
		// BROWSER nor NATIVE_MOBILE, since the switch has no default branch.
		String clientTypeName = CLIENT_TYPE_UNKNOWN;
		if (vi.getMetaInfo() != null) {
			switch (vi.getMetaInfo().getType()) {
				case BROWSER:
					BrowserVisitMetaInfoInterface browserMetaInfo = vi.getBrowserVisitMetaInfo();
					// Check order settles overlapping flags. A synthetic mobile browser visit
					// counts as Synthetic, and a robot that is also mobile counts as Robot. Only a
					// visit with none of the first three flags is Desktop.
					if (browserMetaInfo.isDynatraceSynthetic() || browserMetaInfo.isSynthetic()) {
						clientTypeName = CLIENT_TYPE_SYNTHETIC;
					} else if (browserMetaInfo.isRobot()) {
						clientTypeName = CLIENT_TYPE_ROBOT;
					} else if (browserMetaInfo.isMobile()) {
						clientTypeName = CLIENT_TYPE_MOBILE;
					} else {
						clientTypeName = CLIENT_TYPE_DESKTOP;
					}
					break;
				case NATIVE_MOBILE:
					MobileVisitMetaInfoInterface mobileMetaInfo = vi.getMobileVisitMetaInfo();
					// A native mobile visit without mobile meta info is counted as Mobile App.
					if (mobileMetaInfo != null && mobileMetaInfo.isSynthetic()) {
						clientTypeName = CLIENT_TYPE_SYNTHETIC;
					} else {
						clientTypeName = CLIENT_TYPE_MOBILE_APP;
					}
					break;

			}
		}  else if (debugFlag.getValue()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Couldn't get clientTypeName for visit ").append(vi.getVisitID()).append("\n current visit status:\n").append(vi.toString());
			// The method itself is not synchronized, so writing to the shared visitLogs map needs
			// the instance monitor here.
			synchronized (this) {
				appendVisitLog(vi.getVisitID(), builder.toString());
			}
		}
		return clientTypeName;
	}

	/**
	 * Clears all caches.
	 */
	public synchronized void clear() {
		// Drops every counter and log at once. Visits finished after this find no counters, so
		// their decrements return false.
		appSplitCounts.clear();
		visitCountsByClientType.clear();
		visitCountsByZone.clear();
		visitCountsByApp.clear();
		visitLogs.clear();
	}
}
