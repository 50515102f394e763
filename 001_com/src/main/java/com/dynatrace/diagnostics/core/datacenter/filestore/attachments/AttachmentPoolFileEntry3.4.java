package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SerializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.SQLNodeAttachment;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

// Reads and writes attachments of the pool file: constants, string helpers, and the
// read and write code for web, GUI, DOM, SQL and event attachments.
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {
	
	/*package*/ static final int HEADER_SIZE = 1 * 16; // = 16
	
	private static final byte DEFAULT_FLAGS = 0;
	

	private final byte fieldL = 2;
	
	/**
	 * Reads a serialized DotNetAspNodeAttachment from a buffer.
	 * @return the parsed object.
	 */
	private DotNetAspNodeAttachment readDotNetAspNodeAttachment(StoredDotNetAspNodeAttachment result, 
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		
		// Only the version byte is requested first, because the size of the rest depends on it.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		final byte version = rbi.get();
		// Versions 3 and up read through this entry's attachment store helper. Older versions get
		// a fresh plain helper.
		DeserializerHelper deser = deserializerFor(version >= 3);
		
		switch (version) {
			// read the latest version
			case 5:
				// 20 bytes are one 8-byte reference plus three ints. Version 5 differs from
				// version 4 only by the response status int.
				rbi = bdi.nextBuffer(20);
				{
					result.setUri(this.resolveConfidentialString(version >= 3, pri, rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
					result.setResponseStatus(rbi.getInt());
				}
				// 64 = 8 * 8, one 8-byte slot for each of the eight references and strings read
				// below.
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
				// 16 bytes are one 8-byte reference plus two ints.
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
			case 2:
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(this.resolveConfidentialString(version >= 3, pri, rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				// 56 = 7 * 8 for the seven strings read after the flag. The arrays and maps follow
				// these.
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
			// Version 1 has no request method and resolves the URI without the attachment store.
			case 1:
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(pri.resolveConfidentialString(rbi.getFileReference()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				// 48 = 6 * 8 for the six strings from query string to HTTP tag.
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
				// Version 0 stores the URI as a raw long instead of a file reference.
				rbi = bdi.nextBuffer(16);
				{
					result.setUri(pri.resolveConfidentialString(rbi.getLong()));
					result.setRequestHeaderSize(rbi.getInt());
					result.setResponseBodySize(rbi.getInt());
				}
				// Only version 0 passes false here, alongside its raw long layout.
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
			// The version byte has already been consumed when this is thrown.
			default:
				throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + result.getClass().getName());
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	protected SerializerHelper createSerializerHelper(PrimitiveEmitterInterface emitter) {
		// The writers route strings to the attachment string emitters. Readers of version 3 and
		// later resolve them through the matching attachment resolvers below.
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
	 * False selects a new plain helper on each call. True returns the entry's shared helper.
	 */
	private DeserializerHelper deserializerFor(boolean attachmentStore) {
		if (attachmentStore == false) {
			return new DeserializerHelper(); // the old version is used for reading
		}
		return getDeserializerHelper(); // the new version is used for reading
	}
	
	private final byte fieldR = 2;
	
	/**
	 * Writes version fieldR, which is 2, and is read back by the case 2 branch of
	 * readGuiControlNodeAttachment. The size is 1 + 2 + 2 * 8 = 19 bytes.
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
		
		// All versions share this 19-byte size, so the whole record is requested before the
		// version is known.
		final int expectedSize = 1 + 1 * 2 + 2 * 8; //= 19
		ReadableBufferInterface rbi = bdi.nextBuffer(expectedSize);
		byte version = rbi.get(); 
		
		switch (version) {
			case 2:
				// control label and control class are stored as attachment strings:
				guiControlNodeAttachment.setControlType(rbi.getShort());
				// Version 2 strings live in the attachment store. Version 1 strings go through the
				// plain resolver.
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
				// Version 0 stores raw longs instead of file references.
				guiControlNodeAttachment.setControlLabel(pri.resolveString(rbi.getLong()));
				guiControlNodeAttachment.setControlClass(pri.resolveString(rbi.getLong()));
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + version + " can not be handled for Attachment " + guiControlNodeAttachment.getClass().getName());
		}
		
		return guiControlNodeAttachment;
	}
	
	private final byte CURRENT_VERSION = 3;
	
	private static final byte FLAG_T = 2;
	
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
	

	/**
	 * Writes version 3: version byte, row count, signed bind count, then the SQL reference, 1 + 4
	 * + 4 + 8 = 17 bytes. After that come the key references and then the value references.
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
			actualLength = -actualLength;
		}
		
		WriteableBufferInterface wbi = bdi.nextBuffer(8 + 1 + 8);
		// This byte must stay in step with the case 3 branch of readSqlNodeAttachment, which
		// expects the row count next.
		wbi.put((byte) 3);

		wbi.putInt(sqlNodeAttachment.getRowCount()); 
		
		wbi.putInt(actualLength);
		
		// The SQL text is emitted together with both bind key and bind value types.
		wbi.putFileReference(pei.emitConfidentialAttachmentSQLString(sqlNodeAttachment.getSql(), new ConfidentialStringType[] { ConfidentialStringType.SQLBindKeys, ConfidentialStringType.SQLBindValues }));
		
		if (bindValues != null) {
			// Keys are written only if values exist too. The loop indexes bindKeys by the value
			// count, so bindKeys needs at least as many entries as bindValues.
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
		
		ReadableBufferInterface rbi = bdi.nextBuffer(0 + 1);
		
		byte version = rbi.get();
		
		switch (version) {
			// Only version 3 stores a row count before the length. It falls through so that
			// versions 1 to 3 share the length and reference layout.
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
				// A negative count means the writer found no bind keys. For example, -3 gives
				// three values and a buffer of 8 + 3 * 8 = 32 bytes, while 3 gives three keys and
				// three values in 8 + 3 * 16 = 56 bytes. The leading 8 is the SQL reference.
				if (actualLength < 0) {
					bindKeysAbsent = true;
					arrayLength = -actualLength;
					bufferLength += arrayLength * 8; // only values...
				} else {
					bufferLength += arrayLength * 8 * 2; // values and keys...
				}
		
				rbi = bdi.nextBuffer(bufferLength);
				// Even when SQL is not wanted, every reference is still consumed, so the buffer
				// ends past this attachment.
				if (SessionReadingOptions.isReadingSql(options)) {
					// Version 2 and later resolve through the attachment string store, while
					// version 1 uses the plain resolver.
					sqlNodeAttachment.setSql(resolveConfidentialSQLString(version >= 2, pri, rbi.getFileReference()));
					// With a zero count setBindParams is never called, and the attachment keeps
					// whatever bind parameters it already had.
					if (arrayLength != 0) {
						String[] keys = null;
						int i;
						String[] values = new String[arrayLength];
						// Keys precede values in the stream, matching the write order. Keys stay
						// null when they were not written.
						if (bindKeysAbsent == false) {
							keys = new String[arrayLength];
							for (i = 0; i < arrayLength; ++i) {
								keys[i] = resolveConfidentialString(version >= 2, pri, rbi.getFileReference());
							}
						}
						for (i = 0; i < arrayLength; ++i) {
							values[i] = resolveConfidentialString(version >= 2, pri, rbi.getFileReference());
						}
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
	 * True resolves from the attachment string store. False resolves from the general string
	 * store.
	 */
	public static String resolveString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveAttachmentString(ref);
		} else {
			return resolver.resolveString(ref);
		}
	}
	
	protected String resolveConfidentialString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveConfidentialAttachmentString(ref);
		} else {
			return resolver.resolveConfidentialString(ref);
		}
	}
	
	protected String resolveConfidentialSQLString(boolean stored, PrimitiveResolverInterface resolver, Long ref) throws IOException {
		if (stored) {
			return resolver.resolveConfidentialSQLAttachmentString(ref);
		} else {
			return resolver.resolveConfidentialSQLString(ref);
		}
	}

	/**
	 * FLAG_T is the version byte, 2, so readDomNodeAttachment resolves the name from the
	 * attachment store. The size is 2 + 8 = 10 bytes.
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

		// Every version has the same 10-byte layout.
		final int minSizeFor00 = 1 + 1 + 8; //version, kind, name
		ReadableBufferInterface rbi = bdi.nextBuffer(minSizeFor00);
		byte version = rbi.get(); 

		switch(version) {
		case 2:
		// Version 1 resolves the name with the plain resolver. Version 2 resolves it from the
		// attachment store.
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
	 * FLAG_U is the version byte, 2. The fixed part is 1 + 3 * 8 + 4 = 29 bytes: the version,
	 * three references and the attribute count.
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
	
		// A null attribute list is written as count 0 with no further buffer. The count is taken
		// once, so the list must not change while it is written.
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
	
}
