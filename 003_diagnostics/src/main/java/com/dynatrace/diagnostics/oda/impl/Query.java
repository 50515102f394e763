/*
 * Turns a query text into one registered data table and hands out that table's metadata and rows.
 * prepare must run first: it checks that the text is a UUID, looks the table up in the plug-in
 * activator and keeps it in m_table. getMetaData and executeQuery then read m_table, and close
 * drops it again. A row limit set with setMaxRows is passed to each result set that executeQuery
 * creates. The parameter setters, setSortSpec, setSpecification and cancel throw
 * UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.oda.impl;

import com.dynatrace.diagnostics.oda.Activator;
import com.dynatrace.diagnostics.oda.IDataTable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

/**
 * The query text is the id of a data table registered with the plug-in {@link Activator}. The
 * query returns that table's rows; when no table has the id, it returns no rows and no columns.
 * Parameters are not supported.
 */
public class Query implements IQuery
{
    /**
     * Kept as given, with any surrounding spaces, and returned by getEffectiveQueryText; it stays
     * null until prepare succeeds.
     */
    private String m_queryText;

    /** The table named by the query text, or null when none is registered under that id. */
    private IDataTable m_table;

    /** Zero means no limit. */
    private int m_maxRows;

    /*
     * @see org.eclipse.datatools.connectivity.oda.IQuery#prepare(java.lang.String)
     */
    public void prepare( String queryText ) throws OdaException
    {
        UUID id;
        try
        {
            // The text is trimmed before parsing, so a UUID with spaces around it is accepted. A
            // null text fails here with a NullPointerException, which the catch below does not
            // turn into an OdaException.
            id = UUID.fromString( queryText.trim() );
        }
        catch( IllegalArgumentException e )
        {
            // A text that is not a UUID, such as "abc", leaves the earlier text and table
            // untouched and reaches the caller as an OdaException wrapping the parse error.
            throw new OdaException( e );
        }
        m_queryText = queryText;
        // A null activator is treated like an unknown id, so the query yields the empty result
        // rather than failing.
        Activator activator = Activator.getDefault();
        m_table = activator == null ? null : activator.getDataTable( id );
    }

    public void setAppContext( Object context ) throws OdaException
    {
        // do nothing; assumes no support for pass-through context
    }

    public void setProperty( String name, String value ) throws OdaException
    {
        // do nothing; no data set properties are defined
    }

    public void close() throws OdaException
    {
        // Only this query forgets the table; result sets already returned keep their own reference
        // and can still be read. Until prepare runs again, getMetaData and executeQuery yield the
        // empty variants.
        m_table = null;
    }

    public void setMaxRows( int max ) throws OdaException
    {
        // Stored without checks. It takes effect only on result sets made by later executeQuery
        // calls, and ResultSet treats zero or a negative value as no limit.
        m_maxRows = max;
    }

    public int getMaxRows() throws OdaException
    {
        return m_maxRows;
    }

    public IResultSetMetaData getMetaData() throws OdaException
    {
        // Uses the same null test as executeQuery, so the columns described always match the rows
        // returned.
        return m_table == null ? new EmptyResultSetMetaData() : new ResultSetMetaData( m_table );
    }

    public IResultSet executeQuery() throws OdaException
    {
        if( m_table == null )
        {
            return new EmptyResultSet();
        }
        // Each call returns a new result set positioned before the first row, so executing twice
        // gives two independent cursors over the same table.
        IResultSet resultSet = new ResultSet( m_table );
        // The limit is applied only here; the empty result set never receives it.
        resultSet.setMaxRows( m_maxRows );
        return resultSet;
    }

    public void clearInParameters() throws OdaException
    {
        // no parameters
    }

    public void setInt( String parameterName, int value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setInt( int parameterId, int value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setDouble( String parameterName, double value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setDouble( int parameterId, double value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setBigDecimal( String parameterName, BigDecimal value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setBigDecimal( int parameterId, BigDecimal value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setString( String parameterName, String value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setString( int parameterId, String value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setDate( String parameterName, Date value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setDate( int parameterId, Date value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setTime( String parameterName, Time value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setTime( int parameterId, Time value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setTimestamp( String parameterName, Timestamp value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setTimestamp( int parameterId, Timestamp value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setBoolean( String parameterName, boolean value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setBoolean( int parameterId, boolean value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setObject( String parameterName, Object value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setObject( int parameterId, Object value ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setNull( String parameterName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setNull( int parameterId ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public int findInParameter( String parameterName ) throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public IParameterMetaData getParameterMetaData() throws OdaException
    {
        throw new UnsupportedOperationException();
    }

    public void setSortSpec( SortSpec sortBy ) throws OdaException
    {
        // the data set metadata reports no sort support
        throw new UnsupportedOperationException();
    }

    public SortSpec getSortSpec() throws OdaException
    {
        // Always null, since setSortSpec refuses every spec.
        return null;
    }

    public void setSpecification( QuerySpecification querySpec ) throws OdaException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public QuerySpecification getSpecification()
    {
        return null;
    }

    public String getEffectiveQueryText()
    {
        // Returns the text exactly as passed to the last successful prepare, not the trimmed form
        // that was parsed.
        return m_queryText;
    }

    public void cancel() throws OdaException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
}
