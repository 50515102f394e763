/*
 * Reads version-2 attachment records from a pool file and rebuilds each one as a node attachment
 * object; this entry can only read, never write. deserialize reads a 4-byte type code and hands
 * the dispenser to one reader per type. Each reader first reads that type's own minor version,
 * then pulls fixed-size buffers whose layout depends on it, and turns 8-byte ids into strings,
 * blobs or maps through the resolver. Because every reader advances the same dispenser, each must
 * consume exactly its record's bytes, even for records it discards, or the next type code is read
 * from the wrong place. The deserialization options decide whether SQL text and exception details
 * are resolved or just skipped.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.core.datacenter.shared.StackTraceInfoFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Pool file entry for attachments of major version 2, keyed by Long offsets that are mapped to and
 * from physical positions through NullEntries.
 */
public class AttachmentPoolFileEntry2 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	/**
	 * Major and minor version of the format this entry reads; the constructor passes them to
	 * PoolFileEntry as the supported range.
	 */
	static final int MAJOR_VERSION = 2;
	static final int MINOR_VERSION = 23;

	static final Logger LOGGER = Logger.getLogger(AttachmentPoolFileEntry2.class.getName());
	
	/**
	 * Bit positions inside the 16-bit flags word of servlet attachments of minor version 5; bits 0
	 * to 5 and 7 to 11 say whether an optional field follows, and bit 6 holds the entry point
	 * value itself.
	 */
	private static final short FLAG_BIT_0 = 0;
	private static final short FLAG_BIT_1 = 1;
	private static final short FLAG_BIT_2 = 2;
	private static final short FLAG_BIT_3 = 3;
	private static final short FLAG_BIT_4 = 4;
	private static final short FLAG_BIT_5 = 5;
	private static final short FLAG_BIT_6 = 6;
	private static final short FLAG_BIT_7 = 7;
	private static final short FLAG_BIT_8 = 8;
	private static final short FLAG_BIT_9 = 9;
	private static final short FLAG_BIT_10 = 10;
	private static final short FLAG_BIT_11 = 11;
	
	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/**
	 * Hands the supported range 2.23 and the requested minor version to PoolFileEntry, whose
	 * constructor declares UnsupportedVersionException.
	 */
	public AttachmentPoolFileEntry2(int pMinorVersion) throws UnsupportedVersionException {
		super(new Range(MAJOR_VERSION, MINOR_VERSION), pMinorVersion);
	}

	/**
	 * Reads one attachment and returns it, or null for an empty slot or for a record type that is
	 * read but dropped.
	 */
	@Override
	public AbstractNodeAttachment deserialize(com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		}
		// The 4-byte type code chooses the reader; a code of 0 marks an empty slot and nothing
		// more is read for it.
		int attachementType = pBufferDispenser.nextBuffer(4).getInt();
		if (attachementType == 0)
			return null;
		
		// Each case hands the same dispenser on, so the chosen reader continues right after the
		// type code and must leave it at the start of the next record.
		switch (attachementType) {
			// Page records are still consumed in full so the stream stays aligned, but no object
			// is built and null is returned.
			case 6 : 
				skipPageNodeAttachment(pBufferDispenser, pResolver);
				return null;
			case 1346523475: return deserializeSql(new SQLNodeAttachment(), pBufferDispenser, pResolver, deserializationOptions);
			case 4344389: return deserializeEjb(new EJBNodeAttachment(), pBufferDispenser);
			case 1448232275: return deserializeServlet(new ServletNodeAttachment(), pBufferDispenser, pResolver);
			case 4413509: return deserializeException(new  ExceptionNodeAttachment(), pBufferDispenser, pResolver, deserializationOptions);
			case 1414743380: return deserializeTest(new  TestNodeAttachment(), pBufferDispenser, pResolver);
			case 12: return deserializeConnectionPool(new ConnectionPoolNodeAttachment(), pBufferDispenser, pResolver);
			case 4803922: return deserializeRemoting(new  RemotingNodeAttachment(), pBufferDispenser, pResolver);
			case 4673356: return deserializeLogging(new  LoggingNodeAttachment(), pBufferDispenser, pResolver);
			case 1229213258: return deserializeJndi(new JNDINodeAttachment(), pBufferDispenser, pResolver);
			case 5459274: return deserializeMessaging(new  MessagingNodeAttachment(), pBufferDispenser, pResolver);
			case 1128416330: return deserializeJdbc(new  JDBCNodeAttachment(), pBufferDispenser);
			case 1128879431: return deserializeGuiControl(new  GUIControlNodeAttachment(), pBufferDispenser, pResolver);
			case 11: return deserializeLink(new  LinkNodeAttachment(), pBufferDispenser);
			// Timer records are consumed and dropped like page records.
			case 1162692950 : 
				skipTimerNodeAttachment(pBufferDispenser, pResolver);
				return null;
			case 4412247 : return deserializeWebserviceCall(new  WebserviceCallNodeAttachment(), pBufferDispenser, pResolver);
			case 7: return deserializeEuAction(new EuActionNodeAttachment(), pBufferDispenser, pResolver);
			case 9: return deserializeEuLink(new EuLinkNodeAttachment(), pBufferDispenser);
			// Corba invoke records are consumed and dropped; their skip method needs no resolver
			// because it resolves no ids.
			case 1229083203 : skipCorbaInvokeAttachment(pBufferDispenser); 
				return null;
			case 4 : return deserializeResource(new  ResourceNodeAttachment(), pBufferDispenser, pResolver);
			case 5: return deserializeEvent(new EventNodeAttachment(), pBufferDispenser, pResolver);
			case 3: return deserializeDom(new DomNodeAttachment(), pBufferDispenser, pResolver);
			case 1313887041: return deserializeDotNetAsp(new DotNetAspNodeAttachment(), pBufferDispenser, pResolver);
			case 10 : return deserializeEuInfo(new  EuInfoNodeAttachment(), pBufferDispenser, pResolver);
			// Runtime suspension is the one type whose reader builds the object itself, since its
			// fields are passed to the constructor.
			case 1347638611: return deserializeRuntimeSuspension(pBufferDispenser);
			case 1885431144: return deserializeHeap(new HeapNodeAttachment(), pBufferDispenser, pResolver);
			case 60: return deserializeMemoryUsage(new MemoryUsageAttachment(), pBufferDispenser);
		}
		// Any type code not listed above ends reading with a SerializationException that names the
		// code.
		throw new SerializationException("AttachementType "+attachementType+" can not be handeled");
	}

	@Override
	public void serialize(ApplicableNodeAttachment object, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		assert (false);
		throw new UnsupportedVersionException("Cannot serialize attachments of version 2");
	}

	/**
	 * Consumes a corba invoke record: 12 bytes, the 4-byte minor version plus two 4-byte ints, of
	 * which only version 0 is known.
	 */
	private void skipCorbaInvokeAttachment(
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser)
			throws IOException {
		ReadableBufferInterface header = pBufferDispenser.nextBuffer(12);
		int minorVersion = header.getInt();
		switch (minorVersion) {
		case 0:
			// values are read and discarded
			header.getInt();
			header.getInt();
			return;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement CorbaInvokeNodeAttachment");
	}

	/**
	 * Reads an exception attachment: throwable class and message ids, then a stack trace of fixed
	 * 28-byte entries.
	 */
	private ExceptionNodeAttachment deserializeException(
			ExceptionNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// 24 bytes hold the 4-byte minor version, two 8-byte string ids and the 4-byte stack trace
		// length.
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(24);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			// When the options turn exception reading off, the ids are not resolved, but every
			// byte is still consumed so the stream stays aligned.
			boolean shouldDeserializeExceptions = SessionReadingOptions.isReadingExceptions(deserializationOptions);

			if (shouldDeserializeExceptions) {
				pNode.setThrowableClass(pResolver.resolveString(rbi.getLong()));
				pNode.setMessage(pResolver.resolveConfidentialString(rbi.getLong()));
			} else {
				// Steps over the two 8-byte ids, 16 bytes, so that getInt below still lands on the
				// stack trace length.
				rbi.skip(16);
			}
			
			int stackTraceLen = rbi.getInt();
			if (stackTraceLen > 0) {
				// Each frame is 8+8+8+4 = 28 bytes (class, method and file ids plus the line
				// number); for 3 frames byteLength returns 84, and a negative or overflowing
				// length throws.
				int stackTraceBytes = byteLength(stackTraceLen, 28, 0);
				// The frame buffer is fetched whether or not it is resolved, which is what
				// advances the dispenser past the frames.
				ReadableBufferInterface rbiStackTrace = pBufferDispenser.nextBuffer(stackTraceBytes);
				if (shouldDeserializeExceptions) {
					StackTraceInfo[] infos = new StackTraceInfo[stackTraceLen];
					for (int i=0; i<stackTraceLen; i++) {
						String className = pResolver.resolveString(rbiStackTrace.getLong());
						String methodName = pResolver.resolveString(rbiStackTrace.getLong());
						String fileName = pResolver.resolveString(rbiStackTrace.getLong());
						int lineNumber = rbiStackTrace.getInt();
						// The factory takes file name before method name, unlike the order the ids
						// are stored in.
						infos[i]= StackTraceInfoFactory.newStackTraceInfo(className, fileName, methodName, lineNumber);
					}
					pNode.setStackTraceInfo(infos);
				} else {
					// When skipping, the frames are never resolved and no stack trace is set on
					// the node.
					rbiStackTrace.skip(stackTraceBytes);
				}
			}
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a JDBC attachment: from its 24-byte record only the minor version and the returned row
	 * count are taken.
	 */
	private JDBCNodeAttachment deserializeJdbc(
			JDBCNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser)
			throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(24);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setRowsReturned(rbi.getInt());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a messaging attachment; minor version 0 is rejected, and 1 and 2 share the first
	 * fields.
	 */
	private MessagingNodeAttachment deserializeMessaging(
			MessagingNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		// 38 bytes fit version 2 exactly: 4 (version) + 8 (destination) + 8 (size) + 1 + 1 (type
		// bytes) + 8 (content) + 8 (queue manager); version 1 uses the first 30.
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(38);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			throw new UnsupportedVersionException("MessagingNodeAttachment of minor version 0 not supported by this PoolFileEntry!");
		case 1:
			pNode.setDestinationName(pResolver.resolveString(rbi.getLong()));
			pNode.setMessageSize(rbi.getLong());
			pNode.setMessageType(rbi.get());
			pNode.setTransmissionType(rbi.get());
			// Message content is resolved with the confidential resolver, while the destination
			// and queue manager use the plain one.
			pNode.setMessageContent(pResolver.resolveConfidentialString(rbi.getLong()));
			break;
		case 2:
			pNode.setDestinationName(pResolver.resolveString(rbi.getLong()));
			pNode.setMessageSize(rbi.getLong());
			pNode.setMessageType(rbi.get());
			pNode.setTransmissionType(rbi.get());
			pNode.setMessageContent(pResolver.resolveConfidentialString(rbi.getLong()));
			pNode.setQueueManagerName(pResolver.resolveString(rbi.getLong()));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
		}
		return pNode;
	}

	/**
	 * Reads a JNDI attachment: 12 bytes, the 4-byte version and one 8-byte lookup name id.
	 */
	private JNDINodeAttachment deserializeJndi(
			JNDINodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(12);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setLookupName(pResolver.resolveString(rbi.getLong()));
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a logging attachment: 16 bytes, the 4-byte version, an 8-byte logger name id and a
	 * 4-byte severity.
	 */
	private LoggingNodeAttachment deserializeLogging(LoggingNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(16);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setLoggerName(pResolver.resolveString(rbi.getLong()));
			pNode.setSeverity(rbi.getInt());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a remoting attachment; the minor version comes in its own 4-byte buffer because each
	 * version then needs a buffer of a different size.
	 */
	private RemotingNodeAttachment deserializeRemoting(
			RemotingNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int minorVersion = pBufferDispenser.nextBuffer(4).getInt();
		switch (minorVersion) {
		case 0:
			{
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(51);
				// Versions 0 and 1 begin with six ints and two doubles that are read and discarded
				// only to move past them; only side, RMI flag and wire protocol are kept.
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getDouble();
				buffer.getDouble();
				pNode.setSide(buffer.get());
				// The RMI flag is stored as a byte and counts as true only when it equals 1.
				pNode.setHasRmiNodeData(buffer.get() == 1);
				pNode.setWireProtocolType(buffer.get());
				break;
			}
		case 1:
			{
				// Version 1 is version 0 plus two 8-byte ids for remote class and method, 16 more
				// bytes.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(67);
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getInt();
				buffer.getDouble();
				buffer.getDouble();
				pNode.setSide(buffer.get());
				pNode.setHasRmiNodeData(buffer.get() == 1);
				pNode.setWireProtocolType(buffer.get());
				
				pNode.setRemoteClassName(pResolver.resolveString(buffer.getLong()));
				pNode.setRemoteMethodName(pResolver.resolveString(Long.valueOf(buffer.getLong())));
				break;
			}
		case 2:
			{
				// Version 2 drops the discarded block: 19 bytes, three single bytes plus two
				// 8-byte ids.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(19);
				pNode.setSide(buffer.get());
				pNode.setHasRmiNodeData(buffer.get() == 1);
				pNode.setWireProtocolType(buffer.get());
				
				pNode.setRemoteClassName(pResolver.resolveString(buffer.getLong()));
				pNode.setRemoteMethodName(pResolver.resolveString(Long.valueOf(buffer.getLong())));
				break;
			}
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handled for Attachement "+pNode.getClass().getName());
		}
		
		return pNode;
	}

	/**
	 * Reads an EJB attachment: 5 bytes, the 4-byte version and a single EJB type byte.
	 */
	private EJBNodeAttachment deserializeEjb(
			EJBNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser)
			throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(5);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setEJBType(rbi.get());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a servlet attachment in one of seven layouts chosen by its minor version; after the
	 * fixed buffer each layout reads variable-length header, parameter and attribute lists from
	 * the dispenser.
	 */
	private ServletNodeAttachment deserializeServlet(
			ServletNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		// The helper is only used by version 6, which reads its optional fields through it.
		DeserializerHelper deserializationHelper = getDeserializerHelper();
		int minorVersion = pBufferDispenser.nextBuffer(4).getInt();
		switch (minorVersion) {
		case 0:
			{
				// Version 0 uses 33 bytes: three 8-byte ids, a 1-byte entry point flag and two
				// 4-byte sizes.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(33);
				pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setQueryString(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setHttpTag(pResolver.resolveString(buffer.getLong()));
				pNode.setEntryPoint(buffer.getBoolean());
				pNode.setResponseBodySize(buffer.getInt());
				pNode.setRequestHeaderSize(buffer.getInt());
				// Version 0 stores headers and parameters as names with several values each,
				// flattened by readMultiValueStrings into name/value pairs.
				pNode.setRequestHeaders(readMultiValueStrings(pBufferDispenser, pResolver));
				pNode.setParameters(readMultiValueStrings(pBufferDispenser, pResolver));
				pNode.setRequestAttributes(readStringMap(pBufferDispenser, pResolver));
				pNode.setSessionAttributes(readStringMap(pBufferDispenser, pResolver));
				// A fifth map follows the session attributes; it has to be read to stay aligned
				// but has no field on the node.
				readStringMap(pBufferDispenser, pResolver); // read and discarded
			}
			break;
		case 1:
		case 2:
		case 3:
		// Versions 1 to 4 share one layout that grows with each version, so only the buffer size
		// and a few guarded fields differ.
		case 4: {
			ReadableBufferInterface buffer;
			switch (minorVersion) {
			// Sizes follow from the fields: version 1 has uri, query, client IP and HTTP tag ids
			// (32), the entry flag (1) and five ints (20), so 53; version 2 adds request method
			// (+8 = 61), version 3 servlet name and application id (+16 = 77), version 4 host name
			// (+8 = 85).
			case 1: buffer = pBufferDispenser.nextBuffer(53); break;
			case 2: buffer = pBufferDispenser.nextBuffer(61); break;
			case 3: buffer = pBufferDispenser.nextBuffer(77); break;
			case 4: buffer = pBufferDispenser.nextBuffer(85); break;
			default: buffer = pBufferDispenser.nextBuffer(85); break;
			}
			// Request method is the first id only from version 2 on; reading it for version 1
			// would shift every later field by 8 bytes.
			if (minorVersion > 1) pNode.setRequestMethod(pResolver.resolveString(buffer.getLong()));
			pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
			pNode.setQueryString(pResolver.resolveConfidentialString(buffer.getLong()));
			if (minorVersion >= 3) {
				pNode.setServletName(pResolver.resolveString(buffer.getLong()));
				pNode.setApplicationId(pResolver.resolveString(buffer.getLong()));
			}
			if (minorVersion >= 4) {
				pNode.setHostname(pResolver.resolveString(buffer.getLong()));
			}
			pNode.setClientIP(pResolver.resolveString(buffer.getLong()));
			pNode.setHttpTag(pResolver.resolveString(buffer.getLong()));
			pNode.setEntryPoint(buffer.getBoolean());

			pNode.setRequestHeaderSize(buffer.getInt());
			pNode.setRequestBodySize(buffer.getInt());
			pNode.setResponseStatus(buffer.getInt());
			pNode.setResponseHeaderSize(buffer.getInt());
			pNode.setResponseBodySize(buffer.getInt());
				
			// From version 1 on, headers and parameters are plain id arrays instead of the
			// multi-value layout, and response headers are added.
			pNode.setRequestHeaders(readStringArray(pBufferDispenser, pResolver));
			pNode.setResponseHeaders(readStringArray(pBufferDispenser, pResolver));

			pNode.setParameters(readStringArray(pBufferDispenser, pResolver));
			pNode.setRequestAttributes(readStringMap(pBufferDispenser, pResolver));
			pNode.setSessionAttributes(readStringMap(pBufferDispenser, pResolver));
			break; }
		case 5:
			{
				// 86 bytes cover the largest version-5 record: method and uri ids (16), the 2-byte
				// flags, all six optional ids (48) and five ints (20); ids whose flag bit is clear
				// are not read.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(86);
				pNode.setRequestMethod(pResolver.resolveString(buffer.getLong()));
				pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
				// Each optional id is present only when its flag bit is set, so the checks must
				// run in bit order for the following ids to line up.
				short flags = buffer.getShort();
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_0))
					pNode.setQueryString(pResolver.resolveConfidentialString(buffer.getLong()));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_1))
					pNode.setServletName(pResolver.resolveString(buffer.getLong()));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_2))
					pNode.setApplicationId(pResolver.resolveString(buffer.getLong()));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_3))
					pNode.setHostname(pResolver.resolveString(buffer.getLong()));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_4))
					pNode.setClientIP(pResolver.resolveString(buffer.getLong()));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_5))
					pNode.setHttpTag(pResolver.resolveString(buffer.getLong()));
				
				// The entry point is not stored as its own byte here but taken straight from bit 6
				// of the flags.
				pNode.setEntryPoint(FlagUtils.isFlagSet(flags, FLAG_BIT_6));

				pNode.setRequestHeaderSize(buffer.getInt());
				pNode.setRequestBodySize(buffer.getInt());
				pNode.setResponseStatus(buffer.getInt());
				pNode.setResponseHeaderSize(buffer.getInt());
				pNode.setResponseBodySize(buffer.getInt());
				
				// Bits 7 to 11 say whether each list or map follows in the dispenser; a cleared
				// bit leaves that field unset on the node.
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_7))
					pNode.setRequestHeaders(readStringArray(pBufferDispenser, pResolver));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_8))
					pNode.setResponseHeaders(readStringArray(pBufferDispenser, pResolver));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_9))
					pNode.setParameters(readStringArray(pBufferDispenser, pResolver));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_10))
					pNode.setRequestAttributes(readStringMap(pBufferDispenser, pResolver));
				if (FlagUtils.isFlagSet(flags, FLAG_BIT_11))
					pNode.setSessionAttributes(readStringMap(pBufferDispenser, pResolver));
			}
			break;
		case 6:
			{
				// Version 6 keeps only method and uri ids plus five ints in its fixed 36-byte
				// part; everything optional goes through the helper.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(36);
				pNode.setRequestMethod(pResolver.resolveString(buffer.getLong()));
				pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setRequestHeaderSize(buffer.getInt());
				pNode.setRequestBodySize(buffer.getInt());
				pNode.setResponseStatus(buffer.getInt());
				pNode.setResponseHeaderSize(buffer.getInt());
				pNode.setResponseBodySize(buffer.getInt());
				// The helper is prepared with 6*8 = 48 bytes and then read by its sequential
				// getters, so the order of the calls below is part of the format.
				deserializationHelper.resolve(pBufferDispenser, 6*8, false);
				pNode.setEntryPoint(deserializationHelper.getNextFlag());
				pNode.setQueryString(deserializationHelper.getConfidentialString(pResolver));
				pNode.setServletName(deserializationHelper.getString(pResolver));
				pNode.setApplicationId(deserializationHelper.getString(pResolver));
				pNode.setHostname(deserializationHelper.getString(pResolver));
				pNode.setClientIP(deserializationHelper.getString(pResolver));
				pNode.setHttpTag(deserializationHelper.getString(pResolver));
				pNode.setRequestHeaders(deserializationHelper.getStringArray(pResolver));
				pNode.setResponseHeaders(deserializationHelper.getStringArray(pResolver));
				pNode.setParameters(deserializationHelper.getStringArray(pResolver));
				pNode.setRequestAttributes(deserializationHelper.getStringMap(pResolver));
				pNode.setSessionAttributes(deserializationHelper.getStringMap(pResolver));
			}
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
		}
		return pNode;
	}

	/**
	 * Reads an ASP.NET attachment in one of four layouts; cookies, session attributes and server
	 * variables always come last as three maps.
	 */
	private DotNetAspNodeAttachment deserializeDotNetAsp(
			DotNetAspNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		DeserializerHelper deserializationHelper = getDeserializerHelper();
		int minorVersion = pBufferDispenser.nextBuffer(4).getInt();
		switch (minorVersion) {
		case 0:
			{
				// Version 0 has the same 33-byte fixed part as servlet version 0: three ids, a
				// flag byte and two ints.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(33);
				pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setQueryString(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setHttpTag(pResolver.resolveString(buffer.getLong()));
				pNode.setEntryPoint(buffer.getBoolean());
				pNode.setResponseBodySize(buffer.getInt());
				pNode.setRequestHeaderSize(buffer.getInt());
				pNode.setRequestHeaders(readMultiValueStrings(pBufferDispenser, pResolver));
				pNode.setParameters(readMultiValueStrings(pBufferDispenser, pResolver));
				// cookies, attributes, serverVariables
				pNode.setCookies(readStringMap(pBufferDispenser, pResolver));
				pNode.setSessionAttributes(readStringMap(pBufferDispenser, pResolver));
				pNode.setServerVariables(readStringMap(pBufferDispenser, pResolver));
			}
			break;
		case 1:
		case 2:
		{
			ReadableBufferInterface buffer;
			switch (minorVersion) {
				// Version 1 is uri, query and HTTP tag ids (24) plus flag (1) and two ints (8), so
				// 33; version 2 adds servlet name, application id and host name ids (+24 = 57).
				case 1: buffer = pBufferDispenser.nextBuffer(33);
						break;
				case 2: buffer = pBufferDispenser.nextBuffer(57);
						break;
				default: buffer = pBufferDispenser.nextBuffer(57); 
						break;
			}

			pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
			pNode.setQueryString(pResolver.resolveConfidentialString(buffer.getLong()));
			// The three extra ids come between the query string and the HTTP tag, so they must be
			// read at exactly this point.
			if (minorVersion >= 2) {
				pNode.setServletName(pResolver.resolveString(buffer.getLong()));
				pNode.setApplicationId(pResolver.resolveString(buffer.getLong()));
				pNode.setHostname(pResolver.resolveString(buffer.getLong()));
			}
			pNode.setHttpTag(pResolver.resolveString(buffer.getLong()));
			pNode.setEntryPoint(buffer.getBoolean());
			pNode.setResponseBodySize(buffer.getInt());
			pNode.setRequestHeaderSize(buffer.getInt());

			pNode.setRequestHeaders(readStringArray(pBufferDispenser, pResolver));
			pNode.setResponseHeaders(readStringArray(pBufferDispenser, pResolver));
			pNode.setParameters(readStringArray(pBufferDispenser, pResolver));
			// cookies, attributes, serverVariables
			pNode.setCookies(readStringMap(pBufferDispenser, pResolver));
			pNode.setSessionAttributes(readStringMap(pBufferDispenser, pResolver));
			pNode.setServerVariables(readStringMap(pBufferDispenser, pResolver));
		}
		break;
		case 3:
			{
				// Version 3 keeps uri id and two ints (16 bytes) fixed and reads the rest through
				// the helper, in the same helper order as servlet version 6.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(16);
				pNode.setUri(pResolver.resolveConfidentialString(buffer.getLong()));
				pNode.setRequestHeaderSize(buffer.getInt());
				pNode.setResponseBodySize(buffer.getInt());

				deserializationHelper.resolve(pBufferDispenser, 6*8, false);
				pNode.setEntryPoint(deserializationHelper.getNextFlag());
				pNode.setQueryString(deserializationHelper.getConfidentialString(pResolver));
				pNode.setServletName(deserializationHelper.getString(pResolver));
				pNode.setApplicationId(deserializationHelper.getString(pResolver));
				pNode.setHostname(deserializationHelper.getString(pResolver));
				pNode.setClientIP(deserializationHelper.getString(pResolver));
				pNode.setHttpTag(deserializationHelper.getString(pResolver));
				pNode.setRequestHeaders(deserializationHelper.getStringArray(pResolver));
				pNode.setResponseHeaders(deserializationHelper.getStringArray(pResolver));
				pNode.setParameters(deserializationHelper.getStringArray(pResolver));
				// cookies, attributes, serverVariables
				pNode.setCookies(deserializationHelper.getStringMap(pResolver));
				pNode.setSessionAttributes(deserializationHelper.getStringMap(pResolver));
				pNode.setServerVariables(deserializationHelper.getStringMap(pResolver));
			}
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
		}
		return pNode;
	}

	/**
	 * Reads a count and then that many 16-byte key/value id pairs, both resolved as confidential
	 * strings; a count of zero or below yields null rather than an empty map.
	 */
	private Map<String, String> readStringMap(BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int count = pBufferDispenser.nextBuffer(4).getInt();
		if (count <= 0) {
			return null;
		} else {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i=0; i<count; i++) {
				// Each pair comes in its own 16-byte buffer; a key read twice keeps only the later
				// value, as HashMap.put replaces it.
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(16);
				values.put(pResolver.resolveConfidentialString(buffer.getLong()), pResolver.resolveConfidentialString(buffer.getLong()));
			}
			return values;
		}
	}

	/**
	 * Reads names that each carry several values and flattens them into one array of alternating
	 * name and value.
	 */
	private String[] readMultiValueStrings(BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int count = pBufferDispenser.nextBuffer(4).getInt();
		// A negative count is rejected as corrupt; a count of zero gives an empty array, not null.
		if (count < 0) {
			throw new SerializationException("Invalid element count " + count);
		}
		ArrayList<String> result = new ArrayList<String>();
		for (int i=0; i<count; i++) {
			// Each name takes 12 bytes: its 8-byte id and a 4-byte value count; the values then
			// follow one 8-byte id at a time.
			ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(12);
			String name = pResolver.resolveConfidentialString(buffer.getLong());
			int len = buffer.getInt();
			for (int j=0; j<len; j++) {
				String value = pResolver.resolveConfidentialString(pBufferDispenser.nextBuffer(8).getLong());
				// The name is repeated before every value, so a name with values a and b adds four
				// entries: name, a, name, b; a name with no values adds nothing.
				result.add(name);
				result.add(value);
			}
		}
		
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Reads a count followed by that many 8-byte string ids and resolves each as a confidential
	 * string.
	 */
	private String[] readStringArray(BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int count = pBufferDispenser.nextBuffer(4).getInt();
		// A count of zero returns null; a negative count makes byteLength throw.
		if (count == 0) {
			return null;
		}
		// All ids are fetched in one buffer of count * 8 bytes, for example 40 bytes for 5 ids.
		ReadableBufferInterface readableBuffer = pBufferDispenser.nextBuffer(byteLength(count, 8, 0));
		String[] result = new String[count];
		{
			for (int i=0; i<count; i++) {
				long id = readableBuffer.getLong();
				result[i] = pResolver.resolveConfidentialString(id);
			}
		}
		
		return result;
	}

	/**
	 * Reads a GUI control attachment: 22 bytes, the 4-byte version, a 2-byte control type and two
	 * 8-byte ids for label and class.
	 */
	private GUIControlNodeAttachment deserializeGuiControl(
			GUIControlNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(22);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setControlType(rbi.getShort());
			pNode.setControlLabel(pResolver.resolveString(rbi.getLong()));
			pNode.setControlClass(pResolver.resolveString(rbi.getLong()));
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads an SQL attachment; the 8-byte header is the minor version and a parameter count, and
	 * the count sets the size of the body that follows.
	 */
	private SQLNodeAttachment deserializeSql(
			SQLNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(8);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			// Minor version 0 is rejected outright.
			throw new UnsupportedVersionException("SQLNodeAttachment of minor version 0 not supported by this PoolFileEntry!");
		case 1:
			{
				int nrOfParams = rbi.getInt();
				// Version 1 stores the SQL id (8) and a name and type id per parameter (16 each);
				// 2 parameters give 40 bytes.
				int bufferLen = byteLength(nrOfParams, 16, 8);
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(bufferLen);
				// When the options turn SQL reading off, nothing is resolved, but the whole body
				// has already been fetched so the stream stays aligned.
				boolean shouldReadSql = SessionReadingOptions.isReadingSql(deserializationOptions);
				if (shouldReadSql) {
					String sql = pResolver.resolveConfidentialSQLString(buffer.getLong());
					pNode.setSql(sql);
					// With no parameters the bind parameters are left unset.
					if (nrOfParams != 0) {
						String []paramNames = new String[nrOfParams];
						String []paramTypes = new String[nrOfParams];
						for (int i=0; i<nrOfParams; i++) {
							paramNames[i] = pResolver.resolveConfidentialString(buffer.getLong());
							paramTypes[i] = pResolver.resolveConfidentialString(buffer.getLong());
						}
						pNode.setBindParams(paramNames, paramTypes);	
					}
				} else {
					buffer.skip(bufferLen);
				}
			}
			break;
		case 2:
			{
				// In version 2 a negative count flags a parse error: only values are stored, 8
				// bytes each, and names are absent.
				int nrOfParams = rbi.getInt();
				boolean parsingError = false;
				int bufferLen;
				if (nrOfParams < 0) {
					parsingError = true;
					// After the sign flip the count is the real number of values; -3 becomes 3 and
					// the body is 3*8 + 8 = 32 bytes.
					nrOfParams *= -1;
					bufferLen = byteLength(nrOfParams, 8, 8);
				} else {
					// Without the error flag each parameter has a name and a value, 16 bytes each,
					// with all names stored before all values.
					bufferLen = byteLength(nrOfParams, 16, 8);
				}
				ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(bufferLen);
				boolean shouldReadSql = SessionReadingOptions.isReadingSql(deserializationOptions);
				if (shouldReadSql) {
					String sql = pResolver.resolveConfidentialSQLString(buffer.getLong());
					pNode.setSql(sql);
					if (nrOfParams != 0) {
						String []values = new String[nrOfParams];
						String []paramNames = null;
						if (!parsingError) {
							paramNames = new String[nrOfParams];
							for (int i=0; i<nrOfParams; i++) {
								paramNames[i] = pResolver.resolveConfidentialString(buffer.getLong());
							}
						}
						for (int i=0; i<nrOfParams; i++) {
							values[i] = pResolver.resolveConfidentialString(buffer.getLong());
						}
						// With a parse error the names array stays null and only the values are
						// passed on.
						pNode.setBindParams(paramNames, values);	
					}
				} else {
					buffer.skip(bufferLen);
				}
			}
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
		}
		return pNode;
	}

	/**
	 * Reads a DOM attachment: after the version int, a kind byte and an 8-byte name id.
	 */
	private DomNodeAttachment deserializeDom(
			DomNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(16);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setKind(rbi.get());
			pNode.setName(pResolver.resolveString(rbi.getLong()));
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads an event attachment: three string ids and an attribute count in a 32-byte header (4 +
	 * 24 + 4), then the attributes as 16-byte key/value id pairs.
	 */
	private EventNodeAttachment deserializeEvent(
			EventNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(32);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setEventType(pResolver.resolveString(rbi.getLong()));
			pNode.setElementTagName(pResolver.resolveString(rbi.getLong()));
			pNode.setElementInnerText(pResolver.resolveString(rbi.getLong()));
			
			int count = rbi.getInt();
			// byteLength rejects a negative count; 2 attributes make a 32-byte buffer, and 0 gives
			// an empty list.
			ReadableBufferInterface buffer = pBufferDispenser.nextBuffer(byteLength(count, 16, 0));
			ArrayList<KeyValuePair<String, String>> keyValues = new ArrayList<KeyValuePair<String, String>>(count);
			for (int i=0; i<count; i++) {
				String key = pResolver.resolveString(buffer.getLong());
				String value = pResolver.resolveString(buffer.getLong());
				keyValues.add(new KeyValuePair<String, String>(key, value));
			}
			pNode.setElementAttributes(keyValues);
			
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a resource attachment whose fields grow with minor versions 0 to 3.
	 */
	private ResourceNodeAttachment deserializeResource(
			ResourceNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		// 77 bytes fit version 3 exactly: 4 (version) + 8 (blob) + 32 (four timestamps) + 8
		// (method) + 8 + 8 (header ids) + 8 (cached headers) + 1 (cache flag); earlier versions
		// read only part of it.
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(77);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
		case 1:
		case 2:
		case 3:
			// The content is resolved as a blob rather than a string.
			pNode.setContent(pResolver.resolveBlob(rbi.getLong()));
			pNode.setTimestampConnecting(rbi.getDouble());
			pNode.setTimestampDns(rbi.getDouble());
			pNode.setTimestampRequest(rbi.getDouble());
			pNode.setTimestampResponse(rbi.getDouble());
			// Request method appears from version 1, the from-cache flag from version 2 and cached
			// response headers from version 3; the checks sit in storage order, not version order.
			if (minorVersion >= 1) pNode.setRequestMethod(pResolver.resolveString(rbi.getLong()));
			pNode.setRequestHeaders(pResolver.resolveString(rbi.getLong()));
			pNode.setResponseHeaders(pResolver.resolveString(rbi.getLong()));
			if (minorVersion >= 3) pNode.setCachedResponseHeaders(pResolver.resolveString(rbi.getLong()));
			if (minorVersion >= 2) pNode.setFromCache(rbi.getBoolean());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Consumes a page record of 16 bytes, the version int plus an int and a long, and keeps
	 * nothing.
	 */
	private void skipPageNodeAttachment(
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(16);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			rbi.getInt();
			rbi.getLong();
			return;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for PageNodeAttachement");
	}

	/**
	 * Reads a web service call attachment: 37 bytes, the version int, three 8-byte ids, two 4-byte
	 * byte counts and a 1-byte communication side.
	 */
	private WebserviceCallNodeAttachment deserializeWebserviceCall(
			WebserviceCallNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(37);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setEndpoint(pResolver.resolveString(rbi.getLong()));
			pNode.setOperationName(pResolver.resolveString(rbi.getLong()));
			pNode.setHttpTag(pResolver.resolveString(rbi.getLong()));
			pNode.setBytesRequest(rbi.getInt());
			pNode.setBytesResponse(rbi.getInt());
			pNode.setCommunicationSide(rbi.get());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads an end-user action attachment; its fields are shared by versions 0 and 1, and version
	 * 1 puts three durations before them.
	 */
	private EuActionNodeAttachment deserializeEuAction(EuActionNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface resolver) throws IOException {
		// The version is read alone because it decides the size of the buffer that follows.
		ReadableBufferInterface rbi = bdi.nextBuffer(4);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		// Version 1 is 24 bytes longer than version 0, the three 8-byte durations; for any other
		// version no further buffer is fetched here.
		case 0:
			rbi = bdi.nextBuffer(134);
			break;
		case 1:
			rbi = bdi.nextBuffer(158);
			break;
		}

		// For an unknown version the first switch fetched nothing more and this switch throws
		// before any field is read.
		switch (minorVersion) {
		case 0: break;
		case 1:
			attachment.setClientDuration(rbi.getDouble());
			attachment.setServerDuration(rbi.getDouble());
			attachment.setNetworkDuration(rbi.getDouble());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+attachment.getClass().getName());
		}

		// From here both versions share one layout: ten string ids, then the counters and flags in
		// fixed order.
		attachment.setSessionId(resolver.resolveString(rbi.getLong()));
		attachment.setPageId(resolver.resolveString(rbi.getLong()));
		attachment.setRemoteIp(resolver.resolveString(rbi.getLong()));
		attachment.setFrameId(resolver.resolveString(rbi.getLong()));
		attachment.setUrl(resolver.resolveString(rbi.getLong()));
		attachment.setTitle(resolver.resolveString(rbi.getLong()));
		attachment.setType(resolver.resolveString(rbi.getLong()));
		attachment.setName(resolver.resolveString(rbi.getLong()));
		attachment.setUserAgent(resolver.resolveString(rbi.getLong()));
		attachment.setTimeToFirstByteDebugInfo(resolver.resolveString(rbi.getLong()));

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

		return attachment;
	}
	
	/**
	 * Reads an end-user link attachment: 12 bytes, the version int then type and latency ints.
	 */
	private EuLinkNodeAttachment deserializeEuLink(
			EuLinkNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(12);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			pNode.setType(rbi.getInt());
			pNode.setLatency(rbi.getInt());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads an end-user info attachment: 72 bytes, the version int, the info id, a severity int
	 * and seven more string ids.
	 */
	private EuInfoNodeAttachment deserializeEuInfo(
			EuInfoNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(72);
		
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			//info
			pNode.setInfo(pResolver.resolveString(rbi.getLong()));
			//severity
			pNode.setSeverity(ClientServerConstants.Severity.fromOrdinal(rbi.getInt()));
			//session id
			pNode.setSessionId(pResolver.resolveString(rbi.getLong()));
			//page id
			pNode.setPageId(pResolver.resolveString(rbi.getLong()));
			//frame id
			pNode.setFrameId(pResolver.resolveString(rbi.getLong()));
			//remote ip address
			pNode.setRemoteIp(pResolver.resolveString(rbi.getLong()));
			//url
			pNode.setUrl(pResolver.resolveString(rbi.getLong()));
			//title
			pNode.setTitle(pResolver.resolveString(rbi.getLong()));
			//user Agent
			pNode.setUserAgent(pResolver.resolveString(rbi.getLong()));
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}

	/**
	 * Reads a heap allocation attachment; minor version 0 is rejected and version 1 reads a flag,
	 * three ids and a line number from a 32-byte buffer.
	 */
	private AbstractNodeAttachment deserializeHeap(
			HeapNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int minorVersion = pBufferDispenser.nextBuffer(4).getInt();
		switch (minorVersion) {
		case 0:
			throw new UnsupportedVersionException("HeapNodeAttachment of minor version 0 not supported by this PoolFileEntry!");
		case 1:
			ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(32);
			pNode.setDeserialize(rbi.getBoolean());
			pNode.setAllocClassName(pResolver.resolveString(rbi.getLong()));
			pNode.setAllocMethodName(pResolver.resolveString(rbi.getLong()));
			pNode.setFileName(pResolver.resolveString(rbi.getLong()));
			pNode.setLineNumber(rbi.getInt());
			return pNode;
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}
	
	/**
	 * Reads a runtime suspension attachment: 21 bytes, the version int, two doubles and one
	 * context byte, passed straight to the constructor.
	 */
	private RuntimeSuspensionNodeAttachment deserializeRuntimeSuspension(BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(21);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			double timeStamp = rbi.getDouble();
			double cpuTime = rbi.getDouble();
			byte contextTypeSuspension = rbi.get();
			return new RuntimeSuspensionNodeAttachment(timeStamp, cpuTime, contextTypeSuspension);
		}
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Runtime Suspension Attachment");
	}
	
	/**
	 * Reads a test attachment: versions 1 and 2 add parameter and class name ids after the failure
	 * data read by readTestFailure.
	 */
	private TestNodeAttachment deserializeTest(
			TestNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(5);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			readTestFailure(pNode, pResolver, rbi);
			break;
		case 1:
			readTestFailure(pNode, pResolver, rbi);
			//parameters
			pNode.setParameters(pResolver.resolveString(rbi.getLong()));
			break;
		case 2:
			readTestFailure(pNode, pResolver, rbi);
			//parameters
			pNode.setParameters(pResolver.resolveString(rbi.getLong()));
			//className
			pNode.setClassName(pResolver.resolveString(rbi.getLong()));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
		}
		return pNode;
	}

	/**
	 * Reads the failed flag and, only when it is set, an 8-byte failure message id; a passing test
	 * has no message id, so the fields after it start one long earlier.
	 */
	private void readTestFailure(TestNodeAttachment pNode,
			PrimitiveResolverInterface pResolver, ReadableBufferInterface rbi)
			throws IOException {
		pNode.setFailed(rbi.getBoolean());
		//failure message
		if (pNode.isFailed())
			pNode.setFailureMessage(pResolver.resolveString(rbi.getLong()));
	}

	/**
	 * Consumes a timer record of 16 bytes, the version int plus an int and a long, and keeps
	 * nothing.
	 */
	private void skipTimerNodeAttachment(
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(16);
		int minorVersion = rbi.getInt();
		switch (minorVersion) {
		case 0:
			rbi.getInt();
			rbi.getLong();
			break;
		default:
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for TimerNodeAttachement");
		}
	}
	
	/**
	 * Reads a link attachment: 9 bytes, the version int, a type byte and a delay int.
	 */
	private LinkNodeAttachment deserializeLink(
			LinkNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(9);
		int minorVersion = rbi.getInt();
		
		switch (minorVersion) {
		case 0:
			pNode.setType(rbi.get());
			pNode.setDelay(rbi.getInt());
			return pNode;
		}
		
		throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handeled for Attachement "+pNode.getClass().getName());
	}
	
	/**
	 * Reads a connection pool attachment; versions 0 to 2 store every value inline, while versions
	 * 3 and 4 refer to shared pool data by an int index.
	 */
	private ConnectionPoolNodeAttachment deserializeConnectionPool(
			ConnectionPoolNodeAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser,
			PrimitiveResolverInterface pResolver) throws IOException {
		int minorVersion = pBufferDispenser.nextBuffer(4).getInt();
		ReadableBufferInterface rbi;
		// Versions below 3 share one growing layout and differ only in buffer size and the guarded
		// fields at the end.
		if (minorVersion < 3) {
			switch (minorVersion) {
			case 0:
				rbi = pBufferDispenser.nextBuffer(60);
				break;
			case 1:
				rbi = pBufferDispenser.nextBuffer(72);
				break;
			case 2:
				rbi = pBufferDispenser.nextBuffer(80);
				break;
			default:
				throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handled for Attachement "+pNode.getClass().getName());
			}
			pNode.setDbHost(pResolver.resolveString(rbi.getLong()));
			pNode.setDbName(pResolver.resolveString(rbi.getLong()));
			pNode.setDbType(pResolver.resolveString(rbi.getLong()));
			pNode.setPoolName(pResolver.resolveString(rbi.getLong()));
			pNode.setUrl(pResolver.resolveString(rbi.getLong()));
			pNode.setUsername(pResolver.resolveString(rbi.getLong()));
			pNode.setPoolSize(rbi.getInt());
			pNode.setOccupiedPoolSize(rbi.getInt());
			// Version 1 adds a type int and a path id, and version 2 adds a pool user name id
			// after them.
			if (minorVersion >= 1) {
				pNode.setType(rbi.getInt());
				pNode.setPath(pResolver.resolveString(rbi.getLong()));
			}
			if (minorVersion >= 2) {
				pNode.setPoolUsername(pResolver.resolveString(rbi.getLong()));
			}
		} else {
			// In this branch the version is at least 3, so only cases 3, 4 and the default can be
			// reached.
			switch (minorVersion) {
			case 0:
			case 1:
			case 2:
				throw new IllegalStateException();
			case 3:
				// Version 3 uses 20 bytes: pool size and occupied size ints, a user name id and
				// the 4-byte index of the shared pool data.
				rbi = pBufferDispenser.nextBuffer(20);
				int poolSize = rbi.getInt();
				pNode.setOccupiedPoolSize(rbi.getInt());
				pNode.setUsername(pResolver.resolveString(rbi.getLong()));
				// The index is looked up through FileSessionPrimitiveResolverInterface, so these
				// versions need a resolver of that type or the cast fails with a
				// ClassCastException.
				pNode.setData(((FileSessionPrimitiveResolverInterface) pResolver).resolveConnectionPoolData(rbi.getInt()));
				// The pool size read from the record is set after setData, so it is the value left
				// on the node whatever setData does.
				pNode.setPoolSize(poolSize);
				break;
			case 4:
				// Version 4 no longer stores the pool size: 16 bytes, occupied size, user name id
				// and data index.
				rbi = pBufferDispenser.nextBuffer(16);
				pNode.setOccupiedPoolSize(rbi.getInt());
				pNode.setUsername(pResolver.resolveString(rbi.getLong()));
				pNode.setData(((FileSessionPrimitiveResolverInterface) pResolver).resolveConnectionPoolData(rbi.getInt()));
				break;
			default:
				throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handled for Attachement "+pNode.getClass().getName());
			}
		}
		return pNode;
	}
	
	/**
	 * Reads a memory usage attachment: 12 bytes, the version int then start and peak ints.
	 */
	private MemoryUsageAttachment deserializeMemoryUsage(
			MemoryUsageAttachment pNode,
			BufferDispenserInterface<ReadableBufferInterface> pBufferDispenser) throws IOException {
		ReadableBufferInterface rbi = pBufferDispenser.nextBuffer(12);
		int minorVersion = rbi.getInt();
		if (minorVersion == 0) {
			// start
			pNode.setStart(rbi.getInt());
			// peak
			pNode.setPeak(rbi.getInt());
		} else
			throw new UnsupportedVersionException("Minor Version "+minorVersion+" can not be handled for Attachment "+pNode.getClass().getName());
		
		return pNode;
	}
	
	/**
	 * Computes count * elementSize + headerSize for a block of fixed-size entries, for example 3
	 * entries of 28 bytes with no header give 84.
	 */
	private static int byteLength(int count, int elementSize, int headerSize) throws IOException {
		// A negative count, or one whose product with the header would pass Integer.MAX_VALUE, is
		// treated as corrupt input instead of being allowed to overflow into a wrong buffer size.
		if (count < 0 || count > (Integer.MAX_VALUE - headerSize) / elementSize) {
			throw new SerializationException("Invalid element count " + count);
		}
		return count * elementSize + headerSize;
	}

	/**
	 * Logical and physical offsets are converted by NullEntries in both directions, so any change
	 * must keep the two methods inverse to each other.
	 */
	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}
	
	/**
	 * Factory that builds an entry for the requested minor version; it throws like the constructor
	 * when the version is not accepted.
	 */
	public static PoolFileEntryInterface<ApplicableNodeAttachment, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new AttachmentPoolFileEntry2(minorVersion);
	}

	/**
	 * The file name is "session" followed by the suffix supplied by PoolFileEntry.
	 */
	public String defaultFileName() {
		return "session" + super.fileSuffix();
	}

	/**
	 * Offset 0 stands for the null entry, in line with deserialize, which returns null for a type
	 * code of 0.
	 */
	@Override
	public Long nullOffset() {
		return 0L;
	}
}
