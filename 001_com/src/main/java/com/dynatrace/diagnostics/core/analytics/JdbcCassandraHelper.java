/*
 * Rebuilds Cassandra calls from a traversed execution path and pairs each client-side call with
 * its server-side counterpart so each query gets a database time. CassandraStateStack expects
 * analyzeExecPathStart first, which clears old state and enables the rest only if the path has the
 * Cassandra API. Then, per node, the sub-path and node callbacks keep depth in an AnalyzerStack
 * and track an open driver session, while analyzeAttachments turns nodes with a Cassandra
 * attachment into CassandraNodeState entries. analyzeExecPathEnd hands that list to
 * mergeCassandraNodeStates, which joins client and server states whose trimmed queries are equal
 * and sets database times through computeDatabaseTime.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ppng.SqlMethodRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JdbcCassandraHelper {
	protected static final Logger log = LoggerFactory.make();
	/**
	 * Separate logger built to throttle WARNING messages over one-minute intervals; it is used
	 * when a node has a Cassandra attachment but the path lacks the Cassandra API.
	 */
	protected static final Logger missingCassandraApiLogger = ThrottledLogger.builder(JdbcCassandraHelper.class.getName())
			.logInterval(1L, TimeUnit.MINUTES)
			.throttle(Level.WARNING)
			.maxSize(100).build();
	
	/**
	 * A driver session call whose time is shared among the queries issued under it. callCount
	 * counts write calls directly beneath it, and remainingTime starts at the session node's total
	 * time and is drawn down by computeDatabaseTime.
	 */
	private static class SessionNode {
		public SessionNode(ExecPathNodeInterface epni, int callCount, int depth) {
			this.node = epni;
			this.callCount = callCount;
			this.remainingTime = epni.getTotalTime();
			this.depth = depth;
		}
					
		private ExecPathNodeInterface node = null;
		
		private int callCount;
		private double remainingTime;
		
		/**
		 * Absolute depth from computeDepth, which is comparable across sub-paths, unlike the
		 * node's own getDepth.
		 */
		private int depth;
	}
	
	public static class CassandraStateStack {
		/**
		 * Set for each path by analyzeExecPathStart; while false, every other public callback
		 * returns at once.
		 */
		private boolean active;
		private SessionNode openSession;
		
		private void startSession(ExecPathNodeInterface epni) {			
			// A new session starts with a call count of zero. For example, with a session at
			// absolute depth 5, a Connection.write at depth 6 adds one, a write at depth 7 does
			// not, and the next unmatched node at depth 5 or less closes the session.
			this.openSession = new SessionNode(epni, 0, computeDepth(epni));
		}
		
		/**
		 * Sums the stack's current path depth and the node's own depth so depths from different
		 * sub-paths can be compared; for example, 5 plus 3 gives 8.
		 */
		private int computeDepth(ExecPathNodeInterface epni) {
			return analyzerStack.getCurrentPathDepth() + epni.getDepth();
		}

		/**
		 * States in the order they were created; mergeCassandraNodeStates removes entries from
		 * this list while building its result.
		 */
		private List<CassandraNodeState> states = new ArrayList<CassandraNodeState>();
		private AnalyzerStack analyzerStack = new AnalyzerStack();

		public void analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface subPathRootNode) {
			if(!active) {
				return;
			}
			analyzerStack.indicateSubPathStart(epi, subPathRootNode, false);
		}
		
		/**
		 * Walks backward from lastIndex to index 0 and returns the latest state whose defining
		 * node has a meta method named with the prefix write, or null if none does.
		 */
		private CassandraNodeState findWriteState(int lastIndex) {
			CassandraNodeState stateToReturn = null;

			// search the write state
			int lastNotMergedStateIndex = lastIndex;
			while (lastNotMergedStateIndex >= 0) {
				CassandraNodeState writeState = states.get(lastNotMergedStateIndex);
				
				if ( (writeState.getDefiningNode().getMetaMethod() != null)
						&& (writeState.getDefiningNode().getMetaMethod().getName().startsWith("write")) ) {
					stateToReturn = writeState;
					break;
				}
				
				lastNotMergedStateIndex--;
			}
			
			return stateToReturn;
		}
		
		/**
		 * Branches are tested in order and at most one applies. An onSet node of the Cassandra API
		 * attaches to the latest write state. A Connection write one level below the open session
		 * adds to its call count. A Session execute/prepare or a thrift execute_cql3_query opens a
		 * new session, replacing any open one. Any other node at the session's depth or shallower
		 * closes it, and the rest may mark the last state as merged.
		 */
		public void analyzeExecPathNode(ExecPathNodeInterface epni) {
			if(!active) {
				return;
			}
			
			this.analyzerStack.indicateExecPathNode(epni);
			MetaMethod mm = epni.getMetaMethod();
			// This return comes after the stack update, so nodes without a meta method still count
			// for depth tracking.
			if(mm == null) {
				return;
			}
			
			if(mm.getName().equals("onSet") && epni.hasApi("Cassandra")) {
				if(states.size() > 0) {
					CassandraNodeState state = findWriteState(states.size() - 1);
					
					if(state != null) {
						state.onSetNode = epni;
					}
				}
			}
			else if(mm.getName().equals("write") && mm.getClassName().equals("com.datastax.driver.core.Connection") && (this.openSession != null) && (this.openSession.depth == computeDepth(epni) - 1)) {
				// count the write calls directly below the open session
				this.openSession.callCount += 1;
			}
			else if (mm.getClassName().startsWith("com.datastax.driver.core") && mm.getClassName().endsWith("Session") && (mm.getName().equals("execute") || mm.getName().equals("prepare"))) {
				//store that the session has started
				startSession(epni);
			}
			else if (mm.getClassName().equals("org.apache.cassandra.thrift.Cassandra$Client") && mm.getName().equals("execute_cql3_query")) {
				//store that the session has started
				startSession(epni);
			}
			else if(this.openSession != null && computeDepth(epni) <= this.openSession.depth) {
					// the open session ended
					this.openSession = null;
			}
			else {
				// Only the most recently created state is checked; a CassandraServer node marks it
				// only when its Cassandra$Client method has the same name and is not
				// execute_cql3_query.
				if(states.size() > 0) {
					CassandraNodeState state = states.get(states.size() - 1);
					if(mm.getClassName().equals("org.apache.cassandra.cql3.QueryProcessor") && mm.getName().equals("prepare") && state.getMetaMethod() != null && state.getMetaMethod().getName().equals("write")) {
						// store that this state  will be merged, so it's not displayed as a separate instance
						state.merged = true;
					}
					else if(mm.getClassName().equals("org.apache.cassandra.thrift.CassandraServer") && 
							state.getMetaMethod() != null && 
							"org.apache.cassandra.thrift.Cassandra$Client".equals(state.getMetaMethod().getClassName())
							&& state.getMetaMethod().getName().equals(mm.getName()) && 
							!"execute_cql3_query".equals(state.getMetaMethod().getName())) {
						// store that this state  will be merged
						state.merged = true;
					}
				}
			}
		}
		
		/**
		 * Only nodes carrying a Cassandra attachment produce a state; the pool attachments come
		 * from the same node and may be null, and no AnalyzerParameters are passed.
		 */
		public void analyzeAttachments(ExecPathNodeInterface epni) {
			if(!active) {
				return;
			}
			
			CassandraNodeAttachment cassandraNodeAttachment = epni.getFirstNodeAttachment(CassandraNodeAttachment.TYPE);
			if(cassandraNodeAttachment != null) {
				ConnectionPoolNodeAttachment connectionPoolNodeAttachment = epni.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);
				ConnectionPoolStatNodeAttachment connectionPoolStatNodeAttachment = epni.getFirstNodeAttachment(ConnectionPoolStatNodeAttachment.TYPE);
				this.handleSqlEquivalentNodeAttachment(epni, null, cassandraNodeAttachment, connectionPoolNodeAttachment, connectionPoolStatNodeAttachment);
			}
		}

		public void analyzeSubPathEnd(ExecPathInterface epi) {
			if(!active) {
				return;
			}
			analyzerStack.indicateSubPathEnd(epi);
		}
		
		/**
		 * Drops the open session and returns the merged states; the merge removes the entries it
		 * consumes from the state list.
		 */
		public List<CassandraNodeState> analyzeExecPathEnd() {
			if(!active) {
				return Collections.emptyList();
			}
			
			openSession = null;
			if(this.states.isEmpty()) {
				return Collections.emptyList();
			}
			return mergeCassandraNodeStates(this.states);
		}
		
		/**
		 * Creates and appends a state for the node. Its databaseTime is first the node's total
		 * time without suspension, which computeDatabaseTime overwrites for the states it
		 * processes. When inactive, it logs a throttled warning and returns null without recording
		 * anything.
		 */
		public CassandraNodeState handleSqlEquivalentNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, CassandraNodeAttachment cassandraNodeAttachment, ConnectionPoolNodeAttachment connectionPoolNodeAttachment, ConnectionPoolStatNodeAttachment connectionPoolStatNodeAttachment) {
			if(!active) {
				if(missingCassandraApiLogger.isLoggable(Level.WARNING)) {
					missingCassandraApiLogger.warning("Missing API Cassandra for path " + epni.getExecPath() + " although CassandraNodeAttachment is present");
				}
				return null;
			}
			CassandraNodeState state = new CassandraNodeState(epni);
			
			state.databaseTime = epni.getTotalTimeWithoutSuspension();

			state.params = params;
			state.cassandraAttachment = cassandraNodeAttachment;
			state.connectionPoolAttachment = connectionPoolNodeAttachment;
			state.connectionPoolStatAttachment = connectionPoolStatNodeAttachment;
			
			// communication side 0: client
			if(this.openSession != null && state.getCommunicationSide() == 0) {
				if(this.openSession.node.getExecPath().getTagId() == epni.getExecPath().getTagId() && this.openSession.node.getExecPath().getAgentId() == epni.getExecPath().getAgentId() && (this.openSession.node.getDepth() == epni.getDepth() - 1 || this.openSession.node.getDepth() == epni.getDepth())) {
					// this node belongs to the open session
					state.sessionNode = this.openSession;
				}
			}
			
			states.add(state);
			
			return state;
		}
		
		private void reset() {
			this.states.clear();
			this.openSession = null;
		}

		/**
		 * Must come before the node callbacks for each path: reset drops the previous path's
		 * states and open session, then active is set from whether this path has the Cassandra
		 * API.
		 */
		public void analyzeExecPathStart(RootExecPathInterface execPath) {
			reset();
			this.active = execPath.hasAnyPurePathApi(Collections.singleton("Cassandra"));
		}
	}

	/**
	 * One Cassandra call; for a merged client/server pair, node holds the server node and
	 * mergedNode holds the client node.
	 */
	public static class CassandraNodeState {
		private ExecPathNodeInterface node = null;
		private ExecPathNodeInterface mergedNode = null;
		
		private AnalyzerParameters params = null;
		private CassandraNodeAttachment cassandraAttachment = null;
		private ConnectionPoolNodeAttachment connectionPoolAttachment = null;
		private ConnectionPoolStatNodeAttachment connectionPoolStatAttachment = null;
		private SessionNode sessionNode = null;
		private ExecPathNodeInterface onSetNode = null;
		private Stack<DatabaseStatementsTreeAnalyzer.MySubPathInfo> subPathStack = null;
		private SqlMethodRecord sqlMethodRecord = null;
		private boolean merged = false;
		
		private double databaseTime = -1;
		
		public CassandraNodeState(ExecPathNodeInterface node){
			this(node, null);
		}
		
		public CassandraNodeState(ExecPathNodeInterface node, ExecPathNodeInterface mergedNode){
			subPathStack = New.UnsynchronizedStack(10);
			assert node != null;
			this.node = node;
			this.mergedNode = mergedNode;
		}
		
		/**
		 * Prefers mergedNode, so a merged state is identified by its client node.
		 */
		public ExecPathNodeInterface getDefiningNode(){
			return mergedNode != null ? mergedNode : node;
		}

		/**
		 * Only an onSet node without a session makes a state asynchronous.
		 */
		public boolean isSynchronous(){
			return sessionNode != null || onSetNode == null;
		}
		
		public double getDatabaseTime(){
			return databaseTime;
		}
		
		
		public MetaMethod getMetaMethod(){
			if(getDefiningNode()!=null){
				return this.getDefiningNode().getMetaMethod();
			}
			return null;
		}
		
		/**
		 * Returns -1 when there is no Cassandra attachment; the code treats 0 as client and 1 as
		 * server.
		 */
		public byte getCommunicationSide(){
			if(this.cassandraAttachment != null) {
				return this.cassandraAttachment.getCommunicationSide();
			}
			
			return  -1;
		}
		
		@Override
		public String toString() {
			String sqlStatement = this.cassandraAttachment != null ? this.cassandraAttachment.getQuery() : null;
			String node1 = this.node != null ? this.node.getMetaMethod() != null ? this.node.getMetaMethod().getName() : null : null;
			String node2 = this.mergedNode != null ? this.mergedNode.getMetaMethod() != null ? this.mergedNode.getMetaMethod().getName() : null : null;
			String cSession = this.sessionNode != null ? this.sessionNode.node != null ? (this.sessionNode.node.getMetaMethod() != null ? this.sessionNode.node.getMetaMethod().getName() : null) : null : null;
			String cOnSet = this.onSetNode != null ? this.onSetNode.getMetaMethod() != null ? this.onSetNode.getMetaMethod().getName() : null : null;
			
			return "CassandraNodeState[query=" + sqlStatement + ",node1=" + node1 + ",node2=" + node2 + ",cSessionNode=" + cSession + ",cOnSetNode=" + cOnSet + ",isMerged=" + merged +",dbTime="+getDatabaseTime()+"]";
		}
		public boolean isMerged() {
			return merged;
		}

		public ConnectionPoolNodeAttachment getConnectionPoolNodeAttachment() {
			return this.connectionPoolAttachment;
		}
		
		public ConnectionPoolStatNodeAttachment getConnectionPoolStatNodeAttachment() {
			return this.connectionPoolStatAttachment;
		}
		
		public CassandraNodeAttachment getCassandraNodeAttachment() {
			return this.cassandraAttachment;
		}

		public AnalyzerParameters getParams() {
			return params;
		}

		public Stack<DatabaseStatementsTreeAnalyzer.MySubPathInfo> getSubPathStack() {
			return subPathStack;
		}

		public SqlMethodRecord getSqlMethodRecord() {
			return sqlMethodRecord;
		}

		public void setSqlMethodRecord(SqlMethodRecord sqlMethodRecord) {
			this.sqlMethodRecord = sqlMethodRecord;
		}

	}
	
	/**
	 * Consumes originalStates from the front. A client state is paired with the state right after
	 * it when that one is server-side and both trimmed queries are equal, giving one merged state.
	 * Unmatched server states, states marked merged and states with no successor are emitted
	 * alone, each after computeDatabaseTime. For example, [client Q, server Q] yields one merged
	 * state, while [client A, server B] yields [server B, client A], because the unmatched server
	 * is emitted first.
	 */
	protected static List<CassandraNodeState> mergeCassandraNodeStates(List<CassandraNodeState> originalStates) {

		int curNode = 0;
		int maxNode = 1;
		List<CassandraNodeState> mergedStates = new Vector<CassandraNodeState>();
		
		CassandraNodeState clientState = null;
		CassandraNodeState serverState = null;
		
		while (originalStates.size() > curNode) {
			CassandraNodeState mergedState = originalStates.get(curNode);
			
			// communication side 0: client
			if(mergedState.getCommunicationSide() == 0){
				clientState = mergedState;
				maxNode = curNode + 1;
			}
			
			// maxNode points at the candidate partner. Each removal is followed by a decrement of
			// curNode because later entries shift down, and the clamp at the end of the loop keeps
			// it at zero or more.
			if ( mergedState.isMerged() || (maxNode >= originalStates.size()) ) { // last or already merged
				computeDatabaseTime(mergedState);
				mergedStates.add(mergedState);
				originalStates.remove(curNode--);
				
			} else {
				
				CassandraNodeState nextState = originalStates.get(maxNode);
				// communication side 1: server
				if(nextState.getCommunicationSide() == 1){
					serverState = nextState;
				}else{
					// No server-side neighbour, so no pairing is tried here and the loop moves to
					// the next index.
					curNode++;
					continue;
				}
			}
			
			if (serverState != null 
					&& clientState != null
					&& serverState.cassandraAttachment.getQuery() != null
					&& clientState.cassandraAttachment.getQuery() != null 
					&& serverState.cassandraAttachment.getQuery().trim().equals(clientState.cassandraAttachment.getQuery().trim())
			) {
				// -> merge states
				
				mergeClientAndServerState(mergedStates, clientState, serverState);
				
				// Removing curNode shifts the server state down by one, so maxNode is decremented
				// before that slot is removed too.
				originalStates.remove(curNode--);
				maxNode--;
				originalStates.remove(maxNode);
				
			} else {
				// A server state whose query differs or that has no client before it is emitted
				// alone and removed; the client stays in the list and is visited again on a later
				// pass.
				if (serverState != null) {
					computeDatabaseTime(serverState);
					mergedStates.add(serverState);
					originalStates.remove(maxNode);
				}
			}
			clientState = null;
			serverState = null;
			curNode = Math.max(curNode, 0);
		}
		return mergedStates;
	}
	
	/**
	 * Builds a new state from the server node and the client node. Parameters, method record,
	 * sub-path stack, pool statistics and the Cassandra attachment come from the server, while
	 * onSet and session come from the client, so database time still follows the client's session.
	 * The server's Cassandra attachment object is changed in place: its external-communication
	 * flag is cleared and it takes the client's bind keys and values.
	 */
	protected static void mergeClientAndServerState(List<CassandraNodeState> mergedStates, CassandraNodeState clientState, CassandraNodeState serverState) {
		assert serverState.getDefiningNode() != null;
		assert clientState.getDefiningNode() != null;
		
		CassandraNodeState mState = new CassandraNodeState(serverState.getDefiningNode(), clientState.getDefiningNode());
		mState.params = serverState.params;
		mState.onSetNode = clientState.onSetNode;
		mState.sessionNode = clientState.sessionNode;
		mState.sqlMethodRecord = serverState.sqlMethodRecord;
		mState.subPathStack = serverState.subPathStack;
		// With no server pool attachment the merged state has none, even if the client had one.
		if(serverState.connectionPoolAttachment != null) {
			// create a copy of the connectionpool attachment, but use the data from the server state
			mState.connectionPoolAttachment = new ConnectionPoolNodeAttachment();
			mState.connectionPoolAttachment.setData(serverState.connectionPoolAttachment.getData().copy());
			
			if(clientState.connectionPoolAttachment != null) {
				mState.connectionPoolAttachment.setPoolSize(clientState.connectionPoolAttachment.getPoolSize());
				mState.connectionPoolAttachment.setPoolName(clientState.connectionPoolAttachment.getPoolName());
				mState.connectionPoolAttachment.setOccupiedPoolSize(clientState.connectionPoolAttachment.getOccupiedPoolSize());
			}
		}
		mState.connectionPoolStatAttachment = serverState.connectionPoolStatAttachment;
		
		mState.cassandraAttachment = serverState.cassandraAttachment;
		mState.cassandraAttachment.setIsExternalCommunicationRequest(false);
		mState.cassandraAttachment.setBindValues(clientState.cassandraAttachment.getBindKeys(), clientState.cassandraAttachment.getBindValues());
		
		mState.merged = true;
		computeDatabaseTime(mState);
		mergedStates.add(mState);
	}
	
    /**
     * Uses the first case that applies: session, then onSet, then a merged pair, then the node
     * alone. For a merged pair, server time is added to the delay from client entry to server
     * entry, so client entry 10, server entry 14 and server time 20 give 24.
     */
    private static void computeDatabaseTime(CassandraNodeState mergedState) {
       // Example: a session with remaining time 100 and callCount 2. A first state taking 30 gets
       // 30, leaving 70 and a count of 1, so the next state in that session gets the remaining 70.
       if(mergedState.sessionNode != null){
            if(mergedState.sessionNode.callCount > 1){
                // the open session consists of more than one query (execute/prepare)...
            	
                // take the total time of this call...
                double time = mergedState.getDefiningNode().getTotalTimeWithoutSuspension();
                // ... since we cannot make any assumptions of how much time was consumed by the other queries!
                mergedState.databaseTime = time;
                // decrement the number of remaining queries to be analyzed, 
                // furthermore subtract the spent time from the session total time 
                // (necessary if first & last node is the same)
                mergedState.sessionNode.remainingTime -= time;
                mergedState.sessionNode.callCount--;
                
            }else{
                // could imply: last query or single query...
                
                // take the rest of the session time
                mergedState.databaseTime = mergedState.sessionNode.remainingTime;
            }
            
        }else if(mergedState.onSetNode != null) {
            // communication side 0: client
            if(mergedState.getCommunicationSide() == 0){
                // For a client state the time runs from its own node's entry to the onSet entry
                // and is clamped at zero, so entries 10 and 35 give 25.
                mergedState.databaseTime = Math.max(0, mergedState.onSetNode.getRelativeEntryTime() - mergedState.node.getRelativeEntryTime());
            }else{
                // Otherwise the start is mergedNode's entry, which for a merged state is the
                // client node.
                mergedState.databaseTime = Math.max(0, mergedState.onSetNode.getRelativeEntryTime() - mergedState.mergedNode.getRelativeEntryTime());
            }
            
        }else if(mergedState.node != null && mergedState.mergedNode != null){
            // time of the server node plus the delay between the client node and the server node
            mergedState.databaseTime = mergedState.node.getTotalTimeWithoutSuspension() +
            			Math.max(0, mergedState.node.getRelativeEntryTime() - mergedState.mergedNode.getRelativeEntryTime()); 
        }else{
            // each statement represents the whole database time
            mergedState.databaseTime = mergedState.getDefiningNode().getTotalTimeWithoutSuspension();
        }
    }
}
