package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Reads and writes node attachments for this pool file. Each record starts with a minor version
 * byte. The readers accept every older minor version, while each writer emits only the newest one,
 * so a writer's field order must match exactly the reader case for the version it writes. Each
 * file reference takes 8 bytes, as the one- and two-reference buffers below show.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int BLOCK_SIZE = 16;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	private ImsTransactionExecutionNodeAttachment readImsTransactionExecutionNodeAttachment(ImsTransactionExecutionNodeAttachment ina,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// The version byte is fetched as its own 1-byte buffer before the body because the body
		// size depends on the version.
		byte minorVersion = bdi.nextBuffer(1).get();
		switch (minorVersion) {
			case 0: {
				// Version 0 is 27 bytes: two 8-byte references, two ints, a short and a byte.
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
				// Version 1 adds a transaction id reference and a call type byte in front of the
				// version 0 fields: 3*8 + 1 + 4 + 4 + 2 + 1 = 36.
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
			// An unknown version has no known size, so the rest of the stream cannot be located.
			// Throwing here stops the read instead of misreading the following bytes.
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
		// Always emits version 1, so the fields must stay in the order of case 1 in the reader.
		WriteableBufferInterface wbi = bdi.nextBuffer(36);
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
			// Version 1 keeps the four version 0 strings in the same order and appends the
			// db-or-LTERM name and the status code.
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
		// Only version 1 is written. The six references must keep the order of case 1 in the
		// reader.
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
		// Unlike the other readers, the version byte shares the body buffer here. 9 = 1 version
		// byte + start int + peak int. That only works while every version is 9 bytes long.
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
		// Must stay 0 while the reader knows only version 0.
		wbi.put((byte)0);
		wbi.putInt(m.getStart());
		wbi.putInt(m.getPeak());
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CustomExternalCallNodeAttachment readCustomExternalCallNodeAttachment(CustomExternalCallNodeAttachment ceca, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				// Version 0 carries only the instance name. The group name is left as the
				// attachment already holds it.
				ReadableBufferInterface rbi = bdi.nextBuffer(8);
				ceca.getConfig().setInstanceName(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			}
			case 1: {
				// Version 1 stores the group name before the instance name.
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
		// 17 = 1 version byte + two 8-byte references.
		WriteableBufferInterface wbi = bdi.nextBuffer(17);
		wbi.put((byte)1);
		wbi.putFileReference(pei.emitAttachmentString(ceca.getConfig().getGroupName()));
		wbi.putFileReference(pei.emitAttachmentString(ceca.getConfig().getInstanceName()));
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Parsing methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CTGRequestNodeAttachment readCTGRequestNodeAttachment(CTGRequestNodeAttachment ctgrna, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				// 81 = boolean 1 + reference 8 + int 4 + reference 8 + three ints 12 + six
				// references 48.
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
		// 82 = the 81-byte body of version 0 plus the version byte, so the order must match case 0
		// in the reader.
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
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				// 13 = boolean 1 + reference 8 + int 4.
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
		// 14 = version byte + the 13-byte body of version 0.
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
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				// Version 0 has neither a query string nor an external-communication flag. 20 =
				// two references + int.
				ReadableBufferInterface rbi = bdi.nextBuffer(20);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				break;
			}
			case 1: {
				// 22 = two references + int + one ignored byte + the flag byte.
				ReadableBufferInterface rbi = bdi.nextBuffer(22);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				rbi.get();  // skip one unused byte
				// Versions 1 to 3 store the flag inverted, hence the negation. From version 4 on
				// it is stored as is.
				ctgrna.setIsExternalCommunicationRequest(!rbi.getBoolean());
				// This override must follow the flag read, or the stored byte would replace it. In
				// versions 1 to 3 a request is never external when getCommunicationSide() returns
				// 1, whatever the stored byte says.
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
				// Version 3 places the query string between the URI and the request method. 29 =
				// three references + int + flag.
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
				// Same 29-byte layout as version 3, but the flag is taken as stored and the
				// communication side no longer overrides it. Only the version byte tells the two
				// apart.
				ReadableBufferInterface rbi = bdi.nextBuffer(29);
				ctgrna.setUri(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setQueryString(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setRequestMethod(this.resolveConfidentialString(true, pri, rbi.getFileReference()));
				ctgrna.setResponseStatus(rbi.getInt());
				ctgrna.setIsExternalCommunicationRequest(rbi.getBoolean());
				break;
			}
			case 5: {
				// 30 = the version 4 layout plus a trailing link-inserted flag.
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
		// Always emits version 5, so the fields must keep the order of case 5 in the reader: URI,
		// query string, request method, status, external flag, link flag.
		WriteableBufferInterface wbi = bdi.nextBuffer(32);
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
		byte minorVersion = bdi.nextBuffer(1).get();
		switch(minorVersion) {
			case 0: {
				// 33 = three references 24 + two ints 8 + one ignored boolean.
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
				// 34 = the version 0 layout plus an initial-session flag after the ignored
				// boolean.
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
				// Version 2 drops the ignored boolean, so it is 33 bytes like version 0. Its last
				// byte is the initial-session flag rather than ignored, and only the version byte
				// distinguishes the two.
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
		
}
