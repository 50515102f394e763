package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import static com.dynatrace.diagnostics.sdk.resources.BaseConstants.FORMAT_INTERNAL_DECIMAL;
import static com.dynatrace.diagnostics.util.modern.DebugFlagUtils.getBooleanFlag;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to ensure that the disk limit are not exceeded.
 *
 */
public class DiskUsageHandler {

	private static final Logger	logger						= Logger.getLogger(DiskUsageHandler.class.getName());

	private static final DebugFlag	debugFlag					= getBooleanFlag("com.dynatrace.diagnostics.debugSessionManagement", false);

	private static final DiskUsagePurgeResult	noPurgeResult	= new DiskUsagePurgeResult(null, 0L);
	/**
	 * 500 * 1024 * 1024 = 524,288,000 bytes. This is added to the used size while a resume is
	 * requested.
	 */
	private static final long CONTINUOUS_RECORDING_RESERVE = 500L * 1024 * 1024; // 500 MB reserve for resuming continuous recording
	/**
	 * Session manager which is used to get the session informations and delete them
	 */
	private final StoredSessionManagerInterface storedSessionManager;

	/**
	 * Opens and closes the session storage incident
	 */
	private final ServerIncidentFactory incidentFactory;

	/**
	 * The disk upper usage bound
	 */
	private volatile long						diskSpaceUsedBound;
	/**
	 * The minimum free disk space bound
	 */
	private volatile long						diskSpaceFreeBound;

	/**
	 * Timer to trigger the bound checks
	 */
	private final Timer							timer;

	/**
	 * Some configuration for proper logging
	 */
	private boolean								limitsExceeded				= false;
	/**
	 * Set when a continuous recording is aborted or a resume is asked for. While set, checkLimits
	 * counts the reserve as already used.
	 */
	private boolean								resumeRequested				= false;
	/**
	 * Set when the SecurityException path blocks writing. Cleared by checkLimits once free space
	 * reads above zero again.
	 */
	private boolean                             writingBlocked;

	
	/**
	 * @param storedSessionManager	Session manager
	 * @param incidentFactory		raises the session storage incident while the limits stay exceeded
	 * @param diskSpaceUsedBound	upper disk usage limit
	 * @param diskSpaceFreeBound	minimum disk usage limit
	 * @param checkPeriod			Period between two diskspace checks
	 * @param periodicallyCheck		true: perform check periodically, false: don't perform check
	 */
	public DiskUsageHandler(StoredSessionManagerInterface storedSessionManager, ServerIncidentFactory incidentFactory, long diskSpaceUsedBound, long diskSpaceFreeBound, long checkPeriod, boolean periodicallyCheck) {
		// With this constructor, checks run on the timer and also through check().
		this.storedSessionManager = storedSessionManager;
		this.incidentFactory = incidentFactory;
		this.diskSpaceUsedBound = diskSpaceUsedBound;
		this.diskSpaceFreeBound = diskSpaceFreeBound;

		// Timer(String) starts a non-daemon thread even when nothing is scheduled, so stop() is
		// needed for that thread to end.
		timer = new Timer("DiskUsageCheckTask");

		if (periodicallyCheck) {
			// The first check runs after one full period, not at construction.
			this.timer.schedule(new CheckTask(), checkPeriod, checkPeriod);
		}
	}

