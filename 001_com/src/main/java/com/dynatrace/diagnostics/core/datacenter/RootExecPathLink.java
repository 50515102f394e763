package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.HardPurePathReference;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathReference;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.LinkIdentifier;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathWithLinks;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.purepath.util.IdUtil;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A RootExecPathLink represents a link between two root exec paths, or between an end user root path
 * and a root exec path.
 * <br>
 * It holds the uplink data (agent id, tag id, tag hop count, path identifier and a weak reference to the
 * uplink root path) and the downlink data (path identifier, PurePath reference, start time and PurePath state).
 */
public class RootExecPathLink implements ProcessibleRootExecPathLink, SessionLocationProvider {

	/**
	 * Orders links by downlink start time, earliest first. Double.compare keeps the ordering total
	 * even for NaN.
	 */
	static class ExecPathLinkStartComparator implements Comparator<ProcessibleRootExecPathLink> {
    	
    	private ExecPathLinkStartComparator() { }
    	
    	@Override
    	public int compare(ProcessibleRootExecPathLink arg0, ProcessibleRootExecPathLink arg1) {
    		return Double.compare(arg0.getDownlinkPathStartTime(), arg1.getDownlinkPathStartTime());
    	}
    	
    }
    
    /**
     * Stateless, so this single shared instance is used. The private constructor prevents others.
     */
    public static final ExecPathLinkStartComparator ROOT_EXEC_PATH_LINK_START_COMPARATOR = new ExecPathLinkStartComparator();
    

	public static final boolean DEBUG = false;
	public static final Logger log = LoggerFactory.make();
    
	/**
	 * The ID of the agent the uplink call originated from.
	 */
	private int uplinkAgentId;
	/**
	 * The ID of the tag the uplink call originated from.
	 */
	private int uplinkTagId;
	/**
	 * The hop count of the tag the uplink call originated from.
	 */
	private int uplinkTagHopCount;
	/**
	 * The {@code PathIdentifier} of this entry's uplink.
	 */
	private PathIdentifier uplinkPathIdentifier;
	
	/**
	 * A weak reference to the root path of the root exec path link's uplink.
	 * <br>
	 * This field is null until the uplink data is set.
	 */
	private WeakReference<ProcessibleRootExecPathWithLinks> uplinkRootPath;
	
	/**
	 * Identifier of the downlink, i.e. the entry node of the next RootExecPath.
	 */
	private final PathIdentifier downlinkPathIdentifier;
	
	/**
	 * A reference to the root path of the root exec path link's downlink.
	 * <br>
	 * This field can be a hard or a weak reference.
	 */
	private PurePathReference downlinkPurePathReference;
	
	/**
	 * The start time of the downlink RootExecPath.
	 */
	private final double downlinkPathStartTime;
	
	/**
	 * The state of the downlink PurePath.
	 */
	private int downlinkPurePathState;

	/**
	 * The id of the session visit this entry is linked to
	 */
	private long visitId = -1L;

    /**
     * Creates a new instance representing a link with all information.
     */
    public RootExecPathLink(final int uplinkAgentId, final int uplinkTagId, final int uplinkTagHopCount,
    		final PathIdentifier uplinkPathIdentifier, final ProcessibleRootExecPathWithLinks uplinkRootPath,
    		final PathIdentifier downlinkPathIdentifier, final double downlinkPathStartTime,
    		final PurePathReference downlinkPurePathReference) {
    	this.uplinkAgentId = uplinkAgentId;
    	this.uplinkTagId = uplinkTagId;
    	this.uplinkTagHopCount = uplinkTagHopCount;
    	this.uplinkPathIdentifier = uplinkPathIdentifier;
    	this.uplinkRootPath = new WeakReference<ProcessibleRootExecPathWithLinks>(uplinkRootPath);
    	this.downlinkPathIdentifier = downlinkPathIdentifier;
    	this.downlinkPurePathReference = downlinkPurePathReference;
    	this.downlinkPathStartTime = downlinkPathStartTime;
    }
    
    /**
     * Creates a new instance representing a link with downlink information only.
     */
    public RootExecPathLink(final PathIdentifier downlinkPathIdentifier, final double downlinkPathStartTime,
    		final PurePathReference downlinkPurePathReference) {
    	// Downlink-only link. The uplink ids stay 0 and uplinkRootPath stays null until
    	// setMissingUplinkData runs, and getUplinkRootPath allows for that null.
    	this.downlinkPathIdentifier = downlinkPathIdentifier;
    	this.downlinkPathStartTime = downlinkPathStartTime;
    	this.downlinkPurePathReference = downlinkPurePathReference;
    }
    
