package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Pool file entry that stores node attachments of several types. Every record starts with a
 * minor-version byte. Writers always emit the newest layout for their type, while readers also
 * accept the older layouts listed in their switch. Any change to a layout needs a new minor
 * version and a new reader case.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;

	static final Logger logger = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());

	private static final byte DEPRECATED_FLAG_D = 0;
	private static final byte DEFAULT_FLAGS = 0; // no flags so far

	/**
	 * Writes minor version 2. The 33-byte buffer holds the version byte plus the 32 bytes that
	 * readHeapNodeAttachment requests after reading it.
	 */
	private final void writeHeapNodeAttachment(HeapNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(33);
		// Must match the newest case in readHeapNodeAttachment, or records written now will be
		// read with the wrong layout.
		buffer.put((byte) 2); 
		buffer.putBoolean(remoteCallNodeAttachment.isDeserialize());
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getAllocClassName()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getAllocMethodName()));
		buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getFileName()));
		buffer.putInt(remoteCallNodeAttachment.getLineNumber());
	}

	/**
	 * Fills the passed instance and returns it. An unknown minor version throws, because the
	 * record length is then unknown and the stream could not be realigned.
	 */
	private AbstractNodeAttachment readHeapNodeAttachment(HeapNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
			// Version 0 stored plain string ids as longs; later versions store file references in
			// the same 8 bytes, so the buffer size is unchanged.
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
			// The flag is true only from minor version 2. This follows the split in
			// readTestFailure, where versions 2 and up resolve attachment strings.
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
	 * Buffer size: 1 version byte + 4 doubles (last, sum, min, max) + 1 int count + 1 reason byte
	 * = 38 bytes.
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
	 * Each minor version has its own field set and constructor, so the order of the reads must
	 * match the writer of that version exactly.
	 */
	private RuntimeSuspensionNodeAttachment readRuntimeSuspensionAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {

		byte minorVersion = bdi.nextBuffer(1).get();

		switch (minorVersion) {
		case 0:
			// Version 0 has no count, min or max: only last, sum and reason, 17 bytes.
			ReadableBufferInterface buffer0 = bdi.nextBuffer(8 + 8 + 1);
			double last = buffer0.getDouble();
			double sumInMillis0 = buffer0.getDouble();
			byte reason0 = buffer0.get();

			return new RuntimeSuspensionNodeAttachment(last, sumInMillis0, reason0);
		case 1:
			// Version 1 has no last, min or max: sum, count and reason, 13 bytes.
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
	 * Buffer size grows with the entry count. For 3 entries: 1 + 4 + 28 * 3 = 89 bytes. With 0
	 * entries only the version byte and the count are written.
	 */
	private final void writeCompilationTimeAttachment(CompilationTimeNodeAttachment remoteCallNodeAttachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface attachmentEmitter)
			throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 4 + (24 + 4) * remoteCallNodeAttachment.getNumberOfFileCompilations());
		buffer.put((byte) 1); 

		buffer.putInt(remoteCallNodeAttachment.getNumberOfFileCompilations());
		// Per entry: duration, CPU time, path reference, count. readCompilationTimeAttachment case
		// 1 reads them in this order.
		for (int i = 0; i < remoteCallNodeAttachment.getNumberOfFileCompilations(); i++) {
			buffer.putDouble(remoteCallNodeAttachment.getCompilationDuration(i));
			buffer.putDouble(remoteCallNodeAttachment.getCompilationCpuTime(i));
			buffer.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getFileCompilationPath(i)));
			buffer.putInt(remoteCallNodeAttachment.getCompilationCount(i));
		}
	}

	private CompilationTimeNodeAttachment readCompilationTimeAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {

		// The version byte and the entry count are read together. This relies on every known
		// version placing the int count right after the version byte.
		ReadableBufferInterface buffer = bdi.nextBuffer(1 + 4);

		byte minorVersion = buffer.get();

		switch (minorVersion) {
		case 0:
			int numberOfFileCompilations0 = buffer.getInt();
			// Version 0 entries hold a single double (20 bytes each). It is passed as both
			// duration and CPU time.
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
				// Java evaluates arguments left to right, so the two getDouble calls read duration
				// before CPU time, matching the writer.
				compilationTimeNodeAttachment1.addCompilationTime(buffer1.getDouble(), buffer1.getDouble(), resolveString(true, attachmentResolver, buffer1.getFileReference()), buffer1.getInt());
			}
			return compilationTimeNodeAttachment1;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Compilation Time Attachment"); 
		}
	}

	/**
	 * Failure data comes first, then 2 references for versions 0 to 2, or 3 references for version
	 * 3, which adds the test name.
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

			// In this case minorVersion is always 3, so the flag is always true.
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
	 * Consumes the failed flag and, only when it is true, an 8-byte failure message reference.
	 * This must run before the fixed reference block, since the writer puts the optional message
	 * first.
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
	 * Writes minor version 3. The record length depends on isFailed(): 2 + 24 bytes, or 2 + 8 + 24
	 * bytes when failed.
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
		// Test name is written last, matching readTestNodeAttachment case 3.
		WriteableBufferInterface buffer1 = bdi.nextBuffer(8 * 3);
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getParameters()));
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getClassName()));
		buffer1.putFileReference(attachmentEmitter.emitAttachmentString(remoteCallNodeAttachment.getTestName()));
	}

	/**
	 * Advances the dispenser past a timer record of any known minor version. The values read are
	 * discarded. Version 3 carries two references (20 bytes), while earlier versions carry one (12
	 * bytes).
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
	 * The version byte, type and delay come in one 6-byte buffer. Only version 0 exists, and any
	 * other version throws.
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

	/**
	 * Writes minor version 0. This layout must stay 6 bytes to match readLinkNodeAttachment.
	 */
	private final void writeLinkNodeAttachment(LinkNodeAttachment remoteCallNodeAttachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		WriteableBufferInterface buffer = bdi.nextBuffer(1 + 1 + 4);
		buffer.put((byte) 0);
		buffer.put(remoteCallNodeAttachment.getType());
		buffer.putInt(remoteCallNodeAttachment.getDelay());
	}

	/**
	 * The resolver must also implement FileSessionPrimitiveResolverInterface, or the cast throws
	 * ClassCastException. Connection pool data is stored as an int handle resolved through it.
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
			// Version 0 reads the username id as a long; version 1 reads it as a file reference,
			// both 8 bytes.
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
		// Versions 2 and up add the pool size (20 bytes after the version byte). Only version 3
		// resolves the username as an attachment string.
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
	 * Writes minor version 3: 1 + 4 + 8 + 4 + 4 = 21 bytes. The emitter must implement
	 * FileSessionPrimitiveEmitterInterface for the data handle.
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
	 * The call type is stored as its one-byte protocol id and mapped back through fromProtocolId.
	 * The unit of work id is a raw long here, unlike in the IMS layout.
	 */
	private CicsTransactionNodeAttachment readCicsTransactionAttachment(CicsTransactionNodeAttachment attachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {
		
		byte minorVersion = bdi.nextBuffer(1).get();
		
		switch (minorVersion) {
		case 0:
			// 29 bytes: transaction id ref, call type, sys id ref, task id, unit of work id.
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
	 * Writes minor version 0: 30 bytes, the version byte plus the 29 bytes
	 * readCicsTransactionAttachment reads.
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
	 * Only version 0 exists. Here the unit of work id is a string reference, and the message
	 * segment count takes a single byte.
	 */
	private ImsTransactionNodeAttachment readImsTransactionAttachment(ImsTransactionNodeAttachment attachment, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface attachmentResolver)
			throws IOException {
		
		byte minorVersion = bdi.nextBuffer(1).get();
		
		switch (minorVersion) {
		case 0:
			// 38 bytes: four 8-byte references, the call type byte, the segment count byte and the
			// int message length.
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
	 * Writes minor version 0: 39 bytes, the version byte plus the 38 bytes
	 * readImsTransactionAttachment reads.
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

}
