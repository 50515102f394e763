package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.List;
import java.util.Map;

/**
 * A visit (user session) of an application, made of user actions, with its experience and
 * measurements.
 */
public interface VisitInterface {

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
}