    /**
     * Gets the uplink identifier.
     * @return the uplink identifier
     */
    @Override
    public LinkIdentifier getUplinkIdentifier() {
        // Builds a new identifier on every call from the current uplink fields. It gives zeros
        // before setMissingUplinkData.
        return new LinkIdentifier(getUplinkAgentId(), getUplinkTagId(), getUplinkTagHopCount(), false);
    }
    
    @Override
    public PathIdentifier getDownlinkPathIdentifier() {
    	return downlinkPathIdentifier;
    }

    /**
     * Gets the downlink RootExecPath. This may return null if downlinkPurePathReference
     * is a weak reference and the path has already been collected by the garbage collector.
     * @return the downlink RootExecPath
     */
    @Override
    public ProcessibleRootExecPath getDownlinkRootPath() {
    	// The reference is hard for soft links and may be weak otherwise. It can also return null
    	// after clearWeakLinks.
    	return downlinkPurePathReference.get();
    }
    
    // ProcessibleRootExecPathLink Interface
    
    public boolean isStoredInSession() {
    	// A link counts as stored in a session only when the downlink identifier carries a session
    	// id.
    	return (downlinkPathIdentifier.getSessionId() != null);
    }

    @Override
    public int getStoredSessionPathId() {
    	return downlinkPathIdentifier.getFilePathId();
    }
    
    private StoredSessionReference getStoredSessionReference() {
		return new StoredSessionReference(downlinkPathIdentifier.getSessionId());
    }

	@Override
	public Collection<StoredSessionReference> getStoredSessionReferences() {
		return Collections.singleton(getStoredSessionReference());
	}
	
    /**
     * The live path's state wins. The stored state is only a fallback once the path is
     * unreachable.
     */
    @Override
    public synchronized int getPurePathState() {
        ProcessibleRootExecPath downlinkRootPath = getDownlinkRootPath();
        if (downlinkRootPath != null) return downlinkRootPath.getPurePathState();
        return downlinkPurePathState;
    }
    
    /**
     * Sets the downlink PurePath state.
     * @param downlinkPurePathState the downlink PurePath state
     */
    @Override
    public synchronized void setDownlinkPurePathState(int downlinkPurePathState) {
    	this.downlinkPurePathState = downlinkPurePathState;
    }
    
    // Uplink data
    
    public synchronized int getUplinkAgentId() {
    	return uplinkAgentId;
    }
    
    public synchronized int getUplinkTagId() {
    	return uplinkTagId;
    }
    
    public synchronized int getUplinkTagHopCount() {
    	return uplinkTagHopCount;
    }
    
    @Override
    public synchronized PathIdentifier getUplinkPathIdentifier() {
    	return uplinkPathIdentifier;
    }
    
    @Override
    public synchronized ProcessibleRootExecPathWithLinks getUplinkRootPath() {
    	return uplinkRootPath==null ? null : uplinkRootPath.get();
    }
    
    @Override
    public synchronized void setMissingUplinkData(int agentId, int customTagId, int tagHopCount, ProcessibleRootExecPathWithLinks uplinkRootPath) {
    	this.uplinkAgentId = agentId;
    	this.uplinkTagId = customTagId;
    	this.uplinkTagHopCount = tagHopCount;
    	this.uplinkPathIdentifier = uplinkRootPath.getPathIdentifier();
    	this.uplinkRootPath = new WeakReference<ProcessibleRootExecPathWithLinks>(uplinkRootPath);
        this.downlinkPurePathState = PurePathState.setHasUplink(this.downlinkPurePathState, true);
    }

    // establishing links
    
    private static AtomicLong softLinkLogThrottle = new AtomicLong(0);
    
    private static void logFailedSoftLink(RootExecPathWithLinks uplink, RootExecPathWithLinks downlink) {
		// One static throttle is shared by all links, so failed-link messages are limited across
		// the whole class, with a one-minute period.
		if (LogUtil.wouldLogThrotteled(log, Level.FINE, softLinkLogThrottle, 1, TimeUnit.MINUTES) == false) return;
		log.log(Level.FINE, "Failed to establish soft link: " + IdUtil.getShortPathId(downlink) + " is already linked to "
				+ IdUtil.getShortPathId(uplink) + "." + LogUtil.getSuppressMessage(1, TimeUnit.MINUTES));
    }
    
