/*
 * Pool file entry, major version 1 and minor versions 0 to 23, for the details of servlet (id 16)
 * and ASP.NET (id 17) node attachments. Serializing writes one marker byte and then a fixed series
 * of string arrays and string maps through a SerializerHelper. Their strings, plain or
 * confidential, go to the emitter's attachment-detail string pools through the helpers built here.
 * Deserializing reads the marker back as a version and fills an existing attachment in the same
 * order. Logical and physical offsets are converted through NullEntries.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SerializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

public class AttachmentDetailsPoolFileEntry1 extends PoolFileEntry<AbstractNodeAttachment, Long> {

	/**
	 * Returned by nullOffset as the offset that stands for no entry.
	 */
	static final int FIRST_OFFSET = 0;
	/**
	 * Highest minor version handled; the base class gets the range 0 to this value.
	 */
	static final int MINOR_VERSION = 23;

	static final Logger LOG = Logger.getLogger(AttachmentDetailsPoolFileEntry1.class.getName());

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/**
	 * The base class receives the requested minor version together with the supported range, and
	 * this constructor declares UnsupportedVersionException.
	 */
	public AttachmentDetailsPoolFileEntry1(int supportedMinorVersion) throws UnsupportedVersionException {
		super(new Range(0, MINOR_VERSION), supportedMinorVersion);
	}

	@Override
	public void deserialize(AbstractNodeAttachment target, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options)
			throws IOException {
		// 16: servlet attachment, 17: ASP.NET attachment
		switch (target.getId()) {
		// The casts assume the id matches the attachment class. Any other id leaves the target
		// untouched, while serialize throws for such ids.
		case 16:
			deserializeServlet((ServletNodeAttachment) target, bufferDispenser, primitiveResolver);
			break;
		case 17:
			deserializeDotNetAsp((DotNetAspNodeAttachment) target, bufferDispenser, primitiveResolver);
			break;
		default:
			break;
		}

	}

	@Override
	public AbstractNodeAttachment deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options) throws IOException {
		// This entry can only fill an attachment that already exists, so building a new one is
		// rejected.
		throw new UnsupportedOperationException("Unable to deserialize details to a new attachment");
	}

	@Override
	public void serialize(AbstractNodeAttachment resolvedAttachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		switch (resolvedAttachment.getId()) {
		case 16:
			serializeServlet((ServletNodeAttachment) resolvedAttachment, bufferDispenser, primitiveEmitter);
			break;
		case 17:
			serializeDotNetAsp((DotNetAspNodeAttachment) resolvedAttachment, bufferDispenser, primitiveEmitter);
			break;
		default:
			// There is no format for other attachment types, so writing them fails instead of
			// producing an entry that cannot be read.
			throw new UnsupportedOperationException("Writing attachment details is not supported for attachment of type " + resolvedAttachment.getClass().getSimpleName() );
		}
	}

	@Override
	protected DeserializerHelper createDeserializerHelper() {
		return new DeserializerHelper() {

			@Override
			protected String resolveString(PrimitiveResolverInterface primitiveResolver, Long offset) throws IOException {
				// Plain and confidential strings are resolved from the attachment-detail string
				// pools, the same pools the serializer helper writes to.
				return primitiveResolver.resolveAttachmentDetailString(offset);
			}

			@Override
			protected String resolveConfidentialString(PrimitiveResolverInterface primitiveResolver, Long offset) throws IOException {
				return primitiveResolver.resolveConfidentialAttachmentDetailString(offset);
			}

		};
	}

	@Override
	protected SerializerHelper createSerializerHelper(PrimitiveEmitterInterface primitiveEmitter) {
		// The session's file reference compression setting is passed to the helper, so string
		// references are written the way that session expects.
		return new SerializerHelper(primitiveEmitter.getSessionInfo().getFileReferenceCompression()) {

			@Override
			protected long emitString(String s, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
				return primitiveEmitter.emitAttachmentDetailString(s);
			}

			@Override
			protected long emitConfidentialString(String s, PrimitiveEmitterInterface primitiveEmitter, ConfidentialStringType confidentialStringType) throws IOException {
				return primitiveEmitter.emitConfidentialAttachmentDetailString(s, confidentialStringType);
			}


		};
	}

	private void deserializeServlet(ServletNodeAttachment target, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {

		// A single byte holds the format version. Versions 0 and 1 share one layout; any other
		// version leaves the target untouched and reads nothing more.
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		int version = buffer.get();

		switch (version) {
		case 0:
		case 1:
			DeserializerHelper dsh = getDeserializerHelper();
			// The value 40 must match the one serializeServlet passes to reset. The five reads
			// below must follow the write order: request headers, response headers, parameters,
			// request attributes, session attributes.
			dsh.resolve(bufferDispenser, 40, true);
			final String[] requestHeaders = dsh.getStringArray(primitiveResolver);
			final String[] responseHeaders = dsh.getStringArray(primitiveResolver);
			final String[] parameters = dsh.getStringArray(primitiveResolver);
			final Map<String, String> requestAttributes = dsh.getStringMap(primitiveResolver);
			final Map<String, String> sessionAttributes = dsh.getStringMap(primitiveResolver);
			target.setRequestHeaders(requestHeaders);
			target.setResponseHeaders(responseHeaders);
			target.setParameters(parameters);
			target.setRequestAttributes(requestAttributes);
			target.setSessionAttributes(sessionAttributes);
			break;
		default:
			break;
		}

	}

	/**
	 * Written as the version byte, so servlet entries written here are read back as version 0.
	 */
	private final byte servletMarker = 0;

	private void serializeServlet(ServletNodeAttachment target, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface poil) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put(servletMarker);
		// Strings are tagged ServletParameters when emitted, so confidential values go to the
		// confidential pool with that type.
		final SerializerHelper sh = getSerializerHelper(poil);
		sh.reset(bufferDispenser, 40);
		sh.putStringArray(target.getRequestHeadersArray(), poil, ConfidentialStringType.ServletParameters);
		sh.putStringArray(target.getResponseHeadersArray(), poil, ConfidentialStringType.ServletParameters);
		sh.putStringArray(target.getParametersArray(), poil, ConfidentialStringType.ServletParameters);
		sh.putStringMap(target.getRequestAttributes(), poil, ConfidentialStringType.ServletParameters);
		sh.putStringMap(target.getSessionAttributes(), poil, ConfidentialStringType.ServletParameters);
		// Comes after all the puts, so every collection above reaches the buffer before the entry
		// ends.
		sh.emitToBuffer();
	}

	private void deserializeDotNetAsp(DotNetAspNodeAttachment target, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		int version = buffer.get();

		// Only version 0 is read for ASP.NET. The value 48 matches serializeDotNetAsp, and the six
		// collections are read in the order they are written: three arrays, then cookies, session
		// attributes and server variables.
		switch (version) {
		case 0:
			DeserializerHelper dsh = getDeserializerHelper();
			dsh.resolve(bufferDispenser, 48, true);

			final String[] requestHeaders = dsh.getStringArray(primitiveResolver);
			final String[] responseHeaders = dsh.getStringArray(primitiveResolver);
			final String[] parameters = dsh.getStringArray(primitiveResolver);
			final Map<String, String> cookies = dsh.getStringMap(primitiveResolver);
			final Map<String, String> sessionAttributes = dsh.getStringMap(primitiveResolver);
			final Map<String, String> serverVariables = dsh.getStringMap(primitiveResolver);

			target.setRequestHeaders(requestHeaders);
			target.setResponseHeaders(responseHeaders);
			target.setParameters(parameters);
			target.setCookies(cookies);
			target.setSessionAttributes(sessionAttributes);
			target.setServerVariables(serverVariables);
			break;
		default:
			break;
		}
	}

	/**
	 * Written as the version byte, matching the version 0 case in deserializeDotNetAsp.
	 */
	private final byte dotNetAspMarker = 0;

	private void serializeDotNetAsp(DotNetAspNodeAttachment target, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface poil) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put(dotNetAspMarker);
		final SerializerHelper sh = getSerializerHelper(poil);
		sh.reset(bufferDispenser, 48);

		// Every string is tagged ASPNetParameters, so confidential handling is chosen per type for
		// ASP.NET details.
		sh.putStringArray(target.getRequestHeadersArray(), poil, ConfidentialStringType.ASPNetParameters);
		sh.putStringArray(target.getResponseHeadersArray(), poil, ConfidentialStringType.ASPNetParameters);
		sh.putStringArray(target.getParametersArray(), poil, ConfidentialStringType.ASPNetParameters);
		sh.putStringMap(target.getCookies(), poil, ConfidentialStringType.ASPNetParameters);
		sh.putStringMap(target.getSessionAttributes(), poil, ConfidentialStringType.ASPNetParameters);
		sh.putStringMap(target.getServerVariables(), poil, ConfidentialStringType.ASPNetParameters);
		sh.emitToBuffer();
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// NullEntries converts both ways, so physicalToLogicalOffset below must stay its inverse.
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}

	/**
	 * Equivalent to the constructor, and likewise declares UnsupportedVersionException.
	 */
	public static PoolFileEntryInterface<AbstractNodeAttachment, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new AttachmentDetailsPoolFileEntry1(minorVersion);
	}

	@Override
	public String defaultFileName() {
		// The base class suffix is appended to the fixed "attachmentdetails" stem, the same stem
		// the factory uses.
		return "attachmentdetails" + super.fileSuffix();
	}

	@Override
	public Long nullOffset() {
		return Long.valueOf(FIRST_OFFSET);
	}
}
