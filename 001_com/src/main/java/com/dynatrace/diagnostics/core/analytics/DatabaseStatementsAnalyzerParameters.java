/*
 * Holds the settings for the database statements analyzer on top of the record limit kept by the
 * superclass: an optional statement text, a flag for including PPNG, and a connection pool source.
 * The copy constructor passes the source to the superclass constructor and then copies these three
 * fields, copy() goes through that constructor, and hasInternalEqualState compares the same three
 * fields, so a new field has to be added in all three places.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Objects;

public class DatabaseStatementsAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
	
	private static final long serialVersionUID = 1L;
	
	private String databaseStatement;
	private boolean includePPNG;
	private String connectionPoolSource;
	
	public DatabaseStatementsAnalyzerParameters() {}
	
	protected DatabaseStatementsAnalyzerParameters(DatabaseStatementsAnalyzerParameters dbsap) {
		super(dbsap);
		this.databaseStatement = dbsap.databaseStatement;
		this.includePPNG = dbsap.includePPNG;
		this.connectionPoolSource = dbsap.connectionPoolSource;
	}
	
	/** {@inheritDoc} */
	@Override
	public AnalyzerType getType() {
		// The type is fixed, so every instance reports the database tree statements analyzer type.
		return AnalyzerType.databaseTreeStatements;
	}
	
	/** {@inheritDoc} */
	@Override
	public DatabaseStatementsAnalyzerParameters copy() throws ObjectCopyException {
		return new DatabaseStatementsAnalyzerParameters(this);
	}

	/** {@inheritDoc} */
	@Override
	protected boolean hasInternalEqualState(AnalyzerParameters params) {
		// instanceof also accepts subclasses, and a null argument fails this test and yields false
		// rather than throwing.
		if (!(params instanceof DatabaseStatementsAnalyzerParameters)) {
			return false;
		}
		DatabaseStatementsAnalyzerParameters other = (DatabaseStatementsAnalyzerParameters) params;
		
		// Objects.equals treats two null strings as equal, so two parameter sets with no statement
		// and no pool source match whenever their flags match.
		return includePPNG == other.includePPNG
				&& Objects.equals(databaseStatement, other.databaseStatement)
				&& Objects.equals(connectionPoolSource, other.connectionPoolSource);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void restoreConfiguration(final MementoInterface mi, final StatefulObjectCacheInterface soci) {
	}
	
	/** {@inheritDoc} */
	@Override
	protected void saveConfiguration(final MementoInterface mi, final MementoCacheInterface mci) {
	}

	public String getDatabaseStatement() {
		return databaseStatement;
	}

	public void setDatabaseStatement(String databaseStatement) {
		this.databaseStatement = databaseStatement;
	}

	public boolean isIncludePPNG() {
		return includePPNG;
	}

	public void setIncludePPNG(boolean includePPNG) {
		this.includePPNG = includePPNG;
	}

	public String getConnectionPoolSource() {
		return connectionPoolSource;
	}

	public void setConnectionPoolSource(String connectionPoolSource) {
		this.connectionPoolSource = connectionPoolSource;
	}
	

}
