/*
 * Converts node attachments to and from the records of the version-3 attachment pool file.
 * serialize writes one type byte (the attachment id, or 0 for none) and hands off to a per-type
 * writer that emits a fixed minor-version byte followed by that type's fields. deserialize reads
 * the type byte back, dispatches to the matching reader, and each reader switches on the leading
 * minor-version byte to pick one of the layouts it still understands. All bytes come from a buffer
 * dispenser strictly in sequence, so the order and size of the nextBuffer calls are the stored
 * layout, and a writer must match its reader case byte for byte. Strings, blobs and pool data are
 * stored elsewhere through the emitter and resolver, and only their 8-byte references or int
 * indexes appear in a record. A few legacy types are read only to move past their bytes and
 * produce null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.core.datacenter.shared.StackTraceInfoFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.GenericCounterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SerializerHelper;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceType;
import java.util.List;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;

/**
 * An attachment entry for storage version 3 (that is databases with major
 * version 3 and minor version 16 or greater)
 *
 * Reads and writes node attachments in the pool file. Every attachment starts with a one-byte
 * minor version. Writers always emit one fixed version (EJB 0, logging 2, remoting 2, servlet 3,
 * .NET ASP 5), and readers also accept the older versions listed in their switches. Any other
 * version byte throws UnsupportedVersionException.
 *
 * A pool file entry that writes and reads node attachments. Each attachment type begins with its
 * own minor version byte, which selects the field layout on read. Any version the switch does not
 * list raises UnsupportedVersionException.
 *
 * Pool file entry for action node attachments. Each stored record starts with a one-byte minor
 * version, and that byte selects a fixed read order. Versions 0 to 14 are decoded inline. Versions
 * 15 to 35 are passed to the readers named in the switch.
 *
 * Pool file entry for node attachments keyed by Long. Each reader pulls buffers from the dispenser
 * strictly in stored order, so the sequence of nextBuffer calls and the sizes they request are the
 * on-disk layout. Reordering or resizing any call shifts every field after it.
 *
 * Stores third-party resource attachments and their per-domain summaries in the attachment pool.
 * Every record starts with a one-byte minor version. The writers always emit version 5, and the
 * readers accept every version from 0 to 5.
 *
 * Pool file entry that stores node attachments of several types. Every record starts with a
 * minor-version byte. Writers always emit the newest layout for their type, while readers also
 * accept the older layouts listed in their switch. Any change to a layout needs a new minor
 * version and a new reader case.
 *
 * Reads and writes node attachments for this pool file. Each record starts with a minor version
 * byte. The readers accept every older minor version, while each writer emits only the newest one,
 * so a writer's field order must match exactly the reader case for the version it writes. Each
 * file reference takes 8 bytes, as the one- and two-reference buffers below show.
 *
 * Pool file entry that stores node attachments addressed by Long offsets. Each record starts with
 * a one-byte minor version that the matching reader switches on, and the buffer sizes assume
 * 8-byte file references. Writers and readers must put and get the same fields in the same order.
 */
