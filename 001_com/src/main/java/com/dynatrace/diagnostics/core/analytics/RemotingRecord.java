/*
 * Collects call statistics for the remoting calls of one method and merges them into aggregate
 * records. A record built with a meta method and protocol gets fresh time counters, receives
 * client times through setClientInfos and/or server times through setServerInfos, and thereby
 * fixes its side and, for a call seen on both ends, its local/remote type. merge folds a
 * single-call record into an aggregate of equal Key. addRmiNodeData adds the wire measurements of
 * a node attachment. matchesNode tells whether a purepath node belongs to this record by side,
 * meta method and remote names. The nested enums map protocol, side and type to and from their
 * stored numbers.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remoting record for remoting calls. <br>
 * Contains various counters for total time, execution time, cpu total time, method cpu time and latency, meta method information, etc.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RemotingRecord extends AbstractMetaMethodRecord implements ErrorAwareRecord, AnalyzerResultRecordInterface, Serializable {

	private static final long serialVersionUID = 2L;

	/**
	 * Static, so it is usable from the nested Protocol enum, whose number conversions log unknown
	 * values here.
	 */
	private final static transient Logger logger = Logger.getLogger(RemotingRecord.class.getName());

	/**
	 * Set only for records that cover both ends. The main meta method then describes the server
	 * method, and this one the client method for source lookups and node matching.
	 */
	private MetaMethod clientMetaMethod = null;
	/**
	 * Non-null server names replace the meta method's names in getClassName and getMethodName, and
	 * hence in Key equality and hashing.
	 */
	private String serverClassName = null;
	private String serverMethodName = null;

	private Protocol protocol;
	/**
	 * Starts unknown. setClientInfos makes it client; setServerInfos makes it server, or
	 * clientServer when a side was already set.
	 */
	private Side side = Side.unknown;
	/**
	 * Stays unknown unless setServerInfos runs on a record whose side is already set.
	 */
	private Type type = Type.unknown;

	/**
	 * Only kept in memory, between setClientInfos and setServerInfos on the same instance, where
	 * it is compared with the server index.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient int clientIndex;

	/**
	 * Set to 1 by setClientInfos or setServerInfos, then raised by one for each merged record.
	 * merge asserts that the incoming record is at 1.
	 */
	private int counter = 0;	// counts entries saved to the Record.

	/**
	 * Both error counts are summed by merge from each merged record.
	 */
	private int errorBaseCount = 0;	// counts for remoting exceptions
	private int errorCount = 0;		// counts for remoting exceptions

	/**
	 * The five time counters stay null until a constructor with arguments or init assigns them.
	 */
	private StatCounter totalTimeCounter = null;
	private StatCounter execTimeCounter = null;
	private StatCounter cpuTotalTimeCounter = null;
	private StatCounter cpuExecTimeCounter = null;
	private StatCounter latencyCounter = null;
	// what the calls moved over the wire; a record read from the client/server stream has these empty
	private StatCounter serializationTimeCounter = new StatCounter();
	private StatCounter deserializationTimeCounter = new StatCounter();
	private StatCounter bytesSentCounter = new StatCounter();
	private StatCounter bytesReceivedCounter = new StatCounter();
	private StatCounter objectsSentCounter = new StatCounter();
	private StatCounter objectsReceivedCounter = new StatCounter();
	private StatCounter serializedObjectsCounter = new StatCounter();
	private StatCounter deserializedObjectsCounter = new StatCounter();

	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient Key cachedKey = null;	// key object caching

	public RemotingRecord() {
		super();
	}

	/**
	 * Constructor called with client object.
	 */
	public RemotingRecord(MetaMethod metaMethod, Protocol protocol) {
		super();
		setMetaMethod(metaMethod);
		this.protocol = protocol;
		totalTimeCounter = new StatCounter();
		execTimeCounter = new StatCounter();
		cpuTotalTimeCounter = new StatCounter();
		cpuExecTimeCounter = new StatCounter();
		latencyCounter = new StatCounter();
	}

	/**
	 * Called from client side with times.
	 */
	public void setClientInfos(double totalTime, double execTime, double cpuTotalTime, double cpuExecTime, int clientIndex) {

		// A record receives client times at most once, before or without any merge, so counter may
		// only be 0 or 1.
		assert (counter <= 1 && counter >= 0);
		totalTimeCounter.add(totalTime);
		execTimeCounter.add(execTime);
		cpuTotalTimeCounter.add(cpuTotalTime);
		cpuExecTimeCounter.add(cpuExecTime);
		// Assigned rather than incremented, so the record still counts one call.
		counter = 1;
		this.clientIndex = clientIndex;
		side = Side.client;
	}

	/**
	 * Called with server side times; combines them with the client times if those were set before.
	 */
	public void setServerInfos(double totalTime, double execTime, double cpuTotalTime, double cpuExecTime, int serverIndex) {

		// No client data yet: the call was seen only on the server, and the server times are
		// stored as they are.
		if (side == Side.unknown) {
			assert (counter == 0);
			side = Side.server;
			totalTimeCounter.add(totalTime);
			execTimeCounter.add(execTime);
			cpuTotalTimeCounter.add(cpuTotalTime);
			cpuExecTimeCounter.add(cpuExecTime);
			counter = 1;
		} else {
			// A side is already set, normally client, so the client times are the single values in
			// each counter.
			assert (counter == 1);

			side = Side.clientServer;

			// Exec and CPU times become client plus server. For example, a client exec of 5 and a
			// server exec of 3 leave one value of 8. Resetting first keeps a single value, so
			// counter stays 1.
			double execTimeLast = execTimeCounter.getLast();
			execTimeCounter.reset();
			execTimeCounter.add(execTime + execTimeLast);

			double cpuTotalTimeLast = cpuTotalTimeCounter.getLast();
			cpuTotalTimeCounter.reset();
			cpuTotalTimeCounter.add(cpuTotalTime + cpuTotalTimeLast);

			double cpuExecTimeLast = cpuExecTimeCounter.getLast();
			cpuExecTimeCounter.reset();
			cpuExecTimeCounter.add(cpuExecTime + cpuExecTimeLast);

			// Total time keeps the client value. Latency is the client total minus the server
			// total: 20 and 14 give 6.
			latencyCounter.add(totalTimeCounter.getLast() - totalTime);

			// Equal client and server indices mark the call as local; otherwise it is remote.
			type = (clientIndex == serverIndex) ? Type.local : Type.remote;
		}
	}

	/**
	 * Constructor with all counters given.
	 */
	public RemotingRecord(MetaMethod metaMethod, MetaMethod clientMetaMethod, Protocol protocol, Side side,
			Type type, StatCounter counterTotalTime, StatCounter counterExecTime, StatCounter counterCpuTotalTime, StatCounter counterCpuExecTime,
			StatCounter counterLatency) {
		super();
		setMetaMethod(metaMethod);
		setClientMetaMethod(clientMetaMethod);
		this.protocol = protocol;
		this.side = side;
		this.type = type;
		totalTimeCounter = counterTotalTime;
		execTimeCounter = counterExecTime;
		cpuTotalTimeCounter = counterCpuTotalTime;
		cpuExecTimeCounter = counterCpuExecTime;
		latencyCounter = counterLatency;
	}

	/**
	 * Compares by the sum of the total time.
	 *
	 * The Record parameter will always be cast to a RemotingRecord.
	 */
	@Override
	public int compareTo(Record o) {
		// Casting means any other Record type throws ClassCastException. Equal sums return 0.
		if (totalTimeCounter.sum < ((RemotingRecord) o).totalTimeCounter.sum) {
			return -1;
		} else if (totalTimeCounter.sum == ((RemotingRecord) o).totalTimeCounter.sum) {
			return 0;
		} else
			return 1;
	}

	/**
	 * Merges the record into this.
	 */
	public void merge(RemotingRecord record) {
		assert (record.counter == 1 && record.type == type && record.side == side && record.protocol == protocol);
		addExecPaths(record.getExecPathInfos());

		// Only the last value of each incoming time counter is added, which is its sole value when
		// the record holds one call.
		totalTimeCounter.add(record.totalTimeCounter.getLast());
		execTimeCounter.add(record.execTimeCounter.getLast());
		cpuTotalTimeCounter.add(record.cpuTotalTimeCounter.getLast());
		cpuExecTimeCounter.add(record.cpuExecTimeCounter.getLast());

		// The wire counters of the incoming record are passed whole to the add overload that takes
		// a counter.
		serializationTimeCounter.add(record.serializationTimeCounter);
		deserializationTimeCounter.add(record.deserializationTimeCounter);
		bytesSentCounter.add(record.bytesSentCounter);
		bytesReceivedCounter.add(record.bytesReceivedCounter);
		objectsSentCounter.add(record.objectsSentCounter);
		objectsReceivedCounter.add(record.objectsReceivedCounter);
		serializedObjectsCounter.add(record.serializedObjectsCounter);
		deserializedObjectsCounter.add(record.deserializedObjectsCounter);

		// latency has to count only both side occurrences
		if (record.latencyCounter.count == 1)
			latencyCounter.add(record.latencyCounter.getLast());

		// A client-only or server-only record has an empty latency counter, so it adds no latency
		// while still raising the call count here.
		counter++;

		errorBaseCount += record.getErrorBaseCount();
		errorCount += record.getErrorCount();
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	public Side getSide() {
		return side;
	}

	public Type getType() {
		return type;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public StatCounter getCounterTotalTime() {
		return totalTimeCounter;
	}

	public StatCounter getCounterExecTime() {
		return execTimeCounter;
	}

	public StatCounter getCounterCpuTotalTime() {
		return cpuTotalTimeCounter;
	}

	public StatCounter getCounterCpuExecTime() {
		return cpuExecTimeCounter;
	}

	public StatCounter getCounterLatency() {
		return latencyCounter;
	}

	/**
	 * Adds what the attachment of a client or server node measured of the call; values the agent
	 * did not measure (UNDEF) are left out.
	 */
	public void addRmiNodeData(RemotingNodeAttachment attachment) {
		// Each of the eight wire counters is fed on its own, so a value missing in one attachment
		// does not affect the others.
		addDefined(serializationTimeCounter, attachment.getSerializationTime());
		addDefined(deserializationTimeCounter, attachment.getDeserializationTime());
		addDefined(bytesSentCounter, attachment.getBytesSent());
		addDefined(bytesReceivedCounter, attachment.getBytesReceived());
		addDefined(objectsSentCounter, attachment.getObjectsSent());
		addDefined(objectsReceivedCounter, attachment.getObjectsReceived());
		addDefined(serializedObjectsCounter, attachment.getSerializedObjects());
		addDefined(deserializedObjectsCounter, attachment.getDeserializedObjects());
	}

	private static void addDefined(StatCounter counter, double value) {
		// Comparing against the UNDEF sentinel keeps unmeasured values out of the sums and counts.
		if (value != RemotingNodeAttachment.UNDEF) {
			counter.add(value);
		}
	}

	public StatCounter getCounterSerializationTime() {
		return serializationTimeCounter;
	}

	public StatCounter getCounterDeserializationTime() {
		return deserializationTimeCounter;
	}

	public StatCounter getCounterBytesSent() {
		return bytesSentCounter;
	}

	public StatCounter getCounterBytesReceived() {
		return bytesReceivedCounter;
	}

	public StatCounter getCounterObjectsSent() {
		return objectsSentCounter;
	}

	public StatCounter getCounterObjectsReceived() {
		return objectsReceivedCounter;
	}

	public StatCounter getCounterSerializedObjects() {
		return serializedObjectsCounter;
	}

	public StatCounter getCounterDeserializedObjects() {
		return deserializedObjectsCounter;
	}

	@Override
	public String getMethodName() {
		// Without a server method name, the meta method's full string is used as the method name.
		return (serverMethodName == null ? getMetaMethod().toString() : serverMethodName);
	}

	public String getClientSourceFileName() {
		// With server names set, there is no client source to report.
		if (serverMethodName != null)
			return null;

		if (side == Side.client)
			return getMetaMethod().getSourceFileName();
		else if (side == Side.clientServer)
			return clientMetaMethod.getSourceFileName();
		else
			return null;
	}

	public int getClientSourceLineNumber() {
		if (serverMethodName != null)
			return -1;

		if (side == Side.client)
			return getMetaMethod().getSourceLineNumber();
		else if (side == Side.clientServer)
			return clientMetaMethod.getSourceLineNumber();
		else
			return -1;
	}

	public String getServerSourceFileName() {
		// For server and client/server records the main meta method is the server method. Client
		// and unknown records give null here and -1 below.
		return (side != Side.server && side != Side.clientServer) ? null : getMetaMethod().getSourceFileName();
	}

	public int getServerSourceLineNumber() {
		return (side != Side.server && side != Side.clientServer) ? -1 : getMetaMethod().getSourceLineNumber();
	}

	@Override
	public String getClassName() {
		return (serverClassName == null ? getMetaMethod().getClassName() : serverClassName);
	}

	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		RemotingNodeAttachment att = node.getNodeAttachmentByClass(RemotingNodeAttachment.class);
		if (att == null) {	// no remoting detected
			return false;
		}

		// A record of unknown side never matches, nor does a node whose side byte maps to unknown.
		if (side == Side.unknown || Side.fromByte(att.getSide()) == Side.unknown)
			return false;

		// A one-sided record matches only nodes of its own side. A record of both ends goes on for
		// client and server nodes alike.
		if (side != Side.clientServer && side != Side.fromByte(att.getSide()))	// check if the record was a c/s record
			return false;

		// If Record was c/s and Node was c only, then compare MetaMethod against clientMetaMethod
		if (side == Side.clientServer) {
			// Nodes of a record of both ends are compared by side: server nodes against the main
			// meta method, client nodes against clientMetaMethod. Server nodes of jboss remoting
			// never match.
			switch (Side.fromByte(att.getSide())) {
			case server:
				if (protocol == Protocol.jbossremoting)
					return false;
				else if (!sameMethod(getMetaMethod(), node.getMetaMethod()))
					return false;
				break;
			case client:
				if (!sameMethod(getClientMetaMethod(), node.getMetaMethod()))
					return false;
				break;
			default:
				break;
			}
		} else {
			//Compare MetaMethods
			if (!sameMethod(getMetaMethod(), node.getMetaMethod()))
				return false;
		}

		// Compare strings
		//If server str not null and Nodes server str does not equal Remoting Record servers string, return false.
		if ((att.getRemoteClassName() != null && !att.getRemoteClassName().equals(getClassName())))
			return false;
		// The remote names are checked only when the attachment supplies them, against the
		// effective names that server names may override.
		if ((att.getRemoteMethodName() != null && !att.getRemoteMethodName().equals(getMethodName())))
			return false;

		return true;
	}

	/**
	 * Helper method to see if two MetaMethods represent the same method.
	 *
	 * @return true if both MetaMethods represent the same method.
	 */
	static private boolean sameMethod(MetaMethod mm1, MetaMethod mm2) {
		// Two missing meta methods count as the same method; one missing one does not.
		if (mm1 == null && mm2 == null) {
			return true;
		} else if (mm1 == null || mm2 == null) {
			return false;
		} else {
			return qualifiedSignature(mm1).equals(qualifiedSignature(mm2));
		}
	}

	/**
	 * Helper method get a String that represents that fully qualified signature for the specified method.
	 * @param mm The MetaMethod in question.
	 * @return the fully qualified method signature for mm.
	 */
	static private String qualifiedSignature(MetaMethod mm) {
		// Builds "class.signature" from the class name and getMethodSignature(true), so methods
		// match by name and signature rather than by identity.
		StringBuilder qsig = new StringBuilder(mm.getClassName());
		qsig.append(".");
		qsig.append(mm.getMethodSignature(true));
		return qsig.toString();
	}

	/**
	 * Sets the client side meta method.
	 */
	public final void setClientMetaMethod(MetaMethod clientMetaMethod) {
		this.clientMetaMethod = clientMetaMethod;
	}

	/**
	 * sets the server className.
	 */
	public final void setServerClassName(String serverClassName) {
		this.serverClassName = serverClassName;
	}

	/**
	 * sets the server methodName.
	 */
	public final void setServerMethodName(String serverMethodName) {
		this.serverMethodName = serverMethodName;
	}

	public Key getKey() {
		// Built on first use and reused after that. Equality and hashing read the record's current
		// fields on each call.
		if (cachedKey == null) {
			cachedKey = new Key(this);
		}

		return cachedKey;
	}

	public String stringify() {
		StringBuilder sb = new StringBuilder();
		sb.append("className: ").append(getClassName()).append(", methodName: ").append(getMethodName()).append(", count: ").append(getCounter())
				.append(", protocol: ").append(getProtocol()).append(", side: ").append(getSide()).append(", type: ").append(getType());
		return sb.toString();
	}

	/**
	 * type of the record: remoting
	 */
	@Override
	public RecordType getRecordType() {
		return RecordType.RemotingRecord;
	}

	public MetaMethod getClientMetaMethod() {
		return clientMetaMethod;
	}

	public String getServerClassName() {
		return serverClassName;
	}

	public String getServerMethodName() {
		return serverMethodName;
	}

	public void init(Side side, Type type, StatCounter counterTotalTime, StatCounter counterExecTime,
			StatCounter counterCpuTotalTime, StatCounter counterCpuExecTime, StatCounter counterLatency) {
		// Like the full constructor, but leaves the meta methods, protocol, counter and wire
		// counters as they are.
		this.side = side;
		this.type = type;
		totalTimeCounter = counterTotalTime;
		execTimeCounter = counterExecTime;
		cpuTotalTimeCounter = counterCpuTotalTime;
		cpuExecTimeCounter = counterCpuExecTime;
		latencyCounter = counterLatency;
	}

	@Override
	public int getErrorBaseCount() {
		return errorBaseCount;
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorBaseCount(int count) {
		errorBaseCount = count;
	}

	public void setErrorCount(int count) {
		errorCount = count;
	}

	public void incErrorBaseCount(int delta) {
		errorBaseCount += delta;
	}

	public void incErrorCount(int delta) {
		errorCount += delta;
	}

	/**
	 * inner class for key
	 *
	 */
	public class Key extends MetaMethodKey {

		/**
		 * getKey passes the record itself, so this is the same record that the key's outer
		 * instance refers to.
		 */
		private RemotingRecord record;

		public Key(RemotingRecord record) {
			super(RemotingRecord.this.getMetaMethod());
			this.record = record;
		}

		@Override
		public boolean equals(Object obj) {
			// Keys are equal only with equal meta method (through the superclass), protocol, type,
			// side and effective method and class names. These are the fields that hashCode mixes
			// in.
			if (!super.equals(obj))
				return false;

			Key tmpRecord = (Key) obj;
			if (tmpRecord.record.protocol != protocol)
				return false;
			if (tmpRecord.record.type != type)
				return false;
			if (tmpRecord.record.side != side)
				return false;
			if (!objectsEqual(tmpRecord.record.getMethodName(), RemotingRecord.this.getMethodName())) // different method name
				return false;
			if (!objectsEqual(tmpRecord.record.getClassName(), RemotingRecord.this.getClassName())) // different class name
				return false;

			return true;
		}

		private boolean objectsEqual(Object o1, Object o2) {
			// Two null names are treated as equal, matching hashCode, which skips null names.
			if (o1==null && o2==null) return true;
			if (o1==null || o2==null) return false;
			return o1.equals(o2);
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			// Each field is folded in with the usual factor of 31. Null names add nothing, so
			// equal keys keep equal hashes.
			result = 31*result + protocol.hashCode();
			result = 31*result + side.hashCode();
			result = 31*result + type.hashCode();
			if (RemotingRecord.this.getMethodName()!=null) result = 31*result + RemotingRecord.this.getMethodName().hashCode();
			if (RemotingRecord.this.getClassName()!=null) result = 31*result + RemotingRecord.this.getClassName().hashCode();
			return result;
		}

	}

	@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum Protocol {
		jrmp("jrmp"),	// Java RMI over JRMP
		iiop("iiop"),	// Java RMI over IIOP
		t3("t3"),		// T3 protocol for Java RMI
		dotnet(".NET Remoting"),	// NET Remoting (all protocols, tcp, http)
		dotnettcp(".NET Remoting/TCP"),
		dotnethttp(".NET Remoting/HTTP"),
		ormi("ormi"),
		jbossremoting("jboss"),
		dynatraceremote("Dynatrace Remote"),
		dotnetwcfremoting("WCF"),
		dotnetxmlrpc("XML-RPC.NET"),
		p4("p4");

		private String name;
		private Protocol(String name) {
			this.name = name;
		}


		/**
		 * The stored numbers run from 1 to 12 and differ from declaration order: t3 is 2 and iiop
		 * is 3. Any other value logs a warning and falls back to jrmp.
		 */
		public static Protocol protocolForValue(int value) {
			switch (value) {
			case 1:
				return jrmp;
			case 2:
				return t3;
			case 3:
				return iiop;
			case 4:
				return dotnet;
			case 5:
				return dotnettcp;
			case 6:
				return dotnethttp;
			case 7:
				return ormi;
			case 8:
				return jbossremoting;
			case 9:
				return dynatraceremote;
			case 10:
				return dotnetwcfremoting;
			case 11:
				return dotnetxmlrpc;
			case 12:
				return p4;
			default:
				logger.log(Level.WARNING, "RemotingRecord.Type: Invalid value for Type passed to typeForValue: " + value);
			return jrmp;
			}
		}

		public static int valueForProtocol(Protocol protocol) {
			// Inverse of protocolForValue, so every constant survives a round trip, for example
			// iiop to 3 and back.
			switch (protocol) {
			case jrmp:
				return 1;
			case iiop:
				return 3;
			case t3:
				return 2;
			case dotnet:
				return 4;
			case dotnettcp:
				return 5;
			case dotnethttp:
				return 6;
			case ormi:
				return 7;
			case jbossremoting:
				return 8;
			case dynatraceremote:
				return 9;
			case dotnetwcfremoting:
				return 10;
			case dotnetxmlrpc:
				return 11;
			case p4:
				return 12;
			default:
				logger.log(Level.WARNING, "RemotingRecord.Type: Invalid value for Protocol passed to valueForProtocol: " + protocol);
				return 1;
			}
		}

		@Override
		public String toString() {
			// Returns the display name given to the constant, not the constant's own name.
			return name;
		}
	}

	@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum Side {
		unknown("-"),
		client("C"),
		server("S"),
		clientServer("C/S");

		private String name;
		private Side(String s) {
			name = s;
		}

		public String toString() {
			return name;
		}

		static Side fromByte(byte b) {
			// The byte stored in a node attachment uses 0 for client and 1 for server, unlike the
			// ordinals (client is 1). Any other byte gives unknown.
			switch (b) {
			case 0:
				return client;
			case 1:
				return server;
			}
			return unknown;
		}

		public static Side fromOrd(int ord) {
			// Uses ordinal order, so valid values are 0 to 3, and any other value throws.
			if (ord < 0 || ord >= Side.values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal");

			return Side.values()[ord];
		}
	}

	@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum Type {
		unknown(Messages.RemotingRecord_TYPE_UNKNOWN),
		local(Messages.RemotingRecord_TYPE_LOCAL),
		remote(Messages.RemotingRecord_TYPE_REMOTE);

		private final String displayName;

		private Type(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public static Type fromOrd(int ord){
			// Ordinal lookup over unknown, local and remote, so valid values are 0 to 2.
			if (ord < 0 || ord >= Type.values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal");

			return Type.values()[ord];
		}
	}
}
