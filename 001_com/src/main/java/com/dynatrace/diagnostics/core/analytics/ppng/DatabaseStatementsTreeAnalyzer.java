/*
 * Builds a tree of database statements from PurePath execution paths. For each statement it
 * records the chain of calls that led to it. analyzeSubPathStart pushes a MySubPathInfo, which
 * holds the sub path's nodes, web request URIs and expanded sample sequence, and analyzeSubPathEnd
 * pops it. analyzeExecPathNode adds each node to the top entry and turns SQL, aggregate or
 * SQL-equivalent attachments into a SqlMethodRecord. That record becomes a call stack built either
 * from sampled API records (includePpng with a correlated match) or from the instrumented nodes
 * alone. Stacks are merged into DatabaseStatementsTreeRecords keyed by CallStack. Cassandra
 * statements are snapshotted and stored only in analyzeExecPathEnd.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.AbstractDatabaseAnalyzer;
import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsSamplingAnalyzerWrapper;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsSamplingAnalyzerWrapper.ApiMethodRecordWrapper;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsTreeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.FixMissingPoolsAnalyzerHelper;
import com.dynatrace.diagnostics.core.analytics.JdbcCassandraHelper;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AnalyzerWithModelInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.WhitespaceNormalizer;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.SingleValueCounter;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Analyzer which reads all {@link java.sql.PreparedStatement#execute()},
 * {@link SQLNodeAttachment}, and
 * {@link DBStatementAggregateNodeAttachment} invocations to build a call tree
 * based on relevant {@link MethodRecord}s / {@link ExecPathNodeInterface}s.
 */
public class DatabaseStatementsTreeAnalyzer extends AbstractPurePathBasedAnalyzer  implements AnalyzerWithModelInterface {

  /**
   * Extends the base sub path info with a uris list kept parallel to nodes: slot i holds the web
   * request URI seen on node i, or "" if none.
   */
  public static class MySubPathInfo extends MethodHotspotsAnalyzer.SubPathInfo {
    final List<String> uris = New.ArrayList();

    MySubPathInfo(SampleSequence sequence) {
      super(sequence);
    }

    /**
     * Copies the node and URI lists into a new object sharing the same sequence, so later
     * truncation of the live lists by addNodeToSubPath does not alter a snapshot held by a
     * Cassandra state.
     */
    @Override
    protected MySubPathInfo clone() {
      MySubPathInfo mySubPathInfo = new MySubPathInfo(sequence);
      mySubPathInfo.nodes.addAll(nodes);
      mySubPathInfo.uris.addAll(uris);
      return mySubPathInfo;
    }
  }

  /**
   * One entry per open sub path; node analysis always works on the entry returned by peek.
   */
  private final Stack<MySubPathInfo> subPathStack = New.UnsynchronizedStack(10);
  /**
   * Merges executions with equal CallStack keys (same SQL and same truncated record array) into
   * one record whose counts and times accumulate.
   */
  private Map<CallStack, DatabaseStatementsTreeRecord> recordsByCallStack = New.HashMap(100);
  /**
   * Null means every statement is kept; otherwise only statements whose normalized SQL equals it
   * exactly are stored.
   */
  private String statementFilter = null;
  private boolean includePpng = false;

  /**
   * Null means statements from any connection pool are kept.
   */
  private String connectionPoolSource = null;

  /**
   * Set at each path start and cleared after the first node that passes the pool check, so only
   * that node's web request URI is captured.
   */
  private boolean pendingWebRequest = false;

  private JdbcCassandraHelper.CassandraStateStack cassandraStateStack=new JdbcCassandraHelper.CassandraStateStack();

  /**
   * the normalizer helps cleaning the SQL statments
   */
  private final WhitespaceNormalizer whitespaceNormalizer = new WhitespaceNormalizer();

  /**
   * the helper object for the 'Fix Missing Pools' feature
   */
  private final FixMissingPoolsAnalyzerHelper fixMissingPoolsHelper;



