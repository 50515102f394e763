package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SerializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ServletNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Reads and writes node attachments in the pool file. Every attachment starts with a one-byte
 * minor version. Writers always emit one fixed version (EJB 0, logging 2, remoting 2, servlet 3,
 * .NET ASP 5), and readers also accept the older versions listed in their switches. Any other
 * version byte throws UnsupportedVersionException.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;

    /**
     * Versions 1 and 2 share one layout: a version byte plus an 8-byte file reference, 9 bytes in
     * all. Only the resolve mode passed to resolveString differs between them. Version 0 stores
     * the same 8 bytes as a plain long, resolved directly.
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
	 * This layout must stay byte-for-byte equal to the version 2 branch of readLoggingAttachment:
	 * 1 + 8 + 4 = 13 bytes, in this order.
	 */
	private static final void writeLoggingAttachment(LoggingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 4); // protocolMinorVersion+loggerName(file ref)+severity(int)
		buffer.put((byte) 2);
		buffer.putFileReference(resolver.emitAttachmentString(attachment.getLoggerName()));
		buffer.putInt(attachment.getSeverity());
	}
	private LoggingNodeAttachment readLoggingAttachment(LoggingNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException {
    	// The buffer is sized for the full 13-byte record before the version is known, so every
    	// supported version must use the same length.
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
    private final byte remotingMinorVersion=2;
	/**
	 * This writes 20 bytes in one buffer. The reader takes the version byte alone and then
	 * 1+1+1+8+8 = 19 bytes, so both sides must keep the same total and field order.
	 */
	private final void writeRemotingAttachment(RemotingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException { 
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 1 + 8 + 8); // MinorVersion + side + hasRmiNodeData + wireProtocolType + classRef + methodRef
		buffer.put((byte) 2);
        buffer.put(attachment.getSide());
        
        // Only 0x01 reads back as true, so the flag must be written as exactly 0x01 or 0x00.
        buffer.put( attachment.hasRmiNodeData() ? (byte) 0x01 : 0x00);
        buffer.put( attachment.getWireProtocolType() );
        buffer.putFileReference(resolver.emitAttachmentString(attachment.getRemoteClassName()));
        buffer.putFileReference(resolver.emitAttachmentString(attachment.getRemoteMethodName()));
	}
	private RemotingNodeAttachment readRemotingAttachment(RemotingNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException { 
        // Only the version byte is read first, so each version branch can size its own payload.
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
    private final byte ejbTag=0;
	/**
	 * EJB has only minor version 0, a 2-byte record of version plus EJB type.
	 */
	private final void writeEjbAttachment(EJBNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser) throws IOException { 
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1); // MinorVersion + ejbType
		buffer.put((byte) 0);
        buffer.put(attachment.getEJBType());
	}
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
    private final byte servletMinorVersion=3;
	/**
	 * Writes servlet minor version 3, which readServletAttachment case 3 reads. The version byte,
	 * the fixed 36-byte block (8 + 8 + 5 * 4) and the helper block must keep this exact order.
	 */
	private final void writeServletAttachment(ServletNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface resolver) throws IOException { 		
		SerializerHelper helper = getSerializerHelper(resolver);
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put((byte) 3); // servlet minor version
		// requestMethodRef+uriRef+requestHeaderSize+requestBodySize+responseStatus+responseHeaderSize+responseBodySize
		buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
		buffer.putFileReference(resolver.emitAttachmentString(attachment.getRequestMethod()));
		// URI, query string and client IP go through the confidential emit path with their own
		// ConfidentialStringType. The other strings use the plain path.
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
		
		// A details reference of 0 is written when nothing is present, so readers can treat 0 as
		// no details.
		if (hasServletDetails(attachment)) {
			// The cast means details can only be emitted through a
			// FileSessionPrimitiveEmitterInterface. Any other emitter fails here with a
			// ClassCastException.
			helper.putFileReference(((FileSessionPrimitiveEmitterInterface)resolver).emitNodeAttachmentDetails(attachment));
		} else {
			helper.putFileReference(0L);
		}
		helper.emitToBuffer();
	}
	
	/**
	 * Null and empty collections both count as absent. Details are stored only if at least one
	 * headers array, the parameters or an attribute map has an entry.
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
	 * Same rule as hasServletDetails, but for .NET ASP it also counts cookies and server
	 * variables.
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
	 * Version 3 keeps request method, hostname, client IP, HTTP tag and details as file references
	 * on the stored attachment instead of resolving them here. Older versions resolve every value
	 * and the header, parameter and attribute collections at once.
	 */
	private ServletNodeAttachment readServletAttachment(StoredServletNodeAttachment ret, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver) throws IOException { 		
        ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
    	final byte protocolMinorVersion = buffer.get();
    	// The helper mode depends only on the version. Versions 2 and up get the newer
    	// deserializer.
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
				// Version 0 reads the 48-byte helper block with the flag set to false, and
				// versions 1 and 2 pass true. The getter order below must match how those versions
				// were written.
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
			case 3: {
				buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + 4 + 4 + 4 + 4);
				ret.setRequestMethodRef(buffer.getFileReference());
				// Only the URI is resolved eagerly in version 3, always with the
				// version-2-or-later resolve mode.
				ret.setUri(resolveConfidentialString(true, resolver, buffer.getFileReference()));
				ret.setRequestHeaderSize(buffer.getInt());
				ret.setRequestBodySize(buffer.getInt());
				ret.setResponseStatus(buffer.getInt());
				ret.setResponseHeaderSize(buffer.getInt());
				ret.setResponseBodySize(buffer.getInt());
				// read next flags + string references + details reference
				helper.resolve(bufferDispenser, 8 * 8, true);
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
    private final byte dotNetAspTag=5;
	/**
	 * Writes .NET ASP minor version 5.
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
}