// Reads and writes attachments of the pool file: constants, string helpers, and the
// read and write code for web, GUI, DOM, SQL and event attachments.
// It also reads and writes
// navigation timing, resource timing, info, value, string and streaming media attachments.
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	/**
	 * Lowest file minor version this entry accepts. The constructor passes the range 16 to 23 to
	 * the base class, and deserialize also checks the lower bound itself before reading anything.
	 */
	static final int MIN_MINOR_VERSION = 16;

	/**
	 * Highest supported file minor version. getMinorVersion reports this value instead of the
	 * version the entry was opened with, so anything written through this entry is labelled with
	 * the newest layout.
	 */
	static final int MAX_MINOR_VERSION = 23;

	static final Logger logger = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());

	private static final byte DEPRECATED_FLAG_D = 0;

	/**
	 * Written by writeExceptionNode as the record's leading minor-version byte.
	 * readExceptionAttachment reads version 2 as the layout whose class, message and frame strings
	 * are all resolved from the attachment string store.
	 */
	private static final byte EXCEPTION_NODE_TYPE = 2;

	private final byte CURRENT_VERSION = 3;

	// JDBCNodeAttachment
	@Deprecated
	private final byte jdbcVersion = 0;

	// CassandraNodeAttachment
	private static final byte CASSANDRA_VERSION = 3;

	// MongoDBNodeAttachment
	
	private static final byte DEFAULT_FLAGS = 0;
	private static final byte GENERIC_COUNTER_VERSION = 0; // GenericCounterNodeAttachment

	// MessagingNodeAttachment
	// 0 -> { strings as ids stored as longs & messageSize & messageType & transmissionType };
	// 1, 2 -> { strings as file references }
	// 3 -> { version 2 + communication side byte + inverted externalCommunicationRequest }
	// 4 -> { version 2 + inverted externalCommunicationRequest }
	// 5 -> { version 2 + externalCommunicationRequest }
	private final byte messagingVersion = 5; // Version of MessagingNodeAttachment

	// JNDINodeAttachment
	private final byte jndiVersion = 2;
	private static final byte JNDI_VERSION = 2;
    private final byte remotingMinorVersion=2;
    private final byte ejbTag=0;
    private final byte servletMinorVersion=3;
    private final byte dotNetAspTag=5;
	

	private final byte fieldL = 2;
	
	/**
	 * Minor-version byte that writeGuiControlNodeAttachment puts first.
	 * readGuiControlNodeAttachment reads value 2 as the layout whose label and class references
	 * both resolve from the attachment string store.
	 */
	private final byte fieldR = 2;
	
	/**
	 * Minor-version byte that writeDomNodeAttachment puts first; the DOM reader resolves the name
	 * from the attachment string store for version 2 and later.
	 */
	private static final byte FLAG_T = 2;
	
	/**
	 * Minor-version byte that writeEventNodeAttachment puts first; loadEventNodeAttachment
	 * resolves the event strings and attribute pairs from the attachment string store for version
	 * 2.
	 */
	private static final byte FLAG_U = 2;
	
	private static final byte codeV = 2;
	
	private static final byte codeW = 4;
	
	private static final byte codeX = 35;
	
	private static final byte codeY = 2;
	
	private static final byte codeZ = 0;
	
	private static final byte codeCapA = 5;
	
	private static final byte codeCapB = 2;
	
	private static final byte codeCapC = 1;
	
	private static final byte codeCapD = 3;
	
	private static final byte codeCapE = 0;
	
	private static final byte codeCapF = 0;
	
	private static final byte codeCapG = 0;
	
	private static final byte codeCapH = 2;
	
	private static final byte codeCapI = 2;
	
	private static final byte codeCapJ = 1;
	
	private static final byte codeCapK = 3;
	
	private static final byte codeCapL = 3;
	
	private static final byte codeCapM = 0;
	
	private static final byte codeCapN = 3;
	
	private static final byte codeCapO = 0;
	
	private static final byte codeCapP = 0;
	
	private static final byte codeCapQ = 1;
	
	private static final byte codeCapR = 1;
	
	private static final byte codeCapS = 0;
	
	private static final byte codeCapT = 1;
	
	private static final byte codeCapU = 0;
	
	private static final byte codeCapV = 0;
	
	private static final byte codeCapW = 5;
	
	private static final byte codeCapX = 2;
	
	private static final byte codeCapY = 0;
	
	private static final byte codeCapZ = 0;
	
	private static final byte codeAA = 1;
	
	private static final byte codeAB = 3;
	
	private static final byte codeAC = 0;
	
	private static final byte codeAD = 0;
	
	private static final byte codeAE = 0;
    static final int FLAG_MINOR_VERSION = 16;
    static final int APP_VERSION_MINOR_VERSION = 23;
    static final Logger LOGGER = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());
    private static final byte DURATIONS_VERSION = 0;
    private static final byte DEVICE_INFO_VERSION = 2;

    @Deprecated
    private final byte legacyVersion = 0;
    private static final byte CRASH_INFO_VERSION = 3;
    private static final byte TIMINGS_VERSION = 0;
    private static final byte GPS_VERSION = 0;

    private final byte renderTimeVersion = 5;

    private final byte mobileInfoVersion = 2;
    private static final byte REQUEST_INFO_VERSION = 2;

    private final byte errorCountVersion = 2;

    private final byte frameInfoVersion = 0;

    private final byte bandwidthVersion = 3;

    private final byte windowSizeVersion = 5;

    private final byte carrierVersion = 2;

    private final byte crashReportVersion = 3;
    private static final byte APPLICATION_INFO_VERSION = 2;
    private static final byte SESSION_INFO_VERSION = 2;
	@Deprecated
	private final byte deprecatedFlagG = DEPRECATED_FLAG_D;
	private static final byte FLAG_H = 3;
	private static final byte FLAG_J = 0;
	private final byte fieldK = 5;
	private static final byte FLAG_M = 2;
	private final byte fieldN = 2;
	private final byte fieldP = 3;

	static final int BLOCK_SIZE = 16;

	/**
	 * Hands the supported range 16 to 23 and the file's minor version to the base class. The
	 * constructor declares UnsupportedVersionException for a version that cannot be handled, and
	 * forMinorVersion relies on that to reject files it cannot open.
	 */
	public AttachmentPoolFileEntry3(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		// Major storage version served by this entry. Together with the minor range 16 to 23 it
		// identifies which pool files this entry can read.
		return 3;
	}

	@Override
	public int getMinorVersion() {
		// Reports the newest minor version, not the one given to the constructor; the write
		// methods in this entry emit only their current layouts, so new data always carries this
		// label.
		return MAX_MINOR_VERSION;
	}

	@Override
	public AbstractNodeAttachment deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver, DeserializationOptions deserializationOptions)
			throws IOException {

		// Minor version the file was opened with, as the base class reports it. The outer switch
		// has only a default branch, so every file minor version from 16 upward currently shares
		// one record layout.
		int minorVersion = getEffectiveMinorVersion();

		// Repeats the lower bound explicitly so a file below 16 fails here with a message that
		// names the version it found, before any byte is consumed.
		if (minorVersion < 16) {
			throw new UnsupportedVersionException(
					"AttachmentPoolFileEntry3 only supports minor versions > 15 (version was " + minorVersion + ")");
		}
		switch (minorVersion) {
		default:
			// The first byte of every record is the attachment type. It is the same id byte that
			// serialize writes, and it decides which reader consumes the rest of the record.
			ReadableBufferInterface reader = bufferDispenser.nextBuffer(1);
			byte attachmentType = reader.get();
			// Type 0 is what serialize writes for a null attachment, for id 0 and for the dropped
			// types, so no further bytes belong to this record and the caller gets null.
			if (attachmentType == 0) {
				return null;
			}
			// Each case creates an empty attachment of the class for that type and lets its reader
			// fill it. A reader must consume exactly the bytes the matching writer produced;
			// reading one byte too few or too many shifts every later record in the stream.
			switch (attachmentType) {
			case 40:
				return readBtValueAttachment(new BtValueNodeAttachment(), bufferDispenser, primitiveResolver);
			case 17:
				// Servlet and .NET ASP records are read into stored subclasses that are built with
				// the resolver. The cast requires the resolver to be a
				// FileSessionPrimitiveResolverInterface and fails with ClassCastException
				// otherwise.
				return readDotNetAspNodeAttachment(new StoredDotNetAspNodeAttachment(
						(FileSessionPrimitiveResolverInterface) primitiveResolver), bufferDispenser, primitiveResolver);
			case 16:
				return readServletAttachment(
						new StoredServletNodeAttachment((FileSessionPrimitiveResolverInterface) primitiveResolver),
						bufferDispenser, primitiveResolver);
			case 3:
				return readDomNodeAttachment(new DomNodeAttachment(), bufferDispenser, primitiveResolver);
			case 4:
				return readResourceNodeAttachment(new ResourceNodeAttachment(), bufferDispenser, primitiveResolver);
			case 5:
				return loadEventNodeAttachment(new EventNodeAttachment(), bufferDispenser, primitiveResolver);
			case 18:
				return readRemotingAttachment(new RemotingNodeAttachment(), bufferDispenser, primitiveResolver);
			case 20:
				// The EJB and JDBC records contain no string references, so their readers are
				// called without a resolver.
				return readEjbAttachment(new EJBNodeAttachment(), bufferDispenser);
			case 15:
				return readJDBCAttachment(new JDBCNodeAttachment(), bufferDispenser);
			case 22:
				// The SQL and exception readers also take the deserialization options; these
				// decide whether the text parts are resolved or only read past, while the byte
				// count consumed stays the same either way.
				return readSqlNodeAttachment(new SQLNodeAttachment(), bufferDispenser, primitiveResolver,
						deserializationOptions);
			case 7:
				return readAttachment(new EuActionNodeAttachment(), bufferDispenser, primitiveResolver);
			case 10:
				return readInfo(new EuInfoNodeAttachment(), bufferDispenser, primitiveResolver);
			case 63:
				return readCustomExternalCallNodeAttachment(new CustomExternalCallNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 9:
				return readLinkAttachment(new EuLinkNodeAttachment(), bufferDispenser);
			case 21:
				return readExceptionAttachment(new ExceptionNodeAttachment(), bufferDispenser, primitiveResolver,
						deserializationOptions);
			case 12:
				return readConnectionPoolAttachment(new ConnectionPoolNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 25:
				return readLoggingAttachment(new LoggingNodeAttachment(), bufferDispenser, primitiveResolver);
			case 23:
				return readMessagingAttachment(new MessagingNodeAttachment(), bufferDispenser, primitiveResolver);
			case 24:
				return readJndiAttachment(new JNDINodeAttachment(), bufferDispenser, primitiveResolver);
			case 19:
				return readWebserviceCallNodeAttachment(new WebserviceCallNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 11:
				return readLinkNodeAttachment(new LinkNodeAttachment(), bufferDispenser);
			case 8:
				return readEuWebRequestNodeAttachment(new EuWebRequestNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 36:
				return readNavigationTiming(new EuNavigationTimingNodeAttachment(), bufferDispenser);
			case 26:
				return readHeapNodeAttachment(new HeapNodeAttachment(), bufferDispenser, primitiveResolver);
			case 60:
				return readMemoryUsageAttachment(new MemoryUsageAttachment(), bufferDispenser, primitiveResolver);
			case 54:
				// The compilation-time and runtime-suspension readers construct their own
				// attachment from the values they read instead of filling one created here.
				return readCompilationTimeAttachment(bufferDispenser, primitiveResolver);
			case 29: {
				return readRuntimeSuspensionAttachment(bufferDispenser);
			}

			case 37:
				return readCicsTransactionAttachment(new CicsTransactionNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 48:
				return readCTGRequestNodeAttachment(new CTGRequestNodeAttachment(), bufferDispenser, primitiveResolver);
			case 49:
				return readCTGResponseNodeAttachment(new CTGResponseNodeAttachment(), bufferDispenser, primitiveResolver);
			case 59:
				return readDLINodeAttachment(new DLINodeAttachment(), bufferDispenser, primitiveResolver);
			case 6:
				// read and discard, no attachment is created for this type
				skipPageNodeAttachment(bufferDispenser, primitiveResolver);
				return null;
			case 44:
				return readStreamingMedia(new EuStreamingMediaNodeAttachment(), bufferDispenser, primitiveResolver);
			case 61:
				return readExceptionAggregate(new ExceptionAggregateNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 51:
				return readDBStatementAggregate(new DBStatementAggregateNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 55:
				return readDBConnectionAggregate(new DBConnectionAggregateNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 56:
				return readConnectionPoolStat(new ConnectionPoolStatNodeAttachment(), bufferDispenser,
						primitiveResolver);
			// Timer, generic counter and HBase records (types 32, 43 and 45) are read only to keep
			// the stream aligned; like type 6 above they produce no attachment and the call
			// returns null.
			case 32:
				skipTimerNodeAttachment(bufferDispenser, primitiveResolver);
				return null;
			case 43:
				readGenericCounterAttachment(bufferDispenser, primitiveResolver);
				return null;
			case 42:
				return readMongoDBAttachment(new MongoDBNodeAttachment(), bufferDispenser, primitiveResolver);
			case 38:
				return readClientSideWebrequestNodeAttachment(new ClientSideWebrequestNodeAttachment(),
						bufferDispenser, primitiveResolver);
			case 45:
				readHBaseAttachment(bufferDispenser, primitiveResolver);
				return null;
			case 30:
				return readGuiControlNodeAttachment(new GUIControlNodeAttachment(), bufferDispenser, primitiveResolver);
			case 31:
				return readTestNodeAttachment(new TestNodeAttachment(), bufferDispenser, primitiveResolver);
			case 34:
				return readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bufferDispenser, primitiveResolver);
			case 35:
				return readThirdPartySummaryAttachment(new EuThirdPartySummaryNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 39:
				return readCassandraAttachment(new CassandraNodeAttachment(), bufferDispenser, primitiveResolver);
			case 64:
				return readResourceTiming(new EuResourceTimingNodeAttachment(), bufferDispenser, primitiveResolver);
			case 50:
				return readString(new EuStringNodeAttachment(), bufferDispenser, primitiveResolver);
			case 47:
				return readValue(new EuValueNodeAttachment(), bufferDispenser, primitiveResolver);
			case 57:
				return readImsTransactionAttachment(new ImsTransactionNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 58:
				return readImsTransactionExecutionNodeAttachment(new ImsTransactionExecutionNodeAttachment(),
						bufferDispenser, primitiveResolver);
			case 53:
				return readEuWebSocketResponse(new EuWebSocketResponseNodeAttachment(), bufferDispenser,
						primitiveResolver);
			case 62:
				return readScriptInstrumentation(new ScriptInstrumentationNodeAttachment(), bufferDispenser,
						primitiveResolver);
			default:
				// An unknown type byte cannot be skipped, because nothing in the stream tells how
				// long its record is, so reading stops with a SerializationException.
				throw new SerializationException("AttachmentType " + attachmentType + " can not be handled");
			}
		}
	}

	/**
	 * Writes a 23-byte record: minor version 0, type byte, flags byte, a 4-byte count and two
	 * 8-byte references (1+1+1+4+8+8). The throwable class goes into the attachment string store
	 * and the message is emitted as a confidential ExceptionMessage string.
	 */
	private final void writeExceptionAggregate(ExceptionAggregateNodeAttachment nodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(23);
		buffer.put((byte) 0);
		buffer.put(nodeAttachment.getType());
		buffer.put(nodeAttachment.getFlags());
		buffer.putInt(nodeAttachment.getCount());
		buffer.putFileReference(primitiveEmitter.emitAttachmentString(nodeAttachment.getThrowableClass()));
		buffer.putFileReference(primitiveEmitter.emitConfidentialAttachmentString(nodeAttachment.getMessage(),
				ConfidentialStringType.ExceptionMessage));
	}

	/**
	 * Reads the version byte on its own and then, for version 0, the remaining 22 bytes. The
	 * message is resolved through the confidential attachment lookup, matching the confidential
	 * emit in writeExceptionAggregate.
	 */
	private AbstractNodeAttachment readExceptionAggregate(ExceptionAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver)
			throws IOException {
		final byte version = bufferDispenser.nextBuffer(1).get();
		switch (version) {
		case 0: {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(22);
			attachment.setType(buffer.get());
			attachment.setFlags(buffer.get());
			attachment.setCount(buffer.getInt());
			attachment.setThrowableClass(primitiveResolver.resolveAttachmentString(buffer.getFileReference()));
			attachment.setMessage(primitiveResolver.resolveConfidentialAttachmentString(buffer.getFileReference()));
			return attachment;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}
	}

	/**
	 * Writes exactly one type byte before anything else. A null attachment is written as 0, which
	 * deserialize reads back as null; no body follows it.
	 */
	@Override
	public final void serialize(ApplicableNodeAttachment nodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		if (nodeAttachment == null) {
			buffer.put((byte) 0);
		} else {
			// The id byte doubles as the type byte stored in the file. Ids 1, 2 and 14 are written
			// as 0, so these attachments are dropped on write and come back as null when read.
			byte id = nodeAttachment.getId();
			if (id == 1129208147) {
				buffer.put((byte) 0);
			} else if (id == 1 || id == 2 || id == 14) {
				// drop attachment
				buffer.put((byte) 0);
			} else {
				// Any other id is stored as the type byte and selects the writer below. The set of
				// ids handled here must stay in step with the cases in deserialize, or records
				// written here cannot be read back.
				buffer.put(id);

				// An id of 0 has just been written, and that is the null marker for the reader, so
				// no body may follow it.
				if (id == 0) {
					return;
				}

				// Each writer casts to the class its id stands for, so an attachment whose id and
				// class disagree fails with ClassCastException after the type byte has been
				// written.
				switch (id) {
				case 3:
					writeDomNodeAttachment((DomNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 4:
					writeResourceNodeAttachment((ResourceNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 5:
					writeEventNodeAttachment((EventNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 16:
					writeServletAttachment((ServletNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 15:
					writeJDBCAttachment((JDBCNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 22:
					writeSqlNodeAttachment((SQLNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 23:
					writeMessagingAttachment((MessagingNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 63:
					writeCustomExternalCallNodeAttachment((CustomExternalCallNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 24:
					writeJNDIAttachment((JNDINodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 19:
					writeWebserviceCallNodeAttachment((WebserviceCallNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 10:
					writeInfo((EuInfoNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 7:
					writeEuActionNodeAttachment((EuActionNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 8:
					writeEuWebRequestAttachment((EuWebRequestNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 9:
					writeLinkAttachment((EuLinkNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 53: {
					writeEuWebSocketResponse((EuWebSocketResponseNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				}
				case 21:
					writeExceptionNode((ExceptionNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 12:
					writeConnectionPoolAttachment((ConnectionPoolNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 25:
					writeLoggingAttachment((LoggingNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 17:
					writeDotNetAspAttachment((DotNetAspNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 18:
					writeRemotingAttachment((RemotingNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 20:
					writeEjbAttachment((EJBNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 11:
					writeLinkNodeAttachment((LinkNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 26:
					writeHeapNodeAttachment((HeapNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 60:
					writeMemoryUsageAttachment((MemoryUsageAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 54:
					writeCompilationTimeAttachment((CompilationTimeNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 29:
					writeRuntimeSuspensionAttachment((RuntimeSuspensionNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 36:
					writeNavigationTiming((EuNavigationTimingNodeAttachment) nodeAttachment, bufferDispenser);
					break;
				case 37:
					writeCicsTransactionAttachment((CicsTransactionNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 48:
					writeCTGRequestNodeAttachment((CTGRequestNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 49:
					writeCTGResponseNodeAttachment((CTGResponseNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 59:
					writeDLINodeAttachment((DLINodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 44:
					writeStreamingMedia((EuStreamingMediaNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 61:
					writeExceptionAggregate((ExceptionAggregateNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 51:
					writeDBStatementAggregate((DBStatementAggregateNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 55:
					writeDBConnectionAggregate((DBConnectionAggregateNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 56:
					writeConnectionPoolStat((ConnectionPoolStatNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 31:
					writeTestNodeAttachment((TestNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 40:
					writeBtValueAttachment((BtValueNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 42:
					writeMongoDBAttachment((MongoDBNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 38:
					writeClientSideWebrequestNodeAttachment((ClientSideWebrequestNodeAttachment) nodeAttachment,
							bufferDispenser, primitiveEmitter);
					break;
				case 30:
					writeGuiControlNodeAttachment((GUIControlNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 34:
					writeThirdPartyAttachment((EuThirdPartyNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 35:
					writeThirdPartySummaryAttachment((EuThirdPartySummaryNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 39:
					writeCassandraAttachment((CassandraNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 64:
					writeResourceTiming((EuResourceTimingNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 50:
					writeString((EuStringNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 47:
					writeValue((EuValueNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 57:
					writeImsTransactionAttachment((ImsTransactionNodeAttachment) nodeAttachment, bufferDispenser,
					primitiveEmitter);
					break;
				case 58:
					writeImsTransactionExecutionNodeAttachment((ImsTransactionExecutionNodeAttachment) nodeAttachment, bufferDispenser, primitiveEmitter);
					break;
				case 62:
					writeScriptInstrumentation((ScriptInstrumentationNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				default:
					// An unknown type here throws IllegalArgumentException, whereas deserialize
					// throws SerializationException; in both cases the type byte has already been
					// consumed or written.
					throw new IllegalArgumentException(
							"AttachmentType " + nodeAttachment.getClass().getName() + " can not be handled");
				}
			}
		}
	}

	/**
	 * Writes version 2: a 21-byte head of throwable class and message references and a frame
	 * count, then, in a second buffer, 28 bytes per frame (three references and a line number).
	 * Example: 5 frames take 21 + 5 * 28 = 161 bytes. The message goes out as a confidential
	 * ExceptionMessage string.
	 */
	private final static void writeExceptionNode(ExceptionNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(21);
		buffer.put(EXCEPTION_NODE_TYPE);
		buffer.putFileReference(primitiveEmitter.emitAttachmentString(attachment.getThrowableClass()));
		buffer.putFileReference(primitiveEmitter.emitConfidentialAttachmentString(attachment.getMessage(),
				ConfidentialStringType.ExceptionMessage));
		StackTraceInfo[] stackTrace = attachment.getStackTrace();
		// A null or empty stack trace is stored as count 0, and the reader then requests no frame
		// buffer at all.
		if (stackTrace != null && stackTrace.length != 0) {
			buffer.putInt(stackTrace.length);
			// Frames are stored as class, method, file, line, the order readExceptionAttachment's
			// cases 1 and 2 read them in.
			buffer = bufferDispenser.nextBuffer(stackTrace.length * 28);
			for (StackTraceInfo entry : stackTrace) {
				buffer.putFileReference(primitiveEmitter.emitAttachmentString(entry.getClassName()));
				buffer.putFileReference(primitiveEmitter.emitAttachmentString(entry.getMethodName()));
				buffer.putFileReference(primitiveEmitter.emitAttachmentString(entry.getFileName()));
				buffer.putInt(entry.getLineNumber());
			}
		} else {
			buffer.putInt(0);
		}
	}

	// ExceptionNodeAttachment
	// 0 -> { throwable & stack trace as string ids stored as longs }
	// 1, 2 -> { throwable & stack trace as file references }
	private ExceptionNodeAttachment readExceptionAttachment(ExceptionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri,
			DeserializationOptions options) throws IOException {
		// Every version shares the same 21-byte head: version byte, two 8-byte string slots and
		// the frame count. One buffer covers it before the switch, and the frames follow in a
		// separate buffer.
		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 8 + 8 + 4);
		byte minorVersion = buffer.get();
		switch (minorVersion) {
		case 0: {
			// When exceptions are not wanted, the strings are never resolved, but every byte of
			// the record is still consumed so the next record starts at the right position.
			boolean withExceptions = SessionReadingOptions.isReadingExceptions(options);

			if (withExceptions) {
				// Version 0 holds raw long ids in the general string pool rather than file
				// references.
				attachment.setThrowableClass(pri.resolveString(buffer.getLong()));
				attachment.setMessage(pri.resolveConfidentialString(buffer.getLong()));
			} else {
				// skip the two string ids
				buffer.skip(16);
			}

			// stacktrace info
			int stackTraceSize = buffer.getInt();
			if (stackTraceSize > 0) {
				// Frames take 28 bytes each; a count of 0 or below requests no frame buffer, and
				// the attachment keeps no stack trace.
				ReadableBufferInterface stackTraceBuffer = bdi.nextBuffer(stackTraceSize * 28);
				if (withExceptions) {
					StackTraceInfo[] stackTraceElements = new StackTraceInfo[stackTraceSize];
					for (int i = 0; i < stackTraceSize; i++) {
						// Version 0 stores each frame as class, file, method, line; the file name
						// is therefore read before the method name and the two are reordered when
						// passed to the factory.
						String className = pri.resolveString(stackTraceBuffer.getLong());
						String fileName = pri.resolveString(stackTraceBuffer.getLong());
						String methodName = pri.resolveString(stackTraceBuffer.getLong());
						int lineNumber = stackTraceBuffer.getInt();

						stackTraceElements[i] = StackTraceInfoFactory.newStackTraceInfo(className, methodName, fileName,
								lineNumber);
					}
					attachment.setStackTraceInfo(stackTraceElements);
				} else {
					stackTraceBuffer.skip(stackTraceSize * 28);
				}
			}
			break;
		}

		case 1:
		case 2: {
			boolean withExceptions = SessionReadingOptions.isReadingExceptions(options);
			if (withExceptions) {
				// Version 1 resolves its references from the general string pool and version 2
				// from the attachment string store; the minorVersion >= 2 test passed to
				// resolveString picks the pool.
				String throwableClass = resolveString(minorVersion >= 2, pri, buffer.getFileReference());
				String throwableMessage = resolveConfidentialString(minorVersion >= 2, pri, buffer.getFileReference());
				attachment.setThrowableClass(throwableClass);
				attachment.setMessage(throwableMessage);
			} else {
				// skip the two file references
				buffer.getFileReference();
				buffer.getFileReference();
			}

			// stacktrace info
			int stackTraceSize = buffer.getInt();
			if (stackTraceSize > 0) {
				// Without exceptions, the loop below still reads three references and skips the
				// 4-byte line for each frame, consuming exactly the 28 bytes per frame that the
				// buffer holds.
				ReadableBufferInterface stackTraceBuffer = bdi.nextBuffer(stackTraceSize * 28);
				if (withExceptions) {
					StackTraceInfo[] stackTraceElements = new StackTraceInfo[stackTraceSize];
					for (int i = 0; i < stackTraceSize; i++) {
						String className = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						String methodName = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						String fileName = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						int lineNumber = stackTraceBuffer.getInt();

						stackTraceElements[i] = StackTraceInfoFactory.newStackTraceInfo(className, methodName, fileName,
								lineNumber);
					}
					attachment.setStackTraceInfo(stackTraceElements);
				} else {
					// skip over this
					for (int i = 0; i < stackTraceSize; i++) {
						stackTraceBuffer.getFileReference();
						stackTraceBuffer.getFileReference();
						stackTraceBuffer.getFileReference();
						stackTraceBuffer.skip(4);
					}
				}
			}
			break;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());

		}
		return attachment;
	}

	@Deprecated
	private final void writeJDBCAttachment(JDBCNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// Five bytes: the version 0 held in jdbcVersion and the number of returned rows.
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		buffer.put(jdbcVersion);
		buffer.putInt(attachment.getRowsReturned());
	}

	private JDBCNodeAttachment readJDBCAttachment(JDBCNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		// jdbcVersion is a final field with a constant initializer, which is why Java accepts it
		// as a case label; version 0 is the only layout, and any other byte throws.
		case jdbcVersion:
			attachment.setRowsReturned(buffer.getInt());
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + readMinorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());
		}

		return attachment;
	}

	private final void writeCassandraAttachment(CassandraNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// Writes version 3: consistency, row count, column family and query references,
		// communication side, external flag and bind count, 31 bytes in all, then 16 bytes per
		// bind pair in the same buffer. Example: 2 binds reserve 31 + 32 = 63 bytes. The loop
		// indexes bindKeys with bindValues' length, so keys must be present and at least as long
		// whenever values are.
		String[] bindKeys = attachment.getBindKeys();
		String[] bindValues = attachment.getBindValues();
		WriteableBufferInterface buffer = bdi
				.nextBuffer(31 + ((bindValues != null) ? (bindValues.length * (1 * 8 + 8)) : 0));

		buffer.put(CASSANDRA_VERSION);
		buffer.putInt(attachment.getConsistency());
		buffer.putInt(attachment.getRowCount());
		buffer.putFileReference(pei.emitAttachmentString(attachment.getColumnFamily()));
		buffer.putFileReference(pei.emitAttachmentString(attachment.getQuery()));
		buffer.put(attachment.getCommunicationSide());
		buffer.putBoolean(attachment.isExternalCommunicationRequest());

		// Null values are stored as count 0, which the version-3 reader takes as no binds and
		// requests no pair buffer.
		if (bindValues == null) {
			buffer.putInt(0);
		} else {
			buffer.putInt(bindValues.length);

			for (int i = 0; i < bindValues.length; i++) {
				// Each pair is written key first, then value, both as confidential SQL bind
				// strings.
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindKeys[i], ConfidentialStringType.SQLBindKeys));
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindValues[i], ConfidentialStringType.SQLBindValues));
			}
		}
	}

	/**
	 * Writes a 4-byte count, then 18 bytes per value (short type id, int id, int count, long sum).
	 * Null is written as count 0 with no second buffer; 3 values take 4 + 54 bytes.
	 */
	private static void writeCounterValues(CounterValue[] values,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		if (values == null) {
			WriteableBufferInterface buffer = bdi.nextBuffer(4);
			buffer.putInt(0);
			return;
		} else {
			int length = values.length;
			WriteableBufferInterface buffer = bdi.nextBuffer(4);
			buffer.putInt(length);
			// The second buffer holds all values back to back, 2 + 4 + 4 + 8 bytes each; an empty
			// array still requests a buffer of 0 bytes.
			buffer = bdi.nextBuffer(length * (2 + 4 + 4 + 8));

			for (int i = 0; i < length; i++) {
				CounterValue cv = values[i];
				buffer.putShort(cv.typeId);
				buffer.putInt(cv.id);
				buffer.putInt(cv.count);
				buffer.putLong(cv.sum);
			}
		}
	}

	/**
	 * Writes minor version 0 in its own one-byte buffer, then a 24-byte head of node type,
	 * read/write and operation flag bytes, cursor count, operation and collection references and
	 * the bind count, then the bind pairs, and for counter attachments the counter values.
	 */
	private final void writeMongoDBAttachment(MongoDBNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		bdi.nextBuffer(1).put((byte) 0);
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 1 + 1 + 4 + 8 + 8 + 1);

		buffer.put(attachment.getNodeTypeOrdinal());
		buffer.put(attachment.getReadWriteOrdinal());
		buffer.put(attachment.getOpTypeFlags());
		buffer.putInt(attachment.getCountCursorId());
		buffer.putFileReference(pei.emitAttachmentString(attachment.getOperationName()));
		buffer.putFileReference(pei.emitAttachmentString(attachment.getCollectionName()));

		String[] bindKeys = attachment.getBindKeys();
		String[] bindValues = attachment.getBindValues();
		// Binds are written only when keys and values are both present and equally long; otherwise
		// a count of 0 is written and no pair buffer follows.
		if ((bindKeys != null) && (bindValues != null) && (bindKeys.length == bindValues.length)) {
			// The count has to fit in a signed byte, so at most 127 pairs are kept: with 200 pairs
			// only the first 127 are written and the rest are not stored.
			byte l = (bindKeys.length <= Byte.MAX_VALUE) ? (byte) bindKeys.length : Byte.MAX_VALUE;
			buffer.put(l);
			buffer = bdi.nextBuffer((8 + 8) * l);
			for (int i = 0; i < l; i++) {
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindKeys[i], ConfidentialStringType.SQLBindKeys));
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindValues[i], ConfidentialStringType.SQLBindValues));
			}
		} else {
			// the bindings are not valid => write bindings count = 0
			buffer.put((byte) 0);
		}

		// Counter values trail the record only for attachments that implement
		// GenericCounterInterface. The reader makes the same test on the object it rebuilds, so
		// both sides must see the same type for the stream to stay aligned.
		if (attachment instanceof GenericCounterInterface) {
			GenericCounterInterface counter = (GenericCounterInterface) attachment;
			writeCounterValues(counter.getValues(), bdi);
		}
	}

	/**
	 * Reads the version byte on its own, then a block whose size depends on the version; each
	 * later version appends fields to the previous one, and version 3 is the one the writer emits.
	 */
	private CassandraNodeAttachment readCassandraAttachment(CassandraNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(1);
		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		case 0: {
			// consistency,rowCount,columnFamily
			buffer = bdi.nextBuffer(4 + 4 + 8);

			attachment.setConsistency(buffer.getInt());
			attachment.setCount(buffer.getInt());
			attachment.setColumnFamily(resolveString(true, pri, buffer.getFileReference()));
			// Version 0 stored no external-communication flag, so records of that version are
			// always taken as external requests.
			attachment.setIsExternalCommunicationRequest(true);
			break;
		}
		case 1: {
			// consistency,count,columnFamily,boolean
			buffer = bdi.nextBuffer(4 + 4 + 8 + 1);

			attachment.setConsistency(buffer.getInt());
			attachment.setCount(buffer.getInt());
			attachment.setColumnFamily(resolveString(true, pri, buffer.getFileReference()));
			attachment.setIsExternalCommunicationRequest(buffer.getBoolean());
			break;
		}
		case 2: {
			// consistency,count,columnFamily,query,querySide,boolean
			buffer = bdi.nextBuffer(4 + 4 + 8 + 8 + 1 + 1);

			attachment.setConsistency(buffer.getInt());
			attachment.setCount(buffer.getInt());
			attachment.setColumnFamily(resolveString(true, pri, buffer.getFileReference()));
			attachment.setQuery(resolveString(true, pri, buffer.getFileReference()));
			// The byte that writeCassandraAttachment writes as the communication side is restored
			// here through setQuerySide.
			attachment.setQuerySide(buffer.get());
			attachment.setIsExternalCommunicationRequest(buffer.getBoolean());
			break;
		}
		case 3: {
			// consistency,count,columnFamily,query,querySide,boolean,bind count
			buffer = bdi.nextBuffer(4 + 4 + 8 + 8 + 1 + 1 + 4);

			attachment.setConsistency(buffer.getInt());
			attachment.setCount(buffer.getInt());
			attachment.setColumnFamily(resolveString(true, pri, buffer.getFileReference()));
			attachment.setQuery(resolveString(true, pri, buffer.getFileReference()));
			attachment.setQuerySide(buffer.get());
			attachment.setIsExternalCommunicationRequest(buffer.getBoolean());

			// A positive bind count is followed by 16 bytes per pair, key then value, both
			// resolved from the attachment string store; a count of 0 leaves the binds unset.
			int bindValuesLen = buffer.getInt();
			if (bindValuesLen > 0) {
				buffer = bdi.nextBuffer(bindValuesLen * (8 + 8));

				final String[] bindKeys = new String[bindValuesLen];
				final String[] bindValues = new String[bindValuesLen];

				for (int i = 0; i < bindValuesLen; i++) {
					bindKeys[i] = resolveString(true, pri, buffer.getFileReference());
					bindValues[i] = resolveString(true, pri, buffer.getFileReference());
				}

				attachment.setBindValues(bindKeys, bindValues);
			}
			break;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + readMinorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());
		}

		return attachment;
	}

	/**
	 * Mirrors writeCounterValues: reads the count, then one buffer of 18 bytes per value. A count
	 * of 0 returns an empty array, not null.
	 */
	private static CounterValue[] readCounterValues(BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(4);
		int len = buffer.getInt();
		buffer = bdi.nextBuffer(len * (2 + 4 + 4 + 8));

		CounterValue[] values = new CounterValue[len];
		for (int i = 0; i < len; i++) {
			// Java evaluates constructor arguments left to right, so the reads happen in the
			// stored order short, int, int, long.
			values[i] = new CounterValue(buffer.getShort(), buffer.getInt(), buffer.getInt(), buffer.getLong());
		}
		return values;
	}

	/**
	 * Only version 0 is known. It holds a 24-byte head, the bind pairs and, for counter
	 * attachments, the counter values, in the order writeMongoDBAttachment emits them.
	 */
	private MongoDBNodeAttachment readMongoDBAttachment(MongoDBNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(1);
		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		case 0: {
			// nodeType,readWrite,opTypeFlags,countCursorId,operationName,collectionName,bind count
			buffer = bdi.nextBuffer(1 + 1 + 1 + 4 + 8 + 8 + 1);

			attachment.setNodeTypeOrdinal(buffer.get());
			attachment.setReadWriteOrdinal(buffer.get());
			attachment.setOpTypeFlags(buffer.get());
			attachment.setCountCursorId(buffer.getInt());
			attachment.setOperationName(resolveString(true, pri, buffer.getFileReference()));
			attachment.setCollectionName(resolveString(true, pri, buffer.getFileReference()));

			// bindValues
			String[] bindKeys = null;
			String[] bindValues = null;
			// The bind count is a signed byte; 0 or a negative value leaves keys and values null
			// and requests no pair buffer.
			byte l = buffer.get();
			if (l > 0) {
				bindKeys = new String[l];
				bindValues = new String[l];
				buffer = bdi.nextBuffer((8 + 8) * l);
				for (int i = 0; i < l; i++) {
					bindKeys[i] = resolveString(true, pri, buffer.getFileReference());
					bindValues[i] = resolveString(true, pri, buffer.getFileReference());
				}
			}
			attachment.setBindValues(bindKeys, bindValues);
			// The object returned by replaceResolve().fillInQuery() receives the counter values
			// and is what the caller gets, so everything to be kept on the attachment has to be
			// set before this call.
			MongoDBNodeAttachment mdba = attachment.replaceResolve().fillInQuery();
			if (mdba instanceof GenericCounterInterface) {
				GenericCounterInterface counter = (GenericCounterInterface) mdba;
				counter.setValues(readCounterValues(bdi));
			}
			return mdba;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + readMinorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());
		}
	}

	/**
	 * Consumes a generic counter record (version byte plus counter values) and discards it;
	 * deserialize returns null for this type.
	 */
	private void readGenericCounterAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(1);
		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		case 0: {
			readCounterValues(bdi);
			break;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + readMinorVersion
					+ " can not be handled for Attachment GenericCounterNodeAttachment");
		}
	}

	/**
	 * Writes version 5 in one 36-byte buffer: destination reference, 8-byte message size, message
	 * type and transmission type bytes, confidential content reference, queue manager reference
	 * and the external-request flag.
	 */
	private final void writeMessagingAttachment(MessagingNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8 + 8 + 1 + 1 + 8 + 8 + 1);
		buffer.put(messagingVersion);
		buffer.putFileReference(pei.emitAttachmentString(attachment.getDestinationName()));
		buffer.putLong(attachment.getMessageSize());
		buffer.put(attachment.getMessageType());
		buffer.put(attachment.getTransmissionType());
		buffer.putFileReference(
				pei.emitConfidentialAttachmentString(attachment.getMessageContents(), ConfidentialStringType.MessagingContent));
		buffer.putFileReference(pei.emitAttachmentString(attachment.getQueueManagerName()));
		buffer.putBoolean(attachment.isExternalCommunicationRequest());
	}

	private MessagingNodeAttachment readMessagingAttachment(MessagingNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// The version byte is read on its own; each case then requests exactly the bytes its
		// layout holds.
		ReadableBufferInterface bb = bdi.nextBuffer(1);
		byte readMinorVersion = bb.get();

		switch (readMinorVersion) {
		case 0: {
			// destination, content & queue manager as ids + messageSize & messageType & transmissionType
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8);

			attachment.setDestinationName(pri.resolveString(bb.getLong()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(pri.resolveConfidentialString(bb.getLong()));
			attachment.setQueueManagerName(pri.resolveString(bb.getLong()));
			break;
		}

		// Versions 1 and 2 share one layout and differ only in which pool the references point
		// into; the readMinorVersion >= 2 test sends version 1 to the general pool and version 2
		// to the attachment string store.
		case 1:
		case 2: {
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8);
			attachment.setDestinationName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(resolveConfidentialString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setQueueManagerName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			break;
		}

		// Version 3 adds a direction byte that is read and dropped, and stores the external flag
		// inverted, 36 bytes after the version.
		case 3: {
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8 + 1 + 1);
			attachment.setDestinationName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(resolveConfidentialString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setQueueManagerName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			bb.get(); // communication ordinal direction
			attachment.setIsExternalCommunicationRequest(!bb.getBoolean());

			if (attachment.getCommunicationSide() == 1)// can't be external
				attachment.setIsExternalCommunicationRequest(false);

			break;
		}

		// Version 4 keeps the inverted flag but has no direction byte, 35 bytes after the version,
		// and applies the same side-1 rule as version 3.
		case 4: {
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8 + 1);
			attachment.setDestinationName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(resolveConfidentialString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setQueueManagerName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			boolean isReceive = bb.getBoolean();
			attachment.setIsExternalCommunicationRequest(!isReceive);

			if (attachment.getCommunicationSide() == 1)// can't be external
				attachment.setIsExternalCommunicationRequest(false);

			break;
		}

		// Version 5, the one writeMessagingAttachment emits, stores the external flag as is.
		case 5: {
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8 + 1);
			attachment.setDestinationName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(resolveConfidentialString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setQueueManagerName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setIsExternalCommunicationRequest(bb.getBoolean());
			break;
		}

		default:
			throw new UnsupportedVersionException("Minor Version " + readMinorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());
		}

		return attachment;
	}

	/**
	 * Nine bytes: version 2 and the lookup-name reference in the attachment string store.
	 */
	private final void writeJNDIAttachment(JNDINodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8);

		buffer.put(jndiVersion);
		buffer.putFileReference(pei.emitAttachmentString(attachment.getLookupName()));
	}

    /**
     * Reads version and reference in one 9-byte buffer. Version 0 holds a raw long id, 1 a file
     * reference into the general pool, 2 a file reference into the attachment string store.
     */
    private JNDINodeAttachment readJndiAttachment(JNDINodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException {
    	ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8);
    	final byte protocolMinorVersion = buffer.get();
		switch (protocolMinorVersion) {
    		case 0: { 
    			ret.setLookupName(resolver.resolveString(buffer.getLong()));
    			break;
    		}
    		case 1:	
	    	case 2: {
	    		ret.setLookupName(resolveString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
	    		break;
	    	}
    		default:
    			throw new UnsupportedVersionException("Minor Version "+protocolMinorVersion+" can not be handled for Attachment "+ret.getClass().getName());
    	}
		return ret;
	} 
	/**
	 * Writes version 2; emitAttachmentString stores the logger name in the attachment string
	 * store, which the reader's version-2 lookup expects.
	 */
	private static final void writeLoggingAttachment(LoggingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 4); // protocolMinorVersion+loggerName(file ref)+severity(int)
		buffer.put((byte) 2);
		buffer.putFileReference(resolver.emitAttachmentString(attachment.getLoggerName()));
		buffer.putInt(attachment.getSeverity());
	}
	/**
	 * Versions 0 to 2 share the 13-byte layout of name slot and severity; they differ only in how
	 * the 8-byte name slot is resolved.
	 */
	private LoggingNodeAttachment readLoggingAttachment(LoggingNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException {
    	ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 4); // protocolMinorVersion+loggerName(file ref)+severity(int)
    	final byte protocolMinorVersion = buffer.get();
		switch (protocolMinorVersion) {
    		case 0: { 
	    		ret.setLoggerName(resolver.resolveString(buffer.getLong()));
	    		ret.setSeverity(buffer.getInt());
	    		break;
	    	}
    		case 1:
	    	case 2: { 
	    		ret.setLoggerName(resolveString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
	    		ret.setSeverity(buffer.getInt());
	    		break;
	    	}
    		default:
    			throw new UnsupportedVersionException("Minor Version "+protocolMinorVersion+" can not be handled for Attachment "+ret.getClass().getName());
    	}
		return ret;
	} 
	/**
	 * Writes version 2 in 21 bytes: side, RMI flag, wire protocol type and class and method
	 * references.
	 */
	private final void writeRemotingAttachment(RemotingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException { 
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 1 + 8 + 8); // MinorVersion + side + hasRmiNodeData + wireProtocolType + classRef + methodRef
		buffer.put((byte) 2);
        buffer.put(attachment.getSide());
        
        // The RMI flag is stored as 0x01 or 0x00, and the reader treats only 0x01 as true.
        buffer.put( attachment.hasRmiNodeData() ? (byte) 0x01 : 0x00);
        buffer.put( attachment.getWireProtocolType() );
        buffer.putFileReference(resolver.emitAttachmentString(attachment.getRemoteClassName()));
        buffer.putFileReference(resolver.emitAttachmentString(attachment.getRemoteMethodName()));
	}
	/**
	 * The version byte is read on its own and the remaining 19 bytes fetched in each case; version
	 * 0 resolves raw long ids, versions 1 and 2 file references.
	 */
	private RemotingNodeAttachment readRemotingAttachment(RemotingNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException { 
        ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
    	final byte protocolMinorVersion = buffer.get();
		switch (protocolMinorVersion) {
			case 0: {
				buffer = bufferDispenser.nextBuffer(1+1+1+8+8);
		        ret.setSide (buffer.get());
                ret.setHasRmiNodeData ( buffer.get() == 0x01 );
                ret.setWireProtocolType( buffer.get() );
		        ret.setRemoteClassName(resolver.resolveString(buffer.getLong()));
		        ret.setRemoteMethodName(resolver.resolveString(buffer.getLong()));
				break;
			}
			case 1:	
			case 2: {
				buffer = bufferDispenser.nextBuffer(1+1+1+8+8);
		        ret.setSide (buffer.get());
                ret.setHasRmiNodeData ( buffer.get() == 0x01 );
                ret.setWireProtocolType( buffer.get() );
		        ret.setRemoteClassName(resolveString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
		        ret.setRemoteMethodName(resolveString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
				break;
			}
    		default:
    			throw new UnsupportedVersionException("Minor Version "+protocolMinorVersion+" can not be handled for Attachment "+ret.getClass().getName());
    	}
		return ret;
	} 
	/**
	 * Two bytes: minor version 0 and the EJB type.
	 */
	private final void writeEjbAttachment(EJBNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser) throws IOException { 
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1); // MinorVersion + ejbType
		buffer.put((byte) 0);
        buffer.put(attachment.getEJBType());
	}
	/**
	 * Version 0 is the only layout; any other byte throws after both bytes were consumed.
	 */
	private EJBNodeAttachment readEjbAttachment(EJBNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException { 
        ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1);
    	final byte protocolMinorVersion = buffer.get();
		switch (protocolMinorVersion) {
			case 0: {
		        ret.setEJBType(buffer.get());
				break;
			}
    		default:
    			throw new UnsupportedVersionException("Minor Version "+protocolMinorVersion+" can not be handled for Attachment "+ret.getClass().getName());
    	}
		return ret;
	} 
	/**
	 * Writes version 3: a 36-byte block of request method and URI references and five int sizes,
	 * then a helper-managed block with the entry-point flag, six string references and a details
	 * reference.
	 */
	private final void writeServletAttachment(ServletNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException { 		
		// The helper handles the flag and the string and details references;
		// createSerializerHelper in this class defines a helper whose strings go to the attachment
		// string store.
		SerializerHelper helper = getSerializerHelper(resolver);
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put((byte) 3); // servlet minor version
		// requestMethodRef+uriRef+requestHeaderSize+requestBodySize+responseStatus+responseHeaderSize+responseBodySize
		buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
		buffer.putFileReference(resolver.emitAttachmentString(attachment.getRequestMethod()));
		buffer.putFileReference(resolver.emitConfidentialAttachmentString(attachment.getUri(), ConfidentialStringType.ServletURI));
		buffer.putInt(attachment.getRequestHeaderSize());
		buffer.putInt(attachment.getRequestBodySize());
		buffer.putInt(attachment.getResponseStatus());
		buffer.putInt(attachment.getResponseHeaderSize());
		buffer.putInt(attachment.getResponseBodySize());		
		// write next flags + string references + details reference
		helper.reset(bufferDispenser, 8 + 8 * 6);
		helper.setNextFlag(attachment.isEntryPoint());
		helper.putConfidentialString(attachment.getQueryString(), resolver, ConfidentialStringType.ServletQueryString);
		helper.putString(attachment.getServletName(), resolver);
		helper.putString(attachment.getApplicationId(), resolver);
		helper.putString(attachment.getHostname(), resolver);
		helper.putConfidentialString(attachment.getClientIP(), resolver, ConfidentialStringType.ClientIPAdress);
		helper.putString(attachment.getHttpTag(), resolver);
		
		// Headers, parameters and attributes go into a separate details record only when at least
		// one is non-empty; otherwise reference 0 stands for no details.
		if (hasServletDetails(attachment)) {
			helper.putFileReference(((FileSessionPrimitiveEmitterInterface)resolver).emitNodeAttachmentDetails(attachment));
		} else {
			helper.putFileReference(0L);
		}
		helper.emitToBuffer();
	}
	
	/**
	 * True when any of request headers, response headers, parameters, request attributes or
	 * session attributes is non-null and non-empty; null and empty count the same.
	 */
	private boolean hasServletDetails(ServletNodeAttachment attachment) {
		boolean hasHeaders = (attachment.getRequestHeadersArray() != null
				&& attachment.getRequestHeadersArray().length > 0)
				|| (attachment.getResponseHeadersArray() != null
						&& attachment.getResponseHeadersArray().length > 0);
		boolean hasParameters = (attachment.getParametersArray() != null
				&& attachment.getParametersArray().length > 0);
		boolean hasAttributes = (attachment.getRequestAttributes() != null
				&& attachment.getRequestAttributes().size() > 0)
				|| (attachment.getSessionAttributes() != null
						&& attachment.getSessionAttributes().size() > 0);
		return hasHeaders || hasParameters || hasAttributes;
	}
	
	/**
	 * Same test for .NET ASP, where cookies, session attributes and server variables take the
	 * place of the request and session attributes.
	 */
	private boolean hasDotNetAspDetails(DotNetAspNodeAttachment attachment) {
		boolean hasHeaders = (attachment.getRequestHeadersArray() != null
				&& attachment.getRequestHeadersArray().length > 0)
				|| (attachment.getResponseHeadersArray() != null
						&& attachment.getResponseHeadersArray().length > 0);
		boolean hasParameters = (attachment.getParametersArray() != null
				&& attachment.getParametersArray().length > 0);
		boolean hasAttributes = (attachment.getCookies() != null
				&& attachment.getCookies().size() > 0)
				|| (attachment.getSessionAttributes() != null
						&& attachment.getSessionAttributes().size() > 0)
				|| (attachment.getServerVariables() != null
						&& attachment.getServerVariables().size() > 0);
		
		return hasHeaders || hasParameters || hasAttributes;
	}

	/**
	 * Reads the version byte on its own and chooses a helper: versions 0 and 1 use a plain
	 * DeserializerHelper, 2 and 3 the one from getDeserializerHelper, whose string lookups go to
	 * the attachment string store.
	 */
	private ServletNodeAttachment readServletAttachment(StoredServletNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException { 		
        ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
    	final byte protocolMinorVersion = buffer.get();
    	// The helper is chosen before the switch because every case reads its trailing strings
    	// through it.
    	DeserializerHelper helper = deserializerFor(protocolMinorVersion >= 2);
		switch (protocolMinorVersion) {
			case 0: {
				buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
				ret.setRequestMethod(resolver.resolveString(buffer.getLong()));
				ret.setUri(resolver.resolveConfidentialString(buffer.getLong()));
				ret.setRequestHeaderSize(buffer.getInt());
				ret.setRequestBodySize(buffer.getInt());
				ret.setResponseStatus(buffer.getInt());
				ret.setResponseHeaderSize(buffer.getInt());
				ret.setResponseBodySize(buffer.getInt());
				// Version 0 passes false as the helper's third argument where later versions pass
				// true, and its header, parameter and attribute collections follow the six strings
				// directly through the same helper.
				helper.resolve(bufferDispenser, 8 * 6, false);
				ret.setEntryPoint(helper.getNextFlag());
				ret.setQueryString(helper.getConfidentialString(resolver));
				ret.setServletName(helper.getString(resolver));
				ret.setApplicationId(helper.getString(resolver));
				ret.setHostname(helper.getString(resolver));
				ret.setClientIP(helper.getString(resolver));
				ret.setHttpTag(helper.getString(resolver));
				ret.setRequestHeaders(helper.getStringArray(resolver));
				ret.setResponseHeaders(helper.getStringArray(resolver));
				ret.setParameters(helper.getStringArray(resolver));
				ret.setRequestAttributes(helper.getStringMap(resolver));
				ret.setSessionAttributes(helper.getStringMap(resolver));
				break;
			}
			case 1:	
			case 2: { 
				buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
				ret.setRequestMethod(resolveString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
				ret.setUri(resolveConfidentialString((protocolMinorVersion >= 2), resolver, buffer.getFileReference()));
				ret.setRequestHeaderSize(buffer.getInt());
				ret.setRequestBodySize(buffer.getInt());
				ret.setResponseStatus(buffer.getInt());
				ret.setResponseHeaderSize(buffer.getInt());
				ret.setResponseBodySize(buffer.getInt());
				// read next flags + string arrays
				helper.resolve(bufferDispenser, 8 * 6, true);
				ret.setEntryPoint(helper.getNextFlag());
				ret.setQueryString(helper.getConfidentialString(resolver));
				ret.setServletName(helper.getString(resolver));
				ret.setApplicationId(helper.getString(resolver));
				ret.setHostname(helper.getString(resolver));
				ret.setClientIP(helper.getString(resolver));
				ret.setHttpTag(helper.getString(resolver));
				ret.setRequestHeaders(helper.getStringArray(resolver));
				ret.setResponseHeaders(helper.getStringArray(resolver));
				ret.setParameters(helper.getStringArray(resolver));
				ret.setRequestAttributes(helper.getStringMap(resolver));
				ret.setSessionAttributes(helper.getStringMap(resolver));
				break;
			}
			// Version 3, the one the writer emits, keeps request method, host name, client IP,
			// HTTP tag and the details record as raw references on the stored attachment instead
			// of resolving them here; headers, parameters and attributes are only reachable
			// through the details reference.
			case 3: {
				buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
				ret.setRequestMethodRef(buffer.getFileReference());
				ret.setUri(resolveConfidentialString(true, resolver, buffer.getFileReference()));
				ret.setRequestHeaderSize(buffer.getInt());
				ret.setRequestBodySize(buffer.getInt());
				ret.setResponseStatus(buffer.getInt());
				ret.setResponseHeaderSize(buffer.getInt());
				ret.setResponseBodySize(buffer.getInt());
				// read next flags + string references + details reference
				helper.resolve(bufferDispenser, 8 * 7, true);
				ret.setEntryPoint(helper.getNextFlag());
				ret.setQueryString(helper.getConfidentialString(resolver));
				ret.setServletName(helper.getString(resolver));
				ret.setApplicationId(helper.getString(resolver));
				ret.setHostnameRef(helper.getFileReference());
				ret.setClientIPRef(helper.getFileReference());
				ret.setHttpTagRef(helper.getFileReference());
				ret.setDetailReference(helper.getFileReference());
				break;
			}
    		default:
    			throw new UnsupportedVersionException("Minor Version "+protocolMinorVersion+" can not be handled for Attachment "+ret.getClass().getName());
    	}
		return ret;
	} 
	/**
	 * Writes version 5: URI reference, request header size, response body size and response status
	 * (20 bytes), then eight helper slots for request method, query string, servlet name,
	 * application id, host name, client IP, HTTP tag and details.
	 */
	private final void writeDotNetAspAttachment(DotNetAspNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException { 		
		SerializerHelper helper = getSerializerHelper(resolver);
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put((byte) 5); // .NET ASP minor version
		// uriRef+requestHeaderSize+responseBodySize+responseStatus
		buffer = bufferDispenser.nextBuffer(8 + 4 + 4 + 4);
		buffer.putFileReference(resolver.emitConfidentialAttachmentString(attachment.getUri(), ConfidentialStringType.ASPNetURI));
		buffer.putInt(attachment.getRequestHeaderSize());
		buffer.putInt(attachment.getResponseBodySize());
		buffer.putInt(attachment.getResponseStatus());
		// write next flags + string references + details reference
		helper.reset(bufferDispenser, 8 * 8);
		helper.setNextFlag(attachment.isEntryPoint());
		helper.putString(attachment.getRequestMethod(), resolver);
		helper.putConfidentialString(attachment.getQueryString(), resolver, ConfidentialStringType.ASPNetQueryString);
		helper.putString(attachment.getServletName(), resolver);
		helper.putString(attachment.getApplicationId(), resolver);
		helper.putString(attachment.getHostname(), resolver);
		helper.putConfidentialString(attachment.getClientIP(), resolver, ConfidentialStringType.ClientIPAdress);
		helper.putString(attachment.getHttpTag(), resolver);
		
		if (hasDotNetAspDetails(attachment)) {
			helper.putFileReference(((FileSessionPrimitiveEmitterInterface)resolver).emitNodeAttachmentDetails(attachment));
		} else {
			helper.putFileReference(0L);
		}
		helper.emitToBuffer();
	}	
	
	/**
	 * Reads a serialized DotNetAspNodeAttachment from a buffer.
	 * @return the parsed object.
	 */
	private DotNetAspNodeAttachment readDotNetAspNodeAttachment(StoredDotNetAspNodeAttachment result, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		
		// The version byte is read on its own, then each case requests its fixed block and the
		// helper block that follows it.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		final byte version = rbi.get();
		// Versions 3 and up read through the attachment-store helper; 0 to 2 use the plain helper.
		DeserializerHelper deser = deserializerFor(version >= 3);
		
		switch (version) {
			// read the latest version
			case 5:
				// Version 5 adds the 4-byte response status to the 16-byte block of version 4,
				// hence 20.
				rbi = bdi.nextBuffer(20);
				{
					result.setUri(this.resolveConfidentialString(version >= 3, pri, rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
					result.setResponseStatus(rbi.getInt());
				}
				// As with servlet version 3, versions 4 and 5 keep request method, host name,
				// client IP, HTTP tag and details as raw references on the stored attachment.
				deser.resolve(bdi, 64, true);
				result.setEntryPoint(deser.getNextFlag());
				result.setRequestMethodRef(deser.getFileReference());
				result.setQueryString(deser.getConfidentialString(pri));
				result.setServletName(deser.getString(pri));
				result.setApplicationId(deser.getString(pri));
				result.setHostnameRef(deser.getFileReference());
				result.setClientIPRef(deser.getFileReference());
				result.setHttpTagRef(deser.getFileReference());
				result.setDetailReference(deser.getFileReference());
				break;
			case 4:
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(this.resolveConfidentialString(version >= 3, pri, rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				deser.resolve(bdi, 64, true);
				result.setEntryPoint(deser.getNextFlag());
				result.setRequestMethodRef(deser.getFileReference());
				result.setQueryString(deser.getConfidentialString(pri));
				result.setServletName(deser.getString(pri));
				result.setApplicationId(deser.getString(pri));
				result.setHostnameRef(deser.getFileReference());
				result.setClientIPRef(deser.getFileReference());
				result.setHttpTagRef(deser.getFileReference());
				result.setDetailReference(deser.getFileReference());
				break;
			
			// read minor version 2 and 3
			case 3:
			// Versions 2 and 3 resolve every string and read headers, parameters, cookies, session
			// attributes and server variables inline; the 56 bytes are seven string slots, and the
			// URI pool is chosen by version >= 3.
			case 2:
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(this.resolveConfidentialString(version >= 3, pri, rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				deser.resolve(bdi, 56, true);
				result.setEntryPoint(deser.getNextFlag());
				result.setRequestMethod(deser.getString(pri));
				result.setQueryString(deser.getConfidentialString(pri));
				result.setServletName(deser.getString(pri));
				result.setApplicationId(deser.getString(pri));
				result.setHostname(deser.getString(pri));
				result.setClientIP(deser.getString(pri));
				result.setHttpTag(deser.getString(pri));
				result.setRequestHeaders(deser.getStringArray(pri));
				result.setResponseHeaders(deser.getStringArray(pri));
				result.setParameters(deser.getStringArray(pri));
				result.setCookies(deser.getStringMap(pri));
				result.setSessionAttributes(deser.getStringMap(pri));
				result.setServerVariables(deser.getStringMap(pri));
				break;
			case 1:
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(pri.resolveConfidentialString(rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				// Version 1 has no request-method slot, so the helper covers six references (48
				// bytes).
				deser.resolve(bdi, 48, true);
				result.setEntryPoint(deser.getNextFlag());
				
				result.setQueryString(deser.getConfidentialString(pri));
				result.setServletName(deser.getString(pri));
				result.setApplicationId(deser.getString(pri));
				result.setHostname(deser.getString(pri));
				result.setClientIP(deser.getString(pri));
				result.setHttpTag(deser.getString(pri));
				result.setRequestHeaders(deser.getStringArray(pri));
				result.setResponseHeaders(deser.getStringArray(pri));
				result.setParameters(deser.getStringArray(pri));
				result.setCookies(deser.getStringMap(pri));
				result.setSessionAttributes(deser.getStringMap(pri));
				result.setServerVariables(deser.getStringMap(pri));
				
				break;
			case 0:
				rbi = bdi.nextBuffer(16);
				{
					// Version 0 reads the URI as a raw long id and passes false to the helper,
					// like servlet version 0.
					result.setUri(pri.resolveConfidentialString(rbi.getLong()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				deser.resolve(bdi, 48, false);
				result.setEntryPoint(deser.getNextFlag());
				result.setQueryString(deser.getConfidentialString(pri));
				result.setServletName(deser.getString(pri));
				
				result.setApplicationId(deser.getString(pri));
				result.setHostname(deser.getString(pri));
				result.setClientIP(deser.getString(pri));
				result.setHttpTag(deser.getString(pri));
				result.setRequestHeaders(deser.getStringArray(pri));
				result.setResponseHeaders(deser.getStringArray(pri));
				result.setParameters(deser.getStringArray(pri));
				result.setCookies(deser.getStringMap(pri));
				result.setSessionAttributes(deser.getStringMap(pri));
				result.setServerVariables(deser.getStringMap(pri));
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + result.getClass().getName());
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	protected SerializerHelper createSerializerHelper(PrimitiveEmitterInterface emitter) {
		// Builds a helper with the session's file-reference compression setting whose ordinary
		// strings go through emitAttachmentString and confidential ones through
		// emitConfidentialAttachmentString, with the type the caller names.
		return new SerializerHelper(emitter.getSessionInfo().getFileReferenceCompression()) {
			
			@Override
			protected long emitString(String str, PrimitiveEmitterInterface pei) throws IOException {
				return pei.emitAttachmentString(str);
			}
			
			@Override
			protected long emitConfidentialString(final String str, final PrimitiveEmitterInterface pei, final ConfidentialStringType type) 
					throws IOException {
				return pei.emitConfidentialAttachmentString(str, type);
			}
		}; 
	}
	
	/** {@inheritDoc} */
	@Override
	protected DeserializerHelper createDeserializerHelper() {
		// Counterpart helper that resolves references from the attachment string store,
		// confidential ones through the confidential attachment lookup.
		return new DeserializerHelper() {
			
			@Override
			protected String resolveString(PrimitiveResolverInterface resolver, Long ref) throws IOException {
				return resolver.resolveAttachmentString(ref);
			}
			
			@Override
			protected String resolveConfidentialString(final PrimitiveResolverInterface resolver, final Long ref) 
					throws IOException {
				return resolver.resolveConfidentialAttachmentString(ref);
			}
		}; 
	}
	
	/**
	 * Chooses the helper for a layout: false gives a new plain DeserializerHelper, true the helper
	 * from getDeserializerHelper. The readers pass true for the layouts whose strings were written
	 * to the attachment string store.
	 */
	private DeserializerHelper deserializerFor(boolean attachmentStore) {
		if (attachmentStore == false) {
			return new DeserializerHelper(); // the old version is used for reading
		}
		return getDeserializerHelper(); // the new version is used for reading
	}
	
	/**
	 * 19 bytes: the version from fieldR (2), a short control type, and label and class references
	 * emitted into the attachment string store.
	 */
	private final void writeGuiControlNodeAttachment(GUIControlNodeAttachment guiControlNodeAttachment, 
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
					throws IOException {

		final int atts = 1;
		final int values  = 1 * 2; //short
		final int strings = 2 * 8;
		
		WriteableBufferInterface wbi = bdi.nextBuffer(atts + values + strings);
		wbi.put(fieldR);
		wbi.putShort(guiControlNodeAttachment.getControlType());
		wbi.putFileReference(pei.emitAttachmentString(guiControlNodeAttachment.getControlLabel()));
		wbi.putFileReference(pei.emitAttachmentString(guiControlNodeAttachment.getControlClass()));
	}
	
	private GUIControlNodeAttachment readGuiControlNodeAttachment(GUIControlNodeAttachment guiControlNodeAttachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		
		final int expectedSize = 1 + 1 * 2 + 2 * 8; //= 19
		ReadableBufferInterface rbi = bdi.nextBuffer(expectedSize);
		byte version = rbi.get(); 
		
		// The versions differ only in how the two 8-byte slots are resolved: 2 from the attachment
		// string store, 1 as file references in the general pool, 0 as raw long ids.
		switch (version) {
			case 2:
				// control label and control class are stored as attachment strings:
				guiControlNodeAttachment.setControlType(rbi.getShort());
				guiControlNodeAttachment.setControlLabel(pri.resolveAttachmentString(rbi.getFileReference()));
				guiControlNodeAttachment.setControlClass(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			case 1:
				// control label and control class are stored as file refs:
				guiControlNodeAttachment.setControlType(rbi.getShort());
				guiControlNodeAttachment.setControlLabel(pri.resolveString(rbi.getFileReference()));
				guiControlNodeAttachment.setControlClass(pri.resolveString(rbi.getFileReference()));
				break;
			case 0:
				// control label and control class are stored as longs:
				guiControlNodeAttachment.setControlType(rbi.getShort());
				guiControlNodeAttachment.setControlLabel(pri.resolveString(rbi.getLong()));
				guiControlNodeAttachment.setControlClass(pri.resolveString(rbi.getLong()));
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + guiControlNodeAttachment.getClass().getName());
		}
		
		return guiControlNodeAttachment;
	}
	

	/**
	 * Writes version 3: a 17-byte head of row count, a signed bind length and the SQL reference,
	 * then key references and value references in two separate buffers.
	 */
	private final void writeSqlNodeAttachment(SQLNodeAttachment sqlNodeAttachment, 
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) 
					throws IOException {
		
		String[] bindValues = 
						sqlNodeAttachment.getBindValues();

		int originalLength = (bindValues == null) ? 0 : bindValues.length;
		
		int actualLength = originalLength;	 
		String[] bindKeys = 
						sqlNodeAttachment.getBindKeys();

		// taint actual length to indicate keys are absent:
		if (bindKeys == null) {
			// A negative length tells the reader that only values follow: 3 values without keys
			// are stored as -3.
			actualLength = -actualLength;
		}
		
		WriteableBufferInterface wbi = bdi.nextBuffer(8 + 1 + 8);
		wbi.put((byte) 3);

		wbi.putInt(sqlNodeAttachment.getRowCount()); 
		
		wbi.putInt(actualLength);
		
		// The SQL text goes through the confidential SQL path with both bind key and bind value
		// types listed.
		wbi.putFileReference(pei.emitConfidentialAttachmentSQLString(sqlNodeAttachment.getSql(), new ConfidentialStringType[] { ConfidentialStringType.SQLBindKeys, ConfidentialStringType.SQLBindValues }));
		
		// Null values leave the length at 0 and nothing follows the SQL reference, even if keys
		// exist.
		if (bindValues != null) {
			if (bindKeys != null) {
				wbi = bdi.nextBuffer(8 * originalLength);
				for (int j = 0; j < originalLength; ++j) { 
					wbi.putFileReference(pei.emitConfidentialAttachmentString(bindKeys[j], ConfidentialStringType.SQLBindKeys));
				}
			}
			
			// now all the values
			wbi = bdi.nextBuffer(8 * originalLength);
			for (int j = 0; j < originalLength; ++j) {
				wbi.putFileReference(pei.emitConfidentialAttachmentString(bindValues[j], ConfidentialStringType.SQLBindValues));
			}
		}
		
	}
	
	private SQLNodeAttachment readSqlNodeAttachment(SQLNodeAttachment sqlNodeAttachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options) 
					throws IOException {
		
		// The version byte is read on its own; the cases then read their fields in small buffers
		// whose sizes add up to what the writer reserved.
		ReadableBufferInterface rbi = bdi.nextBuffer(0 + 1);
		
		byte version = rbi.get();
		
		switch (version) {
			// Version 3 adds the row count in front; it then falls through into the shared version
			// 1 and 2 parsing.
			case 3:
				rbi = bdi.nextBuffer(0 + 4);

				int rowCount = rbi.getInt();
				sqlNodeAttachment.setRowCount(rowCount);

				// fall through...
	
			case 2:
			case 1:
				rbi = bdi.nextBuffer(0 + 4);
				int actualLength = rbi.getInt();
				int arrayLength = actualLength;
				int bufferLength = 8;
				boolean bindKeysAbsent = false;
				// Decodes the sign written by writeSqlNodeAttachment: -3 gives 3 values without
				// keys, 8 + 24 = 32 bytes; +3 gives keys and values, 8 + 48 = 56 bytes, the 8
				// being the SQL reference.
				if (actualLength < 0) {
					bindKeysAbsent = true;
					arrayLength = -actualLength;
					bufferLength += arrayLength * 8; // only values...
				} else {
					bufferLength += arrayLength * 8 * 2; // values and keys...
				}
		
				// One buffer covers SQL, keys and values, although the writer requested them as up
				// to three pieces; only the sum of the sizes has to match.
				rbi = bdi.nextBuffer(bufferLength);
				// When SQL is not wanted, every reference is still read so the stream stays
				// aligned.
				if (SessionReadingOptions.isReadingSql(options)) {
					// From version 2 the references point into the attachment string store;
					// version 1 uses the general pool.
					sqlNodeAttachment.setSql(resolveConfidentialSQLString(version >= 2, pri, rbi.getFileReference()));
					if (arrayLength != 0) {
						String[] keys = null;
						int i;
						String[] values = new String[arrayLength];
						if (bindKeysAbsent == false) {
							keys = new String[arrayLength];
							for (i = 0; i < arrayLength; ++i) {
								keys[i] = resolveConfidentialString(version >= 2, pri, rbi.getFileReference());
							}
						}
						for (i = 0; i < arrayLength; ++i) {
							values[i] = resolveConfidentialString(version >= 2, pri, rbi.getFileReference());
						}
						// Keys stay null when the writer marked them absent with a negative
						// length.
						sqlNodeAttachment.setBindParams(keys, values);
					}
				} else  { //SQL is unused
					rbi.getFileReference(); //skip the SQL
					
					if(!bindKeysAbsent){ //skip keys
						for(int j = 1; j <= arrayLength; j++){
							rbi.getFileReference(); //skip a key
						}
					}
					for(int j = 1; j <= arrayLength; j++){ //skip values
						rbi.getFileReference(); //skip a value
					}
				}
				break;

			// Version 0 has no row count and stores raw long ids; its path that skips SQL passes
			// over the whole buffer in one call.
			case 0:
				rbi = bdi.nextBuffer(0 + 4);
				boolean bindKeysAbsent_08_01 = false;
				int actualLength_08_01 = 	rbi.getInt();


				int arrayLength_08_01 = actualLength_08_01;
				int bufferLength_08_01 = 8;
	
				if (actualLength_08_01 < 0) {
					bindKeysAbsent_08_01 = true;
					arrayLength_08_01 = -actualLength_08_01;
					bufferLength_08_01 += arrayLength_08_01 * 8; // only values...
				} else {
					bufferLength_08_01 += arrayLength_08_01 * 8 * 2; // values and keys...
				}
	
				rbi = bdi.nextBuffer(bufferLength_08_01);
				
				if (SessionReadingOptions.isReadingSql(options)) {
	
				sqlNodeAttachment.setSql(pri.resolveConfidentialSQLString(rbi.getLong()));
	
				if (arrayLength_08_01 != 0) {
					String[] keys = null;
					int i;
					String[] values = new String[arrayLength_08_01];
					if (bindKeysAbsent_08_01 == false) {
						keys = new String[arrayLength_08_01];
						for (i = 0; i < arrayLength_08_01; ++i) {
							keys[i] = pri.resolveConfidentialString(rbi.getLong());
						}
					}
					for (i = 0; i < arrayLength_08_01; ++i) {
						values[i] = pri.resolveConfidentialString(rbi.getLong());
	
					}
	
					sqlNodeAttachment.setBindParams(keys, values);

	
				}
				break;
				}
				//SQL is unused: skip the whole buffer
				rbi.skip(bufferLength_08_01);
	
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + sqlNodeAttachment.getClass().getName());
		}
		
		return sqlNodeAttachment;
	}


	/**
	 * Chooses the string pool for a reference: stored = true looks it up among attachment strings,
	 * false in the general string pool. Readers pass a version test such as minorVersion >= 2, the
	 * first layout whose writer used emitAttachmentString.
	 */
	public static String resolveString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveAttachmentString(ref);
		} else {
			return resolver.resolveString(ref);
		}
	}
	
	/**
	 * Confidential counterpart of resolveString, switching between the confidential attachment
	 * lookup and the general confidential lookup.
	 */
	protected String resolveConfidentialString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveConfidentialAttachmentString(ref);
		} else {
			return resolver.resolveConfidentialString(ref);
		}
	}
	
	/**
	 * SQL counterpart, switching between the confidential SQL attachment lookup and the general
	 * confidential SQL lookup; readSqlNodeAttachment uses it for the SQL text.
	 */
	protected String resolveConfidentialSQLString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveConfidentialSQLAttachmentString(ref);
		} else {
			return resolver.resolveConfidentialSQLString(ref);
		}
	}

	/**
	 * 10 bytes: the version from FLAG_T (2), the kind byte and the name reference.
	 */
	private final void writeDomNodeAttachment(DomNodeAttachment domNodeAttachment, 
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
					throws IOException {

		final int atts = 1 * 2;
		final int strings = 1 * 8;
		
		WriteableBufferInterface wbi = bdi.nextBuffer(atts + strings);
		wbi.put(FLAG_T);
		wbi.put(domNodeAttachment.getKind());
		wbi.putFileReference(pei.emitAttachmentString(domNodeAttachment.getName()));
	}
	
	private DomNodeAttachment readDomNodeAttachment(DomNodeAttachment domNodeAttachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {

		final int minSizeFor00 = 1 + 1 + 8; //version, kind, name
		ReadableBufferInterface rbi = bdi.nextBuffer(minSizeFor00);
		byte version = rbi.get(); 

		// Versions 1 and 2 differ only in which pool the name reference points into; version 0
		// stores a raw long id.
		switch(version) {
		case 2:
		case 1:			// name is stored as file ref:
			domNodeAttachment.setKind(rbi.get());
			domNodeAttachment.setName(resolveString(version >= 2, pri, rbi.getFileReference()));
			break;
		case 0:			// name is stored as long:
			domNodeAttachment.setKind(rbi.get());
			domNodeAttachment.setName(pri.resolveString(rbi.getLong()));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + domNodeAttachment.getClass().getName());
		}
		
		return domNodeAttachment;
	}
	
	/**
	 * Writes version FLAG_U (2), three reference slots and the attribute count in one 29-byte
	 * buffer (1 + 3*8 + 4), then 16 bytes per attribute. Example: 2 attributes take 29 + 32 = 61
	 * bytes.
	 */
	private final void writeEventNodeAttachment(EventNodeAttachment eventNodeAttachment, 
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		final int atts = 1;
		final int longs = 3 * 8 + 4;
		
		
		
		WriteableBufferInterface wbi = bdi.nextBuffer(atts + longs);

		wbi.put(FLAG_U);

		wbi.putFileReference(pei.emitAttachmentString(eventNodeAttachment.getEventType()));
		wbi.putFileReference(pei.emitAttachmentString(eventNodeAttachment.getElementTagName()));
		wbi.putFileReference(pei.emitAttachmentString(eventNodeAttachment.getElementInnerText()));
	
		// A null attribute list is stored as count 0, and no second buffer is requested.
		final int elementAttributesSize = (eventNodeAttachment.getElementAttributes() == null ? 0
				: eventNodeAttachment.getElementAttributes().size());
		wbi.putInt(elementAttributesSize);
		if (elementAttributesSize > 0) {
			// key and value of each attribute are written as file references
			wbi = bdi.nextBuffer(elementAttributesSize * 2 * 8);
			for (KeyValuePair<String, String> kvp : eventNodeAttachment.getElementAttributes()) {
				wbi.putFileReference(pei.emitAttachmentString(kvp.getKey())); //$NON-NLS-1$
				wbi.putFileReference(pei.emitAttachmentString(kvp.getValue())); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The fixed head is the same 29 bytes for all versions, so it is fetched before the switch;
	 * the attribute pairs follow in a buffer sized by the stored count.
	 */
	private EventNodeAttachment loadEventNodeAttachment(EventNodeAttachment eventNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES +  Integer.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			case 0:
				eventNodeAttachment.setEventType(pri.resolveString(minorVersionHeader.getLong()));
				eventNodeAttachment.setElementTagName(pri.resolveString(minorVersionHeader.getLong()));
				eventNodeAttachment.setElementInnerText(pri.resolveString(minorVersionHeader.getLong()));
				
				int numAttributes = minorVersionHeader.getInt();
				// Requested even when there are no attributes; a count of 0 asks for 0 bytes and
				// leaves an empty list.
				ReadableBufferInterface contentBuffer = bdi.nextBuffer(numAttributes * 2 * Long.BYTES);
				ArrayList<KeyValuePair<String, String>> list = new ArrayList<KeyValuePair<String, String>>(numAttributes);
				
				for (int i = 0; i < numAttributes; i++) {
					String first = pri.resolveString(contentBuffer.getLong());
					String second = pri.resolveString(contentBuffer.getLong());
					list.add(new KeyValuePair<String, String>(first, second));
				}
				eventNodeAttachment.setElementAttributes(list);
				break;
			case 1:
			case 2:
				// Versions 1 and 2 read file references, resolved from the attachment string store
				// only for version 2.
				eventNodeAttachment.setEventType(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				eventNodeAttachment.setElementTagName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				eventNodeAttachment.setElementInnerText(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));

				numAttributes = minorVersionHeader.getInt();
				contentBuffer = bdi.nextBuffer(numAttributes * 2 * Long.BYTES);
				list = new ArrayList<KeyValuePair<String, String>>(numAttributes);

				for (int i = 0; i < numAttributes; i++) {
					String first = resolveString(minorVersion >= 2, pri, contentBuffer.getFileReference());
					String second = resolveString(minorVersion >= 2, pri, contentBuffer.getFileReference());
					list.add(new KeyValuePair<String, String>(first, second));
				}
				eventNodeAttachment.setElementAttributes(list);
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + eventNodeAttachment.getClass().getName());
		}

		return eventNodeAttachment;
	}

	/**
	 * 74-byte record: version 2, content blob reference, four timestamps as doubles, four
	 * references for request method and headers, and the from-cache flag. The content is emitted
	 * as a blob, not as a string.
	 */
	private final void writeResourceNodeAttachment(ResourceNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + Long.BYTES + 4 * Double.BYTES + 4 * Long.BYTES + Byte.BYTES);
		attachmentHeader.put((byte) 2); // StorageMinorVersion
		attachmentHeader.putFileReference(pei.emitBlob(attachment.getContent()));
		attachmentHeader.putDouble(attachment.getTimestampConnecting());
		attachmentHeader.putDouble(attachment.getTimestampDns());
		attachmentHeader.putDouble(attachment.getTimestampRequest());
		attachmentHeader.putDouble(attachment.getTimestampResponse());
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getRequestMethod()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getRequestHeaders()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getResponseHeaders()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getCachedResponseHeaders()));
		attachmentHeader.putBoolean(attachment.isFromCache());
	}
	
	/**
	 * All versions share the 74-byte layout; version 0 reads raw long ids, versions 1 and 2 file
	 * references, and the content is always resolved as a blob.
	 */
	private ResourceNodeAttachment readResourceNodeAttachment(ResourceNodeAttachment resourceNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + Long.BYTES + 4 * Double.BYTES + 4 * Long.BYTES + Byte.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			case 0:
				resourceNodeAttachment.setContent(pri.resolveBlob(minorVersionHeader.getLong()));
				resourceNodeAttachment.setTimestampConnecting(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampDns(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampRequest(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampResponse(minorVersionHeader.getDouble());
				resourceNodeAttachment.setRequestMethod(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setRequestHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setResponseHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setCachedResponseHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setFromCache(minorVersionHeader.getBoolean());
				break;
			case 1:
			case 2:
				resourceNodeAttachment.setContent(pri.resolveBlob(minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setTimestampConnecting(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampDns(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampRequest(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampResponse(minorVersionHeader.getDouble());
				resourceNodeAttachment.setRequestMethod(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setRequestHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setResponseHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setCachedResponseHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setFromCache(minorVersionHeader.getBoolean());
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + resourceNodeAttachment.getClass().getName());
		}
		
		return resourceNodeAttachment;
	}
	
	
	/**
	 * Consumes a page record of versions 0 to 3 without building an attachment; the string slots
	 * are read but not resolved.
	 */
	private void skipPageNodeAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		final ReadableBufferInterface majorHeader = bdi.nextBuffer(Byte.BYTES);
		final byte minorVersion = majorHeader.get(); // StorageMinorVersion
		ReadableBufferInterface minorHeader = null;
		switch(minorVersion) {
			case 0:
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getLong();
				break;
			case 1:
			case 2:
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getFileReference();
				break;
			case 3:
				// Version 3 adds a double and a second reference to the 12-byte head, 28 bytes in
				// all.
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES + Double.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getFileReference();
				minorHeader.getDouble();
				minorHeader.getFileReference();
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for PageNodeAttachment");
		}
	}
	
	/**
	 * 35 bytes: version 4, endpoint, operation and HTTP tag references, request and response byte
	 * counts, communication side and external flag.
	 */
	private final void writeWebserviceCallNodeAttachment(WebserviceCallNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES + 2 * Integer.BYTES + Byte.BYTES + Byte.BYTES);
		attachmentHeader.put((byte) 4); // StorageMinorVersion
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getEndpoint()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getOperationName()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getHttpTag()));
		attachmentHeader.putInt(attachment.getBytesRequest());
		attachmentHeader.putInt(attachment.getBytesResponse());
		attachmentHeader.put(attachment.getCommunicationSide());
		attachmentHeader.putBoolean(attachment.isExternalCommunicationRequest());
	}
	
	private WebserviceCallNodeAttachment readWebserviceCallNodeAttachment(WebserviceCallNodeAttachment webserviceCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES + 2 * Integer.BYTES + Byte.BYTES + Byte.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			// Versions 0 to 2 have no external flag; the last byte of the shared 35-byte buffer is
			// left unread.
			case 0:
				webserviceCallNodeAttachment.setEndpoint(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setOperationName(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setHttpTag(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				break;
			case 1:
			case 2:
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				break;
			case 3:
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				// Version 3 stored the flag inverted, and a communication side of 1 always clears
				// it.
				webserviceCallNodeAttachment.setIsExternalCommunicationRequest(!minorVersionHeader.getBoolean());
				if (webserviceCallNodeAttachment.getCommunicationSide() == 1) {
					webserviceCallNodeAttachment.setIsExternalCommunicationRequest(false);
				}
				break;
			case 4:
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				webserviceCallNodeAttachment.setIsExternalCommunicationRequest(minorVersionHeader.getBoolean());
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + webserviceCallNodeAttachment.getClass().getName());
		}
		return webserviceCallNodeAttachment;
	}
	
	
	// minor version 35
	private final void writeEuActionNodeAttachment(EuActionNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// The fixed head is 173 bytes (1 + 24 + 80 + 4 + 60 + 4): version, three durations, ten
		// string references, bandwidth, fifteen ints and four booleans. readAttachment takes the
		// version byte and readPageLoadDetails the remaining 172.
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + 3 * Double.BYTES + 10 * Long.BYTES + Float.BYTES + 15 * Integer.BYTES + 4 * Byte.BYTES);
		// Writes minor version 35; each later part of this method matches one step of the reader
		// chain from readPageLoadDetails to readFirstPartyDuration.
		attachmentHeader.put((byte) 35);
		attachmentHeader.putDouble(attachment.getClientDuration());
		attachmentHeader.putDouble(attachment.getServerDuration());
		attachmentHeader.putDouble(attachment.getNetworkDuration());
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		attachmentHeader.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		attachmentHeader.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getType()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getName()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getTimeToFirstByteDebugInfo()));
		attachmentHeader.putFloat(attachment.getBandwidth());
		attachmentHeader.putInt(attachment.getLatency());
		attachmentHeader.putInt(attachment.getDomNodes());
		attachmentHeader.putInt(attachment.getDomReadyDuration());
		attachmentHeader.putBoolean(attachment.isInterrupted());
		attachmentHeader.putInt(attachment.getClientErrorCount());
		attachmentHeader.putInt(attachment.getWarningCount());
		attachmentHeader.putInt(attachment.getHttpError4xxCount());
		attachmentHeader.putInt(attachment.getHttpError5xxCount());
		attachmentHeader.putInt(attachment.getSubFrameCount());
		attachmentHeader.putInt(attachment.getCustomActionCount());
		attachmentHeader.putInt(attachment.getRequestCount());
		attachmentHeader.putInt(attachment.getRequestSize());
		attachmentHeader.putInt(attachment.getResponseSize());
		attachmentHeader.putBoolean(attachment.isPageLoad());
		attachmentHeader.putBoolean(attachment.isInSubFrame());
		attachmentHeader.putInt(attachment.getPerceivedRenderTime());
		attachmentHeader.putInt(attachment.getBrowserWindowSizeWidth());
		attachmentHeader.putInt(attachment.getBrowserWindowSizeHeight());
		attachmentHeader.putBoolean(attachment.isMobileNative());
		
		//mobile specific part of EuAction
		if (attachment.isMobileNative()) {
			// 140 bytes: fourteen references (112), the cached crash timestamp (8), battery and
			// free-memory floats (8) and three ints (12), the size of readPageLoadDetails' mobile
			// buffer.
			int netIn = // string references
			14 * Long.BYTES +
			// cached crash timestamp
			Long.BYTES +
			// battery, free memory percentage
			2 * Float.BYTES +
			// physical memory, running processes, crash report length
			3 * Integer.BYTES;
			WriteableBufferInterface mobileBuffer = bdi.nextBuffer(netIn);
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getVisitorId()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getDeviceName()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getDeviceManufacturer()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getOs()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getConnectionType()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationId()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationName()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getResolution()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationBuildVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getMobileAdkVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getCarrierName()));
			GpsLocation gpsLocation = attachment.getGpsLocation();
			// A missing GPS location is stored as an empty string; the reader passes the resolved
			// text to GpsLocation.locationFromString.
			mobileBuffer.putFileReference(pei.emitAttachmentString(gpsLocation != null ? gpsLocation.toString() : ""));
			mobileBuffer.putFloat(attachment.getBatteryPercentage());
			mobileBuffer.putInt(attachment.getPhysicalMemory());
			mobileBuffer.putFloat(attachment.getMemoryFreePercentage());
			mobileBuffer.putInt(attachment.getRunningProcessesCount());
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getCachedCrashSessionId()));
			mobileBuffer.putLong(attachment.getCachedCrashTimestamp());
			byte[] crashReport = attachment.getCrashReport();
			// The crash report length is the last field of the 140-byte buffer, and the report
			// bytes get their own buffer after it; -1 stands for no report, and the reader copies
			// bytes only for a positive length.
			if (crashReport != null && crashReport.length > 0) {
				mobileBuffer.putInt(crashReport.length);
				bdi.nextBuffer(crashReport.length).put(crashReport);
			} else {
				mobileBuffer.putInt(-1);
			}
			HashMap<String, MobileRequestTimeInfo> rti = attachment.getMobileRequestTimeInfos();
			// The request-time count has its own 4-byte buffer, which readPageLoadDetails reads
			// with nextBuffer(4); -1 means none, and each entry takes 24 bytes: key reference,
			// start time and end time.
			WriteableBufferInterface rtiBuffer = bdi.nextBuffer(Integer.BYTES);
			if (rti != null && rti.size() != 0) {
				rtiBuffer.putInt(rti.size());
				rtiBuffer = bdi.nextBuffer(rti.size() * 3 * Long.BYTES);
				for (Map.Entry<String, MobileRequestTimeInfo> entry : rti.entrySet()) {
					rtiBuffer.putFileReference(pei.emitAttachmentString(entry.getKey()));
					MobileRequestTimeInfo value = entry.getValue();
					rtiBuffer.putLong(value.getStartTime());
					rtiBuffer.putLong(value.getEndTime());
				}
			} else {
				rtiBuffer.putInt(-1);
			}
			// 30 bytes: model id and CPU info references, portrait and rooted flags, signal
			// strength and the reason reference. The reader splits this into 22 bytes in
			// readPageLoadDetails and 8 for the reason in readActionWithDetails.
			int newBufferSize = // ModelId, Cpu Info
			2 * Long.BYTES +
			// Portrait, Rooted
			2 * Byte.BYTES +
			// Signal Strength
			Integer.BYTES +
			Long.BYTES;
			WriteableBufferInterface newBuffer = bdi.nextBuffer(newBufferSize);
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getModelId()));
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getCpuInfo()));
			newBuffer.putBoolean(attachment.isPortrait());
			newBuffer.putBoolean(attachment.isRooted());
			newBuffer.putInt(attachment.getSignalStrength());
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getReason()));
		}
		// 13 bytes of action id, info reference and hybrid flag, which readActionWithDetails reads
		// piecewise as 4, 8 and 1.
		int actionSize = Integer.BYTES + Long.BYTES + Byte.BYTES;
		WriteableBufferInterface actionBuffer = bdi.nextBuffer(actionSize);
		actionBuffer.putInt(attachment.getActionId());
		actionBuffer.putFileReference(pei.emitAttachmentString(attachment.getInfo()));
		actionBuffer.putBoolean(attachment.isMobileHybrid());
		// Network technology is written only for mobile-native actions and the application version
		// below only for the others; the readers repeat both isMobileNative tests, so the tests
		// must stay in step on both sides.
		if (attachment.isMobileNative()) {
			int newActionSize = // Network Technology
			Long.BYTES;
			WriteableBufferInterface newActionBuffer = bdi.nextBuffer(newActionSize);
			newActionBuffer.putFileReference(pei.emitAttachmentString(attachment.getNetworkTechnology()));
		}
		//write ApplicationVersion for non-mobile-native
		if (!attachment.isMobileNative()) {
			WriteableBufferInterface appVersionBuffer = bdi.nextBuffer(Long.BYTES);
			appVersionBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationVersion()));
		}
		
		// 61 bytes: baseline, group name, user experience zone ordinal, third-party and CDN
		// durations, XHR URL, slowest image, group type and metadata references; readers 24 to 29
		// take 12, 1, 16, 16, 8 and 8 bytes of it.
		int newSegmentSize =            Integer.BYTES +
		Long.BYTES +
		Byte.BYTES +
		(2 * Double.BYTES) +
		(4 * Long.BYTES);
		WriteableBufferInterface newSegmentBuffer = bdi.nextBuffer(newSegmentSize);
		newSegmentBuffer.putInt(attachment.getActionGroupPerformanceBaseline());
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getActionGroupName()));
		// The zone is stored by ordinal in one byte and read back with Zone.fromOrdinalSave, so
		// reordering the Zone constants changes the meaning of stored data.
		newSegmentBuffer.put((byte) attachment.getUserExperienceZone().ordinal());
		newSegmentBuffer.putDouble(attachment.getThirdPartyTotalDuration());
		newSegmentBuffer.putDouble(attachment.getCdnTotalDuration());
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getXhrUrl()));
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getPerceivedRenderTimeSlowestImageSrc()));
		// The group type is stored by its serialized value and restored with
		// ActionGroupConfig.Type.fromSerialized.
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getActionGroupType().serializedValue));
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getMetaData()));
		// 24 bytes of source URL, source title and view duration, which readSourceDetails takes in
		// one piece.
		int synthSize =       Long.BYTES +
		Long.BYTES +
		Long.BYTES;
		WriteableBufferInterface synthBuffer = bdi.nextBuffer(synthSize);
		synthBuffer.putFileReference(pei.emitConfidentialAttachmentString(attachment.getSourceUrl(), ConfidentialStringType.ClientSideRequestUri));
		synthBuffer.putFileReference(pei.emitAttachmentString(attachment.getSourceTitle()));
		synthBuffer.putLong(attachment.getViewDuration());
		int synthSize2 = Byte.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize2);
		synthBuffer.putBoolean(attachment.isSynthetic());
		// Byte.BYTES + Integer.BYTES is 5, the five contribution bytes that readContributions
		// requests.
		int topFindingsSize = Byte.BYTES + Integer.BYTES;
		WriteableBufferInterface topFindingsBuffer = bdi.nextBuffer(topFindingsSize);
		topFindingsBuffer.put(attachment.getCdnContribution());
		topFindingsBuffer.put(attachment.getServerContribution());
		topFindingsBuffer.put(attachment.getNetworkContribution());
		topFindingsBuffer.put(attachment.getFirstPartyContribution());
		topFindingsBuffer.put(attachment.getThirdPartyContribution());
		int synthSize3 = Integer.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize3);
		synthBuffer.putInt(attachment.getTopFindingsBitSet());
		// Performance zone ordinal and server error count, 5 bytes, followed by the first-party
		// duration in its own 8-byte buffer.
		int zoneSize = Byte.BYTES + Integer.BYTES;
		WriteableBufferInterface zoneBuffer = bdi.nextBuffer(zoneSize);
		zoneBuffer.put((byte) attachment.getPerformanceZone().ordinal());
		zoneBuffer.putInt(attachment.getServerErrorCount());
		int synthSize4 = Double.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize4);
		synthBuffer.putDouble(attachment.getFirstPartyTotalDuration());
	}

    // Reads the action data in the layout given by the leading minor version byte.
    private EuActionNodeAttachment readAttachment(EuActionNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
            throws IOException {
        // Get minor version
        byte minorVersion = bdi.nextBuffer(1).get();
        // Versions 0 to 14 are each decoded inline, every case repeating the common prefix with
        // the additions of its version, so a change to one case affects only that version.
        switch (minorVersion) {
            case 0: {
                ReadableBufferInterface rbi = bdi.nextBuffer(158);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                // Version 0 stores raw long string ids in the general string pool.
                attachment.setSessionId(pri.resolveString(rbi.getLong()));
                attachment.setPageId(pri.resolveString(rbi.getLong()));
                attachment.setRemoteIp(pri.resolveString(rbi.getLong()));
                attachment.setFrameId(pri.resolveString(rbi.getLong()));
                attachment.setUrl(pri.resolveString(rbi.getLong()));
                attachment.setTitle(pri.resolveString(rbi.getLong()));
                attachment.setType(pri.resolveString(rbi.getLong()));
                attachment.setName(pri.resolveString(rbi.getLong()));
                attachment.setUserAgent(pri.resolveString(rbi.getLong()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getLong()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
            }
            break;
            case 1: {
                ReadableBufferInterface rbi = bdi.nextBuffer(158);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                // Version 1 stores file references resolved in the general string pool.
                attachment.setSessionId(pri.resolveString(rbi.getFileReference()));
                attachment.setPageId(pri.resolveString(rbi.getFileReference()));
                attachment.setRemoteIp(pri.resolveString(rbi.getFileReference()));
                attachment.setFrameId(pri.resolveString(rbi.getFileReference()));
                attachment.setUrl(pri.resolveString(rbi.getFileReference()));
                attachment.setTitle(pri.resolveString(rbi.getFileReference()));
                attachment.setType(pri.resolveString(rbi.getFileReference()));
                attachment.setName(pri.resolveString(rbi.getFileReference()));
                attachment.setUserAgent(pri.resolveString(rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getFileReference()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
            }
            break;
            case 2: {
                ReadableBufferInterface rbi = bdi.nextBuffer(159);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(pri.resolveString(rbi.getFileReference()));
                attachment.setPageId(pri.resolveString(rbi.getFileReference()));
                attachment.setRemoteIp(pri.resolveString(rbi.getFileReference()));
                attachment.setFrameId(pri.resolveString(rbi.getFileReference()));
                attachment.setUrl(pri.resolveString(rbi.getFileReference()));
                attachment.setTitle(pri.resolveString(rbi.getFileReference()));
                attachment.setType(pri.resolveString(rbi.getFileReference()));
                attachment.setName(pri.resolveString(rbi.getFileReference()));
                attachment.setUserAgent(pri.resolveString(rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getFileReference()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                // From version 2 a mobile-native flag follows, and when it is set a second buffer
                // of seven references holds the device details.
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(pri.resolveString(rbi1.getFileReference()));
                    attachment.setDeviceName(pri.resolveString(rbi1.getFileReference()));
                    attachment.setOs(pri.resolveString(rbi1.getFileReference()));
                    attachment.setConnectionType(pri.resolveString(rbi1.getFileReference()));
                    attachment.setApplicationId(pri.resolveString(rbi1.getFileReference()));
                    attachment.setApplicationName(pri.resolveString(rbi1.getFileReference()));
                    attachment.setResolution(pri.resolveString(rbi1.getFileReference()));
                }
            }
            break;
            case 3:
            case 4: {
                ReadableBufferInterface rbi = bdi.nextBuffer(167);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                // minorVersion >= 4 separates version 3, resolved in the general pool, from
                // version 4, resolved from the attachment string store; every later case passes
                // the same test, which is then always true.
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                // Versions 3 and 4 add the bandwidth float after the debug info.
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                }
            }
            break;
            case 5: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                // Version 5 adds perceived render time and the browser window size before the
                // mobile flag.
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                }
            }
            break;
            case 6: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8 + 16);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 6 appends battery, physical memory, free memory and process count
                    // (16 bytes) to the seven references.
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    // Free memory was stored as an absolute amount and is turned into a percentage
                    // of physical memory: 512 free of 2048 gives 25.0. The division is in float,
                    // so a physical memory of 0 yields Infinity, or NaN when free memory is also
                    // 0.
                    attachment.setMemoryFreePercentage(rbi1.getInt() / (float) attachment.getPhysicalMemory() * 100);
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 7: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(8 * 8 + 16);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 7 inserts the device manufacturer after the device name, making
                    // eight references.
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getInt() / (float) attachment.getPhysicalMemory() * 100);
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 8: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(80);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    // From version 8 the free memory is stored directly as a percentage float.
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 9: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(96);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 9 adds application version and build version, ten references and 16
                    // bytes of numbers in 96 bytes.
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 10: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(116);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    // Version 10 appends the cached crash session id, its timestamp and a crash
                    // report length; when the length is positive, the report bytes come from the
                    // next buffer.
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                }
            }
            break;
            case 11: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(124);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 11 adds the mobile ADK version reference after the build version.
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                }
            }
            break;
            case 12: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(16 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    // Version 12 adds request-time entries. Their count is inside this fixed
                    // buffer, ahead of the crash report bytes, whereas from version 15 it follows
                    // them in its own 4-byte buffer.
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            case 13: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(17 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 13 adds the carrier name reference.
                    attachment.setCarrierName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            case 14: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(18 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCarrierName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Version 14 adds the GPS location, stored as text and parsed by
                    // GpsLocation.locationFromString.
                    attachment.setGpsLocation(GpsLocation.locationFromString(resolveString(minorVersion >= 4, pri, rbi1.getFileReference())));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            // From version 15 each version is read by a method that calls the reader of the
            // previous version and then reads the fields its own version appended, so a version-35
            // record runs the whole chain down to readPageLoadDetails.
            case 15:
                readPageLoadDetails(attachment, bdi, pri, minorVersion);
                break;
            case 16:
                readActionWithFlag(attachment, bdi, pri, minorVersion);
                break;
            case 17:
                readActionWithReason(attachment, bdi, pri, minorVersion);
                break;
            case 18:
                readActionWithId(attachment, bdi, pri, minorVersion);
                break;
            case 19:
                readActionWithInfo(attachment, bdi, pri, minorVersion);
                break;
            case 20:
                readActionWithHybridFlag(attachment, bdi, pri, minorVersion);
                break;
            case 21:
                readActionWithDetails(attachment, bdi, pri, minorVersion);
                break;
            case 22:
                readActionWithNetworkTech(attachment, bdi, pri, minorVersion);
                break;
            case 23:
                readActionWithAppVersion(attachment, bdi, pri, minorVersion);
                break;
            case 24:
                readActionGroup(attachment, bdi, pri, minorVersion);
                break;
            case 25:
                readUserExperienceZone(attachment, bdi, pri, minorVersion);
                break;
            case 26:
                readThirdPartyDurations(attachment, bdi, pri, minorVersion);
                break;
            case 27:
                readXhrDetails(attachment, bdi, pri, minorVersion);
                break;
            case 28:
                readActionGroupType(attachment, bdi, pri, minorVersion);
                break;
            case 29:
                readMetaData(attachment, bdi, pri, minorVersion);
                break;
            case 30:
                readSourceDetails(attachment, bdi, pri, minorVersion);
                break;
            case 31:
                readSyntheticFlag(attachment, bdi, pri, minorVersion);
                break;
            case 32:
                readContributions(attachment, bdi, pri, minorVersion);
                break;
            case 33:
                readTopFindings(attachment, bdi, pri, minorVersion);
                break;
            case 34:
                readPerformanceZone(attachment, bdi, pri, minorVersion);
                break;
            case 35:
                readFirstPartyDuration(attachment, bdi, pri, minorVersion);
                break;
            default:
                throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
                        + attachment.getClass().getName());
        }
        return attachment;
    }

	
	
	// ----------------------------------------
	// EuAction Readers
	// ----------------------------------------

	private ReadableBufferInterface readPageLoadDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {

		// Reads the version-15 layout: the 172-byte fixed block, then for mobile-native actions a
		// 140-byte block, the crash report bytes, a separately stored request-time count with
		// 24-byte entries, and a 22-byte block of model, CPU, orientation, root and signal data.
		// Returns the last buffer it read.
		ReadableBufferInterface rbi = bdi.nextBuffer(172);
		attachment.setClientDuration(rbi.getDouble());
		attachment.setServerDuration(rbi.getDouble());
		attachment.setNetworkDuration(rbi.getDouble());
		attachment.setSessionId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setPageId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setRemoteIp(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setFrameId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setTitle(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setType(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setName(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setUserAgent(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setTimeToFirstByteDebugInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setBandwidth(rbi.getFloat());
		attachment.setLatency(rbi.getInt());
		attachment.setDomNodes(rbi.getInt());
		attachment.setDomReadyDuration(rbi.getInt());
		attachment.setInterrupted(rbi.getBoolean());
		attachment.setClientErrorCount(rbi.getInt());
		attachment.setWarningCount(rbi.getInt());
		attachment.setHttpError4xxCount(rbi.getInt());
		attachment.setHttpError5xxCount(rbi.getInt());
		attachment.setSubFrameCount(rbi.getInt());
		attachment.setCustomActionCount(rbi.getInt());
		attachment.setRequestCount(rbi.getInt());
		attachment.setRequestSize(rbi.getInt());
		attachment.setResponseSize(rbi.getInt());
		attachment.setPageLoad(rbi.getBoolean());
		attachment.setInSubFrame(rbi.getBoolean());
		attachment.setPerceivedRenderTime(rbi.getInt());
		attachment.setBrowserWindowSizeWidth(rbi.getInt());
		attachment.setBrowserWindowSizeHeight(rbi.getInt());
		attachment.setMobileNative(rbi.getBoolean());
		if (attachment.isMobileNative()) {
			// Fourteen references, two floats, three ints, the crash timestamp and the crash
			// length; version 14 used 144 bytes here because the request-time count was still part
			// of this block.
			ReadableBufferInterface rbi1 = bdi.nextBuffer(140);
			attachment.setVisitorId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setDeviceName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setDeviceManufacturer(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setOs(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setConnectionType(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setResolution(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationBuildVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setMobileAdkVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setCarrierName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setGpsLocation(
					GpsLocation.locationFromString(resolveString(version >= 4, pri, rbi1.getFileReference())));
			attachment.setBatteryPercentage(rbi1.getFloat());
			attachment.setPhysicalMemory(rbi1.getInt());
			attachment.setMemoryFreePercentage(rbi1.getFloat());
			attachment.setRunningProcessesCount(rbi1.getInt());
			attachment.setCachedCrashSessionId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setCachedCrashTimestamp(rbi1.getLong());
			int crashReportLength = rbi1.getInt();
			if (crashReportLength > 0) {
				ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
				byte[] reportBytes = new byte[crashReportLength];
				rbi2.get(reportBytes);
				attachment.setCrashReport(reportBytes);
			}
			// The count is a separate 4-byte read after the crash bytes; the writer stores -1 for
			// none, which the > 0 test treats like 0.
			int requestTimeCount = bdi.nextBuffer(4).getInt();
			if (requestTimeCount > 0) {
				ReadableBufferInterface rbi2 = bdi.nextBuffer(requestTimeCount * 3 * Long.BYTES);
				for (int index = 0; index < requestTimeCount; index++) {
					String url = resolveString(version >= 4, pri, rbi2.getFileReference());
					long startTime = rbi2.getLong();
					long endTime = rbi2.getLong();
					attachment.addMobileRequestTimeInfo(url, new MobileRequestTimeInfo(startTime, endTime));
				}
			}
			// 22 bytes: two references, two booleans and the signal strength; the reason that the
			// writer puts right after them is read by the readers for version 17 and later.
			rbi = bdi.nextBuffer(22);
			attachment.setModelId(resolveString(version >= 4, pri, rbi.getFileReference()));
			attachment.setCpuInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
			attachment.setPortrait(rbi.getBoolean());
			attachment.setRooted(rbi.getBoolean());
			attachment.setSignalStrength(rbi.getInt());
		}
		return rbi;
	}

	private ReadableBufferInterface readActionWithFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 16 appends one boolean that is consumed and not kept.
		readPageLoadDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		rbi.getBoolean(); // flag is read but not used
		return rbi;
	}

	private ReadableBufferInterface readActionWithReason(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 17 adds the reason reference for mobile-native actions before that boolean;
		// records of other actions have no reason slot.
		readPageLoadDetails(attachment, bdi, pri, version);
		if (attachment.isMobileNative()) 
			attachment.setReason(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		rbi.getBoolean();
		return rbi;
	}
	
	private ReadableBufferInterface readActionWithId(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 18 appends the 4-byte action id after the version-17 fields.
		readActionWithReason(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(4);
		attachment.setActionId(rbi.getInt());
		return rbi;		
	}
	
	private ReadableBufferInterface readActionWithInfo(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 19 appends the info reference.
		readActionWithId(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}

	private ReadableBufferInterface readActionWithHybridFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {

		// Version 20 appends the hybrid flag.
		readActionWithInfo(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		attachment.setMobileHybrid(rbi.getBoolean());
		return rbi;
	}
	
	private ReadableBufferInterface readActionWithDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		
		// From version 21 the unused boolean of versions 16 to 20 is gone: reason, action id, info
		// and hybrid flag follow the page-load details directly, the order
		// writeEuActionNodeAttachment uses. Later readers build on this method, not on
		// readActionWithHybridFlag.
		ReadableBufferInterface rbi = readPageLoadDetails(attachment, bdi, pri, version);
		if (attachment.isMobileNative()) 
			attachment.setReason(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		
		attachment.setActionId(bdi.nextBuffer(4).getInt());
		attachment.setInfo(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		rbi = bdi.nextBuffer(1);
		attachment.setMobileHybrid(rbi.getBoolean());
		return rbi;
	}

	private ReadableBufferInterface readActionWithNetworkTech(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 22 adds the network technology, only for mobile-native actions.
		ReadableBufferInterface rbi = readActionWithDetails(attachment, bdi, pri, version);
		if (attachment.isMobileNative()) {
			attachment.setNetworkTechnology(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		}
		return rbi;
	}

	private ReadableBufferInterface readActionWithAppVersion(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 23 adds the application version for actions that are not mobile-native;
		// mobile-native ones already carry it in the device block.
		ReadableBufferInterface rbi = readActionWithNetworkTech(attachment, bdi, pri, version);
		if (!attachment.isMobileNative()) {
			rbi = bdi.nextBuffer(8);
			attachment.setApplicationVersion(resolveString(version >= 4, pri, rbi.getFileReference()));
		}
		return rbi;
	}

	private ReadableBufferInterface readActionGroup(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 24 appends 12 bytes: performance baseline and action group name.
		readActionWithAppVersion(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(12);
		attachment.setActionGroupPerformanceBaseline(rbi.getInt());
		attachment.setActionGroupName(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}

	private ReadableBufferInterface readUserExperienceZone(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 25 appends the user experience zone ordinal; Zone.fromOrdinalSave converts the
		// byte.
		readActionGroup(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		attachment.setUserExperienceZone(Zone.fromOrdinalSave(rbi.get()));
		return rbi;
	}

	private ReadableBufferInterface readThirdPartyDurations(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 26 appends the third-party and CDN total durations.
		readUserExperienceZone(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(16);
		attachment.setThirdPartyTotalDuration(rbi.getDouble());
		attachment.setCdnTotalDuration(rbi.getDouble());
		return rbi;
	}
	
	private ReadableBufferInterface readXhrDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 27 appends the XHR URL and the slowest image source.
		readThirdPartyDurations(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(16);
		attachment.setXhrUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setPerceivedRenderTimeSlowestImageSrc(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;

	}
	
	private ReadableBufferInterface readActionGroupType(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 28 appends the action group type, stored by its serialized text.
		readXhrDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setActionGroupType(
				ActionGroupConfig.Type.fromSerialized(resolveString(version >= 4, pri, rbi.getFileReference())));
		return rbi;
	}
	
	private ReadableBufferInterface readMetaData(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 29 appends the metadata reference.
		readActionGroupType(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setMetaData(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}
	
	private ReadableBufferInterface readSourceDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 30 appends source URL, source title and view duration, 24 bytes.
		readMetaData(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(24);
		attachment.setSourceUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setSourceTitle(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setViewDuration(rbi.getLong());
		return rbi;
	}
	
	private ReadableBufferInterface readSyntheticFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 31 appends the synthetic flag.
		readSourceDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		attachment.setSynthetic(rbi.getBoolean());
		return rbi;
	}

	private ReadableBufferInterface readContributions(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 32 appends five one-byte contributions in the writer's order: CDN, server,
		// network, first party, third party.
		readSyntheticFlag(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		attachment.setCdnContribution(rbi.get());
		attachment.setServerContribution(rbi.get());
		attachment.setNetworkContribution(rbi.get());
		attachment.setFirstPartyContribution(rbi.get());
		attachment.setThirdPartyContribution(rbi.get());
		return rbi;
	}

	private ReadableBufferInterface readTopFindings(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 33 appends the top-findings bit set.
		readContributions(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(4);
		attachment.setTopFindingsBitSet(rbi.getInt());
		return rbi;
	}

	private ReadableBufferInterface readPerformanceZone(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 34 appends the performance zone ordinal and the server error count.
		readTopFindings(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		attachment.setPerformanceZone(Zone.fromOrdinalSave(rbi.get()));
		attachment.setServerErrorCount(rbi.getInt());
		return rbi;
	}

	private ReadableBufferInterface readFirstPartyDuration(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		// Version 35, the one the writer emits, appends the first-party total duration.
		readPerformanceZone(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setFirstPartyTotalDuration(rbi.getDouble());
		return rbi;
	}
	
	
	
	// ----------------------------------------
	// Link Writers / Reader
	// ----------------------------------------

	private final void writeLinkAttachment(EuLinkNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// 9 bytes: version 2, then type and latency as ints.
		WriteableBufferInterface wbi = bdi.nextBuffer(9);
		wbi.put((byte) 2);
		wbi.putInt(attachment.getType());
		wbi.putInt(attachment.getLatency());

	}

	private EuLinkNodeAttachment readLinkAttachment(EuLinkNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		// Versions 0 to 2 share one layout, so all three read the same two ints from the 9-byte
		// buffer.
		ReadableBufferInterface rbi = bdi.nextBuffer(9);
		byte flag = rbi.get();

		switch (flag) {

		case 0:
		case 1:
		case 2: {
			attachment.setType(rbi.getInt());
			attachment.setLatency(rbi.getInt());
			break;
		}
		default: {
			throw new UnsupportedVersionException(
					"Minor Version " + flag + " can not be handled for Attachment " + attachment.getClass().getName());
		}
		}

		return attachment;
	}

	

	
	// ----------------------------------------
	// IntervalSet Writer / Reader
	// ----------------------------------------

	private final void writeIntervalSet(IntervalSet set, BufferDispenserInterface<WriteableBufferInterface> bdi)
			throws IOException {
		// Writes a 0 marker byte, the number of doubles and the doubles themselves in one buffer
		// of 5 + 8n bytes; a null set or null array gives count 0. Example: 4 doubles take 37
		// bytes.
		double[] intervals = null;
		int intervalCount = 0;
		if (set != null) {
			intervals = set.getAsArray();
			if (intervals != null)
				intervalCount = intervals.length;
		}

		WriteableBufferInterface wbi = bdi.nextBuffer(5 + 8 * intervalCount);
		wbi.put((byte) 0x00);
		wbi.putInt(intervalCount);
		if (intervals != null)
			for (double i : intervals) {
				wbi.putDouble(i);
			}
	}

	/**
	 * Reads the 5-byte head, then 8 bytes per double. A count of 0 returns null rather than an
	 * empty set, so an empty set that is written out comes back as null.
	 */
	private IntervalSet readIntervalSet(BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		IntervalSet set = null;
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte flag = rbi.get();
		switch (flag) {
		case 0x00:
			int intervals = rbi.getInt();
			if (intervals > 0) {
				ReadableBufferInterface rbi2 = bdi.nextBuffer(8 * intervals);
				double[] data = new double[intervals];
				for (int i = 0; i < intervals; ++i) {
					data[i] = rbi2.getDouble();
				}
				set = new IntervalSet(data);
			}
		}

		return set;
	}
	
	/**
	 * 55 bytes: version 5 (DEFAULT_FLAGS is 0, so the OR leaves 5), type ordinal, failed and
	 * interrupted flags, URL and action name references, start and stop, and the two W3C resource
	 * timing values.
	 */
	private final void writeThirdPartyAttachment(EuThirdPartyNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		final WriteableBufferInterface wbi = bdi.nextBuffer(1+4+1+1+8+8+8*4); 
		wbi.put((byte) (DEFAULT_FLAGS | (5)));
		
		wbi.putInt(attachment.getType().ordinal());
		wbi.putBoolean(attachment.isFailed());
		wbi.putBoolean(attachment.isInterrupted());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUrl()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getActionName()));
		wbi.putDouble(attachment.getStart());
		wbi.putDouble(attachment.getStop());
		wbi.putDouble(attachment.getW3CResourceTimingStartTime());
		wbi.putDouble(attachment.getW3CResourceTimingStopTime());
	}
	
	/**
	 * Writes version 5 in a 265-byte block (1 + 8 + 22*4 + 21*8): domain reference, then 22 ints
	 * and 21 longs of per-category statistics, ending with the slowest-resource count. The slowest
	 * resources follow as complete third-party records, each with its own version byte, and then
	 * seven interval sets.
	 */
	private final void writeThirdPartySummaryAttachment(EuThirdPartySummaryNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		final WriteableBufferInterface wbi = bdi.nextBuffer(1+8+22*4+21*8); 
		wbi.put((byte) (DEFAULT_FLAGS | (5)));
		
		// The domain reference is written with putLong, and readThirdPartySummaryAttachment reads
		// it back with getLong.
		wbi.putLong(pei.emitAttachmentString(attachment.getDomain()));
		
		wbi.putInt(attachment.getImagesSuccessful());
		wbi.putInt(attachment.getImagesFailed());
		wbi.putInt(attachment.getImagesInterrupted());
		wbi.putInt(attachment.getImagesCached());
		wbi.putInt(attachment.getImagesWithImpact());
		wbi.putInt(attachment.getImagesWithNetworkTiming());
		wbi.putLong(attachment.getImagesAverageDuration());
		wbi.putLong(attachment.getImagesMinDuration());
		wbi.putLong(attachment.getImagesMaxDuration());
		wbi.putLong(attachment.getImagesAverageNetworkDuration());
		wbi.putLong(attachment.getImagesMinNetworkDuration());
		wbi.putLong(attachment.getImagesMaxNetworkDuration());
			
		wbi.putInt(attachment.getScriptSuccessful());
		wbi.putInt(attachment.getScriptFailed());
		wbi.putInt(attachment.getScriptInterrupted());
		wbi.putInt(attachment.getScriptCached());
		wbi.putInt(attachment.getScriptWithImpact());
		wbi.putInt(attachment.getScriptWithNetworkTiming());
		wbi.putLong(attachment.getScriptAverageDuration());
		wbi.putLong(attachment.getScriptMinDuration());
		wbi.putLong(attachment.getScriptMaxDuration());
		wbi.putLong(attachment.getScriptAverageNetworkDuration());
		wbi.putLong(attachment.getScriptMinNetworkDuration());
		wbi.putLong(attachment.getScriptMaxNetworkDuration());
		
		wbi.putInt(attachment.getCustomCount());
		wbi.putLong(attachment.getCustomAverageDuration());
		wbi.putLong(attachment.getCustomMinDuration());
		wbi.putLong(attachment.getCustomMaxDuration());
		
		wbi.putInt(attachment.getCssSuccessful());
		wbi.putInt(attachment.getCssFailed());
		wbi.putInt(attachment.getCssInterrupted());
		wbi.putInt(attachment.getCssCached());
		wbi.putLong(attachment.getCssAverageNetworkDuration());
		wbi.putLong(attachment.getCssMinNetworkDuration());
		wbi.putLong(attachment.getCssMaxNetworkDuration());
		
		wbi.putInt(attachment.getOtherSuccessful());
		wbi.putInt(attachment.getOtherFailed());
		wbi.putInt(attachment.getOtherInterrupted());
		wbi.putInt(attachment.getOtherCached());
		wbi.putLong(attachment.getOtherAverageNetworkDuration());
		wbi.putLong(attachment.getOtherMinNetworkDuration());
		wbi.putLong(attachment.getOtherMaxNetworkDuration());
		
		// The count is the last field of the fixed block and the resources come after it, so the
		// reader knows how many nested records to read.
		wbi.putInt(attachment.getSlowestResources() != null ? attachment.getSlowestResources().size() : 0);
		if(attachment.getSlowestResources() != null) {
			for(EuThirdPartyNodeAttachment slowestResource : attachment.getSlowestResources()) {
				writeThirdPartyAttachment(slowestResource, bdi, pei);
			}
		}
		
		// The seven interval sets have to stay in this order: image, script, custom, CSS, other,
		// image W3C, script W3C, the order the version-5 reader uses.
		writeIntervalSet(attachment.getImageDurations(), bdi);
		writeIntervalSet(attachment.getScriptDurations(), bdi);
		writeIntervalSet(attachment.getCustomDurations(), bdi);
		writeIntervalSet(attachment.getCssDurations(), bdi);
		writeIntervalSet(attachment.getOtherDurations(), bdi);
		writeIntervalSet(attachment.getImageW3CDurations(), bdi);
		writeIntervalSet(attachment.getScriptW3CDurations(), bdi);
	}
	
	/**
	 * Reads the version byte on its own, then a block whose size depends on the version: 0 and 1
	 * hold raw long ids, 2 to 4 file references into the attachment string store, and 5 adds the
	 * two W3C timing doubles (54 bytes after the version).
	 */
	private EuThirdPartyNodeAttachment readThirdPartyAttachment(EuThirdPartyNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri) throws IOException {
		final byte get = bdi.nextBuffer(1).get();
		switch(get) {
			case 0:
			case 1: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*2); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveString(rbi.getLong()));
				attachment.setActionName(pri.resolveString(rbi.getLong()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				break;
			}
			case 2:
			case 3:
			case 4: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*2); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setActionName(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				break;
			}
			case 5: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*4); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setActionName(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				attachment.setW3CResourceTimingStartTime(rbi.getDouble());
				attachment.setW3CResourceTimingStopTime(rbi.getDouble());
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version "+get+" can not be handled for Attachment "+attachment.getClass().getName());
		}
		return attachment;
	}
	
	private EuThirdPartySummaryNodeAttachment readThirdPartySummaryAttachment(EuThirdPartySummaryNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri) throws IOException {

		final byte get = bdi.nextBuffer(1).get();
		switch(get) {
			case 0: {
				// Version 0 carries values that later layouts do not have; each is read with
				// getLong or getDouble only to move past it.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 13*8 + 2*8 + 6*4); 
				attachment.setDomain(pri.resolveString(rbi.getLong()));
				
				rbi.getLong(); // skipped, no longer used
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				// two skipped double values, no longer used
				rbi.getDouble();
				rbi.getDouble();
				
				// Slowest resources are nested third-party records read after the fixed block; a
				// count of 0 or below leaves the list unset.
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}
				
				break;
			}
			case 1:
			case 2: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 6*4 + 9*8); 
				// The domain is read as a long and resolved from the attachment string store for
				// version 2 and later, from the general pool for version 1.
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
	
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				// Versions 1 and 2 carry three interval sets; versions 3 and 4 add CSS and other,
				// and version 5 adds the two W3C sets.
				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				break;
			}
			case 3: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 12*4 + 15*8 + 2); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
					
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
					
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
					
				// Version 3 has a flag before each of the CSS and other groups that is read and
				// dropped; their failed and interrupted counts are not stored in this version and
				// are set to 0.
				rbi.getBoolean(); // skipped flag
				attachment.setCssSuccessful(rbi.getInt());
				attachment.setCssFailed(0);
				attachment.setCssInterrupted(0);
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
					
				rbi.getBoolean(); // skipped flag
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(0);
				attachment.setOtherInterrupted(0);
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
					
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}
				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				break;
			}
			case 4: {
				// Version 4 has the same fixed block as version 5 but ends without the two W3C
				// interval sets.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 22*4 + 21*8); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));

				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesWithImpact(rbi.getInt());
				attachment.setImagesWithNetworkTiming(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				attachment.setImagesAverageNetworkDuration(rbi.getLong());
				attachment.setImagesMinNetworkDuration(rbi.getLong());
				attachment.setImagesMaxNetworkDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptFailed(rbi.getInt());
				attachment.setScriptInterrupted(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptWithImpact(rbi.getInt());
				attachment.setScriptWithNetworkTiming(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				attachment.setScriptAverageNetworkDuration(rbi.getLong());
				attachment.setScriptMinNetworkDuration(rbi.getLong());
				attachment.setScriptMaxNetworkDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				attachment.setCssSuccessful(rbi.getInt());
				attachment.setCssFailed(rbi.getInt());
				attachment.setCssInterrupted(rbi.getInt());
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
				
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(rbi.getInt());
				attachment.setOtherInterrupted(rbi.getInt());
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				break;
			}
			case 5: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 22*4 + 21*8); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));

				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesWithImpact(rbi.getInt());
				attachment.setImagesWithNetworkTiming(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				attachment.setImagesAverageNetworkDuration(rbi.getLong());
				attachment.setImagesMinNetworkDuration(rbi.getLong());
				attachment.setImagesMaxNetworkDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptFailed(rbi.getInt());
				attachment.setScriptInterrupted(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptWithImpact(rbi.getInt());
				attachment.setScriptWithNetworkTiming(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				attachment.setScriptAverageNetworkDuration(rbi.getLong());
				attachment.setScriptMinNetworkDuration(rbi.getLong());
				attachment.setScriptMaxNetworkDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				attachment.setCssSuccessful(rbi.getInt());
				attachment.setCssFailed(rbi.getInt());
				attachment.setCssInterrupted(rbi.getInt());
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
				
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(rbi.getInt());
				attachment.setOtherInterrupted(rbi.getInt());
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				attachment.setImageW3CDurations(readIntervalSet(bdi));
				attachment.setScriptW3CDurations(readIntervalSet(bdi));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version "+get+" can not be handled for Attachment "+attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Reserves 94 bytes (1 + 1 + 16 + 19*4): version 2, navigation type ordinal, two start times
	 * as longs, eighteen timing ints and the action offset. For UNAVAILABLE only the version and
	 * type byte are written.
	 */
	private final void writeNavigationTiming(EuNavigationTimingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi)
			throws IOException {
		final int size = 94;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		// Encode version
		wbi.put((byte) 2);
		wbi.put((byte) attachment.getNavigationType().ordinal());

		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			wbi.putLong(attachment.getNavigationStartJavaScriptTime());
			wbi.putLong(attachment.getNavigationStartServerTime());

			wbi.putInt(attachment.getRedirectStart());
			wbi.putInt(attachment.getRedirectEnd());
			wbi.putInt(attachment.getFetchStart());
			wbi.putInt(attachment.getDomainLookupStart());
			wbi.putInt(attachment.getDomainLookupEnd());
			wbi.putInt(attachment.getConnectStart());
			wbi.putInt(attachment.getConnectEnd());
			wbi.putInt(attachment.getSecureConnectionStart());
			wbi.putInt(attachment.getRequestStart());
			wbi.putInt(attachment.getResponseStart());
			wbi.putInt(attachment.getResponseEnd());
			wbi.putInt(attachment.getDomLoading());
			wbi.putInt(attachment.getDomInteractive());
			wbi.putInt(attachment.getDomContentLoadedEventStart());
			wbi.putInt(attachment.getDomContentLoadedEventEnd());
			wbi.putInt(attachment.getDomComplete());
			wbi.putInt(attachment.getLoadEventStart());
			wbi.putInt(attachment.getLoadEventEnd());
			wbi.putInt(attachment.getActionOffset());
		}
	}

	private EuNavigationTimingNodeAttachment readNavigationTiming(EuNavigationTimingNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		// The first 90 bytes cover version, type, the two longs and eighteen ints; the action
		// offset of versions 2 and 3 is taken from a further 4-byte buffer.
		ReadableBufferInterface rbi = bdi.nextBuffer(90);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0:
			case 1:
				readNavigationTimingFields(attachment, rbi, minorVersion);
				break;
			case 2:
			case 3:
				readNavigationTimingFields(attachment, rbi, minorVersion);
				// the action offset is only written for available navigation types
				if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
					attachment.setActionOffset(bdi.nextBuffer(4).getInt());
				}
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	private void readNavigationTimingFields(EuNavigationTimingNodeAttachment attachment, ReadableBufferInterface rbi, int version) throws IOException {
		// The type byte is converted with NavigationType.fromOrd before any remapping.
		attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.fromOrd(rbi.get()));

		// versions before 2 used different ordinals for these navigation types
		if (version < 2) {
			// XHR is read as OTHER and OTHER as UNAVAILABLE; the checks sit in one if/else, so a
			// value is remapped only once.
			if (attachment.getNavigationType() == EuNavigationTimingNodeAttachment.NavigationType.XHR) {
				attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.OTHER);
			} else if (attachment.getNavigationType() == EuNavigationTimingNodeAttachment.NavigationType.OTHER) {
				attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE);
			}
		}

		// The timing fields are read only for available types, mirroring the writer.
		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			attachment.setNavigationStartJavaScriptTime(rbi.getLong());
			attachment.setNavigationStartServerTime(rbi.getLong());

			attachment.setRedirectStart(rbi.getInt());
			attachment.setRedirectEnd(rbi.getInt());
			attachment.setFetchStart(rbi.getInt());
			attachment.setDomainLookupStart(rbi.getInt());
			attachment.setDomainLookupEnd(rbi.getInt());
			attachment.setConnectStart(rbi.getInt());
			attachment.setConnectEnd(rbi.getInt());
			attachment.setSecureConnectionStart(rbi.getInt());
			attachment.setRequestStart(rbi.getInt());
			attachment.setResponseStart(rbi.getInt());
			attachment.setResponseEnd(rbi.getInt());
			attachment.setDomLoading(rbi.getInt());
			attachment.setDomInteractive(rbi.getInt());
			attachment.setDomContentLoadedEventStart(rbi.getInt());
			attachment.setDomContentLoadedEventEnd(rbi.getInt());
			attachment.setDomComplete(rbi.getInt());
			attachment.setLoadEventStart(rbi.getInt());
			attachment.setLoadEventEnd(rbi.getInt());
		}
	}

	/**
	 * 89 bytes: version 1, URL reference and start time (16), eleven timing ints (44), three size
	 * longs (24) and the action offset (4). The reader takes the first 85 and then the offset
	 * separately.
	 */
	private final void writeResourceTiming(EuResourceTimingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 89;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 1);

		// The URL reference is written with putLong; readResourceTimingFields reads it with
		// getLong and resolves it from the attachment string store.
		wbi.putLong(pei.emitAttachmentString(attachment.getResourceUrl()));
		wbi.putLong(attachment.getStartTime());

		wbi.putInt(attachment.getRedirectStart());
		wbi.putInt(attachment.getRedirectEnd());
		wbi.putInt(attachment.getFetchStart());
		wbi.putInt(attachment.getDomainLookupStart());
		wbi.putInt(attachment.getDomainLookupEnd());
		wbi.putInt(attachment.getConnectStart());
		wbi.putInt(attachment.getConnectEnd());
		wbi.putInt(attachment.getSecureConnectionStart());
		wbi.putInt(attachment.getRequestStart());
		wbi.putInt(attachment.getResponseStart());
		wbi.putInt(attachment.getResponseEnd());
		wbi.putLong(attachment.getTransferSize());
		wbi.putLong(attachment.getDecodedBodySize());
		wbi.putLong(attachment.getEncodedBodySize());
		wbi.putInt(attachment.getActionOffset());
	}

	/**
	 * 97 bytes: version 3, then info, severity and seven references (68 bytes, the block of
	 * versions 1 and 2), then file, line, column, stack and error code (28 bytes), the part
	 * version 3 added.
	 */
	private final void writeInfo(EuInfoNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 97;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 3);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getInfo()));
		// Severity is stored as its ordinal and read back with Severity.fromOrdinal.
		wbi.putInt(attachment.getSeverity().ordinal());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFile()));
		wbi.putInt(attachment.getLine());
		wbi.putInt(attachment.getColumn());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getStack()));
		wbi.putInt(attachment.getErrorCode());
	}

	/**
	 * 69 bytes: version 0, key reference, the float value and seven context references.
	 */
	private final void writeValue(EuValueNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 1 + 8 * 4 + 4 + 8 * 4;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getKey()));
		wbi.putFloat(attachment.getValue());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
	}

	/**
	 * Version 0 with key and value references followed by the same seven context references as the
	 * value attachment.
	 */
	private final void writeString(EuStringNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 69;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getKey()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getValue()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
	}

	/**
	 * Reads the version byte on its own. Version 0 uses raw long ids, versions 1 and 2 the shared
	 * readInfoFields block, and version 3 that block plus 28 bytes of source location, stack and
	 * error code.
	 */
	private EuInfoNodeAttachment readInfo(EuInfoNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		final int minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(68);

				attachment.setInfo(pri.resolveString(rbi.getLong()));
				attachment.setSeverity(ClientServerConstants.Severity.fromOrdinal(rbi.getInt()));
				attachment.setSessionId(pri.resolveString(rbi.getLong()));
				attachment.setPageId(pri.resolveString(rbi.getLong()));
				attachment.setFrameId(pri.resolveString(rbi.getLong()));
				attachment.setRemoteIp(pri.resolveString(rbi.getLong()));
				attachment.setUrl(pri.resolveString(rbi.getLong()));
				attachment.setTitle(pri.resolveString(rbi.getLong()));
				attachment.setUserAgent(pri.resolveString(rbi.getLong()));

				break;
			}
			case 1:
			case 2: {
				readInfoFields(attachment, pri, bdi.nextBuffer(1 * 4 + 8 * 8), minorVersion);
				break;
			}
			case 3: {
				readInfoFields(attachment, pri, bdi.nextBuffer(1 * 4 + 8 * 8), minorVersion);
				ReadableBufferInterface rbi = bdi.nextBuffer(4 + 4 * 2 + 8 * 2);

				attachment.setFile(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setLine(rbi.getInt());
				attachment.setColumn(rbi.getInt());
				attachment.setStack(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setErrorCode(rbi.getInt());
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Reads info, the severity ordinal and seven references; version 2 and later resolve them from
	 * the attachment string store, version 1 from the general pool.
	 */
	private void readInfoFields(EuInfoNodeAttachment attachment, PrimitiveResolverInterface pri, ReadableBufferInterface rbi, int version)
			throws IOException {
		attachment.setInfo(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setSeverity(ClientServerConstants.Severity.fromOrdinal(rbi.getInt()));
		attachment.setSessionId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setPageId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setFrameId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setRemoteIp(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setUrl(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setTitle(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setUserAgent(resolveString(version >= 2, pri, rbi.getFileReference()));
	}

	/**
	 * Only version 0 exists; every reference resolves from the attachment string store.
	 */
	private EuValueNodeAttachment readValue(EuValueNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(69);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				attachment.setKey(resolveString(true, pri, rbi.getFileReference()));
				attachment.setValue(rbi.getFloat());
				attachment.setSessionId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setPageId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setFrameId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setRemoteIp(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUrl(resolveString(true, pri, rbi.getFileReference()));
				attachment.setTitle(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUserAgent(resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Same layout as readValue with a string value in place of the float; only version 0 exists.
	 */
	private EuStringNodeAttachment readString(EuStringNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(69);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				attachment.setKey(resolveString(true, pri, rbi.getFileReference()));
				attachment.setValue(resolveString(true, pri, rbi.getFileReference()));
				attachment.setSessionId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setPageId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setFrameId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setRemoteIp(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUrl(resolveString(true, pri, rbi.getFileReference()));
				attachment.setTitle(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUserAgent(resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Reads an 85-byte block of version and fields; version 1 adds the action offset in the next 4
	 * bytes.
	 */
	private EuResourceTimingNodeAttachment readResourceTiming(EuResourceTimingNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(85);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0:
				readResourceTimingFields(attachment, pri, rbi);
				break;
			case 1:
				readResourceTimingFields(attachment, pri, rbi);
				rbi = bdi.nextBuffer(4);
				attachment.setActionOffset(rbi.getInt());
				break;
		}

		return attachment;
	}

	/**
	 * The resource URL was written with putLong, so it is read with getLong and then resolved from
	 * the attachment string store.
	 */
	private void readResourceTimingFields(EuResourceTimingNodeAttachment attachment, PrimitiveResolverInterface pri, ReadableBufferInterface rbi) throws IOException {
		attachment.setResourceUrl(pri.resolveAttachmentString(rbi.getLong()));
		attachment.setStartTime(rbi.getLong());

		attachment.setRedirectStart(rbi.getInt());
		attachment.setRedirectEnd(rbi.getInt());
		attachment.setFetchStart(rbi.getInt());
		attachment.setDomainLookupStart(rbi.getInt());
		attachment.setDomainLookupEnd(rbi.getInt());
		attachment.setConnectStart(rbi.getInt());
		attachment.setConnectEnd(rbi.getInt());
		attachment.setSecureConnectionStart(rbi.getInt());
		attachment.setRequestStart(rbi.getInt());
		attachment.setResponseStart(rbi.getInt());
		attachment.setResponseEnd(rbi.getInt());
		attachment.setTransferSize(rbi.getLong());
		attachment.setDecodedBodySize(rbi.getLong());
		attachment.setEncodedBodySize(rbi.getLong());
	}

	/**
	 * Version 0 in a 91-byte buffer; readStreamingMedia requests the same 91 bytes, so both sizes
	 * must change together.
	 */
	private final void writeStreamingMedia(EuStreamingMediaNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		int size = 91;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getMediaType()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSource()));
		wbi.putFloat(attachment.getDuration());
		wbi.putBoolean(attachment.isUserTriggered());
		wbi.putBoolean(attachment.isWatchedUntilEnd());
		wbi.putFloat(attachment.getMaxPlayTime());
		wbi.putLong(attachment.getPlayTime());
		wbi.putLong(attachment.getBufferingCount());
		wbi.putLong(attachment.getBufferingTime());
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
	}

	/**
	 * Only version 0 exists; every reference is resolved from the attachment string store.
	 */
	private EuStreamingMediaNodeAttachment readStreamingMedia(EuStreamingMediaNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		final int size = 91;
		ReadableBufferInterface rbi = bdi.nextBuffer(size);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				attachment.setMediaType(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setSource(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setDuration(rbi.getFloat());
				attachment.setUserTriggered(rbi.getBoolean());
				attachment.setWatchedUntilEnd(rbi.getBoolean());
				attachment.setMaxPlayTime(rbi.getFloat());
				attachment.setPlayTime(rbi.getLong());
				attachment.setBufferingCount(rbi.getLong());
				attachment.setBufferingTime(rbi.getLong());
				attachment.setRemoteIp(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setUserAgent(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setSessionId(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}

		return attachment;
	}

	/**
	 * Writes version 2: the deserialize flag, class, method and file references, and the line
	 * number.
	 */
	private final void writeHeapNodeAttachment(HeapNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(33);
		buffer.put((byte) 2); 
		buffer.putBoolean(remoteCallNodeAttachment.isDeserialize());
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getAllocClassName()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getAllocMethodName()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getFileName()));
		buffer.putInt(remoteCallNodeAttachment.getLineNumber());
	}

	/**
	 * Version 0 reads raw long ids; versions 1 and 2 read file references, resolved from the
	 * attachment string store only for version 2.
	 */
	private AbstractNodeAttachment readHeapNodeAttachment(HeapNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
			ReadableBufferInterface buffer0 = bdi.nextBuffer(32);
			remoteCallNodeAttachment.setDeserialize(buffer0.getBoolean());
			remoteCallNodeAttachment.setAllocClassName(attachmentResolver.resolveString(buffer0.getLong()));
			remoteCallNodeAttachment.setAllocMethodName(attachmentResolver.resolveString(buffer0.getLong()));
			remoteCallNodeAttachment.setFileName(attachmentResolver.resolveString(buffer0.getLong()));
			remoteCallNodeAttachment.setLineNumber(buffer0.getInt());
			break;
		case 1:
		case 2:
			ReadableBufferInterface buffer1 = bdi.nextBuffer(32);
			remoteCallNodeAttachment.setDeserialize(buffer1.getBoolean());
			remoteCallNodeAttachment.setAllocClassName(resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference()));
			remoteCallNodeAttachment.setAllocMethodName(resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference()));
			remoteCallNodeAttachment.setFileName(resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference()));
			remoteCallNodeAttachment.setLineNumber(buffer1.getInt());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + remoteCallNodeAttachment.getClass().getName());
		}

		return remoteCallNodeAttachment;
	}

	/**
	 * 38 bytes: version 2, last, sum, min and max of the duration statistics, the count and the
	 * reason byte.
	 */
	private final void writeRuntimeSuspensionAttachment(RuntimeSuspensionNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8*4 + 4 + 1);
		buffer.put((byte) 2); 
		
		final StatCounter statCounter = remoteCallNodeAttachment.getDurationStat();
		buffer.putDouble(statCounter.getLast());
		buffer.putDouble(statCounter.getSum());
		buffer.putDouble(statCounter.getMin());
		buffer.putDouble(statCounter.getMax());
		buffer.putInt(statCounter.getCount());
		buffer.put(remoteCallNodeAttachment.getReason());
	}

	/**
	 * Builds a new attachment through the constructor that matches each version: version 0 has
	 * last, sum and reason, 1 sum, count and reason, 2 all statistics.
	 */
	private RuntimeSuspensionNodeAttachment readRuntimeSuspensionAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
			ReadableBufferInterface buffer0 = bdi.nextBuffer(8 + 8 + 1);
			double last = buffer0.getDouble();
			double sumInMillis0 = buffer0.getDouble();
			byte reason0 = buffer0.get();

			return new RuntimeSuspensionNodeAttachment(last, sumInMillis0, reason0);
		case 1:
			ReadableBufferInterface buffer1 = bdi.nextBuffer(8 + 4 + 1);
			double sumInMillis1 = buffer1.getDouble();
			int count = buffer1.getInt();
			byte reason1 = buffer1.get();

			return new RuntimeSuspensionNodeAttachment(sumInMillis1, count, reason1);
		case 2:
			ReadableBufferInterface buffer2 = bdi.nextBuffer(8 + 8 + 8 + 8 + 4 + 1);
			double last2 = buffer2.getDouble();
			double sum2 = buffer2.getDouble();
			double min2 = buffer2.getDouble();
			double max2 = buffer2.getDouble();
			int count2 = buffer2.getInt();
			byte reason2 = buffer2.get();

			return new RuntimeSuspensionNodeAttachment(last2, sum2, min2, max2, count2, reason2);
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Runtime Suspension Attachment");
		}
	}

	/**
	 * Writes version 1: the count, then 28 bytes per compilation (duration, CPU time, path
	 * reference, count) in the same buffer; 2 compilations take 1 + 4 + 56 = 61 bytes.
	 */
	private final void writeCompilationTimeAttachment(CompilationTimeNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 4 + (24 + 4) * remoteCallNodeAttachment.getNumberOfFileCompilations());
		buffer.put((byte) 1); 

		buffer.putInt(remoteCallNodeAttachment.getNumberOfFileCompilations());
		for (int i = 0; i < remoteCallNodeAttachment.getNumberOfFileCompilations(); i++) {
			buffer.putDouble(remoteCallNodeAttachment.getCompilationDuration(i));
			buffer.putDouble(remoteCallNodeAttachment.getCompilationCpuTime(i));
			buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getFileCompilationPath(i)));
			buffer.putInt(remoteCallNodeAttachment.getCompilationCount(i));
		}
	}

	/**
	 * Version byte and count are read together. Version 0 stored one double per entry (20 bytes),
	 * used for both duration and CPU time; version 1 stores two doubles (28 bytes).
	 */
	private CompilationTimeNodeAttachment readCompilationTimeAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		byte minorVersion = buffer.get();

		switch (minorVersion) {
		case 0:
			int numberOfFileCompilations0 = buffer.getInt();
			ReadableBufferInterface buffer0 = bdi.nextBuffer((8 + 8 + 4)*numberOfFileCompilations0);

			final CompilationTimeNodeAttachment compilationTimeNodeAttachment0 = new CompilationTimeNodeAttachment();
			for (int i = 0; i < numberOfFileCompilations0; i++) {
				double cpuTime = buffer0.getDouble();
				compilationTimeNodeAttachment0.addCompilationTime(cpuTime, cpuTime, resolveString(true, attachmentResolver, buffer0.getFileReference()), buffer0.getInt());
			}
			return compilationTimeNodeAttachment0;
		case 1:
			int numberOfFileCompilations = buffer.getInt();
			ReadableBufferInterface buffer1 = bdi.nextBuffer((8 + 8 + 8 + 4)*numberOfFileCompilations);

			final CompilationTimeNodeAttachment compilationTimeNodeAttachment1 = new CompilationTimeNodeAttachment();
			for (int i = 0; i < numberOfFileCompilations; i++) {
				// Java evaluates arguments left to right, so the two doubles, the reference and
				// the int are read in stored order.
				compilationTimeNodeAttachment1.addCompilationTime(buffer1.getDouble(), buffer1.getDouble(), resolveString(true, attachmentResolver, buffer1.getFileReference()), buffer1.getInt());
			}
			return compilationTimeNodeAttachment1;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Compilation Time Attachment"); 
		}
	}

	/**
	 * Every version starts with the failure part, then the parameters and class name; version 3
	 * adds the test name.
	 */
	private TestNodeAttachment readTestNodeAttachment(TestNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
			readTestFailure(minorVersion, remoteCallNodeAttachment, bdi, attachmentResolver);

			ReadableBufferInterface buffer0 = bdi.nextBuffer(8 * 2);
			remoteCallNodeAttachment.setParameters(attachmentResolver.resolveString(buffer0.getLong()));
			remoteCallNodeAttachment.setClassName(attachmentResolver.resolveString(buffer0.getLong()));
			break;
		case 1:
		case 2:
			readTestFailure(minorVersion, remoteCallNodeAttachment, bdi, attachmentResolver);

			ReadableBufferInterface buffer1 = bdi.nextBuffer(8 * 2);
			remoteCallNodeAttachment.setParameters(resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference()));
			remoteCallNodeAttachment.setClassName(resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference()));
			break;
		case 3:
			readTestFailure(minorVersion, remoteCallNodeAttachment, bdi, attachmentResolver);

			ReadableBufferInterface buffer2 = bdi.nextBuffer(8 * 3);
			remoteCallNodeAttachment.setParameters(resolveString(minorVersion >= 2, attachmentResolver, buffer2.getFileReference()));
			remoteCallNodeAttachment.setClassName(resolveString(minorVersion >= 2, attachmentResolver, buffer2.getFileReference()));
			remoteCallNodeAttachment.setTestName(resolveString(minorVersion >= 2, attachmentResolver, buffer2.getFileReference()));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + remoteCallNodeAttachment.getClass().getName());
		}

		return remoteCallNodeAttachment;
	}

	/**
	 * A one-byte failed flag, then a message reference only when it is set; versions 0 and 1 hold
	 * a general-pool reference, 2 and 3 one in the attachment string store.
	 */
	private void readTestFailure(int minorVersion, TestNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {
		remoteCallNodeAttachment.setFailed(bdi.nextBuffer(1).getBoolean());
		if (remoteCallNodeAttachment.isFailed()) {
			ReadableBufferInterface buffer = bdi.nextBuffer(8);
			switch (minorVersion) {
			case 0:
			case 1:
				remoteCallNodeAttachment.setFailureMessage(attachmentResolver.resolveString(buffer.getLong()));
				break;
			case 2:
			case 3:
				remoteCallNodeAttachment.setFailureMessage(attachmentResolver.resolveAttachmentString(buffer.getFileReference()));
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + remoteCallNodeAttachment.getClass().getName());
			}
		}
	}

	/**
	 * Writes version 3: version and failed flag, the failure message only when failed, then
	 * parameter, class name and test name references.
	 */
	private final void writeTestNodeAttachment(TestNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(2);
		buffer.put((byte) 3); 
		buffer.putBoolean(remoteCallNodeAttachment.isFailed());
		if (remoteCallNodeAttachment.isFailed()) {
			WriteableBufferInterface buffer2 = bdi.nextBuffer(8);
			buffer2.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getFailureMessage()));
		}
		WriteableBufferInterface buffer1 = bdi.nextBuffer(8 * 3);
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getParameters()));
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getClassName()));
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getTestName()));
	}

	/**
	 * Consumes a timer record of versions 0 to 3 and keeps no values; the strings are resolved,
	 * but the results are not used.
	 */
	@SuppressWarnings("unused")
	private void skipTimerNodeAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		ReadableBufferInterface buffer = bdi.nextBuffer(1);
		byte minorVersion = buffer.get();

		switch (minorVersion) {
		case 0:
			ReadableBufferInterface buffer0 = bdi.nextBuffer(4 + 8);
			buffer0.getInt();
			attachmentResolver.resolveString(buffer0.getLong());
			break;
		case 1:
		case 2:
			ReadableBufferInterface buffer1 = bdi.nextBuffer(4 + 8);
			buffer1.getInt();
			resolveString(minorVersion >= 2, attachmentResolver, buffer1.getFileReference());
			break;
		case 3:
			ReadableBufferInterface buffer2 = bdi.nextBuffer(4 + 8 + 8);
			buffer2.getInt();
			resolveString(minorVersion >= 2, attachmentResolver, buffer2.getFileReference());
			resolveString(minorVersion >= 2, attachmentResolver, buffer2.getFileReference());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for TimerNodeAttachment");
		}
	}

	/**
	 * 6 bytes: version 0, type byte and delay int, the layout writeLinkNodeAttachment writes.
	 */
	private LinkNodeAttachment readLinkNodeAttachment(LinkNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface buffer0 = bdi.nextBuffer(1 + 1 + 4);

		byte minorVersion = buffer0.get();
		switch (minorVersion) {
		case 0:
			remoteCallNodeAttachment.setType(buffer0.get());
			remoteCallNodeAttachment.setDelay(buffer0.getInt());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + remoteCallNodeAttachment.getClass().getName());
		}

		return remoteCallNodeAttachment;
	}

	private final void writeLinkNodeAttachment(LinkNodeAttachment remoteCallNodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 1 + 4);
		buffer.put((byte) 0);
		buffer.put(remoteCallNodeAttachment.getType());
		buffer.putInt(remoteCallNodeAttachment.getDelay());
	}

	/**
	 * Version 0 reads a raw long id, 1 a file reference in the general pool, 2 adds the pool size,
	 * and 3 resolves the username from the attachment string store. Pool data is stored as an int
	 * index and resolved through FileSessionPrimitiveResolverInterface.
	 */
	private ConnectionPoolNodeAttachment readConnectionPoolAttachment(ConnectionPoolNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
		{
			final ReadableBufferInterface buffer = bdi.nextBuffer(4 + 8 + 4);
			attachment.setOccupiedPoolSize(buffer.getInt());
			attachment.setUsername(attachmentResolver.resolveString(buffer.getLong()));
			attachment.setData(((FileSessionPrimitiveResolverInterface) attachmentResolver).resolveConnectionPoolData(buffer.getInt()));
		}
			break;
		case 1:
		{
			final ReadableBufferInterface buffer = bdi.nextBuffer(4 + 8 + 4);
			attachment.setOccupiedPoolSize(buffer.getInt());
			attachment.setUsername(attachmentResolver.resolveString(buffer.getFileReference()));
			attachment.setData(((FileSessionPrimitiveResolverInterface) attachmentResolver).resolveConnectionPoolData(buffer.getInt()));
		}
			break;
		case 2:
		case 3:
		{
			final ReadableBufferInterface buffer = bdi.nextBuffer(4 + 8 + 4 + 4);
			attachment.setOccupiedPoolSize(buffer.getInt());
			attachment.setUsername(resolveString(minorVersion >= 3, attachmentResolver, buffer.getFileReference()));
			attachment.setData(((FileSessionPrimitiveResolverInterface) attachmentResolver).resolveConnectionPoolData(buffer.getInt()));
			attachment.setPoolSize(buffer.getInt());
		}
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + attachment.getClass().getName());
		}

		return attachment;
	}

	/**
	 * 21 bytes: version 3, occupied size, username reference, an int index for the pool data from
	 * emitConnectionPoolData, and the pool size. The emitter must be a
	 * FileSessionPrimitiveEmitterInterface.
	 */
	private final void writeConnectionPoolAttachment(ConnectionPoolNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter) throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 4 + 8 + 4 + 4);
		buffer.put((byte) 3);
		buffer.putInt(attachment.getOccupiedPoolSize());
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getUsername()));
		buffer.putInt(((FileSessionPrimitiveEmitterInterface) attachmentEmitter).emitConnectionPoolData(attachment.getData()));
		buffer.putInt(attachment.getPoolSize());
	}
	
	/**
	 * Only version 0: transaction id, call type protocol id, system id, task id and unit-of-work
	 * id, 29 bytes after the version.
	 */
	private CicsTransactionNodeAttachment readCicsTransactionAttachment(CicsTransactionNodeAttachment attachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {
		
		byte minorVersion = bdi.nextBuffer(1).get();
		
		switch (minorVersion) {
		case 0:
			ReadableBufferInterface buffer = bdi.nextBuffer(8 + 1 + 8 + 4 + 8);
			attachment.setTransactionId(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setTransactionCallType(AbstractZosTransactionNodeAttachment.TransactionCallType.fromProtocolId(buffer.get()));
			attachment.setSysId(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setTaskId(buffer.getInt());
			attachment.setUnitOfWorkId(buffer.getLong());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + attachment.getClass().getName());
		}
		
		return attachment;
	}
	
	/**
	 * 30 bytes in the order the reader's version 0 expects.
	 */
	private final void writeCicsTransactionAttachment(CicsTransactionNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface attachmentEmitter) throws IOException {
		
		final WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8 + 1 + 8 + 4 + 8);
		
		buffer.put((byte) 0);
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getTransactionId()));
		buffer.put(attachment.getTransactionCallType().getProtocolId());
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getSysId()));
		buffer.putInt(attachment.getTaskId());
		buffer.putLong(attachment.getUnitOfWorkId());
	}
	
	/**
	 * Version 0, 38 bytes after the version: transaction id, call type, terminal name, user id and
	 * unit-of-work id, the segment count byte and the message length.
	 */
	private ImsTransactionNodeAttachment readImsTransactionAttachment(ImsTransactionNodeAttachment attachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {
		
		byte minorVersion = bdi.nextBuffer(1).get();
		
		switch (minorVersion) {
		case 0:
			ReadableBufferInterface buffer = bdi.nextBuffer(8 + 1 + 8 + 8 + 8 + 1 + 4);
			attachment.setTransactionId(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setTransactionCallType(AbstractZosTransactionNodeAttachment.TransactionCallType.fromProtocolId(buffer.get()));
			attachment.setTerminalName(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setUserId(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setUnitOfWorkId(resolveString(true, attachmentResolver, buffer.getFileReference()));
			attachment.setMessageSegmentCount(buffer.get());
			attachment.setMessageLength(buffer.getInt());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + attachment.getClass().getName());
		}
		
		return attachment;
	}
	
	/**
	 * 39 bytes, version 0, in the reader's order.
	 */
	private final void writeImsTransactionAttachment(ImsTransactionNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface attachmentEmitter) throws IOException {
		
		final WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8 + 1 + 8 + 8 + 8 + 1 + 4);
		
		buffer.put((byte) 0);
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getTransactionId()));
		buffer.put(attachment.getTransactionCallType().getProtocolId());
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getTerminalName()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getUserId()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(attachment.getUnitOfWorkId()));
		buffer.put(attachment.getMessageSegmentCount());
		buffer.putInt(attachment.getMessageLength());
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	private ImsTransactionExecutionNodeAttachment readImsTransactionExecutionNodeAttachment(ImsTransactionExecutionNodeAttachment ina,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Version 1 puts transaction id and call type in front of version 0's 27 bytes, 36 bytes
		// in all.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch (minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(27);
				ina.setPsbName(this.resolveString(true, pri, rbi.getFileReference()));
				ina.setUnitOfWorkId(this.resolveString(true, pri, rbi.getFileReference()));
				ina.setScheduleCount(rbi.getInt());
				ina.setCommitCount(rbi.getInt());
				ina.setExecutionClass(rbi.getShort());
				ina.setCurrentPriority(rbi.get());
				break;
			}
			case 1: {
				ReadableBufferInterface rbi = bdi.nextBuffer(36);
				ina.setTransactionId(this.resolveString(true, pri, rbi.getFileReference()));
				ina.setTransactionCallType(AbstractZosTransactionNodeAttachment.TransactionCallType.fromProtocolId(rbi.get()));
				ina.setPsbName(this.resolveString(true, pri, rbi.getFileReference()));
				ina.setUnitOfWorkId(this.resolveString(true, pri, rbi.getFileReference()));
				ina.setScheduleCount(rbi.getInt());
				ina.setCommitCount(rbi.getInt());
				ina.setExecutionClass(rbi.getShort());
				ina.setCurrentPriority(rbi.get());
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
					+ ina.getClass().getName());
		}
		return ina;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeImsTransactionExecutionNodeAttachment(ImsTransactionExecutionNodeAttachment ina, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// 37 bytes, version 1, in the order of the reader's version 1.
		WriteableBufferInterface wbi = bdi.nextBuffer(37);
		wbi.put((byte)1);
		wbi.putFileReference(pei.emitAttachmentString(ina.getTransactionId()));
		wbi.put(ina.getTransactionCallType().getProtocolId());
		wbi.putFileReference(pei.emitAttachmentString(ina.getPsbName()));
		wbi.putFileReference(pei.emitAttachmentString(ina.getUnitOfWorkId()));
		wbi.putInt(ina.getScheduleCount());
		wbi.putInt(ina.getCommitCount());
		wbi.putShort(ina.getExecutionClass());
		wbi.put(ina.getCurrentPriority());
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private DLINodeAttachment readDLINodeAttachment(DLINodeAttachment dli, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Version 1 adds the database or LTERM name and status code references to version 0's
		// four.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(22);
				dli.setPcbName(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setSegmentName(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setSegmentLevel(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setProcopt(this.resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			case 1: {
				ReadableBufferInterface rbi = bdi.nextBuffer(32);
				dli.setPcbName(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setSegmentName(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setSegmentLevel(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setProcopt(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setDbOrLTERMName(this.resolveString(true, pri, rbi.getFileReference()));
				dli.setStatusCode(this.resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
					+ dli.getClass().getName());
		}
		return dli;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeDLINodeAttachment(DLINodeAttachment dli, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// Writes version 1: six references in the order the reader's version 1 resolves them.
		WriteableBufferInterface wbi = bdi.nextBuffer(32);
		wbi.put((byte)1);
		wbi.putFileReference(pei.emitAttachmentString(dli.getPcbName()));
		wbi.putFileReference(pei.emitAttachmentString(dli.getSegmentName()));
		wbi.putFileReference(pei.emitAttachmentString(dli.getSegmentLevel()));
		wbi.putFileReference(pei.emitAttachmentString(dli.getProcopt()));
		wbi.putFileReference(pei.emitAttachmentString(dli.getDbOrLTERMName()));
		wbi.putFileReference(pei.emitAttachmentString(dli.getStatusCode()));
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private MemoryUsageAttachment readMemoryUsageAttachment(MemoryUsageAttachment m, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// 9 bytes: version 0, start and peak ints.
		ReadableBufferInterface rbi = bdi.nextBuffer(9);
		byte minorVersion = rbi.get();
		switch(minorVersion) {
			case 0: {
				m.setStart(rbi.getInt());
				m.setPeak(rbi.getInt());
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
					+ m.getClass().getName());
		}
		return m;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeMemoryUsageAttachment(MemoryUsageAttachment m, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		WriteableBufferInterface wbi =bdi.nextBuffer(9);
		wbi.put((byte)0);
		wbi.putInt(m.getStart());
		wbi.putInt(m.getPeak());
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CustomExternalCallNodeAttachment readCustomExternalCallNodeAttachment(CustomExternalCallNodeAttachment ceca, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Version 0 stored only the instance name; version 1 stores the group name first.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(8);
				ceca.getConfig().setInstanceName(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			}
			case 1: {
				ReadableBufferInterface rbi = bdi.nextBuffer(16);
				ceca.getConfig().setGroupName(pri.resolveAttachmentString(rbi.getFileReference()));
				ceca.getConfig().setInstanceName(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
				+ ceca.getClass().getName());
		}
		return ceca;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeCustomExternalCallNodeAttachment(CustomExternalCallNodeAttachment ceca, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// 17 bytes: version 1, group and instance name references.
		WriteableBufferInterface wbi = bdi.nextBuffer(17);
		wbi.put((byte)1);
		wbi.putFileReference(pei.emitAttachmentString(ceca.getConfig().getGroupName()));
		wbi.putFileReference(pei.emitAttachmentString(ceca.getConfig().getInstanceName()));
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CTGRequestNodeAttachment readCTGRequestNodeAttachment(CTGRequestNodeAttachment ctgrna, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// 81 bytes after the version: server-side flag, request type, flow type, gateway URL, call
		// type, commarea length, extend mode and six references.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(81);
				ctgrna.setIsServerSide(rbi.getBoolean());
				ctgrna.setRequestType(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setFlowType(rbi.getInt());
				ctgrna.setGatewayUrl(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setCallType(rbi.getInt());
				ctgrna.setCommareaLength(rbi.getInt());
				ctgrna.setExtendMode(rbi.getInt());
				ctgrna.setObjectName(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setProgram(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setServer(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setTermId(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setTransId(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setUserId(this.resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
				+ ctgrna.getClass().getName());
		}
		return ctgrna;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeCTGRequestNodeAttachment(CTGRequestNodeAttachment ctgrna, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// 82 bytes, version 0, in the reader's order.
		WriteableBufferInterface wbi = bdi.nextBuffer(82);
		wbi.put((byte)0); // minor version
		wbi.putBoolean(ctgrna.getIsServerSide());
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getRequestType()));
		wbi.putInt(ctgrna.getFlowType());
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getGatewayUrl()));
		wbi.putInt(ctgrna.getCallType());
		wbi.putInt(ctgrna.getCommareaLength());
		wbi.putInt(ctgrna.getExtendMode());
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getObjectName()));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getProgram()));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getServer()));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getTermId()));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getTransId()));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getUserId()));
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CTGResponseNodeAttachment readCTGResponseNodeAttachment(CTGResponseNodeAttachment ctgrna, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// 13 bytes after the version: server-side flag, request type reference and return code.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(13);
				ctgrna.setIsServerSide(rbi.getBoolean());
				ctgrna.setRequestType(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setRc(rbi.getInt());
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
				+ ctgrna.getClass().getName());
		}
		return ctgrna;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeCTGResponseNodeAttachment(CTGResponseNodeAttachment ctgrna, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// 14 bytes, version 0.
		WriteableBufferInterface wbi = bdi.nextBuffer(14);
		wbi.put((byte)0); // minor version
		wbi.putBoolean(ctgrna.getIsServerSide());
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getRequestType()));
		wbi.putInt(ctgrna.getRc());
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ClientSideWebrequestNodeAttachment readClientSideWebrequestNodeAttachment(ClientSideWebrequestNodeAttachment ctgrna, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Versions 1 to 3 stored the external flag inverted and clear it when the communication
		// side is 1; versions 4 and 5 store it directly. Version 1 has an extra unused byte before
		// the flag, version 3 adds the query string, and version 5 the link-inserted flag.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(20);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				break;
			}
			case 1: {
				ReadableBufferInterface rbi = bdi.nextBuffer(22);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				rbi.get();  // skip one unused byte
				ctgrna.setIsExternalCommunicationRequest(!rbi.getBoolean());
				if(ctgrna.getCommunicationSide() == 1) {
					ctgrna.setIsExternalCommunicationRequest(false);
				}
				break;
			}
			case 2: {
				ReadableBufferInterface rbi = bdi.nextBuffer(21);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				ctgrna.setIsExternalCommunicationRequest(!rbi.getBoolean());
				if(ctgrna.getCommunicationSide() == 1) {
					ctgrna.setIsExternalCommunicationRequest(false);
				}
				break;
			}
			case 3: {
				ReadableBufferInterface rbi = bdi.nextBuffer(29);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setQueryString(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				ctgrna.setIsExternalCommunicationRequest(!rbi.getBoolean());
				if(ctgrna.getCommunicationSide() == 1) {
					ctgrna.setIsExternalCommunicationRequest(false);
				}
				break;
			}
			case 4: {
				ReadableBufferInterface rbi = bdi.nextBuffer(29);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setQueryString(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				ctgrna.setIsExternalCommunicationRequest(rbi.getBoolean());
				break;
			}
			case 5: {
				ReadableBufferInterface rbi = bdi.nextBuffer(30);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setQueryString(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				ctgrna.setIsExternalCommunicationRequest(rbi.getBoolean());
				ctgrna.setLinkInserted(rbi.getBoolean());
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
				+ ctgrna.getClass().getName());
		}
		return ctgrna;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Write methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private final void writeClientSideWebrequestNodeAttachment(ClientSideWebrequestNodeAttachment ctgrna, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// 31 bytes: version 5, URI and query string as confidential references, request method,
		// status, external flag and link-inserted flag.
		WriteableBufferInterface wbi = bdi.nextBuffer(31);
		wbi.put((byte)5); // minor version
		wbi.putFileReference(pei.emitConfidentialAttachmentString(ctgrna.getUri(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(ctgrna.getQueryString(), ConfidentialStringType.ClientSideQueryString));
		wbi.putFileReference(pei.emitAttachmentString(ctgrna.getRequestMethod()));
		wbi.putInt(ctgrna.getResponseStatus());
		wbi.putBoolean(ctgrna.isExternalCommunicationRequest());
		wbi.putBoolean(ctgrna.hasLinkBeenInserted());
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private EuWebRequestNodeAttachment readEuWebRequestNodeAttachment(EuWebRequestNodeAttachment ctgrna, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Versions 0 and 1 carry an unused boolean after the ids; version 1 adds the
		// initial-session flag, and version 2 keeps that flag without the unused byte.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				ReadableBufferInterface rbi = bdi.nextBuffer(33);
				ctgrna.setSessionCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setPageContextCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setReferrer(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestID(rbi.getInt());
				ctgrna.setResponseID(rbi.getInt());
				rbi.getBoolean();  // skip one unused boolean
				break;
			}
			case 1: {
				ReadableBufferInterface rbi = bdi.nextBuffer(34);
				ctgrna.setSessionCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setPageContextCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setReferrer(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestID(rbi.getInt());
				ctgrna.setResponseID(rbi.getInt());
				rbi.getBoolean(); // skip one unused boolean
				ctgrna.setInitialSessionRequest(rbi.getBoolean());
				break;
			}
			case 2: {
				ReadableBufferInterface rbi = bdi.nextBuffer(33);
				ctgrna.setSessionCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setPageContextCookie(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setReferrer(this.resolveString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestID(rbi.getInt());
				ctgrna.setResponseID(rbi.getInt());
				ctgrna.setInitialSessionRequest(rbi.getBoolean());
				break;
			}
			default: throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
				+ ctgrna.getClass().getName());
		}
		return ctgrna;
	}

	private final void writeEuWebRequestAttachment(
			EuWebRequestNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 34 bytes: version 2, session cookie, page context cookie and referrer references,
		// request and response ids and the initial-session flag.
		WriteableBufferInterface wbi = bdi.nextBuffer(34);
		wbi.put((byte) 2);
		wbi.putFileReference(pei.emitAttachmentString(attachment
				.getSessionCookie()));
		wbi.putFileReference(pei.emitAttachmentString(attachment
				.getPageContextCookie()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment
				.getReferrer(), ConfidentialStringType.ServletURI));
		wbi.putInt(attachment.getRequestID());
		wbi.putInt(attachment.getResponseID());
		wbi.putBoolean(attachment.isInitialSessionRequest());
	}

	private final void writeBtValueAttachment(
			BtValueNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 5 + 16n bytes: version 0, pair count, then key and value references through emitString.
		// values must hold at least as many entries as keys. Example: 2 pairs take 37 bytes.
		String[] keys = attachment.getKeys();
		String[] values = attachment.getValues();

		WriteableBufferInterface wbi = bdi.nextBuffer(5 + 16 * keys.length);
		wbi.put((byte) 0);
		wbi.putInt(keys.length);
		for (int i = 0; i < keys.length; i++) {
			wbi.putFileReference(pei.emitString(keys[i]));
			wbi.putFileReference(pei.emitString(values[i]));
		}
	}

	/**
	 * Builds and returns a new BtValueNodeAttachment instead of filling the one passed in, which
	 * only supplies the class name for the error message.
	 */
	private BtValueNodeAttachment readBtValueAttachment(
			BtValueNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte get = rbi.get();
		switch (get) {
		case 0:
			BtValueNodeAttachment result = new BtValueNodeAttachment();
			int count = rbi.getInt();
			String[] keys = new String[count];
			String[] values = new String[count];
			rbi = bdi.nextBuffer(count * 16);
			for (int i = 0; i < count; i++) {
				keys[i] = pri.resolveString(rbi.getFileReference());
				values[i] = pri.resolveString(rbi.getFileReference());
			}
			result.setKeyValues(keys, values);
			return result;
		}
		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for Attachment "
				+ attachment.getClass().getName());
	}

	/**
	 * Reads an HBase attachment and discards its values.
	 */
	private void readHBaseAttachment(
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		// Every version starts with a flag; when set, a 12-byte block of a reference and a count
		// is followed by count references and a trailing int. Version 0 then has counter values, 1
		// counter values and two ints, 2 an 18-byte block, 3 a 46-byte block; everything is read
		// and discarded.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();

		switch (get) {
		case (byte)0:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}

			readCounterValues(bdi);
			return;

		case 1:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}

			readCounterValues(bdi);
			rbi = bdi.nextBuffer(8);
			rbi.getInt();
			rbi.getInt();
			return;

		case 2:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}
			rbi = bdi.nextBuffer(18);
			rbi.getShort();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			return;

		case 3:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}
			rbi = bdi.nextBuffer(46);
			rbi.getShort();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getDouble();
			rbi.getDouble();
			rbi.getDouble();
			return;
		}
		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for HBaseAttachment");
	}

	/**
	 * Writes one 28-byte record per counter with no count in front; the reader must know from the
	 * version how many to expect.
	 */
	private static void writeAggregateDurationCounters(
			BufferDispenserInterface<WriteableBufferInterface> bdi, AggregateDurationCounter[] counters)
			throws IOException {
		for (int i = 0; i < counters.length; i++) {
			writeAggregateDurationCounter(bdi, counters[i]);
		}
	}

	/**
	 * 28 bytes: count int and total, min and max durations as doubles.
	 */
	private static void writeAggregateDurationCounter(
			BufferDispenserInterface<WriteableBufferInterface> bdi, AggregateDurationCounter counter)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(28);
		wbi.putInt(counter.getCount());
		wbi.putDouble(counter.getDurationTotalMs());
		wbi.putDouble(counter.getDurationMinMs());
		wbi.putDouble(counter.getDurationMaxMs());
	}

	/**
	 * Reads size records of 28 bytes each; the caller chooses size from the stored version.
	 */
	private static AggregateDurationCounter[] readAggregateDurationCounters(
			BufferDispenserInterface<ReadableBufferInterface> bdi, int size) throws IOException {
		AggregateDurationCounter[] counters = new AggregateDurationCounter[size];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = readAggregateDurationCounter(bdi);
		}
		return counters;
	}

	private static AggregateDurationCounter readAggregateDurationCounter(
			BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(28);
		// Java evaluates arguments left to right, so count, total, min and max are read in stored
		// order.
		return new AggregateDurationCounter(rbi.getInt(), rbi.getDouble(), rbi
				.getDouble(), rbi.getDouble());
	}


	/**
	 * Writes the count, then sum, min and max (16 bytes) only when the count is positive; an empty
	 * counter takes 4 bytes.
	 */
	private static void writeStatTupleCounter(
			BufferDispenserInterface<WriteableBufferInterface> bdi, StatTupleCounter poolSize)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putInt(poolSize.count);

		if (poolSize.count > 0) {
			wbi = bdi.nextBuffer(16);
			wbi.putLong(poolSize.sum);
			wbi.putInt(poolSize.min);
			wbi.putInt(poolSize.max);
		}
	}

	/**
	 * Returns StatTupleCounter.empty() for a count of 0 or below, otherwise a new counter filled
	 * from the 16 bytes that follow.
	 */
	private static StatTupleCounter readStatTupleCounter(
			BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(4);

		StatTupleCounter counter = StatTupleCounter.empty();
		int count = rbi.getInt();
		if (count > 0) {
			counter = new StatTupleCounter();
			counter.count = count;
			rbi = bdi.nextBuffer(16);
			counter.sum = rbi.getLong();
			counter.min = rbi.getInt();
			counter.max = rbi.getInt();
		}

		return counter;
	}

	/**
	 * Writes version 1: counter type, flags and connection id (7 bytes with the version), then the
	 * execute and exception counters, 28 bytes each.
	 */
	private final void writeDBConnectionAggregate(
			DBConnectionAggregateNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {

		WriteableBufferInterface wbi = bdi.nextBuffer(7);
		wbi.put((byte) 1);
		wbi.put(attachment.getCounterType());
		wbi.put(attachment.getFlags());
		wbi.putInt(attachment.getConnectionId());
		writeAggregateDurationCounter(bdi, attachment.getExecuteCounter());
		writeAggregateDurationCounter(bdi, attachment.getExceptionCounter());
	}

	/**
	 * Version 0 and connection id in 5 bytes, then pool size and pool occupation as stat tuples of
	 * 4 or 20 bytes each.
	 */
	private final void writeConnectionPoolStat(
			ConnectionPoolStatNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(5);
		wbi.put((byte) 0);
		wbi.putInt(attachment.getConnectionId());
		writeStatTupleCounter(bdi, attachment.getPoolSize());
		writeStatTupleCounter(bdi, attachment.getPoolOccupation());
	}

	/**
	 * 15 bytes: version 3, SQL reference, connection id, type and flags; the counters follow
	 * without a count, and readers of version 1 and later expect exactly 4.
	 */
	private final void writeDBStatementAggregate(
			DBStatementAggregateNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(15);
		wbi.put((byte) 3);
		wbi.putFileReference(pei.emitConfidentialAttachmentSQLString(
				attachment.getSql(), new ConfidentialStringType[] {
						ConfidentialStringType.SQLBindKeys,
						ConfidentialStringType.SQLBindValues }));
		wbi.putInt(attachment.getConnectionId());
		wbi.put(attachment.getType());
		wbi.put(attachment.getFlags());
		writeAggregateDurationCounters(bdi, attachment.getCounters());
	}

	/**
	 * The whole body is read before the version is checked, so the layout does not depend on the
	 * version byte; only version 0 is accepted.
	 */
	private ConnectionPoolStatNodeAttachment readConnectionPoolStat(
			ConnectionPoolStatNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte get = rbi.get();
		attachment.setConnectionId(rbi.getInt());
		attachment.setPoolSize(readStatTupleCounter(bdi));
		attachment.setPoolOccupation(readStatTupleCounter(bdi));

		switch(get) {
			case 0:
				return attachment;
		}

		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for Attachment "
				+ attachment.getClass().getName());
	}

	/**
	 * Version 0 lacks the flags byte that version 1 places after the counter type.
	 */
	private DBConnectionAggregateNodeAttachment readDBConnectionAggregate(
			DBConnectionAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();
		switch (get) {
		case 0:
			rbi = bdi.nextBuffer(5);
			attachment.setCounterType(rbi.get());
			attachment.setConnectionId(rbi.getInt());
			attachment.setExecuteCounter(readAggregateDurationCounter(bdi));
			attachment.setExceptionCounter(readAggregateDurationCounter(bdi));
			break;
		case 1:
			rbi = bdi.nextBuffer(6);
			attachment.setCounterType(rbi.get());
			attachment.setFlags(rbi.get());
			attachment.setConnectionId(rbi.getInt());
			attachment.setExecuteCounter(readAggregateDurationCounter(bdi));
			attachment.setExceptionCounter(readAggregateDurationCounter(bdi));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}

		return attachment;
	}

	/**
	 * The 12 bytes of SQL reference and connection id are shared by all versions and read before
	 * the switch. Version 0 has 3 counters, version 1 four, version 2 adds the type byte, and
	 * version 3 adds type and flags.
	 */
	private DBStatementAggregateNodeAttachment readDBStatementAggregate(
			DBStatementAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {

		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();
		rbi = bdi.nextBuffer(12);
		attachment.setSql(pri.resolveConfidentialAttachmentString(rbi.getFileReference()));
		attachment.setConnectionId(rbi.getInt());
		switch (get) {
		case 0:
			attachment.setType((byte) 0); // set default
			attachment.setCounters(readAggregateDurationCounters(bdi, 3));
			break;

		case 1:
			attachment.setType((byte) 0); // set default
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		case 2:
			rbi = bdi.nextBuffer(1);
			attachment.setType(rbi.get());
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		case 3:
			rbi = bdi.nextBuffer(2);
			attachment.setType(rbi.get());
			attachment.setFlags(rbi.get());
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}

		// Returns what replaceResolve yields for the filled attachment.
		return attachment.replaceResolve();
	}

	/**
	 * Version 0: one same-client flag after the version byte.
	 */
	private EuWebSocketResponseNodeAttachment readEuWebSocketResponse(
			EuWebSocketResponseNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();

		switch (get) {
		case 0:
			rbi = bdi.nextBuffer(1);
			attachment.setSameClient(rbi.getBoolean());
			return attachment;
		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}
	}

	/**
	 * 2 bytes: version 0 and the same-client flag.
	 */
	private final void writeEuWebSocketResponse(
			EuWebSocketResponseNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(2);
		wbi.put((byte) 0);
		wbi.putBoolean(attachment.isSameClient());
	}

	/**
	 * 17 bytes: version 0, class name reference through emitString and the MD5 as a blob
	 * reference.
	 */
	private final void writeScriptInstrumentation(ScriptInstrumentationNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(17);
		wbi.put((byte) 0);
		wbi.putFileReference(pei.emitString(attachment
				.getClassName()));
		wbi.putFileReference(pei.emitBlob(attachment.getMd5()));
	}

	/**
	 * Reads the same 17 bytes; the MD5 is resolved as a blob.
	 */
	private ScriptInstrumentationNodeAttachment readScriptInstrumentation(ScriptInstrumentationNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(17);
		byte get = rbi.get();

		switch (get) {
			case 0:
				attachment.setClassName(pri.resolveString(rbi.getFileReference()));
				attachment.setMd5(pri.resolveBlob(rbi.getFileReference()));
				return attachment;

			default:
				throw new UnsupportedVersionException("Minor Version " + get + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
	}


	/**
	 * Converts a logical entry offset to its physical position through
	 * NullEntries.correctLogicalToPhysical; physicalToLogicalOffset uses correctPhysicalToLogical
	 * for the other direction.
	 */
	@Override
	public long logicalToPhysicalOffset(Long entry) {
		return NullEntries.correctLogicalToPhysical(entry);
	}

	@Override
	public Long physicalToLogicalOffset(long entry) {
		return NullEntries.correctPhysicalToLogical(entry);
	}

	/**
	 * Creates an entry for the given file minor version; the constructor's
	 * UnsupportedVersionException passes through for versions it rejects.
	 */
	public static PoolFileEntryInterface<ApplicableNodeAttachment, Long> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		return new AttachmentPoolFileEntry3(minorVersion);
	}

	/**
	 * The pool file name is "session" followed by the suffix from the base class.
	 */
	public String defaultFileName() {
		return "session" + super.fileSuffix();
	}

	/**
	 * Offset 0 stands for the null entry.
	 */
	@Override
	public Long nullOffset() {
		return 0L;
	}
}
