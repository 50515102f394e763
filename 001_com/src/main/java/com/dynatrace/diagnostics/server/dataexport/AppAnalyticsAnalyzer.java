/*
 * Builds one visit record from the end user paths passed to it and exports that record as JSON
 * through an analysis stream connector. The first path start after a reset creates the record and
 * copies visit, location, OS and browser or device data into it. Each path whose first node has a
 * user action attachment adds a Load action. Paths keep adding to the same record until reset()
 * exports and clears it.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamExportItem;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedSessionBasedPurePathDataProviderImpl;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalBrowserInfoDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalBrowserType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalDeviceInfoDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalDeviceInfoType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalGeoInfoDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalGeoInfoType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalOsInfoDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalOsInfoType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalUserActionDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalUserActionType;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalVisitDto;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExternalVisitType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Collects visit and user action data of end user paths and exports each visit as a JSON item.
 */
public class AppAnalyticsAnalyzer extends NewAbstractPurePathBasedAnalyzer {

	/**
	 * Off by default. When set, paths skipped for a missing first node are logged at info level.
	 */
	private static final DebugFlag debugAnalyzerFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.purelyticsstream.debuganalyzer", false);
	private static final Logger logger  = Logger.getLogger(AppAnalyticsAnalyzer.class.getName());

	/**
	 * Record under construction, where null means nothing is pending. analyzeExecPathStart creates
	 * it lazily, and reset() exports and clears it.
	 */
	ExternalVisitDto exportVisit;
	/**
	 * Every export item this analyzer creates gets this id.
	 */
	final UUID exportItemId;
	
	final AnalysisStreamConnectorDataExportInterface exportConnector;
	ApplicationConfig applicationConfig;
	private final ObjectMapper jsonMapper;

	
	/**
	 * reset() finds no pending record at this point and exports nothing. Because it is final, a
	 * subclass cannot change what runs from the constructor.
	 */
	public AppAnalyticsAnalyzer(AnalysisStreamConnectorDataExportInterface exportConnector, UUID exportItemId) {
		super(null);
		this.exportConnector = exportConnector;
		this.exportItemId = exportItemId;
		jsonMapper  = new ObjectMapper();
		reset();
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface path, ResolvedSessionBasedPurePathDataProvider provider) {
		// Only the first path after a reset fills the visit data. The record is assigned before
		// fillVisitInfo runs, so if that call throws, the partly filled record stays pending.
		if(exportVisit == null) {
			exportVisit = new ExternalVisitDto();
			fillVisitInfo(path);
		}
		
		ExecPathNodeInterface firstNode = provider.readFirstNode();
		// The visit record already exists at this point, so a path without a first node still
		// leads to an export on reset, just without an action.
		if(firstNode == null) {
			if(debugAnalyzerFlag.getValue()) {
				logger.info("skip because first node was null");
			}
			return;
		}
		EuActionNodeAttachment firstNodeAttachment = firstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if(firstNodeAttachment!=null) {
			ExternalUserActionDto userAction = new ExternalUserActionDto();
			userAction.setName(firstNodeAttachment.getPrettyName());
			userAction.setStartTime(path.getPurePathStartTime());
			userAction.setEndTime(path.getPurePathEndTime());
			// Every action is exported as Load, spanning the path's start and end times.
			userAction.setType(ExternalUserActionType.Load);
			userAction.setApplication(ApplicationNameBeautifier.getApplicationName(path));;
			
			exportVisit.getUserActions().add(userAction);
		}
	}

