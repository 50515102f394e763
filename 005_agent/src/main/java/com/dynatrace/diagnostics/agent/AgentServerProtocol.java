/*
 * Decodes configuration messages from a DataInputStream and installs them as the agent's live
 * settings. Each read method consumes the fields of one message in a fixed order, so a field read
 * out of order shifts every later value. Most methods build a fresh properties object and install
 * it on the matching introspection class. Others overwrite bit sets and arrays held by the Agent
 * instance. The two subscription readers instead return new PmiSubscription or JmxSubscription
 * objects to the caller.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.EJBIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ExceptionIntrospection;
import com.dynatrace.diagnostics.agent.introspection.HeapIntrospection;
import com.dynatrace.diagnostics.agent.introspection.JDBCIntrospection;
import com.dynatrace.diagnostics.agent.introspection.JMSIntrospection;
import com.dynatrace.diagnostics.agent.introspection.LogIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ServletAttributeAccessor;
import com.dynatrace.diagnostics.agent.introspection.ServletEndUserTaggingIntrospection;
import com.dynatrace.diagnostics.agent.introspection.ServletIntrospection;
import com.dynatrace.diagnostics.agent.introspection.TibcoIntrospection;
import com.dynatrace.diagnostics.agent.introspection.WebserviceIntrospection;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXManagementUtil;
import com.dynatrace.diagnostics.agent.introspection.jmx.JmxSubscription;
import com.dynatrace.diagnostics.agent.introspection.jmx.PmiSubscription;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;

public class AgentServerProtocol {

	/**
	 * Copied once when the class initializes, so changing DebugFlags.debugControllerJava later
	 * does not change logging here.
	 */
	private static final boolean debugController = DebugFlags.debugControllerJava;
	
	/**
	 * Reads a count, two flags, then that many tagged entries: type 0 adds one URI/query pattern
	 * row, type 1 adds an attribute to capture, and type 16 sets the header flag. Any other type
	 * byte reads nothing more for that entry. Entries of different types may interleave, and
	 * pattern rows keep their wire order. The new Properties object is installed at the end even
	 * when the count is negative, in which case it keeps its defaults.
	 */
	protected static void readServletProperties(DataInputStream in) throws IOException {
		int numOfProperties = 0;
		ServletIntrospection.Properties properties = new ServletIntrospection.Properties();
		
		numOfProperties = in.readInt();
		// a negative count leaves the new properties empty
		if (numOfProperties > -1) {
			// capture byte counters in servlet container
			properties.isCaptureBytes = in.readBoolean();
			// set all enabled if TRUE
			properties.includeAllProperties = in.readBoolean();
			// no header send
			properties.alwaysSendDynatraceHeader = false;
			
			// Parallel lists: a type-0 entry appends to all five together, so index i of each
			// describes the same pattern row.
			ArrayList isEnabled = new ArrayList();
			ArrayList uriPatterns = new ArrayList();
			ArrayList uriPatternMatches = new ArrayList();
			ArrayList queryPatterns = new ArrayList();
			ArrayList queryPatternMatches = new ArrayList();

			HashSet headerNamesToCapture = new HashSet();
			HashSet parameterNamesToCapture = new HashSet();
			HashSet requestAttributeNamesToCapture = new HashSet();
			HashSet sessionAttributeNamesToCapture = new HashSet();
			ArrayList accessors = new ArrayList();
			
			for (int i = 0; i < numOfProperties; i++) {
				byte type = in.readByte();	
				if (type == 0) {				
					// pattern properties
					isEnabled.add(Boolean.valueOf(in.readBoolean()));
					uriPatterns.add(in.readUTF());
					uriPatternMatches.add(new Integer(in.readInt()));
					queryPatterns.add(in.readUTF());
					queryPatternMatches.add(new Integer(in.readInt()));
				} else if (type == 1) {
					// attribute name
					int source = in.readInt();
					String name = in.readUTF();
					String accessor = in.readUTF();
					ServletAttributeAccessor servletAttributeAccessor = new ServletAttributeAccessor(name, accessor);
					// Each source code puts the name into one lookup set and tags the accessor;
					// header names (source 3) get source type 4. A source outside 0 to 3 still
					// adds the accessor, but untagged and to no set.
					switch (source) {
						case 0:
							parameterNamesToCapture.add(name);
							servletAttributeAccessor.setSourceType((byte) 0);
							break;
						case 1:
							requestAttributeNamesToCapture.add(name);
							servletAttributeAccessor.setSourceType((byte) 1);
							break;
						case 2:
							sessionAttributeNamesToCapture.add(name);
							servletAttributeAccessor.setSourceType((byte) 2);
							break;
						case 3:
							headerNamesToCapture.add(name);
							servletAttributeAccessor.setSourceType((byte) 4);
							break;
					}
					accessors.add(servletAttributeAccessor);
				} else if (type == 16) {	
					// header setting
					properties.alwaysSendDynatraceHeader = in.readBoolean();
				}
			}
			// set pattern properties
			boolean[] isEnabled_ = new boolean[isEnabled.size()];
			// Unboxes the lists into the primitive and String arrays the Properties fields hold;
			// all five arrays end up the same length.
			for (int i = 0; i < isEnabled.size(); i++)
				isEnabled_[i] = ((Boolean)(isEnabled.get(i))).booleanValue();
			properties.isEnabled = isEnabled_;
			String[] uriPatterns_ = new String[uriPatterns.size()];
			for (int i = 0; i < uriPatterns.size(); i++)
				uriPatterns_[i] = (String)uriPatterns.get(i);
			properties.uriPatterns = uriPatterns_;
			int[] uriPatternMatches_ = new int[uriPatternMatches.size()];
			for (int i = 0; i < uriPatternMatches.size(); i++)
				uriPatternMatches_[i] = ((Integer)(uriPatternMatches.get(i))).intValue();
			properties.uriPatternMatches = uriPatternMatches_;
			String[] queryPatterns_ = new String[queryPatterns.size()];
			for (int i = 0; i < queryPatterns.size(); i++)
				queryPatterns_[i] = (String)queryPatterns.get(i);
			properties.queryPatterns = queryPatterns_;
			int[] queryPatternMatches_ = new int[queryPatternMatches.size()];
			for (int i = 0; i < queryPatternMatches.size(); i++)
				queryPatternMatches_[i] = ((Integer)(queryPatternMatches.get(i))).intValue();
			properties.queryPatternMatches = queryPatternMatches_;
			// patternCount equals the number of type-0 entries, e.g. 5 entries of which 3 are type
			// 0 give 3.
			properties.patternCount = queryPatternMatches_.length;
			// # set attribute name properties
			properties.headerNamesToCapture = headerNamesToCapture;
			properties.parameterNamesToCapture = parameterNamesToCapture;
			properties.requestAttributeNamesToCapture = requestAttributeNamesToCapture;
			properties.sessionAttributeNamesToCapture = sessionAttributeNamesToCapture;
			properties.accessors = accessors;
		}
		ServletIntrospection.properties = properties;
	}

	/**
	 * read end-user-tagging-properties
	 * message structure: boolean enabled, [if enabled: int agentSize, byte[] agent, boolean debug, string injectionMode, string domain, string agentPath]
	 */
	protected static void readEndUserTaggingProperties(DataInputStream in) throws IOException {
		// When disabled, a default Properties replaces the old one. When enabled with a length of
		// zero or less, nothing further is read and the previously installed properties stay in
		// place.
		if (in.readBoolean()) {
			int len = in.readInt();
			if (len > 0) {
				// readFully blocks until all len bytes arrive and throws EOFException if the
				// stream ends first.
				byte[] agentBytes = new byte[len];
				in.readFully(agentBytes);
				// debug modus
				boolean debug = in.readBoolean();
				// header injection mode
				String injectionMode = in.readUTF();
				String domain = in.readUTF();
				String agentPath = in.readUTF();
				ServletEndUserTaggingIntrospection.properties = new ServletEndUserTaggingIntrospection.Properties(debug, injectionMode, domain, agentPath, agentBytes);
			}			
		} else {
			ServletEndUserTaggingIntrospection.properties = new ServletEndUserTaggingIntrospection.Properties();
		}
	}

	/**
	 * The count serves only as a presence flag: zero or more reads one capture-bytes flag, and a
	 * negative count reads nothing. No per-entry data is read for any count, and new properties
	 * are installed either way.
	 */
	protected static void readWebserviceProperties(DataInputStream in) throws IOException {
		int numOfProperties = 0;
		WebserviceIntrospection.Properties properties = new WebserviceIntrospection.Properties();
		
		numOfProperties = in.readInt();
		if (numOfProperties > -1) {
			// webservice container records bytes received and sent
			properties.setCaptureBytes(in.readBoolean());
		}
		WebserviceIntrospection.setProperties(properties);
	}

	/**
	 * The three stack-trace settings come before the pattern count and are kept whether or not
	 * patterns follow.
	 */
	protected static void readExceptionProperties(DataInputStream in) throws IOException {
		int patterns = 0;
		ExceptionIntrospection.Properties properties = new ExceptionIntrospection.Properties();
		properties.includeStackTrace = in.readBoolean();
		properties.maxCapturedStackTraceDepth = in.readInt();
		properties.maxCapturedStackTracesPerInterval = in.readInt();
		patterns = in.readInt();
		// inspect properties?
		if (patterns > -1) {
			// set all enabled if TRUE
			properties.includeAllProperties = in.readBoolean();
			properties.patternCount = patterns;
			// Arrays are sized from the count up front, so a count of 0 gives empty arrays with
			// patternCount 0, whereas a negative count gives null arrays below.
			properties.isEnabled = new boolean[patterns];
			properties.throwableClassPatterns = new String[patterns];
			properties.throwableClassPatternMatches = new int[patterns];
			properties.messagePatterns = new String[patterns];
			properties.messagePatternMatches = new int[patterns];
			for (int i = 0; i < patterns; i++) {
				properties.isEnabled[i] = in.readBoolean();
				properties.throwableClassPatterns[i] = in.readUTF();
				properties.throwableClassPatternMatches[i] = in.readInt();
				properties.messagePatterns[i] = in.readUTF();
				properties.messagePatternMatches[i] = in.readInt();
			}
		} else {
			// no properties
			properties.patternCount = 0;
			properties.isEnabled = null;
			properties.throwableClassPatterns = null;
			properties.throwableClassPatternMatches = null;
			properties.messagePatterns = null;
			properties.messagePatternMatches = null;
		}
		ExceptionIntrospection.properties = properties;
	}

	/**
	 * Same layout as the exception patterns but without the leading stack-trace fields. The order
	 * is count, include-all flag, then rows of enabled flag, severity pattern and match, logger
	 * name pattern and match.
	 */
	protected static void readLoggingProperties(DataInputStream in) throws IOException {
		LogIntrospection.Properties properties = new LogIntrospection.Properties();
		int patterns = 0;

		patterns = in.readInt();
		// inspect properties?
		if (patterns > -1) {
			// set all enabled if TRUE
			properties.includeAllProperties = in.readBoolean();
			boolean[] isEnabled = new boolean[patterns];
			String[] severityPatterns = new String[patterns];
			int[] severityPatternMatches = new int[patterns];
			String[] loggerNamePatterns = new String[patterns];
			int[] loggerNamePatternMatches = new int[patterns];				
			for (int i = 0; i < patterns; i++) {
				isEnabled[i] = in.readBoolean();
				severityPatterns[i] = in.readUTF();
				severityPatternMatches[i] = in.readInt();
				loggerNamePatterns[i] = in.readUTF();
				loggerNamePatternMatches[i] = in.readInt();
			}
			properties.patternCount = patterns;
			properties.isEnabled = isEnabled;
			properties.severityPatterns = severityPatterns;
			properties.severityPatternMatches = severityPatternMatches;
			properties.loggerNamePatterns = loggerNamePatterns;
			properties.loggerNamePatternMatches = loggerNamePatternMatches;
		} else {
			// no properties
			properties.patternCount = 0;
			properties.isEnabled = null;
			properties.severityPatterns = null;
			properties.severityPatternMatches = null;
			properties.loggerNamePatterns = null;
			properties.loggerNamePatternMatches = null;
		}
		// Assigned only after every row is read, so an IOException midway leaves the previous
		// properties installed.
		LogIntrospection.properties = properties;
	}

	/**
	 * Reads two flags in fixed order: ignore getters, then ignore setters.
	 */
	protected static void readEjbProperties(DataInputStream in) throws IOException {
		EJBIntrospection.Properties properties = new EJBIntrospection.Properties();
		properties.ignoreGetters = in.readBoolean();
		properties.ignoreSetters = in.readBoolean();
		EJBIntrospection.properties = properties;
	}

	protected static void readJMSProperties(DataInputStream in) throws IOException {
		JMSIntrospection.Properties properties = new JMSIntrospection.Properties();
		properties.captureContents = in.readBoolean();
		JMSIntrospection.properties = properties;
	}

	protected static void readTibcoProperties(DataInputStream in) throws IOException {
		TibcoIntrospection.Properties properties = new TibcoIntrospection.Properties();
		properties.captureContents = in.readBoolean();
	    TibcoIntrospection.properties = properties;
	}

	/**
	 * A length of -1 keeps the agent's current SQL string capture length. Any other short value,
	 * including 0 or other negatives, is passed to the Agent.
	 */
	protected static void readJDBCProperties(DataInputStream in) throws IOException {
		JDBCIntrospection.Properties properties = new JDBCIntrospection.Properties();
		properties.enableBindValueCapturing = in.readBoolean();
		short newStringCaptureLength = in.readShort();
		if (newStringCaptureLength != -1)
			Agent.getInstance().setSqlStringCaptureLength(newStringCaptureLength);
		JDBCIntrospection.properties = properties;
	}
	
	/**
	 * For each sensor pack the message carries a hash key, two flags and allocation pattern rows,
	 * followed by an include-all flag and size pattern rows. Index idxSensorPack of both lists
	 * belongs to the same pack and shares its hash key.
	 */
	protected static void readHeapProperties(DataInputStream in) throws IOException {
		int numSensorPacks = in.readInt();
		HeapIntrospection.PropertyList propList = new HeapIntrospection.PropertyList(numSensorPacks, false);
		HeapIntrospection.PropertyList sizePropList = new HeapIntrospection.PropertyList(numSensorPacks, true);
		for (int idxSensorPack = 0; idxSensorPack < numSensorPacks; ++idxSensorPack) {
			int hashKeySensorPack = in.readInt();
			HeapIntrospection.InnerProperties properties = new HeapIntrospection.InnerProperties();
			propList.innerProps[idxSensorPack] = properties;
			properties.hashKey = hashKeySensorPack;
			properties.isHeapEventSendingEnabled = in.readBoolean();
			properties.includeAllProperties = in.readBoolean();
			
			int numEntries = in.readInt();
			properties.allocatedClassPatternMatches = new int[numEntries];
			properties.allocatedClassPatterns = new String[numEntries];
			properties.allocatingClassPatternMatches = new int[numEntries];
			properties.allocatingClassPatterns = new String[numEntries];
			properties.isEnabled = new boolean[numEntries];
			for (int i = 0; i < numEntries; ++i) {
				properties.isEnabled[i] = in.readBoolean();
				properties.allocatedClassPatterns[i] = in.readUTF();
				properties.allocatedClassPatternMatches[i] = in.readInt();
				properties.allocatingClassPatterns[i] = in.readUTF();
				properties.allocatingClassPatternMatches[i] = in.readInt();
			}
			
			HeapIntrospection.InnerSizeProperties sizeProperties = new HeapIntrospection.InnerSizeProperties();
			sizePropList.innerProps[idxSensorPack] = sizeProperties;
			sizeProperties.hashKey = hashKeySensorPack;
			sizeProperties.includeAllProperties = in.readBoolean();
			
			numEntries = in.readInt();
			sizeProperties.sizeClassPattern = new String[numEntries];
			sizeProperties.sizeClassPatternMatches = new int[numEntries];
			sizeProperties.isEnabled = new boolean[numEntries];
			for (int i = 0; i < numEntries; ++i) {
				sizeProperties.isEnabled[i] = in.readBoolean();
				sizeProperties.sizeClassPattern[i] = in.readUTF();
				sizeProperties.sizeClassPatternMatches[i] = in.readInt();
			}
		}
		// Both lists are fully built, and prepareHeapProperties has run, before either static
		// field is replaced; propList is assigned before propSizeList.
		HeapIntrospection.prepareHeapProperties(propList);

		HeapIntrospection.propList = propList;
		HeapIntrospection.propSizeList = sizePropList;
	}
		
	/**
	 * Both method-list readers share readListMethod and differ only in which Agent bit set they
	 * overwrite.
	 */
	protected static void readBlackListMethodCapture(DataInputStream in) throws IOException {
		AgentServerProtocol.readListMethod(in, Agent.getInstance().getBlackListMethodCapture());
	}

	protected static void readWhiteListMethodEntryPoint(DataInputStream in) throws IOException {
		AgentServerProtocol.readListMethod(in, Agent.getInstance().getWhiteListMethodEntryPoint());
	}

	/**
	 * Clears the set first, so a negative size leaves it empty. Indexes arrive as shorts and
	 * negative ones are skipped, so usable indexes run from 0 to 32767.
	 */
	private static void readListMethod(DataInputStream in, SimpleBitSet bitSet) throws IOException {
		bitSet.clear();
		int size = in.readInt();
		if (size < 0)
			return;
		for (int i = 0; i < size; i++) {
			int idx = in.readShort();
			if (idx >= 0)
				bitSet.set(idx);
		}
	}
	
	//blackList variant
	public static void readBlackListGlobalSensorTypeCapture(DataInputStream in) throws IOException {
		AgentServerProtocol.readListGlobalSensorType(in, Agent.getInstance().getBlackListGlobalSensorTypeCapture());
	}
	
	//whiteList variant
	public static void readWhiteListGlobalSensorTypeEntryPoint(DataInputStream in) throws IOException {
		AgentServerProtocol.readListGlobalSensorType(in, Agent.getInstance().getWhiteListGlobalSensorTypeEntryPoint());
	}

	/**
	 * Writes a zero-terminated list into the fixed array. With length 4 the capacity is 3: a size
	 * of 5 stores the first three values, reads and drops the other two so the stream stays
	 * aligned, and puts 0 at index 3. A size of 2 stores two values and puts 0 at index 2.
	 */
	private static void readListGlobalSensorType(DataInputStream in, int[] values) throws IOException {
		values[0] = 0;	//clear old values
		int size = in.readInt();
		if (size <= 0)
			return;	//size of 0 means: remove old values
		int capacity = values.length - 1;	//one slot is kept for the terminating 0
		for (int i = 0; i < size; i++) {
			int value = in.readInt();
			if (i < capacity)
				values[i] = value;
		}
		values[Math.min(size, capacity)] = 0;	//last 0 to indicate that list ends here
	}

	/**
	 * Wire order: path element count, that many UTF path elements, data name, statistic value,
	 * runtime id.
	 */
	public static PmiSubscription readPmiSubscription(DataInputStream in) throws IOException {
		int nrOfModulePathElements = in.readInt();
		ArrayList modulePath = new ArrayList();
		for (int i = 0; i < nrOfModulePathElements; i++) {
			String modulePathElement = in.readUTF();
			modulePath.add(modulePathElement);
		}
		String dataName = in.readUTF();
		String statisticValue = in.readUTF();
		int runtimeId = in.readInt();
		
		return new PmiSubscription(modulePath, dataName, statisticValue, runtimeId);
	}

	/**
	 * Wire order: domain, pair count and key/value pairs, exclude-key count and keys, attribute
	 * name, aggregation byte, attribute path string, runtime id. A duplicate key keeps the last
	 * value read.
	 */
	public static JmxSubscription readJmxSubscription(DataInputStream in) throws IOException {
		JmxSubscription jmxSubscription = new JmxSubscription();
		jmxSubscription.setDomain(in.readUTF());
		int nrOfPropertyKeyPairs = in.readInt();
		HashMap propertyKeys = new HashMap();
		jmxSubscription.setPropertyKeys(propertyKeys);
		for (int i = 0; i < nrOfPropertyKeyPairs; i++) {
			String key = in.readUTF();
			String value = in.readUTF();
			propertyKeys.put(key, value);
		}
		int nrOfExcludeKeys = in.readInt();
		ArrayList excludeKeys = new ArrayList();
		jmxSubscription.setExcludeKeys(excludeKeys);
		for (int i = 0; i < nrOfExcludeKeys; i++) {
			String excludeKey = in.readUTF();
			excludeKeys.add(excludeKey);
		}
		jmxSubscription.setAttributeName(in.readUTF());
		jmxSubscription.setAggregationType(in.readByte());
		JMXManagementUtil.AttributePath attributePath = new JMXManagementUtil.AttributePath(in.readUTF());
		jmxSubscription.setAttributePath(attributePath);
		
		jmxSubscription.setRuntimeId(in.readInt());
		
		return jmxSubscription;
	}

	/**
	 * The five fields are still consumed so the stream stays positioned for whatever follows.
	 */
	public static void readCommandAddExtendedPerfMonSubscription(DataInputStream in) throws IOException {
		// subscription fields are read and discarded
		in.readUTF();
		in.readUTF();
		in.readUTF();
		in.readByte();
		in.readInt();
			
		// PerfMon is not supported on Java Agent
		if (debugController) {
			Logger.getInstance().log(7, "Received PerfMon Subscription Command. " +
					"Command discarded because PerfMon is not yet supported on Java Agent");
		}
	}

	/**
	 * Reads a bit count, then one byte per started group of 8 bits, least significant bit first.
	 * For size 10, two bytes are read, and a first byte of 0x05 sets bits 0 and 2. All eight bits
	 * of the last byte are applied, so bits up to the next multiple of 8 can be set. bs is not
	 * cleared first. The return value counts the one bits read, whether or not they were already
	 * set. A size of zero or less reads nothing and returns 0.
	 */
	public static int readBitSet(DataInputStream in, BitSet bs) throws IOException {
		int size = in.readInt();
		int count = 0;
		
		for (int i = 0; i < size; i += 8) {
			byte b = in.readByte();
			for (int pos = 0; pos < 8; ++pos) {
				if ((((b >> pos) & 1) != 0) == true) {
					bs.set(i+pos);
					++count;
				}
			}
		}
				
		return count;
	}
}
