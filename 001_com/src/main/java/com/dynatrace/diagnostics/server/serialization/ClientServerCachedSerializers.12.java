package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationRecord;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadRecord;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzerRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.topx.TopXRecord;
import com.dynatrace.diagnostics.core.analytics.useractionsummary.UserActionSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummary.VisitSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightRecord;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ImageDataConfig;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes and reads client/server transfer types by handing each one to a per-type serializer from
 * the inherited factory. One instance is both emitter and resolver, so the emit and resolve
 * methods for a type share one cached serializer field. Each field stays null until the first emit
 * or resolve of its type and is then kept for every later call on this instance.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

    /**
     * Record-based serializers take a memory manager on deserialize, unlike the default
     * serializers below. This class only reads the tree record; the table record is both written
     * and read.
     */
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTreeRecord, EmitterType, ResolverType> databaseStatementsTreeRecordSerializer;

    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTableRecord, EmitterType, ResolverType> databaseStatementsTableRecordSerializer;
    private DefaultSerializerInterface<ScriptInstrumentationNodeAttachment, EmitterType, ResolverType> scriptInstrumentationNodeAttachmentSerializer;
    private DefaultSerializerInterface<ImageDataConfig, EmitterType, ResolverType> imageDataConfigSerializer;
    private DefaultSerializerInterface<BTInfo, EmitterType, ResolverType> btInfoSerializer;
    /**
     * Passed to the inherited cached-object helpers by both emitTierKey and resolveTierKey. Tier
     * keys are the only type in this class routed through such a cache.
     */
    private SerializationCache<TierKey, ?, ?> tierKeyCache;
    private DefaultSerializerInterface<ClientLocationInterface, EmitterType, ResolverType> clientLocationSerializer;
    private DefaultSerializerInterface<EvalEvents, EmitterType, ResolverType> evalEventsSerializer;
    private DefaultSerializerInterface<VisitSummaryRecord, EmitterType, ResolverType> visitSummaryRecordSerializer;
    private DefaultSerializerInterface<UserActionSummaryRecord, EmitterType, ResolverType> userActionSummaryRecordSerializer;
    private DefaultSerializerInterface<PageRecord, EmitterType, ResolverType> pageRecordSerializer;
    private DefaultSerializerInterface<GetExplainPlanRequestInfo, EmitterType, ResolverType> getExplainPlanRequestInfoSerializer;
    private DefaultSerializerInterface<GetExplainPlanResponseInfo, EmitterType, ResolverType> getExplainPlanResponseInfoSerializer;
    private DefaultSerializerInterface<ExportTargetDetails, EmitterType, ResolverType> exportTargetDetailsSerializer;
    private DefaultSerializerInterface<ElasticsearchExportTargetDetails, EmitterType, ResolverType> elasticsearchExportTargetDetailsSerializer;
    /**
     * Takes one extra argument on each side, a Boolean history flag when writing and a
     * MetricGroupFactory when reading. That is why it comes from getSerializer rather than
     * getDefaultSerializer.
     */
    private SerializerInterface<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface, EmitterType, ResolverType, Boolean, MetricGroupFactory> uniqueMeasureIdentifierSerializer;
    private DefaultSerializerInterface<VisitSummaryLightRecord, EmitterType, ResolverType> visitSummaryLightRecordSerializer;
    private DefaultSerializerInterface<MobileWorkloadRecord, EmitterType, ResolverType> mobileWorkloadRecordSerializer;
    private DefaultSerializerInterface<TopXRecord, EmitterType, ResolverType> topXRecordSerializer;
    private DefaultSerializerInterface<PureModelAnalyzerRecord, EmitterType, ResolverType> pureModelAnalyzerRecordSerializer;
    private DefaultSerializerInterface<TierKey, EmitterType, ResolverType> tierKeySerializer;
    private DefaultSerializerInterface<MementoDiff, EmitterType, ResolverType> mementoDiffSerializer;
    private DefaultSerializerInterface<PermissionCheckResult, EmitterType, ResolverType> permissionCheckResultSerializer;
    private DefaultSerializerInterface<CategorizationRecord, EmitterType, ResolverType> categorizationRecordSerializer;

    @Override
    public BTInfo resolveBTInfo(DataInputInterface dii) throws IOException {
        // The serializer is looked up with the currentVersion in effect at the first call. Later
        // calls reuse this instance without checking the version again, and every lazily created
        // serializer in this class follows the same rule.
        if (btInfoSerializer == null) {
            btInfoSerializer = factory.getDefaultSerializer(BTInfo.class, currentVersion);
        }
        // Reading goes through the inherited resolver field rather than this instance, just as
        // writing goes through the inherited emitter field.
        return btInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitBTInfo(DataOutputInterface doi, BTInfo btInfo) throws IOException {
        if (btInfoSerializer == null) {
            btInfoSerializer = factory.getDefaultSerializer(BTInfo.class, currentVersion);
        }
        btInfoSerializer.serialize(btInfo, doi, emitter);
    }

    @Override
    public void emitClientLocation(DataOutputInterface doi, ClientLocationInterface clientLocation) throws IOException {
        if (clientLocationSerializer == null) {
            clientLocationSerializer = factory.getDefaultSerializer(ClientLocationInterface.class, currentVersion);
        }
        clientLocationSerializer.serialize(clientLocation, doi, emitter);
    }

    @Override
    public ClientLocationInterface resolveClientLocation(DataInputInterface dataInputInterface) throws IOException {
        if (clientLocationSerializer == null) {
            clientLocationSerializer = factory.getDefaultSerializer(ClientLocationInterface.class, currentVersion);
        }
        return clientLocationSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public ImageDataConfig resolveImageDataConfig(final DataInputInterface dii) throws IOException {
        if (imageDataConfigSerializer == null) {
            imageDataConfigSerializer = factory.getDefaultSerializer(ImageDataConfig.class, currentVersion);
        }
        return imageDataConfigSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitImageDataConfig(DataOutputInterface doi, ImageDataConfig data) throws IOException {
        if (imageDataConfigSerializer == null) {
            imageDataConfigSerializer = factory.getDefaultSerializer(ImageDataConfig.class, currentVersion);
        }
        imageDataConfigSerializer.serialize(data, doi, emitter);
    }

    /**
     * The memory manager is passed through to the record-based serializer's deserialize.
     */
    @Override
    public DatabaseStatementsTreeRecord resolveDatabaseStatementsRecord(final DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (databaseStatementsTreeRecordSerializer == null) {
            databaseStatementsTreeRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTreeRecord.class, currentVersion);
        }
        return databaseStatementsTreeRecordSerializer.deserialize(dii, resolver, mmi);
    }

    @Override
    public DatabaseStatementsTableRecord resolveDatabaseStatementsTableRecord(final DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (databaseStatementsTableRecordSerializer == null) {
            databaseStatementsTableRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTableRecord.class, currentVersion);
        }
        return databaseStatementsTableRecordSerializer.deserialize(dii, resolver, mmi);
    }

    /**
     * Shares databaseStatementsTableRecordSerializer with resolveDatabaseStatementsTableRecord, so
     * whichever runs first fixes the version used by both.
     */
    @Override
    public void emitDatabaseStatementsTableRecord(DataOutputInterface doi, DatabaseStatementsTableRecord record) throws IOException {
        if (databaseStatementsTableRecordSerializer == null) {
            databaseStatementsTableRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTableRecord.class, currentVersion);
        }
        databaseStatementsTableRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public EvalEvents resolveEvalEvents(final DataInputInterface dii) throws IOException {
        if (evalEventsSerializer == null) {
            evalEventsSerializer = factory.getDefaultSerializer(EvalEvents.class, currentVersion);
        }
        return evalEventsSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitEvalEvents(DataOutputInterface doi, EvalEvents eval) throws IOException {
        if (evalEventsSerializer == null) {
            evalEventsSerializer = factory.getDefaultSerializer(EvalEvents.class, currentVersion);
        }
        evalEventsSerializer.serialize(eval, doi, emitter);
    }

    @Override
    public void emitVisitSummaryRecord(DataOutputInterface doi, VisitSummaryRecord record) throws IOException {
        if (visitSummaryRecordSerializer == null) {
            visitSummaryRecordSerializer = factory.getDefaultSerializer(VisitSummaryRecord.class, currentVersion);
        }
        visitSummaryRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public void emitUserActionSummaryRecord(DataOutputInterface doi, UserActionSummaryRecord record) throws IOException {
        if (userActionSummaryRecordSerializer == null) {
            userActionSummaryRecordSerializer = factory.getDefaultSerializer(UserActionSummaryRecord.class, currentVersion);
        }
        userActionSummaryRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public VisitSummaryRecord resolveVisitSummaryRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (visitSummaryRecordSerializer == null) {
            visitSummaryRecordSerializer = factory.getDefaultSerializer(VisitSummaryRecord.class, currentVersion);
        }
        return visitSummaryRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public UserActionSummaryRecord resolveUserActionSummaryRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (userActionSummaryRecordSerializer == null) {
            userActionSummaryRecordSerializer = factory.getDefaultSerializer(UserActionSummaryRecord.class, currentVersion);
        }
        return userActionSummaryRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitTopXResponseTimeRecord(DataOutputInterface doi, TopXRecord topXRecord) throws IOException {
        if (topXRecordSerializer == null) {
            topXRecordSerializer = factory.getDefaultSerializer(TopXRecord.class, currentVersion);
        }
        topXRecordSerializer.serialize(topXRecord, doi, emitter);
    }

    @Override
    public TopXRecord resolveTopXResponseTimeRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (topXRecordSerializer == null) {
            topXRecordSerializer = factory.getDefaultSerializer(TopXRecord.class, currentVersion);
        }
        return topXRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public ScriptInstrumentationNodeAttachment resolveScriptInstrumentationNodeAttachment(final DataInputInterface dii) throws IOException {
        if (scriptInstrumentationNodeAttachmentSerializer == null) {
            scriptInstrumentationNodeAttachmentSerializer = factory.getDefaultSerializer(ScriptInstrumentationNodeAttachment.class, currentVersion);
        }
        return scriptInstrumentationNodeAttachmentSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitScriptInstrumentationNodeAttachment(DataOutputInterface doi, ScriptInstrumentationNodeAttachment attachment) throws IOException {
        if (scriptInstrumentationNodeAttachmentSerializer == null) {
            scriptInstrumentationNodeAttachmentSerializer = factory.getDefaultSerializer(ScriptInstrumentationNodeAttachment.class, currentVersion);
        }
        scriptInstrumentationNodeAttachmentSerializer.serialize(attachment, doi, emitter);
    }

    @Override
    public GetExplainPlanRequestInfo resolveGetExplainPlanRequestInfo(final DataInputInterface dii) throws IOException {
        if (getExplainPlanRequestInfoSerializer == null) {
            getExplainPlanRequestInfoSerializer = factory.getDefaultSerializer(GetExplainPlanRequestInfo.class, currentVersion);
        }
        return getExplainPlanRequestInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public GetExplainPlanResponseInfo resolveGetExplainPlanResponseInfo(final DataInputInterface dataInputInterface) throws IOException {
        if (getExplainPlanResponseInfoSerializer == null) {
            getExplainPlanResponseInfoSerializer = factory.getDefaultSerializer(GetExplainPlanResponseInfo.class, currentVersion);
        }
        return getExplainPlanResponseInfoSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitGetExplainPlanResponseInfo(DataOutputInterface doi, GetExplainPlanResponseInfo info) throws IOException {
        if (getExplainPlanResponseInfoSerializer == null) {
            getExplainPlanResponseInfoSerializer = factory.getDefaultSerializer(GetExplainPlanResponseInfo.class, currentVersion);
        }
        getExplainPlanResponseInfoSerializer.serialize(info, doi, emitter);
    }

    @Override
    public void emitGetExplainPlanRequestInfo(DataOutputInterface doi, GetExplainPlanRequestInfo requestInfo) throws IOException {
        if (getExplainPlanRequestInfoSerializer == null) {
            getExplainPlanRequestInfoSerializer = factory.getDefaultSerializer(GetExplainPlanRequestInfo.class, currentVersion);
        }
        getExplainPlanRequestInfoSerializer.serialize(requestInfo, doi, emitter);
    }

    @Override
    public void emitExportTargetDetails(DataOutputInterface doi, ExportTargetDetails exportTargetDetails) throws IOException {
        if (exportTargetDetailsSerializer == null) {
            exportTargetDetailsSerializer = factory.getDefaultSerializer(ExportTargetDetails.class, currentVersion);
        }
        exportTargetDetailsSerializer.serialize(exportTargetDetails, doi, emitter);
    }

    @Override
    public ExportTargetDetails resolveExportTargetDetails(DataInputInterface dii) throws IOException {
        if (exportTargetDetailsSerializer == null) {
            exportTargetDetailsSerializer = factory.getDefaultSerializer(ExportTargetDetails.class, currentVersion);
        }
        return exportTargetDetailsSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitElasticSearchExportTargetDetails(final DataOutputInterface doi, final ElasticsearchExportTargetDetails exportTargetDetails) throws IOException {
        if (elasticsearchExportTargetDetailsSerializer == null) {
            elasticsearchExportTargetDetailsSerializer = factory.getDefaultSerializer(ElasticsearchExportTargetDetails.class, currentVersion);
        }
        elasticsearchExportTargetDetailsSerializer.serialize(exportTargetDetails, doi, emitter);
    }

    @Override
    public ElasticsearchExportTargetDetails resolveElasticsearchExportTargetDetails(final DataInputInterface dii) throws IOException {
        if (elasticsearchExportTargetDetailsSerializer == null) {
            elasticsearchExportTargetDetailsSerializer = factory.getDefaultSerializer(ElasticsearchExportTargetDetails.class, currentVersion);
        }
        return elasticsearchExportTargetDetailsSerializer.deserialize(dii, resolver);
    }

    @Override
    public PageRecord resolvePageRecord(DataInputInterface dataInputInterface, MemoryManagerInterface mmi) throws IOException {
        if (pageRecordSerializer == null) {
            pageRecordSerializer = factory.getDefaultSerializer(PageRecord.class, currentVersion);
        }
        return pageRecordSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitPageRecord(DataOutputInterface doi, PageRecord pageRecord) throws IOException {
        if (pageRecordSerializer == null) {
            pageRecordSerializer = factory.getDefaultSerializer(PageRecord.class, currentVersion);
        }
        pageRecordSerializer.serialize(pageRecord, doi, emitter);
    }

    @Override
    public void emitUniqueMeasureIdentifier(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, boolean isHistoryMeasure, DataOutputInterface doi) throws IOException {
        if (uniqueMeasureIdentifierSerializer == null) {
            uniqueMeasureIdentifierSerializer = factory.getSerializer(UniqueMeasureIdentifierInterface.class, currentVersion, Boolean.class, MetricGroupFactory.class);
        }
        uniqueMeasureIdentifierSerializer.serialize(uniqueMeasureIdentifierInterface, doi, emitter, isHistoryMeasure);
    }

    @Override
    public UniqueMeasureIdentifierInterface resolveUniqueMeasureIdentifier(DataInputInterface dii, MetricGroupFactory factory) throws IOException {
        if (uniqueMeasureIdentifierSerializer == null) {
            // This must stay this.factory, because a plain factory here would refer to the
            // MetricGroupFactory parameter.
            uniqueMeasureIdentifierSerializer = this.factory.getSerializer(UniqueMeasureIdentifierInterface.class, currentVersion, Boolean.class, MetricGroupFactory.class);
        }
        return uniqueMeasureIdentifierSerializer.deserialize(dii, resolver, factory);
    }

    @Override
    public void emitVisitSummaryLightRecord(DataOutputInterface doi, VisitSummaryLightRecord record) throws IOException {
        if (visitSummaryLightRecordSerializer == null) {
            visitSummaryLightRecordSerializer = factory.getDefaultSerializer(VisitSummaryLightRecord.class, currentVersion);
        }
        visitSummaryLightRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public VisitSummaryLightRecord resolveVisitSummaryLightRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (visitSummaryLightRecordSerializer == null) {
            visitSummaryLightRecordSerializer = factory.getDefaultSerializer(VisitSummaryLightRecord.class, currentVersion);
        }
        return visitSummaryLightRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public MobileWorkloadRecord resolveMobileWorkloadRecord(DataInputInterface dataInputInterface, MemoryManagerInterface mmi) throws IOException {
        if (mobileWorkloadRecordSerializer == null) {
            this.mobileWorkloadRecordSerializer = factory.getDefaultSerializer(MobileWorkloadRecord.class, currentVersion);
        }
        return this.mobileWorkloadRecordSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitMobileWorkloadRecord(DataOutputInterface doi, MobileWorkloadRecord record) throws IOException {
        if (mobileWorkloadRecordSerializer == null) {
            this.mobileWorkloadRecordSerializer = factory.getDefaultSerializer(MobileWorkloadRecord.class, currentVersion);
        }
        mobileWorkloadRecordSerializer.serialize(record, doi, emitter);
    }


    @Override
    public PureModelAnalyzerRecord resolvePureModelRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
        if (pureModelAnalyzerRecordSerializer == null) {
            pureModelAnalyzerRecordSerializer = factory.getDefaultSerializer(PureModelAnalyzerRecord.class, currentVersion);
        }
        return pureModelAnalyzerRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public CategorizationRecord resolveCategorizationRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
        if (categorizationRecordSerializer == null) {
            categorizationRecordSerializer = factory.getDefaultSerializer(CategorizationRecord.class, currentVersion);
        }
        return categorizationRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitPureModelRecord(DataOutputInterface doi, PureModelAnalyzerRecord record) throws IOException {
        if (pureModelAnalyzerRecordSerializer == null) {
            pureModelAnalyzerRecordSerializer = factory.getDefaultSerializer(PureModelAnalyzerRecord.class, currentVersion);
        }
        pureModelAnalyzerRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public void emitCategorizationRecord(DataOutputInterface doi, CategorizationRecord record) throws IOException {
        if (categorizationRecordSerializer == null) {
            categorizationRecordSerializer = factory.getDefaultSerializer(CategorizationRecord.class, currentVersion);
        }
        categorizationRecordSerializer.serialize(record, doi, emitter);
    }

    /**
     * Tier keys go through emitCachedObject with tierKeyCache instead of a direct serialize call.
     * They must be read back with resolveTierKey, not with the bare serializer.
     */
    @Override
    public void emitTierKey(DataOutputInterface doi, TierKey tierKey) throws IOException {
        if (this.tierKeySerializer == null) {
            this.tierKeySerializer = factory.getDefaultSerializer(TierKey.class, currentVersion);
        }
        emitCachedObject(tierKey, tierKeySerializer, tierKeyCache, emitter, doi);
    }

    @Override
    public TierKey resolveTierKey(DataInputInterface dii) throws IOException {
        if (this.tierKeySerializer == null) {
            this.tierKeySerializer = factory.getDefaultSerializer(TierKey.class, currentVersion);
        }
        // The cached-object helper returns a wider type, so the result is cast back to TierKey.
        return (TierKey) resolveCachedObject(tierKeySerializer, tierKeyCache, resolver, dii);
    }

    @Override
    public void emitMementoDiff(DataOutputInterface doi, MementoDiff mementoDiff) throws IOException {
        if (mementoDiffSerializer == null) {
            mementoDiffSerializer = factory.getDefaultSerializer(MementoDiff.class, currentVersion);
        }
        mementoDiffSerializer.serialize(mementoDiff, doi, emitter);
    }

    @Override
    public void emitPermissionCheckResult(DataOutputInterface doi, PermissionCheckResult permissionCheckResult) throws IOException {
        if (permissionCheckResultSerializer == null) {
            permissionCheckResultSerializer = factory.getDefaultSerializer(PermissionCheckResult.class, currentVersion);
        }
        permissionCheckResultSerializer.serialize(permissionCheckResult, doi, emitter);
    }

    @Override
    public MementoDiff resolveMementoDiff(DataInputInterface dii) throws IOException {
        if (mementoDiffSerializer == null) {
            mementoDiffSerializer = factory.getDefaultSerializer(MementoDiff.class, currentVersion);
        }
        return mementoDiffSerializer.deserialize(dii, resolver);
    }

    @Override
    public PermissionCheckResult resolvePermissionCheckResult(DataInputInterface dii) throws IOException {
        if (permissionCheckResultSerializer == null) {
            permissionCheckResultSerializer = factory.getDefaultSerializer(PermissionCheckResult.class, currentVersion);
        }
        return permissionCheckResultSerializer.deserialize(dii, resolver);
    }

    /**
     * Unlike the other types here, this one is written field by field without a factory
     * serializer. The wire order is the id as an int, then name, unit and color as strings.
     * resolveExternalMeasureDefinition reads the same four fields in the same order, so the two
     * methods must change together.
     */
    @Override
    public void emitExternalMeasureDefinition(ExternalMeasureDefinitionDTO measureDefinition, DataOutputInterface doi) throws IOException {
        doi.writeInt(measureDefinition.getId());
        emitter.emitString(doi, measureDefinition.getName());
        emitter.emitString(doi, measureDefinition.getUnit());
        // A missing color is written as an empty string so that the color field is always present
        // in the stream. Otherwise the color is sent as the hex string produced by ColorUtils.
        String serializedColor = measureDefinition.getColor() == null ? "" : ColorUtils.colorToHexString(measureDefinition.getColor());
        emitter.emitString(doi, serializedColor);
    }

    @Override
    public ExternalMeasureDefinitionDTO resolveExternalMeasureDefinition(DataInputInterface dii) throws IOException {
        // Reads must mirror emitExternalMeasureDefinition field for field: id first, then name,
        // unit and color.
        int id = dii.readInt();
        String name = resolver.resolveString(dii);
        String unit = resolver.resolveString(dii);
        // The color comes back as the string that was written, and a missing color is not turned
        // back into null here.
        String color = resolver.resolveString(dii);
        return new ExternalMeasureDefinitionDTO(id, name, unit, color);
    }
}