  /**
   * Constructor constructor with the usual parameter objects.
   *
   * @param analyzerParameters
   *          the parameter object
   */
  public DatabaseStatementsTreeAnalyzer(AnalyzerParameters analyzerParameters) {
    // Without parameters the defaults stay: no statement filter, no sample correlation, no pool
    // restriction and no missing-pool helper.
    super(analyzerParameters);
    DatabaseStatementsTreeAnalyzerParameters sParams = (DatabaseStatementsTreeAnalyzerParameters) analyzerParameters;
    if (sParams != null) {
      this.statementFilter = sParams.getDatabaseStatement();
      this.includePpng = sParams.isIncludePPNG();
      connectionPoolSource = sParams.getConnectionPoolSource();
    }
    // Created only when missing pools are to be fixed; otherwise applyMissingPoolFallback returns
    // attachments unchanged.
    fixMissingPoolsHelper = (sParams != null && sParams.isFixMissingPools()) ?
        new FixMissingPoolsAnalyzerHelper(sParams.isFixInsignificantPools()) : null;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean analyzeExecPathStart(RootExecPathInterface rp,
      SessionBasedPurePathDataProvider sp) throws IOException {
    // Arms the capture of the web request URI for the first analyzed node of this path.
    pendingWebRequest = true;
    cassandraStateStack.analyzeExecPathStart(rp);
    return false;
  }


  /**
   * clean out the stack at the end of an execution path
   * {@inheritDoc}
   */
  @Override
  public void analyzeExecPathEnd(RootExecPathInterface rp,
      SessionBasedPurePathDataProvider sp, SessionBasedPurePathDataUpdater dp) {
    // Each Cassandra state finished with the path replaces the live stack with the snapshot taken
    // when its attachment was seen. storeCassandraCallStack therefore sees the nodes as they were
    // at that point, not at path end.
    for (JdbcCassandraHelper.CassandraNodeState state : cassandraStateStack.analyzeExecPathEnd()) {
      subPathStack.clear();
      subPathStack.addAll(state.getSubPathStack());
      storeCassandraCallStack(state.getDefiningNode().getExecPath(),state.getSqlMethodRecord(),state);
    }
    // Leaves no sub path entries behind for the next execution path.
    subPathStack.clear();
  }

  @Override
  protected boolean analyzeSubPathStart(ExecPathInterface partialexecPath,
      ExecPathNodeInterface latestExecutedPathNode,
      SessionBasedNodeDataProvider sessionBasedNodeDataProvider,
      boolean fullPath) throws IOException {
    cassandraStateStack.analyzeSubPathStart(partialexecPath,latestExecutedPathNode);
    // The node count lets the expander size the expanded sample sequence, which
    // collectApiMethodRecords later correlates with this sub path's nodes.
    MySubPathInfo subPathInfo = new MySubPathInfo(SampleExpander.expandSlices(partialexecPath.getSlices(),
        ServerAgentRecord.cast(partialexecPath.getTagAgent()), (ApiResolver) partialexecPath,partialexecPath.getNodeCount()));
    subPathStack.push(subPathInfo);
    return false;
  }

  @Override
  protected void analyzeSubPathEnd(ExecPathInterface partialexecPath,
      ExecPathNodeInterface latestExecutedPathNode,
      SessionBasedNodeDataProvider sessionBasedNodeDataProvider)
      throws IOException {
    cassandraStateStack.analyzeSubPathEnd(partialexecPath);
    // Must pair with the push in analyzeSubPathStart, or peek in analyzeExecPathNode would return
    // another sub path's entry.
    subPathStack.pop();
  }

  /**
   * for a {@link java.sql.PreparedStatement#execute()} call, build the full
   * call stack of {@link MethodRecord}s which lead to it from the correlated
   * API records and pass it on to be stored as a
   * {@link DatabaseStatementsTreeRecord}.
   *
   * @param execPathInterface the path in which this execute took place
   * @param callStack         the API records for the parent {@link ExecPathNodeInterface}
   * @param methodRecordToUse the record of the {@link java.sql.PreparedStatement} method
   */
  private void buildCallStack(ExecPathInterface execPathInterface, List<ApiMethodRecordWrapper> callStack,
      SqlMethodRecord methodRecordToUse, List<ExecPathNodeInterface> execPathNodeList,
      List<String> uris) {
    // Without correlated API records no stack is built and nothing is stored.
    if (callStack == null) {
      return;
    }

    // Twice the record count because each API record may be preceded by a synthetic web request
    // entry. For example, 3 records of which 2 match nodes with URIs use 5 of 6 slots; unused
    // trailing slots stay null and storeCallStack skips them.
    MethodRecord[] targetStack = new MethodRecord[callStack.size() * 2];
    OpenBitSet flagList = new OpenBitSet(callStack.size() * 2);
    String[] targetApiList = new String[callStack.size() * 2];
    double[] execTimeList = new double[callStack.size() * 2];

    int targetStackIdx = 0;

    for (ApiMethodRecordWrapper strippedListElement : callStack) {
      // nodeIdx indexes the flat list from collectExecPathNodes, which lines up with the list from
      // collectUris because both concatenate the sub paths in the same order with equal lengths.
      int nodeIdx = findNodeIndex(
          strippedListElement.getMethodRecord(), execPathNodeList);
      if (nodeIdx >= 0) {
        String curUri = uris.get(nodeIdx);
        if (!"".equals(curUri)) {
          targetStack[targetStackIdx] = new MethodRecord( curUri,"", "" );
          targetApiList[targetStackIdx] = PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST
          .getLocalizedString();
          // Web request entries carry -1 as their time since they are markers, not measured calls.
          execTimeList[targetStackIdx] = -1;
          flagList.set(targetStackIdx);
          targetStackIdx++;
        }
      }

      targetStack[targetStackIdx] = strippedListElement.getMethodRecord();
      targetApiList[targetStackIdx] = strippedListElement.getApi();
      execTimeList[targetStackIdx] = strippedListElement.getTotalExecTime();



      // Only records that match an instrumented node are flagged; purely sampled entries stay
      // unflagged.
      if (nodeIdx >= 0) {
        flagList.set(targetStackIdx);
      }
      targetStackIdx++;
    }

    // The node-list index set in analyzeExecPathNode does not refer to positions in this combined
    // array, so it is reset before storeCallStack compares indices.
    methodRecordToUse.resetIndex();
    storeCallStack(execPathInterface, new CallStack(targetStack, targetApiList,
        flagList, methodRecordToUse.getSql(), execTimeList), methodRecordToUse);
  }

  /**
   * Matches by class-and-method name, so with repeated methods the first, outermost node wins;
   * returns -1 for a null record or no match.
   */
  private int findNodeIndex(MethodRecord lastMethodRecord, List<ExecPathNodeInterface> nodeList) {
    if (lastMethodRecord == null) {
      return -1;
    }

    for (int i = 0; i < nodeList.size(); i++) {
      ExecPathNodeInterface curNode = nodeList.get(i);
      if (curNode != null
          && curNode.getMetaMethod() != null
          && curNode.getMetaMethod().getMethodRecord() != null
          && lastMethodRecord.getClassAndMethodName().equals(
              curNode.getMetaMethod().getMethodRecord().getClassAndMethodName())) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isExecuteRecord(MethodRecord record) {
    return AbstractDatabaseAnalyzer.isExecuteMethod(record.getMethodName(), record.getClassName());
  }

  private void storeCallStack(ExecPathInterface execPathInterface,
      CallStack newStack, SqlMethodRecord methodRecordToUse) {
    // Checked again here because the deferred Cassandra path in analyzeExecPathEnd bypasses
    // processSqlRecord.
    if (statementFilter != null && !statementFilter.equals(methodRecordToUse.getSql())) {
      return;
    }

    if (newStack == null || newStack.methodRecords == null) {
      return;
    }
    MethodRecord[] methodRecordArr = newStack.methodRecords;

    ArrayList<MethodRecord> resArr = new ArrayList<MethodRecord>();
    ArrayList<String> resApiList = new ArrayList<String>();
    ArrayList<CounterInterface> resCounterList = new ArrayList<CounterInterface>();
    // Stays at the array length if the statement's record is never reached; the later contains
    // check then drops the stack.
    int lastIdx = methodRecordArr.length;

    // copy reversed
    for (int i = 0; i < methodRecordArr.length; i++) {
      MethodRecord curMethodRecord = methodRecordArr[i];
      if (curMethodRecord != null) {
        resArr.add(0, curMethodRecord);
        resApiList.add(0, newStack.apiNames[i]);
        SingleValueCounter curCounter = new SingleValueCounter();
        resCounterList.add(0, curCounter);

        // the last record of the stack only gets a time if it is an execute method
        if (i + 1 < methodRecordArr.length || isExecuteRecord(curMethodRecord)) {
          curCounter.set(newStack.execTimes[i]);
        }

        // With an index of 0 or more, a match counts only at that exact position, so a method
        // repeated in recursion resolves to the node itself. An index of 3 ignores equal records
        // at 1 or 2.
        boolean idxOk = true;
        if (methodRecordToUse.getIndex()>=0) {
          idxOk = methodRecordToUse.getIndex() == i;
        }

        if (curMethodRecord.equals(methodRecordToUse.getRecord()) && idxOk) {
          lastIdx = i;
          break;
        }
      }
    }

    // Agent-aggregated database time becomes an extra leading entry with an empty MethodRecord and
    // the placeholder API name.
    if (!methodRecordToUse.getDbTime().isEmpty()) {
      resApiList.add(0, DatabaseStatementsTreeRecord.DATABASE_INFO_NODE_PLACEHOLDER);
      resCounterList.add(0, methodRecordToUse.getDbTime());
      resArr.add(0,new MethodRecord(null, null, null));
    }

    // Mirrors the flags to the reversed order: bit i becomes lastIdx - i, so with lastIdx 2 the
    // statement's bit 2 moves to 0 and the outermost bit 0 moves to 2.
    OpenBitSet intermediateFlags = new OpenBitSet(lastIdx);
    for (int i = 0; i <= lastIdx; i++) {
      if (newStack.flags.get(i)) {
        intermediateFlags.set(lastIdx - i);
      }
    }

    // True when the statement's own record was reached; otherwise resArr holds only outer frames
    // and nothing is stored.
    if (!resArr.contains(methodRecordToUse.getRecord())) {
      return;
    }

    MethodRecord[] resultCallStack = resArr.toArray(new MethodRecord[resArr
        .size()]);

    // The key must hold the truncated, reversed records, with its hash recomputed, before lookup.
    // Only then do identical paths from different executions meet in the map.
    newStack.replaceMethodRecords(resultCallStack);
    DatabaseStatementsTreeRecord record = recordsByCallStack.get(newStack);
    if (record == null) {
      record = new DatabaseStatementsTreeRecord(methodRecordToUse.getSql(),
          resultCallStack, intermediateFlags, methodRecordToUse.getRecord(),
          resApiList.toArray(new String[resApiList.size()]));
      recordsByCallStack.put(newStack, record);
    }
    // Runs for new and existing records alike, so each stored execution adds its per-frame times
    // and execution count.
    record.updateExecTimesAndCount(resCounterList, methodRecordToUse.getExecutions());
    addDrilldownDataToRecord(record, execPathInterface.getRootPath());
  }

  /**
   * put the node at its depth in the sub path and drop the deeper nodes
   */
  private void addNodeToSubPath(MySubPathInfo subPathInfo, ExecPathNodeInterface epn) {
    // Nodes without a meta method are not kept, so they neither occupy a slot nor truncate the
    // list.
    if (epn.getMetaMethod() == null) {
      return;
    }
    // Example: nodes at depths [0,1,2,3] and a new node at depth 1 give [0, new]; the deeper
    // entries and their URIs are removed. With 4 entries, a node at depth 4 is appended.
    if (subPathInfo.nodes.size() > epn.getDepth()) {
      subPathInfo.nodes.set(epn.getDepth(), epn);
      subPathInfo.uris.set(epn.getDepth(), "");
      int size = subPathInfo.nodes.size();
      for (int i = epn.getDepth() + 1; i < size; i++) {
        subPathInfo.nodes.remove(epn.getDepth() + 1);
        subPathInfo.uris.remove(epn.getDepth() + 1);
      }
    } else {
      subPathInfo.nodes.add(epn);
      subPathInfo.uris.add("");
    }
  }

  @Override
  public void analyzeExecPathNode(ExecPathNodeInterface epn,
      SessionBasedNodeDataProvider sdp) throws IOException {
    // The Cassandra state sees every node, before any of the filters below can return early.
    cassandraStateStack.analyzeExecPathNode(epn);

    // accumulate the API method calls(executePreparedStatement)
    if(!MethodUtils.shouldAnalyzeMethod((byte)epn.getTechnologyType(),epn.getMetaMethod())){
      return;
    }

    if (epn.isExceptionNode()) {
      return;
    }

    // Assumes a sub path is open; the node always goes into the innermost one.
    MySubPathInfo currentPathInfo = subPathStack.peek();
    addNodeToSubPath(currentPathInfo, epn);

    if(currentPathInfo.resolver!=null){
      // Tells the sub path's sample resolver which instrumented method this node is, for later
      // correlation of samples.
      currentPathInfo.resolver.setInstrumentedMetaMethod(epn);
    }

    // Attachments must be loaded before any getFirstNodeAttachment call below.
    sdp.readNodeAttachments();

    // check the connection pool node attachment
    ConnectionPoolNodeAttachment cpna = epn
        .getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);

    // apply the "missing pool fallback" mechanism
    if (cpna != null) {
      cpna = applyMissingPoolFallback(cpna, epn);
    }

    if (cpna != null) {
      String curSource = ConnectionPoolRecord.getSource(cpna.getType(),
          cpna.getPoolUsername(), cpna.getDbName(), cpna.getDbHost(),
          cpna.getPoolName(), cpna.getUrl());
      if (connectionPoolSource != null
          && !connectionPoolSource.equals(curSource)) {
          // A pool of type 8 is still kept when its source differs from the filter.
          if (cpna.getType() != 8) {
            return;
          }
      }
    }

    //cache previous web requests
    if (pendingWebRequest) {
      // check the WebRequest node attachment
      WebRequestNodeAttachment wrna = epn
          .getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
      // Stores the URI in the slot of the node just added by addNodeToSubPath.
      if (wrna != null && currentPathInfo.uris.size()>0) {
        currentPathInfo.uris.set(currentPathInfo.uris.size()-1, wrna.getUri());
      }
    }

    pendingWebRequest = false;

    SqlMethodRecord record=new SqlMethodRecord();
    // Position of this node in its sub path's list, which storeCallStack uses to pick the exact
    // matching frame.
    record.setIndex(currentPathInfo.nodes.size()-1);


    // check for a SQL statement
    SQLNodeAttachment sna = epn.getFirstNodeAttachment(SQLNodeAttachment.TYPE);
    if (sna != null) {

      // check for execute method on the node
      MetaMethod meta = epn.getMetaMethod();
      MethodRecord epnMeth = meta == null ? null : meta.getMethodRecord();
      // One execution for an execute method or a node without a method record, zero otherwise; a
      // non-execute call such as a prepare carries no execution count.
      int curExecutions = epnMeth != null && !AbstractDatabaseAnalyzer.isExecuteMethod(epnMeth.getMethodName(), epnMeth.getClassName()) ? 0 : 1;
      record.setRecord( epnMeth );

      String sql = whitespaceNormalizer.normalizeWhitespace(sna.getSql());
      // For CICS DB2 nodes the statement string from the node is appended to the normalized SQL.
      if (SqlEquivalentZosUtils.isCicsDB2(SqlEquivalentZosUtils
          .getZosFlags(epn))) {
        sql = SqlEquivalentZosUtils
            .appendStatementString(sql, epn);
      }

      record.setSql( sql );
      record.setExecutions( curExecutions );

      processSqlRecord(record, epn);
      return;
    }

    // check for aggregate node with db info
    DBStatementAggregateNodeAttachment dbAggregate = epn
        .getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
    if (dbAggregate != null) {
      // An aggregate is attributed to its parent, the node one level up in the current sub path.
      // If none is found, the record keeps no SQL or method record.
      ExecPathNodeInterface execPathNode = findNodeAtDepth(epn.getDepth());
      if (execPathNode != null) {
        record.setSql( whitespaceNormalizer.normalizeWhitespace( dbAggregate.getSql()) );
        record.setRecord( execPathNode.getMetaMethod().getMethodRecord() );
        record.setExecutions( dbAggregate.getExecutions() );
        // Fills the record's DB time counter, which storeCallStack turns into a leading
        // placeholder entry.
        SqlEquivalentUtils.addAgentAggregatedDatabaseTimes(dbAggregate,record.getDbTime());
      }
      processSqlRecord(record, epn);
      return;
    }

    SqlEquivalentNodeAttachmentInterface senai = epn
        .getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
    // Cassandra statements are not stored now. The state receives clones of all open sub paths and
    // the record, and analyzeExecPathEnd stores them. Nothing happens if the helper returns no
    // state.
    if (senai instanceof CassandraNodeAttachment) {
      fillRecordFromAttachment(epn, cpna, record, senai);
      CassandraNodeAttachment cna=(CassandraNodeAttachment)senai;
      JdbcCassandraHelper.CassandraNodeState state=this.cassandraStateStack.handleSqlEquivalentNodeAttachment(epn, getAnalyzerParameters(), cna, cpna,null);
      if (state!=null) {
        for (MySubPathInfo mySubPathInfo : subPathStack) {
          state.getSubPathStack().add(mySubPathInfo.clone());
        }
        state.setSqlMethodRecord(record);
      }
    } else if (senai != null) {
      // Other SQL-equivalent attachments are processed immediately, like SQL attachments.
      fillRecordFromAttachment(epn, cpna, record, senai);
      processSqlRecord(record, epn);
    }
  }


  private void fillRecordFromAttachment(ExecPathNodeInterface epn,
      ConnectionPoolNodeAttachment cpna, SqlMethodRecord methodRecordToUse,
      SqlEquivalentNodeAttachmentInterface senai) {
    methodRecordToUse.setRecord( epn.getMetaMethod().getMethodRecord() );

    // Uses the database view of the statement; the pool's database name is passed when present, ""
    // otherwise.
    methodRecordToUse.setSql( whitespaceNormalizer.normalizeWhitespace(senai
        .getDatabaseStatement(com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView,
            epn.getMetaMethod().getMethodRecord().getMethodName(),
            cpna == null ? "" : cpna.getDbName())) );

    methodRecordToUse.setExecutions( senai.getExecutions() );
  }

  private void processSqlRecord(SqlMethodRecord methodRecordToUse,
      ExecPathNodeInterface epn) {
    // Filtering before correlation avoids expanding samples for statements that would be dropped
    // anyway.
    if (statementFilter != null && !statementFilter.equals(methodRecordToUse.getSql())) {
      return;
    }

    // we should construct the call tree
    if (!includePpng) {
      storeCassandraCallStack(epn.getExecPath(),methodRecordToUse,null);
    }
    // correlate the current PreparedStatement.execute with that of other nodes
    // in the same path
    else {
      // Correlates samples of every open sub path. Only if the statement's method appears among
      // the API records is the sampled stack used; otherwise the node-only stack is built.
      List<ApiMethodRecordWrapper> resultApiCallStack = collectApiMethodRecords(epn.getExecPath());
      if (DatabaseStatementsSamplingAnalyzerWrapper.listContainsMethodRecord(
          resultApiCallStack, methodRecordToUse.getRecord())) {
        buildCallStack(epn.getExecPath(), resultApiCallStack,
            methodRecordToUse, collectExecPathNodes(), collectUris());
      } else {
        // no?: construct a DB only call tree
        storeCassandraCallStack(epn.getExecPath(),methodRecordToUse,null);
      }
    }
  }

  /**
   * apply a "missing pool fallback" to transform a missing connection pool to a fake one
   * @param cpna the connection pool attachment of the node
   * @param epn the node carrying the attachment
   * @return the attachment to use
   */
  private ConnectionPoolNodeAttachment applyMissingPoolFallback(
      ConnectionPoolNodeAttachment cpna, ExecPathNodeInterface epn) {
    // The helper may substitute a fallback attachment scoped by the node when the real pool is
    // missing.
    if (fixMissingPoolsHelper != null) {
      cpna = fixMissingPoolsHelper.maybeFallback(cpna, fixMissingPoolsHelper.defaultScopeRef(epn));
    }
    return cpna;
  }

  /**
   * Searches the current sub path from the innermost node outward for the first node one level
   * above the given depth, i.e. the parent. Returns null if there is none.
   */
  private ExecPathNodeInterface findNodeAtDepth(int depth) {
    MySubPathInfo currentPathInfo = subPathStack.peek();

    List<ExecPathNodeInterface> nodes = currentPathInfo.nodes;

    for (int i = nodes.size() - 1; i >= 0; i--) {
      ExecPathNodeInterface curNode = nodes.get(i);
      if (curNode.getDepth() + 1 == depth) {
        return curNode;
      }
    }
    return null;
  }

  /**
   * try to figure out on which {@link MetaMethod} the {@link SQLNodeAttachment}
   * was opened
   *
   * @param epi the current path
   * @return the list of candidate API Method records
   */
  private List<ApiMethodRecordWrapper> collectApiMethodRecords(ExecPathInterface epi) {
    // Records are concatenated in stack iteration order, one block per open sub path.
    List<ApiMethodRecordWrapper> result = new ArrayList<ApiMethodRecordWrapper>();

    for (MySubPathInfo mySubPathInfo : subPathStack) {
      result.addAll(DatabaseStatementsSamplingAnalyzerWrapper
          .extractApiMethodRecords(DatabaseStatementsSamplingAnalyzerWrapper
              .correlateSamples(mySubPathInfo.nodes, mySubPathInfo.sequence, epi, false, progressInfo)));
    }


    return result;
  }

  /**
   * Same iteration order as collectUris, so index i in both lists describes the same node.
   */
  private List<ExecPathNodeInterface> collectExecPathNodes() {
    List<ExecPathNodeInterface> result = new ArrayList<ExecPathNodeInterface>();

    for (MySubPathInfo mySubPathInfo : subPathStack) {
      result.addAll(mySubPathInfo.nodes);
    }

    return result;
  }

  private List<String> collectUris() {
    List<String> uriList = new ArrayList<String>();

    for (MySubPathInfo mySubPathInfo : subPathStack) {
      uriList.addAll(mySubPathInfo.uris);
    }

    return uriList;
  }

  /**
   * create a minimal call stack only if we find no API stack
   */
  private void storeCassandraCallStack(ExecPathInterface execPathInterface,
      SqlMethodRecord methodDataToUse,JdbcCassandraHelper.CassandraNodeState state) {
    // The first pass counts nodes plus non-empty URIs to size the arrays exactly. Example: sub
    // paths with 3 and 2 nodes and one URI give 6 slots.
    int totalEpnCount=0;
    for (MySubPathInfo subPathInfo : subPathStack) {
      if (subPathInfo != null) {
        totalEpnCount += subPathInfo.nodes.size();
        for (String uri : subPathInfo.uris) {
          if (!"".equals(uri)) {
            totalEpnCount ++;
          }
        }
      }
    }

    // With no open sub path nodes nothing is stored.
    if (totalEpnCount==0) {
      return;
    }
    MethodRecord[] targetStack = new MethodRecord[totalEpnCount];
    OpenBitSet flagList = new OpenBitSet(totalEpnCount);
    String[] targetApiList = new String[totalEpnCount];
    double[] execTimeList = new double[totalEpnCount];
    int targetStackIdx = 0;
    for(int i=0;i<subPathStack.size();i++){
      MySubPathInfo subPathInfo=subPathStack.get(i);
      if (subPathInfo != null) {
        for (int j = 0; j < subPathInfo.nodes.size(); j++) {
          ExecPathNodeInterface epn = subPathInfo.nodes.get(j);
          if (epn != null) {
            String uri = subPathInfo.uris.get(j);
            // A URI produces a web request entry with time -1 directly before its node.
            if (uri != null && !"".equals(uri)) {
              targetStack[targetStackIdx] = new MethodRecord((byte)1,uri, "", "");

              targetApiList[targetStackIdx] = PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST
                  .getLocalizedString();
              execTimeList[targetStackIdx] = -1;

              flagList.set(targetStackIdx);
              targetStackIdx++;
            }
            
            SqlEquivalentNodeAttachmentInterface senai = epn
                .getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
            targetStack[targetStackIdx] = epn.getMetaMethod().getMethodRecord();
            targetApiList[targetStackIdx] = epn.getMostSignificantApi();
            // SQL-equivalent nodes use their time without suspension, other nodes their total
            // time; the node that defined a Cassandra state takes the state's database time
            // instead.
            if (senai != null) {
              execTimeList[targetStackIdx] = epn.getTotalTimeWithoutSuspension();
            } else {
              execTimeList[targetStackIdx] = epn.getTotalTime();
            }
            if (state!=null && state.getDefiningNode()==epn) {
              execTimeList[targetStackIdx] = state.getDatabaseTime();
            }
            // Every entry of a node-only stack is flagged, since each comes from an instrumented
            // node.
            flagList.set(targetStackIdx);
            targetStackIdx++;
          }
        }
      }
    }
    storeCallStack(execPathInterface, new CallStack(targetStack, targetApiList, flagList, methodDataToUse.getSql(),
        execTimeList),
        methodDataToUse);
  }

  @Override
  public Collection<DatabaseStatementsTreeRecord> getRecords() {
    // Returns the map's live value view; records already returned keep changing if more paths are
    // analyzed.
    return recordsByCallStack.values();
  }

  @Override
  public int getCurrentNumberOfResultRecords() {
    return recordsByCallStack.values().size();
  }

  /**
   * Helper class used as keys for the maps
   */
  private static final class CallStack {
    private MethodRecord[] methodRecords;

    private final OpenBitSet flags;

    /**
     * Cached hash of methodRecords; it must be recomputed whenever the array is replaced, which
     * replaceMethodRecords does. storeCallStack replaces before get and put, never after.
     */
    private int hash;

    private final String[] apiNames;

    private final String sql;

    private final double[] execTimes;

    private CallStack(MethodRecord[] methodRecords, String[] apiNames,
        OpenBitSet flags, String sql, double[] execTimes) {
      this.apiNames = apiNames;
      this.flags = flags;
      assert methodRecords != null : "must not pass null";
      this.methodRecords = methodRecords;
      this.hash = Arrays.hashCode(methodRecords);
      this.sql = sql;
      this.execTimes = execTimes;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if(obj == null)
        return false;
      if(obj.getClass() != CallStack.class)
        return false;

      CallStack tmp = (CallStack) obj;
      if (this.sql != null && !this.sql.equals(tmp.sql))
        return false;
      return Arrays.equals(this.methodRecords, tmp.methodRecords);
    }

    @Override
    public int hashCode() {
      return hash;
    }

    private void replaceMethodRecords(MethodRecord[] records){
      assert records != null : "must not pass null";
      methodRecords = records;
      hash = Arrays.hashCode(methodRecords);
    }
  }


  @Override
  public SessionReadingOptions getDeserializationOptions() {
    // SQL, method and sampling data are needed for the attachments, node methods and sample
    // expansion used above.
    SessionReadingOptions options = new SessionReadingOptions();
    options.readExceptions = true;
    options.readArguments = true;
    options.readSql = true;
    options.readMethod = true;
    options.readSamplingData = true;
    return options;
  }
}