	/**
	 * Set the upper bound for disk usage, its done with the specified bound.
	 * @param diskSpaceUsedBound	new bound to set
	 */
	public void setDiskSpaceUsedBound(long diskSpaceUsedBound) {
		if (this.diskSpaceUsedBound != diskSpaceUsedBound) {
			this.diskSpaceUsedBound = diskSpaceUsedBound;
			// Long.MAX_VALUE is the "unlimited" used bound.
			logger.info("Upper usage limit changed to " //$NON-NLS-1$
				+ (Long.MAX_VALUE == diskSpaceUsedBound ? "unlimited" : (diskSpaceUsedBound + " bytes"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public long  getDiskSpaceUsedBound() {
		return this.diskSpaceUsedBound;
	}

	/**
	 * Set the lower bound free disk space, it's done with the specified bound.
	 * @param diskSpaceFreeBound	new bound to set
	 */
	public void setDiskSpaceFreeBound(long diskSpaceFreeBound) {
		if (this.diskSpaceFreeBound != diskSpaceFreeBound) {
			this.diskSpaceFreeBound = diskSpaceFreeBound;
			logger.info("Free disk space limit changed to " + diskSpaceFreeBound + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the size a session can have, in order to keep the diskspace-boundaries.
	 */
	public long getMaxStoreableSize(boolean includeFinishedSessions, boolean includeIncompleteSessions) {
		// Headroom under both limits, counting the matching sessions that are not deletion-locked
		// as reclaimable. The smaller headroom wins.
		long totalSessionSize = storedSessionManager.calculateTotalSessionSize();

		// size of the sessions that are not deletion locked and match the given filters
		long sessionsToProcessUpUntilNow = sumSessionSizes(includeFinishedSessions, includeIncompleteSessions);

		// Example: used bound 10 GB, total 8 GB, matching sessions 1 GB gives 3 GB.
		long totalSpaceLimitExceeded = (getDiskSpaceUsedBound() - totalSessionSize) + sessionsToProcessUpUntilNow;

		// Example: free 5 GB, free bound 2 GB, matching sessions 1 GB gives 4 GB. Together with
		// the line above the result is 3 GB.
		long freeSpaceLimitExceeded = (storedSessionManager.getFreeSpace() - diskSpaceFreeBound) + sessionsToProcessUpUntilNow;
		long freeSpace = Math.min(totalSpaceLimitExceeded, freeSpaceLimitExceeded);

		// maxStorableSize must be >= 0
		freeSpace = Math.max(0, freeSpace);
		return freeSpace;
	}
	
	/**
	 * Sum the session sizes, depending on if they are finished or in progress. Deletion locked sessions are skipped.
	 * @param filterFinishedSessions Finished, corrupt and incomplete sessions
	 * @param filterInProgressSessions inprogress sessions
	 * @return	the summarized size
	 */
	private long sumSessionSizes(boolean filterFinishedSessions, boolean filterInProgressSessions) {
		long sum = 0;
		// Deletion-locked sessions are never counted as reclaimable.
		for (StoredSessionMetaData s : storedSessionManager.getAvailableSessions(null)) {
			if (s.isDeletionLocked()) {
				continue;
			}
			
			State state = s.getState();
			switch (state) {
				case corrupt:
				case incomplete:
				case finished:
					if (filterFinishedSessions) {
						sum += s.getSize();
					}
					break;
				case inprogress:
					if (filterInProgressSessions) {
						sum += s.getSize();
					}
					break;
				default:
					// A new State value must be handled here, otherwise summing throws.
					throw new IllegalStateException("unknown session-state '" + state + "' for session " + s.toString());
			}
		}
		return sum;
	}

	/**
	 * Convenience method to check any bounds and return the purge Reason.
	 * @return	Reason for purging
	 */
	private DiskUsagePurgeResult checkLimits() {
		// Returns the shared noPurgeResult instance whenever nothing has to be purged.
		// quotaExceeded and CheckTask compare by identity, so no other path may return a fresh
		// zero result.
		if (debugFlag.getValue()) {
			logger.info("Checking limits");
		}
		try {
			long size = storedSessionManager.calculateTotalSessionSize();
			// When continuous recording was paused before and freespace increased: resuming recording requires that at least CONTINUOUS_RECORDING_RESERVE (currently: 500 MB) stays free
			// The resume request is only granted if CONTINUOUS_RECORDING_RESERVE is remaining after resuming!  
			if (resumeRequested) {
				// Example: 9.8 GB used against a 10 GB bound passes normally. While a resume is
				// requested it fails, because 9.8 GB + 0.5 GB > 10 GB.
				size += CONTINUOUS_RECORDING_RESERVE;
			}
			if (size > diskSpaceUsedBound) {
				if (debugFlag.getValue()) {
					logger.info("Upper usage limit reached");
				}
				// The purge amount includes the reserve when a resume is requested.
				long bytesToPurge = size - diskSpaceUsedBound;
				return new DiskUsagePurgeResult(DiskUsagePurgeResult.DiskspaceViolationReason.quota_exceeded, bytesToPurge);
			} else {
				long freeSpace = storedSessionManager.getFreeSpace();
				// Free space 0 together with total space 0 is read as "cannot query the
				// partition". A full disk with a positive total falls through to the free-bound
				// test.
				if(freeSpace <= 0) {
					long totalSpace = storedSessionManager.getDirectory().getTotalSpace();
					if(totalSpace <= 0) {
						// Thrown only to reach the catch below, which blocks writing.
						throw new SecurityException("JVM returned free space = 0 and total space = 0");	// signal above catch block
					} else {
						// let it pass
					}
				} else if(this.writingBlocked) {
					// free disk space is available but we were blocked until now => signal it
					this.storedSessionManager.setWritingAllowed(null);	
					// Writing is allowed again as soon as free space is positive. This happens
					// before the free bound is tested.
					this.writingBlocked = false;
				}
				
				if (freeSpace >= diskSpaceFreeBound) {
					if (debugFlag.getValue()) {
						logger.info("Disk space limits ok");
					}
					return noPurgeResult;
				} else {
					if (debugFlag.getValue()) {
						logger.info("Free disk space limit reached: free space = " + freeSpace + "; must be at least " + diskSpaceFreeBound); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// Example: bound 2 GB and free 1.5 GB gives 0.5 GB to purge.
					long moreFreeSpaceNeeded = (diskSpaceFreeBound - freeSpace);
					return new DiskUsagePurgeResult(DiskUsagePurgeResult.DiskspaceViolationReason.minimum_discspace_reached, moreFreeSpaceNeeded);
				}
			}
		} catch(SecurityException e) {
			logger.log(Level.SEVERE, "No permissions to calculate session size or available disk space of partition! Path = " + storedSessionManager.getDirectory(), e );
			// Blocks writing but reports nothing to purge. No deletion is attempted while the
			// storage cannot be measured.
			storedSessionManager.setWritingAllowed(DiskUsagePurgeResult.DiskspaceViolationReason.minimum_discspace_reached);	// don't keep on asking to write pending sessions into unstoreable space
			this.writingBlocked = true;
			return noPurgeResult;
		}
	}

	/**
	 * Requests that continuous recording is resumed once the limits allow it.
	 */
	public void tryToResumeContinuousRecording() {
		// Only sets the flag. Clearing it happens through the boolean overload or in CheckTask.
		resumeRequested = true;
	}

	/**
	 * Get list of sessions as sorted List. Comparison is based on state: in-progress sessions are greater than
	 * other ones; in case both sessions are in-progress or not, it's based on end-timestamps, in case one
	 * end-timestamp is negative or both are equal, it's based on start-timestamps.
	 *
	 * @return List<{@link StoredSessionMetaData}>
	 */
	private List<StoredSessionMetaData> getSessionsByPurgeOrder() {
		List<StoredSessionMetaData> sessions = new ArrayList<StoredSessionMetaData>(storedSessionManager.getAvailableSessions(null));

		// Purge order puts finished, corrupt and incomplete sessions first and in-progress
		// sessions last. Within each group the older end time comes first. End times are compared
		// only when both are non-negative; otherwise begin times decide.
		Collections.sort(sessions, new Comparator<StoredSessionMetaData>() {

			@Override
			public int compare(StoredSessionMetaData o1, StoredSessionMetaData o2) {

				//Check for states
				if (o1.getState().equals(State.inprogress) && !o2.getState().equals(State.inprogress)) {
					return +1;
				}
				if (!o1.getState().equals(State.inprogress) && o2.getState().equals(State.inprogress)) {
					return -1;
				}

				// then check for end-timestamp
				if (o1.getEndTimestamp() >= 0 && o2.getEndTimestamp() >= 0) {
					if (o1.getEndTimestamp() < o2.getEndTimestamp()) {
						return -1;
					}
					if (o1.getEndTimestamp() > o2.getEndTimestamp()) {
						return +1;
					}
				}

				// then check for begin-timestamp
				if (o1.getBeginTimestamp() < o2.getBeginTimestamp()) {
					return -1;
				}
				if (o1.getBeginTimestamp() > o2.getBeginTimestamp()) {
					return +1;
				}
				// else: both sessions are equals
				return 0;
			}
		});
		return sessions;
	}
	
	/**
	 * Convenience method for testing the next check() result
	 * @return true, when any disk limit will be reached, false when disk limits are currently not exceeded
	 */
	public boolean quotaExceeded() {
		// Runs a full check, so it may also unblock writing or block it on a SecurityException.
		return checkLimits() != noPurgeResult;
	}
	
	/**
	 * Initiate a regualer check (outside normal time intervall)
	 */
	public void check() {
		// Runs synchronously on the calling thread, not on the timer thread.
		new CheckTask().run();
	}

	/**
	 * Checks the bounds and starts the file and session deletion process
	 */
	private class CheckTask extends TimerTask {

		@Override
		public void run() {
			synchronized (DiskUsageHandler.this) {
			DiskUsagePurgeResult result = null;
			long moreFreeDiskSpaceNeeded = 0L;

			// recheck and purge until all maxsize requirements are gone down
			do {
                // Rechecked every pass because the bytes freed can differ from the estimate.
                result = checkLimits();
                assert result != null;

                moreFreeDiskSpaceNeeded = result.getBytesToPurge();

				if (moreFreeDiskSpaceNeeded <= 0) {
                    // okay
				    break;
                } else {
                    // Only logs while no exceeded-limits incident is open.
                    if (!limitsExceeded) {
                        if( logger.isLoggable(Level.INFO) ) {
                            final String reasonText;

                            switch(result.getPurgeReason()) {
                                case quota_exceeded:
                                    reasonText = "Diskspace Quota has been exceeded";	
                                break;
                                case minimum_discspace_reached:
                                    // Integer division truncates to whole MB. Example:
                                    // 1,572,864,000 bytes gives 1500.
                                    reasonText = "minimum free diskspace of " + FORMAT_INTERNAL_DECIMAL.format(diskSpaceFreeBound / (1024 * 1024)) + " MB has been reached";	
                                break;
                                default: 
                                    reasonText = null;
                                break;
                            }

                            if (debugFlag.getValue()) {
                                logger.info("Purging oldest sessions as the " + reasonText + ". Trying to free " + FORMAT_INTERNAL_DECIMAL.format(moreFreeDiskSpaceNeeded / 1024.0 / 1024.0) + " MB"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        } 
                    }
                }

				// Fetched again each pass, because the previous pass deleted sessions.
				List<StoredSessionMetaData> sessions = getSessionsByPurgeOrder();

				// purge sessions if required
				long currentAborted = 0;
                long currentDeleted = 0;
				for (StoredSessionMetaData sessionMetaData : sessions) {
					try {
						// In-progress sessions are aborted first and then go on to the delete step
						// like the others.
						if (sessionMetaData.getState().equals(State.inprogress)) {
							final long oldSize = sessionMetaData.getSize();
							if (storedSessionManager.abortSession(sessionMetaData.getSessionReference())) {
								// Aborting a continuous recording sets resumeRequested, so later
								// checks reserve 500 MB before resuming.
								if (sessionMetaData.isContinuousRecordingSession()) {
									String profileName = sessionMetaData.getSessionReference().getSystemProfileName();
									
									storedSessionManager.getApplicationSessionResolver().
										getApplicationSession(profileName).abortContinuousRecording();
									// got space because of aborted recording ==> enable again if not 
									tryToResumeContinuousRecording();
								}
								if (debugFlag.getValue()) {
									logger.info("Session " + sessionMetaData + " aborted"); //$NON-NLS-1$ //$NON-NLS-2$
								}

								// Metadata is read again because abort can change size and state.
								// The old object is kept when the session is no longer known.
								StoredSessionMetaData newSessionMetaData = storedSessionManager.getSessionMetaData(sessionMetaData.getSessionReference());
								// newSessionMetaData may be null if the session is no longer known
								if (newSessionMetaData != null) {
									sessionMetaData = newSessionMetaData;
								}
								final long newSize = sessionMetaData.getSize();
								if (newSize != oldSize) {
									// Only a size change caused by the abort is credited.
									moreFreeDiskSpaceNeeded -= oldSize - newSize;
								}
								currentAborted++;
							} else {
								if (debugFlag.getValue()) {
									logger.info("Session " + sessionMetaData + " could not be aborted"); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						}
					} catch (SessionNotFoundException ex) {
						if (debugFlag.getValue()) {
							logger.log(Level.INFO, "Session " + sessionMetaData + " could not be aborted", ex);
						}
						continue;
					} catch (Throwable ex) {
						logger.log(Level.WARNING, "Session " + sessionMetaData + " could not be aborted", ex);
						continue;
					}

					// Locked sessions may be aborted but are never deleted.
					if( sessionMetaData.isDeletionLocked() ) {
						continue;
					}

					try {
						// The size taken before deletion is what gets credited.
						final long size = sessionMetaData.getSize();
						if (!storedSessionManager.deleteSession(sessionMetaData.getSessionReference())) {
							if (debugFlag.getValue()) {
								logger.info("Session " + sessionMetaData + " could not be deleted"); //$NON-NLS-1$ //$NON-NLS-2$
							}
						} else {
							if (debugFlag.getValue()) {
								logger.info("Session " + sessionMetaData + " deleted"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							currentDeleted++;
							moreFreeDiskSpaceNeeded -= size;

							// Stops at the first deletion that covers the need. Aborts alone never
							// end the pass early.
							if (moreFreeDiskSpaceNeeded > 0) {
								continue;
							} else {
								break;
							}
						}
					} catch (SessionNotFoundException ex) {
						if (debugFlag.getValue()) {
							logger.log(Level.INFO, "Session " + sessionMetaData + " could not be deleted", ex);
						}
						continue;
					} catch (Throwable ex) {
						logger.log(Level.WARNING, "Session " + sessionMetaData + " could not be deleted", ex);
						continue;
					}
				}

				if (debugFlag.getValue()) {
					if (currentAborted > 0)
						logger.info("Aborted " + currentAborted + " sessions"); //$NON-NLS-1$ //$NON-NLS-2$
					if (currentDeleted > 0)
						logger.info("Purged " + currentDeleted + " sessions"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// A pass that deleted nothing would see the same sessions again, so the loop stops
				// instead of spinning.
				if (currentDeleted <= 0) { // death-lock-prevention 
					break;
				}
			} while (moreFreeDiskSpaceNeeded > 0);

			// write info about state
			if (moreFreeDiskSpaceNeeded > 0) {
				// The warning, incident and write block happen once per exceeded episode. The else
				// branch closes the episode.
				if (false == limitsExceeded) {
					logger.warning("Limits still exceeded by " + FORMAT_INTERNAL_DECIMAL.format(moreFreeDiskSpaceNeeded / 1024.0 / 1024.0) + " MB"); //$NON-NLS-1$ //$NON-NLS-2$
					
					limitsExceeded = true;
					
					// result holds the last checkLimits result of the loop.
					incidentFactory.createSessionStorageIncident(result, diskSpaceUsedBound, diskSpaceFreeBound);	
					// update the writing allow state:
					storedSessionManager.setWritingAllowed(result.getPurgeReason());
				}
			} else {
				if (limitsExceeded) {
					limitsExceeded = false;
					
					incidentFactory.closeSessionStorageIncident();
					// update the writing allow state:
					storedSessionManager.setWritingAllowed(null);
				}
				// continous-recording stopped due to this Check? => check if space is now available again!
				if (resumeRequested && checkLimits() == noPurgeResult) {
					// The resume counts as granted only if the limits pass with the reserve added.
					// The flag stays set while any profile still reports an aborted recording.
					resumeRequested = false;

					for (ApplicationSessionInterface profileSession : storedSessionManager.getApplicationSessionResolver().getAllApplicationSessions()) {
						resumeRequested = resumeRequested || profileSession.wasContinuousRecordingAborted();										
					}
				}
			}			
			}
		}
	}

	/**
	 * timer is null with the three-argument constructor.
	 */
	public void stop() {
		if (timer != null)
			timer.cancel();
	}

	/**
	 * No timer, so checks only run through check().
	 */
	public DiskUsageHandler(StoredSessionManagerInterface storedSessionManager, ServerIncidentFactory incidentFactory, long diskSpaceUsedBound, long diskSpaceFreeBound) {
		this.storedSessionManager = storedSessionManager;
		this.incidentFactory = incidentFactory;
		this.diskSpaceUsedBound = diskSpaceUsedBound;
		this.diskSpaceFreeBound = diskSpaceFreeBound;
		this.timer = null;
	}

	/**
	 * Sets the resume request state according to given boolean.
	 * If resume is requested the next check will try to resume continuous recording
	 * 
	 * @see {@link #check()}
	 * 
	 * @param resume true to resume, false to stop resume-attempts
	 */
	public void tryToResumeContinuousRecording(boolean resume) {
		// false stops further resume attempts. true makes the next check add the reserve.
		resumeRequested = resume;		
	}
}
