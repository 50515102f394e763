/*
 * Holds one fixed-size record of the visit meta index as read by VisitMetaIndexPoolFileEntry1.
 * Scalar visit facts are stored inline. Numeric references are turned on demand, through the
 * resolver set at deserialization, into strings, a client location, BT data, the storage map and
 * the full visit. Each looked-up value is kept in a private field so later calls can skip I/O, and
 * reset clears both the raw fields and these caches so an instance can be refilled. Equality and
 * hashing depend on visitID alone.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitMetaIndex extends AbstractMetaInfo implements VisitMetadataProvider {
	/**
	 * File offset handed to resolver.resolveVisit to load the full visit; it is the first field of
	 * each entry on disk.
	 */
	public int visitFileOffset;

    /**
     * Bit 0 marks a finished visit, read by isFinished.
     */
    public byte flags;
	public long visitID;

	public long start;
	public int duration;
    public long end;

	// to resolve the visit strings
	public long usernameRef;
	public long applicationNameRef;
	public long clientIPRef;
	/**
	 * Unlike the other references this one is an int and takes 4 bytes on disk.
	 */
	public int clientLocationRef;
	
	/**
	 * Set true only for entries of minor version 0; it switches resolveStringRef to the inherited
	 * resolveString instead of the visit string lookup.
	 */
	public boolean resolveStringsFromGeneralStringFile = false;
	
	/** Reference to the visit-related BT data */
    public long visitBtWritePos;
    /**
     * Reference to a long array of (session local id, position-array reference) pairs, decoded by
     * getVisitRelatedBtDataStoragePosition.
     */
    public long visitPathBtWritePos;
    /**
     * Ordinal turned into a Zone by Zone.fromOrd; stays 0 for entries older than minor version 3.
     */
    public byte expZone;
    public long applicationVersionRef;
	public long clientFamilyRef;
	public long clientVersionRef;
	public long osFamilyRef;
	public long osVersionRef;
	public byte channel;
	public long connectionTypeRef;
	/**
	 * Ordinal for VisitZoneReason.fromOrd; only read from minor version 4 onward, otherwise 0.
	 */
	public byte expZoneReason;
	
	private String usernameCache;
	private String applicationNameCache;
	private String clientIPCache;
	private ClientLocationInterface locationCache;
	private VisitInterface resolvedVisit;	// resolve on request
    private List<BusinessTransactionData> visitBusinessTransactions; // resolve on request
    private Map<StoredSessionReference, SingleSessionVisitStorageLocations> visitRelatedBtDataStoragePositions;
	private String connectionTypeCache;
	private String applicationVersionCache;
	private String clientFamilyCache;
	private String clientVersionCache;
	private String osFamilyCache;
	private String osVersionCache;
	
	@Override
	public long getVisitID() {
		return visitID;
	}
	
	@Override
	public long getStart() {
		return start;
	}

	@Override
	public long getEnd() {
		return end;
	}
		
	@Override
	public int getDuration() {
		return duration;
	}
	
	@Override
	public Zone getExperienceZone() {
		return Zone.fromOrd(expZone);
	}
	
	@Override
	public VisitZoneReason getExperienceZoneReason() {
		return VisitZoneReason.fromOrd(expZoneReason);
	}
	
	@Override
	public ClientLocationInterface.Channel getChannel() throws SerializationException {
		return ClientLocationInterface.Channel.fromOrdinal(channel);
	}
	
	@Override
    public String getUsername() throws SerializationException {
		// The result is written back to the cache, but whether that cache spares a later lookup
		// depends on resolveStringRef; no check on the reference value happens first.
		usernameCache = resolveStringRef(usernameCache, usernameRef);
    	return usernameCache;
    }
	
	@Override
	public String getApplicationName() throws SerializationException {
		applicationNameCache = resolveStringRef(applicationNameCache, applicationNameRef);
    	return applicationNameCache;
    }
	
	@Override
    public String getClientIP() throws SerializationException {
		clientIPCache = resolveStringRef(clientIPCache, clientIPRef);
    	return clientIPCache;
    }
	
	@Override
	public String getConnectionType() throws SerializationException {
		// A reference of 0 or less, or a lookup that yields null, leaves the result null. This
		// field always uses resolveVisitString regardless of resolveStringsFromGeneralStringFile.
		if (connectionTypeCache == null && connectionTypeRef > 0) {
			try {
				connectionTypeCache = resolver.resolveVisitString(connectionTypeRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve connection type",e);
			}
		}
		return connectionTypeCache;
	}
	
	@Override
    public ClientLocationInterface getLocation() throws SerializationException {
		// Location is resolved once per instance; an IOException is wrapped so callers see only
		// SerializationException.
		if (locationCache == null && clientLocationRef > 0) {
			try {
				locationCache = resolver.resolveVisitClientLocation(clientLocationRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve client location",e);
			}
		}
    	return locationCache;
    }
	
	@Override
	public List<BusinessTransactionData> getVisitBusinessTransactionData() throws SerializationException {
		// A write position of 0 means no BT data was stored, so no lookup is attempted.
		if (visitBusinessTransactions == null && visitBtWritePos > 0) {
	        try {
				visitBusinessTransactions = resolver.resolveBusinessTransactionData(visitBtWritePos);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit business transaction data",e);
			}
		}
        if (visitBusinessTransactions == null){
        	// The empty list is not cached, so each call with a zero position repeats the check
        	// but never returns null.
        	return Collections.emptyList();
        }
        return visitBusinessTransactions;
	}
	
	@Override
	public String getApplicationVersion() throws SerializationException{
		// The cache check here means resolveStringRef runs at most once per value that is found,
		// whichever string source is in use.
		if (applicationVersionCache == null && applicationVersionRef > 0) {
			try {
				applicationVersionCache = resolveStringRef(applicationVersionCache, applicationVersionRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit application-version",e);
			}
		}
		return applicationVersionCache;
	}
	
	@Override
	public String getClientFamily() throws SerializationException{
		if (clientFamilyCache == null && clientFamilyRef > 0) {
			try {
				clientFamilyCache = resolveStringRef(clientFamilyCache, clientFamilyRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve client-family",e);
			}
		}
		return clientFamilyCache;
	}
	
	@Override
	public String getClientVersion() throws SerializationException{
		if (clientVersionCache == null && clientVersionRef > 0) {
			try {
				clientVersionCache = resolveStringRef(clientVersionCache, clientVersionRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit client-version",e);
			}
		}
		return clientVersionCache;
	}
	
	@Override
	public String getOsFamily() throws SerializationException{
		if (osFamilyCache == null && osFamilyRef > 0) {
			try {
				osFamilyCache = resolveStringRef(osFamilyCache, osFamilyRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit os-family",e);
			}
		}
		return osFamilyCache;
	}
	
	@Override
	public String getOsVersion() throws SerializationException{
		if (osVersionCache == null && osVersionRef > 0) {
			try {
				osVersionCache = resolveStringRef(osVersionCache, osVersionRef);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit os-version",e);
			}
		}
		return osVersionCache;
	}
	
	@Override
	public Map<StoredSessionReference, SingleSessionVisitStorageLocations> getVisitRelatedBtDataStoragePosition() {
		// Built once and reused; the map is kept even if visitPathBtWritePos changes later, until
		// reset.
		if(visitRelatedBtDataStoragePositions != null)
			return visitRelatedBtDataStoragePositions;
		
		visitRelatedBtDataStoragePositions = new HashMap<StoredSessionReference, SingleSessionVisitStorageLocations>();
		// resolve the long array of (session id, path BT positions ref) pairs
        try {
			// The array holds pairs, for example [3, 120, 7, 400]: session local id 3 with
			// positions at reference 120, then session local id 7 with positions at reference 400.
			HashableLongArray visitExceptionDataLongArrayPresentation = resolver.resolveLongArray(visitPathBtWritePos);
			
			long[] longArr = visitExceptionDataLongArrayPresentation.longArray();
			assert (longArr.length % 2 == 0);
			int index = 0;
			while(index < longArr.length) {
				long sessionLocalId = longArr[index++];
				// The id is narrowed to short for resolveSessionReference; the assertion checks
				// that range only when assertions are enabled.
				assert(sessionLocalId <= Short.MAX_VALUE);
				long pathBasedData = longArr[index++];
				
				String sessionGlobalReferenceString = resolver.resolveSessionReference((short)sessionLocalId);
				HashableLongArray pathBasedDataPositions = resolver.resolveLongArray(pathBasedData);
				
				// create a session reference again for this session
				StoredSessionReference sessionRefence = (StoredSessionReference) SessionReference.createSessionReference(SessionType.stored, sessionGlobalReferenceString);
				// Different local ids that resolve to the same stored session share one
				// SingleSessionVisitStorageLocations, so their positions are merged.
				SingleSessionVisitStorageLocations storageLocations = visitRelatedBtDataStoragePositions.get(sessionRefence);
				if(storageLocations == null) {
					storageLocations = new SingleSessionVisitStorageLocations();
					visitRelatedBtDataStoragePositions.put(sessionRefence, storageLocations);
				}
				
				storageLocations.addServerSidePathBtPositions(pathBasedDataPositions.longArray());
			}
		} catch (IOException e) {
			// The half-filled map is dropped so a later call starts over; Throwables.propagate
			// then rethrows the IOException wrapped in a RuntimeException, so the return below is
			// not reached.
			visitRelatedBtDataStoragePositions = null;
			Throwables.propagate(e);
		}
		
		return visitRelatedBtDataStoragePositions; 
	}
	
	public int getVisitFileOffset() {
		return visitFileOffset;
	}
	
	/**
	 * Resolves the visit on first request and caches it.
	 */
	@Override
	public VisitInterface resolveVisit() throws SerializationException {
		// Only the first successful call reads the file; a failed read leaves the field null so
		// the next call retries.
		if (resolvedVisit == null) {
			try {
				resolvedVisit = resolver.resolveVisit(visitFileOffset);
			} catch (IOException e) {
				throw new SerializationException("Unable to resolve visit",e);
			}
		}

		return resolvedVisit;
	}
	
	/**
	 * In general-string-file mode the cached value is passed to resolveString; otherwise the cache
	 * argument is not consulted and resolveVisitString is called with the reference each time.
	 */
	private String resolveStringRef(String cachedValue, long ref) throws SerializationException {
		if (resolveStringsFromGeneralStringFile){
			return resolveString(cachedValue, ref);
		}
		else {
			try {
				return resolver.resolveVisitString(ref);
			} catch (IOException e) { throw new SerializationException(e); }
		}
	}

	/**
	 * @return true if this struct relates to a finished visit
	 */
	@Override
	public boolean isFinished() {
		// Tests bit 0 of flags; the other bits are not examined here.
		return FlagUtils.isFlagSet(flags, 0);
	}
	
	/**
	 * Returns the fields read from an entry to their defaults and drops the cached strings,
	 * location and resolved visit data.
	 */
	public void reset() {
		// Clears the decoded fields and caches so a pooled instance can be refilled by a new
		// entry.
		visitFileOffset = 0;
		flags = 0;
		visitID = 0;
	    start = 0;
	    duration = 0;
	    end = 0;
	    usernameRef = 0;
	    applicationNameRef = 0;
	    clientIPRef = 0;
	    clientLocationRef = 0;
	    channel = 0;
	    expZone = 0;
	    expZoneReason = 0;
	    applicationVersionRef = 0;
	    clientFamilyRef = 0;
	    clientVersionRef = 0;
	    osFamilyRef = 0;
	    osVersionRef = 0;
	    connectionTypeRef = 0;

	    usernameCache = null;
		applicationNameCache = null;
		clientIPCache = null;
		locationCache = null;
		resolvedVisit = null;
		visitBusinessTransactions = null;
		visitRelatedBtDataStoragePositions = null;

		resolveStringsFromGeneralStringFile = false;
		applicationVersionCache = null;
		clientFamilyCache = null;
		clientVersionCache = null;
		osFamilyCache = null;
		osVersionCache = null;
		connectionTypeCache = null;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int: visitID 0x100000002 gives 0x100000003, whose low 32
		// bits are 3.
		return (int) (visitID ^ (visitID >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof VisitMetaIndex))
			return false;
		// Two records with the same visitID are equal even if every other field differs, matching
		// hashCode.
		return visitID == ((VisitMetaIndex)obj).visitID;
	}
	
}