    /**
     * Establishes a soft link between two root exec paths.
     * 
     * @return The root path link if it could be created or null if the downlink already has an uplink
     * or is not linkable to the uplink
     */
	public static synchronized RootExecPathLink establishSoftLink(int uplinkAgentId, int uplinkTagId, int uplinkTagHopCount,
    		RootExecPathWithLinks uplink, RootExecPathWithLinks downlink) {
		if (downlink.hasUplink()) {
			logFailedSoftLink(uplink, downlink);
			return null;
		}
		if (downlink.isLinkable(uplink) == false) {
			logFailedSoftLink(uplink, downlink);
			return null;
		}

		// A hard reference keeps the downlink reachable for as long as this link is.
		RootExecPathLink link = new RootExecPathLink(uplinkAgentId, uplinkTagId, uplinkTagHopCount, 
				uplink.getPathIdentifier(), uplink,
				downlink.getPathIdentifier(), downlink.getStartTime(),
				new HardPurePathReference(downlink));
	    // The downlink gets its uplink before it is added to the uplink, so a null return from a
	    // later check never leaves a half-linked pair.
	    downlink.setUplink(link);
	    
	    boolean downlinkLinked = uplink.addDownlink(link);
	    
		// Data is propagated only when addDownlink accepts the link, so a rejected link adds no
		// APIs, durations, agents or threads.
		if (downlinkLinked) {
	        propagateDownlinkData(uplink, downlink.getPurePathApiStringsMap(), ApplicationNameBeautifier.getApplicationName((RootExecPathInterface) downlink),
	                downlink.getSyncDuration(), downlink.getWaitDuration(), downlink.getSuspensionDuration(), downlink.getInvolvedAgents(),
	                downlink.getInvolvedThreads());
		}
        // Stores the state on the link so it stays available after the downlink path is gone.
        link.setDownlinkPurePathState(downlink.getPurePathState());
    	return link;
	}
    
	/**
	 * Establish a weak link between an end user root path and a root exec path.
	 * @param uplinkAgentId
	 * @param uplinkTagId
	 * @param uplinkTagHopCount
	 * @param uplinkEntry the end user root path acting as uplink
	 * @param rootPathInfo the correlation info holding the link to the downlink root exec path
	 */
    public static void establishWeakLink(int uplinkAgentId, int uplinkTagId, int uplinkTagHopCount, EndUserRootPath uplinkEntry, RootExecPathInfoForUemCorrelationInterface rootPathInfo) {
        ProcessibleRootExecPathLink rootExecPathLink = rootPathInfo.getLink();
        // Uplink data is set first so propagateDownlinkData can follow the new uplink chain from
        // uplinkEntry.
        rootExecPathLink.setMissingUplinkData(uplinkAgentId, uplinkTagId, uplinkTagHopCount, uplinkEntry);
    	ProcessibleRootExecPath downlinkRootPath = rootExecPathLink.getDownlinkRootPath();
    	if (downlinkRootPath != null) {
	    	downlinkRootPath.setUplink(rootExecPathLink);
	    	boolean downlinkLinked = uplinkEntry.addDownlink(rootExecPathLink);
			if (downlinkLinked) {
		        propagateDownlinkData(uplinkEntry, downlinkRootPath.getPurePathApiStringsMap(),
		        		ApplicationNameBeautifier.getApplicationName(downlinkRootPath),
		        		downlinkRootPath.getSyncDuration(), downlinkRootPath.getWaitDuration(), downlinkRootPath.getSuspensionDuration(),
		        		downlinkRootPath.getInvolvedAgents(), downlinkRootPath.getInvolvedThreads());
			}
	        rootExecPathLink.setDownlinkPurePathState(downlinkRootPath.getPurePathState());
    	} else {
    		// The downlink path is already gone. Only the stored state records the uplink, and the
    		// data comes from the correlation info instead.
    		rootExecPathLink.setHasUplink();
	    	boolean downlinkLinked = uplinkEntry.addDownlink(rootExecPathLink);
			if (downlinkLinked) {
		        propagateDownlinkData(uplinkEntry, rootPathInfo.getPurePathApiStringsMap(),
		        		rootPathInfo.getApplicationName(),
		        		-1, -1, -1,
		        		rootPathInfo.getInvolvedAgents(), rootPathInfo.getInvolvedThreads());
			}
    	}
    }
    
