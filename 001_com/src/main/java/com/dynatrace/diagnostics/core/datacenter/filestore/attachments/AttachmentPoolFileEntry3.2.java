package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.cache.StackTraceInfoFactory;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.GenericCounterInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {
	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;

	private final byte CURRENT_VERSION = 3;

	// ExceptionNodeAttachment
	// 0 -> { throwable & stack trace as string ids stored as longs }
	// 1, 2 -> { throwable & stack trace as file references }
	private ExceptionNodeAttachment readExceptionAttachment(ExceptionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri,
			DeserializationOptions options) throws IOException {
		// Every record begins with a minor version byte that selects its layout. 21 bytes are
		// reserved: the version, two 8-byte slots for throwable class and message, and a 4-byte
		// frame count. Minor versions 0, 1 and 2 all use this same size.
		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 8 + 8 + 4);
		byte minorVersion = buffer.get();
		switch (minorVersion) {
		case 0: {
			boolean withExceptions = SessionReadingOptions.isReadingExceptions(options);

			if (withExceptions) {
				attachment.setThrowableClass(pri.resolveString(buffer.getLong()));
				attachment.setMessage(pri.resolveConfidentialString(buffer.getLong()));
			} else {
				// skip the two string ids
				buffer.skip(16);
			}

			// stacktrace info
			int stackTraceSize = buffer.getInt();
			if (stackTraceSize > 0) {
				// Each frame takes 28 bytes: three 8-byte string slots and a 4-byte line number.
				// For example, 10 frames take 280 bytes. This buffer is taken even when exceptions
				// are not being read, so the data after it stays aligned.
				ReadableBufferInterface stackTraceBuffer = bdi.nextBuffer(stackTraceSize * 28);
				if (withExceptions) {
					StackTraceInfo[] stackTraceElements = new StackTraceInfo[stackTraceSize];
					for (int i = 0; i < stackTraceSize; i++) {
						String className = pri.resolveString(stackTraceBuffer.getLong());
						String fileName = pri.resolveString(stackTraceBuffer.getLong());
						String methodName = pri.resolveString(stackTraceBuffer.getLong());
						int lineNumber = stackTraceBuffer.getInt();

						// Frames are stored as class, file, method, but the factory takes class,
						// method, file.
						stackTraceElements[i] = StackTraceInfoFactory.newStackTraceInfo(className, methodName, fileName,
								lineNumber);
					}
					attachment.setStackTrace(stackTraceElements);
				} else {
					// Consumes the frames without resolving them, so the next attachment starts at
					// the right offset.
					stackTraceBuffer.skip(stackTraceSize * 28);
				}
			}
			break;
		}

		case 1:
		case 2: {
			boolean withExceptions = SessionReadingOptions.isReadingExceptions(options);
			if (withExceptions) {
				// Minor versions 1 and 2 share one layout. They differ only in the flag passed to
				// the resolve helpers, which is true from version 2 on.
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
				ReadableBufferInterface stackTraceBuffer = bdi.nextBuffer(stackTraceSize * 28);
				if (withExceptions) {
					StackTraceInfo[] stackTraceElements = new StackTraceInfo[stackTraceSize];
					for (int i = 0; i < stackTraceSize; i++) {
						String className = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						String fileName = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						String methodName = resolveString(minorVersion >= 2, pri, stackTraceBuffer.getFileReference());
						int lineNumber = stackTraceBuffer.getInt();

						stackTraceElements[i] = StackTraceInfoFactory.newStackTraceInfo(className, methodName, fileName,
								lineNumber);
					}
					attachment.setStackTrace(stackTraceElements);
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
			// An unknown minor version stops reading, because its size cannot be known and later
			// data could not be located.
			throw new UnsupportedVersionException("Minor Version " + minorVersion
					+ " can not be handled for Attachment " + attachment.getClass().getName());

		}
		return attachment;
	}

	// JDBCNodeAttachment
	@Deprecated
	private final byte jdbcVersion = 0;

	// CassandraNodeAttachment
	private static final byte CASSANDRA_VERSION = 3;

	// MongoDBNodeAttachment
	private static final byte DEFAULT_FLAGS = 0;
	private static final byte GENERIC_COUNTER_VERSION = 0; // GenericCounterNodeAttachment

	@Deprecated
	private final void writeJDBCAttachment(JDBCNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// 5 bytes: the version byte and the 4-byte returned row count.
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		buffer.put(jdbcVersion);
		buffer.putInt(attachment.getRowsReturned());
	}

	private JDBCNodeAttachment readJDBCAttachment(JDBCNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		// This works as a case label because the field is a final byte set from a constant.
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
		String[] bindKeys = attachment.getBindKeys();
		String[] bindValues = attachment.getBindValues();
		// 31 fixed bytes: version 1, consistency 4, row count 4, two 8-byte references, side 1,
		// external flag 1 and bind count 4. Each bind pair adds 16 bytes, so 3 pairs give 31 + 48
		// = 79. The version written is 3, which matches case 3 of the reader.
		WriteableBufferInterface buffer = bdi
				.nextBuffer(31 + ((bindValues != null) ? (bindValues.length * (1 * 8 + 8)) : 0));

		buffer.put(CASSANDRA_VERSION);
		buffer.putInt(attachment.getConsistency());
		buffer.putInt(attachment.getRowCount());
		buffer.putFileReference(pei.emitAttachmentString(attachment.getColumnFamily()));
		buffer.putFileReference(pei.emitAttachmentString(attachment.getQuery()));
		buffer.put(attachment.getCommunicationSide());
		buffer.putBoolean(attachment.isExternalCommunicationRequest());

		// Null bind values are written as count 0. The reader then leaves the attachment's bind
		// values unset.
		if (bindValues == null) {
			buffer.putInt(0);
		} else {
			buffer.putInt(bindValues.length);

			// bindKeys is indexed by the bindValues count.
			for (int i = 0; i < bindValues.length; i++) {
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindKeys[i], ConfidentialStringType.SQLBindKeys));
				buffer.putFileReference(
						pei.emitConfidentialAttachmentString(bindValues[i], ConfidentialStringType.SQLBindValues));
			}
		}
	}

	/**
	 * Null is written the same as an empty array, a count of 0. On reading, both come back as an
	 * empty array, not null. Each value takes 18 bytes (2 + 4 + 4 + 8). For example, 3 values take
	 * 4 + 54 bytes.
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

	private final void writeMongoDBAttachment(MongoDBNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// This leading 0 is the minor version, and only case 0 of readMongoDBAttachment accepts
		// it.
		bdi.nextBuffer(1).put((byte) 0);
		// 24 bytes: three single bytes, a 4-byte id, two 8-byte references and the 1-byte bind
		// count.
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 1 + 1 + 4 + 8 + 8 + 1);

		buffer.put(attachment.getNodeTypeOrdinal());
		buffer.put(attachment.getReadWriteOrdinal());
		buffer.put(attachment.getOpTypeFlags());
		buffer.putInt(attachment.getCountCursorId());
		buffer.putFileReference(pei.emitAttachmentString(attachment.getOperationName()));
		buffer.putFileReference(pei.emitAttachmentString(attachment.getCollectionName()));

		String[] bindKeys = attachment.getBindKeys();
		String[] bindValues = attachment.getBindValues();
		if ((bindKeys != null) && (bindValues != null) && (bindKeys.length == bindValues.length)) {
			// The count is stored in a signed byte, so at most 127 pairs are written and any extra
			// pairs are dropped. For example, 200 bindings are written as 127.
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

		// Counter values are written only for GenericCounterInterface instances. The reader tests
		// the object returned by replaceResolve, so both sides must agree on this or the following
		// data shifts.
		if (attachment instanceof GenericCounterInterface) {
			GenericCounterInterface counter = (GenericCounterInterface) attachment;
			writeCounterValues(counter.getValues(), bdi);
		}
	}

	private CassandraNodeAttachment readCassandraAttachment(CassandraNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Each minor version reads a fixed block whose size must match what was written for that
		// version.
		ReadableBufferInterface buffer = bdi.nextBuffer(1);
		byte readMinorVersion = buffer.get();
		switch (readMinorVersion) {
		case 0: {
			// consistency,rowCount,columnFamily
			buffer = bdi.nextBuffer(4 + 4 + 8);

			attachment.setConsistency(buffer.getInt());
			attachment.setCount(buffer.getInt());
			attachment.setColumnFamily(resolveString(true, pri, buffer.getFileReference()));
			// Version 0 stores no external flag, so it is read as external.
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

			// A count of zero or less leaves bind values unset and reads no further bytes.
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

	private static CounterValue[] readCounterValues(BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface buffer = bdi.nextBuffer(4);
		int len = buffer.getInt();
		// A count of 0 takes an empty buffer and gives an empty array.
		buffer = bdi.nextBuffer(len * (2 + 4 + 4 + 8));

		CounterValue[] values = new CounterValue[len];
		for (int i = 0; i < len; i++) {
			values[i] = new CounterValue(buffer.getShort(), buffer.getInt(), buffer.getInt(), buffer.getLong());
		}
		return values;
	}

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
			byte l = buffer.get();
			// A non-positive count passes null for both arrays to setBindValues.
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
			// The counter values are set on the returned object, which can differ from the one
			// passed in. Callers must use the return value.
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
	 * Counter values are read only to move past them and are then dropped.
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

	// MessagingNodeAttachment
	// 0 -> { strings as ids stored as longs & messageSize & messageType & transmissionType };
	// 1, 2 -> { strings as file references }
	// 3 -> { version 2 + communication side byte + inverted externalCommunicationRequest }
	// 4 -> { version 2 + inverted externalCommunicationRequest }
	// 5 -> { version 2 + externalCommunicationRequest }
	private final byte messagingVersion = 5; // Version of MessagingNodeAttachment

	private final void writeMessagingAttachment(MessagingNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// 36 bytes in the version 5 layout: version 1, three 8-byte references, message size 8,
		// message type 1, transmission type 1 and the external flag 1.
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

		case 3: {
			// Version 3 has one more byte than version 4, for the communication side.
			bb = bdi.nextBuffer(8 + 8 + 1 + 1 + 8 + 8 + 1 + 1);
			attachment.setDestinationName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setMessageSize(bb.getLong());
			attachment.setMessageType(bb.get());
			attachment.setTransmissionType(bb.get());
			attachment.setMessageContent(resolveConfidentialString(readMinorVersion >= 2, pri, bb.getFileReference()));
			attachment.setQueueManagerName(resolveString(readMinorVersion >= 2, pri, bb.getFileReference()));
			// The side byte is consumed but not stored. The check below uses the side the
			// attachment already holds.
			bb.get(); // communication ordinal direction
			// Versions 3 and 4 store the inverse of the external flag. Version 5 stores it
			// directly.
			attachment.setIsExternalCommunicationRequest(!bb.getBoolean());

			if (attachment.getCommunicationSide() == 1)// can't be external
				attachment.setIsExternalCommunicationRequest(false);

			break;
		}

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

	// JNDINodeAttachment
	private final byte jndiVersion = 2;
	private static final byte JNDI_VERSION = 2;

	private final void writeJNDIAttachment(JNDINodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// 9 bytes: the version byte and the 8-byte lookup name reference.
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 8);

		buffer.put(jndiVersion);
		buffer.putFileReference(pei.emitAttachmentString(attachment.getLookupName()));
	}

}
