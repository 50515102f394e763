/*
 * Exports each visit to an analysis-stream connector as one JSON "visit" item. analyzeVisit builds
 * an ExportVisit through getExportVisit, which picks a browser or mobile subtype from the visit's
 * metadata type, or a plain ExportVisit when metadata is absent. It then fills the shared fields
 * and the landing and exit pages, serializes the result with Jackson and passes it to sendItem.
 * sendItem either calls add once or retries tryToAdd with a configurable wait and timeout.
 * applicationConfig is set in initialize and only supplies the system profile name.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamExportItem;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.server.dataexport.datatypes.BrowserClientDetails;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ClientLocation;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ClientType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExportBrowserVisit;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExportMobileVisit;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExportVisit;
import com.dynatrace.diagnostics.server.dataexport.datatypes.LandingOrExitPage;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileVisitClientDetails;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;

public class VisitExportAnalyzer extends AbstractVisitBasedAnalyzer {

	public static final String ANALYZER_ID = "VisitExportAnalyzer"; 
	
	private static final Logger logger = Logger.getLogger(VisitExportAnalyzer.class.getName());
	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.purelyticsstream.debuganalyzer", false);
	private static final IntegerDebugProperty timeoutProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.purelyticsstream.analyzer.timeout", 5000);
	/**
	 * Pause in milliseconds between tryToAdd attempts; with the defaults of 100 and 5000 that is
	 * about 50 attempts.
	 */
	private static final IntegerDebugProperty waitTimeProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.purelyticsstream.analyzer.waitTime", 100);
	
	private AnalysisStreamConnectorDataExportInterface connector;
	/**
	 * Null until initialize runs; while null, items carry no system profile name.
	 */
	ApplicationConfig applicationConfig;
	private boolean retryWhenFull;
	private ObjectMapper objectMapper;

	private final UUID analyzerUuid;

	public VisitExportAnalyzer(AnalyzerParameters parameters, AnalysisStreamConnectorDataExportInterface ascdei, UUID analyzerUuid) {
		// Delegates with retryWhenFull false, so items go through connector.add.
		this(parameters, ascdei, analyzerUuid, false);
	}

	public VisitExportAnalyzer(AnalyzerParameters parameters, AnalysisStreamConnectorDataExportInterface connector, UUID analyzerUuid, boolean retryWhenFull) {
		super(parameters);
		this.connector = connector;
		this.retryWhenFull = retryWhenFull;
		objectMapper = new ObjectMapper();
		this.analyzerUuid = analyzerUuid;
	}

	@Override
	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		super.initialize(sessionConfigProvider);
		applicationConfig = sessionConfigProvider.getApplicationConfig();
		if (debugFlag.getValue()) {
			logger.info("analyzer got initialized");
		}
	}

	@Override
	protected void analyzeVisit(VisitInterface visit, AnalyzerParameters parameters) {
		if (debugFlag.getValue()) {
			logger.info("analyzeVisit(), visitId=" + visit.getVisitID());
		}

		AnalysisStreamExportItem item = new AnalysisStreamExportItem(analyzerUuid);
		// An unsupported metadata type throws IllegalArgumentException here, outside the try, so
		// it propagates out of analyzeVisit.
		ExportVisit exportVisit = getExportVisit(visit);
		try {
			item.setJson(objectMapper.writeValueAsString(exportVisit));
		} catch (Exception e) {
			logger.severe("Exception while mapping visit: " + e.getMessage());
			return;
		}
		// The id is the visit id alone, and unlike user actions no parent is set.
		item.setId(Long.toString(exportVisit.getVisitId()));
		item.setTimeStamp(exportVisit.getStartTime());
		item.setType("visit");
		if (applicationConfig != null)
			item.setSysProfileName(applicationConfig.getName());

		sendItem(item);
	}

	protected ExportVisit getExportVisit(VisitInterface visit) {
		VisitMetaInfoInterface metaInfo = visit.getMetaInfo();
		if (metaInfo != null) {
			ExportVisit exportVisit;
			// Only BROWSER and NATIVE_MOBILE are handled; any other type reaches the default
			// branch and throws.
			switch (metaInfo.getType()) {
			case BROWSER:
				exportVisit = new ExportBrowserVisit();
				((ExportBrowserVisit) exportVisit).setClientType(ClientType.browser);
				((ExportBrowserVisit) exportVisit).setIsp(metaInfo.getCarrierName());
				((ExportBrowserVisit) exportVisit).setBrowserErrors(visit.getNumBrowserErrors());
				((ExportBrowserVisit) exportVisit).setVideoStreams(visit.getVideoStreamCount());
				((ExportBrowserVisit) exportVisit).setAudioStreams(visit.getAudioStreamCount());
				BrowserClientDetails clientDetails = new BrowserClientDetails();
				clientDetails.fill(visit);
				((ExportBrowserVisit) exportVisit).setClientDetails(clientDetails);
				// The shared fields are filled after the subtype-specific ones, through the same
				// helpers used for every branch.
				fillVisitFields(exportVisit, visit);
				fillLandingAndExitPages(exportVisit, visit);
				return exportVisit;
			case NATIVE_MOBILE:
				exportVisit = new ExportMobileVisit();
				((ExportMobileVisit) exportVisit).setClientType(ClientType.mobile);
				((ExportMobileVisit) exportVisit).setCarrier(metaInfo.getCarrierName());
				MobileVisitClientDetails mobileClientDetails = new MobileVisitClientDetails();
				mobileClientDetails.fill(visit);
				((ExportMobileVisit) exportVisit).setClientDetails(mobileClientDetails);
				fillVisitFields(exportVisit, visit);
				fillLandingAndExitPages(exportVisit, visit);
				return exportVisit;
			default:
				throw new IllegalArgumentException();
			}
		} else {
			ExportVisit exportVisit = new ExportVisit();
			fillVisitFields(exportVisit, visit);
			fillLandingAndExitPages(exportVisit, visit);
			return exportVisit;
		}
	}

	private ExportVisit fillVisitFields(ExportVisit exportVisit, VisitInterface visit) {
		exportVisit.setVisitId(visit.getVisitID());
		exportVisit.setStartTime(visit.getStart());
		exportVisit.setEndTime(visit.getLastModified());
		// Duration is end minus start as stored on the export object, e.g. start 1000 and last
		// modified 61000 give 60000, in whatever unit the visit supplies.
		exportVisit.setDuration(exportVisit.getEndTime() - exportVisit.getStartTime());
		exportVisit.setApplication(visit.getApplicationName());
		exportVisit.setAppVersion(visit.getApplicationVersion());
		exportVisit.setVisitTag(visit.getUsername());
		exportVisit.setAdditionalTags(visit.getVisitTagsWithDisplayNameAsKeyNoPrimary());
		exportVisit.setUserExperienceIndex(visit.getApdex());
		exportVisit.setUserExperience(visit.getExperienceZone().getIDString());
		exportVisit.setUserExperienceReason(visit.getExperienceZoneReason().getIDString());
		exportVisit.setConnectionType(visit.getConnectionType());
		// -1 marks a missing bandwidth; a present value is truncated to long.
		long bandwidth = -1L;
		if (visit.getBandwidth() != null)
			bandwidth = (long) visit.getBandwidth().getBandwidth();
		exportVisit.setBandwidth(bandwidth);
		exportVisit.setBounced(visit.isBounce());
		exportVisit.setConverted(visit.isConverted());
		exportVisit.setCrashed(visit.isCrashed());
		exportVisit.setPageViews(visit.getNumPageViews());
		exportVisit.setUserActions(visit.getNumPageViewsAndActions());
		exportVisit.setFailedActions(visit.getNumFailedActions());
		exportVisit.setIpAddress(visit.getClientIP());
		ClientLocation clientLocation = new ClientLocation();
		// Location is set only when the visit has one; otherwise this method leaves it unset.
		if (visit.getLocation() != null) {
			clientLocation.setContinent(visit.getLocation().getContinent());
			clientLocation.setCountry(visit.getLocation().getCountry());
			clientLocation.setRegion(visit.getLocation().getRegion());
			clientLocation.setCity(visit.getLocation().getCity());
			exportVisit.setLocation(clientLocation);
		}
		// The result is null rather than an empty list when the visit has no converting measures.
		exportVisit.setConvertedBy(getConvertedByMeasureNames(visit.getConvertedByMeasures()));
		exportVisit.setBusinessTransactions(BTAndMeasureHelper.getBusinessTransactionData(visit.getBusinessTransactionData()));
		return exportVisit;
	}

	private void fillLandingAndExitPages(ExportVisit exportVisit, VisitInterface visit) {
		LandingOrExitPage landing = new LandingOrExitPage();
		landing.setIsFailed(visit.isLandingPageFailed());
		landing.setTitle(visit.getLandingPageTitle());
		landing.setResponseTime(visit.getLandingPageResponseTime());
		exportVisit.setLandingPage(landing);
		LandingOrExitPage exit = new LandingOrExitPage();
		exit.setIsFailed(visit.isExitPageFailed());
		exit.setTitle(visit.getExitPageTitle());
		exit.setResponseTime(visit.getExitPageResponseTime());
		exportVisit.setExitPage(exit);
	}

	/**
	 * Builds a MeasureReference from each key's four ids and keeps its display name, preserving
	 * key order. Null or empty input yields null.
	 */
	public List<String> getConvertedByMeasureNames(List<StaticMeasureKey> keys) {
		if (keys == null || keys.isEmpty())
			return null;

		List<String> result = new ArrayList<>(keys.size());
		for (StaticMeasureKey key : keys) {
			MeasureReference mr = new MeasureReference(key.getMeasureKeyId(), key.getParentKeyId(),
					key.getMetricKeyId(), key.getMetricGroupKeyId());
			result.add(mr.getDisplayName(false));
		}
		return result;
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return Collections.emptyList();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Unlike the user action exporter, this reports the superclass's count of analyzed visits.
		return super.getNumberOfAnalyzedItems();
	}

	private void sendItem(AnalysisStreamExportItem item) {
		// Same retry scheme as the user action exporter, but the wait is configurable and nothing
		// is logged when the timeout drops the item.
		if(retryWhenFull) {
			final long startTime = System.currentTimeMillis();
			do {
				if (connector.tryToAdd(item)) {
					return;
				} else {
					Uninterruptibles.sleepUninterruptibly(waitTimeProperty.getValue(), TimeUnit.MILLISECONDS);
				}
			} while((System.currentTimeMillis() - startTime) < timeoutProperty.getValue());
		} else {
			connector.add(item);
		}
	}
}
