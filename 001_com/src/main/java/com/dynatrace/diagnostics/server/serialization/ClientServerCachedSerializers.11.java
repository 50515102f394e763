package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzerResultDescriptor;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterInput;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterOutput;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Map;

/**
 * Client/server serializer set. For each type it keeps one serializer, created on first use by
 * asking the factory for currentVersion and reused afterwards. A type's emit and resolve methods
 * share that field, so whichever runs first creates it and both then go through the same
 * serializer. A value written by an emit method here is meant to be read back by the matching
 * resolve method, so changing one side without the other breaks the round trip.
 */
public class ClientServerCachedSerializers
        <
        EmitterType extends ClientServerEmitterInterface,
        ResolverType extends ClientServerResolverInterface
        >
        extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {


    /* (not-Javadoc)
    * iMapCollectAndDeployRequest
    */

    private DefaultSerializerInterface<IMapCollectRequest, EmitterType, ResolverType> iMapCollectRequestSerializer;

    /**
     * The stream comes first and the value second here, but serialize takes them as value, stream,
     * emitter.
     */
    @Override
    public void emitIMapCollectAndDeployRequest(DataOutputInterface doi, IMapCollectRequest iMapCollectAndDeployRequest) throws IOException {
        // The factory is asked only while the field is null, so the serializer stays bound to the
        // value currentVersion had at that first call and is never looked up again.
        if (iMapCollectRequestSerializer == null) {
            iMapCollectRequestSerializer = factory.getDefaultSerializer(IMapCollectRequest.class, currentVersion);
        }
        iMapCollectRequestSerializer.serialize(iMapCollectAndDeployRequest, doi, emitter);
    }

    /**
     * Creates the serializer itself if emit has not run yet, so resolving before any emit is
     * allowed.
     */
    @Override
    public IMapCollectRequest resolveIMapCollectAndDeployRequest(DataInputInterface dii) throws IOException {
        if (iMapCollectRequestSerializer == null) {
            iMapCollectRequestSerializer = factory.getDefaultSerializer(IMapCollectRequest.class, currentVersion);
        }
        return iMapCollectRequestSerializer.deserialize(dii, resolver);
    }



    /* (not-Javadoc)
    * TransformationInfo
    */

    private DefaultSerializerInterface<TransformationInfo, EmitterType, ResolverType> transformationInfoSerializer;

    @Override
    public void emitTransformationInfo(DataOutputInterface doi, TransformationInfo transformationInfo) throws IOException {
        if (transformationInfoSerializer == null) {
            transformationInfoSerializer = factory.getDefaultSerializer(TransformationInfo.class, currentVersion);
        }
        transformationInfoSerializer.serialize(transformationInfo, doi, emitter);
    }

    @Override
    public TransformationInfo resolveTransformationInfo(DataInputInterface dii) throws IOException {
        if (transformationInfoSerializer == null) {
            transformationInfoSerializer = factory.getDefaultSerializer(TransformationInfo.class, currentVersion);
        }
        return transformationInfoSerializer.deserialize(dii, resolver);
    }

	
	
	/* (not-Javadoc)
	* IncidentDowntimeConfigReference
	*/
	
	private DefaultSerializerInterface<IncidentDowntimeConfigReference, EmitterType, ResolverType> incidentDowntimeConfigReferenceSerializer;
	private SerializationCache<IncidentDowntimeConfigReference, ?, ?> incidentDowntimeConfigReferenceCache;

	@Override
	public void emitIncidentDowntimeConfigReference(DataOutputInterface doi, IncidentDowntimeConfigReference incidentDowntimeConfigReference) throws IOException {
		if (incidentDowntimeConfigReferenceSerializer == null) {
			incidentDowntimeConfigReferenceSerializer = factory.getDefaultSerializer(IncidentDowntimeConfigReference.class, currentVersion);
		}
		// Unlike the other types here, this one is written through emitCachedObject with its
		// SerializationCache instead of a direct serialize call.
		// resolveIncidentDowntimeConfigReference uses the matching resolveCachedObject with the
		// same serializer and cache field, so the two must be changed together.
		emitCachedObject(incidentDowntimeConfigReference, incidentDowntimeConfigReferenceSerializer, incidentDowntimeConfigReferenceCache, emitter, doi, null);
	}
	@Override
	public IncidentDowntimeConfigReference resolveIncidentDowntimeConfigReference(DataInputInterface dii) throws IOException {
		if (incidentDowntimeConfigReferenceSerializer == null) {
			incidentDowntimeConfigReferenceSerializer = factory.getDefaultSerializer(IncidentDowntimeConfigReference.class, currentVersion);
		}
		// Must mirror emitCachedObject above, with the same serializer and the same cache field.
		return resolveCachedObject(incidentDowntimeConfigReferenceSerializer, incidentDowntimeConfigReferenceCache, resolver, dii);
	}


    /* (not-Javadoc)
    * ExportSessionsResult
    */

    private DefaultSerializerInterface<ExportSessionsResult, EmitterType, ResolverType> exportSessionsResultSerializer;
    /**
     * Entries have their own serializer, created independently of the one for the whole result.
     * Emitting or resolving a single entry therefore never needs the outer serializer to exist.
     */
    private DefaultSerializerInterface<ExportSessionsResult.ExportSessionResultEntry, EmitterType, ResolverType> exportSessionResultEntrySerializer;

    @Override
    public void emitExportSessionResult(DataOutputInterface doi, ExportSessionsResult exportSessionResult) throws IOException {
        if (exportSessionsResultSerializer == null) {
            exportSessionsResultSerializer = factory.getDefaultSerializer(ExportSessionsResult.class, currentVersion);
        }
        exportSessionsResultSerializer.serialize(exportSessionResult, doi, emitter);
    }

    /**
     * Entry-level counterpart of emitExportSessionResult, usable on its own.
     */
    @Override
    public void emitExportSessionResultEntry(DataOutputInterface doi, ExportSessionsResult.ExportSessionResultEntry exportSessionResultEntry) throws IOException {
        if (exportSessionResultEntrySerializer == null) {
            exportSessionResultEntrySerializer = factory.getDefaultSerializer(ExportSessionsResult.ExportSessionResultEntry.class, currentVersion);
        }
        exportSessionResultEntrySerializer.serialize(exportSessionResultEntry, doi, emitter);
    }

    @Override
    public ExportSessionsResult resolveExportSessionResult(DataInputInterface dii) throws IOException {
        if (exportSessionsResultSerializer == null) {
            exportSessionsResultSerializer = factory.getDefaultSerializer(ExportSessionsResult.class, currentVersion);
        }
        return exportSessionsResultSerializer.deserialize(dii, resolver);
    }

    @Override
    public ExportSessionsResult.ExportSessionResultEntry resolveExportSessionResultEntry(DataInputInterface dii) throws IOException {
        if (exportSessionResultEntrySerializer == null) {
            exportSessionResultEntrySerializer = factory.getDefaultSerializer(ExportSessionsResult.ExportSessionResultEntry.class, currentVersion);
        }
        return exportSessionResultEntrySerializer.deserialize(dii, resolver);
    }

	
	/* (not-Javadoc)
	* ClientPlatform
	*/
	
	private DefaultSerializerInterface<ClientPlatform, EmitterType, ResolverType> clientPlatformSerializer;

	@Override
	public void emitClientPlatform(DataOutputInterface doi, ClientPlatform clientPlatform) throws IOException {
		if (clientPlatformSerializer == null) {
			clientPlatformSerializer = factory.getDefaultSerializer(ClientPlatform.class, currentVersion);
		}
		clientPlatformSerializer.serialize(clientPlatform, doi, emitter);
	}
	@Override
	public ClientPlatform resolveClientPlatform(DataInputInterface dii) throws IOException {
		if (clientPlatformSerializer == null) {
			clientPlatformSerializer = factory.getDefaultSerializer(ClientPlatform.class, currentVersion);
		}
		return clientPlatformSerializer.deserialize(dii, resolver);
	}


    /* (not-Javadoc)
    * DumpTaskAgentInfo
    */

    private DefaultSerializerInterface<DumpTaskAgentInfo, EmitterType, ResolverType> dumpTaskAgentInfoSerializer;

    @Override
    public DumpTaskAgentInfo resolveDumpTaskAgentInfo(DataInputInterface dii) throws IOException {
        if (dumpTaskAgentInfoSerializer == null) {
            dumpTaskAgentInfoSerializer = factory.getDefaultSerializer(DumpTaskAgentInfo.class, currentVersion);
        }
        return dumpTaskAgentInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitDumpTaskAgentInfo(DataOutputInterface doi, DumpTaskAgentInfo dumpTaskAgentInfo) throws IOException {
        if (dumpTaskAgentInfoSerializer == null) {
            dumpTaskAgentInfoSerializer = factory.getDefaultSerializer(DumpTaskAgentInfo.class, currentVersion);
        }
        dumpTaskAgentInfoSerializer.serialize(dumpTaskAgentInfo, doi, emitter);
    }

    /* (not-Javadoc)
	* Infrastructure
	*/

    private DefaultSerializerInterface<InfrastructureData, EmitterType, ResolverType> infrastructureDataSerializer;
    private DefaultSerializerInterface<InfrastructureChanges, EmitterType, ResolverType> infrastructureChangesSerializer;
    private DefaultSerializerInterface<InfrastructureHostGroup, EmitterType, ResolverType> infrastructureHostGroupSerializer;
    /**
     * Raw Map serializer shared by the threshold emit and resolve methods. Because the type is
     * raw, nothing here checks that keys are ThresholdType or values BaseThreshold.
     */
    private DefaultSerializerInterface<Map, EmitterType, ResolverType> mapSerializer;
    private DefaultSerializerInterface<InfrastructureHost, EmitterType, ResolverType> infrastructureHostSerializer;
    private DefaultSerializerInterface<HostLabel, EmitterType, ResolverType> hostLabelSerializer;
    private DefaultSerializerInterface<InfrastructureSite, EmitterType, ResolverType> infrastructureSiteSerializer;
    private DefaultSerializerInterface<InfrastructureAlert, EmitterType, ResolverType> infrastructureAlertSerializer;
    private DefaultSerializerInterface<InfrastructureExclusion, EmitterType, ResolverType> infrastructureExclusionSerializer;

    /**
     * The method name says Container, but the serializer is looked up for
     * InfrastructureData.class.
     */
    @Override
    public InfrastructureData resolveInfrastructureDataContainer(DataInputInterface dii) throws IOException {
        if (infrastructureDataSerializer == null) {
            infrastructureDataSerializer = factory.getDefaultSerializer(InfrastructureData.class, currentVersion);
        }
        return infrastructureDataSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureDataContainer(DataOutputInterface doi, InfrastructureData value) throws IOException {
        if (infrastructureDataSerializer == null) {
            infrastructureDataSerializer = factory.getDefaultSerializer(InfrastructureData.class, currentVersion);
        }
        infrastructureDataSerializer.serialize(value,doi,emitter);
    }

    /**
     * Sits among the infrastructure types but has its own serializer, with no shared state with
     * them.
     */
    private DefaultSerializerInterface<DbDetailsDataContainer, EmitterType, ResolverType> dbDetailsDataContainerSerializer;

    @Override
    public DbDetailsDataContainer resolveDbDetailsDataContainer(DataInputInterface dii) throws IOException {
        if (dbDetailsDataContainerSerializer == null) {
            dbDetailsDataContainerSerializer = factory.getDefaultSerializer(DbDetailsDataContainer.class, currentVersion);
        }
        return dbDetailsDataContainerSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitDbDetailsDataContainer(DataOutputInterface doi, DbDetailsDataContainer value) throws IOException {
        if (dbDetailsDataContainerSerializer == null) {
            dbDetailsDataContainerSerializer = factory.getDefaultSerializer(DbDetailsDataContainer.class, currentVersion);
        }
        dbDetailsDataContainerSerializer.serialize(value,doi,emitter);
    }

    @Override
    public InfrastructureChanges resolveInfrastructureChanges(DataInputInterface dii) throws IOException {
        if (infrastructureChangesSerializer == null) {
            infrastructureChangesSerializer = factory.getDefaultSerializer(InfrastructureChanges.class, currentVersion);
        }
        return infrastructureChangesSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureChanges(DataOutputInterface doi, InfrastructureChanges value) throws IOException {
        if (infrastructureChangesSerializer == null) {
            infrastructureChangesSerializer = factory.getDefaultSerializer(InfrastructureChanges.class, currentVersion);
        }
        infrastructureChangesSerializer.serialize(value,doi,emitter);
    }

    @Override
    public InfrastructureHostGroup resolveInfrastructureHostGroup(DataInputInterface dii) throws IOException {
        if (infrastructureHostGroupSerializer == null) {
            infrastructureHostGroupSerializer = factory.getDefaultSerializer(InfrastructureHostGroup.class, currentVersion);
        }
        return infrastructureHostGroupSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureHostGroup(DataOutputInterface doi, InfrastructureHostGroup value) throws IOException {
        if (infrastructureHostGroupSerializer == null) {
            infrastructureHostGroupSerializer = factory.getDefaultSerializer(InfrastructureHostGroup.class, currentVersion);
        }
        infrastructureHostGroupSerializer.serialize(value,doi,emitter);
    }

    @Override
    public Map<ThresholdType, BaseThreshold> resolveInfrastructureThreshold(DataInputInterface dii) throws IOException {
        // Without braces, only the assignment depends on the null check. The deserialize call
        // always runs.
        if (mapSerializer == null)
            mapSerializer = factory.getDefaultSerializer(Map.class, currentVersion);
        // Unchecked conversion: the deserialized raw Map is returned as Map<ThresholdType,
        // BaseThreshold> without any check of its entries.
        return mapSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureHost resolveInfrastructureHost(DataInputInterface dii) throws IOException {
        if (infrastructureHostSerializer == null)
            infrastructureHostSerializer = factory.getDefaultSerializer(InfrastructureHost.class, currentVersion);
        return infrastructureHostSerializer.deserialize(dii, resolver);
    }

    @Override
    public HostLabel resolveInfrastructureLabel(DataInputInterface dii) throws IOException {
        if (hostLabelSerializer == null)
            hostLabelSerializer = factory.getDefaultSerializer(HostLabel.class, currentVersion);
        return hostLabelSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureSite resolveInfrastructureSite(DataInputInterface dii) throws IOException {
        if (infrastructureSiteSerializer == null)
            infrastructureSiteSerializer = factory.getDefaultSerializer(InfrastructureSite.class, currentVersion);
        return infrastructureSiteSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureAlert resolveInfrastructureAlert(DataInputInterface dii) throws IOException {
        if (infrastructureAlertSerializer == null)
            infrastructureAlertSerializer = factory.getDefaultSerializer(InfrastructureAlert.class, currentVersion);
        return infrastructureAlertSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureExclusion resolveInfrastructureExclusion(DataInputInterface dii) throws IOException {
        if (infrastructureExclusionSerializer == null)
            infrastructureExclusionSerializer = factory.getDefaultSerializer(InfrastructureExclusion.class, currentVersion);
        return infrastructureExclusionSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureThreshold(DataOutputInterface doi, Map<ThresholdType, BaseThreshold> value) throws IOException {
        // Same mapSerializer instance as resolveInfrastructureThreshold, so both ends use one
        // lookup for Map.class.
        if (mapSerializer == null)
            mapSerializer = factory.getDefaultSerializer(Map.class, currentVersion);
        mapSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureHost(DataOutputInterface doi, InfrastructureHost value) throws IOException {
        if (infrastructureHostSerializer == null)
            infrastructureHostSerializer = factory.getDefaultSerializer(InfrastructureHost.class, currentVersion);
        infrastructureHostSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureLabel(DataOutputInterface doi, HostLabel value) throws IOException {
        if (hostLabelSerializer == null)
            hostLabelSerializer = factory.getDefaultSerializer(HostLabel.class, currentVersion);
        hostLabelSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureSite(DataOutputInterface doi, InfrastructureSite value) throws IOException {
        if (infrastructureSiteSerializer == null)
            infrastructureSiteSerializer = factory.getDefaultSerializer(InfrastructureSite.class, currentVersion);
        infrastructureSiteSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureAlert(DataOutputInterface doi, InfrastructureAlert value) throws IOException {
        if (infrastructureAlertSerializer == null)
            infrastructureAlertSerializer = factory.getDefaultSerializer(InfrastructureAlert.class, currentVersion);
        infrastructureAlertSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureExclusion(DataOutputInterface doi, InfrastructureExclusion value) throws IOException {
        if (infrastructureExclusionSerializer == null)
            infrastructureExclusionSerializer = factory.getDefaultSerializer(InfrastructureExclusion.class, currentVersion);
        infrastructureExclusionSerializer.serialize(value,doi,emitter);
    }

    /* (not-Javadoc)
	 * infrastructure actions
	 */

    private DefaultSerializerInterface<ActionCenterInput, EmitterType, ResolverType> actionCenterInputSerializer;
    /**
     * Input and output have separate serializers. Each is created by whichever of its emit or
     * resolve methods runs first.
     */
    @Override
    public void emitActionCenterInput(DataOutputInterface doi, ActionCenterInput actionCenterInput) throws IOException {
        if (actionCenterInputSerializer == null) {
            actionCenterInputSerializer = factory.getDefaultSerializer(ActionCenterInput.class, currentVersion);
        }
        actionCenterInputSerializer.serialize(actionCenterInput,doi, emitter);
    }

    private DefaultSerializerInterface<ActionCenterOutput, EmitterType, ResolverType> actionCenterOutputSerializer;
    @Override
    public void emitActionCenterOutput(DataOutputInterface doi, ActionCenterOutput actionCenterOutput) throws IOException {
        if (actionCenterOutputSerializer == null) {
            actionCenterOutputSerializer = factory.getDefaultSerializer(ActionCenterOutput.class, currentVersion);
        }
        actionCenterOutputSerializer.serialize(actionCenterOutput,doi, emitter);
    }

    /**
     * Shares actionCenterInputSerializer with emitActionCenterInput.
     */
    @Override
    public ActionCenterInput resolveActionCenterInput(DataInputInterface dii) throws IOException {
        if (actionCenterInputSerializer == null)
            actionCenterInputSerializer = factory.getDefaultSerializer(ActionCenterInput.class, currentVersion);
        return actionCenterInputSerializer.deserialize(dii, resolver);
    }

    /**
     * Shares actionCenterOutputSerializer with emitActionCenterOutput.
     */
    @Override
    public ActionCenterOutput resolveActionCenterOutput(DataInputInterface dii) throws IOException {
        if (actionCenterOutputSerializer == null)
            actionCenterOutputSerializer = factory.getDefaultSerializer(ActionCenterOutput.class, currentVersion);
        return actionCenterOutputSerializer.deserialize(dii, resolver);
    }

    /* (not-Javadoc)
     * TransactionConfigContainer,IncidentRuleConfigContainer
     */

    private SerializerInterface<TransactionConfigContainer, TransactionConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> transactionConfigContainerSerializer;

    /**
     * These containers use the full SerializerInterface with two context types: NoContext for
     * writing and MeasureContext for reading. That is why the factory is called with both context
     * classes instead of getDefaultSerializer, and emit and resolve must agree on that pair.
     */
    @Override
    public void emitTransactionConfigContainer(DataOutputInterface doi, TransactionConfigContainer value) throws IOException {
        if (transactionConfigContainerSerializer == null)
            transactionConfigContainerSerializer =
                    factory.getSerializer(TransactionConfigContainer.class, currentVersion, NoContext.class,
                            MeasureContext.class);

        // Writing needs no context. AbstractSerializer.NO_CONTEXT fills the NoContext slot.
        transactionConfigContainerSerializer.serialize(value, doi, emitter, AbstractSerializer.NO_CONTEXT);
    }

    /**
     * Reads into the caller's value instead of returning a new object. prototype is handed to the
     * serializer as its MeasureContext.
     */
    @Override
    public void resolveTransactionConfigContainer(DataInputInterface dii, TransactionConfigContainer value, MeasureContext prototype) throws IOException {
        if (transactionConfigContainerSerializer == null)
            transactionConfigContainerSerializer =
                    factory.getSerializer(TransactionConfigContainer.class, currentVersion, NoContext.class,
                            MeasureContext.class);

        // The result lands in value and nothing is returned, so the caller must supply the
        // instance to fill.
        transactionConfigContainerSerializer.deserialize(value, dii, resolver, prototype);
    }

    /**
     * Same two-context shape as transactionConfigContainerSerializer: NoContext when writing,
     * MeasureContext when reading.
     */
    private SerializerInterface<IncidentRuleConfigContainer, IncidentRuleConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> incidentRuleConfigContainerSerializer;

    @Override
    public void emitIncidentRuleConfigContainer(DataOutputInterface doi, IncidentRuleConfigContainer value) throws IOException {
        if (incidentRuleConfigContainerSerializer == null)
            incidentRuleConfigContainerSerializer =
                    factory.getSerializer(IncidentRuleConfigContainer.class, currentVersion,
                    NoContext.class,
                    MeasureContext.class);

        incidentRuleConfigContainerSerializer.serialize(value, doi, emitter, AbstractSerializer.NO_CONTEXT);
    }

    /**
     * Like resolveTransactionConfigContainer, this fills the given value in place, with prototype
     * as the MeasureContext.
     */
    @Override
    public void resolveIncidentRuleConfigContainer(DataInputInterface dii, IncidentRuleConfigContainer value,
                                                   MeasureContext prototype) throws IOException {
        if (incidentRuleConfigContainerSerializer == null)
            incidentRuleConfigContainerSerializer =
                    factory.getSerializer(IncidentRuleConfigContainer.class, currentVersion,
                            NoContext.class,
                            MeasureContext.class);
        incidentRuleConfigContainerSerializer.deserialize(value, dii, resolver, prototype);
    }

    /* (not-Javadoc)
	 * ChartSourceConfigurationContainer
	 */

    private DefaultSerializerInterface<ChartSourceConfigurationContainer, EmitterType, ResolverType> chartSourceConfigurationContainerSerializer;

    /**
     * Fills the container the caller passes in rather than creating one.
     */
    @Override
    public void resolveChartSourceConfigurationContainer(DataInputInterface dii, ChartSourceConfigurationContainer value) throws IOException {
        if (chartSourceConfigurationContainerSerializer == null) {
            chartSourceConfigurationContainerSerializer = factory.getDefaultSerializer(ChartSourceConfigurationContainer.class, currentVersion);
        }
        chartSourceConfigurationContainerSerializer.deserialize(value,dii, resolver);
    }

    @Override
    public void emitChartSourceConfigurationContainer(DataOutputInterface doi, ChartSourceConfigurationContainer value) throws IOException {
        if (chartSourceConfigurationContainerSerializer == null) {
            chartSourceConfigurationContainerSerializer = factory.getDefaultSerializer(ChartSourceConfigurationContainer.class, currentVersion);
        }
        chartSourceConfigurationContainerSerializer.serialize(value,doi, emitter);
    }

    /* (not-Javadoc)
	 * BrowseResponseInfo
	 */

    private DefaultSerializerInterface<BrowseResponseInfo, EmitterType, ResolverType> browseResponseInfoSerializer;

    @Override
    public BrowseResponseInfo resolveBrowseResponseInfo(DataInputInterface dii) throws IOException {
        if (browseResponseInfoSerializer == null) {
            browseResponseInfoSerializer = factory.getDefaultSerializer(BrowseResponseInfo.class, currentVersion);
        }
        return browseResponseInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitBrowseResponseInfo(DataOutputInterface doi, BrowseResponseInfo doctorsMsg) throws IOException {
        if (browseResponseInfoSerializer == null) {
            browseResponseInfoSerializer = factory.getDefaultSerializer(BrowseResponseInfo.class, currentVersion);
        }
        browseResponseInfoSerializer.serialize(doctorsMsg,doi, emitter);
    }

	/**
	 * Looked up for the interface class rather than a concrete implementation, so every
	 * AnalyzerResultDescriptionInterface value goes through this one serializer.
	 */
	private DefaultSerializerInterface<AnalyzerResultDescriptionInterface, EmitterType, ResolverType> analyzerResultDescriptionSerializer;

	@Override
	public void emitAnalyzerResultDescription(DataOutputInterface doi, AnalyzerResultDescriptionInterface analyzerResultDescription) throws IOException {
		if (analyzerResultDescriptionSerializer == null) {
			analyzerResultDescriptionSerializer = factory.getDefaultSerializer(AnalyzerResultDescriptionInterface.class, currentVersion);
		}
		// Passes NO_CONTEXT explicitly, while the resolve method below uses the two-argument
		// deserialize.
		analyzerResultDescriptionSerializer.serialize(analyzerResultDescription,doi, emitter, AbstractSerializer.NO_CONTEXT);
	}

	@Override
	public AnalyzerResultDescriptionInterface resolveAnalyzerResultDescription(DataInputInterface dii) throws IOException {
		if (analyzerResultDescriptionSerializer == null) {
			analyzerResultDescriptionSerializer = factory.getDefaultSerializer(AnalyzerResultDescriptionInterface.class, currentVersion);
		}
		return analyzerResultDescriptionSerializer.deserialize(dii, resolver);
	}

    /**
     * Kept apart from analyzerResultDescriptionSerializer. This one is looked up for the concrete
     * JdbcAnalyzerResultDescriptor class, so values written by emitJdbcAnalyzerResultDescription
     * are read back by resolveJdbcAnalyzerResultDescription.
     */
    private DefaultSerializerInterface<JdbcAnalyzerResultDescriptor, EmitterType, ResolverType> jdbcAnalyzerResultDescriptorSerializer;

    @Override
	public JdbcAnalyzerResultDescriptor resolveJdbcAnalyzerResultDescription(DataInputInterface dii) throws IOException {
		if (jdbcAnalyzerResultDescriptorSerializer == null) {
			jdbcAnalyzerResultDescriptorSerializer = factory.getDefaultSerializer(JdbcAnalyzerResultDescriptor.class, currentVersion);
		}
		return jdbcAnalyzerResultDescriptorSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitJdbcAnalyzerResultDescription(DataOutputInterface doi, JdbcAnalyzerResultDescriptor jdbcAnalyzerResultDescriptor) throws IOException {
		if (jdbcAnalyzerResultDescriptorSerializer == null) {
			jdbcAnalyzerResultDescriptorSerializer = factory.getDefaultSerializer(JdbcAnalyzerResultDescriptor.class, currentVersion);
		}
		// Passes NO_CONTEXT explicitly, like emitAnalyzerResultDescription.
		jdbcAnalyzerResultDescriptorSerializer.serialize(jdbcAnalyzerResultDescriptor, doi, emitter, AbstractSerializer.NO_CONTEXT);
	}

}
