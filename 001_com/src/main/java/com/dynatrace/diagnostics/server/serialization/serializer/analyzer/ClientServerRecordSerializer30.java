/*
 * Converts analyzer Record objects of many kinds to and from a binary stream, using a one-byte
 * type tag. serialize writes the ordinal of the record's RecordType as a byte, then hands the
 * record, cast to its concrete class, to the matching emit method on the emitter. deserialize
 * reads that byte, maps it back with RecordType.fromOrd and calls the matching resolve method on
 * the resolver. Most resolve calls also get a memory manager, taken from the
 * AnalyzerResultRecordProvider when one is passed and from a shared NiceMemoryManager otherwise. A
 * type with no case in a switch leads to UnsupportedOperationException, so a new record type needs
 * a case in both methods.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.core.analytics.HotspotRecord;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.JMSRecord;
import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadRecord;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzerRecord;
import com.dynatrace.diagnostics.core.analytics.topx.TopXRecord;
import com.dynatrace.diagnostics.core.analytics.useractionsummary.UserActionSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummary.VisitSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.core.NiceMemoryManager;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Reads and writes the Record base type in both directions. The read context is
 * AnalyzerResultRecordProvider, which supplies memory managers, and the write context is
 * NoContext.
 */
public class ClientServerRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends
		AbstractSerializer<Record, Record, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> {

	/**
	 * The version goes to AbstractSerializer. This class's own methods never branch on it; the
	 * per-type emitter and resolver methods do all the encoding.
	 */
	public ClientServerRecordSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Gives a fresh instance for another version, which the serializer framework can request when
	 * it needs a version-specific copy.
	 */
	@Override
	public Serializer<Record, Record, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> newInstance(
			Version currentVersion) {
		return new ClientServerRecordSerializer30<>(currentVersion);
	}

	/**
	 * The tag byte is read first and picks the resolver method. That method then consumes all
	 * remaining bytes of the record, so the stream ends up just past this record.
	 */
	@Override
	public Record deserialize(DataInputInterface dataInput,
			ResolverType clientServerResolverInterface,
			AnalyzerResultRecordProvider analyzerResultRecordProvider)
			throws IOException {
		// When no provider is given, for example a caller passing null, the static
		// defaultMemoryManager is used instead, so the resolve calls never get a null manager from
		// this line.
		MemoryManagerInterface memoryManagerInterface = analyzerResultRecordProvider != null ? analyzerResultRecordProvider
				.getMemoryManager() : defaultMemoryManager;
		Record record = null;
		// The tag is the enum ordinal narrowed to a byte. A record whose RecordType has ordinal 5
		// is written as byte 5 and mapped back by fromOrd(5). Reordering or inserting RecordType
		// constants changes which type a tag stands for in data already written.
		byte idx = dataInput.readByte();
		Record.RecordType type = Record.RecordType.fromOrd(idx);
		// The case order here differs from the order in serialize. That is harmless, because each
		// case is chosen by the tag value and not by position.
		switch (type) {
		case ApiRecord:
			record = clientServerResolverInterface.resolveApiRecord(dataInput, memoryManagerInterface);
			break;
		// AggregatedPathInfo is the only type resolved without the memory manager; its resolver
		// takes just the input.
		case AggregatedPathInfo:
			record = clientServerResolverInterface.resolveAggregatedPathInfo(dataInput);
			break;
		case JMSMessageTypeRecord:
			record = clientServerResolverInterface.resolveJMSMessageTypeRecord(dataInput, memoryManagerInterface);
			break;
		case SuspensionRecord:
			record = clientServerResolverInterface.resolveSuspensionRecord(dataInput, memoryManagerInterface);
			break;
		case SynchronizationRecord:
			record = clientServerResolverInterface.resolveSynchronizationRecord(dataInput, memoryManagerInterface);
			break;
		case JNDIRecord:
			record = clientServerResolverInterface.resolveJNDIRecord(dataInput, memoryManagerInterface);
			break;
		case LoggingRecord:
			record = clientServerResolverInterface.resolveLoggingRecord(dataInput, memoryManagerInterface);
			break;
		case ExceptionRecord:
			record = clientServerResolverInterface.resolveExceptionRecord(dataInput, memoryManagerInterface);
			break;
		case TransactionRecord:
			record = clientServerResolverInterface.resolveTransactionRecord(dataInput, memoryManagerInterface);
			break;
		case IncidentRecord:
			record = clientServerResolverInterface.resolveIncidentRecord(dataInput, memoryManagerInterface);
			break;
		case EJBRecord:
			record = clientServerResolverInterface.resolveEJBRecord(dataInput, memoryManagerInterface);
			break;
		case DatabaseRecord:
			record = clientServerResolverInterface.resolveDatabaseRecord(dataInput, memoryManagerInterface);
			break;
		case ConnectionPoolRecord:
			record = clientServerResolverInterface.resolveConnectionPoolRecord(dataInput, memoryManagerInterface);
			break;
		case GUIControlRecord:
			record = clientServerResolverInterface.resolveGUIControlRecord(dataInput, memoryManagerInterface);
			break;
		case WebrequestRecord:
			record = clientServerResolverInterface.resolveWebrequestRecord(dataInput, memoryManagerInterface);
			break;
		case BTConfigWebrequestRecord:
			record = clientServerResolverInterface.resolveBTConfigWebrequestRecord(dataInput, memoryManagerInterface);
			break;
		// The enum constant is WebServiceRecord but the resolver method is spelled
		// resolveWebserviceRecord. The emitter below uses the same spelling, emitWebserviceRecord.
		case WebServiceRecord:
			record = clientServerResolverInterface.resolveWebserviceRecord(dataInput, memoryManagerInterface);
			break;
		case WebpageRecord:
			record = clientServerResolverInterface.resolveWebpageRecord(dataInput, memoryManagerInterface);
			break;
		case CallerCalleeRecord:
			record = clientServerResolverInterface.resolveCallerCalleeRecord(dataInput, memoryManagerInterface);
			break;
		// MethodCallRecord and IncidentRecordDescriptor use the Statically variants of their
		// resolver methods, and serialize uses the matching Statically emit methods.
		case MethodCallRecord:
			record = clientServerResolverInterface.resolveMethodCallRecordStatically(dataInput, memoryManagerInterface);
			break;
		case HeapRecord:
			record = clientServerResolverInterface.resolveHeapRecord(dataInput, memoryManagerInterface);
			break;
		case JMSRecord:
			record = clientServerResolverInterface.resolveJMSRecord(dataInput, memoryManagerInterface);
			break;
		case RemotingRecord:
			record = clientServerResolverInterface.resolveRemotingRecord(dataInput, memoryManagerInterface);
			break;
		case IncidentRecordDescriptor:
			record = clientServerResolverInterface.resolveIncidentRecordDescriptorStatically(dataInput,
					memoryManagerInterface);
			break;
		case AgentBreakdownRecord:
			record = clientServerResolverInterface.resolveAgentBreakdownRecord(dataInput, memoryManagerInterface);
			break;
		case ErrorDetectionRecord:
			record = clientServerResolverInterface.resolveErrorDetectionRecord(dataInput, memoryManagerInterface);
			break;
		case ErrorDetectionDetailsRecord:
			record = clientServerResolverInterface.resolveErrorDetectionDetailsRecord(dataInput, memoryManagerInterface);
			break;
		case HotspotRecord:
			record = clientServerResolverInterface.resolveHotspotRecord(dataInput, memoryManagerInterface);
			break;
		case MethodHotspotsRecord:
			record = clientServerResolverInterface.resolveMethodHotspotsRecord(dataInput, memoryManagerInterface);
			break;
		// The names drift here: MethodHotspotsDetailRecord maps to
		// resolveMethodHotspotsDetailsRecord, and DatabaseStatementsTreeRecord below maps to
		// resolveDatabaseStatementsRecord. Use the names as written when adding or renaming cases.
		case MethodHotspotsDetailRecord:
			record = clientServerResolverInterface.resolveMethodHotspotsDetailsRecord(dataInput,
					memoryManagerInterface);
			break;
		case DatabaseStatementsTreeRecord:
			record = clientServerResolverInterface.resolveDatabaseStatementsRecord(dataInput, memoryManagerInterface);
			break;
		case DatabaseStatementsTableRecord:
			record = clientServerResolverInterface.resolveDatabaseStatementsTableRecord(dataInput,
					memoryManagerInterface);
			break;
		case VisitSummaryRecord:
			record = clientServerResolverInterface.resolveVisitSummaryRecord(dataInput, memoryManagerInterface);
			break;
		case UserActionSummaryRecord:
			record = clientServerResolverInterface.resolveUserActionSummaryRecord(dataInput, memoryManagerInterface);
			break;
		case PageRecord:
			record = clientServerResolverInterface.resolvePageRecord(dataInput, memoryManagerInterface);
			break;
		case VisitSummaryLightRecord:
			record = clientServerResolverInterface.resolveVisitSummaryLightRecord(dataInput, memoryManagerInterface);
			break;
		case MobileWorkloadRecord:
			record = clientServerResolverInterface.resolveMobileWorkloadRecord(dataInput, memoryManagerInterface);
			break;
		// The type tag is TopXResponseTimeRecord, while serialize casts the object to TopXRecord
		// for the emitter.
		case TopXResponseTimeRecord:
			record = clientServerResolverInterface.resolveTopXResponseTimeRecord(dataInput, memoryManagerInterface);
			break;
		// PureModelAnalyzerRecord is read with resolvePureModelRecord and written with
		// emitPureModelRecord.
		case PureModelAnalyzerRecord:
			record = clientServerResolverInterface.resolvePureModelRecord(dataInput, memoryManagerInterface);
            break;
		case CategorizationRecord:
			record = clientServerResolverInterface.resolveCategorizationRecord(dataInput, memoryManagerInterface);
			break;
		// Reached for any RecordType that has no case above. The message carries the decoded type,
		// which helps when a newer writer sends a type this reader lacks.
		default:
			throw new UnsupportedOperationException(
					"Unable to deserialize record type: " + type);
		}
		return record;
	}

	/**
	 * Writes the type tag and then the body. The NoContext argument is accepted to satisfy the
	 * serializer signature.
	 */
	@Override
	public void serialize(Record object, DataOutputInterface dataOutput,
			EmitterType clientServerEmitterInterface, NoContext param)
			throws IOException {
		// The tag has to precede the body, because deserialize reads it first to choose the
		// resolver. The ordinal is narrowed to a signed byte, so it must stay in the range fromOrd
		// maps back.
		dataOutput.writeByte((byte)object.getRecordType().ordinal());
		// Each case casts the object to the class that belongs to its RecordType. A record whose
		// getRecordType does not match its runtime class fails here with a ClassCastException,
		// after the tag byte has already been written.
		switch (object.getRecordType()) {
		case ApiRecord:
			clientServerEmitterInterface.emitApiRecord(dataOutput, (ApiRecord) object);
			break;
		case AggregatedPathInfo:
			clientServerEmitterInterface.emitAggregatedPathInfo(dataOutput, (AggregatedPathInfo) object);
			break;
		case ConnectionPoolRecord:
			clientServerEmitterInterface.emitConnectionPoolRecord(dataOutput, (ConnectionPoolRecord) object);
			break;
		case DatabaseRecord:
			clientServerEmitterInterface.emitDatabaseRecord(dataOutput, (DatabaseRecord) object);
			break;
		case EJBRecord:
			clientServerEmitterInterface.emitEJBRecord(dataOutput, (EJBRecord) object);
			break;
		case ExceptionRecord:
			clientServerEmitterInterface.emitExceptionRecord(dataOutput, (ExceptionRecord) object);
			break;
		case GUIControlRecord:
			clientServerEmitterInterface.emitGUIControlRecord(dataOutput, (GUIControlRecord) object);
			break;
		case IncidentRecord:
			clientServerEmitterInterface.emitIncidentRecord(dataOutput, (IncidentRecord) object);
			break;
		case JMSMessageTypeRecord:
			clientServerEmitterInterface.emitJMSMessageTypeRecord(dataOutput, (JMSMessageTypeRecord) object);
			break;
		case JNDIRecord:
			clientServerEmitterInterface.emitJNDIRecord(dataOutput, (JNDIRecord) object);
			break;
		case LoggingRecord:
			clientServerEmitterInterface.emitLoggingRecord(dataOutput, (LoggingRecord) object);
			break;
		case SuspensionRecord:
			clientServerEmitterInterface.emitSuspensionRecord(dataOutput, (SuspensionRecord) object);
			break;
		case SynchronizationRecord:
			clientServerEmitterInterface.emitSynchronizationRecord(dataOutput, (SynchronizationRecord) object);
			break;
		case TransactionRecord:
			clientServerEmitterInterface.emitTransactionRecord(dataOutput, (TransactionRecord) object);
			break;
		case WebrequestRecord:
			clientServerEmitterInterface.emitWebrequestRecord(dataOutput, (WebrequestRecord) object);
			break;
		case BTConfigWebrequestRecord:
			clientServerEmitterInterface.emitBTConfigWebrequestRecord(dataOutput, (BTConfigWebrequestRecord) object);
			break;
		case WebServiceRecord:
			clientServerEmitterInterface.emitWebserviceRecord(dataOutput, (WebServiceRecord) object);
			break;
		case WebpageRecord:
			clientServerEmitterInterface.emitWebpageRecord(dataOutput, (WebpageRecord) object);
			break;
		case CallerCalleeRecord:
			clientServerEmitterInterface.emitCallerCalleeRecord(dataOutput, (CallerCalleeRecord) object);
			break;
		case MethodCallRecord:
			clientServerEmitterInterface.emitMethodCallRecordStatically(dataOutput, (MethodCallRecord) object);
			break;
		case HeapRecord:
			clientServerEmitterInterface.emitHeapRecord(dataOutput, (HeapRecord) object);
			break;
		case JMSRecord:
			clientServerEmitterInterface.emitJMSRecord(dataOutput, (JMSRecord) object);
			break;
		case RemotingRecord:
			clientServerEmitterInterface.emitRemotingRecord(dataOutput, (RemotingRecord) object);
			break;
		case IncidentRecordDescriptor:
			clientServerEmitterInterface.emitIncidentRecordDescriptorStatically(dataOutput,
					(IncidentRecordDescriptor) object);
			break;
		case AgentBreakdownRecord:
			clientServerEmitterInterface.emitAgentBreakdownRecord(dataOutput, (AgentBreakdownRecord) object);
			break;
		case ErrorDetectionRecord:
			clientServerEmitterInterface.emitErrorDetectionRecord(dataOutput, (ErrorDetectionRecord) object);
			break;
		case ErrorDetectionDetailsRecord:
			clientServerEmitterInterface.emitErrorDetectionDetailsRecord(dataOutput, (ErrorDetectionDetailsRecord) object);
			break;
		case HotspotRecord:
			clientServerEmitterInterface.emitHotspotRecord(dataOutput, (HotspotRecord) object);
			break;
		case MethodHotspotsRecord:
			clientServerEmitterInterface.emitMethodHotspotsRecord(dataOutput, (MethodHotspotsRecord) object);
			break;
		case MethodHotspotsDetailRecord:
			clientServerEmitterInterface.emitMethodHotspotsDetailsRecord(dataOutput, (MethodHotspotsDetailRecord) object);
			break;
		case DatabaseStatementsTreeRecord:
			clientServerEmitterInterface.emitDatabaseStatementsRecord(dataOutput, (DatabaseStatementsTreeRecord) object);
			break;
		case DatabaseStatementsTableRecord:
			clientServerEmitterInterface.emitDatabaseStatementsTableRecord(dataOutput, (DatabaseStatementsTableRecord) object);
			break;
		case VisitSummaryRecord:
			clientServerEmitterInterface.emitVisitSummaryRecord(dataOutput, (VisitSummaryRecord) object);
			break;
		case UserActionSummaryRecord:
			clientServerEmitterInterface.emitUserActionSummaryRecord(dataOutput, (UserActionSummaryRecord) object);
			break;
		case PageRecord:
			clientServerEmitterInterface.emitPageRecord(dataOutput, (PageRecord) object);
			break;
		case VisitSummaryLightRecord:
			clientServerEmitterInterface.emitVisitSummaryLightRecord(dataOutput, (VisitSummaryLightRecord) object);
			break;
		case MobileWorkloadRecord:
			clientServerEmitterInterface.emitMobileWorkloadRecord(dataOutput, (MobileWorkloadRecord)object);
			break;
		// The cast target is TopXRecord, while the enum constant is TopXResponseTimeRecord.
		case TopXResponseTimeRecord:
			clientServerEmitterInterface.emitTopXResponseTimeRecord(dataOutput, (TopXRecord)object);
			break;
		case PureModelAnalyzerRecord:
			clientServerEmitterInterface.emitPureModelRecord(dataOutput, (PureModelAnalyzerRecord)object);
            break;
		case CategorizationRecord:
			clientServerEmitterInterface.emitCategorizationRecord(dataOutput, (CategorizationRecord) object);
			break;
		// Types without a case fail after their tag byte has been written, so the output then
		// holds a tag with no body.
		default:
			throw new UnsupportedOperationException(
					"Unable to serialize record type "
							+ object.getRecordType());
		}
	}

	/**
	 * A single static instance is shared by every deserialize call in this class that gets no
	 * provider.
	 */
	private static final MemoryManagerInterface defaultMemoryManager = new NiceMemoryManager();

	/**
	 * Names the type of the third argument deserialize expects, AnalyzerResultRecordProvider,
	 * which supplies the memory manager.
	 */
	public Class<AnalyzerResultRecordProvider> getReadContext() {
		return AnalyzerResultRecordProvider.class;
	}

	/**
	 * The write side takes NoContext, matching the fourth parameter of serialize.
	 */
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

}
