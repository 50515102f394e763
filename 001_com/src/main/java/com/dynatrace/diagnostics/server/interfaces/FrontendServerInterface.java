/*
 * Declares the contract the frontend server relies on. It combines the base server,
 * session-reference, system-profile and request/response adapter contracts with accessors for
 * session storage, analysis, charting, incidents, security and session export. It only declares
 * methods, so it carries no shared state. Null handling is fixed only where annotations appear:
 * the analysis cache may be null, and the analyzer task handler and the arguments marked non-null
 * to setAdapters may not.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.communication.tcp.socket.ssl.DynaTraceSSLServerEnvironment;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.LightweightIncidentRecordProvider;
import com.dynatrace.diagnostics.core.incidents.LightweightLimitingIncidentRecordProvider;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.infrastructure.RuntimeAwareHost;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheInterface;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.PortletRequestHeader;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.chartprocessing.LightChartProcessorInterface;
import com.dynatrace.diagnostics.server.shared.frontend.FrontendServerConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskInterface;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides methods needed by the frontend server.
 */
public interface FrontendServerInterface extends BaseServerInterface,
		SessionReferenceManager, SystemProfileProvider, 
		RequestResponseHandlerAdapter {

	/**
	 * Derives a timeframe for the referenced session; the result type is independent of location.
	 */
	LocationIndependentTimeframe getAutoTimeframe(SessionReference sessionReference);

	StoredSessionAccessor getSessionManager();

	SessionProvider getSessionProvider();

	/**
	 * Maps a general session reference to its live form.
	 */
	LiveSessionReference getLiveSessionReference(SessionReference sessionReference);

	/**
	 * Callers use the request header alone to decide whether a portlet request is forwarded.
	 */
	boolean shouldForwardPortletRequest(PortletRequestHeader requestHeader);

	MemoryCheckerInterface getMemoryChecker();

	AnalyzerFactory getAnalyzerFactory();

	/**
	 * The export target is the given file, and exportMode selects the variant. Unlike the stream
	 * overload, this one declares no PermissionDeniedException, so any permission failure surfaces
	 * through the returned result or an unchecked exception.
	 */
	ExportSessionsResult exportSession(Collection<SessionReference> sessionRef, DefaultExecPathSelector execPathSelector, String exportMode, String downloadFileName, String passPhrase,  File exportFile, ProgressInfoInterface progressReporter);

	/**
	 * Writes the export into the caller's stream instead of a file and can throw
	 * PermissionDeniedException. The signature does not show who closes the stream.
	 */
	ExportSessionsResult exportSessionToStream(Collection<SessionReference> sessionRef, DefaultExecPathSelector execPathSelector, OutputStream stream,  String downloadFileName,  String passPhrase, ProgressInfoInterface progressReporter) throws PermissionDeniedException;

	/**
	 * Declared nullable, so every caller must null-check the result before use.
	 */
	@Nullable
	AnalysisCacheInterface getAnalysisCache();

	LightChartProcessorInterface getChartProcessor();

	/**
	 * Redeclared from a superinterface to fix the return type as a List, so callers receive
	 * ordered references.
	 */
	@Override
	List<SessionReference> getSessionReferences(SessionType sessionType);

	/**
	 * Uses no timeframe argument; the overload below adds one to narrow the lookup.
	 */
	Collection<MeasureReferenceInterface<?>> getDynamicMeasuresForMeasure(
			SessionReference sessionReference, MeasureReferenceInterface<?> m);

	Collection<MeasureReferenceInterface<?>> getDynamicMeasuresForMeasure(
			SessionReference sessionReference, MeasureReferenceInterface<?> m,
			LocationIndependentTimeframe timeframe);

	/*
	 * Provide the permission info to the given request response handler.
	 */
	void setAdapters(@Nonnull RequestResponseHandlerInterface handler, @Nonnull UserPermissionInfo permissionInfo, @Nullable SessionReference sessionReference);

	/**
	 * Declared non-null, so callers may use the handler without a null check.
	 */
	@Nonnull AnalyzerTaskInterface createAnalyzerTaskHandler(SessionReference sessionReference);

	/**
	 * @return The current server infrastructure.
	 */
	Infrastructure<RuntimeAwareHost> getInfrastructure();

	/**
	 * @return Current frontend server configuration.
	 */
	FrontendServerConfiguration getServerConfiguration();

	DynaTraceSSLServerEnvironment getSslServerEnvironment();

	/**
	 * The withDetails flag lets callers choose whether the returned record carries its details.
	 */
	IncidentRecord getIncidentRecord(UUID incidentId, boolean withDetails, SessionReference sessionReference);

	LightweightIncidentRecordProvider getIncidentRecordProviderWrapper();

	/**
	 * The limiting variant of the provider above; both are separate lightweight wrappers.
	 */
	LightweightLimitingIncidentRecordProvider getLimitingIncidentRecordProviderWrapper();

}