    /**
     * Propagates the PurePath Apis, application name, durations, agents and threads of a downlink
     * to the topmost root path of the uplink chain.
     * @param rootPathWithUplink the uplink root path; its topmost uplink is searched
     * @param apiStringsMap the PurePath API strings map to propagate
     */
    private static void propagateDownlinkData(
    		ProcessibleRootExecPathWithLinks rootPathWithUplink,
    		Map<String, Integer> apiStringsMap, String apiName,
    		double sync, double wait, double suspension,
    		ServerAgentRecord[] agents, ThreadRecord[] threads) {
    	// Find the topmost root path of the uplink chain
    	ProcessibleRootExecPathWithLinks hardLinkRootPath = rootPathWithUplink.getUplinkRootPath();
    	// Without an uplink, the given path itself is the top and receives the data.
    	if (hardLinkRootPath == null) hardLinkRootPath = rootPathWithUplink;
    	else {
    		// Navigate to the root exec path that has no uplink!
    		while (true) {
    			ProcessibleRootExecPathWithLinks rootPath = hardLinkRootPath.getUplinkRootPath();
        		if (rootPath == null) break;
        		hardLinkRootPath = rootPath;
    		}
    	}
        for (Map.Entry<String, Integer> entry : apiStringsMap.entrySet()) hardLinkRootPath.addPurePathApi(entry.getKey(), entry.getValue());
        // The name is passed through setApplicationNameIfMatches with the default-name matcher
        // rather than overwritten directly.
        hardLinkRootPath.setApplicationNameIfMatches(apiName, ProcessibleRootExecPath.DEFAULT_APPLICATION_NAME_MATCHER);
        hardLinkRootPath.addSyncDuration(sync);
        hardLinkRootPath.addWaitDuration(wait);
        hardLinkRootPath.addSuspensionDuration(suspension);
        
        // Null arrays are skipped. Agents and threads are added under the top path's lock, and
        // only while that path is not completed, so a completed path's lists stay unchanged.
        if (agents != null) {
	        synchronized (hardLinkRootPath) {
	            if (hardLinkRootPath.isPurePathCompleted() == false) {
	                for (ServerAgentRecord agent : agents) {
	                    hardLinkRootPath.addInvolvedAgent(agent);
	                }
	            }
	        }
        }
        if (threads != null) {
            synchronized (hardLinkRootPath) {
                if (hardLinkRootPath.isPurePathCompleted() == false) {
                    for (ThreadRecord thread : threads) {
                        hardLinkRootPath.addInvolvedThread(thread);
                    }
                }
            }
        }
    }

    /**
     * Clears the downlink reference whether it is hard or weak, so getDownlinkRootPath returns
     * null afterwards.
     */
    public synchronized void clearWeakLinks() {
		if (uplinkRootPath != null) uplinkRootPath.clear();
		if (downlinkPurePathReference != null) downlinkPurePathReference.clear();
    }
    
    @Override
    public double getDownlinkPathStartTime() {
    	return downlinkPathStartTime;
    }

    @Override
    public void setHasUplink() {
        this.downlinkPurePathState = PurePathState.setHasUplink(this.downlinkPurePathState, true);
    }

	@Override
	public void setVisitAndAddBtData(VisitInterface visit, Collection<BusinessTransactionData> btDataSet) {
		// visit must not be null. The assert only checks this with assertions enabled; otherwise
		// getVisitID throws. visitId stays -1 until this runs.
		assert visit != null;
		// record the visit id
		visitId = visit.getVisitID();
		// add the visit to the downlink root exec path
		ProcessibleRootExecPath downlinkRootPath = getDownlinkRootPath();
		if (downlinkRootPath != null) {
			downlinkRootPath.setVisit(visit);
			// The visit also goes to the root paths directly linked below a RootExecPathWithLinks,
			// one level deep.
			if (downlinkRootPath instanceof RootExecPathWithLinks) {
    			for (ProcessibleRootExecPath child : ((RootExecPathWithLinks) downlinkRootPath).getLinkedRootPaths()) child.setVisit(visit);
    		}
		}
		// add the BT data to the visit
		if (btDataSet != null && !btDataSet.isEmpty()) visit.addVisitRelatedBtData(btDataSet);
	}

	@Override
	public long getVisitId() {
		return visitId;
	}

}
