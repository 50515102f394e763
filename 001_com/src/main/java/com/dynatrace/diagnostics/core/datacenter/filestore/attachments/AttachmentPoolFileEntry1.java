/*
 * Reads node attachments stored in major version 1 of the attachment pool file format; writing in
 * this format is refused. deserialize reads a 4-byte type tag from the buffer dispenser, returns
 * null for tag 0, and hands off to a reader for that tag. Each reader then reads its own minor
 * version int and the fields for that version, turning 8-byte string references into strings
 * through the PrimitiveResolverInterface. Because every reader pulls its bytes in sequence from
 * the same dispenser, the order and size of each nextBuffer request define the on-disk layout.
 * Offsets are translated through NullEntries, and 0 is the null offset.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.StackTraceInfoFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Read-only pool entry for attachment records of major version 1, keyed by Long offsets; instances
 * come from forMinorVersion or the constructor with a file minor version.
 */
public class AttachmentPoolFileEntry1 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	/**
	 * Minor versions 0 through 23 form the accepted range passed to PoolFileEntry; getMinorVersion
	 * reports the upper bound.
	 */
	static final int minMinorVersion = 0;
	static final int maxMinorVersion = 23;
	
	@Override
	public int getMajorVersion() {
		return 1;
	}
	@Override
	public int getMinorVersion() {
		return maxMinorVersion;
	}

	static final Logger logger = Logger.getLogger(AttachmentPoolFileEntry1.class.getName());

	/**
	 * Passes the accepted range and the file's minor version to PoolFileEntry, which supplies
	 * getEffectiveMinorVersion used by deserialize.
	 */
	public AttachmentPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(minMinorVersion, maxMinorVersion), minorVersion);
	}

	@Override
	public AbstractNodeAttachment deserialize(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {
		 int minV;
		 
		 // Collapses the file's minor version into one of two tag tables: effective version 0
		 // selects table 0, any other value selects table 1. For example, version 23 gives minV 1.
		 switch(this.getEffectiveMinorVersion()) {
		 case 0:
			 minV = 0;
			 break;
		 default:
			 minV = 1;
		 }
		 
		// Table 1 accepts every tag of table 0 plus the GUI control and runtime suspension tags;
		// in table 0 those two tags reach the default branch and throw.
		switch (minV) {
		case 0: {
			// Each entry starts with a 4-byte tag; a tag of 0 means no attachment was stored, so
			// null is returned without reading further.
			int atd = bd.nextBuffer(4).getInt();
			if (atd == 0) {
				return null;
			} else {
				switch (atd) {
				case 4344389:
					return readEjbAttachment(new EJBNodeAttachment(), bd);
				case 4412247:
					return readWebserviceCallAttachment(new WebserviceCallNodeAttachment(), bd, resolver);
				case 4413509:
					return readExceptionAttachment(new ExceptionNodeAttachment(), bd, resolver);
				case 4673356:
					return readLoggingAttachment(new LoggingNodeAttachment(), bd, resolver);
				case 4803922:
					return readRemotingAttachment(new RemotingNodeAttachment(), bd, resolver);
				case 5459274:
					return readMessagingAttachment(new MessagingNodeAttachment(), bd, resolver);
				case 1128416330:
					return readJdbcAttachment(new JDBCNodeAttachment(), bd);
				// CORBA invoke records are read past rather than built, so the dispenser ends
				// after their bytes and null is returned in place of an attachment.
				case 1229083203:
					skipCorbaInvokeAttachment(bd);
					return null;
				case 1229213258:
					return readJndiAttachment(new JNDINodeAttachment(), bd, resolver);
				case 1313887041:
					return readDotNetAspAttachment(new DotNetAspNodeAttachment(), bd, resolver);
				case 1346523475:
					return readSqlAttachment(new SQLNodeAttachment(), bd, resolver);
				case 1448232275:
					return readServletAttachment(new ServletNodeAttachment(), bd, resolver);
				case 1885431144:
					return readHeapAttachment(new HeapNodeAttachment(), bd, resolver);
				// Any tag not listed stops deserialization with a SerializationException that
				// carries the tag value.
				default:
					throw new SerializationException("AttachementType " + atd + " can not be handeled");
				}
			}
		}
		default: {
			int atd = bd.nextBuffer(4).getInt();
			if (atd == 0) {
				return null;
			} else {
				switch (atd) {
				case 4344389:
					return readEjbAttachment(new EJBNodeAttachment(), bd);
				case 4412247:
					return readWebserviceCallAttachment(new WebserviceCallNodeAttachment(), bd, resolver);
				case 4413509:
					return readExceptionAttachment(new ExceptionNodeAttachment(), bd, resolver);
				case 4673356:
					return readLoggingAttachment(new LoggingNodeAttachment(), bd, resolver);
				case 4803922:
					return readRemotingAttachment(new RemotingNodeAttachment(), bd, resolver);
				case 5459274:
					return readMessagingAttachment(new MessagingNodeAttachment(), bd, resolver);
				case 1128416330:
					return readJdbcAttachment(new JDBCNodeAttachment(), bd);
				// Only reachable when the effective minor version is not 0.
				case 1128879431:
				    return readGuiControlAttachment(new GUIControlNodeAttachment(), bd, resolver);
				case 1229083203:
					skipCorbaInvokeAttachment(bd);
					return null;
				case 1229213258:
					return readJndiAttachment(new JNDINodeAttachment(), bd, resolver);
				case 1313887041:
					return readDotNetAspAttachment(new DotNetAspNodeAttachment(), bd, resolver);
				case 1346523475:
					return readSqlAttachment(new SQLNodeAttachment(), bd, resolver);
				// Only reachable when the effective minor version is not 0; this reader builds its
				// own attachment instance from the values it reads.
				case 1347638611:
					return readRuntimeSuspensionAttachment(bd);
				case 1448232275:
					return readServletAttachment(new ServletNodeAttachment(), bd, resolver);
				case 1885431144:
					return readHeapAttachment(new HeapNodeAttachment(), bd, resolver);
				default:
					throw new SerializationException("AttachementType " + atd + " can not be handeled");
				}
			}
		}
		}
	}

	@Override
	public void serialize(ApplicableNodeAttachment v, BufferDispenserInterface<WriteableBufferInterface> bd, PrimitiveEmitterInterface pe) throws IOException {
		// With assertions enabled this fails with an AssertionError first; otherwise every call
		// throws UnsupportedVersionException, so version 1 entries can only be read.
		assert false;
		throw new UnsupportedVersionException("Cannot serialize attachments of version 1");
	}

	private void skipCorbaInvokeAttachment(BufferDispenserInterface<ReadableBufferInterface> bd) throws IOException {
		// reads past the attachment without keeping its data
		ReadableBufferInterface buffer = bd.nextBuffer(12);
		// The 12-byte buffer holds the minor version int and, for version 0, two further ints that
		// are read and dropped; any other version throws.
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			buffer.getInt();
			buffer.getInt();
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement CorbaInvokeNodeAttachment");
		}
	}

	/**
	 * Reads the thrown class name, message and stack frames into the supplied instance and returns
	 * it.
	 */
	private ExceptionNodeAttachment readExceptionAttachment(ExceptionNodeAttachment eaAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(24);
		// The 24-byte header is the version int, two 8-byte string references and a 4-byte frame
		// count.
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			eaAttachment.setThrowableClass(pr.resolveString(buffer.getLong())); // Long
			eaAttachment.setMessage(pr.resolveString(buffer.getLong())); // Long
			// The frame count sizes the second buffer; for example, 3 frames need a buffer of 84
			// bytes.
			int numStackTraceInfo = buffer.getInt();
			buffer = bd.nextBuffer(numStackTraceInfo * 28); // 28: (3*8) + 4
			StackTraceInfo[] stackTrace = new StackTraceInfo[numStackTraceInfo];
			for (int i = 0; i < stackTrace.length; i++) {
				String method = pr.resolveString(buffer.getLong());
				String file = pr.resolveString(buffer.getLong());
				String modul = pr.resolveString(buffer.getLong());
				int line = buffer.getInt();
				// Fields are read in the order method, file, module but passed to the factory as
				// method, module, file.
				stackTrace[i] = StackTraceInfoFactory.newStackTraceInfo(method, modul, file, line);
			}
			eaAttachment.setStackTraceInfo(stackTrace);
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + eaAttachment.getClass().getName());
		}
		return eaAttachment;
	}

	/**
	 * Reads the version int and, for version 0, a single int row count from the 24-byte buffer.
	 */
	private JDBCNodeAttachment readJdbcAttachment(JDBCNodeAttachment jdbcAttachment, BufferDispenserInterface<ReadableBufferInterface> bd) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(24);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			jdbcAttachment.setRowsReturned(buffer.getInt());
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + jdbcAttachment.getClass().getName());
		}
		return jdbcAttachment;
	}

	private MessagingNodeAttachment readMessagingAttachment(MessagingNodeAttachment mnAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(30);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			mnAttachment.setDestinationName(pr.resolveString(buffer.getLong())); // Long
			mnAttachment.setMessageSize(buffer.getLong());
			mnAttachment.setMessageType(buffer.get());
			mnAttachment.setTransmissionType(buffer.get());
			break;
		case 1:
			mnAttachment.setDestinationName(pr.resolveString(buffer.getLong())); // Long
			mnAttachment.setMessageSize(buffer.getLong());
			mnAttachment.setMessageType(buffer.get());
			mnAttachment.setTransmissionType(buffer.get());
			// Long
			mnAttachment.setMessageContent(pr.resolveString(buffer.getLong()));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + mnAttachment.getClass().getName());
		}
		return mnAttachment;
	}

	private JNDINodeAttachment readJndiAttachment(JNDINodeAttachment jndiAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(12);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			jndiAttachment.setLookupName(pr.resolveString(buffer.getLong()));
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + jndiAttachment.getClass().getName());
		}
		return jndiAttachment;
	}

	private LoggingNodeAttachment readLoggingAttachment(LoggingNodeAttachment logAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(16);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			logAttachment.setLoggerName(pr.resolveString(buffer.getLong()));
			logAttachment.setSeverity(buffer.getInt());
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + logAttachment.getClass().getName());
		}
		return logAttachment;
	}

	private RemotingNodeAttachment readRemotingAttachment(RemotingNodeAttachment rnAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		int minorVersion = bd.nextBuffer(4).getInt();
		switch (minorVersion) {
		case 0: {
			ReadableBufferInterface buffer = bd.nextBuffer(51);
			// skipped values
			buffer.getInt();
			buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getDouble();
            buffer.getDouble();
			rnAttachment.setSide(buffer.get());
            // Only a stored byte of 1 means true; every other value gives false.
            rnAttachment.setHasRmiNodeData(buffer.get()==1); // boolean
            rnAttachment.setWireProtocolType(buffer.get());
			break;
			}
		// Same leading fields as version 0, followed by two 8-byte references for the remote class
		// and method names, which account for the extra 16 bytes.
		case 1: {
			ReadableBufferInterface buffer = bd.nextBuffer(67);
			// skipped values
			buffer.getInt();
			buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getInt();
            buffer.getDouble();
            buffer.getDouble();
			rnAttachment.setSide(buffer.get());
            rnAttachment.setHasRmiNodeData(buffer.get()==1); // boolean
            rnAttachment.setWireProtocolType(buffer.get());
			rnAttachment.setRemoteClassName(pr.resolveString(buffer.getLong()));
			rnAttachment.setRemoteMethodName(pr.resolveString(buffer.getLong()));
			break;
			}
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachement " + rnAttachment.getClass().getName());
		}
		return rnAttachment;
	}

	private EJBNodeAttachment readEjbAttachment(EJBNodeAttachment ejbAttachment, BufferDispenserInterface<ReadableBufferInterface> bd) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(5);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			ejbAttachment.setEJBType(buffer.get());// EJBType
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + ejbAttachment.getClass().getName());
		}
		return ejbAttachment;
	}

	/**
	 * Reads a count, then for each name a 12-byte block of name reference and value count,
	 * followed by one 8-byte buffer per value. The result alternates name and value, repeating the
	 * name once per value: a with [x, y] and b with [z] yield [a, x, a, y, b, z]. A name with zero
	 * values adds nothing. Both names and values go through resolveConfidentialString.
	 */
	private String[] readStringPairs(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		int numParametersCorrelateValue = bd.nextBuffer(4).getInt();
		// The size given here is only an initial capacity; names with several values make the list
		// grow past it.
		ArrayList<String> strings = new ArrayList<String>(numParametersCorrelateValue * 2);
		for (int i = 0; i < numParametersCorrelateValue; i++) {
			ReadableBufferInterface buffer = bd.nextBuffer(12);
			String parameterName = pr.resolveConfidentialString(buffer.getLong());
			int numValues = buffer.getInt();
			for (int j = 0; j < numValues; j++) {
				String value = pr.resolveConfidentialString(bd.nextBuffer(8).getLong());
				strings.add(parameterName);
				strings.add(value);
			}
		}
		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * Reads a count followed by that many 16-byte blocks, each a name reference and a value
	 * reference. A repeated name keeps its last value, and the HashMap keeps no order.
	 */
	private Map<String, String> readStringMap(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		int numMap = bd.nextBuffer(4).getInt();
		Map<String, String> map = new HashMap<String, String>(numMap);
		for (int i = 0; i < numMap; i++) {
			ReadableBufferInterface buffer = bd.nextBuffer(16);
			String parameterName = pr.resolveString(buffer.getLong());
			String value = pr.resolveString(buffer.getLong());
			map.put(parameterName, value);
		}
		return map;
	}

	private ServletNodeAttachment readServletAttachment(ServletNodeAttachment connAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(37);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			connAttachment.setUri(pr.resolveString(buffer.getLong()));
			connAttachment.setQueryString(pr.resolveString(buffer.getLong()));
			connAttachment.setHttpTag(pr.resolveString(buffer.getLong()));
			connAttachment.setEntryPoint(buffer.getBoolean());
			connAttachment.setResponseBodySize(buffer.getInt());
			connAttachment.setRequestHeaderSize(buffer.getInt());
			// Two pair lists and three maps follow in sequence; each helper reads its own count
			// first, so skipping or reordering any call would misread all later bytes.
			connAttachment.setRequestHeaders(readStringPairs(bd, pr));
			connAttachment.setParameters(readStringPairs(bd, pr));
			connAttachment.setRequestAttributes(readStringMap(bd, pr));
			connAttachment.setSessionAttributes(readStringMap(bd, pr));
			// The fifth section is still read in full so the dispenser ends past this attachment
			// before the next tag.
			readStringMap(bd, pr); // read and discarded
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + connAttachment.getClass().getName());
		}
		return connAttachment;
	}

	private DotNetAspNodeAttachment readDotNetAspAttachment(DotNetAspNodeAttachment connAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(37);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			connAttachment.setUri(pr.resolveString(buffer.getLong()));
			connAttachment.setQueryString(pr.resolveString(buffer.getLong()));
			connAttachment.setHttpTag(pr.resolveString(buffer.getLong()));
			connAttachment.setEntryPoint(buffer.getBoolean());
			connAttachment.setResponseBodySize(buffer.getInt());
			connAttachment.setRequestHeaderSize(buffer.getInt());
			connAttachment.setRequestHeaders(readStringPairs(bd, pr));
			connAttachment.setParameters(readStringPairs(bd, pr));
			connAttachment.setCookies(readStringMap(bd, pr));
			connAttachment.setSessionAttributes(readStringMap(bd, pr));
			connAttachment.setServerVariables(readStringMap(bd, pr));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + connAttachment.getClass().getName());
		}
		return connAttachment;
	}

	private GUIControlNodeAttachment readGuiControlAttachment(GUIControlNodeAttachment connAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
        // General Data
        ReadableBufferInterface buffer = bd.nextBuffer(22);
        int minorVersion = buffer.getInt();
        switch (minorVersion) {
        case 0:
            connAttachment.setControlType(buffer.getShort());
            connAttachment.setControlLabel(pr.resolveString(buffer.getLong()));
            connAttachment.setControlClass(pr.resolveString(buffer.getLong()));
            break;
        default:
            throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + connAttachment.getClass().getName());
        }
        return connAttachment;
    }	

	private SQLNodeAttachment readSqlAttachment(SQLNodeAttachment sqlAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {

		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(8);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			int numBindParameters = buffer.getInt();
			// Each bind parameter is a position reference and a value reference, 16 bytes; for
			// example, 3 parameters need 48 bytes.
			buffer = bd.nextBuffer(numBindParameters * 8 * 2);
			// TreeMap orders positions as strings, so "10" sorts before "2", and a repeated
			// position keeps its last value.
			Map<String, String> params = new TreeMap<String, String>();
			// The loop index only counts entries; positions come from the stored references.
			for (int i = 1; i <= numBindParameters; i++) {
				String position = pr.resolveString(buffer.getLong());
				String value = pr.resolveString(buffer.getLong());
				params.put(position, value);
			}
			sqlAttachment.setSQLBindParams(params);
			break;
		case 1:
			numBindParameters = buffer.getInt();
			// Version 1 puts an 8-byte SQL text reference before the parameter pairs, so 3
			// parameters need 56 bytes.
			buffer = bd.nextBuffer(numBindParameters * 8 * 2 + 8);
			sqlAttachment.setSql(pr.resolveString(buffer.getLong()));
			params = new TreeMap<String, String>();
			for (int i = 1; i <= numBindParameters; i++) {
				String position = pr.resolveString(buffer.getLong());
				String value = pr.resolveString(buffer.getLong());
				params.put(position, value);
			}
			sqlAttachment.setSQLBindParams(params);
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + sqlAttachment.getClass().getName());
		}
		return sqlAttachment;
	}

	private WebserviceCallNodeAttachment readWebserviceCallAttachment(WebserviceCallNodeAttachment connAttachment, BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
		// General Data
		ReadableBufferInterface buffer = bd.nextBuffer(37);
		int minorVersion = buffer.getInt();
		switch (minorVersion) {
		case 0:
			String tmp = pr.resolveString(buffer.getLong());
			connAttachment.setEndpoint(tmp); // Long
			tmp = pr.resolveString(buffer.getLong());
			connAttachment.setOperationName(tmp); // Long

			tmp = pr.resolveString(buffer.getLong());
			connAttachment.setHttpTag(tmp); // Long

			connAttachment.setBytesRequest(buffer.getInt());
			connAttachment.setBytesResponse(buffer.getInt());

			connAttachment.setCommunicationSide(buffer.get()); // Byte.
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + connAttachment.getClass().getName());
		}
		return connAttachment;
	}
	
    /**
     * Returns the supplied heap attachment after filling in the allocation site and the
     * deserialize flag.
     */
    private AbstractNodeAttachment readHeapAttachment(HeapNodeAttachment connAttachment, 
	        BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface pr) throws IOException {
	    ReadableBufferInterface buffer;
	    
	    // The version is read alone because its body size differs: 28 bytes for version 0, 32 for
	    // version 1.
	    int minorVersion = bd.nextBuffer(4).getInt();

        switch (minorVersion) {
        case 0:
            buffer = bd.nextBuffer(28);
            // Version 0 stores no flag, so it is set to false explicitly.
            connAttachment.setDeserialize(false);
            connAttachment.setAllocClassName(pr.resolveString(buffer.getLong()));
            connAttachment.setAllocMethodName(pr.resolveString(buffer.getLong()));
            connAttachment.setFileName(pr.resolveString(buffer.getLong()));
            connAttachment.setLineNumber(buffer.getInt());
            break;        
        case 1:
            buffer = bd.nextBuffer(32);
            // Version 1 starts its body with a boolean flag ahead of the same three references and
            // line number used by version 0.
            connAttachment.setDeserialize(buffer.getBoolean());
            connAttachment.setAllocClassName(pr.resolveString(buffer.getLong()));
            connAttachment.setAllocMethodName(pr.resolveString(buffer.getLong()));
            connAttachment.setFileName(pr.resolveString(buffer.getLong()));
            connAttachment.setLineNumber(buffer.getInt());
            break;
        default:
            throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for Attachement " + connAttachment.getClass().getName());
        }
        
        return connAttachment;
	}

	private RuntimeSuspensionNodeAttachment readRuntimeSuspensionAttachment(BufferDispenserInterface<ReadableBufferInterface> bd) throws IOException {
        // General Data
        ReadableBufferInterface buffer = bd.nextBuffer(21);
        int minorVersion = buffer.getInt();
        switch (minorVersion) {
        case 0:
        	double startTime = buffer.getDouble();
        	double endTime = buffer.getDouble();
        	byte reason = buffer.get();
            // The values are passed to the constructor, so this reader creates its own instance
            // instead of filling one supplied by deserialize.
            return new RuntimeSuspensionNodeAttachment(startTime, endTime, reason);
        default:
            throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handeled for RuntimeSuspension Attachment");
        }        
    }

	@Override
	public long logicalToPhysicalOffset(Long off) {
		return NullEntries.correctLogicalToPhysical(off);
	}

	@Override
	public Long physicalToLogicalOffset(long off) {
		return NullEntries.correctPhysicalToLogical(off);
	}

	@Override
	public Long nullOffset() {
		return 0L;
	}

	/**
	 * Factory used to obtain an entry for a given file minor version; it fails the same way the
	 * constructor does.
	 */
	public static PoolFileEntryInterface<ApplicableNodeAttachment, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new AttachmentPoolFileEntry1(minorVersion);
	}
	
	/**
	 * The file name is "session" followed by the suffix supplied by PoolFileEntry.
	 */
	public String defaultFileName() {
		return "session" + super.fileSuffix();
	}
}
