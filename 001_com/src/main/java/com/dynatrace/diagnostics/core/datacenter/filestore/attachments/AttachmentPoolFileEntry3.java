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
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.BtValueNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.SQLNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * An attachment entry for storage version 3 (that is databases with major
 * version 3 and minor version 16 or greater)
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;

	static final int FOOTER_SIZE = 23;

	static final Logger logger = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());

	private static final byte DEPRECATED_FLAG_D = 0;

	private static final byte EXCEPTION_NODE_TYPE = 2;

	public AttachmentPoolFileEntry3(int minorVersion) throws UnsupportedVersionException {
		super(new Range(HEADER_SIZE, FOOTER_SIZE), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 3;
	}

	@Override
	public int getMinorVersion() {
		return FOOTER_SIZE;
	}

	/**
	 * Reads one attachment: a type byte, then that type's fields. Returns null for type 0 and for
	 * the types that are read only to be discarded. Throws for a minor version below 16 or an
	 * unknown type byte.
	 */
	@Override
	public AbstractNodeAttachment deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver, DeserializationOptions deserializationOptions)
			throws IOException {

		int minorVersion = getEffectiveMinorVersion();

		// Minor versions below 16 are rejected before any byte is taken from the dispenser.
		if (minorVersion < 16) {
			throw new UnsupportedVersionException(
					"AttachmentPoolFileEntry3 only supports minor versions > 15 (version was " + minorVersion + ")");
		}
		// Every accepted minor version shares the single layout handled by the default branch.
		switch (minorVersion) {
		default:
			// This one byte is the type written by serialize. The value 0 stands for a null, id 0
			// or dropped attachment and yields null.
			ReadableBufferInterface reader = bufferDispenser.nextBuffer(1);
			byte attachmentType = reader.get();
			if (attachmentType == 0) {
				return null;
			}
			switch (attachmentType) {
			case 40:
				return readBtValueAttachment(new BtValueNodeAttachment(), bufferDispenser, primitiveResolver);
			case 17:
				// Servlet and .NET ASP attachments are built as stored variants around the
				// resolver. The resolver must therefore be a
				// FileSessionPrimitiveResolverInterface, or the cast throws ClassCastException.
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
				return readEventNodeAttachment(new EventNodeAttachment(), bufferDispenser, primitiveResolver);
			case 18:
				return readRemotingAttachment(new RemotingNodeAttachment(), bufferDispenser, primitiveResolver);
			case 20:
				return readEJBAttachment(new EJBNodeAttachment(), bufferDispenser);
			case 15:
				return readJDBCAttachment(new JDBCNodeAttachment(), bufferDispenser);
			case 22:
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
				skipAttachmentType6(bufferDispenser, primitiveResolver);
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
			// As with type 6, types 32, 43 and 45 yield null here, and serialize never writes
			// them.
			case 32:
				skipAttachmentType32(bufferDispenser, primitiveResolver);
				return null;
			case 43:
				skipAttachmentType43(bufferDispenser, primitiveResolver);
				return null;
			case 42:
				return readMongoDBAttachment(new MongoDBNodeAttachment(), bufferDispenser, primitiveResolver);
			case 38:
				return readClientSideWebrequestNodeAttachment(new ClientSideWebrequestNodeAttachment(),
						bufferDispenser, primitiveResolver);
			case 45:
				skipAttachmentType45(bufferDispenser, primitiveResolver);
				return null;
			case 30:
				return readGuiControlNodeAttachment(new GUIControlNodeAttachment(), bufferDispenser, primitiveResolver);
			case 31:
				return readTestNodeAttachment(new TestNodeAttachment(), bufferDispenser, primitiveResolver);
			case 34:
				return readEuThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bufferDispenser, primitiveResolver);
			case 35:
				return readEuThirdPartySummaryAttachment(new EuThirdPartySummaryNodeAttachment(), bufferDispenser,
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
			// By the time this is thrown, the type byte has been consumed from the dispenser.
			default:
				throw new SerializationException("AttachmentType " + attachmentType + " can not be handled");
			}
		}
	}

	/**
	 * Writes an exception aggregate in layout version 0, which readExceptionAggregate reads back.
	 * The thrown class is stored as a plain attachment string and the message as a confidential
	 * one.
	 */
	private final void writeExceptionAggregate(ExceptionAggregateNodeAttachment nodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		// 23 bytes are a version byte, type, flags, a 4-byte count and two file references
		// (1+1+1+4+8+8). The 8 bytes per reference follow from the reader: 22 = 1+1+4+2×8.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(23);
		// Layout version 0 is the only one readExceptionAggregate accepts. Any change to the
		// fields below needs a new version value and a matching case in the reader.
		buffer.put((byte) 0);
		buffer.put(nodeAttachment.getType());
		buffer.put(nodeAttachment.getFlags());
		buffer.putInt(nodeAttachment.getCount());
		buffer.putFileReference(primitiveEmitter.emitAttachmentString(nodeAttachment.getThrowableClass()));
		buffer.putFileReference(primitiveEmitter.emitConfidentialAttachmentString(nodeAttachment.getMessage(),
				ConfidentialStringType.ExceptionMessage));
	}

	/**
	 * Reads an exception aggregate written by writeExceptionAggregate. Any version byte other than
	 * 0 throws UnsupportedVersionException naming the attachment class.
	 */
	private AbstractNodeAttachment readExceptionAggregate(ExceptionAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver)
			throws IOException {
		// This is the layout version byte written by writeExceptionAggregate, and only 0 is known.
		final byte version = bufferDispenser.nextBuffer(1).get();
		switch (version) {
		case 0: {
			// These 22 bytes follow the version byte. The field order must match
			// writeExceptionAggregate exactly, since nothing in the data marks where one field
			// ends.
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(22);
			attachment.setType(buffer.get());
			attachment.setFlags(buffer.get());
			attachment.setCount(buffer.getInt());
			attachment.setThrowableClass(primitiveResolver.resolveAttachmentString(buffer.getFileReference()));
			// The message was emitted as a confidential string of type ExceptionMessage, so it is
			// resolved through the confidential path rather than resolveAttachmentString.
			attachment.setMessage(primitiveResolver.resolveConfidentialAttachmentString(buffer.getFileReference()));
			return attachment;
		}
		default:
			throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}
	}

	/**
	 * Writes one attachment as a type byte followed by its type-specific fields. A null
	 * attachment, id 0 and ids 1, 2 and 14 each leave only a single zero byte. An id without a
	 * case throws IllegalArgumentException.
	 */
	@Override
	public final void serialize(ApplicableNodeAttachment nodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(5);
		if (nodeAttachment == null) {
			buffer.put((byte) 0);
		} else {
			byte id = nodeAttachment.getId();
			if (id == 1129208147) {
				buffer.put((byte) 0);
			} else if (id == 1 || id == 2 || id == 14) {
				// drop attachment
				buffer.put((byte) 0);
			} else {
				// deserialize switches on this type byte. Every id with a writer case below needs
				// a reader case that reads the same fields in the same order.
				buffer.put((byte) id);

				// An attachment with id 0 is stored as the lone zero byte and reads back as null.
				if (id == 0) {
					return;
				}

				// Ids 6, 32, 43 and 45 have reader cases only. They are never written here, so
				// passing one in falls through to the default and throws.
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
					writeEuWebRequestNodeAttachment((EuWebRequestNodeAttachment) nodeAttachment, bufferDispenser,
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
					writeEJBAttachment((EJBNodeAttachment) nodeAttachment, bufferDispenser);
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
					writeEuThirdPartyAttachment((EuThirdPartyNodeAttachment) nodeAttachment, bufferDispenser,
							primitiveEmitter);
					break;
				case 35:
					writeEuThirdPartySummaryAttachment((EuThirdPartySummaryNodeAttachment) nodeAttachment, bufferDispenser,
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
					// The type byte has already been put into the buffer when this is thrown.
					throw new IllegalArgumentException(
							"AttachmentType " + nodeAttachment.getClass().getName() + " can not be handled");
				}
			}
		}
	}

	/**
	 * Writes an exception node as a fixed 21-byte head followed by 28 bytes per stack frame, with
	 * frames in array order.
	 */
	private final static void writeExceptionNode(ExceptionNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		// 21 bytes are the type byte, two 8-byte file references and the 4-byte frame count
		// (1+8+8+4).
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(21);
		// The first byte is always EXCEPTION_NODE_TYPE, whatever the attachment holds.
		buffer.put(EXCEPTION_NODE_TYPE);
		buffer.putFileReference(primitiveEmitter.emitAttachmentString(attachment.getThrowableClass()));
		buffer.putFileReference(primitiveEmitter.emitConfidentialAttachmentString(attachment.getMessage(),
				ConfidentialStringType.ExceptionMessage));
		StackTraceInfo[] stackTrace = attachment.getStackTrace();
		// A null stack trace and an empty one are stored identically, as count 0 with no entries
		// after it.
		if (stackTrace != null && stackTrace.length != 0) {
			buffer.putInt(stackTrace.length);
			// Each entry takes 28 bytes: class, method and file name references (3 × 8) plus a
			// 4-byte line number. For example, 10 frames need 280 bytes.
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
}
