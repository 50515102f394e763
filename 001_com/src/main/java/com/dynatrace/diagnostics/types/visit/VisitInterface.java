package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.List;
import java.util.Map;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.util.collections.MapEntryList;
import java.util.Collection;

/**
 * A visit (user session) of an application, made of user actions, with its experience and
 * measurements.
 */
public interface VisitInterface extends SessionLocationProvider {

	/**
	 * Makes the context a visit keeps for one user of it, e.g. the session store.
	 */
	interface ContextCreator<T> {
		T createContext();
	}

	/**
	 * @return the visit's context of the given type, made by the creator on first request
	 */
	<T> T getOrCreateProcessingContext(Class<T> contextType, ContextCreator<T> ctxCreator);

	/**
	 * Why a visit ended. The ordinal is stored with the visit: new constants go at the end.
	 */
	enum VisitEndReason {
		/** Not ended, or ended for no recorded reason. */
		NONE,
		/** No action came in for the visit's timeout. */
		TIMEOUT,
		/** The visit reached the most actions a visit may have. */
		ACTION_LIMIT,
		/** The visit reached the longest duration a visit may have. */
		DURATION_LIMIT,
		/** The app or page ended the visit (through the agent's API). */
		ADK;

		private static final VisitEndReason[] VALUES = values();

		/**
		 * @return the reason of the given ordinal, NONE for an unknown one
		 */
		public static VisitEndReason fromOrdinalSave(int ordinal) {
			return (ordinal >= 0 && ordinal < VALUES.length) ? VALUES[ordinal] : NONE;
		}
	}

	/**
	 * How a visit counts for the licence: not at all, as a visit of one action, as a single visit
	 * or as a visit split in parts, or as a synthetic visit.
	 */
	enum LicenseRelevance {
		NONE, ONEACTION, SINGLE, SPLIT, DYNATRACE_SYNTHETIC
	}


	void updateUserExperience(ProcessibleRootExecPath action);

	void setFrustratedDueToCrash();

	boolean isTimedOut(long now);

	String getSessionId();

	double getApdex();

	ClientLocationInterface.Channel getChannel();

	int getNumPageViews();

	void setNumPageViews(int numPageViews);

	Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements();

	Map<UniqueMeasureIdentifierInterface, StatCounter> getVisitMeasurements();

	Map<UniqueMeasureIdentifierInterface, StatCounter> getLandingPageMeasurements();

	Map<UniqueMeasureIdentifierInterface, StatCounter> getExitPageMeasurements();

	boolean isMobileNative();

	long getVisitID();

	long getStart();

	long getEnd();

	void setEnd(long end);

	int getDuration();

	long getLastModified();

	void setLastModified(long lastModified);

	byte getFlags();

	void setFlags(byte flags);

	boolean isFinished();

	boolean isBounce();

	boolean isConverted();

	boolean isCrashed();

	String getUsername();

	void setUsername(String username);

	String getClientIP();

	String getConnectionType();

	String getApplicationName();

	/** The application the visit was assigned to. */
	Application getApplication();

	String getApplicationVersion();

	String getClientFamily();

	String getClientVersion();

	String getOsFamily();

	String getOsVersion();

	ClientLocationInterface getLocation();

	VisitMetaInfoInterface getMetaInfo();

	int getNumPageViewsAndActions();

	void setNumPageViewsAndActions(int numPageViewsAndActions);

	int getNumBrowserErrors();

	void setNumBrowserErrors(int numBrowserErrors);

	int getNumFailedActions();

	void setNumFailedActions(int numFailedActions);

	int getAudioStreamCount();

	void setAudioStreamCount(int audioStreamCount);

	int getVideoStreamCount();

	void setVideoStreamCount(int videoStreamCount);

	void setOriginsFromStoredSession(boolean fromStoredSession);

	<T> T getProcessingContext(Class<T> contextType);

	BrowserVisitMetaInfoInterface getBrowserVisitMetaInfo();

	MobileVisitMetaInfoInterface getMobileVisitMetaInfo();

	List<BusinessTransactionData> getBusinessTransactionData();

	void setBusinessTransactionData(List<BusinessTransactionData> btData);

	void addSessionStorageData(StoredSessionReference ref, int visitPositionInSession);

	void addVisitRelatedBtDataStoragePosition(StoredSessionReference ref, long positionInFile);

	void removeVisitRelatedBtDataStoragePositions(StoredSessionReference ref);

	int getSessionStoragePosition(StoredSessionReference ref);

	void registerAsStoredButUnfinishedVisit(StoredSessionReference ref, int visitPositionInSession);

	void finishedInSession(StoredSessionReference ref);

	void addVisitRelatedBtData(Collection<BusinessTransactionData> btData);

	LicenseRelevance checkLicenseRelevance(int visitSplittingInterval, long now);

	ApdexCalculator getApdexCalculator();

	Bandwidth getBandwidth();

	String getCarrierName();

	VisitContinuousIntegration getContinuousIntegration();

	List<StaticMeasureKey> getConvertedByMeasures();

	VisitEndReason getEndReason();

	long getExitPageResponseTime();

	String getExitPageTitle();

	Zone getExperienceZone();

	VisitZoneReason getExperienceZoneReason();

	long getLandingPageResponseTime();

	String getLandingPageTitle();

	List<BusinessTransactionData> getVisitBusinessTransactionData() throws SerializationException;

	VisitMetricsInterface getVisitMetrics();

	Map<StaticMeasureKey, String> getVisitTags();

	Map<String, String> getVisitTagsWithDisplayNameAsKeyNoPrimary();

	void handleMeasures(ProcessibleRootExecPath path, MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures, String visitSystemId);

	void handleMeasures(ProcessibleRootExecPath path, MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures, MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allPathMeasures, String visitSystemId);

	boolean hasUsername();

	boolean isAnalyzing();

	boolean isBrowser();

	boolean isDynatraceSynthetic();

	boolean isEnded();

	boolean isExitPageFailed();

	boolean isIncomplete();

	boolean isLandingPageFailed();

	void resetLicenseCheckTimestampAfterRecovery();

	void setAnalyzing(boolean analyzing);

	void setApdexCalculator(ApdexCalculator apdexCalculator);

	void setConvertedByMeasures(List<StaticMeasureKey> convertedByMeasures);

	void setCrashed(boolean crashed);

	void setEnded(boolean ended, ProcessibleRootExecPath action);

	void setExperienceZone(Zone dominantActionZone);

	void setExperienceZoneReason(VisitZoneReason dominantActionZoneReason);

	void setFinished(boolean finished);

	void setIncomplete(boolean incomplete);

	void setVisitTags(Map<StaticMeasureKey, String> visitTags);

	void updateExitPage(long pdt, String pageTitle, long duration, boolean failed);

	void updateLandingPage(long pdt, String pageTitle, long duration, boolean failed);

	void updateVisitMetrics(ProcessibleRootExecPath path);

	void setEndReason(VisitEndReason endReason);

	VisitInterface clone();
}
