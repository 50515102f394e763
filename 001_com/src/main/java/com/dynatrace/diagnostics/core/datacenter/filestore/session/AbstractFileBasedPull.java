/*
 * Turns a file-stored session into a stream of session events, one per call to _nextEvent, by
 * walking root paths, their nested subpaths and the linked paths they reference. The state
 * inherited from the parent pull moves from READY through SESSION_ENTERED, PATH_ENTERED or
 * REMOTE_PATH and SUBPATH_ENTERED, and after a closed session through FINISHING. rootPathStack and
 * subPathStack hold the shared read position: each subpath push saves the enclosing iterator, link
 * node, skip state and reader, and popSubPathElement restores them. The skip methods, called by
 * the consumer between events, only set flags or state that the next call reads. Subclasses choose
 * which root paths are read and in what order.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.AbstractFilteringSessionPull;
import com.dynatrace.diagnostics.core.datacenter.access.AbstractSessionPull;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.StoredSessionExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryType;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathLinkInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionClosedException;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.Wrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses implement preparePathReading, called once when the session starts, and
 * getNextPathToRead, called once per root path until it returns null, which ends the session.
 */
public abstract class AbstractFileBasedPull extends AbstractFilteringSessionPull {

	private static final Logger logger = Logger.getLogger(AbstractFileBasedPull.class.getName());

	/**
	 * The reader of this session; matcher creation, session info and the uplink and downlink
	 * lookups always go through it.
	 */
	protected SessionFileReader localSessionFileReader;
	/**
	 * The reader used for attachments, business transaction data and the first node; it is saved
	 * in each SubPathElement, restored on pop and set back to the local reader by reset.
	 */
	protected SessionFileReader currentSessionFileReader;

	/**
	 * Snapshot taken when a subpath starts: execPath is the new subpath, while the other fields
	 * hold the enclosing context that becomes current again when the subpath is popped.
	 */
	private static class SubPathElement {

		public SubPathElement(ExecPathInterface execPath, ExecPathNode linkNode, SubPathState subPathState, Iterator<PathEntry> entryIterator, SessionFileReader reader) {
			this.execPath = ExecPath.cast(execPath);
			this.linkNode = linkNode;
			this.subPathState = subPathState;
			this.entryIterator = entryIterator;
			this.reader = reader;
		}

		public ExecPath execPath;
		public ExecPathNode linkNode;
		public SubPathState subPathState;
		public Iterator<PathEntry> entryIterator;
		public SessionFileReader reader;
	}

	// ---------- read state --------------

	private PathEntry lastPathEntry = null;
	/**
	 * Set on each NODE entry and used by readNodeAttachments to load that node's attachments on
	 * demand.
	 */
	private ExecPathNodeInfo currentNodeInfo = null;
	/**
	 * Set by the consumer and cleared at the start of every root path; while set, the next
	 * PATH_ENTERED, SUBPATH_ENTERED or REMOTE_PATH call ends the path with END_PATH.
	 */
	private boolean skipRemainingPurePath = false;

	/**
	 * analyze reports every event; block suppresses NODE, LINKED_PATH and END_SUB_PATH for the
	 * current subpath; skipRemaining suppresses NODE and LINKED_PATH but still reports
	 * END_SUB_PATH.
	 */
	private SubPathState subPathState = SubPathState.analyze;

	/**
	 * Entry iterator of the root path now being read; null tells SUBPATH_ENTERED to open the outer
	 * root path's entries.
	 */
	private Iterator<PathEntry> entryIterator;

	private Stack<SubPathElement> subPathStack = new Stack<SubPathElement>();

	/**
	 * The bottom element is the root path from getNextPathToRead and any element above it is a
	 * linked root path followed within the same session, so a size above one means a linked path
	 * is being read.
	 */
	private Stack<RootExecPathInfo> rootPathStack = new Stack<RootExecPathInfo>();

	/**
	 * Most recent link node read; it is stored as the link node of subpaths and linked paths that
	 * start after it.
	 */
	private ExecPathNode currentLinkNode = null;

	protected ProgressInfoInterface progressInfo;

