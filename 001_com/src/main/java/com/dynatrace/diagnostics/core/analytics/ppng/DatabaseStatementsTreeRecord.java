/*
 * Holds one database statement together with the call stack that led to it, a parallel array of
 * API names and one timing accumulator per stack level, plus a total execution count. Callers feed
 * it through updateExecTimesAndCount, which adds one counter per stack level and bumps the count.
 * Equality, hashing and node matching are delegated to SqlEquivalentUtils; matching also requires
 * the entry method at stack[0] to agree with the node. Bind keys, bind values and connection pool
 * info are never stored: the getters return null and the setters do nothing.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.StatementInfoInterface;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DatabaseStatementsTreeRecord extends BaseRecord implements StatementInfoInterface {

    public static String DATABASE_INFO_NODE_PLACEHOLDER = "__DATABASE_SUMMARY__";

    private String                   databaseStatement;
    private MethodRecord             databaseMethodRecord;
    /**
     * Index i lines up with apis[i] and dbTimes[i]; the five-argument constructor rejects arrays
     * of unequal length.
     */
    private MethodRecord[]           stack;
    private OpenBitSet               instrumentationInfo;
    private String[]                 apis;
    /**
     * One accumulator per stack level, filled in place by updateExecTimesAndCount.
     */
    private StatCounter[]            dbTimes;
    /**
     * Running sum of every execCount passed to updateExecTimesAndCount.
     */
    private int                      executions;

    /**
     * Leaves every field null and executions at 0, so getDbTimes returns null until setDbTimes is
     * called.
     */
    public DatabaseStatementsTreeRecord() {}

    public DatabaseStatementsTreeRecord(String databaseStatement,
                                        MethodRecord[] stack,
                                        OpenBitSet instrumentationInfo, 
                                        MethodRecord databaseMethodRecord,
                                        String[] apis) {
        // Checked before any field is set; a 3-entry stack with 2 apis throws "Inconsistent stack
        // height: 3 <> 2". A null stack or apis fails here with NullPointerException.
        if (stack.length != apis.length) {
            throw new IllegalArgumentException("Inconsistent stack height: " + stack.length + " <> " + apis.length);
        }
        this.stack = stack;
        this.instrumentationInfo = instrumentationInfo;
        this.databaseStatement = databaseStatement;
        this.databaseMethodRecord = databaseMethodRecord;
        this.apis = apis;
        // Each level gets its own StatCounter so later additions for one level never touch
        // another.
        this.dbTimes = new StatCounter[apis.length];
        for (int i = 0; i < apis.length; i++) {
            this.dbTimes[i] = new StatCounter();
        }

        assert(stack.length == apis.length);
        assert(stack.length == dbTimes.length);
    }

    @Override
    public Record.RecordType getRecordType() {
        return Record.RecordType.DatabaseStatementsTreeRecord;
    }

    @Override
    public int compareTo(Record o) {
        // Every pair compares as equal, so a stable sort of these records keeps their input order.
        return 0;
    }

    @Override
    public String toString() {
        return databaseStatement;
    }

    @Override
    public boolean matchesNode(NodeInfoInterface nii) {
        return SqlEquivalentUtils.statementMatchesNode(this, nii) && matchesEntryMethod(nii);
    }

    private boolean matchesEntryMethod(NodeInfoInterface nii) {
        // A node without a meta method matches any stack; otherwise stack[0] must be non-null and
        // agree on both compact method name and class name.
        return nii.getMetaMethod() == null ||
            (this.stack[0] != null &&
                this.stack[0].getCompactMethodName().equals(nii.getCompactMethodName()) &&
                this.stack[0].getClassName().equals(nii.getClassName()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Base-record equality must hold before the class check and the cast below.
        if (!super.equals(o)) return false;
        if (getClass() != o.getClass()) return false;

        DatabaseStatementsTreeRecord dstr = (DatabaseStatementsTreeRecord) o;

        // getConnectionPoolInfo always returns null here, so the pool check compares null with
        // null and the statement comparison decides.
        return SqlEquivalentUtils.poolsEqual(getConnectionPoolInfo(), dstr.getConnectionPoolInfo()) &&
                SqlEquivalentUtils.statementsEqual(this, dstr);
    }

    @Override
    public int hashCode() {
        // Mixes in the same parts as equals, in the same order: base hash, pool (always null),
        // then statement.
        int result = super.hashCode();
        result = SqlEquivalentUtils.poolHashCode(getConnectionPoolInfo(), result);
        return SqlEquivalentUtils.statementHashCode(this, result);
    }

    public MethodRecord[] getStack() {
        return stack;
    }

    public void setStack(MethodRecord[] stack) {
        this.stack = stack;
    }

    public OpenBitSet getInstrumentationInfo() {
        return instrumentationInfo;
    }

    public void setInstrumentationInfo(OpenBitSet instrumentationInfo) {
        this.instrumentationInfo = instrumentationInfo;
    }

    public int getExecutions() {
        return executions;
    }

    public void setExecutions(int executions) {
        this.executions = executions;
    }

    public String getDatabaseStatement() {
        return this.databaseStatement;
    }

    public void setDatabaseStatement(String databaseStatement) {
      this.databaseStatement = databaseStatement;
    }

    public MethodRecord getDatabaseMethodRecord() {
        return databaseMethodRecord;
    }

    public void setDatabaseMethodRecord(MethodRecord databaseMethodRecord) {
        this.databaseMethodRecord = databaseMethodRecord;
    }

    public String[] getApis() {
        return apis;
    }

    public void setApis(String[] apis) {
        this.apis = apis;
    }

    public void updateExecTimesAndCount(List<CounterInterface> counters, int execCount) {
        int l = counters.size();
        // Counters must arrive in stack-level order; with 3 counters and 3 levels each is added to
        // its level, but with 2 counters none are added (or the assert fails when assertions are
        // on). The execution count is added in either case.
        assert l == dbTimes.length;
        if (l == dbTimes.length) {
            for (int i = 0; i < l; i++) {
                dbTimes[i].add(counters.get(i));
            }
        }
        executions += execCount;
    }

    @Override
    public String getInternalDatabaseStatement() {
        return databaseStatement;
    }

    @Override
    public String[] getBindKeys() {
        // Bind data is not kept, so both bind getters return null and both setters discard their
        // argument.
        return null;
    }

    @Override
    public String[] getBindValues() {
        return null;
    }

    @Override
    public ConnectionPoolInfoInterface getConnectionPoolInfo() {
        return null;
    }

    @Override
    public void setBindKeys(String[] bindKeys) {
        // ignore
    }

    @Override
    public void setBindValues(String[] bindValues) {
        // ignore
    }

    public StatCounter[] getDbTimes() {
        // Returns the live array, so changes to its counters change this record.
        return dbTimes;
    }

    public void setDbTimes(StatCounter[] dbTimes) {
        this.dbTimes = dbTimes;
    }
}
