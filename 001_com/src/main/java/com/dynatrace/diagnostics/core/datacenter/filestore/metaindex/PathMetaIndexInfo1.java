/*
 * Holds one stored PurePath's meta-index record. The primitive fields come straight from the file,
 * while the *Ref fields are offsets that the inherited resolver turns, on first use, into agents,
 * threads, tiers, API names, strings, linked paths, the visit index and business transactions.
 * Most getters first call loadExtendedData, which asks the resolver once to fill the extended
 * reference fields. They then resolve the target and keep it in the matching field, and any
 * IOException is rethrown as SerializationException. Flag queries are decoded by PurePathState
 * from the flags word.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionHeader1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PathMetaIndexInfo1 extends AbstractMetaInfo implements ExecPathMetaInfo {

	private static final Logger logger = Logger.getLogger(PathMetaIndexInfo1.class.getName());

	// constants

	private static final AtomicLong logThrottle = new AtomicLong();
	/**
	 * Wraps the shared empty list returned by Collections.emptyList, which stays strongly
	 * reachable elsewhere, so this marker is not cleared and can be shared by every instance whose
	 * business transaction data resolves to null.
	 */
	private static final SoftReference<List<BusinessTransactionData>> emptyBtDataRef = new SoftReference<List<BusinessTransactionData>>(
			Collections.<BusinessTransactionData> emptyList());

	/**
	 * 1L << 30 is 1,073,741,824 bytes (1 GiB).
	 */
	private static final long minCacheMemory = 1L << 30;
	private static boolean btDataCacheEnabled;
	static {
		// Decided once when the class loads: with a maximum heap of 512 MB, for example, the check
		// is true and resolved business transaction lists are not kept in the soft cache, so each
		// call reads them again.
		if (Runtime.getRuntime().maxMemory() < minCacheMemory) {
			btDataCacheEnabled = false;
			logger.info("Disabling BtData cache due to lack of jvm memory"); //
		} else {
			btDataCacheEnabled = true;
		}
	}

	// attributes read from file

	public long rootPathOffset;
	public long startDate;
	/**
	 * -1 marks an unknown duration; getPurePathEndTime then returns 0 instead of startDate - 1.
	 */
	public int duration = -1;
	public int agentId;
	public int tagId;
	public int flags;
	public int entryCount = -1;
	public int parentPathRef;
	/**
	 * Stays -1 until set; for session format 1.15 and below, getVisitId loads the extended data
	 * before returning it.
	 */
	public long visitId = -1;

	public long categorizationFlags = 0;

	/**
	 * Position handed to resolveExtendedPathMetaIndex, which fills the extended reference fields
	 * on this object.
	 */
	public long extendedDataRef;

	/**
	 * Set to true before the resolver is called, so a load that throws is not retried and later
	 * calls return at once with whatever fields were filled.
	 */
	private volatile boolean extendedDataResolved;

	/**
	 * Every resolver of an extended field calls this first, so the *Ref fields it reads hold their
	 * values from the extended record and not their defaults.
	 */
	private void loadExtendedData() throws SerializationException {
		if (extendedDataResolved) {
			return;
		} else {
			extendedDataResolved = true;
		}
		try {
			resolver.resolveExtendedPathMetaIndex(this, extendedDataRef);
		} catch (IOException e) {
			// The throttle counter is static, so all instances share one rate limit for this
			// warning.
			LogUtil.logThrottledErrorMessage(logger, Level.WARNING, logThrottle,
					"Unable to resolve extended metadata from position " + extendedDataRef + " within session "
							+ resolver.getSessionReference());
			throw new SerializationException(e);
		}
	}

	public int visitRef;
	public long agentRef;
	public long involvedAgentsRef;
	public long involvedThreadsRef;
	public long involvedTiersRef;
	public long allApisRef;
	public long uriRef;
	public long queryStringRef;
	public long httpTagRef;
	public long linkedPathsRef;
	public long applicationNameRef;

	/**
	 * -1 means the position is not known yet; getBtDataPosition only loads the extended data while
	 * the value is negative.
	 */
	public long btDataRef = -1;

	public ServerAgentRecord agent;
	public ServerAgentRecord[] involvedAgents;
	public ThreadRecord[] involvedThreads;
	public InvolvedTiers involvedTiers;
	public String[] containedAPIs;
	public String uri;
	public String queryString;
	public String httpTag;
	public List<PathIdentifier> linkedPaths;
	public String applicationName;
	public PathIdentifier parentPath;

	/**
	 * Null until the first lookup; once the garbage collector clears the soft reference, the next
	 * getBusinessTransactions call reads the data again.
	 */
	private Reference<List<BusinessTransactionData>> businessTransactionsCache;

	public VisitMetaIndex visitIndex;
	public NodeKind firstNodeKind;
	public String firstNodeEventType;

	private ServerAgentRecord resolveAgent() throws IOException {
		loadExtendedData();
		if (agent == null) {
			// An agentRef of 0 or below leaves agent null, and null is returned.
			if (agentRef > 0) {
				agent = resolver.resolveAgent(ServerAgentRecord.class, agentRef);
			}
		}
		return agent;
	}

	@Override
	public long getPurePathStartTime() {
		return startDate;
	}

	@Override
	public long getPurePathEndTime() {
		// Example: startDate 1000 and duration 250 give 1250; duration -1 gives 0.
		return duration < 0 ? 0 : startDate + duration;
	}

	private RootExecPath rootExecPath;

	// sub methods

	private RootExecPath resolveRootExecPath() throws IOException {
		// The root path is read only when rootPathOffset is positive; otherwise null is returned
		// and nothing is cached.
		if (rootExecPath == null) {
			if (rootPathOffset > 0) {
				rootExecPath = RootExecPath.cast((RootExecPathInterface) resolver.resolveRootExecPath(this, null).getExecPath());
			}
		}
		return rootExecPath;
	}

	private ServerAgentRecord[] resolveInvolvedAgents() throws IOException {
		loadExtendedData();
		if (involvedAgents == null) {
			// A zero reference means no stored agent list, so the agents are taken from the fully
			// resolved root exec path instead.
			if (involvedAgentsRef != 0) {
				involvedAgents = resolveAgentsFromLongArrayRef(resolver, involvedAgentsRef);
			} else {
				rootExecPath = resolveRootExecPath();
				involvedAgents = rootExecPath.getInvolvedAgents();
			}
		}
		return involvedAgents;
	}

	private ThreadRecord[] resolveInvolvedThreads() throws IOException {
		loadExtendedData();
		if (involvedThreads == null) {
			if (involvedThreadsRef == 0) {
				// This empty array is not stored, so involvedThreads stays null and each later
				// call checks the reference again.
				return new ThreadRecord[0];
			}
			involvedThreads = resolveThreadsFromLongArrayRef(resolver, involvedThreadsRef);
		}
		return involvedThreads;
	}

	private InvolvedTiers resolveInvolvedTiers() throws IOException {
		loadExtendedData();
		// With a zero reference, null is returned and a later call tries again.
		if ((involvedTiers == null) && (involvedTiersRef != 0)) {
			involvedTiers = resolver.resolveInvolvedTiers(involvedTiersRef);
		}
		return involvedTiers;
	}

	@Override
	public InvolvedTiers getInvolvedTiers() throws SerializationException {
		try {
			return resolveInvolvedTiers();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	private String[] resolveContainedApis() throws IOException {
		loadExtendedData();
		if (containedAPIs == null) {
			// A zero reference falls back to the API strings of the resolved root exec path.
			if (allApisRef != 0) {
				containedAPIs = resolvePurePathApisFromLongArrayRef(resolver, allApisRef);
			} else {
				rootExecPath = resolveRootExecPath();
				containedAPIs = rootExecPath.getPurePathApiStrings();
			}
		}
		return containedAPIs;
	}

	public static String[] resolvePurePathApisFromLongArrayRef(PrimitiveResolverInterface primitiveResolver, long ref) throws IOException {
		HashableLongArray array = primitiveResolver.resolveLongArray(ref);
		OpenBitSet set = null;
		// The stored long array is used as the words of the bit set; a missing or empty array
		// gives an empty set, and the session's ApiStringMap turns the set bits into API names.
		if ((array != null) && (array.longArray() != null) && (array.longArray().length > 0)) {
			int length = array.longArray().length;
			set = new OpenBitSet(array.longArray(), length);
		} else {
			set = new OpenBitSet();
		}
		ApiStringMap apiDict = primitiveResolver.resolveApiStringMap(ApiStringMap.class);
		return apiDict.getApis(set);
	}

	public static ServerAgentRecord[] resolveAgentsFromLongArrayRef(PrimitiveResolverInterface primitiveResolver, long ref) throws IOException {
		ServerAgentRecord[] agentArray = primitiveResolver.resolveAgentArray(ref);
		// A missing array becomes an empty one, so callers can iterate without a null check.
		if (agentArray == null) {
			agentArray = new ServerAgentRecord[0];
		}
		return agentArray;
	}

	public static ThreadRecord[] resolveThreadsFromLongArrayRef(PrimitiveResolverInterface primitiveResolver, long ref) throws IOException {
		ThreadRecord[] threadArray = primitiveResolver.resolveThreadArray(ref);
		if (threadArray == null) {
			threadArray = new ThreadRecord[0];
		}
		return threadArray;
	}

	private List<PathIdentifier> resolveLinkedPaths() throws IOException {
		loadExtendedData();
		if (linkedPaths == null) {
			if (linkedPathsRef != 0) {
				HashableIntegerArray array = resolver.resolveIntegerArray(linkedPathsRef);
				linkedPaths = parsePathIdentifiers(array, resolver.getSessionHeader(), resolver);
			}
			// A zero reference or an empty parse result is cached as an empty list, so later calls
			// make no new lookup.
			if (linkedPaths == null) {
				linkedPaths = Collections.emptyList();
			}
		}
		return linkedPaths;
	}

	private PathIdentifier resolveParentPath() throws IOException {
		if (parentPath == null && parentPathRef != 0) {
			// The check runs only when assertions are enabled; without them, a parent reference on
			// a path lacking the uplink flag is still resolved.
			assert PurePathState.hasUplink(flags) : "The flag hasUplink has to be true if a parent path reference is available: agentId = "
					+ agentId + ", tagId = " + tagId + ", session=" + resolver.getSessionReference();
			parentPath = resolver.resolvePathIdentifier(parentPathRef);
		}
		return parentPath;
	}

	private VisitMetaIndex resolveVisitIndex() throws IOException {
		// The null check comes before loadExtendedData, so once the visit index is known, later
		// calls make no load attempt.
		if (visitIndex == null) {
			loadExtendedData();
			if (visitRef != 0) {
				visitIndex = resolver.resolveVisitMetaIndex(visitRef);
			}
		}
		return visitIndex;
	}

	/**
	 * The layout of the int array depends on the session's path format version; each branch
	 * assumes the array length is a multiple of its group size (2, 3 or 1).
	 */
	private static ArrayList<PathIdentifier> parsePathIdentifiers(HashableIntegerArray array, SessionHeader1 header,
			FileSessionPrimitiveResolverInterface fileResolver) throws IOException {
		ArrayList<PathIdentifier> linkedPathList = null;
		if ((array != null) && (array.intArray() != null) && (array.intArray().length > 0)) {
			int[] pathIds = array.intArray();
			// Formats below 1.20 store two ints per identifier, so an array of 6 ints yields 3
			// identifiers.
			if ((header.pathMajorVersion == 1) && (header.pathMinorVersion < 20)) {
				linkedPathList = new ArrayList<PathIdentifier>(pathIds.length / 2);
				for (int i = 0; i < pathIds.length;) {
					linkedPathList.add(new PathIdentifier(pathIds[i++], pathIds[i++]));
				}
			} else if ((header.pathMajorVersion == 1) || ((header.pathMajorVersion == 2) && (header.pathMinorVersion < 12))) {
				linkedPathList = new ArrayList<PathIdentifier>(pathIds.length / 3);
				for (int i = 0; i < pathIds.length;) {
					linkedPathList.add(new PathIdentifier(pathIds[i++], pathIds[i++], null, pathIds[i++]));
				}
			} else {
				// From 2.12 on, each int is a separate reference that the resolver turns into a
				// PathIdentifier.
				linkedPathList = new ArrayList<PathIdentifier>(pathIds.length);
				for (int i = 0; i < pathIds.length;) {
					linkedPathList.add(fileResolver.resolvePathIdentifier(pathIds[i++]));
				}
			}
		}
		// Null for a missing or empty array; resolveLinkedPaths replaces that with an empty list.
		return linkedPathList;
	}

	public int id;

	@Override
	public int getId() {
		return id;
	}

	/* interface implementation */

	@Override
	public String getUri() throws SerializationException {
		loadExtendedData();
		// The resolved string is written back into the field, so it is passed in as the
		// already-known value on the next call.
		uri = resolveString(uri, uriRef);
		return uri;
	}

	@Override
	public String getQuery() throws SerializationException {
		loadExtendedData();
		queryString = resolveString(queryString, queryStringRef);
		return queryString;
	}

	@Override
	public String getHttpTag() throws SerializationException {
		loadExtendedData();
		httpTag = resolveString(httpTag, httpTagRef);
		return httpTag;
	}

	public String[] getContainedAPIs() throws SerializationException {
		try {
			return resolveContainedApis();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public ServerAgentRecord[] getInvolvedAgents() throws SerializationException {
		try {
			return resolveInvolvedAgents();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public ThreadRecord[] getInvolvedThreads() throws SerializationException {
		try {
			return resolveInvolvedThreads();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public int getAgentId() throws SerializationException {
		// A positive id read from the file is returned without any lookup.
		if (agentId > 0) {
			return agentId;
		}
		// Major and minor are compared separately, so 1.9 and 0.5 match but 1.10 does not; outside
		// these formats an agentId of 0 is returned unchanged.
		if (resolver.getSessionHeader().sessionMajorVersion <= 1 && resolver.getSessionHeader().sessionMinorVersion <= 9) {
			// if agent Id is not within the file, agentRef points to a ServerAgentRecord
			agentId = getAgent().getId();
		}

		return agentId;
	}

	@Override
	public ServerAgentRecord getAgent() throws SerializationException {
		try {
			return resolveAgent();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public VisitMetaIndex getVisitMetaIndex() throws SerializationException {
		try {
			return resolveVisitIndex();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public long getVisitId() throws SerializationException {
		// Only formats with minor version 15 or below, within major 1 or lower, need the extended
		// record to fill visitId; newer ones return the field as read.
		if (resolver.getSessionHeader().sessionMajorVersion <= 1 && resolver.getSessionHeader().sessionMinorVersion <= 15) {
			loadExtendedData();
		}
		return visitId;
	}

	@Override
	public String getTagValue() throws SerializationException {
		try {
			return resolveRootExecPath().getTagValue();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public PathIdentifier getUplinkPathIdentifier() throws SerializationException {
		try {
			return resolveParentPath();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public List<PathIdentifier> getLinkedPaths() throws SerializationException {
		try {
			return resolveLinkedPaths();
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public boolean hasAnyPurePathApi(Set<String> blackList) throws SerializationException {
		// Returns true on the first contained API found in the set and false when none match or
		// the path has no APIs.
		String[] containedAPIs = this.getContainedAPIs();
		for (String api : containedAPIs) {
			if (blackList.contains(api)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPurePathIdentity() {
		AgentRecord agent = null;
		// A failed lookup is logged and not rethrown, so the identity string falls back to
		// "agentId=unknown".
		try {
			agent = getAgent();
		} catch (SerializationException e) {
			logger.log(Level.WARNING, "Unable to resolve agent!", e);
		}
		if (agent != null) {
			return "Stored PurePath: agentId=" + agent.getId() + ", tagId=" + tagId;
		} else {
			return "Stored PurePath: agentId=unknown, tagId=" + tagId;
		}
	}

	@Override
	public boolean isRiaIgnore() {
		return PurePathState.isRiaIgnore(flags);
	}

	@Override
	public boolean isRiaPath() {
		return PurePathState.isRiaPath(flags);
	}

	@Override
	public boolean isRiaSpecial() {
		return PurePathState.isRiaSpecial(flags);
	}

	public boolean isPurePathDefective() {
		return PurePathState.isPurePathDefective(flags);
	}

	@Override
	public boolean isEndUserPath() {
		return PurePathState.isEndUserPath(flags);
	}

	@Override
	public boolean hasUplink() {
		return PurePathState.hasUplink(flags);
	}

	@Override
	public boolean isPurePathErrorDetected() {
		return PurePathState.isPurePathErrorDetected(flags);
	}

	@Override
	public boolean isPurePathErrorFailingTransactionDetected() {
		return PurePathState.isPurePathErrorFailingTransactionDetected(flags);
	}

	@Override
	public boolean isPurePathErrorFailingUEMActionDetected() {
		return PurePathState.isPurePathErrorFailingUEMActionDetected(flags);
	}

	@Override
	public String getApplicationName() throws SerializationException {
		loadExtendedData();
		return resolveString(applicationName, applicationNameRef);
	}

	@Override
	public List<BusinessTransactionData> getBusinessTransactions() throws SerializationException {
		// A cleared soft reference and a never-filled cache both give null here and lead to a
		// fresh read.
		List<BusinessTransactionData> btData = businessTransactionsCache == null ? null : businessTransactionsCache.get();
		if (btData == null) {
			loadExtendedData();

			try {
				btData = resolver.resolveBusinessTransactionData(btDataRef);
				if (btData == null) {
					// A missing list is cached as the shared empty marker even when the soft cache
					// is disabled.
					businessTransactionsCache = emptyBtDataRef;
					btData = emptyBtDataRef.get();
				} else if (btDataCacheEnabled) {
					businessTransactionsCache = new SoftReference<List<BusinessTransactionData>>(btData);
				}
			} catch (IOException e) {
				throw new SerializationException(e);
			}
		}
		return btData;
	}

	/**
	 * Returns the position of the BT data, loading the extended data first if the position is not yet known.
	 */
	public long getBtDataPosition() throws SerializationException {
		if (btDataRef < 0) {
			loadExtendedData();
		}
		return btDataRef;
	}

	@Override
	public boolean isCustomTagged() {
		return PurePathState.isCustomTagged(flags);
	}

	@Override
	public int getPurePathState() {
		return flags;
	}

	@Override
	public boolean isFinished() {
		// Records read from a stored session are always reported as finished.
		return true;
	}

	@Override
	public int getTagId() {
		return tagId;
	}

	@Override
	public boolean originsFromStoredSession() {
		return true;
	}

	@Override
	public PathIdentifier getPathIdentifier() {
		// A new identifier is built on each call from the raw agentId field; getAgentId is not
		// used, so an id that has not been resolved yet is passed as 0.
		return new PathIdentifier(agentId, tagId, resolver.getSessionReference().getUniqueSessionId(), id);
	}

	@Override
	public boolean isClientErrorDetected() {
		return PurePathState.isPurePathContainsClientError(getPurePathState());
	}

	@Override
	public double getDuration() {
		// The int is widened, so an unknown duration appears as -1.0.
		return duration;
	}

	public void setBusinessTransactions(List<BusinessTransactionData> btData) {
		// Stores the list in a soft reference whether or not btDataCacheEnabled is set.
		this.businessTransactionsCache = new SoftReference<List<BusinessTransactionData>>(btData);
	}

	@Override
	public Long getCategorizationBitmask() {
		// The primitive is boxed, so the result is never null.
		return this.categorizationFlags;
	}
}
