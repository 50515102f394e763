/*
 * Holds the settings of the database statements tree analyzer: a statement text, a PPNG flag, a
 * connection pool source and two pool-repair flags whose defaults come from
 * FixMissingPoolsAnalyzerHelper. The copy constructor carries all five fields after the superclass
 * has copied its own state, and copy() relies on it. Only the two pool flags go through the
 * memento. saveConfiguration writes them under fixed keys, and restoreConfiguration reads them
 * back through the setters, so listeners hear of any value that changes. Equality of internal
 * state compares all five fields.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Objects;

/**
 * AnalyzerParameters specific for a Database Statements Tree analyzer.
 * 
 */
public class DatabaseStatementsTreeAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	/** {@value} */
	private static final long serialVersionUID = 1L;

	/**
	 * The statement may be null; hasInternalEqualState uses Objects.equals, so two nulls count as
	 * equal.
	 */
	private String databaseStatement;
	private boolean includePPNG;
	private String connectionPoolSource;
    /**
     * Starts at the helper's default. restoreConfiguration falls back to the current value, so a
     * memento lacking this key keeps whatever is set at that moment.
     */
    private boolean fixMissingPools = FixMissingPoolsAnalyzerHelper.FIX_MISSING_POOLS_DEFAULT_ENABLED;
    private boolean fixInsignificantPools = FixMissingPoolsAnalyzerHelper.FIX_INSIGNIFICANT_POOLS_DEFAULT_ENABLED;

    public DatabaseStatementsTreeAnalyzerParameters() {
    }

    /**
     * Copy constructor.
     */

    protected DatabaseStatementsTreeAnalyzerParameters(DatabaseStatementsTreeAnalyzerParameters source) {
        // The superclass copies its own state first; this class then copies its five fields one by
        // one.
        super(source);

        this.databaseStatement = source.databaseStatement;
        this.includePPNG = source.includePPNG;
        this.connectionPoolSource = source.connectionPoolSource;
        this.fixMissingPools = source.fixMissingPools;
        this.fixInsignificantPools = source.fixInsignificantPools;
    }

    @Override
    public AnalyzerType getType() {
        return AnalyzerType.databaseTreeStatements;
    }

    @Override
    public DatabaseStatementsTreeAnalyzerParameters copy() throws ObjectCopyException {
        return new DatabaseStatementsTreeAnalyzerParameters(this);
    }

    @Override
    protected boolean hasInternalEqualState(AnalyzerParameters obj) {
        // Only instances of this class with the same field values pass this check.
        if (!(obj instanceof DatabaseStatementsTreeAnalyzerParameters)) return false;
        DatabaseStatementsTreeAnalyzerParameters other = (DatabaseStatementsTreeAnalyzerParameters) obj;
        return this.fixMissingPools == other.fixMissingPools
                && this.fixInsignificantPools == other.fixInsignificantPools
                && this.includePPNG == other.includePPNG
                && Objects.equals(this.databaseStatement, other.databaseStatement)
                && Objects.equals(this.connectionPoolSource, other.connectionPoolSource);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void restoreConfiguration(MementoInterface config,  StatefulObjectCacheInterface populator) {
        // The current value is the fallback, so a missing key leaves the flag unchanged. Because
        // the setter compares old and new values, it then fires no change event.
        setFixMissingPools(config.getBoolean("fixMissingPools", this.fixMissingPools));
        setFixInsignificantPools(config.getBoolean("fixInsignificantPools", this.fixInsignificantPools));
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void saveConfiguration(MementoInterface config, MementoCacheInterface cache) {
        // These keys must match those read in restoreConfiguration. If only one side were renamed,
        // saved settings would load as the current value instead.
        config.putBoolean("fixMissingPools", this.fixMissingPools);
        config.putBoolean("fixInsignificantPools", this.fixInsignificantPools);
    }

    public String getDatabaseStatement() {
        return this.databaseStatement;
    }

    public void setDatabaseStatement(String databaseStatement) {
        this.databaseStatement = databaseStatement;
    }

    public boolean isIncludePPNG() {
        return this.includePPNG;
    }

    public void setIncludePPNG(boolean includePPNG) {
        this.includePPNG = includePPNG;
    }

    public String getConnectionPoolSource() {
        return this.connectionPoolSource;
    }

    public void setConnectionPoolSource(String connectionPoolSource) {
        this.connectionPoolSource = connectionPoolSource;
    }

    /**
     * Sets whether missing pool nodes should be fixed.
     *
     * @param fixMissingPools boolean indicating if the options should be enabled
     */

    public void setFixMissingPools(boolean fixMissingPools) {
        // The event fires only on a real change, so setting true when the flag is already true
        // does nothing. The field is written before the event, so listeners that read it see the
        // new value.
        boolean oldValue = this.fixMissingPools;
        if (oldValue != fixMissingPools) {
            this.fixMissingPools = fixMissingPools;
            firePropertyChange("fixMissingPools", oldValue, fixMissingPools);
        }
    }

    /**
     * Sets whether pool node drillDownCol == 0 should be removed.
     *
     * @param fixInsignificantPools boolean indicating if the option should be enabled
     */

    public void setFixInsignificantPools(boolean fixInsignificantPools) {
        // Same pattern as setFixMissingPools: no event unless the value actually changes, and the
        // field is updated before listeners are told.
        boolean oldValue = this.fixInsignificantPools;
        if (oldValue != fixInsignificantPools) {
            this.fixInsignificantPools = fixInsignificantPools;
            firePropertyChange("fixInsignificantPools", oldValue, fixInsignificantPools);
        }
    }

    /**
     * Returns whether missing pool nodes should be fixed.
     *
     * @return boolean indicating if the option is enabled
     */

    public boolean isFixMissingPools() {
        return this.fixMissingPools;
    }

    /**
     * Returns whether pool node drillDownCol == 0 should be fixed.
     *
     * @return boolean indicating if the option is enabled
     */

    public boolean isFixInsignificantPools() {
        return this.fixInsignificantPools;
    }

}