	/**
	 * Set when the outer root path runs out of entries so the next PATH_ENTERED call returns
	 * END_PATH instead of opening a new subpath.
	 */
	private boolean pathExhausted;
	/**
	 * May be null, in which case handleRequiredOptions records nothing.
	 */
	private final SessionReadingOptions readingOptions;
	/**
	 * Set when a linked root path runs out of entries; the next SUBPATH_ENTERED call pops its
	 * subpath element and resumes the outer iterator.
	 */
	private boolean pendingSubPathEnd = false;
	protected long lastInvalidDurationLogTime = 0;

	/**
	 * Link waiting to be followed, set by a LINKED_PATH entry or by a root path from another
	 * session; the next SUBPATH_ENTERED or REMOTE_PATH call consumes it, and skipLinkedPurePath
	 * drops it.
	 */
	private PathLinkInfo remoteLinkInfo;

	public AbstractFileBasedPull(SessionFileReader localSessionFileReader, DefaultExecPathSelector selector, ProgressInfoInterface progressInfo, EnumSet<SessionReaderOptions> options, SessionReadingOptions readingOptions) {
		super(selector, options);
		this.localSessionFileReader = localSessionFileReader;
		// Both readers start out the same; they differ only when a saved reader is restored from
		// the stack.
		this.currentSessionFileReader = localSessionFileReader;
		this.progressInfo = progressInfo;
		this.readingOptions = readingOptions;
		// createNodeMatcher reads localSessionFileReader, so that field is assigned before the
		// selector is added here.
		addNewNodeMatcher(selector);
	}

	@Override
	public final ExecPathNodeSelectorMatcher createNodeMatcher(DefaultExecPathSelector selector) {
		// Selector strings are matched against the API string map of the local session, so linked
		// paths read through the local reader share that map.
		return new StoredSessionExecPathNodeSelectorMatcher(selector, localSessionFileReader.getApiStringMap());
	}

	@Override
	protected void handleRequiredOptions(SessionReadingOptions opts) {
		if (this.readingOptions != null) {
			// Merges the requested options into readingOptions in place, so later path and
			// attachment reads use them.
			this.readingOptions.or(opts);
		}
	}