	private void fillVisitInfo(RootExecPathInterface rootPath) {
		
		VisitInterface visit = rootPath.getVisit();
		// Without a visit nothing is filled in, but reset() still exports the empty record.
		if(visit == null) {
			return;
		}
		exportVisit.setVisitorId(visit.getUsername());
		// The numeric visit id becomes a string, so 1234 becomes "1234". exportVisit later uses it
		// as the export item id.
		exportVisit.setVisitId(Long.toString(visit.getVisitID()));
		exportVisit.setStartTime(visit.getStart());
		exportVisit.setEndTime(visit.getLastModified());
		
		ClientLocationInterface clientLocation = visit.getLocation();

		// Geo entries go from coarse to fine, and each is added only when that part of the
		// location is known.
		if(clientLocation != null) {
			if(clientLocation.getContinent() != null) {
				exportVisit.getGeoInfos().add(new ExternalGeoInfoDto(clientLocation.getContinent(), ExternalGeoInfoType.CONTINENT));
			}
			if(clientLocation.getCountry() != null) {
				exportVisit.getGeoInfos().add(new ExternalGeoInfoDto(clientLocation.getCountry(), ExternalGeoInfoType.COUNTRY));
			}
			if(clientLocation.getRegion() != null) {
				exportVisit.getGeoInfos().add(new ExternalGeoInfoDto(clientLocation.getRegion(), ExternalGeoInfoType.REGION));
			}
			if(clientLocation.getCity() != null) {
				exportVisit.getGeoInfos().add(new ExternalGeoInfoDto(clientLocation.getCity(), ExternalGeoInfoType.CITY));
			}
		}

		// Both OS entries are added even when the visit's OS values are null.
		exportVisit.getOsInfos().add(new ExternalOsInfoDto(visit.getOsFamily(), ExternalOsInfoType.FAMILY));
		exportVisit.getOsInfos().add(new ExternalOsInfoDto(visit.getOsVersion(), ExternalOsInfoType.VERSION));

		VisitMetaInfoInterface metaInfo = visit.getMetaInfo();

		if(metaInfo == null) {
			return;
		}

		switch (metaInfo.getType()) {
			case BROWSER:
                BrowserVisitMetaInfoInterface browserInfo = visit.getBrowserVisitMetaInfo();
				exportVisit.getBrowserInfos().add(new ExternalBrowserInfoDto(browserInfo.getBrowserFamily(), ExternalBrowserType.FAMILY));
                String version = browserInfo.getBrowserVersion();
                if (version != null) {
                    // The major version is the text before the first dot: "17.0.2" gives index 2
                    // and "17". A version with no dot gives -1 and one starting with a dot gives
                    // 0, and neither adds an entry.
                    int majorVersionEnd = version.indexOf('.');
                    if (majorVersionEnd > 0) {
                        exportVisit.getBrowserInfos().add(new ExternalBrowserInfoDto(browserInfo.getBrowserVersion().substring(0, majorVersionEnd), ExternalBrowserType.MAJOR_VERSION));
                    }
                }
                // Synthetic takes precedence over robot, and only a visit that is neither counts
                // as a real user.
                if (browserInfo.isSynthetic()) {
                   exportVisit.setVisitType(ExternalVisitType.SYNTHETIC);
                } else if (browserInfo.isRobot()) {
                    exportVisit.setVisitType(ExternalVisitType.ROBOT);
                } else {
                    exportVisit.setVisitType(ExternalVisitType.REAL_USER);
                }
				break;
			// Native mobile visits are always typed as real users and add manufacturer and model
			// entries.
			case NATIVE_MOBILE:
				exportVisit.setVisitType(ExternalVisitType.REAL_USER); //TODO robots trough UA not mapped
				MobileVisitMetaInfoInterface mobileInfo = visit.getMobileVisitMetaInfo();
				exportVisit.getDeviceInfos().add(new ExternalDeviceInfoDto(mobileInfo.getManufacturer(), ExternalDeviceInfoType.MANUFACTURER));
				exportVisit.getDeviceInfos().add(new ExternalDeviceInfoDto(mobileInfo.getDeviceName(), ExternalDeviceInfoType.MODEL));
				break;
			// Any other meta info type throws IllegalArgumentException out of
			// analyzeExecPathStart.
			default:
				throw new IllegalArgumentException(); //should never happen
		}
		
		
	}

	/**
	 * Exports the pending record, if any, and then clears it. A second call with nothing pending
	 * does nothing, so repeated resets never export a visit twice.
	 */
	public final void reset() {
		if(exportVisit != null) {
			exportVisit();
		}
		exportVisit = null;
	}
	
	private void exportVisit() {
	  
		AnalysisStreamExportItem exportItem = new AnalysisStreamExportItem(exportItemId);
		
		// The item id must be read from the record before the visit id is overwritten below, or
		// the real id would be lost.
		exportItem.setId(exportVisit.getVisitId());
		// The JSON carries the literal marker string in place of the real visit id, which travels
		// only as the item id.
		exportVisit.setVisitId("<#visitid#>");
		// A missing visitor id falls back to the visit id, so visit 1234 with no username exports
		// visitorId "1234".
		exportVisit.setVisitorId( exportVisit.getVisitorId() == null ? exportItem.getId() : exportVisit.getVisitorId());

		// If mapping fails, the error is logged and the visit is dropped. reset() still clears the
		// record, so the visit is not retried.
		try {
			exportItem.setJson(jsonMapper.writeValueAsString(exportVisit));
		} catch (Exception e) {
			logger.severe("Exception while mapping visit: " + e.getMessage());
			return;
		}
	  
		exportConnector.add(exportItem);
	  
	}

	@Override
	protected void initialize(SessionConfigProvider config) throws IOException {
		super.initialize(config);
		this.applicationConfig = config.getApplicationConfig();
	}

	/**
	 * Returns a new requirement object on each call that lets every subpath and node through. Root
	 * paths resolve to a provider holding the product version, the first node and business
	 * transaction data, with its other slots null. Node-level resolution reads the node
	 * attachments and returns null.
	 */
	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		return new NewDefaultPathAnalyzerDataRequirement() {

			@Override
			public boolean passSubPaths(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider cdk) throws IOException {
				return true;
			}

			@Override
			public boolean passNodes(ExecPathInterface currentExecPath, SessionBasedNodeDataProvider provider, boolean onlyIfFirst) throws IOException {
				return true;
			}

			@Override
			public SessionReadingOptions getDeserializationOptions() {
				return new SessionReadingOptions(true, false, false, false, false,  true);
			}

			@Override
			public ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface pi, SessionBasedPurePathDataProvider provider) throws IOException {
				return new ResolvedSessionBasedPurePathDataProviderImpl(provider.getProductVersion(), provider.readFirstNode(),null, null, null ,  provider.readBusinessTransactionData(), null);
			}

			@Override
			public ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface currentExecPath, SessionBasedNodeDataProvider provider) throws IOException {
				provider.readNodeAttachments();
				return null;
			}

			@Override
			public ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface pathNode, SessionBasedNodeDataProvider provider) throws IOException {
				provider.readNodeAttachments();
				return null;
			}			
		};
	}
	
	/**
	 * Results leave only through the export connector, so the analyzer reports no records and a
	 * record count of zero.
	 */
	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return Collections.emptyList();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}

	@Override
	public boolean previewAnalysisResult() {
		return false;
	}

	/**
	 * Limits input to paths matched by a single end user path meta info criterion built with the
	 * flags true, false, false.
	 */
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return Collections.<AbstractFilterCriterion>singleton(new EndUserPathMetaInfoFilterCriterion(true, false, false));
	}

}