	/**
	 * Checks if the linked path info refers to a path on the local session
	 * @param linkedPathInfo
	 * @return <true> if referenced path is on the current session; <false> otherwise
	 */
	protected boolean isLinkedPathInCurrentSession(PathLinkInfo linkedPathInfo) {
		// Checks in order: no identifier gives false, an explicit in-session flag gives true, and
		// without a session reader provider a null session id or one equal to the current reader's
		// unique id gives true; with a provider the link is always treated as external so the
		// provider can insert it.
		PathIdentifier pathIdentifier = linkedPathInfo.linkedPathIdentifier;
		if (pathIdentifier == null) {
			return false;
		}

		if (linkedPathInfo.linkedPathInCurrentSession) {
			return true;
		}

		if (sessionReaderProvider == null) {
			if (pathIdentifier.getSessionId() == null || pathIdentifier.getSessionId().equals(currentSessionFileReader.getSessionReference().getUniqueSessionId())) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	protected boolean isPathInCurrentSession(String sessionId) {
		// sessionId must be non-null because equals is called on it; the comparison uses the
		// current reader, not necessarily the local one.
		if (sessionId.equals(currentSessionFileReader.getSessionReference().getUniqueSessionId())) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the iterator of the linked path.
	 * @param linkedPathInfo
	 * @param reader session file reader representing a session containing the referenced path
	 * @return Iterator of the referenced path, <code>null</code> if the path can not be read
	 */
	protected Wrapper<RootExecPathInfo, Iterator<PathEntry>> getLinkedPathIterator(PathLinkInfo linkedPathInfo, SessionFileReader reader) {

		// Returns null when the reader is null, the path is not found or a SerializationException
		// occurs (logged at WARNING); callers then keep reading the current path.
		final PathIdentifier pathIdentifier = linkedPathInfo.linkedPathIdentifier;

		if (reader != null) {
			try {
				final RootExecPathInfo linkedSubPathInfo = findLinkedRootPath(reader, pathIdentifier);
				if (linkedSubPathInfo == null) {
					return null;
				}

				// Entries are read through nodeMatcher, so the linked path is filtered by the same
				// selector as the outer path.
				FileBasedPathEntryIterable pathEntryIterable = reader.readPathEntries(linkedSubPathInfo, nodeMatcher, readingOptions);
				Iterator<PathEntry> iter = pathEntryIterable.iterator();
				return new Wrapper<RootExecPathInfo, Iterator<PathEntry>>(linkedSubPathInfo, iter);
			} catch (SerializationException e) {
				logger.log(Level.WARNING, "Unable to find referenced path \"" + pathIdentifier + "\" in session \"" + reader + "\"", e );
				return null;
			}
		}

		return null;
	}

	private RootExecPathInfo findLinkedRootPath(SessionFileReader reader, final PathIdentifier pathIdentifier) throws SerializationException {
		if (!pathIdentifier.isStorageLocationKnown()) {
			// No means to access linked path
			if (!isReaderAvailable(reader)) {
				return null;
			}
		}
		// A null result means the identifier is not found in this reader.
		return reader.findExecPathInfo(pathIdentifier, readingOptions);
	}

	/**
	 * @param reader to pull the path from
	 * @return true if reader is available for immediate usage; always true here
	 */
	private boolean isReaderAvailable(SessionFileReader reader) {
		return true;
	}

	/**
	 * Called once, on the READY step, before START_SESSION is returned.
	 */
	protected abstract void preparePathReading() throws IOException;

	/**
	 * Called once per root path with readingOptions; a null result ends the session with
	 * END_SESSION.
	 */
	protected abstract RootExecPathInfo getNextPathToRead(SessionReadingOptions skipOptions) throws IOException;

	/**
	 * When true, the entry iterable of each outer root path reports progress through progressInfo.
	 */
	protected boolean isTrackProgressOnEntries() {
		return false;
	}

	private boolean skipNextPathRead = false;

	@Override
	public void moveToBeginningOfLastPath() {
		super.moveToBeginningOfLastPath();
		// The next SESSION_ENTERED step then reuses nextRootPath instead of asking the subclass
		// for a new one, so the same root path is read again from its start.
		skipNextPathRead = true;
	}

	private RootExecPathInfo nextRootPath; // kept across calls so the last path can be read again

	@Override
	protected SessionEvent _nextEvent() throws IOException {
		try {
			PullState nextState = null;
			boolean repeat;
			do {
				repeat = false;
				switch(state) {
					case READY:
						transferState(PullState.SESSION_ENTERED);
						preparePathReading();
						return SessionEvent.START_SESSION;
					case SESSION_ENTERED:
						// expect to read path from current session
						subPathStack.clear();
						pathExhausted = false;
						currentLinkNode = null;
						lastPathEntry = null;
						skipRemainingPurePath = false;
						pendingSubPathEnd = false;
						// All roots of the previous path, linked ones included, are dropped
						// before the next one is pushed.
						if (rootPathStack.size() > 0) {
							rootPathStack.clear();
						}
						if (skipNextPathRead) {
							skipNextPathRead = false;
						} else {
							nextRootPath = getNextPathToRead(readingOptions);
						}
						if (nextRootPath != null) {
							rootPathStack.push(nextRootPath);
							// A root path from another session is not read from the file; a link
							// is built so REMOTE_PATH can hand it to the session reader provider.
							if (isPathInCurrentSession(nextRootPath.getExecPath().getPathIdentifier().getSessionId())) {
								//in current session
								transferState(PullState.PATH_ENTERED);
							} else {
								//remote path-> try to get the pure path and switch to PullState.REMOTE_PATH
								remoteLinkInfo = new PathLinkInfo();
								remoteLinkInfo.linkedPathIdentifier = nextRootPath.getExecPath().getPathIdentifier();
								remoteLinkInfo.linkedPathInCurrentSession = false;
								transferState(PullState.REMOTE_PATH);
							}
							return SessionEvent.START_PATH;
						} else {
							nextState = PullState.FINISHED;
							transferState(nextState);
							return SessionEvent.END_SESSION;
						}
					// Traced: after START_PATH the first call, with a provider, inserts the path
					// and returns SKIP, and the finally block clears the link so the following
					// call returns END_PATH; without a provider the link is cleared and the loop
					// repeats straight into END_PATH.
					case REMOTE_PATH:
						//this state handles the transfer of remote pure paths
						//in the exec path iteration to the session delegate
						if (remoteLinkInfo == null) {
							PullState prevState = PullState.SESSION_ENTERED;
							transferState(prevState);
							// End the current "path" and thus the main subpath
							return SessionEvent.END_PATH;
						}

						if (!skipRemainingPurePath && !hasOption(SessionReaderOptions.SKIP_NODES)) {
							try {
								if(sessionReaderProvider != null) {
									sessionReaderProvider.insertLinkedPurePath(null, remoteLinkInfo.linkedPathIdentifier);
									return SessionEvent.SKIP;
								}
							} finally {
								remoteLinkInfo = null;
							}

							repeat = true;
							break;
						}
						// skip all paths and end the main subpath
						remoteLinkInfo = null;
						PullState prevRemoteState = PullState.SESSION_ENTERED;
						transferState(prevRemoteState);
						return SessionEvent.END_PATH;
					case PATH_ENTERED:
						if (pathExhausted) {
							pathExhausted = false;
							PullState nextLoopState = PullState.SESSION_ENTERED;
							transferState(nextLoopState);
							return SessionEvent.END_PATH;
						} else {
							// create a new sub-path element including the current state
							subPathStack.push(new SubPathElement(rootPathStack.peek().getExecPath(), null, subPathState, entryIterator, localSessionFileReader));
							// read state reset
							subPathState = SubPathState.analyze;
							// start work on new subpath
							nodeMatcher.startWorkOnSubPath(subPathStack.peek().execPath);
							nodeMatcher.matchUpcomingNodes();
							if (!skipRemainingPurePath && !hasOption(SessionReaderOptions.SKIP_NODES)) {
								// Clearing the iterator makes the next SUBPATH_ENTERED call open
								// the root path's entries from the start.
								entryIterator = null; //will be created in SUBPATH_ENTERED
								nextState = PullState.SUBPATH_ENTERED;
								transferState(nextState);
								return SessionEvent.START_SUB_PATH;
							} else {
								// skip all paths and end the main subpath
								nextState = PullState.SESSION_ENTERED;
								transferState(nextState);
								return SessionEvent.END_PATH;
							}
						}

					case SUBPATH_ENTERED:

						if (skipRemainingPurePath || hasOption(SessionReaderOptions.SKIP_NODES)) {
							transferState(PullState.SESSION_ENTERED);
							return SessionEvent.END_PATH;
						}

						// A link recorded by the previous LINKED_PATH entry is handled before the
						// next entry is read, so the consumer had one event to call
						// skipLinkedPurePath.
						if (remoteLinkInfo != null) {
							PathLinkInfo linkedPathInfo = remoteLinkInfo;
							remoteLinkInfo = null;

							if (linkedPathInfo != null) {
								if (isLinkedPathInCurrentSession(linkedPathInfo)) {
									//get an iterator over the remote rootpath & write appropriate sessionfilereader
									Wrapper<RootExecPathInfo, Iterator<PathEntry>> pair = getLinkedPathIterator(linkedPathInfo, localSessionFileReader);
									if (pair != null) {
										//Wrapper is not null
										RootExecPathInfo linkedRootPath = pair.getFirst();
										Iterator<PathEntry> newIterator = pair.getSecond();
										rootPathStack.push(linkedRootPath);
										// The element saves the outer iterator, link node, state
										// and reader, so popping it after the linked path ends
										// resumes the outer path where it stopped.
										subPathStack.push(new SubPathElement(linkedRootPath.getExecPath(), currentLinkNode, subPathState, entryIterator, currentSessionFileReader));
										entryIterator = newIterator;																				//iterator assigned
										currentSessionFileReader = localSessionFileReader;
										subPathState = SubPathState.analyze;
										nodeMatcher.startWorkOnSubPath(linkedRootPath.getExecPath());
										nodeMatcher.matchUpcomingNodes();

										return SessionEvent.START_SUB_PATH;
									} else {
										//linked path cannot be retrieved, iterate with the rest of this entry
									}
								} else if (sessionReaderProvider != null) {
									// Links to other sessions are passed to the provider with
									// their link node and reported as SKIP.
									sessionReaderProvider.insertLinkedPurePath(currentLinkNode, linkedPathInfo.linkedPathIdentifier);
									return SessionEvent.SKIP;
								}
							}

							repeat = true;
							break;
						}

						// reading path data -> need current path iterator
						if (entryIterator == null) {
							// Reached only for the outer root path, because linked root paths get
							// their own iterator when they are pushed.
							FileBasedPathEntryIterable pathIterable = new FileBasedPathEntryIterable(localSessionFileReader, rootPathStack.peek(), nodeMatcher, readingOptions);
							if (isTrackProgressOnEntries()) {
								pathIterable.initProgessCapturing(progressInfo);
							}
							entryIterator = pathIterable.iterator();  // start of rootpath
						}

						// Because && binds tighter than ||, pendingSubPathEnd alone also triggers
						// the pop; the pop is deferred by one call so that, during the
						// END_SUB_PATH event, getSubPath and getSubPathLinkNode still describe the
						// subpath that is ending.
						if (lastPathEntry != null && lastPathEntry.getType() == PathEntryType.END_SUBPATH || pendingSubPathEnd) {
							pendingSubPathEnd = false;

							// A popped root subpath belongs to a linked root path, so its root
							// entry is removed as well.
							if (popSubPathElement().execPath.isRoot()) {
								rootPathStack.pop();
							}
						} else if (lastPathEntry != null && lastPathEntry.isNode() && lastPathEntry.asNode().isLinkNode()) {
							// Remembering the link node here makes it the link node of any subpath
							// or linked path that starts next.
							currentLinkNode = lastPathEntry.asNode();
						}

						if (entryIterator.hasNext()) {
							nextState = PullState.SUBPATH_ENTERED;
							transferState(nextState);
							lastPathEntry = entryIterator.next();

							switch(lastPathEntry.getType()) {
								case START_SUBPATH: {
									//entering new subpath
									//fix timestamps for top-level nodes
									ProcessibleExecPath subPath = lastPathEntry.asSubPath();
									if (subPath != null) {
										ExecPath execSubPath = ExecPath.cast(subPath);
										RootExecPath rootPath = RootExecPath.cast(rootPathStack.peek().getExecPath().getRootPath());
										execSubPath.setRootPath(rootPath);
										execSubPath.setMethodApiMap(rootPath.getMethodApiMap());

										subPath.migrateRelativeTime(rootPath.getStartDate());
									}

									// The same iterator continues to supply entries for the nested
									// subpath; the element only keeps it for restoring the
									// context.
									subPathStack.push(new SubPathElement(lastPathEntry.asSubPath(), currentLinkNode, subPathState, entryIterator, currentSessionFileReader));
									// read state reset
									subPathState = SubPathState.analyze;
									// start work on new subpath
									nodeMatcher.startWorkOnSubPath(lastPathEntry.asSubPath());
									nodeMatcher.matchUpcomingNodes();

									return SessionEvent.START_SUB_PATH;
								}
								case NODE:
									currentNodeInfo = lastPathEntry.asNodeInfo();
									if (currentNodeInfo != null) {
										// A start timestamp below zero counts as unset: with a
										// root start of -1 and a node entry time of 12.5, the root
										// gets 12.5 and a later node at 20.0 changes nothing.
										final ExecPath path = subPathStack.peek().execPath;
										ExecPathNode.cast(currentNodeInfo.node).setExecPath(path);


										//fix timestamps of top-level node
										RootExecPath rootPath = (RootExecPath) rootPathStack.peek().getExecPath();
										if (rootPath.getStartTimestamp() < 0.0 && currentNodeInfo.node.getEntryTime() >= 0.0) {
											rootPath.setStartTimestamp(currentNodeInfo.node.getEntryTime());
										}
										if (path.getStartTimestamp() < 0.0 && currentNodeInfo.node.getEntryTime() >= 0.0) {
											path.setStartTimestamp(currentNodeInfo.node.getEntryTime());
										}
									}
									// In block or skipRemaining the node is consumed silently and
									// the check below makes the loop read the next entry.
									if (subPathState == SubPathState.analyze) {
										return SessionEvent.NODE;
									} else {
										break;
									}
								case END_SUBPATH:
									if (subPathState != SubPathState.block) {
										return SessionEvent.END_SUB_PATH;
									} else {
										break;
									}
								case LINKED_PATH:
									// Depth guard: with the default of 500, a link read while 501
									// root paths are stacked is passed over with a warning and
									// reading goes on.
									if (rootPathStack.size() > maxRootPathStackSize.getValue()) {
										repeat = true;
										logger.log(Level.WARNING, "Stopped following linked rootpaths due to " + rootPathStack.size() + " linked paths depth");
										break;
									}

									final PathLinkInfo linkedPathInfo = lastPathEntry.asLinkedPath();
									// The link is recorded in every state, so even without a
									// LINKED_PATH event the next loop pass follows it.
									remoteLinkInfo = linkedPathInfo;

									if (subPathState == SubPathState.analyze) {
										return SessionEvent.LINKED_PATH;
									} else {
										//linkedPathInfo is set already
										break;
									}
								// Other entry types fall to the check below; in analyze state that
								// reaches the IllegalStateException.
								default:
									break;
							}
						} else {
							// The exhausted iterator belongs to a linked root path; its subpath
							// element is popped on the next pass, and in block state the loop
							// repeats so the pop happens without an event.
							if (rootPathStack.size() > 1) {
								// could be a linked path -> pop from iterator stack and report end subpath
								pendingSubPathEnd = true;
								if (subPathState != SubPathState.block) {
									return SessionEvent.END_SUB_PATH;
								} else {
									repeat = true;
									break; // continue event loop immediately
								}
							} else {
								// root path exhausted -> mark for END_PATH replacing next call START_PATH
								pathExhausted = true;
								nextState = PullState.PATH_ENTERED;
								transferState(nextState);
								// skip on sub path needs protocol!
								if (subPathState != SubPathState.block) {
									return SessionEvent.END_SUB_PATH;
								}
							}
						}

						// entries not analyzed are passed over by reading on
						if (subPathState != SubPathState.analyze) {
							repeat = true;
						}
						if (repeat) {
							break;
						}
						throw new IllegalStateException("No result generated when processing SUBPATH_ENTERED event");

					case FINISHING:
						// Each call applies the pops queued by the previous call and then queues
						// new ones, so while an end event is returned the stacks still hold the
						// ended element; traced for one root with one nested subpath, the calls
						// return END_SUB_PATH, END_SUB_PATH, END_PATH and then END_SESSION.
						applyPendingFinishActions();
						if (rootPathStack.isEmpty()){
							return SessionEvent.END_SESSION;
						} else if (subPathStack.isEmpty()) {
							pendingFinishActions.add(PendingFinishAction.PopRootPath);
							return SessionEvent.END_PATH;
						} else {
							pendingFinishActions.add(PendingFinishAction.PopSubPath);

							// A root subpath above the bottom root belongs to a linked path, so
							// its root entry is popped together with it.
							if (subPathStack.peek().execPath.isRoot() && rootPathStack.size() > 1) {
								pendingFinishActions.add(PendingFinishAction.PopRootPath);
							}

							if (subPathState != SubPathState.block) {
								return SessionEvent.END_SUB_PATH;
							} else {
								repeat = true;
								break; // continue event loop immediately
							}
						}

					case FINISHED:
						throw new IllegalStateException("no more events!");
				}
			} while (repeat);

			throw new IllegalStateException("Unhandled state!");

		} catch (SerializationRuntimeException e) {
			IOException exception = e.getCause();
			if (exception instanceof SessionClosedException) {
				transferState(PullState.FINISHING);
				return SessionEvent.SKIP;
			} else {
				throw exception;
			}
		} catch (SessionClosedException e) {
			transferState(PullState.FINISHING);
			return SessionEvent.SKIP;
		}
	}

	private enum PendingFinishAction
	{
		PopRootPath,
		PopSubPath
	}

	private List<PendingFinishAction> pendingFinishActions = new ArrayList<AbstractFileBasedPull.PendingFinishAction>();

	/**
	 * Applies the stack pops deferred by previous FINISHING events.
	 */
	private void applyPendingFinishActions() {
		// Actions are applied in the order they were queued, and the queue is emptied afterwards.
		for (PendingFinishAction action : pendingFinishActions) {
			switch(action) {
				case PopRootPath:
					rootPathStack.pop();
					break;
				case PopSubPath:
					subPathStack.pop();
					break;
			}
		}

		pendingFinishActions.clear();
	}

	/**
	 * Restores the enclosing context and tells the node matcher to match or skip the parent's
	 * remaining nodes according to the restored state; the caller uses the returned element to see
	 * whether a root path ended.
	 */
	private SubPathElement popSubPathElement() {
			SubPathElement element = subPathStack.pop();
			currentLinkNode = element.linkNode;
			subPathState = element.subPathState;
			entryIterator = element.entryIterator;
			currentSessionFileReader = element.reader;

			nodeMatcher.finishWorkOnSubPath(element.execPath);
			if (subPathState == SubPathState.analyze) {
				nodeMatcher.matchUpcomingNodes();
			} else {
				nodeMatcher.skipUpcomingNodes();
			}

			return element;
	}

	@Override
	public PurePathSessionInfo getSessionInfo() {
		return localSessionFileReader.getSessionInfo();
	}

	@Override
	public RootExecPathInterface getExecPath() {
		// Inside a linked path this returns the linked root path; Stack.peek throws
		// EmptyStackException when no path is on the stack.
		return rootPathStack.peek().getExecPath().getRootPath();
	}

	@Override
	public ExecPathInterface getSubPath() {
		// During END_SUB_PATH this is still the ending subpath, because its pop is deferred to the
		// next call.
		return subPathStack.peek().execPath;
	}

	@Override
	public PathIdentifier getLinkedPathIdentifier() {
		return remoteLinkInfo == null ? null : remoteLinkInfo.linkedPathIdentifier;
	}

	@Override
	public ExecPathNodeInterface getSubPathLinkNode() {
		return subPathStack.peek().linkNode;
	}

	@Override
	public ExecPathNodeInterface getExecPathNode() {
		// Meaningful after a NODE event; it reads the entry returned by the latest call.
		return this.lastPathEntry.asNode();
	}

	/**
	 * Nodes are not supported in this pull
	 */
	public Iterable<ExecPathNode> getNodes() {
		throw new RuntimeException("Nodes are not supported - SubPath events!");
	}

	@Override
	public void skipRemainingPurePath() {
		// Takes effect on the next call, which returns END_PATH.
		skipRemainingPurePath = true;
	}

	@Override
	public void skipPurePath() {
		// Moves the state so the next call asks for the next root path without sending END_PATH
		// for the current one.
		final PullState nextState = PullState.SESSION_ENTERED;
		transferState(nextState);
	}

	@Override
	public void skipExecPath() {
		// Nested subpaths still produce START_SUB_PATH because each push resets the state to
		// analyze; the block state returns when they are popped.
		subPathState = SubPathState.block;
		nodeMatcher.skipUpcomingNodes();
	}

	@Override
	public void skipLinkedPurePath() {
		// Must be called after the LINKED_PATH event and before the next call, which would
		// otherwise follow the link.
		remoteLinkInfo = null;
	};

	@Override
	public void skipRemainingExecPath() {
		// Unlike skipExecPath, the END_SUB_PATH event for this subpath is still returned.
		subPathState = SubPathState.skipRemaining;
		nodeMatcher.skipUpcomingNodes();
	}

	@Override
	public List<BusinessTransactionData> readBusinessTransactionData() throws SerializationException {
		RootExecPathInfo subPathInfo = rootPathStack.peek();
		if (subPathInfo == null) {
			throw new IllegalStateException("Unable to read business transaction data. No current path available!");
		}

		// Reads from the meta index of the top root path, which inside a linked path is the linked
		// one.
		return currentSessionFileReader.readBusinessTransactionData(subPathInfo.metaIndex, progressInfo);
	}

	@Override
	public ExecPathNodeInterface readFirstNode() throws SerializationException {
		return currentSessionFileReader.readFirstNode(rootPathStack.peek(), readingOptions);
	}

	@Override
	public void updateBusinessTransactionData(SessionFileUpdater writer, List<BusinessTransactionData> businessTransactions) {
		writer.updateBusinessTransactionData(rootPathStack.peek(), businessTransactions);
	}

	@Override
	public void reset() {
		super.reset();
		// read state
		lastPathEntry = null;
		skipRemainingPurePath = false;
		subPathState = SubPathState.analyze;
		nodeMatcher.matchUpcomingNodes();
		// New stacks replace the old ones, and the matcher is set back to matching nodes.
		subPathStack = New.Stack();
		rootPathStack = New.Stack();
		currentLinkNode = null;
		pathExhausted = false;
		pendingSubPathEnd = false;
		remoteLinkInfo = null;
		currentSessionFileReader = localSessionFileReader;
	}

	@Override
	public List<BusinessTransactionData> readBusinessTransactionDataFromVisits()
			throws SerializationException {
		// Returns an empty list when the current root path has no visit.
		VisitInterface visit = getExecPath().getVisit();
		if (visit != null) {
			return visit.getBusinessTransactionData();
		}
		return Collections.emptyList();
	}

	@Override
	public ExecPathNodeSelectorMatcher getNodeMatcher() {
		return nodeMatcher;
	}

	@Override
	public void printReadStatistics() {
		localSessionFileReader.printReadStatistics();
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData(
			ExecPathMetaInfo execPathMetaInfo) throws SerializationException {
		return localSessionFileReader.readUplinkBusinessTransactionData(execPathMetaInfo);
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData()
			throws SerializationException {
		RootExecPathInterface execPath = getExecPath();
		// Uses the uplink identifier of the current root path and looks it up in the local reader.
		return localSessionFileReader.findBusinessTransactions(execPath.getUplinkPathIdentifier());
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits(
			ExecPathMetaInfo execPathMetaInfo) throws SerializationException {
		return localSessionFileReader.readUplinkBusinessTransactionDataFromVisits(execPathMetaInfo);
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits()
			throws SerializationException {
		RootExecPathInterface execPath = getExecPath();
		return localSessionFileReader.findVisitBusinessTransactions(execPath.getUplinkPathIdentifier());
	}

	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData(
			ExecPathMetaInfo execPathMetaInfo) throws SerializationException {
		return localSessionFileReader.readDownlinkBusinessTransactionData(execPathMetaInfo);
	}

	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData()
			throws SerializationException {
		RootExecPathInterface execPath = getExecPath();
		// Downlink data comes from the paths linked from the current root path.
		return localSessionFileReader.findDownlinkBusinessTransactions(execPath.getLinkedPaths());
	}

	@Override
	public Collection<TierKey> readUplinkInvolvedTiers(ExecPathMetaInfo execPathMetaInfo) throws SerializationException {
		RootExecPathInterface execPath = getExecPath();
		return localSessionFileReader.findInvolvedTiers(execPath.getUplinkPathIdentifier());
	}

	@Override
	public Collection<TierKey> readDownlinkInvolvedTiers(ExecPathMetaInfo execPathMetaInfo) throws SerializationException {
		RootExecPathInterface execPath = getExecPath();
		return localSessionFileReader.findInvolvedTiersOfPaths(execPath.getLinkedPaths());
	}

	@Override
	public Iterable<? extends NodeAttachment> readNodeAttachments() throws SerializationException {
		try {
			// Returns an empty set before any node has been read; attachments are loaded once per
			// node, guarded by attachmentsRead, and an IOException is wrapped in
			// SerializationException.
			if (currentNodeInfo == null) {
				return Collections.emptySet();
			} else if (!currentNodeInfo.attachmentsRead) {
				currentSessionFileReader.readNodeAttachments(currentNodeInfo, readingOptions);
			}
		} catch (IOException e) {
			throw new SerializationException(e);
		}

		return currentNodeInfo.node.getNodeAttachments();
	}

	@Override
	public Version getSessionVersion() {
		// Built from the current reader's session major and minor numbers with the last two parts
		// zero, so a 5.6 session gives 5.6.0.0.
		return new Version(
			currentSessionFileReader.getSessionInfo().getSessionMajorVersion(),
			currentSessionFileReader.getSessionInfo().getSessionMinorVersion(),
			0, 0
		);
	}

	@Override
	public Version getProductVersion() {
		// Always taken from the local session's file format version.
		return getSessionInfo().getFileFormatVersion();
	}

	/**
	 * Limits how many linked root paths may be stacked; the default of 500 can be changed through
	 * this debug property.
	 */
	private static final IntegerDebugProperty maxRootPathStackSize =
			DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.core.datacenter.filestore.session.maxRootPathStackSize", 500);
}
